// Stand-in for AndroidVideoCache's HttpProxyCacheServer: no caching proxy is run.
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {

    public HttpProxyCacheServer(Context context) {
    }
}
