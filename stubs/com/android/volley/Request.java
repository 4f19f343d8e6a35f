// Stand-in for VolleyPlus's Request (not served on Maven Central): one HTTP request, its settings and its delivery hooks.
package com.android.volley;

import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

public abstract class Request<T> implements Comparable<Request<T>> {

    public interface Method {
        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
    }

    public enum Priority {
        LOW, NORMAL, HIGH, IMMEDIATE
    }

    private final int method;
    private final String url;
    private final Response.ErrorListener errorListener;
    private Priority priority = Priority.NORMAL;
    private DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy();
    private boolean shouldCache = true;
    private volatile boolean canceled;
    int sequence;

    public Request(int method, String url, Response.ErrorListener errorListener) {
        this.method = method;
        this.url = url;
        this.errorListener = errorListener;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    public DefaultRetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public void setRetryPolicy(DefaultRetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    public int getTimeoutMs() {
        return retryPolicy.getCurrentTimeout();
    }

    // No response cache in this stand-in: the flag is kept only.
    public void setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    protected Map<String, String> getParams() throws AuthFailureError {
        return null;
    }

    public Map<String, String> getHeaders() throws AuthFailureError {
        return Collections.emptyMap();
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    // The form params, url-encoded as UTF-8; null when there are none.
    public byte[] getBody() throws AuthFailureError {
        Map<String, String> params = getParams();
        if (params == null || params.isEmpty()) return null;
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            return sb.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    // Runs on a network thread.
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    // Runs on the main thread.
    protected abstract void deliverResponse(T response);

    public void deliverError(VolleyError error) {
        if (errorListener != null) errorListener.onErrorResponse(error);
    }

    @Override
    public int compareTo(Request<T> other) {
        // Reads the field, where Volley's Request calls the overridable getPriority().
        if (priority != other.priority) return other.priority.ordinal() - priority.ordinal();
        return sequence - other.sequence;
    }
}
