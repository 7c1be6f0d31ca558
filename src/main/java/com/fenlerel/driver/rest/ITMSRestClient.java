/*
 * Sends every request as a JSON POST to one shared server base URL and records the intended verb
 * in a "_method" field of the body. Each verb method swaps a null params object for an empty one,
 * adds "_method", serializes the object as UTF-8 and passes it to the parent's post or
 * postSynchronously. The boolean result only says whether that hand-off threw. It does not reflect
 * the server's answer, which reaches the handler. setServerURL should run before any request
 * because the base URL is static, shared by all instances and starts empty.
 */
package com.fenlerel.driver.rest;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONObject;

public class ITMSRestClient extends MyRestClient
{
    private static final String CONTENT_TYPE = "application/json";
    /**
     * Static, so a single setServerURL call redirects every instance; while it is empty, requests
     * go to the bare relative path such as "/driverlogin".
     */
    private static String appServerURL = "";

    public static void setServerURL(String appServerURL)
    {
        ITMSRestClient.appServerURL = appServerURL;
    }

    public ITMSRestClient(Context context) {
        super(context);
    }

    private static String getAbsoluteUrl(String relativeUrl) {
        // Plain concatenation with no slash handling: a base ending in "/" joined with "/logout"
        // yields a double slash.
        return appServerURL + relativeUrl;
    }

    /**
     * Still sent as an HTTP POST; the server can tell it apart only by "_method":"GET" in the
     * body.
     */
    public boolean GET(String url, JSONObject params, AsyncHttpResponseHandler responseHandler, Context ctx)
    {
        if(params==null)
            params = new JSONObject();
        try
        {
            // put writes into the caller's own JSONObject and replaces any earlier "_method", so
            // reusing one object across calls carries over the last verb.
            params.put("_method", "GET");
            StringEntity entity = new StringEntity(params.toString(), "UTF-8");
            super.post(getAbsoluteUrl(url), entity, CONTENT_TYPE, responseHandler, ctx);
        }
        catch (Exception e)
        {
            // Any exception, such as one from put or the entity constructor, ends up here as
            // false. If it is thrown before super.post runs, the handler is never called.
            return false;
        }
        return true;
    }

    public boolean POST(String url, JSONObject params, AsyncHttpResponseHandler responseHandler, Context ctx)
    {
        if(params==null)
            params = new JSONObject();

        try
        {
            params.put("_method", "POST");
            StringEntity entity = new StringEntity(params.toString(), "UTF-8");
            super.post(getAbsoluteUrl(url), entity, CONTENT_TYPE, responseHandler, ctx);
        }
        catch (Exception e)
        {
            // Of these methods, only POST logs the exception before returning false.
            Log.e("EXCEPTION<><>","<><>"+e);
            return false;
        }
        return true;
    }

    /**
     * Uses the parent's synchronous client, so the calling thread blocks until the response has
     * been handled; Android forbids network calls on the main thread.
     */
    public boolean POSTSynchronously(String url, JSONObject params, ResponseHandlerInterface responseHandler, Context ctx)
    {
        if(params==null)
            params = new JSONObject();

        try
        {
            params.put("_method", "POST");
            StringEntity entity = new StringEntity(params.toString(), "UTF-8");
            super.postSynchronously(getAbsoluteUrl(url), entity, CONTENT_TYPE, responseHandler);
        }
        catch (Exception e)
        {
            return false;
        }
        return true;
    }

    public  boolean PUT(String url, JSONObject params,  AsyncHttpResponseHandler responseHandler, Context ctx)
    {
        if(params==null)
            params = new JSONObject();

        try
        {
            params.put("_method", "PUT");
            StringEntity entity = new StringEntity(params.toString(), "UTF-8");
            super.post(getAbsoluteUrl(url), entity, CONTENT_TYPE, responseHandler, ctx);
        }
        catch (Exception e)
        {
            return false;
        }
        return true;
    }

    public  boolean DELETE(String url, JSONObject params,  AsyncHttpResponseHandler responseHandler, Context ctx)
    {
        if(params==null)
            params = new JSONObject();

        try
        {
            params.put("_method", "DELETE");
            StringEntity entity = new StringEntity(params.toString(), "UTF-8");
            super.post(getAbsoluteUrl(url), entity, CONTENT_TYPE, responseHandler, ctx);
        }
        catch (Exception e)
        {
            return false;
        }
        return true;
    }
}
