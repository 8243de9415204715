package com.elvator.haoyoujie.api;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The one HttpClient the app's requests share (MyHttpClient): pooled connections, so several
 * tasks can send at once, with connect and read timeouts.
 */
public class HttpConnManager {

    private static final int TIMEOUT = 20 * 1000;

    /**
     * Created once, lazily, under the class lock that getHttpClient holds.
     */
    private static DefaultHttpClient client;

    public static synchronized HttpClient getHttpClient() {
        if (client == null) {
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
            HttpConnectionParams.setSoTimeout(params, TIMEOUT);
            PoolingClientConnectionManager cm = new PoolingClientConnectionManager();
            // At most 20 open connections in all and 10 to any one host. Further requests wait
            // until a pooled connection is free.
            cm.setMaxTotal(20);
            cm.setDefaultMaxPerRoute(10);
            client = new DefaultHttpClient(cm, params);
        }
        return client;
    }
}
