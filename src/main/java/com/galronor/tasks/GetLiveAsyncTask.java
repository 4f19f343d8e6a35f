/*
 * Loads the live channel tree. After checking the connection and the login data, it queues a POST
 * to the server's /epg path, and the rest happens in the reply callback. The reply is saved under
 * the live_name preference, parsed into app.LiveCloumnList, and turned into app.xml_list of
 * sub-channel URLs. Those URLs are fetched one after another into app.LiveChannelListMap, while
 * app.img_list is filled by the image check. The Handler receives LOAD_LIVE, SCAN_LIVE,
 * CHANGE_SIZE, one CHANGE_PROGRESS per URL, then SCAN_LIVE_FINISH. The cancel flag is read only
 * inside the reply callback.
 */
package com.galronor.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.drarilin.lib.ForceConstant;
import com.drarilin.lib.VolleyQueue;
import com.drarilin.lib.entity.Channel;
import com.drarilin.lib.entity.EpgColumn;
import com.drarilin.lib.entity.Image;
import com.drarilin.lib.parser.SaxPersonService;
import com.drarilin.lib.request.EpgListRequest;
import com.drarilin.lib.tools.CNRequest;
import com.drarilin.lib.tools.Log;
import com.drarilin.lib.tools.Tools;
import com.galronor.application.TvApplication;
import com.galronor.handlers.LoadingHandler;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetLiveAsyncTask extends AsyncTask<String, Integer, Integer> {
	private Context context;
	private Handler handler;
	TvApplication app;
	private boolean cancel=false;
	/**
	 * Most logs here test only this flag, so they print while it is true. The error log also needs
	 * TvApplication.debug.
	 */
	private boolean debug=true;
	private ProgressBar loadingProgres;


	public GetLiveAsyncTask(Context context, Handler handler, ProgressBar Pb) {
        this.context = context;
        this.handler = handler;
		app = (TvApplication) context.getApplicationContext();
		loadingProgres = Pb;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {

	}

	@Override
	protected void onPostExecute(Integer result) {

	}

	/**
	 * Fetches the channel XMLs one at a time. The next request starts only from the success
	 * callback, so if one URL never succeeds the chain stops and MESSAGE_SCAN_LIVE_FINISH is not
	 * sent. MESSAGE_CHANGE_PROGRESS carries the current index. An empty list sends
	 * MESSAGE_SCAN_LIVE_FINISH at once.
	 */
	void downloadLiveXml(final ArrayList<String> xmls, final int id)  {
		if (id < xmls.size()) {
			Message ms = new Message();
			ms.what = LoadingHandler.MESSAGE_CHANGE_PROGRESS;
			Bundle data = new Bundle();
			data.putInt("progress", id);
			ms.setData(data);
			handler.sendMessage(ms);
			EpgListRequest epgList = new EpgListRequest(xmls.get(id), 0);
			epgList.setOnGetEpgListListener(new EpgListRequest.OnGetEpgListListener() {
				public void onGetEpgSuccess(List<Channel> channels, String columnUrl) {
					// The map is keyed by the URL that the request reports. The next request
					// starts only after this put.
					app.LiveChannelListMap.put(columnUrl, channels);
					downloadLiveXml(xmls, id + 1);
				}
			});
			epgList.startRequest();
		} else {
			Message ms = new Message();
			ms.what = LoadingHandler.MESSAGE_SCAN_LIVE_FINISH;
			handler.sendMessage(ms);
		}

	}

	/**
	 * Only queues the POST and returns 0. The response is handled later, so the return value says
	 * nothing about whether the download worked. MESSAGE_NONET means no connection, also sent when
	 * the request fails or its reply cannot be read, MESSAGE_SERVER means missing login data, and
	 * MESSAGE_LOAD_LIVE means the request was queued.
	 */
	@Override
	protected Integer doInBackground(String... params) {

		if(!TvApplication.hasConnection()){
			handler.sendEmptyMessage(LoadingHandler.MESSAGE_NONET);
			return 1;
		}

		// Checks loginInfo.getKey(), while getParams sends app.authorizedKey, which this check
		// does not cover.
		if (app.loginInfo==null||app.loginInfo.getUserName()==null||app.loginInfo.getKey()==null) {

			handler.sendEmptyMessage(LoadingHandler.MESSAGE_SERVER);

			return 1;
		}

		handler.sendEmptyMessage(LoadingHandler.MESSAGE_LOAD_LIVE);

		String epgCloumnUrl= ForceConstant.SERVER_PATH + "/epg";
		CNRequest epgCloumnReq = new CNRequest(Request.Method.POST, epgCloumnUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {

				// A null reply or a set cancel flag sends nothing to the Handler, so no finish
				// message follows.
				if(result!=null&&!cancel){

					Tools.initSdcard();

					if(app.LiveCloumnList!=null&&app.LiveCloumnList.size()>0&&!cancel){
						// The old column files are removed and the list emptied before the new
						// reply is parsed. If parsing then fails, the list stays empty.
						Tools.delete_all_old(app.LiveCloumnList);
						if( debug) Log.d("GetLiveAsyncTask deleting all old channels");
						app.LiveCloumnList.clear();
					}

					if (debug) Log.d("GetLiveAsyncTask get live got me:"+result);

					try {
						ByteArrayInputStream is = new ByteArrayInputStream(result.getBytes("UTF-8"));
						//write to SD card.
						Tools.write2SDFromInput(ForceConstant.XML_dir, TvApplication.getPreferences().getString("live_name", ""), is);
						// reset() moves the byte stream back to its mark, position 0 unless
						// something marked it. This lets the parser read the reply again after it
						// has been written to storage.
						is.reset();

						EpgColumn rootColumn = SaxPersonService.readColumnXML(is);
						if (rootColumn.getLowerColumn() != null && rootColumn.getLowerColumn().size() > 0&&!cancel) {
							Tools.delete_all_old(rootColumn.getLowerColumn());
							// Only a root with child columns replaces the list, and the children
							// pass through clean_all_empty first.
							app.LiveCloumnList = Tools.clean_all_empty(rootColumn.getLowerColumn());
						}

						if (!cancel&&app.LiveCloumnList != null && app.LiveCloumnList.size() > 0) {
							// The old list is emptied, and then the field is pointed at a new list
							// built from the columns.
							app.xml_list.clear();
							app.xml_list = Tools.get_all_subchannels(app.LiveCloumnList);


							final ArrayList<Image> tmp_img_list = Tools.scan_all_images(ForceConstant.live_img_dir, app.LiveCloumnList);

							// The XML chain is started next, and only afterwards does checkImages
							// run and fill app.img_list.
							handler.sendEmptyMessage(LoadingHandler.MESSAGE_SCAN_LIVE);

							Message ms = new Message();
							// The maximum is the image count, while CHANGE_PROGRESS carries the
							// XML index. With 3 URLs and 20 images, the bar gets size 20 and
							// progress values 0, 1 and 2.
							ms.what = LoadingHandler.MESSAGE_CHANGE_SIZE;//max progress
							Bundle data = new Bundle();
							data.putInt("size", tmp_img_list.size());
							ms.setData(data);
							handler.sendMessage(ms);


							//request xmls
							downloadLiveXml(app.xml_list, 0);

							//request images
							app.img_list=Tools.checkImages(tmp_img_list, loadingProgres);

						}

					} catch (UnsupportedEncodingException e) {
						// UTF-8 is a charset that every Java platform must support, so getBytes
						// does not throw here in practice.
						e.printStackTrace();
					}catch (Exception e) {
						e.printStackTrace();
						if (TvApplication.debug && debug)  Log.d("GetLiveAsyncTask ERROR 1 %s", "err1 - "+e.getMessage());
						// Any failure in writing or parsing is reported as MESSAGE_NONET, the same
						// as having no connection.
						handler.sendEmptyMessage(LoadingHandler.MESSAGE_NONET);
					}

				}else if (debug) {

					Log.d("GetLiveAsyncTask null answer!!!");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				if (debug) Log.d("GetLiveAsyncTask RESPONSE %s", "Error"+volleyError.getMessage());
				// Reached when the request still fails after its retries, and reported as having
				// no network.
				handler.sendEmptyMessage(LoadingHandler.MESSAGE_NONET);
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley calls this while building the POST body. The epgname default here is
				// live, while the file write above uses an empty string as its default name.
				Map<String, String> params = new HashMap<String, String>();

				params.put("epgname", TvApplication.getPreferences().getString("live_name", "live"));
				params.put("username", app.loginInfo.getUserName());
				params.put("key", app.authorizedKey);
				return params;
			}

		};
		{
			epgCloumnReq.setPriority(Request.Priority.IMMEDIATE);
			// Sets a 30 s timeout and up to 3 retries before onErrorResponse runs.
			epgCloumnReq.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1f));
			VolleyQueue.getRequestQueue().add(epgCloumnReq);
		}

		return 0;


	}


	/**
	 * Only sets the flag read in onResponse. The queued request and any running XML chain carry
	 * on.
	 */
	public void cancel(){
		cancel=true;
	}

}
