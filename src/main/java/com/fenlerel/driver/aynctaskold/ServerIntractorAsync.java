package com.fenlerel.driver.aynctaskold;

import android.content.Context;
import android.os.AsyncTask;

import com.fenlerel.driver.customviews.CustomProgressDialog;
import com.fenlerel.driver.models.Model;
import com.fenlerel.driver.parser.Parser;
import com.fenlerel.driver.utils.APIConstants;
import com.fenlerel.driver.utils.Utility;

import org.json.JSONObject;

/**
 * Runs one request off the UI thread: POST sends the JSON body, GET only the url. The answer is
 * parsed with the given parser and the model handed to the caller on the UI thread, with the
 * progress dialog shown meanwhile when asked for.
 */
public class ServerIntractorAsync extends AsyncTask<Void, Void, Model> {

    private final Context context;
    private final String progressMessage;
    private final boolean showProgress;
    private final String url;
    private final JSONObject body;
    private final APIConstants.REQUEST_TYPE requestType;
    private final IAsyncCaller caller;
    private final Parser<? extends Model> parser;
    private CustomProgressDialog progressDialog;

    public ServerIntractorAsync(Context context, String progressMessage, boolean showProgress, String url,
                                JSONObject body, APIConstants.REQUEST_TYPE requestType, IAsyncCaller caller,
                                Parser<? extends Model> parser) {
        this.context = context;
        this.progressMessage = progressMessage;
        this.showProgress = showProgress;
        this.url = url;
        this.body = body;
        this.requestType = requestType;
        this.caller = caller;
        this.parser = parser;
    }

    @Override
    protected void onPreExecute() {
        if (showProgress) {
            progressDialog = new CustomProgressDialog(context);
            progressDialog.showProgress(progressMessage);
        }
    }

    @Override
    protected Model doInBackground(Void... params) {
        String response = requestType == APIConstants.REQUEST_TYPE.GET
                ? Utility.getWithHeader(url, context)
                : Utility.httpJsonRequest(url, body, context);
        return parser.parse(response);
    }

    @Override
    protected void onPostExecute(Model model) {
        if (progressDialog != null) {
            progressDialog.dismissProgress();
        }
        caller.onComplete(model);
    }
}
