/*
 * Plays one link of the application's current channel full screen with ExoPlayer, under a bottom
 * popup control bar that reacts to touch and remote keys. onCreate picks the link and play_channel
 * resolves a play URL in one of three ways: a /play POST whose answer is decrypted and validated,
 * a validation request on the link's film id, or the link's own http URL. onGetValidaInfoSuccess
 * then infers the stream type from the URL and builds a paused player. The first STATE_READY
 * queues PREPARE_VIDEO, and moviePrepare then builds the subtitle list, offers the saved position
 * and starts playback unless a local advert has to finish first. Three static handler classes with
 * weak references share the activity's fields: MyHandler for progress, hiding and bad-network
 * retries, BufferHandler for periodic channel and subscription checks, and SubtitleHandler for
 * subtitle styling.
 */
package com.galronor.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.CaptioningManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.drarilin.lib.ForceConstant;
import com.drarilin.lib.VolleyQueue;
import com.drarilin.lib.entity.Channel;
import com.drarilin.lib.entity.ChannelRange;
import com.drarilin.lib.entity.Link;
import com.drarilin.lib.entity.PlayResult;
import com.drarilin.lib.entity.Product;
import com.drarilin.lib.entity.Subtitles;
import com.drarilin.lib.parser.ChanelPlayinfoParser;
import com.drarilin.lib.request.MyProductRequest;
import com.drarilin.lib.request.local.AsynValidaRequest;
import com.drarilin.lib.request.local.ChannelCheckRequest;
import com.drarilin.lib.tools.Log;
import com.drarilin.lib.tools.MD5;
import com.drarilin.lib.tools.NetBossUtils;
import com.drarilin.lib.tools.SecurePreferences;
import com.drarilin.lib.tools.Tools;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.text.CaptionStyleCompat;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.text.SubtitleLayout;
import com.google.android.exoplayer.util.Util;
import com.galronor.R;
import com.galronor.adaptors.StringArraySelectorDialogFragment;
import com.galronor.application.TvApplication;
import com.galronor.exo_player.DashRendererBuilder;
import com.galronor.exo_player.EventLogger;
import com.galronor.exo_player.ExtractorRendererBuilder;
import com.galronor.exo_player.HlsRendererBuilder;
import com.galronor.exo_player.PlayerExo;
import com.galronor.exo_player.SmoothStreamingRendererBuilder;
import com.galronor.exo_player.SmoothStreamingTestMediaDrmCallback;
import com.galronor.exo_player.WidevineTestMediaDrmCallback;
import com.galronor.requests.ZipRequest;
import com.galronor.subs.Caption;
import com.galronor.subs.FormatSRT;
import com.galronor.subs.TimedTextObject;
import com.galronor.tools.ScreenResolution;
import com.galronor.utils.FileUtils;
import com.galronor.utils.LanguageCodeHelper;
import com.galronor.utils.LocaleUtils;
import com.galronor.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MoviePlayerActivityExo extends Activity implements SurfaceHolder.Callback, View.OnClickListener,
		PlayerExo.Listener, PlayerExo.CaptionListener, PlayerExo.Id3MetadataListener, AsynValidaRequest.OnGetValidaInfoListener, ZipRequest.OnRegisterZipListener, MyProductRequest.OnGetMyProductListener
{
	/**
	 * Message codes. MyHandler handles HIDE_CONTROLER, PROGRESS_CHANGED, BAD_NET, PREPARE_VIDEO
	 * and the literal 9 used by key seeking, and BufferHandler handles BUFFER_CHANGED,
	 * CHECK_PRODUCTS and BUFFERING. Each handler switches only on the codes sent to it, so
	 * UPDATE_SUBTITLE_TEXT_UI sharing the value 9 with MyHandler's seek message does not clash.
	 */
	private static final int HIDE_CONTROLER = 1;
	private static final int PROGRESS_CHANGED = 0;
	/**
	 * Delay in milliseconds before the control bar hides itself. hideControllerDelay and the seek
	 * bar's touch release both restart it.
	 */
	private static final int TIME = 7000;
	private static final String TAG = "ExoPlayerActivity";
	private static final int BUFFER_CHANGED = 100;
	private static final int CHECK_PRODUCTS = 101;
	private static final int BUFFERING = 102;
	private static final int BAD_NET = 3;
	private static final int PREPARE_VIDEO = 4;
	/**
	 * Null until preparePlayer builds it, and null again after releasePlayer. Most callbacks check
	 * for null before using it.
	 */
	private PlayerExo player;
	private int ch_id;
	private int contentType;
	private File mSubsFile = null;
	private Uri contentUri;
	private String contentId;
	private String provider;
	/**
	 * These static flags link the advert VideoView to the main player. moviePrepare sets is_ready
	 * once the film is prepared, and the advert's completion listener sets advert_finished.
	 * Whichever of the two comes last starts the main playback.
	 */
	public static VideoView advert;
	public static boolean advert_finished = false;
	public static boolean is_ready = false;
	/**
	 * Main-looper handler. It moves caption updates off the subtitle AsyncTask thread and delays
	 * direct-URL playback. onStop clears everything queued on it.
	 */
	private Handler mDisplayHandler;
	SecurePreferences preferences;
	File mSubFile;
	SecurePreferences.Editor editor;
	/**
	 * Per screen, like isPaused, so each new film starts neither stopped nor paused.
	 */
	public boolean isStoped = false;
	/**
	 * Created with the activity and held weakly by each handler, so a message still queued after
	 * the activity dies does nothing in BufferHandler and MyHandler.
	 */
	BufferHandler buffHandler = new BufferHandler(this);
	MyHandler myHandler = new MyHandler(this);
	TextView txtTitle;
	TextView txt_play;
	TextView txt_record;
	TextView channelnumcontrol;
	String catchTv;
	ImageButton backButton;
	ImageButton subtitleButton;
	ImageButton settingButton;
	ImageButton report;
	private RadioGroup radioReportGroup;
	ImageButton brightButton;
	/**
	 * Set when a player is built and cleared after its single prepare() call, so a later
	 * preparePlayer on the same instance does not prepare it again.
	 */
	private boolean playerNeedsPrepare;
	/**
	 * Makes only the first STATE_READY of a new player queue PREPARE_VIDEO. Later
	 * buffering-to-ready changes therefore do not run moviePrepare again.
	 */
	private boolean moviePrepared;
	/**
	 * Playback position in milliseconds that survives a player rebuild. releasePlayer stores it
	 * and preparePlayer seeks a new player to it before prepare.
	 */
	private long position;
	public boolean isPaused = false;
	/**
	 * Filled by getScreenSize. controlHeight is a quarter of the screen height and sizes the popup
	 * control bar.
	 */
	private static int screenWidth = 0;
	private static int screenHeight = 0;
	private static int controlHeight = 0;
	SubtitleHandler subtitleHandler = new SubtitleHandler(this);
	AudioManager mAudioManager;
	private EventLogger eventLogger;
	private SurfaceView surfaceView;
	private AspectRatioFrameLayout videoFrame;
	private List<Link> links;
	private String subFile;
	private AlertDialog dialog;
	private SubtitleLayout subtitleLayout;
	String mSelectedSubtitleLanguage;
	int progres;
	private Timer timer;
	TimerTask task;
	public static final int TYPE_DASH = 0;
	public static final int TYPE_SS = 1;
	public static final int TYPE_HLS = 2;
	public static final int TYPE_OTHER = 3;
	public static final String CONTENT_ID_EXTRA = "content_id";
	public static final String CONTENT_TYPE_EXTRA = "content_type";
	public static final String PROVIDER_EXTRA = "provider";
	private static final String CONTENT_EXT_EXTRA = "type";
	private static final String EXT_HLS = ".m3u8";
	private static final String EXT_DASH = ".mpd";
	private static final String EXT_SS = ".ism";
	public static final int SUBTITLES_ERROR = 7;
	public static final int SUBTITLES_SUCCES = 8;
	public static final int UPDATE_SUBTITLE_TEXT_UI = 9;
	/**
	 * Palette indexed by mSubtitleTextColorIndex. It has 12 entries, and the default index 10 is
	 * WHITE. R.array.subtitle_color must list the names in the same order, because SubtitleHandler
	 * indexes both arrays with the same index.
	 */
	private final int[] mSubtitleColorList = new int[] { Color.BLACK, Color.BLUE,
			Color.CYAN, Color.DKGRAY, Color.GRAY, Color.GREEN, Color.LTGRAY,
			Color.MAGENTA, Color.RED, Color.TRANSPARENT, Color.WHITE,
			Color.YELLOW };
	/**
	 * Formats of the embedded text tracks, filled by moviePrepare. Index i in this array is the
	 * track index passed to setSelectedTrack(TYPE_TEXT, i).
	 */
	MediaFormat[] subt = null;
	private int maxVolume = 0;
	private int currentVolume = 0;
	TvApplication app;
	/**
	 * Index into the links of the channel being played. play_channel sets it.
	 */
	private int current_link = 0;
	/**
	 * Id of what is playing: the decrypted play info for server type "0", otherwise the link's
	 * film id.
	 */
	private String current_ch_id = "";
	String default_subt;
	LinearLayout subt_lay;
	private View controlView = null;
	private PopupWindow controler = null;
	/* UI elements */
	View root;
	SeekBar seekBar;
	ImageButton playButton;
	ImageButton stopButton;
	ImageButton resizeButton;
	ImageButton volumeButton;
	TextView playedTextView;
	TextView durationTextView;
	TextView downloadRateView;
	TextView loadRateView;
	TextView ch_name;
	private Channel selected_channel;
	/**
	 * One twentieth of the duration in milliseconds, at least 1, worked out in moviePrepare.
	 */
	private int progByKey = 1;
	/**
	 * Language code of the active subtitle, or "no-subs". It preselects the choice in the language
	 * list and is also passed to FileUtils.inputstreamToCharsetString when an SRT file is read.
	 */
	private String mCurrentSubsLang = "no-subs";
	private TextView subTitleTextLangView = null;
	private TextView subTitleTextSizeView = null;
	private TextView subTitleTextColorView = null;
	int textSize;
	int textColor;
	private String[] mSubtitleColorNameList = null;
	/**
	 * Subtitle size in sp. The arrow buttons keep it between 0 and 100 in steps of 2, and
	 * SubtitleHandler saves it as "TextSize".
	 */
	private int mSubtitleTextSize = 18;
	private int mSubtitleTextColorIndex = 10;
	Dialog mSubtitleDialog = null;
	/**
	 * Last caption shown. checkSubs tests it first so the caption scan is skipped while the same
	 * caption is still on screen.
	 */
	private Caption mLastSub = null;
	/**
	 * Milliseconds subtracted from the player position before captions are matched.
	 */
	private int mSubtitleOffset = 0;
	private TimedTextObject mSubs;
	/**
	 * brightSet cycles 1→2→3→4→1 with brightness 0.50, 0.65, 0.80 and 2.00. Both fields start at
	 * the second step.
	 */
	private float brightness = 0.65f;
	private int brightSet = 2;
	TextView sub_txt;
	private Channel last_channel;
	private int mod = 1;
	private String imdbid;
	/**
	 * True while the popup controls are visible. It decides whether keys and touches move focus or
	 * first show the bar.
	 */
	private boolean isControllerShow=false;
	/**
	 * Rebuilt by moviePrepare. Entry 0 is always the "no-subs" placeholder, type 0 entries are
	 * embedded tracks identified by track id, and type 1 entries are downloadable languages with a
	 * URL taken from app.subtitlesMap.
	 */
	private ArrayList<Subtitles> subtitles_list = new ArrayList<Subtitles>();
	/**
	 * True from choosing a downloadable language until onRegisterZipSuccess. While it is set,
	 * PROGRESS_CHANGED does not call checkSubs.
	 */
	public boolean dowloadingSubtitles = false;
	/**
	 * 0 means no subtitles, 1 means an embedded track drawn by SubtitleLayout, and 2 means a
	 * downloaded SRT polled by checkSubs into sub_txt.
	 */
	private int subtitleType = 0;
	/**
	 * 0 makes back show the exit dialog. The dialog's OK sets 1 and calls onBackPressed again to
	 * really leave.
	 */
	private int backTime = 0;
	/**
	 * Target position in milliseconds for key seeking. 0 means the next seek key starts from the
	 * current position. hideController resets it.
	 */
	private int fastforward = 0;
	private int max;
	private int step;
	/**
	 * While false, PROGRESS_CHANGED neither moves the seek bar nor reschedules itself, so a
	 * key-seek preview stays on screen. Message 9 sets it back to true, and hideController sends
	 * the next PROGRESS_CHANGED to restart the loop.
	 */
	private boolean auto = true;
	ProgressBar pb;
	String title;
	/**
	 * Path of a URL on the local P2P host and port, up to the first dot. Every BUFFER_CHANGED
	 * channel check sends it.
	 */
	String p2p_id;
	public boolean hasAdvert=false;

	/**
	 * contentUri is null on first launch, because only the validation callback sets it. So this
	 * restarts playback only when returning to the screen: it rebuilds a released player, or
	 * restarts the existing one and the loops that onStop removed.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		if (contentUri != null)
		{

			// Same type inference as onGetValidaInfoSuccess, because getRendererBuilder reads
			// contentType if the player has to be rebuilt.
			contentType = inferContentType(contentUri, "");
			contentId = "";
			provider = "";

			configureSubtitleView();

			if (player == null)
			{
				// Builds a paused player at the position saved by releasePlayer.
				preparePlayer(false);
			}
			else
			{
				Log.d(TAG, "On Resume");
				player.getPlayerControl().start();
				// onStop removed every BufferHandler message, so the channel-check and
				// subscription loops are started again here.
				buffHandler.sendEmptyMessage(BUFFER_CHANGED);
				buffHandler.sendEmptyMessage(CHECK_PRODUCTS);
				hideControllerDelay();
				// Removing the message before sending it keeps a single PROGRESS_CHANGED loop
				// running.
				myHandler.removeMessages(PROGRESS_CHANGED);
				myHandler.sendEmptyMessage(PROGRESS_CHANGED);
				// Reapplies the subtitle size and colour. SubtitleHandler does this only once the
				// subtitle dialog's views exist.
				subtitleHandler.sendEmptyMessage(UPDATE_SUBTITLE_TEXT_UI);
			}
		}
	}

	/**
	 * Pauses but keeps the player, so onResume can restart it without building it again.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		if (player != null) {
			player.getPlayerControl().pause();
		}
	}

	/**
	 * Stops all repeating work while the screen is hidden: messages on all three handlers and
	 * mDisplayHandler, the popup bar, and the 90-second bad-network timer. A direct-URL playback
	 * still queued on mDisplayHandler is dropped too.
	 */
	@Override
	public void onStop()
	{
		super.onStop();
		mDisplayHandler.removeCallbacksAndMessages(null);
		if (controler != null && controler.isShowing())
			controler.dismiss();
		if (myHandler != null)
		{
			myHandler.removeMessages(PROGRESS_CHANGED);
			myHandler.removeMessages(HIDE_CONTROLER);
			myHandler.removeMessages(BAD_NET);
		}
		if (subtitleHandler != null)
		{
			subtitleHandler.removeMessages(SUBTITLES_ERROR);
			subtitleHandler.removeMessages(SUBTITLES_SUCCES);
			subtitleHandler.removeMessages(UPDATE_SUBTITLE_TEXT_UI);
		}
		if (timer != null)
		{
			timer.cancel();
			task.cancel();
		}

		buffHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Releases the player, which also stores its position, gives up audio focus and cancels the
	 * bad-network timer.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		releasePlayer();
		AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		mAudioManager.abandonAudioFocus(null);
		if (timer != null)
		{
			timer.cancel();
			task.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Leaving takes two steps. The first back press only shows the confirmation dialog, and its OK
	 * sets backTime to 1 and calls this again. On that second call the position is saved under the
	 * same key rule moviePrepare uses, unless the user has already stopped, because
	 * StopClickListener saved the position itself.
	 */
	@Override
	public void onBackPressed()
	{
		if (backTime == 0)
		{
			showDialog2Back(this, getResources().getString(R.string.exit_dialog));
		}
		else
		{
			if (player != null)
			{
				position = player.getCurrentPosition();
				if (!isStoped)
				{
					// The normal key is the selected channel's id. For catch-up it is the first
					// link's film id, so a resumed catch-up title finds the same row.
					if (selected_channel != null && catchTv == null)
						app.dataSource.updateMoviePosition(selected_channel.getChannelId(), (int) player.getCurrentPosition());
					else if (app.current_channel != null)
						app.dataSource.updateMoviePosition(app.current_channel.getLinks().get(0).getFilmId(), (int) player.getCurrentPosition());
				}
			}
			if (isControllerShow)
			{
				hideController();
			}
			// Lets the screen turn off again once the film is left.
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// finish() is requested first, and the player is still released in this same call.
			super.onBackPressed();
			releasePlayer();
		}
	}

	/**
	 * Attaches the new surface when the player already exists. Otherwise preparePlayer attaches it
	 * when it builds the player.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		if (player != null)
		{
			player.setSurface(holder.getSurface());
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		// Do nothing.
	}

	/**
	 * Clears the surface and blocks until that is done, so the player stops drawing to a surface
	 * that is being destroyed.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		if (player != null)
		{
			player.blockingClearSurface();
		}
	}

	@Override
	public void onClick(View v)
	{
		// Do nothing

	}

	/**
	 * Cues from an embedded text track go to SubtitleLayout. Downloaded SRT text goes to sub_txt
	 * instead.
	 */
	@Override
	public void onCues(List<Cue> cues)
	{
		subtitleLayout.setCues(cues);
	}

	@Override
	public void onId3Metadata(Map<String, Object> metadata)
	{
		// Do nothing

	}

	/**
	 * Reads the stored subtitle size, colour and default language. It then sets up the touch
	 * toggle and surface callback, chooses the link and calls play_channel. Finally it measures
	 * the screen and builds the control popup. It needs app.current_channel and intent extras to
	 * be present.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);

		setContentView(R.layout.exo_player_activity);

		app = TvApplication.getApplication();
		preferences = TvApplication.getPreferences();
		editor = preferences.edit();

		// Handler on the main thread, so work posted from background threads reaches the views.
		mDisplayHandler = new Handler(Looper.getMainLooper());

		advert = (VideoView) findViewById(R.id.vv2);
		root = findViewById(R.id.root);
		root.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent)
			{
				// A press toggles the controls and a release reports a click. Returning true keeps
				// every touch here.
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
				{
					toggleControlsVisibility();
				} else if (motionEvent.getAction() == MotionEvent.ACTION_UP)
				{
					view.performClick();
				}
				return true;
			}
		});

		// Returning false passes every key on to the activity's onKeyDown and onKeyUp.
		root.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{

				return false;
			}
		});

		videoFrame = (AspectRatioFrameLayout) findViewById(R.id.video_frame);
		surfaceView = (SurfaceView) findViewById(R.id.surface_view);
		surfaceView.getHolder().addCallback(this);
		subtitleLayout = (SubtitleLayout) findViewById(R.id.subtitles);
		sub_txt = (TextView) findViewById(R.id.txtDisplay);
		sub_txt.setText("");
		if (preferences != null)
		{
			// setControler reads the same keys again, with a default size of 18. So when
			// "TextSize" has never been stored, the size ends up as 18, not 50.
			mSubtitleTextSize = preferences.getInt("TextSize", 50);
			mSubtitleTextColorIndex = preferences.getInt("TextColorIndex", 10);
			default_subt = preferences.getString("Subtitle", "");
		}

		sub_txt.setTextSize(mSubtitleTextSize);
		// The stored colour index must be between 0 and 11, because it indexes the 12-entry
		// palette directly.
		sub_txt.setTextColor(mSubtitleColorList[mSubtitleTextColorIndex]);
		sub_txt.invalidate();

		subtitleLayout.setFixedTextSize(TypedValue.COMPLEX_UNIT_SP, mSubtitleTextSize);
		subtitleLayout.setStyle(new CaptionStyleCompat(
				mSubtitleColorList[mSubtitleTextColorIndex], 0, 0, 0, 0,
				Typeface.SANS_SERIF));
		subtitleLayout.invalidate();

		downloadRateView = (TextView) findViewById(R.id.download_rate);
		loadRateView = (TextView) findViewById(R.id.load_rate);
		pb = (ProgressBar) findViewById(R.id.pb_live);
		pb.setVisibility(View.VISIBLE);

		Bundle extras = getIntent().getExtras();

		// A non-null "catchtv" extra switches the saved-position key to the first link's film id
		// everywhere.
		catchTv = extras.getString("catchtv");
		// The "current_link" extra is read only when the channel has more than one link; -1 means
		// it is absent, and 0 is used then. Single-link channels always play link 0. A non-empty
		// IMDb id is kept for looking up downloadable subtitles.
		if (app.current_channel.getLinks().size() > 1)
		{
			if (extras.getInt("current_link", -1) != -1)
			{
				current_link = extras.getInt("current_link", -1);
				play_channel(app.current_channel, current_link);
				if (app.current_channel.getImdbID() != null&& !app.current_channel.getImdbID().equals("")) {
					imdbid = app.current_channel.getImdbID();
				}
			}
			else
			{
				current_link = 0;
				play_channel(app.current_channel, current_link);
				if (app.current_channel.getImdbID() != null&& !app.current_channel.getImdbID().equals("")) {
					imdbid = app.current_channel.getImdbID();
				}
			}
		}
		else
		{
			current_link = 0;
			play_channel(app.current_channel, current_link);
			if (app.current_channel.getImdbID() != null&& !app.current_channel.getImdbID().equals("")) {
				imdbid = app.current_channel.getImdbID();
			}
		}
		// Must run before the popup is first shown, because showController sizes the popup from
		// screenWidth and controlHeight.
		getScreenSize();
		setControler();
	}

	/**
	 * True only when a player exists and reports at least one track of the given type.
	 */
	private boolean haveTracks(int type)
	{
		return player != null && player.getTrackCount(type) > 0;
	}


	private void toggleControlsVisibility() {
			if (isControllerShow) {
				hideController();
			} else {
				showController();
			}
	}

	/**
	 * Picks the renderer builder for contentType. SmoothStreaming and DASH get the DRM callbacks
	 * shown, and the DASH callback receives contentId and provider, which both callers set to
	 * empty strings.
	 */
	private PlayerExo.RendererBuilder getRendererBuilder()
	{
		String userAgent = Util.getUserAgent(this, "ExoPlayerDemo");
		PlayerExo.RendererBuilder rendererBuilder;
		switch (contentType)
		{
			case TYPE_SS:
				rendererBuilder = new SmoothStreamingRendererBuilder(this, userAgent, contentUri.toString(),
						new SmoothStreamingTestMediaDrmCallback());
				break;
			case TYPE_DASH:
				rendererBuilder = new DashRendererBuilder(this, userAgent, contentUri.toString(), new WidevineTestMediaDrmCallback(contentId, provider));
				break;
			case TYPE_HLS:
				rendererBuilder = new HlsRendererBuilder(this, userAgent, contentUri.toString());
				break;
			case TYPE_OTHER:
				rendererBuilder = new ExtractorRendererBuilder(this, userAgent, contentUri);
				break;
			default:
				// inferContentType yields only the four types above.
				throw new IllegalStateException("Unsupported type: " + contentType);
		}
		return rendererBuilder;
	}

	/**
	 * Builds the player only once per instance. It adds this activity and an EventLogger as
	 * listeners and seeks to position before the single prepare(). Every call then attaches the
	 * current surface, sets playWhenReady, starts the channel and subscription loops and shows the
	 * spinner. Callers pass false; moviePrepare starts playback later.
	 */
	private void preparePlayer(boolean playWhenReady)
	{
		if (player == null)
		{
			player = new PlayerExo(getRendererBuilder());
			player.addListener(this);
			player.setCaptionListener(this);
			player.setMetadataListener(this);
			// Seeks before prepare so a rebuilt player resumes where releasePlayer stopped. On
			// first build position is 0.
			player.seekTo(position);
			playerNeedsPrepare = true;
			eventLogger = new EventLogger();
			eventLogger.startSession();
			player.addListener(eventLogger);
			player.setInfoListener(eventLogger);
			player.setInternalErrorListener(eventLogger);
		}
		if (playerNeedsPrepare)
		{
			player.prepare();
			playerNeedsPrepare = false;
		}
		// Attaches the surface here too, because surfaceCreated may already have run before the
		// player existed.
		player.setSurface(surfaceView.getHolder().getSurface());
		player.setPlayWhenReady(playWhenReady);
		// These start the 2-second channel check and the 5-minute subscription check in
		// BufferHandler.
		buffHandler.sendEmptyMessage(BUFFER_CHANGED);
		buffHandler.sendEmptyMessage(CHECK_PRODUCTS);
		pb.setVisibility(View.VISIBLE);
	}

	/**
	 * Stores the position, then releases the player and ends the logging session. When the player
	 * is already null this does nothing, so a back press followed by onDestroy releases only once.
	 */
	private void releasePlayer()
	{
		if (player != null)
		{
			position = player.getCurrentPosition();
			player.release();
			player = null;
			eventLogger.endSession();
			eventLogger = null;
		}
	}

	/**
	 * An explicit extension wins. Otherwise the URI's last path segment decides by suffix:
	 * ".../index.m3u8" is HLS, ".../film.mp4" is TYPE_OTHER, and a URI with no path gives a null
	 * segment and TYPE_OTHER. The query string is not part of the segment, so "index.m3u8?t=1" is
	 * still HLS. Matching is case-sensitive, so ".M3U8" gives TYPE_OTHER.
	 */
	@SuppressLint("DefaultLocale")
	private static int inferContentType(Uri uri, String fileExtension)
	{
		String lastPathSegment = !TextUtils.isEmpty(fileExtension) ? "." + fileExtension : uri.getLastPathSegment();
		return lastPathSegment != null ? (lastPathSegment.endsWith(EXT_DASH) ? TYPE_DASH : (lastPathSegment.endsWith(EXT_SS) ? TYPE_SS : (lastPathSegment.endsWith(EXT_HLS) ? TYPE_HLS : TYPE_OTHER))) : TYPE_OTHER;
	}

	/**
	 * Makes necessary Subtitle View configuration changes
	 */
	private void configureSubtitleView()
	{
		// On API 19 and later the system caption style and font scale are used; below that the
		// defaults apply. Text height is 0.0533 of the view times the scale, so a scale of 1.5
		// gives about 0.08. Choosing a track later sets a fixed sp size that overrides this.
		CaptionStyleCompat style;
		float fontScale;
		if (Util.SDK_INT >= 19)
		{
			style = getUserCaptionStyleV19();
			fontScale = getUserCaptionFontScaleV19();
		}
		else
		{
			style = CaptionStyleCompat.DEFAULT;
			fontScale = 1.0f;
		}

		subtitleLayout.setStyle(style);
		subtitleLayout.setFractionalTextSize(0.0533f * fontScale);
	}

	/**
	 * Get system's caption font size
	 */
	@TargetApi(19)
	private float getUserCaptionFontScaleV19()
	{
		// Font scale from the user's accessibility caption settings.
		CaptioningManager captioningManager = (CaptioningManager) getSystemService(CAPTIONING_SERVICE);
		return captioningManager.getFontScale();
	}

	/**
	 * GetSystem's caption style
	 */
	@TargetApi(19)
	private CaptionStyleCompat getUserCaptionStyleV19()
	{
		// Converts the user's system caption style into ExoPlayer's compatible style.
		CaptioningManager captioningManager = (CaptioningManager) getSystemService(CAPTIONING_SERVICE);
		return CaptionStyleCompat.createFromCaptionStyle(captioningManager.getUserStyle());
	}

	/**
	 * Resolves the play URL of the given link of a channel and starts the
	 * validation request for it.
	 * 
	 * @param ch
	 * @param link_no
	 */
	private void play_channel(Channel ch, int link_no)
	{
		// Only channel states "0" and "1" play. Server type "0" needs a film id and a login token
		// and first asks the server's /play call for encrypted play info. Other links with a film
		// id go straight to AsynValidaRequest, which needs a connection. Otherwise a link's http
		// URL is played directly. Every path ends in onGetValidaInfoSuccess or
		// onGetValidaInfoError.
		links = ch.getLinks();
		current_link = link_no;
		if ((ch.getChannelState().contentEquals("0") || ch.getChannelState().contentEquals("1")) && links.size() >= current_link)
		{
			// Server type "0" must first get a play id from the server's /play call; other types
			// use the link's film id directly, or else its http URL.
			if (links.get(current_link).getServerType().contentEquals("0"))
			{

				// If the film id or token is missing, no request is sent and the spinner stays
				// visible.
				if (links.get(current_link).getFilmId() != null && !links.get(current_link).getFilmId().contentEquals("") && app.loginInfo.getToken() != null)
				{
					MD5 md5 = new MD5();
					// Copied into a final local so getParams can read it when Volley sends the
					// request.
					final String key = app.authorizedKey;
					last_channel = selected_channel;
					selected_channel = ch;

					// POSTs to SERVER_PATH + "/play". The response is parsed on the main thread by
					// Volley's listener.
					StringRequest verifPlayReq = new StringRequest(Request.Method.POST, ForceConstant.SERVER_PATH + "/play", new Response.Listener<String>()
					{
						@Override
						public void onResponse(String response)
						{
							if (TvApplication.debug)
							{
								Log.d("RESPONSE PLAY", "response:" + (response != null ? response : "null"));
							}
							try
							{
								InputStream is = new ByteArrayInputStream(response.getBytes("UTF-8"));
								ChanelPlayinfoParser parser = new ChanelPlayinfoParser();
								PlayResult playInfo = parser.parse(is);
								// Validation starts only when success and result are both "1" and
								// the play info decrypts with the login token. Success "0" asks for
								// a new login; every other outcome is only logged when debug is on.
								if (playInfo != null && playInfo.getSuccess() != null && playInfo.getSuccess().contentEquals("1"))
								{
									if (playInfo.getResult() != null && playInfo.getResult().contentEquals("1"))
									{
										if (playInfo.getPlayinfo() != null)
										{
											// The play info is decrypted with the login token. A
											// null result stops the flow silently.
											playInfo.setPlayinfo_decrypted(NetBossUtils.decrypt(playInfo.getPlayinfo(), app.loginInfo.getToken()));
											if (playInfo.getPlayinfo_decrypted() != null)
											{
												current_ch_id = playInfo.getPlayinfo_decrypted();
												// The copy carries only the links, channel id,
												// server and column id that the validation request
												// is given.
												Channel chDecrypt = new Channel();
												chDecrypt.setLinks(ch.getLinks());
												chDecrypt.setChannelId(ch.getChannelId());
												chDecrypt.setChannelServer(ch.getChannelServer());
												chDecrypt.setColumnId(ch.getColumnId());
												AsynValidaRequest getValida = new AsynValidaRequest(chDecrypt, link_no);
												getValida.setOnGetValidaInfoListener(MoviePlayerActivityExo.this);
												getValida.startRequest();
											}
										}
									}
									else
									{
										if (TvApplication.debug)
											Log.e("PLAY INFO", "Error error get result: no 1");
									}
								}
								else
								{
									if (TvApplication.debug)
										Log.e("PLAY INFO", "Error info succes");
									if (playInfo != null && playInfo.getSuccess() != null && playInfo.getSuccess().contentEquals("0"))
									{
										showDialogLogin(MoviePlayerActivityExo.this, getResources().getString(R.string.no_login));
									}
								}
							}
							catch (UnsupportedEncodingException uee)
							{
								if (TvApplication.debug)
								{
									Log.e("PLAY INFO", "Error encoding: " + uee.getMessage());
									uee.printStackTrace();
								}
							}
							catch (Exception e)
							{
								if (TvApplication.debug)
								{
									Log.e("PLAY INFO", "Error : " + e.getMessage());
									e.printStackTrace();
								}
							}
						}
					}, new Response.ErrorListener()
					{
						@Override
						public void onErrorResponse(VolleyError error)
						{
							if (TvApplication.debug)
								Log.d("RESPONSE PLAY", "ERROR PLAY REQ" + error.getMessage());
							Toast.makeText(MoviePlayerActivityExo.this, getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
							// A network failure on /play shows a server-error toast and closes the
							// player.
							finish();
						}
					})
					{
						// Built when Volley sends the request. It reads selected_channel and links
						// at that moment and passes the key captured above.
						@Override
						protected Map<String, String> getParams() throws AuthFailureError
						{
							Map<String, String> params = new HashMap<String, String>();
							params.put("columnid", selected_channel.getColumnId());
							params.put("channelid", selected_channel.getChannelId());
							params.put("vodid", links.get(current_link).getLinkId());
							params.put("username", app.loginInfo.getUserName());
							params.put("key", key);
							return params;
						}
					};
					VolleyQueue.getRequestQueue().add(verifPlayReq);
				}
			}
			else if (ch.getLinks().get(current_link).getFilmId() != null)
			{

				// Film-id links skip /play and use the film id as the current id.
				current_ch_id = ch.getLinks().get(current_link).getFilmId();

				if (TvApplication.hasConnection())
				{
					last_channel = selected_channel;
					selected_channel = ch;
					AsynValidaRequest getValida = new AsynValidaRequest(ch, current_link);
					getValida.setOnGetValidaInfoListener(this);
					getValida.startRequest();
					title = ch.getChannelName();
					imdbid = ch.getImdbID();
				}
			}
			else if (ch.getLinks().get(current_link).getHttpurl() != null)
			{
				// Played after onResume, as a URL from validation is.
				selected_channel = ch;
				final String url = ch.getLinks().get(current_link).getHttpurl();
				// Posting defers playback to a later main-loop turn, but onStop's
				// removeCallbacksAndMessages drops it if the screen stops first.
				mDisplayHandler.post(new Runnable()
				{
					public void run()
					{
						onGetValidaInfoSuccess(url);
					}
				});
			}
		}
	}

	/**
	 * If has_advert is true, the advert plays first in the VideoView with the video surface
	 * hidden. Its completion starts the main player only when moviePrepare has already run. The
	 * play URL then sets the content type and either builds a paused player or un-backgrounds an
	 * existing one. A URL on the local P2P host gives p2p_id.
	 */
	@Override
	public void onGetValidaInfoSuccess(String playUrl)
	{
		Log.d("Movie EXO", "URI: " + playUrl);

		if (has_advert())
		{
			advert.setVisibility(View.VISIBLE);
			surfaceView.setVisibility(View.INVISIBLE);
			advert_finished=false;
			// Same file that has_advert hashes.
			advert.setVideoPath(Tools.SDPATH+"avert.mp4");
			advert.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
			{
				@Override
				public void onPrepared(MediaPlayer mp)
				{
					if(TvApplication.debug)
						Log.d("MEDIA", "ON PREPARE ADVERT duration: "+mp.getDuration());
					advert.start();
				}
			});
			advert.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer mp)
				{
					advert_finished=true;
					advert.setVisibility(View.GONE);
					surfaceView.setVisibility(View.VISIBLE);
					// If the advert ends before moviePrepare, is_ready is still false.
					// moviePrepare then finds advert_finished set and starts playback itself.
					if(is_ready){
						if(TvApplication.debug)
							Log.d("MEDIA", "Advert finished, time to start the main show");
						player.getPlayerControl().start();
					}
				}
			});
		}

		// playUrl is returned by validation, and the content type comes from its
		// extension.
		contentUri = Uri.parse(playUrl);

		contentType = inferContentType(contentUri, "");
		contentId = "";
		provider = "";

		// Reapplies the system caption style before the player delivers cues.
		configureSubtitleView();

		if (player == null)
		{

			preparePlayer(false);
			// Cleared so that the first STATE_READY of this new player queues PREPARE_VIDEO.
			moviePrepared = false;
		}
		else
		{
			player.setBackgrounded(false);
		}

		if (playUrl.contains("http://" + ForceConstant.ForceP2pIp + ":" + ForceConstant.ForceP2pPort + "/"))
		{
			String[] eq = playUrl.replace("http://" + ForceConstant.ForceP2pIp + ":" + ForceConstant.ForceP2pPort + "/", "").split("\\.");
			p2p_id = eq[0];
			if (TvApplication.debug)
				Log.d("VLC fragment", " channel id in vlc arrived as:" + p2p_id);
		}

	}

	/**
	 * Only logs. The spinner stays, and no player is built.
	 */
	@Override
	public void onGetValidaInfoError(String result)
	{
		Log.d(TAG, "AsynValidaRequest_Volley_Error " + result);
	}

	/**
	 * Inflates controler_vod into the PopupWindow that showController places at the bottom. It
	 * wires the seek bar, play, stop, brightness, resize, back, report and subtitle controls. It
	 * reads the subtitle size and colour again, and sets the window brightness to 0.65.
	 */
	private void setControler()
	{
		controlView = ((LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.controler_vod, null);
		controler = new PopupWindow(controlView);

		txt_play = (TextView) controlView.findViewById(R.id.play_txt_button);
		durationTextView = (TextView) controlView.findViewById(R.id.duration);
		playedTextView = (TextView) controlView.findViewById(R.id.has_played);
		seekBar = (SeekBar) controlView.findViewById(R.id.seekbar);

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{

			@Override
			public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
			{

				// Only user drags seek. setProgress calls from PROGRESS_CHANGED and key seeking
				// have fromUser false.
				if (fromUser && player != null)
				{
					pb.setVisibility(View.VISIBLE);
					downloadRateView.setVisibility(View.VISIBLE);
					loadRateView.setVisibility(View.VISIBLE);

					player.getPlayerControl().seekTo(progress);
					// Milliseconds to hh:mm:ss. For example, 3725000 ms gives 3725 s, then 5 s and
					// 62 min, then 2 min and 1 h, shown as "01:02:05".
					int millis = progress;
					millis = millis / 1000;
					int seconds = millis % 60;
					millis = millis / 60;
					int minutes = millis % 60;

					millis = millis / 60;
					int hours = millis;
					playedTextView.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));

				}

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				// The controls stay up while dragging, and the 7 s hide timer restarts on
				// release.
				myHandler.removeMessages(HIDE_CONTROLER);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
			}
		});
		
		// These values replace the ones onCreate read. Here the default size is 18.
		mSubtitleColorNameList = getResources().getStringArray(R.array.subtitle_color);
		if (preferences != null)
		{
			mSubtitleTextSize = preferences.getInt("TextSize", 18);
			mSubtitleTextColorIndex = preferences.getInt("TextColorIndex", 10);
			default_subt = preferences.getString("Subtitle", "");
		}
		Log.d("xhr_test", "size = " + mSubtitleTextSize);
		Log.d("xhr_test", "Color = " + mSubtitleTextColorIndex);

		sub_txt.setTextSize(mSubtitleTextSize);
		sub_txt.setTextColor(mSubtitleColorList[mSubtitleTextColorIndex]);
		sub_txt.invalidate();

		playButton = (ImageButton) controlView.findViewById(R.id.play_button);
		stopButton = (ImageButton) controlView.findViewById(R.id.stop_button);
		resizeButton = (ImageButton) controlView.findViewById(R.id.resize_button);
		brightButton = (ImageButton) controlView.findViewById(R.id.bright_button);
		backButton = (ImageButton) controlView.findViewById(R.id.back_button);

		mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		report = (ImageButton) controlView.findViewById(R.id.report);
		report.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setReport();
			}
		});
		subtitleButton = (ImageButton) controlView.findViewById(R.id.subt_button);
		subtitleButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The subtitle dialog opens only while the film is playing; otherwise a toast asks
				// the user to start playback.
				if (player != null && player.getPlayerControl().isPlaying())
					DisplaySubTitleSelector();
				else
					Toast.makeText(MoviePlayerActivityExo.this, getString(R.string.video_play), Toast.LENGTH_LONG).show();
			}

		});
		subt_lay = (LinearLayout) controlView.findViewById(R.id.subtitles_lay);

		// Starts with the pause icon because playback is expected to begin once the film is ready.
		playButton.setImageBitmap(null);
		playButton.setImageResource(R.drawable.pause02);
		playButton.setOnClickListener(new PlayClickListener());
		brightnessMax(brightness);
		brightButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				System.out.println("^^^^^^^^^^^" + brightSet);

				// Each press moves to the next level and shows its icon: 1 to 2 gives 0.65, 2 to 3
				// gives 0.80, 3 to 4 gives 2.00, and 4 to 1 gives 0.50. Values outside 1 to 4
				// change nothing.
				switch (brightSet)
				{
					case 1:
					{
						brightSet = 2;
						brightness = 0.65f;
						brightnessMax(brightness);
						brightButton.setImageBitmap(null);
						brightButton.setImageResource(R.drawable.light02b);
						break;
					}
					case 2:
					{
						brightSet = 3;
						brightness = 0.80f;
						brightnessMax(brightness);
						brightButton.setImageBitmap(null);
						brightButton.setImageResource(R.drawable.light03b);
						break;
					}
					case 3:
					{
						brightSet = 4;
						brightness = 2.00f;
						brightnessMax(brightness);
						brightButton.setImageBitmap(null);
						brightButton.setImageResource(R.drawable.light04b);
						break;
					}
					case 4:
					{
						brightSet = 1;
						brightness = 0.50f;
						brightnessMax(brightness);
						brightButton.setImageBitmap(null);
						brightButton.setImageResource(R.drawable.light01b);
						break;
					}
				}
			}
		});
		resizeButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Toggles mod between 1 and 2.
				if (mod == 2)
				{
					mod = 1;
				}
				else
				{
					mod = 2;
				}
			}
		});
		stopButton.setOnClickListener(new StopClickListener());
		// Goes through onBackPressed, so the exit confirmation still applies.
		backButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				onBackPressed();
			}
		});
	}

	/**
	 * Sets the window's screen brightness.
	 * 
	 * @param brightness
	 *            brightness value for the window
	 */
	private void brightnessMax(float brightness)
	{
		// Sets the window's own brightness without changing the system setting. The value lasts
		// only while this window is shown.
		WindowManager.LayoutParams lp = getWindow().getAttributes();

		System.out.println("briteness is " + brightness + "###");
		lp.screenBrightness = brightness;
		getWindow().setAttributes(lp);
	}

	/**
	 * Shows the popup at the bottom, sized screenWidth by controlHeight, and starts the 7-second
	 * hide timer. When the bar is already shown this does nothing. Without touch mode, focus goes
	 * to play so that D-pad navigation starts there.
	 */
	private void showController()
	{
		if (!isControllerShow)
		{
			controler.showAtLocation(root, Gravity.BOTTOM, 0, 0);
			controler.update(0, 0, screenWidth, controlHeight);
			hideControllerDelay();
			isControllerShow = true;
			if (playButton!= null &&!playButton.isInTouchMode())
				playButton.requestFocus();
		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void getScreenSize()
	{
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		Pair<Integer, Integer> res = ScreenResolution.getResolution(this);
		// Width and height come from ScreenResolution. controlHeight is a quarter of the height,
		// for example 270 for 1080.
		screenWidth = res.first;
		screenHeight = res.second;
		controlHeight = screenHeight / 4;
	}

	/**
	 * Ends any key seek by clearing fastforward and setting auto back to true. It restarts the
	 * progress loop that stopped while auto was false. The popup shrinks to zero size instead of
	 * being dismissed; onStop dismisses it.
	 */
	private void hideController()
	{
		fastforward = 0;
		auto = true;
		myHandler.sendEmptyMessage(PROGRESS_CHANGED);
		if (controler.isShowing())
		{
			controler.update(0, 0, 0, 0);
			isControllerShow = false;
		}

	}

	/**
	 * Removing the pending hide first restarts the timer instead of stacking hides. Keys at 0 s
	 * and 5 s hide the bar at 12 s.
	 */
	private void hideControllerDelay()
	{
		myHandler.removeMessages(HIDE_CONTROLER);
		myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
	}

	/**
	 * Finds the ISO-639 3-letter code of a language given by its English
	 * display name.
	 * 
	 * @param name
	 * @return 3-letter language code
	 */
	public String toISO3(String name)
	{
		// Searches every available locale for one whose English language name equals name, and
		// returns the first match's three-letter code, for example "French" gives "fra". It throws
		// IllegalArgumentException when nothing matches.
		for (Locale locale : Locale.getAvailableLocales())
		{
			if (name.equals(locale.getDisplayLanguage(Locale.ENGLISH)))
			{
				Log.d("Avaiable local english", locale.getDisplayLanguage(Locale.ENGLISH));
				return locale.getISO3Language();
			}
		}
		throw new IllegalArgumentException("No language found: " + name);
	}

	/**
	 * Shows the selected language and requests the subtitle archive for it.
	 */
	private void onSubtitleLanguageSelected(String language)
	{
		// For a real language it shows a downloading message and the language's own display name.
		// It then starts a ZipRequest with the URL stored under
		// app.subtitlesMap[imdbid][language], and the result arrives in onRegisterZipSuccess or
		// onRegisterZipFailed. There must be a map entry for imdbid. For "no-subs",
		// subTitleTextLangView must already exist, which means the subtitle dialog has been built.
		mSelectedSubtitleLanguage = language;

		if (!language.equals("no-subs"))
		{
			sub_txt.setText(getResources().getString(R.string.downloading_sub));
			final Locale locale = LocaleUtils.toLocale(language);
			runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					if (subTitleTextLangView != null)
					{
						subTitleTextLangView.setText(StringUtils.uppercaseFirst(locale.getDisplayName(locale)));
					}
					if (imdbid != null && !imdbid.equals(""))
					{
						ZipRequest zipRequest = new ZipRequest(app.subtitlesMap.get(imdbid).get(language), imdbid, language);
						zipRequest.setOnRegisterZipListener(MoviePlayerActivityExo.this);
						zipRequest.startRequest();
					}
				}
			});
		}
		else
		{
			runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					subTitleTextLangView.setText(getResources().getString(R.string.no_subtitle));

				}
			});
		}
	}

	/**
	 * Parses the downloaded subtitle file in the background.
	 */

	@SuppressLint("NewApi")
	private void startSubtitles()
	{
		// Reads and parses the downloaded SRT on a background thread into mSubs, then calls
		// checkSubs from that thread. Display still happens on the main thread through
		// showTimedCaptionText's post. A busy file starts a new task to try again.
		new AsyncTask<Void, Void, Void>()
		{

			@Override
			protected Void doInBackground(Void... v)
			{

				InputStream fstrm = null;
				try
				{
					mSubFile = new File(subFile);
					fstrm = new FileInputStream(mSubFile);

					/* Load and parse the subtitle file */
					FormatSRT formatSrt = new FormatSRT();
					// The file is split on "\n" before FormatSRT parses it, and mCurrentSubsLang
					// goes to the charset helper.
					mSubs = formatSrt.parseFile(mSubFile.toString(), FileUtils.inputstreamToCharsetString(fstrm, mCurrentSubsLang).split("\n"));
					checkSubs();
				}
				catch (FileNotFoundException e)
				{
					String msg = e.getMessage();
					/* Retry while the file is busy */
					if (msg.contains("EBUSY"))
						startSubtitles();
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}

				return null;
			}
		}.execute();
	}

	/**
	 * Shows the caption matching the current playback position.
	 */

	protected void checkSubs()
	{
		// Shows the caption whose range contains the position, only while playing and once mSubs
		// is loaded. PROGRESS_CHANGED calls it once a second while subtitleType is 2.
		if (player != null)
		{
			if (player.getPlayerControl().isPlaying() && mSubs != null)
			{
				Collection<Caption> subtitles = mSubs.captions.values();

				// With an offset of 500 ms, position 3400 is matched as 2900.
				double currentTime = (double) player.getCurrentPosition() - mSubtitleOffset;
				// Fast path: the cached caption still covers the time, so it is shown again
				// without scanning.
				if (mLastSub != null)
				{
					if (currentTime >= mLastSub.start.getMilliseconds() && currentTime <= mLastSub.end.getMilliseconds()) { showTimedCaptionText(mLastSub); return; }
				}
				// Scan in the collection's order. Captions 1000–3000 and 5000–7000 at time 4000:
				// the first has ended, so the text is cleared; the second has not started, so
				// nothing shows. At 6000 the second matches and is cached. Both bounds are
				// inclusive, so 3000 still shows the first.
				for (Caption caption : subtitles)
				{
					if (currentTime >= caption.start.getMilliseconds() && currentTime <= caption.end.getMilliseconds())
					{
						mLastSub = caption;
						showTimedCaptionText(caption);
						/* Break out of the loop once we found it. */
						break;
					}
					else if (currentTime > caption.end.getMilliseconds())
					{
						showTimedCaptionText(null);
					}
					else
					{
						/* Otherwise continue looping */
						continue;
					}
				}
			}
		}
	}

	/**
	 * Displays the actual subtitles on the TextView view.
	 * 
	 * @param text caption for the current time, or null to clear
	 */
	@SuppressLint("NewApi")
	protected void showTimedCaptionText(final Caption text)
	{
		// Posted to the main looper because checkSubs may run on the AsyncTask thread.
		mDisplayHandler.post(new Runnable()
		{

			@Override
			public void run()
			{
				// null clears the text, and only when it is not already empty.
				if (text == null)
				{
					if (sub_txt.getText().length() > 0)
					{
						sub_txt.setText("");
					}
				}
				else
				{
					SpannableStringBuilder style = (SpannableStringBuilder) Html.fromHtml(text.content);
					// Colour spans from the HTML are removed so the colour chosen in the subtitle
					// settings applies.
					ForegroundColorSpan[] toRemoveSpans = style.getSpans(0, style.length(), ForegroundColorSpan.class);
					for (ForegroundColorSpan remove : toRemoveSpans)
					{
						style.removeSpan(remove);
					}

					// The text is set only when it changes, so the once-a-second poll does not
					// reset the same caption.
					if (!sub_txt.getText().toString().equals(style.toString()))
					{
						sub_txt.setText(style);
						Log.d("MoviePlayerEXO", sub_txt.getText().toString());
					}
				}
			}
		});
	}

	/**
	 * Triggers the display of the subtitles main menu.
	 */

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public void DisplaySubTitleSelector()
	{
		// Reads the stored size and colour into textSize and textColor. The dialog is built once
		// and reused. Its language label is set from mCurrentSubsLang only at that first build,
		// and the selection handlers update it afterwards.
		textSize = preferences.getInt("TextSize", 18);
		textColor = preferences.getInt("TextColorIndex", 10);

		final Locale locale = LocaleUtils.toLocale(mCurrentSubsLang);

		if (mSubtitleDialog == null)
		{
			View mSubtitleList = inflateView(R.layout.subtitle_view2);

			subTitleTextLangView = (TextView) mSubtitleList.findViewById(R.id.subtitles);
			subTitleTextLangView.setOnClickListener(new OnClickListener()
			{

				@Override

				public void onClick(View v)
				{
					// Tapping the language label opens the list built from subtitles_list.
					setSubtitle2(subtitles_list);
				}
			});

			if (mCurrentSubsLang.equals("no-subs"))
			{
				subTitleTextLangView.setText(getString(R.string.no_subtitle).toUpperCase());

			}
			else
			{
				subTitleTextLangView.setText(StringUtils.uppercaseFirst(locale.getDisplayName(locale)));
			}

			createSubtitleSize(mSubtitleList);
			createSubtitleColor(mSubtitleList);

			mSubtitleDialog = new Dialog(MoviePlayerActivityExo.this);
			mSubtitleDialog.getWindow().setBackgroundDrawableResource(R.drawable.panel_background);
			// The dialog is half the screen wide and as tall as its content.
			int width = screenWidth / 2;
			int height = ViewGroup.LayoutParams.WRAP_CONTENT;
			android.view.ViewGroup.LayoutParams param = new android.view.ViewGroup.LayoutParams(width, height);
			mSubtitleDialog.addContentView(mSubtitleList, param);
			mSubtitleDialog.setTitle(R.string.dialog_subtitle);
			Button butOk = (Button) mSubtitleList.findViewById(R.id.sub_ok);
			butOk.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					mSubtitleDialog.dismiss();
				}
			});

		}
		mSubtitleDialog.show();
	}

	/**
	 * Inflates the given layout resource.
	 * 
	 * @return View inflated view
	 */

	private View inflateView(int resource)
	{
		// Inflates with no parent, so the caller supplies the layout params.
		return ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resource, null);
	}

	/**
	 * Set subtitle font size parameters.
	 * 
	 * @param view
	 */

	public void createSubtitleSize(View view)
	{
		// Wires the size arrows. Each press changes the size by 2, kept between 0 and 100, for
		// example 18, 16, 14. Every press sends UPDATE_SUBTITLE_TEXT_UI, which applies and saves
		// the value and updates the label.
		if (view != null)
		{

			View subtilteText = view.findViewById(R.id.subtitle_textsize);
			if (subtilteText != null)
			{
				subtilteText.requestFocus();
			}

			ImageView array_left = (ImageView) view.findViewById(R.id.subtitle_arrow_left);
			array_left.requestFocus();
			array_left.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Left arrow: one step smaller, never below 0.
					mSubtitleTextSize -= 2;
					if (mSubtitleTextSize < 0)
					{
						mSubtitleTextSize = 0;
					}

					if (TvApplication.debug)
						Log.w(app.TAG, "*******************************des subtitle text size = " + mSubtitleTextSize);

					Message msg = new Message();
					msg.what = UPDATE_SUBTITLE_TEXT_UI;
					subtitleHandler.sendMessage(msg);

				}
			});
			ImageView array_right = (ImageView) view.findViewById(R.id.subtitle_arrow_right);
			array_right.requestFocus();
			array_right.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Right arrow: one step larger, never above 100.
					mSubtitleTextSize += 2;
					if (mSubtitleTextSize > 100)
					{
						mSubtitleTextSize = 100;
					}

					if (TvApplication.debug)
						Log.w(app.TAG, "*******************************add subtitle text size = " + mSubtitleTextSize);

					Message msg = new Message();
					msg.what = UPDATE_SUBTITLE_TEXT_UI;
					subtitleHandler.sendMessage(msg);

				}
			});

			subTitleTextSizeView = (TextView) view.findViewById(R.id.subtitle_text);
			subTitleTextSizeView.setText("" + mSubtitleTextSize);

		}
	}

	/**
	 * Set subtitle font color parameters.
	 * 
	 * @param view
	 */

	public void createSubtitleColor(View view)
	{
		// Wires the colour arrows. The index wraps around, so left from 0 goes to 11 and right
		// from 11 goes to 0. Each change is applied and saved through UPDATE_SUBTITLE_TEXT_UI.
		if (view != null)
		{
			View subtilteText = view.findViewById(R.id.subtitle_textcolor);
			if (subtilteText != null)
			{
				subtilteText.requestFocus();
			}

			ImageView array_left = (ImageView) view.findViewById(R.id.subtitle_arrow_left1);
			array_left.requestFocus();
			array_left.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mSubtitleTextColorIndex--;
					if (mSubtitleTextColorIndex < 0)
					{
						mSubtitleTextColorIndex = mSubtitleColorList.length - 1;
					}

					Message msg = new Message();
					msg.what = UPDATE_SUBTITLE_TEXT_UI;
					subtitleHandler.sendMessage(msg);
				}
			});
			ImageView array_right = (ImageView) view.findViewById(R.id.subtitle_arrow_right1);
			array_right.requestFocus();
			array_right.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mSubtitleTextColorIndex++;
					if (mSubtitleTextColorIndex >= mSubtitleColorList.length)
					{
						mSubtitleTextColorIndex = 0;
					}

					Message msg = new Message();
					msg.what = UPDATE_SUBTITLE_TEXT_UI;
					subtitleHandler.sendMessage(msg);

				}
			});

			subTitleTextColorView = (TextView) view.findViewById(R.id.subtitle_color);
			// Shows the colour name for the current index from R.array.subtitle_color.
			if (subTitleTextColorView != null)
				subTitleTextColorView.setText(mSubtitleColorNameList[mSubtitleTextColorIndex]);
		}
	}

	/**
	 * List the available subtitles.
	 */

	private void setSubtitle2(final ArrayList<Subtitles> subtitlesArrayList)
	{
		// Builds the language list shown to the user and handles the choice, which is an embedded
		// track, a download, or no subtitles. The list must contain at least the placeholder entry
		// 0 that moviePrepare adds.
		if (subtitlesArrayList != null)
		{
			int i;
			String[] subtitles = new String[subtitlesArrayList.size()];
			// Slot 0 gets "0" instead of the placeholder's language. Because language codes start
			// with letters, "0" sorts first and is then replaced by "no-subs". Example: [no-subs,
			// fre, eng] becomes ["0","fre","eng"], then sorted ["0","eng","fre"], then
			// ["no-subs","eng","fre"].
			subtitles[0] = "0";
			for (i = 1; i < subtitlesArrayList.size(); i++)
			{
				subtitles[i] = subtitlesArrayList.get(i).getLanguage();
			}

			Arrays.sort(subtitles);
			final String[] adapterSubtitles = new String[subtitles.length];
			System.arraycopy(subtitles, 0, adapterSubtitles, 0, subtitles.length);

			adapterSubtitles[0] = "no-subs";
			String[] readableNames = new String[adapterSubtitles.length];

			Locale locale;
			for (i = 0; i < readableNames.length; i++)
			{
				String language = adapterSubtitles[i];
				if (language.equals("no-subs"))
				{
					readableNames[i] = getString(R.string.no_subtitle).toUpperCase();
				}
				else
				{
					locale = LocaleUtils.toLocale(language);
					readableNames[i] = locale.getDisplayName(locale).toUpperCase();
				}
			}

			// The current language's index preselects a row. Row positions match adapterSubtitles,
			// not subtitlesArrayList.
			StringArraySelectorDialogFragment.showSingleChoice(getFragmentManager(), getResources().getString(R.string.subtitle), readableNames, Arrays.asList(adapterSubtitles).indexOf(mCurrentSubsLang), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int position)
				{
					Locale locale;
					mCurrentSubsLang = adapterSubtitles[position];
					locale = LocaleUtils.toLocale(adapterSubtitles[position]);
					String selection = adapterSubtitles[position];
					int pozSubt = 0;
					// Maps the chosen code back to its entry in the unsorted list. If no entry
					// matches, pozSubt stays 0.
					for (int i = 0; i < subtitlesArrayList.size(); i++)
					{
						if (selection.equals(subtitlesArrayList.get(i).getLanguage()))
						{
							pozSubt = i;
							break;
						}
					}

					if (position != 0)
					{
						// Type 0: selects the embedded text track whose trackId matches the
						// entry's track id. It styles SubtitleLayout with the current size and
						// colour and sets subtitleType to 1.
						if (subtitlesArrayList.get(pozSubt).getType() == 0)
						{
							int i = 0;
							for (i = 0; i < subt.length; i++)
							{
								if (String.valueOf((subtitlesArrayList.get(pozSubt).getTrack_id())).equals(subt[i].trackId))
								{
									player.setSelectedTrack(PlayerExo.TYPE_TEXT, i);
									subtitleLayout.setVisibility(View.VISIBLE);
									subtitleLayout.setFixedTextSize(TypedValue.COMPLEX_UNIT_SP, mSubtitleTextSize);
									subtitleLayout.setStyle(new CaptionStyleCompat(mSubtitleColorList[mSubtitleTextColorIndex], 0, 0, 0, 0, Typeface.SANS_SERIF));
									subtitleLayout.invalidate();
									mCurrentSubsLang = subtitlesArrayList.get(pozSubt).getLanguage();
								}
							}
							subTitleTextLangView.setText(StringUtils.uppercaseFirst(locale.getDisplayName(locale)));

							subtitleType = 1;
							sub_txt.setText("");
						}
						else
						{
							// Otherwise the language is downloaded: embedded text is turned off
							// with track -1 and SubtitleLayout is hidden. subtitleType becomes 2,
							// and polling waits for dowloadingSubtitles to clear.
							sub_txt.setText("");
							onSubtitleLanguageSelected(adapterSubtitles[position]);
							subTitleTextLangView.setText(StringUtils.uppercaseFirst(locale.getDisplayName(locale)));
							player.setSelectedTrack(PlayerExo.TYPE_TEXT, -1);
							dowloadingSubtitles = true;
							subtitleType = 2;
							subtitleLayout.setVisibility(View.INVISIBLE);
						}
					}
					else
					{
						// Position 0 is "no-subs". It turns off embedded tracks and clears the SRT
						// text.
						subtitleType = 0;

						sub_txt.setText("");
						player.setSelectedTrack(PlayerExo.TYPE_TEXT, -1);
						subTitleTextLangView.setText(getResources().getString(R.string.no_subtitle).toUpperCase());
					}
					// Saved as "Subtitle", so moviePrepare selects this language by itself next
					// time.
					editor.putString("Subtitle", adapterSubtitles[position]);
					editor.apply();
					editor.commit();
					// dialog here is the chooser passed to onClick, not the field of the same
					// name.
					dialog.dismiss();

				}
			});
		}
		else
		{
			// Only a null list shows the message.
			showDialog1(MoviePlayerActivityExo.this, getResources().getString(R.string.no_subtitle));
		}

	}

	/**
	 * Saves subtitle user parameters.
	 * 
	 * @param textSize
	 * @param textColorIndex
	 */

	private void StoreSutitle(int textSize, int textColorIndex)
	{

		// Saves the size and colour index under the keys that onCreate, setControler and
		// DisplaySubTitleSelector read.
		editor.putInt("TextSize", textSize);
		editor.putInt("TextColorIndex", textColorIndex);
		editor.commit();

	}

	/**
	 * Triggers the display of simple message dialog.
	 * 
	 * @param context
	 * @param message
	 */

	public void showDialog1(Context context, String message)
	{
		// Message dialog whose OK button only closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void setReport()
	{
		// The report dialog opens only once a channel with a name is selected.
		if (selected_channel != null && selected_channel.getChannelName() != null)
		{

			final Dialog dialog = new Dialog(MoviePlayerActivityExo.this);
			dialog.setContentView(R.layout.report_problem_stream);
			dialog.setTitle(selected_channel.getChannelName());

			Button close = (Button) dialog.findViewById(R.id.msgcancel);
			close.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.cancel();
				}

			});
			Button send = (Button) dialog.findViewById(R.id.msgok);
			radioReportGroup = (RadioGroup) dialog.findViewById(R.id.radioSex);
			send.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{

					if (radioReportGroup != null)
					{
						// The checked radio button's label becomes the "problem" value, next to
						// the user name under "mac" and the channel's name and id.
						int selectedId = radioReportGroup.getCheckedRadioButtonId();

						// find the radiobutton by returned id
						RadioButton radioReportButton = (RadioButton) dialog.findViewById(selectedId);
						if (TvApplication.debug)
							Toast.makeText(MoviePlayerActivityExo.this, "Channel " + selected_channel.getChannelName() + " problem :" + radioReportButton.getText(), Toast.LENGTH_SHORT).show();

						Map<String, Object> params = new HashMap<String, Object>();
						if (app.loginInfo.getUserName() != null)
							params.put("mac", app.loginInfo.getUserName());
						params.put("problem", radioReportButton.getText());
						params.put("channel", selected_channel.getChannelName());
						params.put("channel_id", selected_channel.getChannelId());

					}

					dialog.cancel();
				}

			});
			dialog.show();
		}
	}

	public void showDialog2Back(Context context, String message)
	{
		// OK sets backTime to 1 and calls onBackPressed again, which now saves and exits. Cancel
		// leaves backTime at 0, so the next back press asks again.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				backTime = 1;
				onBackPressed();
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				backTime = 0;
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Repeating loops on the main looper. BUFFER_CHANGED sends a channel check every 2 s,
	 * CHECK_PRODUCTS sends a subscription request every 300000 ms (5 min), and BUFFERING shows the
	 * buffered percentage every 200 ms. It also receives the channel-check result.
	 */
	@SuppressLint("HandlerLeak")
	private static class BufferHandler extends Handler implements ChannelCheckRequest.OnGetChannelCheckRequestListener
	{
		private final WeakReference<MoviePlayerActivityExo> myClassWeakReferenced;
		/**
		 * True while the CHECK_PRODUCTS loop is running.
		 */
		boolean isCheckProducts = false;

		public BufferHandler(MoviePlayerActivityExo myClassInstance)
		{
			this.myClassWeakReferenced = new WeakReference<MoviePlayerActivityExo>(myClassInstance);
		}

		@Override
		public void handleMessage(Message msg)
		{
			final MoviePlayerActivityExo myClass = myClassWeakReferenced.get();
			if (myClass != null)
			{
				switch (msg.what)
				{
				case BUFFER_CHANGED:
				{
					ChannelCheckRequest p2p = new ChannelCheckRequest(myClass.p2p_id);
					p2p.setOnChannelCheckRequestListener(this);
					p2p.startRequest();
					// Reschedules itself. Only an empty check result or removed messages stop it.
					sendEmptyMessageDelayed(BUFFER_CHANGED, 2000);
					break;
				}
				case CHECK_PRODUCTS:
				{
					MyProductRequest productRequest = new MyProductRequest();
					productRequest.setOnGetMyProductListener(myClass);
					productRequest.startRequest();
					sendEmptyMessageDelayed(CHECK_PRODUCTS, 300000);
					isCheckProducts = true;
					break;
				}
				// Runs only while a player exists. STATE_READY removes it, and a null player ends
				// the loop.
				case BUFFERING:
					if (myClass.player != null)
					{
						int buffer = myClass.player.getBufferedPercentage();
						myClass.loadRateView.setText(buffer + "  ");
						myClass.downloadRateView.setText("");
						sendEmptyMessageDelayed(BUFFERING, 200);
					}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		}

		/**
		 * An empty result stops channel polling and makes sure subscription polling runs. A
		 * non-empty result stops subscription polling. Then "0" needs nothing, "5" pauses and asks
		 * for a new login, and any other value starts one subscription request.
		 */
		@Override
		public void onGetChannelCheckRequestSuccess(String result, int mode_p2p, List<ChannelRange> listPRange, int segmentLength, int bufferLength)
		{

			MoviePlayerActivityExo myClass = myClassWeakReferenced.get();

			if (result == null || result.contentEquals(""))
			{
				removeMessages(BUFFER_CHANGED);
				if (!isCheckProducts)
				{
					sendEmptyMessage(CHECK_PRODUCTS);
					isCheckProducts = true;
				}
			}
			else
			{
				if (isCheckProducts)
				{
					removeMessages(CHECK_PRODUCTS);
					isCheckProducts = false;
				}
				switch (result)
				{
				case "0":
					break;
				case "5":
					myClass.player.getPlayerControl().pause();
					myClass.showDialogLogin(myClass, myClass.getResources().getString(R.string.no_login));
					break;
				default:
					MyProductRequest productRequest = new MyProductRequest();
					productRequest.setOnGetMyProductListener(myClass);
					productRequest.startRequest();
					break;
				}
			}
		}
	}

	/**
	 * Handles subtitle UI messages on the main thread.
	 */
	@SuppressLint("HandlerLeak")
	private static class SubtitleHandler extends Handler
	{
		private final WeakReference<MoviePlayerActivityExo> activityReference;

		public SubtitleHandler(MoviePlayerActivityExo activity)
		{
			this.activityReference = new WeakReference<MoviePlayerActivityExo>(activity);
		}

		@SuppressLint("InlinedApi")
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg)
		{
			MoviePlayerActivityExo activity = activityReference.get();

			switch (msg.what)
			{
			// Success removes the "downloading" text.
			case SUBTITLES_SUCCES:
			{
				activity.sub_txt.setText("");
				break;
			}
			case SUBTITLES_ERROR:
			{
				activity.sub_txt.setText("");
				Toast.makeText(activity, activity.getResources().getString(R.string.error_download_subtitles), Toast.LENGTH_LONG).show();
				break;
			}

			// Applies the size and colour to sub_txt and SubtitleLayout and saves them. It does
			// this only when both dialog labels exist, so before the dialog is built the message
			// changes nothing.
			case UPDATE_SUBTITLE_TEXT_UI:
			{
				if (activity.subTitleTextSizeView != null && activity.subTitleTextColorView != null)
				{
					activity.subTitleTextSizeView.setText("" + activity.mSubtitleTextSize);
					activity.subTitleTextColorView.setText(activity.mSubtitleColorNameList[activity.mSubtitleTextColorIndex]);
					if (activity.sub_txt != null)
					{
						activity.sub_txt.setTextSize(activity.mSubtitleTextSize);
						activity.sub_txt.setTextColor(activity.mSubtitleColorList[activity.mSubtitleTextColorIndex]);
						activity.sub_txt.invalidate();
					}
					if (activity.subtitleLayout != null)
					{
						activity.subtitleLayout.setFixedTextSize(TypedValue.COMPLEX_UNIT_SP, activity.mSubtitleTextSize);
						activity.subtitleLayout.setStyle(new CaptionStyleCompat(activity.mSubtitleColorList[activity.mSubtitleTextColorIndex], 0, 0, 0, 0, Typeface.SANS_SERIF));
						activity.subtitleLayout.invalidate();
					}
					activity.StoreSutitle(activity.mSubtitleTextSize, activity.mSubtitleTextColorIndex);

				}
				break;
			}
			}
		}
	}

	/**
	 * Three cases. When stopped, playback starts from where stop seeked, position 0. When paused,
	 * it resumes. When playing, it pauses. isPaused flips only in the last two cases.
	 */
	private class PlayClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			if (isStoped)
			{
				// Matters only if the player is rebuilt later.
				position = 0;
				player.getPlayerControl().start();
				playButton.setImageBitmap(null);
				playButton.setImageResource(R.drawable.pause02);
				txt_play.setText(getResources().getString(R.string.pause));
				stopButton.setImageResource(R.drawable.stop02);
				isStoped = false;
			}
			else if (player != null)
			{
				if (isPaused)
				{
					player.getPlayerControl().start();
					playButton.setImageBitmap(null);
					playButton.setImageResource(R.drawable.pause02);
					txt_play.setText(app.getResources().getString(R.string.pause));
				}
				else
				{
					player.getPlayerControl().pause();
					playButton.setImageBitmap(null);
					playButton.setImageResource(R.drawable.play02);
					txt_play.setText(app.getResources().getString(R.string.play));
				}
				isPaused = !isPaused;
			}
		}
	}

	/**
	 * Saves the position before seeking to 0, so the next start offers the point where the user
	 * stopped. isStoped then keeps onBackPressed from overwriting that saved value.
	 */
	private class StopClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			if (!isStoped && player != null)
			{

				isStoped = true;
				if (selected_channel != null && catchTv == null)
					app.dataSource.updateMoviePosition(selected_channel.getChannelId(), (int) player.getCurrentPosition());
				else if (app.current_channel != null)
					app.dataSource.updateMoviePosition(app.current_channel.getLinks().get(0).getFilmId(), (int) player.getCurrentPosition());
				player.getPlayerControl().pause();
				player.seekTo(0);
				playButton.setImageBitmap(null);
				stopButton.setImageBitmap(null);
				playButton.setImageResource(R.drawable.play02);
				stopButton.setImageResource(R.drawable.stop02);
				txt_play.setText(v.getResources().getString(R.string.play));
			}
		}
	}

	/**
	 * Handles the progress loop, hiding the controls, bad-network retry, moviePrepare and the
	 * commit of key seeks, all on the main thread.
	 */
	@SuppressLint("HandlerLeak")
	private static class MyHandler extends Handler
	{
		private final WeakReference<MoviePlayerActivityExo> activityReference;

		public MyHandler(MoviePlayerActivityExo activity)
		{
			this.activityReference = new WeakReference<MoviePlayerActivityExo>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			MoviePlayerActivityExo activity = activityReference.get();

			if (activity != null)
			{
				int duration;
				switch (msg.what)
				{

				case HIDE_CONTROLER:
					if (TvApplication.debug)
						Log.w(activity.app.TAG, "HIDE_CONTROLER");
					activity.hideController();
					break;
				// While auto is true it updates the seek bar and played time, polls SRT captions
				// when subtitleType is 2 and no download is running, and runs again after 1000 ms.
				case PROGRESS_CHANGED:
				{

					if (activity.auto)
					{
						if (activity.player != null)
							duration = (int) activity.player.getCurrentPosition();
						else
							duration = 0;
						activity.seekBar.setProgress(duration);

						int millis = duration;
						millis = millis / 1000;
						int seconds = millis % 60;
						millis = millis / 60;
						int minutes = millis % 60;

						millis = millis / 60;
						int hours = millis;

						activity.playedTextView.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
						if (activity.subtitleType == 2 && !activity.dowloadingSubtitles)
						{
							activity.checkSubs();
						}
						sendEmptyMessageDelayed(PROGRESS_CHANGED, 1000);
					}
					break;
				}
				// A BAD_NET from the 90-second buffering timer shows a toast, then queues
				// PREPARE_VIDEO 2 s later.
				case BAD_NET:

					if (TvApplication.debug)
						Log.w("ExoPlayerActivity", "BAD_NET");
					Toast toast = new Toast(activity);
					toast.setGravity(Gravity.CENTER, 0, 0);
					Toast.makeText(activity, R.string.badnet, Toast.LENGTH_SHORT).show();
					sendEmptyMessageDelayed(PREPARE_VIDEO, 2000);

					break;
				// Runs moviePrepare again: the subtitle list is rebuilt and playback restarted.
				case PREPARE_VIDEO:
					if (TvApplication.debug)
						Log.w(activity.app.TAG, "PREPARE_VIDEO");
					activity.moviePrepare();
					break;
				// Sent 500 ms after the last seek key. It seeks to the previewed seek bar value
				// and lets the progress loop take over again.
				case 9:
				{

					if (TvApplication.debug)
						Log.w(activity.app.TAG, "9");
					int current = activity.seekBar.getProgress();
					activity.player.seekTo((current));
					activity.auto = true;
					activity.hideControllerDelay();
					break;
				}

				}
				super.handleMessage(msg);
			}
		}
	}

	/**
	 * Runs once per prepared player, on its first READY state, and again after BAD_NET. It
	 * collects subtitle choices and selects the stored default. It fills duration, seek bar and
	 * played time, and offers or creates the saved-position row. It then starts playback, or stays
	 * paused while an advert is pending.
	 */
	private void moviePrepare()
	{

		player.getPlayerControl().pause();
		// Lets the advert's completion listener start the film.
		is_ready = true;
		// Rebuilt from scratch with the "no-subs" placeholder at index 0, which setSubtitle2
		// relies on.
		subtitles_list.clear();
		Subtitles tmpSub = new Subtitles();
		tmpSub.setLanguage("no-subs");
		tmpSub.setType(0);
		tmpSub.setTrack_id(0);
		subtitles_list.add(tmpSub);
		if (haveTracks(PlayerExo.TYPE_TEXT))
		{
			int count_tracks = player.getTrackCount(PlayerExo.TYPE_TEXT);
			subt = new MediaFormat[count_tracks];
			for (int i = 0; i < count_tracks; i++)
			{
				subt[i] = player.getTrackFormat(PlayerExo.TYPE_TEXT, i);
			}
		}

		if (subt != null && subt.length > 0)
		{
			for (MediaFormat trackInfo : subt)
			{
				Subtitles tmpSub1 = new Subtitles();
				if (trackInfo.trackId != null)
				{
					String isoName = trackInfo.language;
					try
					{
						// A non-numeric trackId throws NumberFormatException, which is an
						// IllegalArgumentException, and that track is left out of the list.
						tmpSub1.setLanguage(LanguageCodeHelper.mapLanguageCode(isoName.trim()));
						tmpSub1.setTrack_id(Integer.valueOf(trackInfo.trackId));
						tmpSub1.setType(0);
						subtitles_list.add(tmpSub1);
					}
					catch (IllegalArgumentException il)
					{
						Log.d(TAG, "Errorr " + il.getMessage());

					}
					catch (Exception e)
					{
						Log.d(TAG, "Errorr " + e.getMessage());

					}

				}
			}
		}
		int size = subtitles_list.size();

		if (imdbid != null && !imdbid.equals("")
				&& app.subtitlesMap != null && app.subtitlesMap.get(imdbid) != null
				&& app.subtitlesMap.get(imdbid).entrySet() != null)
		{
			final Iterator iter = app.subtitlesMap.get(imdbid).entrySet().iterator();
			while (iter.hasNext())
			{
				Map.Entry<String, String> entry = (Map.Entry) iter.next();
				Subtitles tmp_sub3 = new Subtitles();
				boolean exist = false;
				// j starts at 1 to skip the placeholder, so an embedded language wins over a
				// downloadable one with the same code. Example: embedded "eng" and map {eng, fre}
				// add only "fre" as type 1. Map keys and mapped track languages must use the same
				// codes for this to match.
				for (int j = 1; j < subtitles_list.size(); j++)
				{
					if (entry.getKey().contentEquals(subtitles_list.get(j).getLanguage()))
					{
						exist = true;
						break;
					}
				}
				if (!exist)
				{
					Subtitles tmpSub1 = new Subtitles();
					tmpSub1.setLanguage(entry.getKey());
					tmpSub1.setUrl(entry.getValue());
					tmpSub1.setType(1);
					subtitles_list.add(tmpSub1);
				}
			}
		}
		if (subtitles_list != null && subtitles_list.size() > 0)
		{
			subt_lay.setVisibility(View.VISIBLE);
		}

		// The stored default is chosen only when "check_subtitles" is true, which is the default.
		// It takes the same branches as a manual choice in setSubtitle2.
		if (preferences.getBoolean("check_subtitles", true) && default_subt != null && !default_subt.equals(""))
		{

			for (int i = 0; i < subtitles_list.size(); i++)
			{
				if (default_subt.equals(subtitles_list.get(i).getLanguage()))
				{
					Locale locale = LocaleUtils.toLocale(subtitles_list.get(i).getLanguage());

					if (subtitles_list.get(i).getType() == 0)
					{
						if (subt != null && subt.length > 0)
						{
							int j = 0;
							for (j = 0; j < subt.length; j++)
							{
								if (String.valueOf((subtitles_list.get(i).getTrack_id())).equals(subt[j].trackId))
								{
									player.setSelectedTrack(PlayerExo.TYPE_TEXT, j);
									subtitleLayout.setVisibility(View.VISIBLE);
									subtitleLayout.setFixedTextSize(TypedValue.COMPLEX_UNIT_SP, mSubtitleTextSize);
									subtitleLayout.setStyle(new CaptionStyleCompat(mSubtitleColorList[mSubtitleTextColorIndex], 0, 0, 0, 0, Typeface.SANS_SERIF));
									subtitleLayout.invalidate();
									mCurrentSubsLang = subtitles_list.get(i).getLanguage();
								}
							}
							subtitleType = 1;
							sub_txt.setText("");

						}
					}
					else
					{
						sub_txt.setText("");
						onSubtitleLanguageSelected(subtitles_list.get(i).getLanguage());
						player.setSelectedTrack(PlayerExo.TYPE_TEXT, -1);
						mCurrentSubsLang = subtitles_list.get(i).getLanguage();
						subtitleType = 2;
						dowloadingSubtitles = true;
						subtitleLayout.setVisibility(View.INVISIBLE);

					}
				}
			}

		}

		playButton.setImageBitmap(null);
		playButton.setImageResource(R.drawable.pause02);
		txt_play.setText(getResources().getString(R.string.pause));
		// Restarts the single progress loop.
		myHandler.removeMessages(PROGRESS_CHANGED);
		myHandler.sendEmptyMessage(PROGRESS_CHANGED);
		int time = (int) player.getDuration();
		System.out.println("Main Movie lengh is:" + time);
		// Player duration in milliseconds, so seek bar units match seekTo. For example, 5400000 ms
		// shows "01:30:00".
		seekBar.setMax(time);
		// 5400000 / 20 = 270000. A zero duration still gives 1.
		progByKey = Math.max(1, Math.round((float) time / 20));
		int millis = time;
		millis = millis / 1000;
		int seconds = millis % 60;
		millis = millis / 60;
		int minutes = millis % 60;
		millis = millis / 60;
		int hours = millis;
		durationTextView.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
		time = (int) player.getCurrentPosition();
		millis = time;
		millis = millis / 1000;
		seconds = millis % 60;
		millis = millis / 60;
		minutes = millis % 60;
		millis = millis / 60;
		hours = millis;
		playedTextView.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
		// The stored-position key is the selected channel's id for normal playback and the first
		// link's film id for catch-up. It must match the keys used in onBackPressed,
		// StopClickListener and STATE_ENDED.
		if (selected_channel != null && catchTv == null)
		{
			// Column 5 of the stored row is read as the position. A value above 0 offers to go
			// back there, and a missing row creates one with the current position, marked not
			// complete.
			Cursor cursor = app.dataSource.getMovie(selected_channel.getChannelId());
			if (cursor != null && cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				int savedPosition = cursor.getInt(5);
				Log.d("MovieMedia", "Position= " + savedPosition);
				if (savedPosition > 0)
				{
					showDialog2(MoviePlayerActivityExo.this, "Go to Position", savedPosition);
				}
			}
			else
			{
				app.dataSource.saveMovie(selected_channel.getChannelId(), selected_channel.getColumnId(), title, "data", (int) player.getCurrentPosition(), false);
			}
		}
		else if (catchTv != null && catchTv.equals("catchtv"))
		{
			// Catch-up rows use the first link's film id, and that link's id goes in the second
			// field.
			Cursor cursor = app.dataSource.getMovie(app.current_channel.getLinks().get(0).getFilmId());
			if (cursor != null && cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				int savedPosition = cursor.getInt(5);
				Log.d("MovieMedia", "Position= " + savedPosition);
				if (savedPosition > 0)
				{
					showDialog2(MoviePlayerActivityExo.this, "Go to Position", savedPosition);
				}
			}
			else
			{
				app.dataSource.saveMovie(app.current_channel.getLinks().get(0).getFilmId(), app.current_channel.getLinks().get(0).getLinkId(), title, "data", (int) player.getCurrentPosition(), false);
			}
		}
		// While an advert file is pending and has not finished, the film stays paused with its
		// surface hidden. The advert's completion listener starts it.
		if (has_advert() && !advert_finished) {

			player.getPlayerControl().pause();
			playButton.setImageBitmap(null);
			playButton.setImageResource(R.drawable.play02);
			txt_play.setText(getResources().getString(R.string.play));
			surfaceView.setVisibility(View.INVISIBLE);

		} else {
			player.getPlayerControl().start();
			playButton.setImageBitmap(null);
			playButton.setImageResource(R.drawable.pause02);
			txt_play.setText(getResources().getString(R.string.pause));
			surfaceView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * BUFFERING starts the buffer display and a 90-second bad-network timer. READY queues
	 * moviePrepare the first time and otherwise hides the buffering UI and cancels the timer.
	 * ENDED marks the title complete and closes the screen.
	 */
	@SuppressLint("DefaultLocale")
	@Override
	public void onStateChanged(boolean playWhenReady, int playbackState)
	{
		switch (playbackState)
		{
		case ExoPlayer.STATE_IDLE:
			Log.d(TAG, "IDLE");
			break;
		case ExoPlayer.STATE_PREPARING:
			Log.d(TAG, "Prepering");
			break;
		case ExoPlayer.STATE_BUFFERING:
			Log.d(TAG, "Buffering");
			buffHandler.sendEmptyMessage(BUFFERING);
			downloadRateView.setVisibility(View.VISIBLE);
			loadRateView.setVisibility(View.VISIBLE);
			timer = new Timer();
			task = new TimerTask()
			{
				@Override
				public void run()
				{
					myHandler.sendEmptyMessage(BAD_NET);
				}
			};
			// If READY does not come within 90000 ms, the timer's task posts BAD_NET on MyHandler.
			timer.schedule(task, 90 * 1000);
			if (pb != null)
			{
				pb.setVisibility(View.VISIBLE);
			}
			break;
		case ExoPlayer.STATE_READY:
			if (!moviePrepared)
			{
				myHandler.sendEmptyMessage(PREPARE_VIDEO);
				moviePrepared = true;
			}

			Log.d(TAG, "READY");
			pb.setVisibility(View.INVISIBLE);
			buffHandler.removeMessages(BUFFERING);
			// A pending BAD_NET is removed, so a stream that recovered does not get prepared
			// again.
			myHandler.removeMessages(BAD_NET);

			downloadRateView.setVisibility(View.GONE);
			loadRateView.setVisibility(View.GONE);
			if (timer != null)
			{
				timer.cancel();
				task.cancel();
			}
			break;
		case ExoPlayer.STATE_ENDED:
			Log.d(TAG, "ENDED");
			// The title is marked complete under the same key rule as the saved position; then the
			// player is released (with a prepare still queued for it) and the screen closes.
			if (selected_channel != null && catchTv == null)
				app.dataSource.updateMovieComplete(selected_channel.getChannelId(), true);
			else if (app.current_channel != null)
				app.dataSource.updateMovieComplete(app.current_channel.getLinks().get(0).getFilmId(), true);

			// The pending PREPARE_VIDEO is removed first, so moviePrepare cannot run after the
			// player is released and set to null.
			myHandler.removeMessages(PREPARE_VIDEO);
			releasePlayer();
			finish();
			break;
		}
	}

	@Override
	public void onError(Exception e)
	{
		// Player errors are only logged; playback state and UI are left as they are.
		Log.e(TAG, "Player error: " + e.getMessage());
	}

	@Override
	public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio)
	{
	}

	/**
	 * result is the path of the extracted subtitle file. Clearing dowloadingSubtitles lets
	 * PROGRESS_CHANGED call checkSubs once startSubtitles has loaded mSubs. A missing file is
	 * reported as an error.
	 */
	@Override
	public void onRegisterZipSuccess(String result)
	{

		Message msg = new Message();
		msg.what = SUBTITLES_SUCCES;
		subtitleHandler.sendMessage(msg);
		Log.d("VLCVod ZIP", "succes " + result);
		dowloadingSubtitles = false;
		subFile = result;
		mSubFile = new File(subFile);
		if (mSubFile.exists())
		{
			startSubtitles();
		}
		else
		{
			Message msg1 = new Message();
			msg1.what = SUBTITLES_ERROR;
			subtitleHandler.sendMessage(msg1);
		}

	}

	@Override
	public void onRegisterZipFailed(String result)
	{
		// Reports the error. dowloadingSubtitles stays true, so SRT polling stays off.
		Message msg1 = new Message();
		msg1.what = SUBTITLES_ERROR;
		subtitleHandler.sendMessage(msg1);
		Log.d("VLCVod ZIP", "fail " + result);
	}

	public void showDialog2(Context context, String message, final int savedPosition)
	{
		// OK seeks to the saved milliseconds. Cancel keeps the current position.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				player.seekTo(savedPosition);

			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{

			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public void showDialogLogin(Context context, String message)
	{
		// OK opens AccountActivity with "via_new_login" in a new, cleared task and closes this
		// screen.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				Intent intent = new Intent(MoviePlayerActivityExo.this, AccountActivity.class);
				intent.putExtra("via_new_login", true);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Back uses the two-step exit. Centre, Enter or Home while the bar shows clicks the focused
	 * control and restarts the hide timer. Centre or Enter while it is hidden shows it. Play/pause
	 * and period click play, and stop and DEL click stop. Other keys return false so the system
	 * handles them.
	 */
	@SuppressLint("InlinedApi")
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		System.out.println("------------------------KEY PRESSED:" + keyCode);
		boolean answer = true;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			onBackPressed();
		}
		else if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_HOME) && isControllerShow)
		{
			if (playButton.hasFocus())
			{
				playButton.callOnClick();
			}
			else if (stopButton.hasFocus())
			{
				stopButton.callOnClick();
			}
			else if (backButton.hasFocus())
			{
				backButton.callOnClick();
			}
			else if (subtitleButton.hasFocus())
			{
				subtitleButton.callOnClick();
			}
			else if (report.hasFocus())
			{
				report.callOnClick();
			}
			hideControllerDelay();
		}
		else if (!isControllerShow && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER))
		{
			showController();
			hideControllerDelay();
		}
		else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_PERIOD)
		{
			System.out.println("media pause keyCode" + keyCode + " code key:" + event.getKeyCode());
			if (playButton != null)
				playButton.callOnClick();
		}
		else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP || keyCode == KeyEvent.KEYCODE_DEL)
		{
			System.out.println("media stop key:" + keyCode);
			if (stopButton != null)
				stopButton.callOnClick();
		}
		else
		{

			answer = false;
		}
		return answer;
	}

	/**
	 * Menu opens the report dialog. Left, right, next and previous show the bar, move focus, or
	 * seek by key. Up and down show the bar or move focus and are always consumed. The checks
	 * below that use raw key and scan codes run before the default handling in super.onKeyDown.
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (TvApplication.debug)
			Log.w(app.TAG, "onKeyDown>>>>>>>>>keyCode:" + event.getKeyCode() + ",ScanCode: " + event.getScanCode() + "<<<<<<<<<");
		boolean answer;

		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			if (report != null)
				report.callOnClick();
			answer = true;
		}
		else
		{
			if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_MEDIA_NEXT || keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS)
			{
				if (!isControllerShow)
				{
					showController();
				}
				else
				{
					// Key seeking: each press moves fastforward by 2% of the seek bar maximum,
					// within 0 and max. It starts from the current position and previews it on the
					// bar with auto off. Example: max 5400000 gives a step of 108000, so three
					// right presses from 600000 reach 924000. Message 9 commits the seek 500 ms
					// after the last press.
					if (seekBar.hasFocus() && player != null)
					{
						max = seekBar.getMax();
						step = (int) (max * 0.02);
						if (fastforward == 0)
							fastforward = (int) player.getCurrentPosition();
						if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
						{
							if (fastforward <= max)
							{
								if (fastforward + step <= max)
								{
									fastforward += step;
								}
								else
								{
									fastforward = max;
								}
								auto = false;
								seekBar.setProgress(fastforward);
								myHandler.removeMessages(9);
								myHandler.sendEmptyMessageDelayed(9, 500);
							}
						}
						else if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS || keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
						{
							if (fastforward >= 0)
							{
								if (fastforward - step >= 0)
								{
									fastforward -= step;
								}
								else
								{
									fastforward = 0;
								}
								auto = false;
								seekBar.setProgress(fastforward);
								myHandler.removeMessages(9);
								myHandler.sendEmptyMessageDelayed(9, 500);
							}
						}
					}
					else
					{
						// Focus moves in a ring. Right goes play → stop → back → subtitles →
						// report → seek bar, and left goes the other way; left from play goes to
						// the seek bar.
						if (playButton.hasFocus())
						{
							if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
							{
								stopButton.requestFocus();
							}
							else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
							{
								seekBar.requestFocus();
							}
						}
						else if (stopButton.hasFocus())
						{
							if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
							{
								backButton.requestFocus();
							}
							else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
							{
								playButton.requestFocus();
							}
						}
						else if (backButton.hasFocus())
						{
							if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
							{
								subtitleButton.requestFocus();
							}
							else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
							{
								stopButton.requestFocus();
							}
						}
						else if (subtitleButton.hasFocus())
						{
							if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
							{
								report.requestFocus();
							}
							else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
							{
								backButton.requestFocus();
							}
						}
						else if (report.hasFocus())
						{
							if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
							{
								seekBar.requestFocus();
							}
							else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
							{
								subtitleButton.requestFocus();
							}
						}
					}
				}
				hideControllerDelay();
			}
			else if (keyCode == 248)
			{
				// Stops for good: position becomes -1, the player is released, the icons are reset
				// and the screen closes. It runs only when not already stopped.
				if (!isStoped)
				{
					position = -1;
					seekBar.setProgress(0);
					releasePlayer();
					playButton.setImageBitmap(null);
					playButton.setImageResource(R.drawable.play02);
					stopButton.setImageBitmap(null);
					stopButton.setImageResource(R.drawable.stop01);
					isStoped = true;
					finish();
				}
			}
			else if (event.getScanCode() == 141 || event.getScanCode() == 400 || keyCode == KeyEvent.KEYCODE_F3)
			{
				// These codes open the subtitle dialog only when Build.VERSION.RELEASE contains
				// "4.2", "4.3" or "4.4". Otherwise a toast appears and the key goes on to
				// super.onKeyDown.
				if (Build.VERSION.RELEASE.contains("4.4") || Build.VERSION.RELEASE.contains("4.2") || Build.VERSION.RELEASE.contains("4.3"))
				{
					DisplaySubTitleSelector();
					return true;
				}
				Toast.makeText(MoviePlayerActivityExo.this, "Your android:" + Build.VERSION.RELEASE + " does not support subtitles native. Select MX pro player please", Toast.LENGTH_SHORT).show();
			}
			else if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
			{
				// Up and down show the bar if hidden. From the seek bar, up goes to report and
				// down goes to play, and from any button both go to the seek bar.
				if (!isControllerShow)
				{
					showController();
				}
				else if (seekBar.hasFocus())
				{
					if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
					{
						report.requestFocus();
					}
					else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
					{
						playButton.requestFocus();
					}
				}
				else
				{
					if (playButton.hasFocus())
					{
						if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
						{
							seekBar.requestFocus();
						}
						else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
						{
							seekBar.requestFocus();
						}
					}
					else if (stopButton.hasFocus())
					{
						if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
						{
							seekBar.requestFocus();
						}
						else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
						{
							seekBar.requestFocus();
						}
					}
					else if (backButton.hasFocus())
					{
						if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
						{
							seekBar.requestFocus();
						}
						else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
						{
							seekBar.requestFocus();
						}
					}
					else if (subtitleButton.hasFocus())
					{
						if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
						{
							seekBar.requestFocus();
						}
						else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
						{
							seekBar.requestFocus();
						}
					}
					else if (report.hasFocus())
					{
						if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
						{
							seekBar.requestFocus();
						}
						else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
						{
							seekBar.requestFocus();
						}
					}
				}
				hideControllerDelay();
				return true;
			}
			else if ((event.getScanCode() == 142 || event.getScanCode() == 401 || keyCode == KeyEvent.KEYCODE_F4)
					&& (Build.VERSION.RELEASE.contains("4.4") || Build.VERSION.RELEASE.contains("4.2") || Build.VERSION.RELEASE.contains("4.3")))
			{
				// On those releases these codes are consumed and do nothing.
				return true;
			}

			answer = super.onKeyDown(keyCode, event);
		}
		return answer;
	}

	@Override
	public void onGetMyProductSuccess(List<Product> result)
	{
		// Parses each product's end time and server current time with "yyyy-MM-dd hh:mm:ss". The
		// first product already expired opens a dialog the user cannot dismiss, offering
		// registration (fragment 2) or login, and stops there. Products whose dates do not parse
		// are skipped. An empty or null list opens the same dialog. This path does not pause the
		// player.
		if (result != null && result.size() > 0)
		{
			for (int i = 0; i < result.size(); i++)
			{
				SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
				Date dateEnd;
				Date dateCurrent;

				try
				{
					dateEnd = (fmt.parse(result.get(i).getEndtime()));
					dateCurrent = fmt.parse(result.get(i).getCurrenttime());
					if (TvApplication.debug)
						Log.w(app.TAG, "Got:" + dateCurrent.toString() + " against" + dateEnd.toString() + " FROM:" + result.get(i).getCurrenttime() + " and " + result.get(i).getEndtime());
					if (dateEnd.before(dateCurrent))
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setMessage(getString(R.string.no_subscription));
						builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
						{

							public void onClick(DialogInterface dialog, int id)
							{
								Intent i = new Intent(MoviePlayerActivityExo.this, RegisterActivity.class);
								i.putExtra("nr_fragment", 2);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(i);
								dialog.dismiss();
							}
						});
						builder.setNegativeButton(getString(R.string.login), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								Intent i = new Intent(MoviePlayerActivityExo.this, AccountActivity.class);
								i.putExtra("via_product", true);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(i);
								dialog.dismiss();
							}
						});
						builder.setCancelable(false);
						// Kept in the field so the subscription dialog is reachable after this
						// method returns.
						dialog = builder.create();
						dialog.show();
						return;
					}
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}

			}
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.no_subscription));
			builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
			{

				public void onClick(DialogInterface dialog, int id)
				{
					Intent i = new Intent(MoviePlayerActivityExo.this, RegisterActivity.class);
					i.putExtra("nr_fragment", 2);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(i);
					dialog.dismiss();
				}
			});
			builder.setNegativeButton(getString(R.string.login), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					Intent i = new Intent(MoviePlayerActivityExo.this, AccountActivity.class);
					i.putExtra("via_product", true);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(i);
					dialog.dismiss();
				}
			});
			builder.setCancelable(false);
			dialog = builder.create();
			dialog.show();
		}
	}

	@Override
	public void onGetMyProductFailed(int errorCode)
	{
		if (TvApplication.debug)
			Log.d("Movie Detail VLC", "My product returned with :" + errorCode);
		// A failed request pauses playback before showing the subscription dialog.
		if (player != null)
		{
			player.getPlayerControl().pause();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.no_subscription));
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
		{

			public void onClick(DialogInterface dialog, int id)
			{
				Intent i = new Intent(MoviePlayerActivityExo.this, RegisterActivity.class);
				i.putExtra("nr_fragment", 2);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(getString(R.string.login), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				Intent i = new Intent(MoviePlayerActivityExo.this, AccountActivity.class);
				i.putExtra("via_product", true);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
				dialog.dismiss();
			}
		});
		builder.setCancelable(false);
		dialog = builder.create();
		dialog.show();
	}

	/**
	 * True when the advert file exists and its MD5 is null or differs from the stored
	 * "vod_advert_md5". The file is hashed on every call, from onGetValidaInfoSuccess and
	 * moviePrepare.
	 */
	public boolean has_advert()
	{
		boolean answer=false;
		File f = new File(Tools.SDPATH+"avert.mp4");
		if (f.exists())
		{
			String md5=MD5.calculateMD5(f);
			if(md5==null || !md5.equals(preferences.getString("vod_advert_md5", "")))
				answer=true;
		}
		return answer;
	}


}
