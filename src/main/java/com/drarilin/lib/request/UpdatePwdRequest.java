/*
 * Asks the server's updatepassword endpoint to change a user's password and reports the outcome
 * through OnUpdatePwdListener. startRequest first fills in an empty base path from the cms_url
 * preference, then queues a POST whose form fields are the three constructor values. The response
 * is parsed with RootParser. Result "1" calls onUpdatePwdSuccess, any other result is passed to
 * onUpdatePwdFailed unchanged, and a Volley error becomes onUpdatePwdFailed("999").
 */
package com.drarilin.lib.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.drarilin.lib.ForceApplication;
import com.drarilin.lib.ForceConstant;
import com.drarilin.lib.VolleyQueue;
import com.drarilin.lib.entity.Root;
import com.drarilin.lib.parser.RootParser;
import com.drarilin.lib.tools.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class UpdatePwdRequest implements Response.ErrorListener{
    private OnUpdatePwdListener onUpdatePwdListener;
    ForceApplication application = ForceApplication.getApplication();
    private String userName;
    private String oldPwd;
    private String newPwd;

    public  UpdatePwdRequest(String userName, String oldPwd, String newPwd) {
        this.userName = userName;
        this.oldPwd = oldPwd;
        this.newPwd = newPwd;
    }



    public interface OnUpdatePwdListener {
        void onUpdatePwdSuccess();
        void onUpdatePwdFailed(String result);
    }

    public void setOnUpdatePwdListener(OnUpdatePwdListener listener) {
        this.onUpdatePwdListener = listener;
    }

    public void startRequest() {
        // The static SERVER_PATH is set from the cms_url preference, so the value persists for
        // later requests. If the preference is blank too, the URL is only "/updatepassword".
        if(ForceConstant.SERVER_PATH.contentEquals("")) {
            if(application.debug)
                Log.d("EpgCloumnRequest invalid url");
            if(!application.getPreferences().getString("cms_url", "").contentEquals(""))
            {
                ForceConstant.SERVER_PATH = application.getPreferences().getString("cms_url", "");
                if(application.debug)
                    Log.d("Url becacame %s", ForceConstant.SERVER_PATH);
            }
            else if(application.debug) {
                Log.d("Also preferences is blank??");
            }
        }

        String updatePwdUrl = ForceConstant.SERVER_PATH+"/updatepassword";
        // The logged URL shows the username, masks oldpwd and prints no newpwd value. The
        // passwords travel only in the POST body.
        System.out.println(updatePwdUrl+"?username="+userName+"&oldpwd=***&newpwd");
        StringRequest updatePwdReq = new StringRequest(Request.Method.POST, updatePwdUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                System.out.println(s);
                try {
                    InputStream is = new ByteArrayInputStream(s.getBytes("UTF-8"));
                    RootParser parser = new RootParser();
                    Root root = parser.parse(is);
                    // A null Root produces no callback at all, and a parse exception is only
                    // printed, so the listener can end up hearing nothing.
                    if(root != null) {
                        if(onUpdatePwdListener != null) {
                            if(root.getResult().equals("1")) {
                                onUpdatePwdListener.onUpdatePwdSuccess();
                            }
                            else {
                                // Callers receive the server's result string unchanged. The "999"
                                // from onErrorResponse arrives through this same method.
                                onUpdatePwdListener.onUpdatePwdFailed(root.getResult());
                            }
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, this){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // All three values are sent exactly as they were given to the constructor.
                params.put("username" , userName);
                params.put("oldpwd", oldPwd);
                params.put("newpwd", newPwd);
                return  params;
            }
        };
        VolleyQueue.getRequestQueue().add(updatePwdReq);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        if(onUpdatePwdListener != null)
            onUpdatePwdListener.onUpdatePwdFailed("999");
    }
}
