/*
 * Loads the channel list for one column and hands it to a listener, reading a cached XML file when
 * one exists and otherwise fetching it with a POST request. A non-empty parsed list is also stored
 * in the application's live or VOD channel map under the column path, chosen by the type. The
 * network path saves the response to the cache location before parsing it, so the next call can
 * read it from disk. Call setOnGetEpgListListener before startRequest, since the listener field is
 * read when results arrive.
 */
package com.drarilin.lib.request;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.drarilin.lib.ForceApplication;
import com.drarilin.lib.ForceConstant;
import com.drarilin.lib.VolleyQueue;
import com.drarilin.lib.entity.Channel;
import com.drarilin.lib.parser.ChannelParser;
import com.drarilin.lib.tools.CNRequest;
import com.drarilin.lib.tools.Log;
import com.drarilin.lib.tools.Tools;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the Volley error listener for every request it sends.
 */
public class EpgListRequest implements Response.ErrorListener {

	/**
	 * May stay null; every success path checks it before calling back.
	 */
	OnGetEpgListListener getEpgListener = null;
	String columnUrl;
	int type;
	ForceApplication application = ForceApplication
			.getApplication();

	/**
	 * The path is appended both to the cache file path and to the request URL, and type 0 or 1
	 * picks the map that gets the result.
	 */
	public EpgListRequest(String path, int type) {
		this.columnUrl = path;
		this.type = type;
	}

	public void setOnGetEpgListListener(OnGetEpgListListener listener) {
		getEpgListener = listener;
	}

	public void startRequest() {

		// An empty server base is refilled from the saved "cms_url" preference. If that is blank
		// too, the URL below is built on an empty base.
		if (ForceConstant.SERVER_PATH.contentEquals("")) {
			if (ForceApplication.debug) {
				Log.d("EpgCloumnRequest invalid url");
			}
			// check if sharedPrefernces has anything to fix it up
			if (!ForceApplication.getPreferences().getString("cms_url", "")
					.contentEquals("")) {
				ForceConstant.SERVER_PATH = ForceApplication.getPreferences()
						.getString("cms_url", "");
				if (ForceApplication.debug) {
					Log.d("Url becacame %s", ForceConstant.SERVER_PATH);
				}
			} else {
				if (ForceApplication.debug) {
					Log.d("Also preferences is blank??");
				}

			}

		}

		String file_path = Tools.SDPATH + ForceConstant.XML_dir + columnUrl;
		// For example, a SERVER_PATH of "S" and a columnUrl of "/12" give "S/channel/12".
		final String uri = ForceConstant.SERVER_PATH + "/channel" + columnUrl;

		var file = new File(file_path);
		// A zero-length cache file counts as missing and goes straight to the network.
		if (file.exists() && file.length() != 0) {
			// Any exception from opening, parsing, storing or the listener callback drops into the
			// catch below, which fetches the list from the server instead.
			try (var fis = new FileInputStream(file)) {
				var in = new BufferedInputStream(fis);
				var channelParser = new ChannelParser();
				List<Channel> channelList = channelParser.parse(in);

				// An empty list is not stored in either map, but the listener still receives it.
				if (channelList.size() > 0) {
					// A type other than 0 or 1 stores nothing and only notifies the listener.
					if (this.type == 0) {
						ForceApplication.getApplication().LiveChannelListMap
								.put(this.columnUrl, channelList);
					}
					if (this.type == 1) {
						ForceApplication.getApplication().VodChannelListMap
								.put(this.columnUrl, channelList);
					}
				}
				if (getEpgListener != null) {
					getEpgListener.onGetEpgSuccess(channelList, columnUrl);
				}

			} catch (Exception e) {
				var request = new CNRequest(Request.Method.POST, uri,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String result) {

								InputStream inputStream = null;

								try {
									inputStream = new ByteArrayInputStream(
											result.getBytes("UTF-8"));
									// The write is given the same XML_dir and columnUrl pair that
									// the cache path above is built from.
									Tools.write2SDFromInput(
											ForceConstant.XML_dir,
											columnUrl, inputStream);
									// A ByteArrayInputStream rewinds to its start, so the parser
									// reads the same bytes the write just consumed.
									inputStream.reset();

									var channelParser = new ChannelParser();
									List<Channel> channelList = channelParser
											.parse(inputStream);

									if (channelList.size() > 0) {
										if (type == 0) {
											ForceApplication
													.getApplication().LiveChannelListMap
													.put(columnUrl, channelList);
										}
										if (type == 1) {
											ForceApplication
													.getApplication().VodChannelListMap
													.put(columnUrl, channelList);
										}
									}

									if (getEpgListener != null) {
										getEpgListener.onGetEpgSuccess(
												channelList, columnUrl);
									}

								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						}, this) {

					// Volley calls this while building the request body, so the user name and key
					// are read at send time, not when the request is created.
					@Override
					protected Map<String, String> getParams()
							throws AuthFailureError {
						Map<String, String> params = new HashMap<String, String>();
						params.put("username",
								application.loginInfo.getUserName());
						params.put("key", application.authorizedKey);
						return params;
					}
				};

				request.setPriority(Request.Priority.IMMEDIATE);
				// The timeout starts at 30 seconds, with up to 5 retries, each lengthening the
				// timeout by the backoff multiplier.
				request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 5,
						DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
				VolleyQueue.getRequestQueue().add(request);

			}
		} else {
			var request = new CNRequest(Request.Method.POST, uri,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String result) {
							if (ForceApplication.debug) {
								Log.d("EpgListReq got back %s", result);
							}
							InputStream inputStream = null;

							try {
								inputStream = new ByteArrayInputStream(
										result.getBytes("UTF-8"));
								Tools.write2SDFromInput(ForceConstant.XML_dir,
										columnUrl, inputStream);
								inputStream.reset();

								var channelParser = new ChannelParser();
								List<Channel> channelList = channelParser
										.parse(inputStream);

								if (channelList.size() > 0) {
									if (type == 0) {
										ForceApplication
												.getApplication().LiveChannelListMap
												.put(columnUrl, channelList);
									}
									if (type == 1) {
										ForceApplication
												.getApplication().VodChannelListMap
												.put(columnUrl, channelList);
									}
								}

								if (getEpgListener != null) {
									getEpgListener.onGetEpgSuccess(channelList,
											columnUrl);
								}

							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}, this) {

				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put("username", application.loginInfo.getUserName());
					params.put("key", application.authorizedKey);
					return params;
				}
			};
			request.setPriority(Request.Priority.IMMEDIATE);
			request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 5,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			// Turns off Volley's response cache so every fetch reaches the server.
			request.setShouldCache(false);
			VolleyQueue.getRequestQueue().add(request);
		}

	}

	/**
	 * Receives the parsed list along with the column path it belongs to, so one listener can tell
	 * columns apart.
	 */
	public interface OnGetEpgListListener {
		void onGetEpgSuccess(List<Channel> list, String columnUrl);
	}

	/**
	 * Network errors end here without any callback, so the listener never hears about a failed
	 * request.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
	}

}
