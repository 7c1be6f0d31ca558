/*
 * Holds an asynchronous and a blocking HTTP client that share one persistent cookie store and a
 * 20-second timeout. Before each request, the current "token" header is read from shared
 * preferences and attached. Subclasses build the JSON entities and call post or postSynchronously.
 */
package com.fenlerel.driver.rest;

import android.content.Context;

import com.fenlerel.driver.utils.Constants;
import com.fenlerel.driver.utils.Utility;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.HttpEntity;

public class MyRestClient {

    private AsyncHttpClient client = new AsyncHttpClient();
    private SyncHttpClient syncHttpClient = new SyncHttpClient();
    /**
     * 20 * 1000 = 20000 milliseconds, the unit the library's setTimeout takes.
     */
    private static final int HTTP_TIMEOUT = 20 * 1000;
    private Context context;


    public MyRestClient(Context context)
    {
        this.context = context;
        // Both clients get the same store, so cookies set by a response on either client go out
        // with later requests on both, and they persist across app restarts.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
        client.setCookieStore(myCookieStore);
        syncHttpClient.setCookieStore(myCookieStore);

        client.setTimeout(HTTP_TIMEOUT);
        syncHttpClient.setTimeout(HTTP_TIMEOUT);
    }

    public void get(String url, AsyncHttpResponseHandler responseHandler)
    {
        // The token is re-read on every call, so a token saved after login applies from the next
        // request onward without rebuilding the client.
        client.addHeader("token", Utility.getSharedPrefStringData(context, Constants.TOKEN));
        client.get(url, responseHandler);
    }

    public void post(String url, HttpEntity entity, String contentType,
                     AsyncHttpResponseHandler responseHandler, Context context)
    {
        // Reads the token through the caller's context argument, not the stored field, and passes
        // that context on to the library's post.
        client.addHeader("token", Utility.getSharedPrefStringData(context, Constants.TOKEN));
        client.post(context, url, entity, contentType, responseHandler);
    }

    public void postSynchronously(String url, HttpEntity entity, String contentType, ResponseHandlerInterface responseHandler)
    {
        // The sync client keeps its own header set, so it needs its own token header.
        syncHttpClient.addHeader("token", Utility.getSharedPrefStringData(context, Constants.TOKEN));
        syncHttpClient.post(context, url, entity, contentType, responseHandler);
    }
}
