// Stand-in for VolleyPlus's RequestQueue (not served on Maven Central): a few network threads taking
// requests by priority, performing them through the HttpStack and delivering on the main looper.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.HttpStack;

import java.net.SocketTimeoutException;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestQueue {
    private static final int THREADS = 4;

    private final HttpStack stack;
    private final PriorityBlockingQueue<Request<?>> queue = new PriorityBlockingQueue<Request<?>>();
    private final AtomicInteger sequence = new AtomicInteger();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Threads start in the constructor here; Volley's RequestQueue starts its dispatchers only on
     * start().
     */
    public RequestQueue(HttpStack stack) {
        this.stack = stack;
        for (int i = 0; i < THREADS; i++) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            perform(queue.take());
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }, "volley-" + i);
            t.setDaemon(true);
            t.start();
        }
    }

    public <T> Request<T> add(Request<T> request) {
        request.sequence = sequence.incrementAndGet();
        queue.add(request);
        return request;
    }

    private <T> void perform(final Request<T> request) {
        if (request.isCanceled()) return;
        Response<T> response;
        while (true) {
            try {
                NetworkResponse reply = stack.performRequest(request);
                if (reply.statusCode < 200 || reply.statusCode > 299) {
                    response = Response.error(new VolleyError(reply));
                } else {
                    response = request.parseNetworkResponse(reply);
                }
                break;
            } catch (SocketTimeoutException e) {
                try {
                    request.getRetryPolicy().retry(new VolleyError(e));
                } catch (VolleyError error) {
                    response = Response.error(error);
                    break;
                }
            } catch (VolleyError e) {
                response = Response.error(e);
                break;
            } catch (Exception e) {
                response = Response.error(new VolleyError(e));
                break;
            }
        }
        final Response<T> result = response;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (request.isCanceled()) return;
                if (result.isSuccess()) request.deliverResponse(result.result);
                else request.deliverError(result.error);
            }
        });
    }
}
