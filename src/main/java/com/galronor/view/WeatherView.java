/*
 * Shows weather read from the application object as temperature, city, condition text, unit and a
 * condition picture, refreshed every 10 seconds by a self-rescheduling handler. The constructor
 * draws once and queues the first refresh; each refresh calls setWeather and queues the next.
 * Attaching restarts the chain if none is pending, and detaching clears it. setWeather reads
 * config, so it must run only after the constructor has set it.
 */
package com.galronor.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galronor.R;
import com.galronor.application.TvApplication;

public class WeatherView extends FrameLayout {
	/**
	 * Each message redraws the view and schedules the next one 10000 ms later. The chain starts
	 * from the constructor, outside edit mode. It stops when the view leaves its window and starts
	 * again when the view comes back.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			setWeather();
			handler.sendMessageDelayed(handler.obtainMessage(), 10000);
		}
	};

	private BroadcastReceiver receiver;

	/**
	 * Container whose background shows the picture chosen by update_image; hidden when there is no
	 * weather data.
	 */
	private LinearLayout layout;
	private TextView weather_city, weather_status, weather_temp,weather_units;
	private TvApplication config;
	private Context context;

	public WeatherView(Context context) {
		this(context, null);
	}

	public WeatherView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.weatherview, this);
		layout = (LinearLayout) view.findViewById(R.id.weatherpic);

		weather_city = (TextView) view.findViewById(R.id.weather_city);
		weather_status = (TextView) view.findViewById(R.id.weather_status);
		weather_temp = (TextView) view.findViewById(R.id.weather_temp);
		weather_units = (TextView) view.findViewById(R.id.weather_units);

		if (view != null) {
			// In edit mode config stays null, so nothing is drawn and no refresh is queued.
			if (!view.isInEditMode()) {
				config = (TvApplication)context.getApplicationContext();
				setWeather();
				handler.sendMessageDelayed(handler.obtainMessage(), 10000);
			}
		}
	}

	/**
	 * Copies config.weather into the text views, or hides every view, picture included, when it is
	 * null. Each view is shown only when a value is written, so a null field keeps its earlier
	 * state.
	 */
	public void setWeather() {

		if (config.weather!=null) {
			
			if (weather_temp!=null) {
				weather_temp.setVisibility(VISIBLE);
				// The unit label is read here before the unit block below rewrites it, so
				// conversion depends on the label left by the previous call. Integer arithmetic
				// truncates toward zero: 77 gives 45*5/9 = 25, 33 gives 5/9 = 0, and 0 gives
				// -160/9 = -17.
				if ((weather_units.getText()!=null && weather_units.getText().toString().contentEquals("F")) && (config.weather.getUnit().contentEquals("F"))) {
					   // Fahrenheit to Celsius
					   int c=(config.weather.getTemp()-32)*5/9;
					   weather_temp.setText(String.valueOf(c));
                       
				}else {
					weather_temp.setText(String.valueOf(config.weather.getTemp()));
				}
			}

			if (weather_city!=null) {
				if (config.weather.getCity()!=null) {
					weather_city.setVisibility(VISIBLE);
					weather_city.setText(config.weather.getCity());
				}
			}
			if (weather_status!=null) {
				if (config.weather.getWeather_type()!=null) {
					weather_status.setVisibility(VISIBLE);
					weather_status.setText(config.weather.getWeather_type());
					update_image(config.weather.getWeather_type());
				}
			}

			if (weather_units!=null) {
				if (config.weather.getUnit()!=null) {
					weather_units.setVisibility(VISIBLE);
					// A label already reading F becomes C; any other label takes the unit from the
					// data.
					if ((weather_units.getText()!=null && weather_units.getText().toString().contentEquals("F"))) {
					weather_units.setText("C");
						
					}else {
						weather_units.setText(config.weather.getUnit());
					}
				}
			}
			
			if (config.weather.getHtml_txt()!=null) {
				
			}
			
		}else {
		weather_temp.setVisibility(GONE);
		weather_city.setVisibility(GONE);
		weather_status.setVisibility(GONE);
		weather_units.setVisibility(GONE);
		layout.setVisibility(GONE);
		}


	}

	@Override
	protected void onAttachedToWindow() {
		// If the constructor's message is still queued nothing is sent; otherwise this message
		// redraws at once and handleMessage queues the next one 10000 ms later.
		super.onAttachedToWindow();
		// back in a window: redraw now and every 10 seconds again
		if (!isInEditMode() && !handler.hasMessages(0))
			handler.sendMessage(handler.obtainMessage());
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removing every pending message ends the chain while the view is out of a window.
		handler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}

	/**
	 * Compares the exact, case-sensitive condition text with nine names and shows the matching
	 * picture; Light Rain Shower and Rain share one, as do Mostly Cloudy and Cloudy. Text matching
	 * none leaves the picture's visibility and background unchanged.
	 */
	private void update_image(String weather) {
		if (weather.contentEquals("Partly Cloudy")) {
			layout.setVisibility(VISIBLE);
			layout.setBackgroundResource(R.drawable.weather_partly);

			if (config.debug) {
			}
		}

		if (weather.contentEquals("Fair")) {
			layout.setVisibility(VISIBLE);
			layout.setBackgroundResource(R.drawable.weather_mostly_sunny);

			if (config.debug) {
			}
		}

		if (weather.contentEquals("Clear")) {
			layout.setVisibility(VISIBLE);
			layout.setBackgroundResource(R.drawable.weather_sunny);

			if (config.debug) {
			}
		}

		if (weather.contentEquals("Light Rain Shower")) {
			layout.setVisibility(VISIBLE);
			layout.setBackgroundResource(R.drawable.weather_rain);

			if (config.debug) {
			}
		}

		if (weather.contentEquals("Light Rain with Thunder")) {
			layout.setVisibility(VISIBLE);
			layout.setBackgroundResource(R.drawable.weather_thunderstorm);

			if (config.debug) {
			}
		}

		if (weather.contentEquals("Rain")) {
			layout.setVisibility(VISIBLE);
			layout.setBackgroundResource(R.drawable.weather_rain);

			if (config.debug) {
			}
		}

		if (weather.contentEquals("Mostly Cloudy")) {
			layout.setVisibility(VISIBLE);
			layout.setBackgroundResource(R.drawable.weather_cloudy);

			if (config.debug) {
			}
		}

		if (weather.contentEquals("Cloudy")) {
			layout.setVisibility(VISIBLE);
			layout.setBackgroundResource(R.drawable.weather_cloudy);

			if (config.debug) {
			}
		}

		if (weather.contentEquals("Fog")) {
			layout.setVisibility(VISIBLE);
			layout.setBackgroundResource(R.drawable.weather_fog);

			if (config.debug) {
			}
		}

	}

}
