/*
 * Holds one process-wide Volley request queue, created and started once on first use, with no
 * response cache, six network dispatcher threads and an HTTPS socket factory from
 * SelfSignedSocketFactory.
 */
package com.drataro.sdk.api;

import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;
import com.drataro.sdk.push.mqtt.SelfSignedSocketFactory;

public class QueueManager {

    private final int THREAD_POOL_COUNT = 6;

    private RequestQueue requestQueue = null;

    /**
     * The holder class loads only on the first getInstance call, so the queue is built lazily and
     * class-initialisation locking runs the constructor just once.
     */
    private static class QueueManagerHolder {
        private static final QueueManager INSTANCE = new QueueManager();
    }

    public static QueueManager getInstance() {

        return QueueManagerHolder.INSTANCE;

    }

    private QueueManager() {

        if (requestQueue == null) {
            Network network = new BasicNetwork(new HurlStack(null, SelfSignedSocketFactory.ApiSSLSocketFactory("TLS")));
            requestQueue  = new RequestQueue(new NoCache(), network, THREAD_POOL_COUNT);
            requestQueue.start();
        }

    }

    /**
     * After stop runs the queue is null, so later requests are dropped silently.
     */
    public void addRequestQueue(StringRequest stringRequest) {

        if (requestQueue != null)
            requestQueue.add(stringRequest);

    }

    public RequestQueue getRequestQueue() {

        return requestQueue;

    }

    @Deprecated
    public void stop() {

        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }

    }

}
