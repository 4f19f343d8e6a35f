/*
 * Shows the current time, year, day text, month name and weekday name in a layout inflated into
 * this frame, and keeps them current through a self-rescheduling handler. The constructor reads
 * the language setting from the application object, fills the fields and queues the first refresh
 * for the start of the next minute. Each refresh calls init and queues the next one. Attaching
 * restarts the chain only if no refresh is pending, and detaching clears it.
 */
package com.galronor.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galronor.R;
import com.galronor.application.TvApplication;
import com.galronor.tools.DateUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateView extends FrameLayout {
	/**
	 * Each message redraws the view and posts the next one, so the chain keeps going once started.
	 * The constructor starts it, only outside edit mode. It stops when the view leaves its window
	 * and starts again when the view comes back.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			// refresh the display once a minute
			init();
			// Once the first refresh lands on a minute boundary, fixed 60000 ms steps keep later
			// refreshes near the following boundaries, drifting only by the time each refresh
			// takes.
			handler.sendMessageDelayed(handler.obtainMessage(), 1000 * 60);
		}
	};

	private TextView tv_date_time, tv_month, tv_day, tv_day_week, tv_year;
	/**
	 * Application object cast from the application context; its language field picks the locale
	 * for month and weekday names. It stays null in edit mode.
	 */
	private TvApplication config;
	
	int second;

	public DateView(Context context) {
		this(context, null);
	}

	public DateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.date_layout, this);
		tv_date_time = (TextView) view.findViewById(R.id.timetxt);
		tv_month = (TextView) view.findViewById(R.id.monthtxt);
		tv_day = (TextView) view.findViewById(R.id.day_txt);
		tv_day_week = (TextView) view.findViewById(R.id.day_week);
		tv_year= (TextView) view.findViewById(R.id.year);

		Calendar today = Calendar.getInstance();
		Date nowdate = new Date();

		if (view != null) {
			// In edit mode, as in a layout preview, config stays null and no refresh is queued, so
			// the texts keep whatever the layout sets.
			if (!view.isInEditMode()) {
				config = (TvApplication)context.getApplicationContext();
				init();
				// Read after init returns; at 10:14:45 second is 45, so the first refresh waits
				// (60 - 45) * 1000 = 15000 ms, while second 0 gives a full 60000 ms.
				second = Calendar.getInstance().get(Calendar.SECOND);

				Locale es =new Locale ("es","ES");
				Locale da =new Locale ("da","DK");
				String nameOfmonth=today.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH);
				String nameOfDay =today.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.ENGLISH);

				// Codes 0 to 4 pick English, French, German, Spanish and Danish names; any other
				// value keeps the English names set above.
				if (config.language==0) {
					nameOfmonth=today.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH);
					nameOfDay =today.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.ENGLISH);

				}else if (config.language==1) {
					nameOfmonth=today.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.FRENCH);
					nameOfDay =today.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.FRENCH);

				}else if (config.language==2) {
					nameOfmonth=today.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.GERMAN);
					nameOfDay =today.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.GERMAN);

				}else if (config.language==3) {
					nameOfmonth=today.getDisplayName(Calendar.MONTH, Calendar.LONG, es);
					nameOfDay =today.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, es);

				}else if (config.language==4) {
					nameOfmonth=today.getDisplayName(Calendar.MONTH, Calendar.LONG, da);
					nameOfDay =today.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, da);

				}
				// first refresh at the start of the next minute
				handler.sendMessageDelayed(handler.obtainMessage(), (60 - second) * 1000);
				tv_year.setText(String.valueOf(today.get(Calendar.YEAR)));
				tv_day.setText(DateUtils.getDateOfMD(nowdate));

				tv_month.setText(nameOfmonth);
				tv_day_week.setText(nameOfDay);
			}
		}
	}

	/**
	 * Redraws every text from a fresh clock reading: time, the day text from
	 * DateUtils.getDateOfMD, month and weekday names in the locale chosen by config.language, and
	 * the year. It dereferences config, so it must run only after the constructor has set it.
	 */
	void init() {
		Date nowdate = new Date();
		// 24-hour clock, so 2:05 pm shows as 14:05.
		DateFormat timeFormat = new SimpleDateFormat("HH:mm");
		tv_date_time.setText(timeFormat.format(nowdate));

		Calendar today = Calendar.getInstance();


		Locale pl =new Locale ("pl","PL");
		Locale es =new Locale ("es","ES");
		Locale ru =new Locale ("ru","RU");
		Locale da =new Locale ("da","DK");
		String nameOfmonth=today.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH);
		String nameOfDay =today.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.ENGLISH);

		if (config.language==0) {
			nameOfmonth=today.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH);
			nameOfDay =today.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.ENGLISH);

		}else if (config.language==1) {
			nameOfmonth=today.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.FRENCH);
			nameOfDay =today.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.FRENCH);

		}else if (config.language==2) {
			nameOfmonth=today.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.GERMAN);
			nameOfDay =today.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.GERMAN);

		}else if (config.language==3) {
			nameOfmonth=today.getDisplayName(Calendar.MONTH, Calendar.LONG, es);
			nameOfDay =today.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, es);

		}else if (config.language==4) {
			nameOfmonth=today.getDisplayName(Calendar.MONTH, Calendar.LONG, da);
			nameOfDay =today.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, da);

		}


		tv_day.setText(DateUtils.getDateOfMD(nowdate));
		tv_month.setText(nameOfmonth);
		tv_day_week.setText(nameOfDay);
		tv_year.setText(String.valueOf(today.get(Calendar.YEAR)));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// back in a window: redraw and refresh again from the start of the next minute
		if (!isInEditMode() && !handler.hasMessages(0)) {
			// Messages from obtainMessage carry what 0, so hasMessages(0) sees the refresh the
			// constructor already queued; without the check the first attach would start a second
			// chain.
			init();
			handler.sendMessageDelayed(handler.obtainMessage(), (60 - Calendar.getInstance().get(Calendar.SECOND)) * 1000);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Clearing every pending message ends the refresh chain, so nothing redraws while the view
		// is out of a window.
		handler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}

}
