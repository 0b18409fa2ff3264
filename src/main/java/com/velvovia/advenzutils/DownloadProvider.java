/*
 * Sends one form-encoded POST on a background thread and passes the response body to
 * ICallBacks.OnJsonDownloadCompleted, along with the caller's Action tag. The caller sets context,
 * Action, PostParameter and listener, then executes the task with the URL as its first argument.
 * doInBackground calls performPostCall, which builds the body with getPostDataString. That call
 * reports any failure as the string "retry", and doInBackground then re-sends the same path to the
 * server returned by Utilities.getNewServerOtherThan. The result lands in jsonStringResponse,
 * which onPostExecute reads on the main thread.
 */
package com.velvovia.advenzutils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class DownloadProvider extends AsyncTask<String, Void, String> {
    private static final String TAG = DownloadProvider.class.getSimpleName();
    public Context context;
    /**
     * Returned unchanged to the listener so it can tell which request finished.
     */
    public String Action;
    /**
     * Filled by the caller before execute and copied into the body of every request, retries
     * included.
     */
    public HashMap<String, String> PostParameter;
    public ICallBacks listener;
    /**
     * Written on the background thread and read in onPostExecute; "" is what the listener gets on
     * failure.
     */
    private String jsonStringResponse;

    public DownloadProvider() {
        PostParameter = new HashMap<String, String>();
    }

    @Override
    protected String doInBackground(String... urls) {

        try {
            jsonStringResponse = "";
            // Accept and Content-Type go into the same map as the caller's pairs, so they are sent
            // as form fields in the body; performPostCall sets no request headers of its own.
            jsonStringResponse = performPostCall(urls[0], new HashMap<String, String>() {{
                for (Map.Entry<String, String> entry : PostParameter.entrySet()) {
                    put(entry.getKey(), entry.getValue());
                }
                put("Accept", "application/json");
                put("Content-Type", "application/json");
            }});

            Integer RetryNumber = 0;
            while (jsonStringResponse.equals("retry") && RetryNumber < 9) {
                String ServerDomain = urls[0].substring(0, urls[0].indexOf(".com") + 4);
                String ServerChanged = Utilities.getInstance(this.context).getNewServerOtherThan(ServerDomain, "api");
                String NewRequest = urls[0].replace(ServerDomain, ServerChanged);
                jsonStringResponse = performPostCall(NewRequest, new HashMap<String, String>() {{
                    for (Map.Entry<String, String> entry : PostParameter.entrySet()) {
                        put(entry.getKey(), entry.getValue());
                    }
                    put("Accept", "application/json");
                    put("Content-Type", "application/json");
                }});
                RetryNumber++;
            }

            // Still failing after every retry, so the listener gets an empty string instead of the
            // sentinel.
            if (jsonStringResponse.equals("retry")) {
                jsonStringResponse = "";
            }
        } catch (Exception ex) {
            jsonStringResponse = "";
            Log.e(TAG, "Error consulting data on server..." + ex.getMessage());
            Crashlytics.setString("DownloadProviderBackground", ex.getLocalizedMessage());
            Crashlytics.logException(ex);
        }


        return jsonStringResponse;
    }

    @Override
    protected void onPostExecute(String eResult) {
        // listener must be assigned before execute; it receives the field, which holds the same
        // value as eResult.
        listener.OnJsonDownloadCompleted(jsonStringResponse, this.Action);
        super.onPostExecute(eResult);
        Log.d(TAG, "EResult was:" + eResult);

    }

    public String performPostCall(String requestURL,
                                  HashMap<String, String> postDataParams) {
        String response = "retry";
        URL url;
        HttpURLConnection conn;
        try {
            url = new URL(requestURL);

            conn = (HttpURLConnection) url.openConnection();
            // context must be set before execute; without it this line throws and the call returns
            // "retry". The same resource value bounds both connecting and reading.
            conn.setReadTimeout(context.getResources().getInteger(R.integer.maximum_timeout_to_server));
            conn.setConnectTimeout(context.getResources().getInteger(R.integer.maximum_timeout_to_server));
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);


            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(getPostDataString(postDataParams));

            writer.flush();
            writer.close();
            os.close();
            // Any code other than 200, other 2xx codes included, is treated as a failure that
            // triggers a resend.
            int responseCode = conn.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                String line;
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                // read fully before replacing "retry", so a failed read still retries
                String result = "";
                while ((line = br.readLine()) != null) {
                    // Line breaks are dropped, so a multi-line body arrives as a single line.
                    result += line;
                }
                br.close();
                response = result;
            } else {
                response = "retry";

            }
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.setString("performPostCall", e.getLocalizedMessage());
            Crashlytics.setString("calledURL", requestURL);
            Crashlytics.logException(e);
        }

        return response;
    }

    /**
     * Encodes pairs as key=value joined by &; for example, {a: "x y", b: "1"} gives "a=x+y&b=1".
     * Pair order follows HashMap iteration and is not fixed, and an empty map gives "".
     */
    public String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }

        return result.toString();
    }
}
