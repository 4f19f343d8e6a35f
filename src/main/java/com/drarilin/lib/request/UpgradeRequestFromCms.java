/*
 * Asks the server's upgrade endpoint whether a newer build exists and hands the download address
 * to OnGetUpdateInfoListener. startRequest posts ForceConstant.UPDATE_MARK together with the
 * logged-in username and authorizedKey through CNRequest. The reply is read as CRLF-separated
 * lines. The listener fires only when the first line is "[android]" and the server's version code
 * is greater than the installed one from getVerCode. Transport errors are ignored.
 */
package com.drarilin.lib.request;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.drarilin.lib.ForceApplication;
import com.drarilin.lib.ForceConstant;
import com.drarilin.lib.VolleyQueue;
import com.drarilin.lib.tools.CNRequest;

import java.util.HashMap;
import java.util.Map;

public class UpgradeRequestFromCms implements Response.ErrorListener{
    OnGetUpdateInfoListener getUpdateInfoListener=null;
    ForceApplication application = ForceApplication.getApplication();

    public  UpgradeRequestFromCms() {
    }

    public interface OnGetUpdateInfoListener{
        void onUpdate(String url);
    }

    public void SetOnGetUpdateInfoListener(OnGetUpdateInfoListener getUpdateInfoListener) {
        this.getUpdateInfoListener = getUpdateInfoListener;
    }
    /**
     * Returns the installed package's versionCode, or -1 if the package manager cannot find the
     * package. In that case any server version of 0 or more counts as newer.
     */
    public static int getVerCode(Context context) {
        int verCode = -1;
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            verCode = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return verCode;
    }

    public void startRequest()
    {
        String updateUrl = ForceConstant.SERVER_PATH + "/upgrade";
        CNRequest updateReq = new CNRequest(Request.Method.POST, updateUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if(s != null && !s.equals(""))
                {
                    // Expected lines: "[android]", "<key>=<version code>", "<key>=<download url>"
                    String[] lines = s.split("\r\n");
                    // Only bodies of exactly three lines are used. Because the split is only on
                    // "\r\n", a body with bare "\n" line ends becomes one element and is ignored.
                    if(lines.length == 3)
                    {
                        int vercode = getVerCode(application);
                        // The server version is the second "="-separated part of the second line.
                        // For example, with installed version 10 and the line "v=12", 10 < 12
                        // holds, so onUpdate receives the second "="-separated part of the third
                        // line.
                        int sversion = Integer.parseInt(lines[1].split("=")[1]);
                        if(lines[0].equals("[android]") && vercode < sversion)
                        {
                            if(getUpdateInfoListener != null)
                            {
                                getUpdateInfoListener.onUpdate(lines[2].split("=")[1]);
                            }
                        }
                    }
                }
            }
        },this){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mark", ForceConstant.UPDATE_MARK);
                params.put("username", application.loginInfo.getUserName());
                params.put("key", application.authorizedKey);
                return  params;
            }
        };
        VolleyQueue.getRequestQueue().add(updateReq);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }
}
