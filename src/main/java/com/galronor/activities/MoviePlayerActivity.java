/*
 * Plays one video link of the application's current channel full screen, with a popup control bar,
 * subtitles, saved resume positions and remote-control key handling. onCreate checks the launch
 * extras, builds the controls and media listeners, starts an 80-second loading timeout and calls
 * play_ch. play_ch either plays an HTTP URL directly or asks the server for a play URL, which
 * arrives in onGetValidaInfoSuccess. When the player is prepared, onPrepared collects embedded
 * tracks and downloadable subtitles into subtitles_list and mediaInfo, applies the stored subtitle
 * choice and offers to resume from a saved position. Two weak-reference handlers run on the main
 * thread: myHandler drives the progress loop, controller hiding, the timeout and the quit dialog,
 * and subtitleHandler updates subtitle text and style.
 */
package com.galronor.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnTimedTextListener;
import android.media.TimedText;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.drarilin.lib.ForceConstant;
import com.drarilin.lib.VolleyQueue;
import com.drarilin.lib.entity.Channel;
import com.drarilin.lib.entity.Link;
import com.drarilin.lib.entity.PlayResult;
import com.drarilin.lib.entity.Subtitles;
import com.drarilin.lib.parser.ChanelPlayinfoParser;
import com.drarilin.lib.request.local.AsynValidaRequest;
import com.drarilin.lib.tools.Log;
import com.drarilin.lib.tools.MD5;
import com.drarilin.lib.tools.NetBossUtils;
import com.drarilin.lib.tools.SecurePreferences;
import com.drarilin.lib.tools.Tools;
import com.galronor.R;
import com.galronor.adaptors.StringArraySelectorDialogFragment;
import com.galronor.application.TvApplication;
import com.galronor.menu.QuickAction;
import com.galronor.requests.ZipRequest;
import com.galronor.subs.Caption;
import com.galronor.subs.FormatSRT;
import com.galronor.subs.TimedTextObject;
import com.galronor.tools.MediaInfo;
import com.galronor.tools.ScreenResolution;
import com.galronor.tools.TrackInfo;
import com.galronor.utils.FileUtils;
import com.galronor.utils.LanguageCodeHelper;
import com.galronor.utils.LocaleUtils;
import com.galronor.utils.StringUtils;
import com.galronor.videoplayer.VideoView;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The two listener interfaces bring in the asynchronous results this activity waits for:
 * onGetValidaInfoSuccess and onGetValidaInfoError deliver the final play URL after play_ch, and
 * onRegisterZipSuccess and onRegisterZipFailed deliver a downloaded subtitle file after
 * onSubtitleLanguageSelected.
 */
public class MoviePlayerActivity extends FragmentActivity implements
		AsynValidaRequest.OnGetValidaInfoListener,
		ZipRequest.OnRegisterZipListener {

	/**
	 * Second video view that plays the advert clip over the main one. It is static, so every
	 * instance of this activity shares it and it outlives the instance that filled it.
	 */
	public static VideoView advert;
	/**
	 * Screen size in pixels, filled by getScreenSize from ScreenResolution; setVideoScale and
	 * showController size the video and the control popup from these values.
	 */
	private static int screenWidth = 0;
	private static int screenHeight = 0;
	/**
	 * Height of the control popup, kept at a quarter of screenHeight by getScreenSize.
	 */
	private static int controlHeight = 0;
	private QuickAction quickAction;
	final Context content = this;
	/**
	 * Static playback marker: onCreate and the stop key set it to -1, and onBackPressed stores the
	 * current position in milliseconds here before leaving.
	 */
	private static int position = 0;
	private Handler mDisplayHandler;
	private TvApplication app;
	private AlertDialog alertDialog;
	public SecurePreferences.Editor editor;
	private ImageView sub_bmp;
	public static final String CRLF = System.getProperty("line.separator");
	// performing search in links to get serverType p2p or not p2p
	private List<Link> links;
	/**
	 * Becomes false when onGetValidaInfoSuccess starts the advert and true when the advert
	 * completes; onPrepared and onBufferingUpdate hold the main video back while it is false and
	 * an advert file is present.
	 */
	public static boolean advert_finished = false;
	public static boolean is_ready = false;
	public static boolean isShowingSubtitle = false;
	private String p2p_id;
	// subtitles
	private ArrayList<Subtitles> subtitles_list = new ArrayList<Subtitles>();
	/**
	 * Language of the active subtitle choice; "no-subs" means none. startSubtitles also passes it
	 * as the second argument of FileUtils.inputstreamToCharsetString when reading a downloaded
	 * file.
	 */
	private String mCurrentSubsLang = "no-subs";
	/**
	 * True from the moment a subtitle download starts until onRegisterZipSuccess; while true the
	 * progress loop does not call checkSubs.
	 */
	public boolean dowloadingSubtitles = false;
	/**
	 * Caption shown last; checkSubs keeps showing it while the playback time stays inside its
	 * start and end, so the list is only scanned when the time leaves it.
	 */
	private Caption mLastSub = null;
	/**
	 * Milliseconds taken off the playback position before captions are matched; nothing in this
	 * class changes it from 0.
	 */
	private int mSubtitleOffset = 0;
	private File mSubsFile = null;
	Dialog mSubtitleDialog = null;
	/**
	 * Index into links of the link being played; play_ch sets it and the saved resume position is
	 * keyed by this link's id.
	 */
	private int current_link = 0;
	private MediaInfo mediaInfo;
	private TextView downloadRateView, loadRateView;
	private MediaPlayer local_mp;
	private String title;
	private TextView playTxt;
	private String imdbId;
	String image_path;
	private Button language_select;
	/**
	 * Declared but not read or written anywhere in this class.
	 */
	private int playedTime;

	PowerManager.WakeLock mWakeLock;
	private Channel last_channel, selected_channel;
	private ProgressDialog pd;
	private Timer timer;
	TimerTask task;
	private int max;
	private int step;
	private String default_subt;
	private int ch_id;
	private Bundle extras;

	// countdown shown in the reboot message dialog
	private CountDownTimer ct = new CountDownTimer(20000, 1000) {

		// Shows the seconds left as "00:" plus the whole seconds, for example 19000 ms left shows
		// "reboot in: 00:19"; values under ten seconds get no leading zero.
		@Override
		public void onTick(long millisUntilFinished) {
			alertDialog.setMessage("reboot in: 00:" + millisUntilFinished / 1000
					+ "\nPress cancel to keep watching!");
		}

		// When the 20 seconds run out, gathers whichever device identifiers the application holds
		// (null ones are left out) plus the action "reboot_done" into a parameter map.
		@Override
		public void onFinish() {
			Map<String, Object> params = new HashMap<String, Object>();
			if (app.wifi_mac != null)
				params.put("wifi_mac", app.wifi_mac);

			if (app.eth_mac != null)
				params.put("eth_mac", app.eth_mac);

			if (app.imei != null)
				params.put("imei", app.imei);

			params.put("action", "reboot_done");
		}
	};

	/**
	 * Drops audio focus, removes any pending subtitle show or hide messages so they cannot fire
	 * against a stopped screen, and clears the control button images before asking for a garbage
	 * collection.
	 */
	@Override
	protected void onStop() {
		//abandon audiofocus
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mAudioManager.abandonAudioFocus(null);
		
		// These four codes are subtitleHandler's own; myHandler messages are left alone here and
		// are removed in onDestroy.
		subtitleHandler.removeMessages(HIDE_IMGSUBTITLE);
		subtitleHandler.removeMessages(HIDE_SUBTITLE);
		subtitleHandler.removeMessages(SHOW_SUBTITLE);
		subtitleHandler.removeMessages(SHOW_IMGSUBTITLE);

		// Each button is null-checked because onCreate can finish early, before the controls were
		// looked up, when the launch extras are invalid.
		if (playButton != null) {
			playButton.setImageBitmap(null);
		}
		if (stopButton != null) {
			stopButton.setImageBitmap(null);
		}
		if (resizeButton != null) {
			resizeButton.setImageBitmap(null);
		}
		if (brightButton != null) {
			brightButton.setImageBitmap(null);
		}
		if (backButton != null) {
			backButton.setImageBitmap(null);
		}
		if (volumeButton != null) {
			volumeButton.setImageBitmap(null);
		}

		if (TvApplication.debug)
			Log.w(app.TAG, " on stop");
		clearAllResources();
		super.onStop();
	}

	// free as much resources as possible
	public void clearAllResources() {
		// Both calls only ask the runtime for a collection; neither waits for memory to be freed.
		System.gc();
		Runtime.getRuntime().gc();
	}

	/**
	 * Validates the launch extras, builds the whole player screen and starts playback of the
	 * chosen link. Any invalid launch shows a toast and finishes before setContentView, so
	 * everything after that point assumes app.current_channel exists with at least one link.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		app = (TvApplication) getApplication();

		Log.w(app.TAG, "screen size "+getResources().getDimension(R.dimen.screen)+"and menu size is "+getResources().getDimension(R.dimen.main_menu_tv_height));
		
		// Marks playback as active for the rest of the application; onPause clears it and onResume
		// sets it again.
		app.play_in_progress = true;
		Bundle extras = getIntent().getExtras();

		// The value "catchtv" picks the catch-up path: resume data and completion are then keyed
		// by the first link's film id instead of selected_channel's channel id.
		catchtv = getIntent().getStringExtra("catchtv");

		// Handler bound to the main looper; showTimedCaptionText posts through it so a caption
		// found on a background thread is drawn on the UI thread.
		mDisplayHandler = new Handler(Looper.getMainLooper());

		String ch_Id ="";
		if (extras != null) {
			 ch_Id = extras.getString("ch_id");
			// The launch is accepted when ch_id is a non-empty string or catchtv is "catchtv". For
			// example ch_id "12" sets the field ch_id to 12; a non-numeric ch_id makes
			// Integer.valueOf throw NumberFormatException.
			if (ch_Id != null && !ch_Id.equals("")||(catchtv!=null&&catchtv.equals("catchtv"))){

				if (ch_Id != null && !ch_Id.equals(""))
					ch_id = Integer.valueOf(ch_Id);

				if (app.current_channel != null) {
					if (app.current_channel.getImdbID() != null
							&& !app.current_channel.getImdbID().equals("")) {
						imdbId = app.current_channel.getImdbID();
					}
					// A channel without links cannot be played, so the screen shows the no-video
					// message and closes.
					if (app.current_channel.getLinks() == null
							|| app.current_channel.getLinks().size() <= 0) {
						Toast.makeText(this, getString(R.string.no_video), Toast.LENGTH_LONG)
						.show();
						finish();
						return;
					}
				} else {
					Toast.makeText(this, "You should have not reach here boy!",
							Toast.LENGTH_LONG).show();
					finish();
					return;
				}
			} else {
				Toast.makeText(this, "You should have not reach here boy!", Toast.LENGTH_LONG)
						.show();
				finish();
				return;
			}
		} else {
			Toast.makeText(this, "You should have not reach here boy!", Toast.LENGTH_LONG)
					.show();
			finish();
			return;
		}

		setContentView(R.layout.playermain);
		
		// Preferences must be loaded before the subtitle style is read below and before any
		// handler uses editor to save positions or subtitle choices.
		settings = TvApplication.getPreferences();
		editor = settings.edit();

		advert = (VideoView) findViewById(R.id.vv2);

		// Cancelling the loading dialog does not close the screen directly; it posts QUIT_DIALOG
		// so the user is asked first.
		pd = new ProgressDialog(this);
		pd.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (TvApplication.debug)
					Log.w(app.TAG, "pd canceled");
				myHandler.sendEmptyMessage(QUIT_DIALOG);
			}

		});

		// Loading timeout: 80 seconds after creation the timer thread posts BAD_NET, which shows a
		// bad-network toast and finishes the activity two seconds later. onPrepared cancels both
		// the timer and any BAD_NET already posted, so the timeout only fires when the video never
		// gets prepared.
		timer = new Timer();
		task = new TimerTask() {
			public void run() {
				myHandler.sendEmptyMessage(BAD_NET);
			}
		};
		timer.schedule(task, 80 * 1000);

		Log.d("OnCreate", getIntent().toString());
		
		// Runs once, the first time the main queue is idle (returning false removes it), and only
		// then shows the control popup at the bottom of the video view. By that point the activity
		// window has been attached, which a PopupWindow needs before it can be shown.
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
			@Override
			public boolean queueIdle() {
				if (controler != null && vv.isShown()) {
					controler
							.showAtLocation(vv, Gravity.BOTTOM, 0,
									0);
					controler.update(0, 0, screenWidth, controlHeight);
				}
				return false;
			}
		});

		buffer_view = findViewById(R.id.progress_viewer);
		pb = (ProgressBar) findViewById(R.id.probar);
		downloadRateView = (TextView) findViewById(R.id.download_rate);
		loadRateView = (TextView) findViewById(R.id.load_rate);

		// The control bar is inflated on its own and hosted in a PopupWindow, so its buttons are
		// found through controlView and not through the activity layout.
		controlView = getLayoutInflater().inflate(R.layout.controler_vod, null);
		controler = new PopupWindow(controlView);
		durationTextView = (TextView) controlView.findViewById(R.id.duration);
		playedTextView = (TextView) controlView.findViewById(R.id.has_played);

		report = (ImageButton) controlView.findViewById(R.id.report);
		report.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Sends a synthetic MENU key from a background thread, because
				// Instrumentation.sendKeyDownUpSync cannot be called on the main thread. onKeyDown
				// receives the key and opens the report dialog when selected_channel has a name.
				new Thread(new Runnable() {

					@Override
					public void run() {
						Instrumentation mInst = new Instrumentation();
						mInst.sendKeyDownUpSync(KeyEvent.KEYCODE_MENU);
					}
				}).start();
			}
		});

		// text sub

		sub_txt = (TextView) findViewById(R.id.txtDisplay);
		// Subtitle text starts empty; dither and anti-alias make large subtitle text render
		// smoothly.
		sub_txt.setText("");
		TextPaint textPaint = sub_txt.getPaint();
		textPaint.setDither(true);
		textPaint.setAntiAlias(true);

		sub_bmp = (ImageView) findViewById(R.id.imgsubtitle);

		sub_view = findViewById(R.id.layout_subtitle);

		mSubtitleColorNameList = getResources().getStringArray(R.array.subtitle_color);

		// Stored subtitle style: size defaults to 50 and colour index to 10, which is Color.WHITE
		// in mSubtitleColorList. A stored index outside 0..11 would make the lookup below throw
		// ArrayIndexOutOfBoundsException.
		if (settings != null) {
			mSubtitleTextSize = settings.getInt("TextSize", 50);
			mSubtitleTextColorIndex = settings.getInt("TextColorIndex", 10);
			default_subt = settings.getString("Subtitle", "");
		}

		Log.d("xhr_test", "size = " + mSubtitleTextSize);
		Log.d("xhr_test", "Color = " + mSubtitleTextColorIndex);

		sub_txt.setTextSize(mSubtitleTextSize);
		sub_txt.setTextColor(mSubtitleColorList[mSubtitleTextColorIndex]);
		sub_txt.invalidate();

		// A failure to get the power service or to create the wake lock is only printed and leaves
		// mWakeLock null.
		try {
			mPowerManager = (PowerManager) content
					.getSystemService(Context.POWER_SERVICE);
			mWakeLock = mPowerManager.newWakeLock(
					PowerManager.SCREEN_BRIGHT_WAKE_LOCK, app.TAG);

		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
			mKeyguardLock = mKeyguardManager.newKeyguardLock("SCService");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Playback marker reset; see the position field.
		position = -1;

		playButton = (ImageButton) controlView.findViewById(R.id.play_button);
		playTxt = (TextView) controlView.findViewById(R.id.play_txt_button);
		stopButton = (ImageButton) controlView.findViewById(R.id.stop_button);
		resizeButton = (ImageButton) controlView.findViewById(R.id.resize_button);
		brightButton = (ImageButton) controlView.findViewById(R.id.bright_button);
		backButton = (ImageButton) controlView.findViewById(R.id.back_button);
		volumeButton = (ImageButton) controlView.findViewById(R.id.volume_button);
		subtitleButton = (ImageButton) controlView.findViewById(R.id.subt_button);
		subt_lay = (LinearLayout) controlView.findViewById(R.id.subtitles_lay);

		vv = (VideoView) findViewById(R.id.vv);
		timer_text = (TextView) findViewById(R.id.timer);

		// Alpha 187 out of 255 makes the control icons partly transparent over the video.
		playButton.setImageBitmap(null);
		playButton.setImageResource(R.drawable.pause02);
		playButton.setAlpha(187);
		stopButton.setAlpha(187);
		resizeButton.setAlpha(187);
		brightButton.setAlpha(187);
		backButton.setAlpha(187);
		subtitleButton.setAlpha(187);
		// The subtitle dialog opens only while the video is actually playing; otherwise the user
		// is told to start the video first.
		subtitleButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (vv.isPlaying()) {
					DisplaySubTitleSelector();
				} else {
					Toast.makeText(content,
							getString(R.string.video_play),
							Toast.LENGTH_LONG).show();
				}
			}

		});

		// Reads the music stream's range and current level once, so findAlphaFromSound can fade
		// the volume icon in proportion to the volume.
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		currentVolume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		volumeButton.setAlpha(findAlphaFromSound());

		playButton.setOnClickListener(new PlayClickListener());

		// Applies the starting brightness 0.65, which matches brightSet 2 in the cycle below.
		brightnessMax(brightness);

		// to adjust backlight
		brightButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out
						.println("^^^^^^^^^^^" + brightSet);
				// Each press steps brightSet 1 to 2 to 3 to 4 and back to 1, setting brightness
				// 0.65, 0.8, 2 and 0.5 in turn and showing the icon for that level.
				switch (brightSet) {

					case 1:
						brightSet = 2;
						brightness = 0.65f;
						brightnessMax(brightness);
						brightButton.setImageBitmap(null);
						brightButton.setImageResource(R.drawable.light02b);
						break;

					case 2:
						brightSet = 3;
						brightness = 0.8f;
						brightnessMax(brightness);
						brightButton.setImageBitmap(null);
						brightButton.setImageResource(R.drawable.light03b);
						break;

					case 3:
						brightSet = 4;
						brightness = 2;
						brightnessMax(brightness);
						brightButton.setImageBitmap(null);
						brightButton.setImageResource(R.drawable.light04b);
						break;

					case 4:
						brightSet = 1;
						brightness = 0.5f;
						brightnessMax(brightness);
						brightButton.setImageBitmap(null);
						brightButton.setImageResource(R.drawable.light01b);
						break;
				}
			}
		});

		// to adjust the video size
		resizeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips isFullScreen and swaps the resize icon; when the controller is visible it
				// is shown again so it is laid out over the rescaled video.
				if (isFullScreen) {
					setVideoScale(SCREEN_FULL);
					resizeButton.setImageBitmap(null);
					resizeButton.setImageResource(R.drawable.small02);
				} else {
					setVideoScale(SCREEN_FULL);
					resizeButton.setImageBitmap(null);
					resizeButton.setImageResource(R.drawable.full02);
				}

				isFullScreen = !isFullScreen;
				if (TvApplication.debug)
					Log.d(app.TAG, "onDoubleTap");
				if (isControllerShow == true) {
					showController();
				}
			}

		});

		stopButton.setOnClickListener(new StopClickListener());

		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// A short press only re-arms the auto-hide, so the controller stays up while the user is
		// on the volume button.
		volumeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideControllerDelay();
			}
		});

		// A long press toggles mute. updateVolume(currentVolume) then sets the stream to 0 when
		// muting, or back to the remembered currentVolume when unmuting, and refreshes the icon
		// alpha.
		volumeButton.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				if (isSilent) {
					volumeButton.setImageBitmap(null);
					volumeButton.setImageResource(R.drawable.sound01b);
				} else {
					volumeButton.setImageBitmap(null);
					volumeButton.setImageResource(R.drawable.mute02);
				}
				isSilent = !isSilent;

				updateVolume(currentVolume);

				cancelDelayHide();
				hideControllerDelay();
				return true;
			}
		});

		seekBar = (SeekBar) controlView.findViewById(R.id.seekbar);
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekbar, int progress,
										  boolean fromUser) {
				// Only moves made by the user seek, and only when no advert is pending; progress
				// set by the progress loop or by key seeking arrives with fromUser false and is
				// ignored here.
				if (fromUser && (!has_advert || advert_done)) {

					pb.setVisibility(View.VISIBLE);
					downloadRateView.setVisibility(View.VISIBLE);
					loadRateView.setVisibility(View.VISIBLE);

					// subtitle reset
					sub_txt.setText("");
					// The seek bar's max is the duration in milliseconds (set in onPrepared), so
					// progress is passed to seekTo directly. The buffer indicators are shown at
					// once because a seek usually rebuffers.
					vv.seekTo(progress);

				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

				// While the user drags, the pending auto-hide is removed so the bar cannot vanish
				// mid-drag; it is armed again when the finger lifts.
				myHandler.removeMessages(HIDE_CONTROLER);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

				myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
			}

		});

		// Screen size must be known before the gesture and prepared callbacks size the video and
		// the controller.
		getScreenSize();

		// Touch gestures on the screen: double tap toggles the full-screen flag, a single tap
		// shows or hides the controller, and a long press pauses or resumes playback.
		mGestureDetector = new GestureDetector(
				new GestureDetector.SimpleOnGestureListener() {

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						if (isFullScreen) {
							setVideoScale(SCREEN_FULL);
						} else {
							setVideoScale(SCREEN_FULL);
						}
						isFullScreen = !isFullScreen;
						if (TvApplication.debug)
							Log.w(app.TAG, "onDoubleTap");
						if (isControllerShow == true) {
							showController();
							hideControllerDelay();
						}
						return true;
					}

					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						// When hiding, auto is set back to true and PROGRESS_CHANGED is sent so
						// the progress loop carries on updating the seek bar.
						if (!isControllerShow) {
							showController();
							hideControllerDelay();
						} else {
							cancelDelayHide();
							hideController();
							auto = true;
							myHandler.sendEmptyMessage(PROGRESS_CHANGED);
						}
						return true;

					}

					@Override
					public void onLongPress(MotionEvent e) {
						// Long press toggles pause through isPaused and shows the state on
						// resizeButton's icon. Pausing cancels the auto-hide and keeps the
						// controller up; resuming lets it hide again.
						if (isPaused) {
							// recover
							vv.start();
							resizeButton.setImageBitmap(null);
							resizeButton.setImageResource(R.drawable.pause02);
							cancelDelayHide();
							hideControllerDelay();
						} else {
							// pause
							vv.pause();
							resizeButton.setImageBitmap(null);
							resizeButton.setImageResource(R.drawable.play02);
							cancelDelayHide();
							showController();

						}
						isPaused = !isPaused;
					}

				});

		// Called when the main video is ready. It cancels the loading timeout, builds the track
		// and subtitle lists, applies stored subtitle choices, starts or holds playback depending
		// on the advert, shows the duration and offers to resume from the saved position.
		vv.setOnPreparedListener(new OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {

				System.out
						.println("!!!!!!!!!!!!!videoplayer vv ON Prepaired!!!!!!!!!!!!!!");

				// The video is prepared, so the 80-second timeout timer and any BAD_NET already
				// queued are cancelled before they can close the screen.
				app.play_in_progress = true;
				local_mp = mp;

				if (timer != null) {
					timer.cancel();
					task.cancel();
				}
				myHandler.removeMessages(BAD_NET);

				if (pd.isShowing())
					pd.hide();

				// From here on buffering and info callbacks may update the buffering indicators,
				// which they check through movie_ready.
				movie_ready = true;
				MediaPlayer.TrackInfo[] ti = mp.getTrackInfo();
				// Track details and subtitle track selection need API 16; older systems take the
				// else branch, which hides the subtitle menu.
				if (Build.VERSION.SDK_INT >= 16) {
					System.out
							.println("Audio session id is:" + mp.getAudioSessionId());

					System.out.println("Total tracks before play:" + ti.length);

					List<TrackInfo> video = null;
					List<TrackInfo> audio = null;
					List<TrackInfo> subt = null;

					TrackInfo tmp = new TrackInfo();

					// Each non-null track is classified by type into the audio, subtitle or video
					// list. The list index i is stored as the track number, since that is the
					// index setSubTrack and selectTrack later use.
					for (int i = 0; i < mp.getTrackInfo().length; i++) {

						if (ti[i] != null)
							if (ti[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {

								System.out.println("Audio track with language:"
										+ ti[i].getLanguage());

								if (audio == null) {
									audio = new ArrayList<TrackInfo>();
								}
								tmp = new TrackInfo();
								tmp.setTrack_no(i);
								tmp.setTrack_lang(ti[i].getLanguage());
								// getStringResourceByName shows the string resource named after
								// the language code when one exists, otherwise the code itself.
								tmp.setDisplay_name(getStringResourceByName(ti[i]
										.getLanguage()));
								audio.add(tmp);
							}

						if (ti[i] != null)
							if (ti[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {

								System.out
										.println("TimedText track with language:"
												+ ti[i].getLanguage());

								if (subt == null) {
									subt = new ArrayList<TrackInfo>();
								}
								tmp = new TrackInfo();
								tmp.setTrack_no(i);
								//See if we are storing a preference
								if (default_subt != null&& !default_subt.contentEquals("")) {
									if (ti[i].getLanguage().contentEquals(default_subt)&&(Build.VERSION.RELEASE.contains("4.4")||Build.VERSION.RELEASE.contains("4.2") || Build.VERSION.RELEASE.contains("4.3"))) {
										mp.selectTrack(i);
										tmp.setSelected(true);
									}
								}
								System.out.println("Android version:"+Build.VERSION.RELEASE);

								tmp.setTrack_lang(ti[i].getLanguage());
								tmp.setDisplay_name(getStringResourceByName(ti[i]
										.getLanguage()));

								subt.add(tmp);

							}

						if (ti[i] != null)
							if (ti[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO) {

								System.out
										.println("Video track with language:"
												+ ti[i].getLanguage());

								if (video == null) {
									video = new ArrayList<TrackInfo>();
								}
								tmp = new TrackInfo();
								tmp.setTrack_no(i);
								tmp.setTrack_lang(ti[i].getLanguage());
								tmp.setDisplay_name(getStringResourceByName(ti[i]
										.getLanguage()));

								video.add(tmp);

							}

						if (ti[i] != null)
							if (ti[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_UNKNOWN) {

								System.out.println("Unknown track with language:"
										+ ti[i].getLanguage());

							}

						if (ti[i] != null) {
							System.out.println("get describe content id:" + i + " is:"
									+ ti[i].describeContents());
						}
					}

					// Add subt to the subtitles list
					Subtitles tmpSub = new Subtitles();
					// Entry 0 of subtitles_list is the "no-subs" choice; setSubtitle2 relies on
					// index 0 being the "none" entry. Embedded tracks follow as type 0 entries
					// with their language codes mapped through LanguageCodeHelper.
					tmpSub.setLanguage("no-subs");
					tmpSub.setType(0);
					tmpSub.setTrack_id(0);
					subtitles_list.add(tmpSub);

					if (subt != null && subt.size() > 0)
						for (TrackInfo trackInfo : subt) {
							tmpSub = new Subtitles();
							tmpSub.setLanguage(LanguageCodeHelper.mapLanguageCode(trackInfo.getTrack_lang().trim()));
							tmpSub.setTrack_id(trackInfo.getTrack_no());
							tmpSub.setType(0);
							subtitles_list.add(tmpSub);
						}

					// add downloadable subtitles
					int subnr = subtitles_list.size();
					// Downloadable subtitles come from app.subtitlesMap, keyed by IMDb id and then
					// by language, with a URL as value. Each becomes a type 1 entry unless that
					// language already exists from index 1 on. For example an embedded "en" and a
					// map of en and fr adds only fr.
					if (imdbId != null && !imdbId.equals("")) {
						if (app.subtitlesMap != null
								&& app.subtitlesMap.get(imdbId) != null) {
							for (Map.Entry<String, String> entry : app.subtitlesMap
									.get(imdbId).entrySet()) {
								tmpSub = new Subtitles();
								boolean exist = false;
								for (int i = 1; i < subtitles_list.size(); i++) {
									if (entry.getKey().contentEquals(
											subtitles_list.get(i).getLanguage())) {
										exist = true;
										break;
									}
								}
								if (!exist) {
									tmpSub.setLanguage(entry.getKey());
									tmpSub.setUrl(entry.getValue());
									tmpSub.setType(1);
									subtitles_list.add(tmpSub);
								}
							}
						}
					}

					if (subtitles_list != null && subtitles_list.size() > 0) {
						subt_lay.setVisibility(View.VISIBLE);
					}

					// apply the stored subtitle language
					if (settings.getBoolean("check_subtitles", true)
							&& default_subt != null && !default_subt.equals("")) {
						// The stored language, when "check_subtitles" is on (default true), is
						// applied to each matching entry. A type 0 entry switches the player's
						// embedded track (subtitleType 1); a type 1 entry turns embedded tracks
						// off and downloads the file (subtitleType 2). The loop does not stop at
						// the first match, so a later match overrides an earlier one.
						for (int k = 0; k < subtitles_list.size(); k++) {
							if (default_subt.equals(subtitles_list.get(k).getLanguage())) {
								LocaleUtils.toLocale(subtitles_list.get(k).getLanguage());
								if (subtitles_list.get(k).getType() == 0) {
									vv.setSubTrack(subtitles_list.get(k).getTrack_id());
									mCurrentSubsLang = subtitles_list.get(k).getLanguage();
									subtitleType = 1;
									sub_txt.setText("");
								} else {
									sub_txt.setText("");
									onSubtitleLanguageSelected(subtitles_list.get(k).getLanguage());
									mCurrentSubsLang = subtitles_list.get(k).getLanguage();
									vv.setSubTrack(-1);
									dowloadingSubtitles = true;
									subtitleType = 2;
								}
							}
						}
					}

					// add video to mediainfo
					mediaInfo = new MediaInfo();

					// The first video and audio track are marked selected; for subtitles the first
					// track is marked only when no stored preference marked one, so
					// createSubtitleLanguage and the F4 key start from the right entry.
					if (video != null) {
						video.get(0).setSelected(true);
						mediaInfo.setVideo(video);
					}
					if (audio != null) {
						audio.get(0).setSelected(true);
						mediaInfo.setAudio(audio);
					}

					boolean selected = false;
					if (subt != null) {
						for (TrackInfo trackInfo : subt) {
							if (trackInfo.isSelected()) {
								selected = true;
							}
						}
						if (!selected) {
							subt.get(0).setSelected(true);
						}
						mediaInfo.setSubt(subt);
						subt_lay.setVisibility(View.VISIBLE);
					}

					if (TvApplication.debug)
						Log.w(app.TAG, mediaInfo.toString());

				} else {

					// HIDE subtitle menu
					subt_lay.setVisibility(View.GONE);
					// Without track support the subtitle text is made transparent instead of being
					// removed.
					sub_txt.setTextColor(getResources().getColor(
							R.color.transparent));
				}

				// With an advert file present and the advert not yet finished, the main video is
				// prepared but held paused; the advert's completion listener starts it.
				if (has_advert() && !advert_finished) {
					vv.pause();
					playButton.setImageBitmap(null);
					playButton.setImageResource(R.drawable.play02);
					playTxt.setText(getResources().getString(R.string.play));
				} else {
					vv.start();
					playButton.setImageBitmap(null);
					playButton.setImageResource(R.drawable.pause02);
					playTxt.setText(getResources().getString(R.string.pause));
				}

				// The video is sized to the full screen first; isFullScreen false means the next
				// resize press or double tap flips it to true.
				setVideoScale(SCREEN_FULL);
				isFullScreen = false;

				if (isControllerShow == true) {
					showController();
				}

				// The icon is set to pause here whatever the branch above chose, and the progress
				// loop is started.
				playButton.setImageBitmap(null);
				playButton.setImageResource(R.drawable.pause02);
				hideControllerDelay();
				myHandler.sendEmptyMessage(PROGRESS_CHANGED);
				// Duration in ms sets the seek bar max, then is shown as hh:mm:ss. Example:
				// 5025000 ms gives i = 5025 s, minute 83, hour 1, second 45, minute 83 % 60 = 23,
				// so "01:23:45".
				int i = vv.getDuration();
				System.out.println("Main Movie lengh is:" + i);
				seekBar.setMax(i);
				i /= 1000;
				int minute = i / 60;
				int hour = minute / 60;
				int second = i % 60;
				minute %= 60;
				durationTextView.setText(String.format("%02d:%02d:%02d",
						hour, minute, second));
				System.out.println(durationTextView.getText().toString() + "TTTTTTTTTTTTTTTTTTTTTTTTTTTTTTT");

				// Resume for ordinary movies, keyed by selected_channel's channel id. Column 5 of
				// the stored row holds the saved position in ms, and a positive value offers a
				// dialog to jump there. With no row, a new one is saved with the current position
				// and not completed.
				if (selected_channel != null && catchtv==null) {

					Cursor cursor = null;
					cursor = app.dataSource.getMovie(selected_channel
							.getChannelId());
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						int savedPosition = cursor.getInt(5);
						Log.d("CleoPlayMovieMedia", "Position= " + savedPosition);
						if (savedPosition > 0)
							showDialog2(MoviePlayerActivity.this,
									"Go to Position", savedPosition);
					} else {
						app.dataSource.saveMovie(
								selected_channel.getChannelId(),
								selected_channel.getColumnId(), title, "data",
								vv.getCurrentPosition(), false);

					}
				}
				else if(catchtv!=null&&catchtv.equals("catchtv")) {

					Cursor cursor = null;
					// Catch-up playback uses the same resume logic keyed by the first link's film
					// id, and saves the first link's id alongside a new row.
					cursor = app.dataSource.getMovie(app.current_channel.getLinks().get(0).getFilmId());
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						int savedPosition = cursor.getInt(5);
						Log.d("CleoPlayMovieMedia", "Position= " + savedPosition);
						if (savedPosition > 0)
							showDialog2(MoviePlayerActivity.this,
									"Go to Position", savedPosition);
					} else {
						app.dataSource.saveMovie(
								app.current_channel.getLinks().get(0).getFilmId(),
								app.current_channel.getLinks().get(0).getLinkId(),
								title, "data",
								vv.getCurrentPosition(), false);

					}


				}
			}

		});
		// Restarts the main video whenever a buffering report arrives while it is not playing and
		// the advert has finished, so a paused video is resumed by the next report. The percent is
		// shown only once the movie is prepared and playing.
		vv.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {

			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {

				if (!vv.isPlaying() && advert_finished) {
					vv.start();
				}

				// getTrackInfo can throw a RuntimeException in some player states; it is caught so
				// a buffering report never crashes the screen.
				try {
					System.out.println("BUFFER is " + percent+" tracks:"+mp.getTrackInfo().length);
				} catch (RuntimeException e) {
					e.printStackTrace();
					System.out.println("BUFFER is " + percent+" fucked up getTrackInfo");
				}
				if (movie_ready && vv.isPlaying())
					loadRateView.setText(percent + "%");
			}
		});

		vv.setOnInfoListener(new OnInfoListener() {

			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {

				// Player info codes are logged. Buffering start shows the indicators only when the
				// movie is prepared and playing; buffering end hides them and restarts playback if
				// needed.
				switch (what) {
					case 951:
						System.out.println("MEDIA_INFO_BLURAY_REPORT_VIDEO_PID:" + extra);
						break;

					case 953:
						System.out.println("MEDIA_INFO_BLURAY_REPORT_SUBTITLE_PID:" + extra);
						break;

					case 952:
						System.out.println("MEDIA_INFO_BLURAY_REPORT_AUDIO_PID:" + extra);
						break;

					case 950:
						System.out.println("MEDIA_INFO_BLURAY_COMPLETE:" + extra);
						break;

					case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
						System.out.println("MEDIA_INFO_VIDEO_TRACK_LAGGING:" + extra);
						break;

					case MediaPlayer.MEDIA_INFO_BUFFERING_START:
						System.out.println("MEDIA_INFO_BUFFERING_START:" + extra);
						if (movie_ready && vv.isPlaying()) {
							buffer_view.bringToFront();
							pb.setVisibility(View.VISIBLE);
							downloadRateView.setVisibility(View.VISIBLE);
							loadRateView.setVisibility(View.VISIBLE);

						} else {
							System.out.println("Movie ready:" + movie_ready
									+ " and vv is playing:" + vv.isPlaying());
						}
						break;

					case MediaPlayer.MEDIA_INFO_BUFFERING_END:
						pb.setVisibility(View.GONE);
						downloadRateView.setVisibility(View.GONE);
						loadRateView.setVisibility(View.GONE);
						System.out.println("MEDIA_INFO_BUFFERING_END:" + extra);

						if (!vv.isPlaying())
							vv.start();
						break;

					case 703:
						System.out.println("MEDIA_INFO_NETWORK_BANDWIDTH:" + extra);
						break;

					case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
						System.out.println("MEDIA_INFO_METADATA_UPDATE:" + extra);
						break;

					case 900:
						System.out.println("MEDIA_INFO_TIMED_TEXT_ERROR:" + extra);
						break;

					// For code 706 the extra value is shown as the download rate in kb/s.
					case 706:
						System.out.println("MEDIA_INFO_LAODING_RATE:" + extra);

						downloadRateView.setText(extra + "kb/s  ");
						break;

					case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
						System.out.println("MEDIA_ERROR_SERVER_DIED:" + extra);
						break;

					case 705:
						System.out.println("MEDIA_INFO_BUFFERING_PERCENT:" + extra);

						break;
					default:
						System.out.println("what:" + what + " extra" + extra);
						break;
				}
				// Returning false tells the player the info was not consumed.
				return false;
			}
		});

		// Shows embedded timed-text subtitles. Empty cues are ignored; others are rendered as HTML
		// on the main thread and scheduled to hide after seven seconds.
		vv.setOnTimedTextListener(new OnTimedTextListener() {

			@Override
			public void onTimedText(MediaPlayer mp, final TimedText text) {
				if (mp != null) {

					System.out.println(" on Timed Text:" + text.getText());
					String strSubDataSrc = text.getText();

					if (strSubDataSrc == null || strSubDataSrc.length() == 0) {
						return;
					}

					final int strSubDataLenght = strSubDataSrc.length();

					if (text != null) {
						// handler was created when the activity was constructed on the main
						// thread, so the Runnable touches views on the UI thread even when the
						// callback comes from the player's thread.
						handler.post(new Runnable() {

							public void run() {
								int seconds = vv.getCurrentPosition() / 1000;

								// Removing the earlier HIDE_SUBTITLE first makes each new cue
								// restart the seven-second delay instead of being cut short by the
								// previous cue's timer.
								subtitleHandler.removeMessages(HIDE_SUBTITLE);
								System.out.println("[" + secondsToDuration(seconds) + "] "
										+ text.getText());

								sub_txt.setText(Html.fromHtml(text.getText()));

								sub_bmp.setVisibility(View.GONE);
								sub_view.bringToFront();
								sub_view.requestFocus();
								sub_txt.bringToFront();
								sub_txt.requestFocus();

								subtitleHandler.sendEmptyMessageDelayed(
										HIDE_SUBTITLE,
										7000);
							}
						});

					} else {
						sub_txt.setText("");
						int seconds = vv.getCurrentPosition() / 1000;
						System.out.println("[" + secondsToDuration(seconds)
								+ "] erase subt");
					}
				}
			}
		});

		vv.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Marks the movie watched under the same key the resume logic used, then stops the
				// player and closes the screen.
				if (selected_channel != null && catchtv == null) {
					app.dataSource.updateMovieComplete(
							selected_channel.getChannelId(), true);
				} else if (app.current_channel != null) {
					app.dataSource.updateMovieComplete(app.current_channel
							.getLinks().get(0).getFilmId(), true);
				}

				vv.stopPlayback();
				MoviePlayerActivity.this.finish();
			}
		});

		// The spinner stays up until onPrepared hides it, the timeout fires or the user cancels
		// it.
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage(getString(R.string.loading));
		pd.show();

		// With several links the caller may choose one through the "current_link" extra; a missing
		// extra (read as -1) and the single-link case both play link 0.
		if (app.current_channel.getLinks().size() > 1) {
			if (extras.getInt("current_link", -1) != -1) {
				current_link = extras.getInt("current_link", -1);
				play_ch(app.current_channel, current_link);
			} else {
				current_link = 0;
				play_ch(app.current_channel, current_link);
			}

		}

		else {
			current_link = 0;
			play_ch(app.current_channel, current_link);
		}

	}

	/**
	 * Result of an external player launch: a non-OK result is only logged; an OK result logs the
	 * returned URI, decode mode and position and then closes this screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			Log.d(app.TAG, "Canceled.");
		} else {
			Uri lastVideoUri = data.getData();
			byte lastDecodingMode = data.getByteExtra(MoviePlayerActivity.EXTRA_DECODE_MODE, (byte) 0);
			int lastPosition = data.getIntExtra(MoviePlayerActivity.EXTRA_POSITION, 0);

			Log.i(app.TAG, "OK: " + lastVideoUri + " last-decoding-mode=" + lastDecodingMode + " last-position=" + lastPosition);

			finish();
		}
	}

	/**
	 * Starts playback of link link_no of ch. Links with server type "0" go through a signed POST
	 * to the server's /play endpoint and then AsynValidaRequest. Other links play their HTTP URL
	 * directly, or use AsynValidaRequest with the film id. Every path that does not finish the
	 * screen ends in vv.setVideoPath, from this method or from onGetValidaInfoSuccess.
	 */
	public void play_ch(Channel ch, int link_no) {
		if (ch != null && ch.getLinks() != null) {
			links = ch.getLinks();
			current_link = link_no;

			// An index past the end of the link list starts nothing; the loading dialog then stays
			// up until the 80-second timeout closes the screen.
			if (links.size() > current_link) {
				if (links.get(current_link).getServerType().contentEquals("0")) {
					if(links.get(current_link).getFilmId() != null && !links.get(current_link).getFilmId().contentEquals("")) {
						if (TvApplication.hasConnection()) {
							// Without a login token nothing is requested, which also leaves the
							// timeout to close the screen.
							if (app.loginInfo.getToken() != null) {
								MD5 md5 = new MD5();
								final String key = app.authorizedKey;

								// Remembers the previous channel before selecting this one;
								// getParams below reads selected_channel when the request is sent.
								last_channel = selected_channel;
								selected_channel = ch;

								StringRequest verifPlayReq = new StringRequest(
										Method.POST,
										ForceConstant.SERVER_PATH + "/play",
										new Response.Listener<String>() {

											@Override
											public void onResponse(String response) {
												try {
													Log.d("RESPONSE PLAY", new Object[] { response });

													InputStream is = new ByteArrayInputStream(
															response
																	.getBytes("UTF-8"));
													ChanelPlayinfoParser parser = new ChanelPlayinfoParser();
													PlayResult resultPlay = parser
															.parse(is);

													// A missing or non-"1" success field is a failure.
													// "0" means the login is no longer valid and offers
													// the login screen; any other value shows a server
													// error and closes.
													if (resultPlay == null
															|| resultPlay.getSuccess() == null
															|| !resultPlay.getSuccess()
															.contentEquals("1")) {

														Log.e("PLAY INFO",
																"Error info succes");

														if (resultPlay != null
																&& resultPlay
																.getSuccess() != null
																&& resultPlay
																.getSuccess()
																.contentEquals("0")) {
															showDialogLogin(
																	MoviePlayerActivity.this,
																	getResources()
																			.getString(
																					R.string.no_login));
														}
														else {


															Toast.makeText(
																	MoviePlayerActivity.this,
																	getResources()
																			.getString(
																					R.string.server_error),
																	Toast.LENGTH_LONG)
																	.show();

															MoviePlayerActivity.this
																	.finish();
														}
													} else {

														// Result "1" carries play info encrypted with the
														// login token. Once decrypted it becomes
														// current_ch_id, and a copy of the channel with its
														// links, id, server and column goes to
														// AsynValidaRequest, whose answer arrives in
														// onGetValidaInfoSuccess.
														if (resultPlay.getResult() != null
																&& resultPlay
																.getResult()
																.contentEquals(
																		"1")) {

															if (resultPlay
																	.getPlayinfo() != null) {
																resultPlay
																		.setPlayinfo_decrypted(NetBossUtils
																				.decrypt(resultPlay
																						.getPlayinfo(),
																						app.loginInfo
																								.getToken()));

																if (resultPlay
																		.getPlayinfo_decrypted() != null) {
																	current_ch_id = resultPlay
																			.getPlayinfo_decrypted();
																	Channel ch2 = new Channel();
																	ch2.setLinks(ch
																			.getLinks());
																	ch2.setChannelId(ch
																			.getChannelId());
																	ch2.setChannelServer(ch
																			.getChannelServer());
																	ch2.setColumnId(ch
																			.getColumnId());
																	AsynValidaRequest mAsynValidaRequest = new AsynValidaRequest(
																			ch2, link_no);
																	mAsynValidaRequest
																			.setOnGetValidaInfoListener(MoviePlayerActivity.this);
																	mAsynValidaRequest
																			.startRequest();
																}
															}

														} else {
															// Result "2" means the content is not included for
															// this user: a toast is shown and the screen closes.
															// Other results are only logged.
															if (resultPlay
																	.getResult()
																	.contentEquals(
																			"2")) {
																Toast.makeText(
																		MoviePlayerActivity.this,
																		getResources()
																				.getString(
																						R.string.not_included),
																		Toast.LENGTH_LONG)
																		.show();
																MoviePlayerActivity.this
																		.finish();
															}

															Log.e(
																	"PLAY INFO",
																	"Error error get result: no 1:"
																			+ resultPlay
																			.getResult());
														}
													}

												} catch (UnsupportedEncodingException e) {
													// Parse and encoding errors are only logged, so
													// playback never starts and the loading timeout
													// closes the screen.
													Log.e("PLAY INFO", "Error encoding: "
															+ e.getMessage());
												} catch (Exception e) {
													Log.e("PLAY INFO", "Error : "
															+ e.getMessage());
												}
											}
										},

										new Response.ErrorListener() {

											// A network error is only logged; the 80-second
											// timeout then closes the screen.
											@Override
											public void onErrorResponse(
													VolleyError error) {
												Log.d("RESPONSE PLAY",
														"ERROR PLAY REQ"
																+ error.getMessage());
											}
										}) {

									// Volley calls this when the request is sent, so it reads
									// selected_channel, links and current_link as they are at that
									// moment; key holds the application's authorized key captured
									// above.
									@Override
									protected Map<String, String> getParams() throws AuthFailureError {
										Map<String, String> map = new HashMap<String, String>();
										map.put("columnid", selected_channel
												.getColumnId());
										map.put("channelid", selected_channel
												.getChannelId());
										map.put("vodid",
												links.get(current_link)
														.getLinkId());
										map.put("username",
												app.loginInfo.getUserName());
										map.put("key", key);
										return map;
									}
								};
								VolleyQueue.getRequestQueue().add(verifPlayReq);
							}
						}
					}
				} else {

					// Non-"0" links: a direct HTTP URL plays at once; otherwise the film id
					// becomes current_ch_id and AsynValidaRequest resolves the URL, provided there
					// is a connection.
					if (TvApplication.debug)
						Log.w(app.TAG, "Video is not p2p and is:"
								+ ch.getLinks().get(0).toString());

					last_channel = selected_channel;
					selected_channel = ch;

					if (ch.getLinks().get(current_link).getHttpurl() != null) {
						vv.setVideoPath(ch.getLinks().get(current_link)
								.getHttpurl());
						vv.start();
					} else if (ch.getLinks().get(current_link).getFilmId() != null) {
						current_ch_id = ch.getLinks().get(current_link)
								.getFilmId();
						if (TvApplication.hasConnection()) {
							AsynValidaRequest mAsynValidaRequest = new AsynValidaRequest(
									ch, current_link);
							mAsynValidaRequest
									.setOnGetValidaInfoListener(this);
							mAsynValidaRequest.startRequest();
							// Title and IMDb id are only taken from the channel on this path;
							// onPrepared uses them for saving the movie row and finding
							// downloadable subtitles.
							title = ch.getChannelName();
							imdbId = ch.getImdbID();
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the absolute path of a copy of a raw resource in the app's files directory, named
	 * after the resource entry name. The copy is made on the first call and reused afterwards; if
	 * copying fails the result is the empty string.
	 */
	private String getSubtitleFile(int resourceAux) {
		String resultFile = "";
		String nameSubFile = "";
		InputStream is = null;
		nameSubFile = getResources().getResourceEntryName(resourceAux);
		File file = getFileStreamPath(nameSubFile);
		if (file.exists()) {
			if (TvApplication.debug)
				Log.w(app.TAG, "Subtitle already exists");
			resultFile = file.getAbsolutePath();
		} else {
			if (TvApplication.debug)
				Log.w(app.TAG,
						"Subtitle does not exists, copy it from res/raw");
			OutputStream myOutput = null;
			try {
				is = getResources().openRawResource(resourceAux);
				// The second argument false opens the file for overwrite, so a previous partial
				// file is replaced.
				myOutput = new FileOutputStream(file, false);
				copyFile(is, myOutput);

				resultFile = file.getAbsolutePath();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeStreams(is, myOutput);
			}
		}
		return resultFile;
	}

	/**
	 * Copies the whole stream in 1 KB chunks until read returns -1; closing both streams is left
	 * to the caller.
	 */
	private void copyFile(InputStream is, OutputStream myOutput)
			throws IOException {
		byte[] buffer = new byte[1024];
		int length;
		while ((length = is.read(buffer)) != -1) {
			myOutput.write(buffer, 0, length);
		}
	}

	/**
	 * Closes each stream on its own; null entries are skipped and an IOException on one does not
	 * stop the others from closing.
	 */
	private void closeStreams(Closeable... closeables) {
		if (closeables != null) {
			for (Closeable stream : closeables) {
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Returns the index of the first track of the given type, or -1 when there is none.
	 */
	private int findTrackIndexFor(int mediaTrackType, MediaPlayer.TrackInfo[] trackInfo) {
		int index = -1;
		for (int i = 0; i < trackInfo.length; i++) {
			if (trackInfo[i].getTrackType() == mediaTrackType)
				return i;
		}
		return index;
	}

	/**
	 * Formats whole seconds as hh:mm:ss; for example 3725 gives 3725 / 3600 = 1, (3725 % 3600) /
	 * 60 = 2 and 3725 % 60 = 5, so "01:02:05".
	 */
	public String secondsToDuration(int seconds) {
		return String.format("%02d:%02d:%02d", seconds / 3600,
				(seconds % 3600) / 60, (seconds % 60), Locale.US);
	}

	/* Controls */
	private TextView sub_txt;

	private TextView timer_text;

	private ProgressBar pb;

	private SeekBar seekBar = null;
	private TextView durationTextView = null;
	private TextView playedTextView = null;

	private GestureDetector mGestureDetector = null;

	private AudioManager mAudioManager = null;
	/**
	 * Declared but not read anywhere in this class.
	 */
	private int changeVom = 2;
	private int maxVolume = 0;
	private int currentVolume = 0;
	private boolean isSilent = false;
	private boolean isSoundShow = false;
	/**
	 * myHandler message codes. The handler also uses the bare numbers 2, 4 and 9: 4 finishes the
	 * screen after BAD_NET and 9 performs a delayed key seek.
	 */
	private static final int PROGRESS_CHANGED = 0;
	private static final int HIDE_CONTROLER = 1;
	private static final int BAD_NET = 3;
	/**
	 * Flags for setVideoScale: SCREEN_FULL stretches to the whole screen, SCREEN_DEFAULT fits the
	 * video's aspect ratio.
	 */
	private static final int SCREEN_FULL = 0;
	private static final int SCREEN_DEFAULT = 1;
	private static final int QUIT_DIALOG = 5;
	private static final int CHANGESUBTITLE = 18;
	/**
	 * Delay in milliseconds before the controller hides itself after the last interaction.
	 */
	private static final int TIME = 6868;// hidden time

	private ImageButton playButton = null;
	private ImageButton stopButton = null;
	private ImageButton resizeButton = null;
	private ImageButton brightButton = null;
	private ImageButton backButton = null;
	private ImageButton volumeButton = null;
	private ImageButton subtitleButton = null;
	private LinearLayout subt_lay = null;

	// the view
	private View controlView = null;
	/**
	 * Control bar popup; hideController shrinks it to zero size instead of dismissing it, so
	 * showController can bring it back by resizing.
	 */
	private PopupWindow controler = null;

	/**
	 * Starts true so the first idle pass, onPrepared and the key handlers treat the controller as
	 * shown.
	 */
	private boolean isControllerShow = true;

	// paused, recoved
	private boolean isPaused = false;
	/**
	 * True after the stop button or stop key; the play paths then reload the URL instead of
	 * resuming, and onPause sets isPaused to the opposite of this flag.
	 */
	private boolean isStoped = false;
	private boolean isFullScreen = false;

	// meida info , and so on
	private String channelId = "";
	private String serverInfo = "";
	private String videoType = "";
	private String channelUrl = "";
	private String currentUrl = "";
	private String adurl = "";
	private VideoView vv = null;
	private boolean has_advert = false;
	private boolean advert_done = false;
	/**
	 * Set in onPrepared; buffering indicators and percent text are only updated after the movie is
	 * prepared.
	 */
	private boolean movie_ready = false;

	/**
	 * Current window brightness and its step (1 to 4) in the brightness cycle; the two start in
	 * step.
	 */
	private float brightness = 0.65f;
	private int brightSet = 2;

	private String tmpurl = "";

	private String link = "";
	private String videoName = "";
	private final long interval = 1 * 1000;
	private boolean timerHasStarted = false;

	// used for fast forward
	private int fastforward = 0;
	/**
	 * While false the progress loop stops moving the seek bar, so a key seek preview is not
	 * overwritten; message 9 sets it true again after seeking.
	 */
	private boolean auto = true;
	/**
	 * Set false when the quit dialog is cancelled, so the next unhandled key-up is swallowed once
	 * instead of being passed on.
	 */
	private boolean back = true;
	private int pos = 0;
	/**
	 * 0 makes onBackPressed ask for confirmation; the dialog's OK sets it to 1 and calls
	 * onBackPressed again, which then really leaves.
	 */
	private int backTime = 0;// when we really should back,we set this to be 1
	private int nowPos = 0;

	private View buffer_view = null;
	private View sub_view = null;
	private int subTrack = 0;

	private static final int UPDATE_SUBTITLE_LIST_UI = 19; // 刷新字幕列表
	private static final int UPDATE_SUBTITLE_TEXT_UI = 20; // 刷新字幕字体
	/**
	 * Colours are matched by index with the names in R.array.subtitle_color;
	 * mSubtitleTextColorIndex points into both.
	 */
	private final int[] mSubtitleColorList = { Color.BLACK, Color.BLUE,
			Color.CYAN, Color.DKGRAY, Color.GRAY, Color.GREEN, Color.LTGRAY,
			Color.MAGENTA, Color.RED, Color.TRANSPARENT,
			Color.WHITE, Color.YELLOW };
	private List<String> subt_lang = new ArrayList<String>();

	private String[] mSubtitleColorNameList = null;
	private int mSubtitleTextSize = 36;

	private int mSubtitleTextColorIndex = 10;
	PowerManager mPowerManager;

	private KeyguardManager mKeyguardManager = null;
	private KeyguardManager.KeyguardLock mKeyguardLock = null;

	public static final String EXTRA_SUBTITLES_ENABLE = "subs.enable";
	public static final String EXTRA_SUBTITLES = "subs";
	public static final String EXTRA_SECURE_URI = "secure_uri";
	public static final String EXTRA_RETURN_RESULT = "return_result";

	private static final int KEY_PARAMETER_TIMED_TEXT_FRAME_DURATION_MS = 1999;
	public static final String EXTRA_DECODE_MODE = "decode_mode";
	public static final String EXTRA_POSITION = "position";
	static final int PLAY_ADVERT = 21;
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_HEADERS = "headers";
	public static final String EXTRA_VIDEO_LIST = "video_list";
	public static final String EXTRA_VIDEO_ZOOM = "video_zoom";
	public static final String EXTRA_SUPPRESS_ERROR = "suppress_error_message";

	public static final String MXVP = "com.mxtech.videoplayer.ad";
	public static final String MXVP_PRO = "com.mxtech.videoplayer.pro";
	public static final String MXVP_PRO_PLAYBACK_CLASS = "com.mxtech.videoplayer.ActivityScreen";
	public static final String MXVP_PLAYBACK_CLASS = "com.mxtech.videoplayer.ad.ActivityScreen";
	public static final String RESULT_VIEW = "com.mxtech.intent.result.VIEW";

	Drawable image;
	Button ok;
	Button cancel;
	String catchtv;

	String mSelectedSubtitleLanguage;

	File mSubFile;

	private TimedTextObject mSubs;

	/**
	 * Main-thread handler used to run timed-text cues on the UI thread.
	 */
	Handler handler = new Handler();

	/**
	 * subtitleHandler message codes; they share values with myHandler codes, such as 5 with
	 * QUIT_DIALOG, but each handler has its own queue.
	 */
	public static final int SHOW_SUBTITLE = 5;
	public static final int HIDE_SUBTITLE = 6;
	public static final int SUBTITLES_ERROR = 7;
	public static final int SUBTITLES_SUCCES = 8;
	private int subtlang_selected = 0;
	public boolean hasAdvert = false;

	public static final int HIDE_IMGSUBTITLE = 16;
	public static final int SHOW_LASTSUBTITLE = 17;
	public static final int SHOW_IMGSUBTITLE = 9;

	/**
	 * Both handlers hold the activity through a WeakReference, so a message still queued does not
	 * keep a finished activity in memory.
	 */
	SubtitleHandler subtitleHandler = new SubtitleHandler(this);

	private TextView subTitleTextSizeView = null;
	private TextView subTitleTextColorView = null;
	private TextView subTitleTextLangView = null;

	MyHandler myHandler = new MyHandler(this);
	protected SecurePreferences settings;

	/**
	 * Main-thread handler for subtitle UI: download errors, download success and changes of
	 * subtitle size or colour. Codes it does not list are ignored.
	 */
	private static class SubtitleHandler extends Handler {
		private final WeakReference<MoviePlayerActivity> activityReference;

		public SubtitleHandler(MoviePlayerActivity activity) {
			activityReference = new WeakReference<MoviePlayerActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			MoviePlayerActivity activity = activityReference.get();

			switch (msg.what) {
				// A failed download clears the "downloading" text and tells the user.
				case SUBTITLES_ERROR:
					activity.sub_txt.setText("");
					Toast.makeText(
							activity,
							activity.getResources().getString(R.string.error_download_subtitles),
							Toast.LENGTH_LONG).show();
					break;
				case SUBTITLES_SUCCES:
					activity.sub_txt.setText("");
					break;
				// Applies mSubtitleTextSize and mSubtitleTextColorIndex to the labels and the
				// subtitle view and saves them, so the next onCreate reads the same style. Nothing
				// happens until the subtitle dialog has created both labels.
				case UPDATE_SUBTITLE_TEXT_UI:
					if (activity.subTitleTextSizeView != null
							&& activity.subTitleTextColorView != null) {
						activity.subTitleTextSizeView
								.setText(""+ activity.mSubtitleTextSize);
						activity.subTitleTextColorView
								.setText(activity.mSubtitleColorNameList[activity.mSubtitleTextColorIndex]);

						if (activity.sub_txt != null) {
							activity.sub_txt.setTextSize(activity.mSubtitleTextSize);
							activity.sub_txt.setTextColor(activity.mSubtitleColorList[activity.mSubtitleTextColorIndex]);

							// save the subtitle style
							activity.StoreSutitle(activity.mSubtitleTextSize, activity.mSubtitleTextColorIndex);

							activity.sub_txt.invalidate();
						}
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Main-thread handler for playback UI: the once-a-second progress loop, controller auto-hide,
	 * the loading timeout, the quit confirmation and the delayed key seek.
	 */
	private static class MyHandler extends Handler {

		private final WeakReference<MoviePlayerActivity> activityReference;

		public MyHandler(MoviePlayerActivity activity) {
			activityReference = new WeakReference<MoviePlayerActivity>(
					activity);
		}

		@Override
		public void handleMessage(Message msg) {

			MoviePlayerActivity activity = activityReference.get();

			switch (msg.what) {
				// Progress loop: while auto is true it copies the position in ms to the seek bar,
				// shows it as hh:mm:ss, checks downloaded captions when subtitleType is 2 and no
				// download is running, and reposts itself one second later. When auto is false the
				// loop stops until something sends PROGRESS_CHANGED again.
				case PROGRESS_CHANGED:
					if (activity.auto) {
						int i = activity.vv.getCurrentPosition();
						activity.seekBar.setProgress(i);

						i = i / 1000;
						int minute = i / 60;
						int hour = minute / 60;
						int second = i % 60;
						minute %= 60;
						activity.playedTextView
								.setText(String.format("%02d:%02d:%02d", hour,
										minute, second));

						if (activity.subtitleType == 2 && !activity.dowloadingSubtitles) {
							activity.checkSubs();
						}

						sendEmptyMessageDelayed(PROGRESS_CHANGED, 1000);
					}
					break;
				case HIDE_CONTROLER:
					if (TvApplication.debug)
						Log.w(activity.app.TAG, "HIDE_CONTROLER");
					activity.hideController();
					break;
				case 2:
					if (TvApplication.debug)
						Log.w(activity.app.TAG, "2");
					break;
				// Loading timeout: hides the spinner, shows the bad-network toast and posts
				// message 4, which closes the screen two seconds later.
				case BAD_NET:
					if (TvApplication.debug)
						Log.w(activity.app.TAG, "BAD_NET");

					activity.pd.hide();
					new Toast(activity.app).setGravity(Gravity.CENTER, 0, 0);
					Toast.makeText(activity.app, R.string.badnet,
							Toast.LENGTH_SHORT).show();

					activity.myHandler.sendEmptyMessageDelayed(4, 1000 * 2);
					break;
				case 4:
					if (TvApplication.debug)
						Log.w(activity.app.TAG, "4");
					activity.finish();
					break;

				// Builds the stop-movie confirmation with the custom quit layout. Focused buttons
				// swap backgrounds to show the selection for remote navigation.
				case QUIT_DIALOG:
					if (TvApplication.debug)
						Log.w(activity.app.TAG, "QUIT_DIALOG");

					activity.alertDialog = new AlertDialog.Builder(
							activity)
							.create();
					activity.alertDialog.show();
					activity.alertDialog.getWindow().setContentView(
							R.layout.quitdialog);

					View dialogView = activity.alertDialog.getWindow().getDecorView();
					TextView txt = (TextView) dialogView
							.findViewById(R.id.qdialog_txt);
					txt.setText(activity.getString(R.string.stop_movie));
					txt.setSelected(true);

					activity.ok = (Button) dialogView
							.findViewById(R.id.quitok);
					activity.cancel = (Button) dialogView
							.findViewById(R.id.quitcancel);

					activity.cancel.setOnFocusChangeListener(new OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {

							if (v.hasFocus()) {
								activity.cancel
										.setBackgroundResource(R.drawable.languagebg02);
								activity.ok.setBackgroundResource(R.drawable.languagebg01);
							}
						}
					});

					activity.cancel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							activity.cancel.requestFocus();
							activity.alertDialog.cancel();
							activity.back = false;

						}
					});

					activity.ok.setOnFocusChangeListener (new OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {

							if (v.hasFocus()) {
								activity.ok.setBackgroundResource(R.drawable.languagebg02);
								activity.cancel.setBackgroundResource(R.drawable.languagebg01);
							}
						}
					});

					activity.ok.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							activity.ok.requestFocus();
							activity.alertDialog.cancel();
							// OK saves the current position in the preferences under the current
							// link's id before closing; a position of 0 is not saved.
							if (activity.vv.getCurrentPosition() > 0) {
								activity.editor.putInt(activity.app.current_channel
										.getLinks().get(activity.current_link).getLinkId(),
										activity.vv.getCurrentPosition());
								activity.editor.apply();
								activity.editor.commit();
							}
							activity.finish();
						}
					});
					break;
				// Delayed key seek: jumps to the seek bar's preview position, resumes the progress
				// loop and re-arms the auto-hide.
				case 9:
					if (TvApplication.debug)
						Log.w(activity.app.TAG, "9");
					int i = activity.seekBar.getProgress();
					activity.vv.seekTo(i);
					activity.auto = true;
					activity.hideControllerDelay();
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Saves subtitle size and colour index under the keys onCreate reads them from.
	 */
	private void StoreSutitle(int textSize, int textColorIndex) {
		editor.putInt("TextSize", textSize);
		editor.putInt("TextColorIndex", textColorIndex);
		editor.commit();
	}

	/**
	 * Sets up the embedded-subtitle language row: hidden when there are no embedded tracks,
	 * otherwise arrow clicks cycle through them with wrap-around, switch the player's track and
	 * store its language under "Subtitle".
	 */
	public void createSubtitleLanguage(View view) {
		if (view != null) {
			View subtiteLang = view
					.findViewById(R.id.subtitle_lang);
			ImageView devider = (ImageView) view
					.findViewById(R.id.devider0);
			if (mediaInfo != null && mediaInfo.getSubt() != null && mediaInfo.getSubt() .size() > 0) {
				subtiteLang.setVisibility(View.VISIBLE) ;
				devider.setVisibility(View.VISIBLE) ;

				subTitleTextLangView = (TextView) view
						.findViewById(R.id.subtitle_lang);

				//show the selected subtitles
				for (int  i =0; i< mediaInfo.getSubt().size();i++){
					// Starts the cycle at the last track marked selected, so the label matches the
					// active track.
					if(mediaInfo.getSubt().get(i).isSelected())
					{
						subtlang_selected = i;

					}
				}

				if (subtiteLang != null) {
					subtiteLang.requestFocus();
				}

				ImageView array_left = (ImageView) view
						.findViewById(R.id.subtitle_arrow_left0);
				array_left.requestFocus();
				array_left.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Left wraps from the first entry to the last: with three tracks and index
						// 0 selected, a click moves to index 2.
						if(subtlang_selected > 0){
							subtlang_selected--;
						}
						else
						{
							subtlang_selected = mediaInfo.getSubt() .size()-1;
						}
						vv.setSubTrack(mediaInfo.getSubt().get(subtlang_selected).getTrack_no());
						editor.putString("Subtitle",mediaInfo.getSubt().get(subtlang_selected).getTrack_lang());
						editor.apply();
						editor.commit();
						subTitleTextLangView.setText(mediaInfo.getSubt().get(subtlang_selected).getDisplay_name());

					}
				});
				ImageView array_right = (ImageView) view
						.findViewById(R.id.subtitle_arrow_right0);
				array_right.requestFocus();
				array_right.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Right wraps from the last entry back to 0.
						if(subtlang_selected < mediaInfo.getSubt() .size()-1 ){
							subtlang_selected++;
						}
						else
						{
							subtlang_selected = 0;
						}
						vv.setSubTrack(mediaInfo.getSubt().get(subtlang_selected).getTrack_no());
						editor.putString("Subtitle",mediaInfo.getSubt().get(subtlang_selected).getTrack_lang());
						editor.apply();
						editor.commit();
						subTitleTextLangView.setText(mediaInfo.getSubt().get(subtlang_selected).getDisplay_name());

					}
				});
				subTitleTextLangView.setText(mediaInfo.getSubt().get(subtlang_selected).getDisplay_name());
			}
			else
			{
				subtiteLang.setVisibility(View.GONE) ;
				devider.setVisibility(View.GONE) ;
			}
		}
	}

	/**
	 * Sets the window's screenBrightness for this activity only; the system brightness setting is
	 * not changed.
	 */
	private void brightnessMax(float brightness) {

		WindowManager.LayoutParams lp = getWindow().getAttributes();

		System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0235\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"
				+ brightness + "###");

		lp.screenBrightness = brightness;
		getWindow().setAttributes(lp);
	}


	/**
	 * Gestures get the event first; only events the detector does not consume go to the default
	 * handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		boolean retVal = mGestureDetector.onTouchEvent(event);
		if (!retVal) {
			if (event.getAction() == MotionEvent.ACTION_UP) {

			}
			retVal = super.onTouchEvent(event);
		}

		return retVal;
	}
	
	/**
	 * After a rotation or size change the screen size is measured again and a visible controller
	 * is hidden and shown so it takes the new width and height.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		getScreenSize();

		if (isControllerShow == true) {
			cancelDelayHide();
			hideController();
			showController();
			hideControllerDelay();
		}

		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Pauses the video and saves its position in the preferences under the current link's id, then
	 * closes dialogs and the popup and unregisters the broadcast receiver that onResume
	 * registered.
	 */
	@Override
	protected void onPause() {
		// store the current position; the film waits paused, and play goes on from there
		vv.pause();
		// A stopped video stays stopped; anything else is marked paused so the play button resumes
		// it.
		isPaused = !isStoped;
		if (vv.getCurrentPosition() > 0) {
			editor.putInt(app.current_channel.getLinks().get(current_link).getLinkId(), vv.getCurrentPosition());
			editor.apply();
			editor.commit();
		}

		playButton.setImageBitmap(null);
		playButton.setImageResource(R.drawable.play02);

		if (pd != null)
			if (pd.isShowing()) {
				pd.dismiss();
			}

		if (controler != null)
			controler.dismiss();

		if (alertDialog != null)
			if (alertDialog.isShowing())
				alertDialog.dismiss();

		// The receiver is set to null after unregistering, and an IllegalArgumentException from a
		// receiver that is not registered is only logged.
		if (receiverMessages != null) {
			try {
				unregisterReceiver(receiverMessages);
				receiverMessages = null;
			} catch (IllegalArgumentException e) {
				if (TvApplication.debug)
					Log.w(app.TAG, "Illegal unregister" + e.getMessage());
			}
		}

		app.play_in_progress = false;

		super.onPause();
	}

	/**
	 * Reads the HDMI connection state file and returns true when the text read equals "1". Only
	 * the last chunk read is kept, and an IOException counts as connected.
	 */
	private boolean hdmi_check() {

		String line = "";
		try {
			File file = new File("/sys/class/display/display0.HDMI/connect");
			InputStream _is = new FileInputStream(file);
			byte[] re = new byte[1024 * 32];

			while (true) {
				int len = _is.read(re, 0, re.length);
				if (len == -1) {
					break;
				}
				line = new String(re, 0, len);
				if (TvApplication.debug)
					Log.d(app.TAG, " hdmi string=" + line);

			}
			_is.close();
		} catch (IOException e) {
			e.printStackTrace();
			line = "1";
		}

		boolean ret = false;
		if (line.contentEquals("1")) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Created and registered in onResume and unregistered in onPause, so it only receives while
	 * the screen is in the foreground.
	 */
	private BroadcastReceiver receiverMessages ;

	/**
	 * Registers for application messages, HDMI plug events and screen on/off. A message with a
	 * non-empty title and body is shown in a dialog; "reboot" also starts the 20-second countdown,
	 * which the dialog's cancel button stops.
	 */
	@Override
	protected void onResume() {
		if (app != null)
			app.play_in_progress = true;

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.galronor.MESSAGES");
		filter.addAction("android.intent.action.HDMI_PLUGGED");
		filter.addAction("android.intent.action.HDMI_AUDIO_PLUG");
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		receiverMessages = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle bundle = intent.getExtras();

				if (intent.getAction().equals("com.galronor.MESSAGES")) {
					if (bundle != null
							&& !bundle.getString("message").contentEquals("")
							&& !bundle.getString("message_name").contentEquals("")) {

						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
								content);
						if (alertDialogBuilder != null) {

							alertDialogBuilder.setTitle(bundle
									.getString("message_name"));
							alertDialogBuilder.setMessage(bundle
									.getString("message"));
							if (bundle.getString("message_name").equals("reboot")) {
								alertDialogBuilder.setPositiveButton(
										R.string.cancel,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
																int id) {
												ct.cancel();
												dialog.dismiss();
											}
										});
							} else {
								alertDialogBuilder.setPositiveButton(
										content.getResources().getString(
												R.string.yes),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
																int id) {
												dialog.dismiss();
											}
										});
							}
							alertDialog = alertDialogBuilder.create();

							// show it
							alertDialog.show();
							if (bundle.getString("message_name").equals(
									"reboot")) {
								if (TvApplication.debug)
									Log.w(app.TAG, "need reboot");
								ct.start();
							}
						}
					}
				}

				if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
					if (TvApplication.debug)
						Log.w(app.TAG, "SCREEN_OFF");
				}

				if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
					if (TvApplication.debug)
						Log.w(app.TAG, "SCREEN_ON");
				}
				// Reconnecting HDMI audio or HDMI itself restarts the video if it is not playing;
				// disconnecting is only logged.
				if (intent.getAction().equals("android.intent.action.HDMI_AUDIO_PLUG")) {

					if (bundle != null) {
						boolean state = bundle.getBoolean("state");
						if (!state) {
							if (TvApplication.debug)
								Log.w(app.TAG, "HDMI audio off");
						} else {
							if (TvApplication.debug)
								Log.w(app.TAG, "HDMI audio on");
							if (vv != null && !vv.isPlaying()) {
								vv.start();
								}
						}
					} else {
						if (TvApplication.debug)
							Log.w(app.TAG, "HDMI audio no bundle");
					}
				}

				if (intent.getAction().equals("android.intent.action.HDMI_PLUGGED")) {

					if (bundle != null) {
						boolean state = bundle.getBoolean("state");
						if (!state) {
							if (TvApplication.debug)
								Log.w(app.TAG, "HDMI off"+ hdmi_check());
						} else {
							if (TvApplication.debug)
								Log.w(app.TAG, "HDMI on"+hdmi_check());
							if (vv != null && !vv.isPlaying()) {
								vv.start();
								}

						}
					} else {
						if (TvApplication.debug)
							Log.w(app.TAG, "HDMI no bundle"+ hdmi_check());
					}
				}
			}
		};

		registerReceiver(receiverMessages, filter);

		super.onResume();
	}

	/**
	 * Stops the player, closes the popup and cancels timers and pending myHandler messages so
	 * nothing fires after the activity is gone.
	 */
	@Override
	protected void onDestroy() {

		if (vv != null)
			vv.stopPlayback();

		if (controler != null && controler.isShowing())
			controler.dismiss();

		if (countDownTimer != null)
			countDownTimer.cancel();

		if (myHandler != null) {

			myHandler.removeMessages(PROGRESS_CHANGED);
			myHandler.removeMessages(HIDE_CONTROLER);
		}

		if (timer != null) {
			timer.cancel();
			task.cancel();
		}

		System.gc();
		super.onDestroy();
	}

	/**
	 * Takes the screen resolution from ScreenResolution and sets the controller height to a
	 * quarter of it, for example 1920x1080 gives controlHeight 270.
	 */
	private void getScreenSize() {
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		Pair<Integer, Integer> res;
		res = ScreenResolution.getResolution(content);
		int width = res.first;
		int height = res.second;
		screenWidth = width;
		screenHeight = height;

		controlHeight = height / 4;
	}

	/**
	 * Hides the controller by resizing it to zero instead of dismissing it. It also drops any
	 * key-seek target and restarts the progress loop, since a key seek may have stopped it.
	 */
	private void hideController() {
		fastforward = 0;

		auto = true;
		myHandler.sendEmptyMessage(PROGRESS_CHANGED);

		if (controler.isShowing()) {
			controler.update(0, 0, 0, 0);
			isControllerShow = false;
		}
	}

	private void hideControllerDelay() {
		myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
	}

	/**
	 * Shows the popup if needed, sizes it to the full width and controlHeight, and arms the
	 * auto-hide. On remote-control use (not touch mode) focus goes to the play button so the D-pad
	 * starts there.
	 */
	private void showController() {
		if (!controler.isShowing()) {
			controler.showAtLocation(vv, Gravity.BOTTOM, 0, 0);
		}
		controler.update(0, 0, screenWidth, controlHeight);

		hideControllerDelay();

		isControllerShow = true;
		if (playButton != null) {
			if (!playButton.isInTouchMode())
				playButton.requestFocus();
		}
	}

	private void cancelDelayHide() {
		myHandler.removeMessages(HIDE_CONTROLER);
	}

	/**
	 * Sizes the video view. SCREEN_FULL stretches it to the whole screen; SCREEN_DEFAULT fits the
	 * video's aspect ratio inside the screen minus 25 pixels of height.
	 */
	private void setVideoScale(int flag) {

		vv.getLayoutParams();

		switch (flag) {
			case SCREEN_FULL:
				if (TvApplication.debug)
					Log.d(app.TAG, "screenWidth: " + screenWidth
							+ " screenHeight: " + screenHeight);

				vv.setVideoScale(screenWidth, screenHeight);

				break;
			case SCREEN_DEFAULT:
				int videoWidth = vv.getVideoWidth();
				int videoHeight = vv.getVideoHeight();

				int mWidth = screenWidth;
				int mHeight = screenHeight - 25;

				// Letterbox example: screen 1920x1080 gives 1920x1055; a 1280x720 video compares
				// 1280*1055 = 1350400 with 1920*720 = 1382400, so the width shrinks to
				// 1055*1280/720 = 1875, giving 1875x1055. A video size of 0 keeps the screen size.
				if (videoWidth > 0 && videoHeight > 0) {
					if (videoWidth * mHeight > mWidth * videoHeight) {
						mHeight = mWidth * videoHeight / videoWidth;
					} else if (videoWidth * mHeight < mWidth * videoHeight) {
						mWidth = mHeight * videoWidth / videoHeight;
					}
				}

				vv.setVideoScale(mWidth, mHeight);

				break;

		}
	}

	/**
	 * Maps the volume linearly onto alpha 85..204; for example max 15 and current 7 gives 7*119/15
	 * = 55, so alpha 140. Without an audio manager the alpha is 204.
	 */
	private int findAlphaFromSound() {
		if (mAudioManager != null) {
			return (currentVolume * 119 / maxVolume) + 85;
		} else {
			return 204;
		}
	}

	private void updateVolume(int index) {
		if (mAudioManager != null) {
			// to mute the sound
			if (isSilent) {
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
			} else {
				mAudioManager
						.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
			}

			// The requested level is remembered even when muted, so unmuting restores it.
			currentVolume = index;

			volumeButton.setAlpha(findAlphaFromSound());

		}
	}

	/**
	 * Remote-control key-ups. Back opens the stop confirmation, Enter or centre clicks the focused
	 * control or shows the controller, play/pause and stop keys act directly, and anything else
	 * goes to the default handling unless a cancelled quit dialog asked for one key to be
	 * swallowed.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		System.out.println("------------------------KEY PRESSED:" + keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (TvApplication.debug)
				Log.w(app.TAG, "back key");
			alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.show();
			alertDialog.getWindow().setContentView(
					R.layout.quitdialog);

			View dialogView = alertDialog.getWindow().getDecorView();
			TextView txt = (TextView) dialogView
					.findViewById(R.id.qdialog_txt);
			txt.setText(content.getString(R.string.stop_movie));
			txt.setSelected(true);

			ok = (Button) dialogView
					.findViewById(R.id.quitok);
			cancel = (Button) dialogView
					.findViewById(R.id.quitcancel);

			cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					cancel.requestFocus();
					alertDialog.cancel();
					back = false;

				}
			});
			cancel.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {

					if (v.hasFocus()) {
						cancel.setBackgroundResource(R.drawable.languagebg02);
						ok.setBackgroundResource(R.drawable.languagebg01);
					}
				}
			});

			ok.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {

					if (v.hasFocus()) {
						ok.setBackgroundResource(R.drawable.languagebg02);
						cancel.setBackgroundResource(R.drawable.languagebg01);
					}
				}
			});

			ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ok.requestFocus();
					alertDialog.cancel();
					// Saves the position under the current link id, as the quit dialog in
					// myHandler does.
					if (vv.getCurrentPosition() > 0) {
						editor.putInt(app.current_channel.getLinks()
										.get(current_link).getLinkId(),
								vv.getCurrentPosition());
						editor.apply();
						editor.commit();
					}
					finish();
				}

			});
			return true;
		} else if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER
				|| keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_HOME)
				&& isControllerShow) {

			// Centre, Enter and Home click whichever control has focus, then re-arm the auto-hide.
			if (playButton.hasFocus()) {
				playButton.callOnClick();
			} else if (stopButton.hasFocus()) {
				stopButton.callOnClick();
			} else if (backButton.hasFocus()) {
				backButton.callOnClick();
			}
			else if (subtitleButton.hasFocus()) {
				subtitleButton.callOnClick();
			}
			else if (report.hasFocus()) {
				report.callOnClick();
			}

			hideControllerDelay();
		} else if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER
				|| keyCode == KeyEvent.KEYCODE_ENTER)
				&& !isControllerShow) {
			showController();

			cancelDelayHide();
			hideControllerDelay();
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
				|| keyCode == KeyEvent.KEYCODE_PERIOD) {
			// dispatchKeyEvent consumes KEYCODE_MEDIA_PLAY_PAUSE on both key-down and key-up, so
			// this branch acts for KEYCODE_PERIOD. When stopped it reloads the local P2P URL built
			// from the configured IP and port, current_ch_id and the link's film format; otherwise
			// it toggles pause.
			System.out.println("media pause keyCode" + keyCode + " code key:"
					+ event.getKeyCode());
			cancelDelayHide();
			if (isStoped) { // only when stopped
				vv.setVideoPath("http://" + ForceConstant.ForceP2pIp + ":" + ForceConstant.ForceP2pPort + "/" + current_ch_id + "."
						+ links.get(current_link).getFilmFormat());
				playButton.setImageBitmap(null);
				playButton.setImageResource(R.drawable.pause02);
				isStoped = false;
				return true;
			}
			if (isPaused) {
				vv.start();
				playButton.setImageBitmap(null);
				playButton.setImageResource(R.drawable.pause02);

				hideControllerDelay();
			} else {
				vv.pause();
				playButton.setImageBitmap(null);
				playButton.setImageResource(R.drawable.play02);
			}
			isPaused = !isPaused;
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
				|| keyCode == KeyEvent.KEYCODE_DEL) {

			System.out.println("media stop key:" + keyCode);
			// The stop key stops playback and closes the screen; it only acts when not already
			// stopped.
			if (!isStoped) {
				position = -1;
				seekBar.setProgress(0);
				vv.stopPlayback();
				playButton.setImageBitmap(null);
				playButton.setImageResource(R.drawable.play02);
				stopButton.setImageBitmap(null);
				stopButton.setImageResource(R.drawable.stop01);
				isStoped = true;
				finish();
			}
			return true;

		}

		// back is true unless the quit dialog was just cancelled; in that case one key-up is
		// swallowed and the flag resets.
		if (back) {
			return super.onKeyUp(keyCode, event);
		} else {
			back = true;
			return true;
		}
	}

	/**
	 * First press (backTime 0) only shows an exit confirmation. After OK it saves the position in
	 * the database under the same key as onCompletion, unless stopped, stops playback, clears
	 * keep-screen-on and leaves.
	 */
	@Override
	public void onBackPressed() {
		if (backTime == 0) { // don't really need to back

			// Show dialog
			showDialog2Back(this,
					getResources().getString(R.string.exit_dialog));

		} else { // really need to go back, record the position
			if (vv != null) {
				position = vv.getCurrentPosition();
				if (!isStoped) {

					if (selected_channel != null && catchtv == null) {
						app.dataSource.updateMoviePosition(
								selected_channel.getChannelId(),
								vv.getCurrentPosition());
					} else if (app.current_channel != null) {
						app.dataSource.updateMoviePosition(
								app.current_channel.getLinks().get(0)
										.getFilmId(), vv.getCurrentPosition());
					}

					vv.stopPlayback();
				}

				vv.stopPlayback();
			}

			if (pd != null) {
				if (pd.isShowing())
					pd.dismiss();
			}

			if (isControllerShow)
				hideController();
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			super.onBackPressed();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean consume = false;

		int keyCode = event.getKeyCode();
		if (TvApplication.debug)
			Log.w(app.TAG, "dispatchKeyEvent>>>>>>>>>keyCode:" + event.getKeyCode()
					+ ",ScanCode: " + event.getScanCode() + "<<<<<<<<<");

		// Key 240 and the play/pause, headset-hook and space keys toggle playback on their first
		// key-down (repeat count 0), so holding a key does not toggle it over and over. Stopped
		// playback reloads the local P2P URL instead.
		if (keyCode == 240
				&& event.getRepeatCount() == 0
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			System.out.println("media pause keyCode" + keyCode + " code key:" + event.getKeyCode());
			cancelDelayHide();
			if (isStoped) { // only when stopped
				vv.setVideoPath("http://" + ForceConstant.ForceP2pIp + ":" + ForceConstant.ForceP2pPort + "/" + current_ch_id + "." + links.get(current_link).getFilmFormat());
				playButton.setImageBitmap(null);
				playButton.setImageResource(R.drawable.pause02);
				isStoped = false;
			} else {
				if (isPaused) {
					vv.start();
					playButton.setImageBitmap(null);
					playButton.setImageResource(R.drawable.pause02);
					hideControllerDelay();
				} else {
					vv.pause();
					playButton.setImageBitmap(null);
					playButton.setImageResource(R.drawable.play02);
				}
				isPaused = !isPaused;

			}
			consume = true;
		} else if (event.getRepeatCount() == 0
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
					|| keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
					|| keyCode == KeyEvent.KEYCODE_SPACE
					|| keyCode == 240)) {
			System.out.println("media pause keyCode" + keyCode
					+ " code key:" + event.getKeyCode());
			cancelDelayHide();

			if (isStoped) { // only when stopped
				vv.setVideoPath("http://" + ForceConstant.ForceP2pIp + ":" + ForceConstant.ForceP2pPort + "/" + current_ch_id + "." + links.get(current_link).getFilmFormat());
				playButton.setImageBitmap(null);
				playButton.setImageResource(R.drawable.pause02);
				isStoped = false;
			} else {
				if (isPaused) {
					vv.start();
					playButton.setImageBitmap(null);
					playButton.setImageResource(R.drawable.pause02);
					hideControllerDelay();
				} else {
					vv.pause();
					playButton.setImageBitmap(null);
					playButton.setImageResource(R.drawable.play02);
				}

				isPaused = !isPaused;
			}

			consume = true;

		} else if (event.getAction() == KeyEvent.ACTION_UP
				&& (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == 240)) {
			// handled on its key-down: the key-up toggles nothing again
			consume = true;
		} else {
			consume = super.dispatchKeyEvent(event);
		}

		return consume;
	}

	/**
	 * Remote-control key-downs: Menu opens the stream problem report, D-pad and media skip keys
	 * move focus or seek, and dedicated keys stop, open the subtitle dialog or cycle embedded
	 * subtitles. Unhandled keys, and the Menu key after its dialog, go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (TvApplication.debug)
			Log.w(app.TAG, "onKeyDown>>>>>>>>>keyCode:" + event.getKeyCode()
					+ ",ScanCode: " + event.getScanCode() + "<<<<<<<<<");

		// menu pressed

		if (keyCode == KeyEvent.KEYCODE_MENU && selected_channel != null&& selected_channel.getChannelName() != null) {

			if (TvApplication.debug)
				Log.w(app.TAG,
						"Ai apasat meniu! canalul este:" + channelUrl
								+ "channel name:"
								+ selected_channel.getChannelName()
								+ " channel id"
								+ selected_channel.getChannelId());

			// Report dialog: Send reads the checked radio button and collects the device
			// identifiers that are present, the problem text and the channel into a parameter map,
			// then closes the dialog.
			final Dialog dialog = new Dialog(this);

			dialog.setContentView(R.layout.report_problem_stream);
			dialog.setTitle(selected_channel.getChannelName());

			Button close = (Button) dialog.findViewById(R.id.msgcancel);
			close.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});

			Button send = (Button) dialog
					.findViewById(R.id.msgok);
			radioReportGroup = (RadioGroup) dialog.findViewById(R.id.radioSex);

			send.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (radioReportGroup != null) {
						// get selected radio button from radioGroup
						int selectedId = radioReportGroup
								.getCheckedRadioButtonId();

						// find the radiobutton by returned id
						RadioButton radioReportButton = (RadioButton) dialog
								.findViewById(selectedId);
						if (TvApplication.debug)
							Toast.makeText(
									MoviePlayerActivity.this,
									"Channel "
											+ selected_channel.getChannelName()
											+ " problem :"
											+ radioReportButton.getText(),
									Toast.LENGTH_SHORT).show();

						Map<String, Object> params = new HashMap<String, Object>();
						if (app.wifi_mac != null)
							params.put("wifi_mac", app.wifi_mac);

						if (app.eth_mac != null)
							params.put("eth_mac", app.eth_mac);

						if (app.imei != null)
							params.put("imei", app.imei);

						params.put("problem", radioReportButton.getText());
						params.put("channel", selected_channel.getChannelName());
						params.put("channel_id",
								selected_channel.getChannelId());

					}
					dialog.cancel();
				}
			});

			dialog.show();

		}

		// Left, right, previous and next first show a hidden controller; with the controller up
		// they seek when the seek bar has focus and otherwise move focus along the row of
		// controls.
		if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
				|| keyCode == KeyEvent.KEYCODE_DPAD_LEFT
				|| keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS
				|| keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {

			if (!isControllerShow) {
				showController();
			} else {
				// there will be seekBar, full and back
				if (seekBar.hasFocus()) {
					// A key seek moves by 1% of the duration: with max 6000000 ms (100 minutes)
					// each press moves 60000 ms. The target starts from the current position on
					// the first press, since fastforward is 0 until hideController resets it.
					max = seekBar.getMax();
					step = (int) (max * 0.01);
					if (fastforward == 0) {
						int current = vv.getCurrentPosition();
						fastforward = current;
					}

					// The target is clamped to 0..max and only previewed on the seek bar with the
					// progress loop stopped. Message 9 is removed and posted again 500 ms later,
					// so a fast run of presses ends in a single seek.
					if ((keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS || keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
							&& fastforward >= 0) {
						if (fastforward - step >= 0)
							fastforward = fastforward - step;
						else
							fastforward = 0;
						auto = false;
						seekBar.setProgress(fastforward);
						myHandler.removeMessages(9);
						myHandler.sendEmptyMessageDelayed(9, 500);

					} else if ((keyCode == KeyEvent.KEYCODE_MEDIA_NEXT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
							&& fastforward <= max) {
						if (fastforward + step <= max)
							fastforward = fastforward + step;
						else
							fastforward = max;
						auto = false;
						seekBar.setProgress(fastforward);
						myHandler.removeMessages(9);
						myHandler.sendEmptyMessageDelayed(9, 500);

					}
				} else {

					// Horizontal focus ring: play, stop, back, subtitles, report, then the seek
					// bar; left walks it the other way.
					if (playButton.hasFocus()) {
						if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
							stopButton.requestFocus();
						} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
							seekBar.requestFocus();
						}
					} else if (stopButton.hasFocus()) {
						if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
							backButton.requestFocus();
						} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
							playButton.requestFocus();
						}
					} else if (backButton.hasFocus()) {
						if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
							subtitleButton.requestFocus();
						} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
							stopButton.requestFocus();
						}
					}
					else if (subtitleButton.hasFocus()) {
						if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
							report.requestFocus();
						} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
							backButton.requestFocus();
						}
					}
					else if (report.hasFocus()) {
						if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
							seekBar.requestFocus();
						} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
							subtitleButton.requestFocus();
						}
					}

				}
			}
			cancelDelayHide();
			hideControllerDelay();
		} else if (keyCode == 248) {

			// Key 248 stops playback and closes the screen, like the stop key in onKeyUp.
			if (!isStoped) {
				position = -1;
				seekBar.setProgress(0);
				vv.stopPlayback();
				playButton.setImageBitmap(null);
				playButton.setImageResource(R.drawable.play02);
				stopButton.setImageBitmap(null);
				stopButton.setImageResource(R.drawable.stop01);
				isStoped = true;
				finish();

			}
		} else if (event.getScanCode() == 141 || event.getScanCode() == 400 || keyCode == KeyEvent.KEYCODE_F3) {

			// The subtitle dialog key only opens the dialog on releases containing 4.2, 4.3 or
			// 4.4; other systems get a toast instead.
			if (Build.VERSION.RELEASE.contains("4.4") || Build.VERSION.RELEASE.contains("4.2") || Build.VERSION.RELEASE.contains("4.3")) {
				DisplaySubTitleSelector();
				return true;

			} else {
				Toast.makeText(this, "Your android:" + Build.VERSION.RELEASE + " does not support subtitles native. Select MX pro player please", Toast.LENGTH_SHORT).show();
			}

		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP
				|| keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			// Up and down move focus between the seek bar and the button row; from the seek bar,
			// up goes to report and down to play.
			if (!isControllerShow) {
				showController();

				cancelDelayHide();
				hideControllerDelay();
			} else {

				if (seekBar.hasFocus()) {
					if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
						report.requestFocus();
					} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
						playButton.requestFocus();
					}
				} else {
					if (playButton.hasFocus()) {
						if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
							seekBar.requestFocus();
						} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
							seekBar.requestFocus();
						}
					} else if (stopButton.hasFocus()) {
						if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
							seekBar.requestFocus();
						} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
							seekBar.requestFocus();
						}
					} else if (backButton.hasFocus()) {
						if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
							seekBar.requestFocus();
						} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
							seekBar.requestFocus();
						}
					}
					else if (subtitleButton.hasFocus()) {
						if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
							seekBar.requestFocus();
						} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
							seekBar.requestFocus();
						}
					}
					else if (report.hasFocus()) {
						if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
							seekBar.requestFocus();
						} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
							seekBar.requestFocus();
						}
					}

				}

				cancelDelayHide();
				hideControllerDelay();
			}
		} else if ((event.getScanCode() == 142 || event.getScanCode() == 401
				|| keyCode == KeyEvent.KEYCODE_F4)
				&& (Build.VERSION.RELEASE.contains("4.4")||Build.VERSION.RELEASE.contains("4.2") || Build.VERSION.RELEASE.contains("4.3"))) {

			// switch to the next embedded subtitle track
			if (mediaInfo != null && mediaInfo.getSubt() != null && mediaInfo.getSubt().size() > 1 && local_mp != null) {

				// Cycles to the next embedded subtitle track after the one marked selected,
				// wrapping to the first. It needs more than one track and a prepared player, and
				// stores the new track's language under "Subtitle".
				int last_selected = 0;

				for (int  i =0; i< mediaInfo.getSubt().size();i++){
					if(mediaInfo.getSubt().get(i).isSelected())
					{
						last_selected = i;

					}
				}

				if( last_selected < mediaInfo.getSubt().size() -1)
				{
					vv.setSubTrack(mediaInfo.getSubt().get(last_selected+1).getTrack_no());
					editor.putString("Subtitle",mediaInfo.getSubt().get(last_selected+1).getTrack_lang());
					editor.apply();
					editor.commit();
					Toast.makeText(this, getString(R.string.subtitles)+mediaInfo.getSubt().get(last_selected+1).getDisplay_name(), Toast.LENGTH_SHORT).show();
					mediaInfo.getSubt().get(last_selected).setSelected(false);
					mediaInfo.getSubt().get(last_selected+1).setSelected(true);

				}
				else
				{
					vv.setSubTrack(mediaInfo.getSubt().get(0).getTrack_no());
					editor.putString("Subtitle",mediaInfo.getSubt().get(0).getTrack_lang());
					Toast.makeText(this, getString(R.string.subtitles)+mediaInfo.getSubt().get(0).getDisplay_name(), Toast.LENGTH_LONG).show();
					editor.apply();
					editor.commit();
					mediaInfo.getSubt().get(last_selected).setSelected(false);
					mediaInfo.getSubt().get(0).setSelected(true);
				}

			}

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private ImageButton report;

	private RadioGroup radioReportGroup;

	/**
	 * Active subtitle source: 0 none, 1 an embedded track, 2 a downloaded SRT file shown by
	 * checkSubs.
	 */
	private int subtitleType = 0;

	/**
	 * Receives the final play URL. It starts the advert first when has_advert() is true, then
	 * loads and starts the main video; onPrepared then holds it paused until the advert has
	 * finished.
	 */
	@Override
	public void onGetValidaInfoSuccess(String playUrl) {
		// Kept so the play button can reload the same URL after a stop.
		currentUrl = playUrl;

			vv.setVisibility(View.VISIBLE);
			if (has_advert()) {

				advert.setVisibility(View.VISIBLE);
				advert_finished = false;
				advert.setVideoPath(Tools.SDPATH + "avert.mp4");
				advert.setOnPreparedListener(new OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						if (TvApplication.debug)
							Log.d("MEDIA", "ON PREPARE ADVERT duration: " + mp.getDuration());
						advert.start();
					}
				});
				advert.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {

					@Override
					public void onBufferingUpdate(MediaPlayer mp, int percent) {

						if (TvApplication.debug)
							Log.d("MEDIA", "ON bufer ADVERT");

					}
				});
				// When the advert ends the main view takes focus and is started here if is_ready
				// is set; otherwise the next buffering report starts it because advert_finished is
				// now true.
				advert.setOnCompletionListener(new OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						advert_finished = true;
						advert.setVisibility(View.GONE);
						vv.setVisibility(View.VISIBLE);

						advert.clearFocus();
						vv.requestFocus();

						if (is_ready) {
							if (TvApplication.debug)
								Log.d("MEDIA",
										"Advert finished, time to start the main show");
							vv.start();
						}
					}
				});

			}

			vv.setVideoPath(playUrl);
			vv.start();

			// For local P2P URLs the part between the host and the first dot is the stream id. For
			// example the host prefix followed by "abc123.mp4" gives "abc123".
			if (playUrl
					.contains("http://" + ForceConstant.ForceP2pIp + ":"
							+ ForceConstant.ForceP2pPort + "/")) {

				String[] eq = playUrl.replace(
						"http://" + ForceConstant.ForceP2pIp + ":"
								+ ForceConstant.ForceP2pPort + "/", "").split(
						"\\.");
				p2p_id = eq[0];
				if (TvApplication.debug)
					Log.d("CleoPlayMovieMedia",
							" channel id in Media arrived as:" + p2p_id);

			}
		}

	/**
	 * A failed URL lookup shows a server error and closes the screen.
	 */
	@Override
	public void onGetValidaInfoError(String error) {
		Log.d("Movie Player ACTIVITY", "AsynValidaRequest_Volley_Error " + error);

		Toast.makeText(this, getResources().getString(R.string.server_error),
				Toast.LENGTH_LONG).show();

		finish();
	}

	/**
	 * Countdown that writes the whole seconds left into timer_text on each tick and "Time's up!"
	 * when done.
	 */
	public class MyCountDownTimer extends CountDownTimer {
		public MyCountDownTimer(long startTime, long interval) {
			super(startTime, interval);
			if (TvApplication.debug)
				Log.w(app.TAG, "timer setup!");
		}

		@Override
		public void onFinish() {
			timer_text.setText("Time's up!");
			if (TvApplication.debug)
				Log.w(app.TAG, "timer DONE!");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			timer_text.setText("" + millisUntilFinished / 1000);
			if (TvApplication.debug)
				Log.w(app.TAG, "timer should be " + millisUntilFinished / 1000);
		}
	}

	/**
	 * Stop button: saves the position under the same key as onCompletion, rewinds the seek bar,
	 * stops the player and marks the state stopped. Unlike the stop key it leaves the screen open,
	 * so play can start again.
	 */
	private class StopClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			System.out.println("stop;;;;;;;;;;;" + isStoped);
			if (!isStoped) {
				if (selected_channel != null && catchtv == null) {
					app.dataSource.updateMoviePosition(
							selected_channel.getChannelId(),
							vv.getCurrentPosition());
				} else if (app.current_channel != null) {
					app.dataSource.updateMoviePosition(
							app.current_channel.getLinks().get(0)
									.getFilmId(), vv.getCurrentPosition());
				}
				seekBar.setProgress(0);
				vv.stopPlayback();
				playButton.setImageBitmap(null);
				playButton.setImageResource(R.drawable.play02);
				stopButton.setImageBitmap(null);
				stopButton.setImageResource(R.drawable.stop01);
				isStoped = true;
			}
		}
	}

	/**
	 * Play button: after a stop it reloads currentUrl and shows the buffering indicator; otherwise
	 * it toggles pause and keeps icon and label in step with isPaused.
	 */
	private class PlayClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			cancelDelayHide();
			if (isStoped) {
				vv.setVideoPath(currentUrl);
				vv.start();
				if (pb != null) {
					pb.setVisibility(View.VISIBLE);
				}
				playButton.setImageBitmap(null);
				playButton.setImageResource(R.drawable.pause02);
				playTxt.setText(getResources().getString(R.string.pause));
				isStoped = false;
			} else {
				if (isPaused) {
					vv.start();
					playButton.setImageBitmap(null);
					playButton.setImageResource(R.drawable.pause02);
					playTxt.setText(getResources().getString(R.string.pause));
					hideControllerDelay();
				} else {
					vv.pause();
					playButton.setImageBitmap(null);
					playButton.setImageResource(R.drawable.play02);
					playTxt.setText(getResources().getString(R.string.play));
				}
				isPaused = !isPaused;
			}
		}
	}

	/**
	 * Stream id from the decrypted play info or the link's film id; the play/pause keys use it to
	 * rebuild the local P2P URL after a stop.
	 */
	private String current_ch_id = "";

	private CountDownTimer countDownTimer;

	String subFile;

	/**
	 * response is the path of the downloaded subtitle file. The success message clears the
	 * "downloading" text, and clearing dowloadingSubtitles lets the progress loop call checkSubs
	 * again once startSubtitles has parsed it.
	 */
	@Override
	public void onRegisterZipSuccess(String response) {

		Log.d("CleoPlayMovie ZIP", "succes " + response);
		Message msg = new Message();
		msg.what = SUBTITLES_SUCCES;
		subtitleHandler.sendMessage(msg);

		subFile = response;
		dowloadingSubtitles = false;
		startSubtitles();
	}

	/**
	 * Only posts the error; dowloadingSubtitles stays true, so the progress loop does not check
	 * captions after a failed download.
	 */
	@Override
	public void onRegisterZipFailed(String result) {
		Message msg = new Message();
		msg.what = SUBTITLES_ERROR;
		subtitleHandler.sendMessage(msg);

		Log.d("CleoPlayMovie ZIP", "fail " + result);

	}

	/**
	 * Looks up a string resource named exactly aString in this package and returns its text; with
	 * no such resource it returns aString unchanged.
	 */
	private String getStringResourceByName(String aString) {
		String packageName = getPackageName();
		int resId = getResources().getIdentifier(aString, "string", packageName);
		if (resId == 0) {
			return aString;
		} else {
			return getString(resId);
		}
	}

	/**
	 * OK opens the account screen with "via_new_login" in a cleared task and closes the player.
	 */
	public void showDialogLogin(Context context, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent i = new Intent(MoviePlayerActivity.this,
						AccountActivity.class);
				i.putExtra("via_new_login", true);
				// NEW_TASK together with CLEAR_TASK removes the existing task's activities, so
				// Back from the login screen cannot return to the player.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
				MoviePlayerActivity.this.finish();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Exit confirmation: OK sets backTime to 1 and calls onBackPressed again to take the real exit
	 * path; Cancel keeps backTime at 0.
	 */
	public void showDialog2Back(Context context, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				backTime = 1;
				onBackPressed();
			}
		});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						backTime = 0;
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Offers to jump to savedPosition in milliseconds; Cancel leaves playback at the start.
	 */
	public void showDialog2(Context context, String message, final int savedPosition) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				vv.seekTo(savedPosition);
			}
		});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();

	}

	/**
	 * Starts downloading the subtitle file for language from the URL stored in app.subtitlesMap
	 * under imdbId, showing a "downloading" text meanwhile. The result arrives in
	 * onRegisterZipSuccess or onRegisterZipFailed. Choosing "no-subs" only updates the language
	 * label.
	 */
	private void onSubtitleLanguageSelected(String language) {
			mSelectedSubtitleLanguage = language;
			if (!language.equals("no-subs")) {
				sub_txt.setText(getResources().getString(R.string.downloading_sub));
				final Locale locale = LocaleUtils.toLocale(language);
				// runOnUiThread runs the Runnable at once when already on the UI thread, which is
				// where the dialog callbacks and onPrepared call this from.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (imdbId != null && !imdbId.equals("")) {
							ZipRequest zipRequest = new ZipRequest(app.subtitlesMap
									.get(imdbId).get(language), imdbId, language);
							zipRequest.setOnRegisterZipListener(MoviePlayerActivity.this);
							zipRequest.startRequest();
						}
					}
				});
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						subTitleTextLangView.setText("No Subtitulos");
					}
				});
			}
	}

	/**
	 * Parses the downloaded SRT file on a background thread into mSubs, then shows the caption for
	 * the current time.
	 */
	private void startSubtitles() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... voids) {
				try {

					mSubFile = new File(subFile);
					FileInputStream fileInputStream = new FileInputStream(mSubFile);
					FormatSRT formatSRT = new FormatSRT();
					// The file is read into a string with FileUtils, split on newlines and parsed
					// by FormatSRT.
					mSubs = formatSRT.parseFile(mSubFile.toString(),
							FileUtils.inputstreamToCharsetString(fileInputStream, mCurrentSubsLang).split("\n"));

					checkSubs();

				} catch (FileNotFoundException e) {
					// A FileNotFoundException whose message contains EBUSY starts a new task to
					// try again; other read errors are only printed and leave mSubs as it was.
					if(e.getMessage().contains("EBUSY")) startSubtitles();
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}
		}.execute();
	}

	/**
	 * Finds the caption for the current playback time and shows it. It needs the player playing
	 * and mSubs parsed, and may run on a background thread, since showTimedCaptionText posts the
	 * drawing to the main thread.
	 */
	protected void checkSubs() {
		if (vv != null && vv.isPlaying() && mSubs != null) {

			Collection<Caption> subtitles = mSubs.captions.values();
			double currentTime = vv.getCurrentPosition() - mSubtitleOffset;

			// The cached caption is reused while the time stays inside it, which saves a scan on
			// every one-second tick.
			if (mLastSub == null
					|| !(currentTime >= mLastSub.start.getMilliseconds())
					|| !(currentTime <= mLastSub.end.getMilliseconds())) {

				// Captions are scanned in the order the collection returns them. Each caption
				// already ended clears the text; the first caption covering the time is shown and
				// cached. Example: captions 1000-3000 and 5000-7000 at time 4000 clear the text
				// and show nothing.
				for (Caption caption : subtitles) {
					if (currentTime >= caption.start.getMilliseconds()
							&& currentTime <= caption.end.getMilliseconds()) {
						mLastSub = caption;
						showTimedCaptionText(caption);
						return;
					}
					else if (currentTime > caption.end.getMilliseconds())
					{
						showTimedCaptionText(null);
					}
				}
			} else {
				showTimedCaptionText(mLastSub);
			}
		}
	}

	/**
	 * Draws a caption on the main thread; null clears the text, but only when some is showing.
	 */
	protected void showTimedCaptionText(final Caption text) {
		mDisplayHandler.post(new Runnable() {
			@Override
			public void run() {

				if (text == null) {
					if (sub_txt.getText().length() > 0) {
						sub_txt.setText("");
					}
				} else {

					SpannableStringBuilder styledString = (SpannableStringBuilder) Html
							.fromHtml(text.content);

					// Colour spans from the SRT markup are removed so the user's chosen subtitle
					// colour is used for all text.
					ForegroundColorSpan[] toRemoveSpans = styledString
							.getSpans(0, styledString.length(),
									ForegroundColorSpan.class);
					for (ForegroundColorSpan remove : toRemoveSpans) {
						styledString.removeSpan(remove);
					}

					// Text is only set when it changed, since checkSubs calls this every tick with
					// the same caption.
					if (!sub_txt.getText().toString()
							.equals(styledString.toString())) {
						sub_txt.setText(styledString);
						Log.d("CleoPlayMovieMedia", sub_txt.getText().toString());
					}
				}
			}
		});
	}

	/**
	 * Shows the single-choice subtitle language dialog built from subtitlesArrayList, whose entry
	 * 0 must be the "none" choice. The chosen entry switches an embedded track, starts a download
	 * or turns subtitles off, and its language is stored under "Subtitle".
	 */
	private void setSubtitle2(final ArrayList<Subtitles> subtitlesArrayList) {

		if (subtitlesArrayList != null && subtitlesArrayList.size() > 0) {
			// Index 0 holds "0" while sorting. Assuming the language codes start with letters, "0"
			// sorts first, and it is then overwritten with "no-subs". Example: no-subs, fr, en
			// becomes "0", fr, en, sorts to "0", en, fr and ends as no-subs, en, fr.
			String subtitles[] = new String[subtitlesArrayList.size()];
			subtitles[0] = "0";
			for (int i = 1; i < subtitlesArrayList.size(); i++)
				subtitles[i] = subtitlesArrayList.get(i).getLanguage();
			Arrays.sort(subtitles);

			final String adapter_subtitles[] = new String[subtitles.length + 0];
			System.arraycopy(subtitles, 0, adapter_subtitles, 0,
					subtitles.length);
			adapter_subtitles[0] = "no-subs";

			// get list of readable names
			String[] readable_names = new String[adapter_subtitles.length];
			// Each code is shown as its language name in that language, in capitals; index 0 shows
			// the no-subtitle text.
			for (int i = 0; i < readable_names.length; i++) {
				String language = adapter_subtitles[i];
				if (language.equals("no-subs")) {
					readable_names[i] = getString(R.string.no_subtitle)
							.toUpperCase();
				} else {
					Locale locale = LocaleUtils.toLocale(language);
					readable_names[i] = locale.getDisplayName(locale)
							.toUpperCase();
				}
			}

			// The current language is preselected by its index in the sorted array; a language not
			// in the list gives -1.
			StringArraySelectorDialogFragment
					.showSingleChoice(
							getFragmentManager(),
							getResources().getString(R.string.subtitle),
							readable_names,
							Arrays.asList(adapter_subtitles).indexOf(
									mCurrentSubsLang),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int position) {

									mCurrentSubsLang = adapter_subtitles[position];
									final Locale locale = LocaleUtils.toLocale(adapter_subtitles[position]);

									// The sorted position does not match the list order, so the
									// chosen language is looked up in subtitlesArrayList by name
									// to find its type and track.
									String selection = adapter_subtitles[position];
									int pozSubt = 0;
									for (int i = 0; i < subtitlesArrayList.size(); i++) {
										if (selection.equals(subtitlesArrayList.get(i).getLanguage())) {
											pozSubt = i;
											break;
										}
									}

									// Position 0 always means no subtitles, because the "no-subs"
									// entry was placed at index 0 after sorting.
									if (position != 0) {

										if (subtitlesArrayList.get(pozSubt).getType() == 0) {
											vv.setSubTrack(subtitlesArrayList.get(pozSubt).getTrack_id());
											sub_txt.setText("");
											subTitleTextLangView.setText(StringUtils.uppercaseFirst(locale.getDisplayName(locale)));
											subtitleType = 1;
										}

										else {
											sub_txt.setText("");
											onSubtitleLanguageSelected(adapter_subtitles[position]);
											subTitleTextLangView.setText(StringUtils.uppercaseFirst(locale.getDisplayName(locale)));
											dowloadingSubtitles = true;
											subtitleType = 2;
										}
									} else {

										subtitleType = 0;
										sub_txt.setText("");
										subTitleTextLangView.setText(getResources().getString(R.string.no_subtitle).toUpperCase());
									}

									// The stored value is the language code, which onCreate reads
									// back as default_subt.
									editor.putString("Subtitle",adapter_subtitles[position]);
									editor.apply();
									editor.commit();
									dialog.dismiss();
								}
							});

		} else {
			showDialog1(this,
					getResources().getString(R.string.no_subtitle));
		}
	}

	/**
	 * Plain message dialog whose OK button only closes it.
	 */
	public void showDialog1(Context context, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setPositiveButton(getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Sets up the subtitle size row: the arrows step the size by 2 within 0..100, for example 50
	 * to 48, and subtitleHandler applies and saves it.
	 */
	public void createSubtitleSize(View view) {
		View subtilteText;
		if (view != null) {
			subtilteText = view
					.findViewById(R.id.subtitle_textsize);
			if (subtilteText != null) {
				subtilteText.requestFocus();
			}
			ImageView array_left = (ImageView) view
					.findViewById(R.id.subtitle_arrow_left);
			array_left.requestFocus();
			array_left.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mSubtitleTextSize -= 2;
					if (mSubtitleTextSize < 0) {
						mSubtitleTextSize = 0;
					}

					if (TvApplication.debug)
						Log.w(app.TAG,
								"*******************************des subtitle text size = "
										+ mSubtitleTextSize);

					// The change goes through subtitleHandler so the labels, the subtitle view and
					// the saved preference are updated in one place.
					Message msg = new Message();
					msg.what = UPDATE_SUBTITLE_TEXT_UI;
					subtitleHandler.sendMessage(msg);

				}
			});

			ImageView array_right = (ImageView) view
					.findViewById(R.id.subtitle_arrow_right);
			array_right.requestFocus();
			array_right.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mSubtitleTextSize += 2;
					if (mSubtitleTextSize > 100) {
						mSubtitleTextSize = 100;
					}

					if (TvApplication.debug)
						Log.w(app.TAG,
								"*******************************add subtitle text size = "
										+ mSubtitleTextSize);

					Message msg = new Message();
					msg.what = UPDATE_SUBTITLE_TEXT_UI;
					subtitleHandler.sendMessage(msg);

				}
			});
			subTitleTextSizeView = (TextView) view
					.findViewById(R.id.subtitle_text);

			subTitleTextSizeView.setText(""
					+ mSubtitleTextSize);
		}

	}

	/**
	 * Sets up the subtitle colour row: the arrows step the index through mSubtitleColorList with
	 * wrap-around, 11 to 0 going right and 0 to 11 going left.
	 */
	public void createSubtitleColor(View view) {
		View subtilteText;
		if (view != null) {
			subtilteText = view
					.findViewById(R.id.subtitle_textcolor);
			if (subtilteText != null) {
				subtilteText.requestFocus();
			}
			ImageView array_left = (ImageView) view
					.findViewById(R.id.subtitle_arrow_left1);
			array_left.requestFocus();
			array_left.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mSubtitleTextColorIndex--;
					if (mSubtitleTextColorIndex < 0) {
						mSubtitleTextColorIndex = mSubtitleColorList.length - 1;
					}

					Message msg = new Message();
					msg.what = UPDATE_SUBTITLE_TEXT_UI;
					subtitleHandler.sendMessage(msg);

				}
			});
			ImageView array_right = (ImageView) view
					.findViewById(R.id.subtitle_arrow_right1);
			array_right.requestFocus();
			array_right.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mSubtitleTextColorIndex++;
					if (mSubtitleTextColorIndex >= mSubtitleColorList.length) {
						mSubtitleTextColorIndex = 0;
					}

					Message msg = new Message();
					msg.what = UPDATE_SUBTITLE_TEXT_UI;
					subtitleHandler.sendMessage(msg);

				}
			});
			subTitleTextColorView = (TextView) view
					.findViewById(R.id.subtitle_color);
			if (subTitleTextColorView != null) {
				subTitleTextColorView
						.setText(mSubtitleColorNameList[mSubtitleTextColorIndex]);
			}
		}
	}

	/**
	 * Opens the subtitle settings dialog. It is built once on the first call, with the language,
	 * size and colour rows, and cached in mSubtitleDialog; later calls only show it again.
	 */
	public void DisplaySubTitleSelector() {
		final Locale defaultLocale = LocaleUtils.toLocale(mCurrentSubsLang);

		if (mSubtitleDialog == null) {

			final View mSubtitleList = inflateView(R.layout.subtitle_view2);

			subTitleTextLangView = (TextView) mSubtitleList
					.findViewById(R.id.subtitles);

			// Tapping the language label opens the language list built from subtitles_list.
			subTitleTextLangView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setSubtitle2(subtitles_list);
				}
			});

			if (mCurrentSubsLang.equals("no-subs")) {
				subTitleTextLangView.setText(getString(R.string.no_subtitle)
						.toUpperCase());
			} else {
				subTitleTextLangView.setText(StringUtils
						.uppercaseFirst(defaultLocale
								.getDisplayName(defaultLocale)));
			}
			createSubtitleSize(mSubtitleList);
			createSubtitleColor(mSubtitleList);

			mSubtitleDialog = new Dialog(this);

			mSubtitleDialog
					.getWindow()
					.setBackgroundDrawableResource(
							R.drawable.panel_background);
			// The dialog is half the width stored in the video view's mScreenWidth, with height
			// from its content.
			ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
					vv.mScreenWidth / 2,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			mSubtitleDialog.addContentView(mSubtitleList, param);
			mSubtitleDialog.setTitle(R.string.dialog_subtitle);

			Button butOk = (Button) mSubtitleList
					.findViewById(R.id.sub_ok);
			butOk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mSubtitleDialog.dismiss();
				}
			});
		}

		mSubtitleDialog.show();
	}

	/**
	 * Inflates a layout with no parent, so its root layout parameters come from the caller that
	 * adds it, here the dialog.
	 */
	private View inflateView(int resource) {
		return ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
				resource, null);
	}

	/**
	 * True when the advert file exists on the SD path and its MD5 is null or differs from the hash
	 * stored under "vod_advert_md5"; a matching hash means the advert is skipped.
	 */
	public boolean has_advert() {
		boolean answer = false;
		File f = new File(Tools.SDPATH + "avert.mp4");
		if (f.exists()) {
			String md5 = MD5.calculateMD5(f);
			if (md5 == null || !md5.equals(settings.getString("vod_advert_md5", "")))
				answer = true;
		}
		return answer;
	}
}
