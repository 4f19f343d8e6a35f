/*
 * Drives the loading screen as a chain of messages: each message sets the status text and progress
 * bar and may start the next step, from server check and login through the live and VOD channel
 * scans to image download and the move to YakkaHome. downloadImages and downloadVodXml each walk a
 * list one request at a time, starting the next item from the previous reply, and report progress
 * by posting messages back to a handler. The finished flag, shared by downloadImages and the
 * VOD-finish case, lets MESSAGE_FINISH be posted by only one of them. Messages are acted on only
 * while the weak reference to the activity is still set.
 */
package com.galronor.handlers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.ImageRequest;
import com.drarilin.lib.ForceConstant;
import com.drarilin.lib.VolleyQueue;
import com.drarilin.lib.entity.Channel;
import com.drarilin.lib.entity.EpgColumn;
import com.drarilin.lib.entity.Image;
import com.drarilin.lib.request.EpgListRequest;
import com.drarilin.lib.tools.Log;
import com.drarilin.lib.tools.Tools;
import com.galronor.R;
import com.galronor.activities.LoadActivity;
import com.galronor.activities.YakkaHome;
import com.galronor.application.TvApplication;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LoadingHandler extends Handler {

	/**
	 * Codes carried in msg.what; handleMessage switches on them, and any code it does not list is
	 * ignored.
	 */
	public final static int MESSAGE_INTERNET = 1;
	public final static int MESSAGE_WHEATER = 2;
	public final static int MESSAGE_LOGIN = 3;
	public final static int MESSAGE_UPDATE = 4;
	public final static int MESSAGE_UPDATE_2 = 5;
	public final static int MESSAGE_LOADING = 6;
	public final static int MESSAGE_VOD = 7;
	public final static int MESSAGE_IMG = 8;
	public final static int MESSAGE_FINISH = 9;
	public final static int MESSAGE_DEBUG = 10;
	public final static int MESSAGE_NONET = 11;
	public final static int MESSAGE_SERVER = 12;
	public final static int MESSAGE_CHANGE = 2000;
	public final static int MESSAGE_CHANGE_SIZE = 51;
	public final static int MESSAGE_CHANGE_PROGRESS = 52;
	public final static int MESSAGE_LOAD_LIVE = 50;
	/**
	 * Delay in milliseconds between promo image changes in the MESSAGE_CHANGE case.
	 */
	private final int TIME = 3000;
	public final static int MESSAGE_SCAN_LIVE = 100;
	public final static int MESSAGE_SCAN_VOD = 101;
	public final static int MESSAGE_SCAN_LIVE_FINISH = 102;
	public final static int MESSAGE_SCAN_VOD_FINISH = 103;
	public final static int MESSAGE_SCAN_REQUEST = 104;
	public final int[] promos = new int[] {};
	public TextView loadingText;
	/**
	 * Index into promos for the next image shown by MESSAGE_CHANGE.
	 */
	int promNumber = 0;
	private WeakReference<LoadActivity> weakActivity;
	private ProgressBar loadingProgres;
	private ImageView imgProm;
	private LoadActivity activity;
	private TvApplication app;
	private Context context;
	/**
	 * Shared output list of get_vod_channels, written by its recursive calls as well.
	 */
	ArrayList<String> xmlList = new ArrayList<String>();
	/**
	 * Output list of getImage; getList copies it into its own result.
	 */
	ArrayList<Image> imgvodCol = new ArrayList<Image>();
	ArrayList<String> vodXmls;
	int nrScanLive = 0;
	int nrRequestsScanLive = 0;
	int nrScanVod = 0;
	int nrRequestsScanVod = 0;
	/**
	 * Counts downloadVodXml calls since the last MESSAGE_SCAN_LIVE_FINISH, which resets it to 0.
	 */
	int vodCont = 0;
	
	/**
	 * Set once MESSAGE_FINISH has been posted, either at the end of the image chain or from
	 * MESSAGE_SCAN_VOD_FINISH; only downloadImages checks it.
	 */
	private boolean finished = false;

	/**
	 * The activity is dereferenced at once, so it must not be null, and its application must be a
	 * TvApplication or the cast fails.
	 */
	public LoadingHandler(LoadActivity activity, ProgressBar loadingProgres,
			TextView loadingText, ImageView prom) {

		super();
		weakActivity = new WeakReference<LoadActivity>(activity);
		context = weakActivity.get();
		app = (TvApplication) weakActivity.get().getApplication();
		this.activity = weakActivity.get();
		this.loadingProgres = loadingProgres;
		this.loadingText = loadingText;
		imgProm = prom;

	}

	/**
	 * Fetches img[id] from ForceConstant.SERVER_PATH plus its URL and saves it through
	 * Tools.saveToSdCard under its name and dir; the next call is made from the reply, so
	 * downloads run strictly one after another. For three images the chain queues ids 0, 1 and 2,
	 * posts three MESSAGE_SCAN_REQUEST, and the call with id 3 posts MESSAGE_FINISH.
	 */
	public void downloadImages(final ArrayList<Image> img, final int id, final Handler handler) {

		String serverimage = ForceConstant.SERVER_PATH;

		if (id < img.size()) {

			ImageRequest imageRequest = new ImageRequest(serverimage + img.get(id).getUrl(), null, null,

					new Response.Listener<Bitmap>() {
						@Override
						public void onResponse(Bitmap response) {
							Tools.saveToSdCard(response, img.get(id).getName(), img.get(id).getDir());
							Message ms = new Message();
							ms.what = MESSAGE_SCAN_REQUEST;
							handler.sendMessage(ms);
							downloadImages(img, id + 1, handler);
						}
					}, 0, 0, null,

					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// A failed download still counts toward progress and moves on, so one
							// bad image does not stop the chain.
							Message ms = new Message();
							ms.what = MESSAGE_SCAN_REQUEST;
							handler.sendMessage(ms);
							downloadImages(img, id + 1, handler);
						}
					});

			VolleyQueue.getRequestQueue().add(imageRequest);

		} else {

			// Keeps a second MESSAGE_FINISH from being posted when MESSAGE_SCAN_VOD_FINISH has
			// already queued one.
			if (!finished) {
				Message ms = new Message();
				ms.what = MESSAGE_FINISH;
				handler.sendMessage(ms);
				finished  = true;
			} 

		}

	}

	@Override
	public void handleMessage(Message msg) {

		super.handleMessage(msg);
		Bundle bundle = null;

		// Once the activity has been collected, every message is dropped.
		if (weakActivity.get() != null) {
			switch (msg.what) {

			case MESSAGE_INTERNET:
				loadingText.setText(app.getResources().getString(R.string.checking_server));
				loadingProgres.setProgress(10);
				activity.doCheckServer();
				break;

			case MESSAGE_WHEATER:
				loadingProgres.setProgress(60);
				break;
			case MESSAGE_LOGIN:
				loadingText.setText(app.getResources().getString(R.string.check_update));
				loadingProgres.setProgress(40);
				break;
			case MESSAGE_UPDATE:
				loadingText.setText(app.getResources().getString(R.string.updatedot));
				loadingProgres.setProgress(80);
				break;
			case MESSAGE_UPDATE_2:
				loadingText.setText(app.getResources().getString(R.string.loadingdot));
				loadingProgres.setProgress(100);
				break;
			case MESSAGE_LOADING:
				loadingText.setText(app.getResources().getString(R.string.loading));
				// These cases add to the current value instead of setting it, so how far the bar
				// moves depends on how many such messages arrive.
				loadingProgres.setProgress(loadingProgres.getProgress() + 2);
				break;
			case MESSAGE_VOD:
				loadingText.setText("Download Vod Images");
				loadingProgres.setProgress(loadingProgres.getProgress() + 1);
				break;
			case MESSAGE_IMG:
				loadingText.setText("Download Images");
				loadingProgres.setProgress(loadingProgres.getProgress() + 2);
				break;
			case MESSAGE_FINISH:
				loadingText.setText("FINISH");
				loadingProgres.setProgress(loadingProgres.getMax());
				// Storing img_downloaded as true makes later runs skip the image chain in
				// MESSAGE_SCAN_VOD_FINISH.
				app.getEditor().putBoolean("img_downloaded", true);
				app.getEditor().apply();
				Intent i = new Intent(activity, YakkaHome.class);
				activity.startActivity(i);
				activity.finish();
				// This stops the promo rotation, which reposts itself.
				removeMessages(MESSAGE_CHANGE);
				break;
			case MESSAGE_DEBUG:
				loadingText.setText("DEBUG");
				loadingProgres.setProgress(loadingProgres.getProgress() + 2);
				break;
			case MESSAGE_NONET:
				Toast.makeText(context, context.getText(R.string.no_internet), Toast.LENGTH_LONG).show();
				activity.start_settings();
				break;
			case MESSAGE_SERVER:
				loadingText.setText(app.getResources().getString(R.string.check_user));
				loadingProgres.setProgress(10);
				activity.doCheckLogin();
				// Text and progress are both set twice in this one call, so once it returns the
				// bar shows 100 and the loadingdot text unless doCheckLogin changes them directly.
				loadingText.setText(app.getResources().getString(R.string.loadingdot));
				loadingProgres.setProgress(100);
				break;
			case MESSAGE_CHANGE:
				// Without promos there is nothing to show or rotate.
				if (promos.length == 0)
					break;
				imgProm.setImageResource(promos[promNumber]);
				// promNumber runs from 0 to length - 1 and then wraps to 0; with three promos the
				// order is 0, 1, 2, 0.
				if (promNumber <= promos.length - 2)
					promNumber++;
				else
					promNumber = 0;
				// Reposting itself keeps the rotation going every TIME ms until MESSAGE_FINISH
				// removes the pending message.
				sendEmptyMessageDelayed(MESSAGE_CHANGE, TIME);
				break;
			case MESSAGE_CHANGE_PROGRESS:
				// Sets the bar from the "progress" int in the message data; without that key the
				// bar is left as it is.
				bundle = msg.getData();
				if (bundle != null) {
					if (bundle.containsKey("progress"))
						loadingProgres.setProgress(bundle.getInt("progress"));
				}
				break;
			case MESSAGE_CHANGE_SIZE:
				// Sets the bar's maximum from the "size" int in the message data; without that key
				// the maximum is unchanged.
				bundle = msg.getData();
				if (bundle != null) {
					if (bundle.containsKey("size"))
						loadingProgres.setMax(bundle.getInt("size"));
				}
				break;
			case MESSAGE_SCAN_LIVE:
				nrScanLive++;
				loadingText.setText("SCAN TV XML");
				loadingProgres.setProgress(loadingProgres.getProgress() + 1);
				break;
			case MESSAGE_SCAN_REQUEST:
				loadingProgres.setProgress(loadingProgres.getProgress() + 1);
				break;
			case MESSAGE_SCAN_VOD:
				loadingText.setText("SCAN MOVIE XML");
				loadingProgres.setProgress(loadingProgres.getProgress() + 1);
				break;
			case MESSAGE_SCAN_LIVE_FINISH:
				// Resets the counter that downloadVodXml checks before posting
				// MESSAGE_SCAN_VOD_FINISH, then prunes the live columns through
				// Tools.clean_all_empty_channels against the live channel map before the activity
				// requests the VOD list.
				vodCont = 0;
				loadingText.setText("SCAN MOVIE XML");
				loadingProgres.setProgress(0);
				app.LiveCloumnList = Tools.clean_all_empty_channels(app.LiveCloumnList, app.LiveChannelListMap);
				activity.get_vod_list();
				break;
			case MESSAGE_SCAN_VOD_FINISH:
				nrScanVod++;
				loadingText.setText("SCAN IMAGES");
				// When images are still needed, the bar's maximum becomes the image count so each
				// MESSAGE_SCAN_REQUEST moves it one step; with 40 images the bar fills after 40
				// replies. Otherwise the screen finishes at once, and finished is set so
				// downloadImages will not post again.
				if (!app.getPreferences().getBoolean("img_downloaded", true)) {
					loadingProgres.setMax(app.img_list.size());
					loadingProgres.setProgress(0);
					Log.d("LoadingHandler scan images %d",app.img_list.size());
					downloadImages(app.img_list, 0, this);

				} else {
					Message ms = new Message();
					ms.what = MESSAGE_FINISH;
					sendMessage(ms);
					finished= true;
				}

				break;
			}
		}
	}

	/**
	 * Loads the EPG list at xmls[id], stores its channels in VodChannelListMap under the column
	 * URL, and moves on to id + 1 from the success callback; only that callback is set, so the
	 * chain advances only on success. Each call posts MESSAGE_SCAN_VOD and increments vodCont.
	 */
	void downloadVodXml(final ArrayList<String> xmls, final int id) {

		vodCont++;
				
		Message ms1 = new Message();
		ms1.what = MESSAGE_SCAN_VOD;
		sendMessage(ms1);
		if (id < xmls.size()) {
			EpgListRequest epgList = new EpgListRequest(xmls.get(id), 1);
			epgList.setOnGetEpgListListener(new EpgListRequest.OnGetEpgListListener() {
				@Override
				public void onGetEpgSuccess(List<Channel> channels, String columnUrl) {
					app.VodChannelListMap.put(columnUrl, channels);
					downloadVodXml(xmls, id + 1);
				}

			});
			epgList.startRequest();
		} else {
			// The end check compares vodCont with the vodXmls field, not with xmls; for three URLs
			// started at id 0 with vodCont at 0, the fourth call sees vodCont 4 and posts
			// MESSAGE_SCAN_VOD_FINISH.
			if(vodCont>=vodXmls.size()){
				Message ms = new Message();
				ms.what = MESSAGE_SCAN_VOD_FINISH;
				sendMessage(ms);
			}	
		}
	}

	/**
	 * Keeps only images whose file at Tools.SDPATH + dir + "/" + name + ".png" is missing or empty
	 * and whose URL is non-empty, so images already on storage and images without a source are
	 * both skipped.
	 */
	ArrayList<Image> verificaImages(ArrayList<Image> imgs) {
		ArrayList<Image> imgToDownload = new ArrayList<Image>();
		for (int i = 0; i < imgs.size(); i++) {

			String file_path = Tools.SDPATH + imgs.get(i).getDir() + "/" + imgs.get(i).getName() + ".png";

			File file = new File(file_path);
			if (!file.exists() || file.length() == 0) {

				if(imgs.get(i).getUrl() != null && !imgs.get(i).getUrl().equals(""))
					imgToDownload.add(imgs.get(i));
			}
		}
		return imgToDownload;
	}

	// prepara lista de imagini pentru download
	ArrayList<Image> getList() {

		// Live images come first, under live_img; the count keeps rising past 1000, but only the
		// first 1000 columns are added.
		ArrayList<Image> images = new ArrayList<Image>();
		int count = 0;

		String liveDirectory = "live_img";
		for (EpgColumn liveCategory : app.LiveCloumnList) {
			count++;
			if (count <= 1000)
				images.add(new Image(liveDirectory, liveCategory.getColumnId(), liveCategory.getColumnImage()));
		}

		// getImage appends the VOD entries to the imgvodCol field, which is then copied into the
		// result; entries from earlier calls stay in that field.
		getImage(app.VodCloumnList, "");
		images.addAll(imgvodCol);

		if(TvApplication.debug)
			Log.d("LoadingHandler GET LIST %s", "Final");

		return images;
	}

	// adauga lista de imagini pt vod
	void getImage(List<EpgColumn> vodCategory, String vodDirectory) {
		// A null or empty list adds nothing; with vodDirectory "" every entry goes under
		// "vod_img/", and, as in getList, only the first 1000 are added.
		if (vodCategory != null && vodCategory.size() > 0) {
			int count = 0;
			String folder = "vod_img/";

			for (EpgColumn category : vodCategory) {
				count = count + 1;
				if (count <= 1000)
					imgvodCol.add(new Image(folder + vodDirectory, category.getColumnId(), category.getColumnImage()));
			}
		}
	}

	// lista de xml-uri vod
	private ArrayList<String> get_vod_channels(List<EpgColumn> list) {
		// Walks the tree depth first, adding each column's non-empty URL before recursing into its
		// lower columns; recursive calls write into the same xmlList field, so their return values
		// are not needed, and the list returned is that field itself.
		if (list != null) {
			for (EpgColumn epg : list) {
				if (epg.getColumnUrl() != null && !epg.getColumnUrl().contentEquals("")) {
					xmlList.add(epg.getColumnUrl());
				}
				if (epg.getLowerColumn() != null && epg.getLowerColumn().size() > 0) {
					get_vod_channels(epg.getLowerColumn());
				}
			}
		}
		return xmlList;
	}

}
