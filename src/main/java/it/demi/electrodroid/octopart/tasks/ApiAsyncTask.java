/*
 * Runs one HTTP GET per execution and reports the outcome through abstract hooks. onPreExecute
 * marks the task running and calls onFetchStarted on the UI thread. doInBackground builds the URL,
 * downloads the body and hands it to parseResponse on the background thread. onPostExecute shows
 * an error for statuses 1 and 2, passes the status to onFetchFinished and clears running. A
 * cancelled task calls clearResults instead of onPostExecute.
 */
package it.demi.electrodroid.octopart.tasks;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;

public abstract class ApiAsyncTask extends AsyncTask<Void, Void, Integer> {

    private boolean running = false;

    protected abstract String buildUrl() throws UnsupportedEncodingException;

    protected abstract void parseResponse(String response) throws JSONException;

    protected abstract void clearResults();

    protected abstract void showError(String message);

    protected abstract void onFetchStarted();

    /**
     * @param status 0 on success, 1 on download error, 2 on parsing error
     */
    protected abstract void onFetchFinished(int status);

    private String download() throws IOException {
        String url = buildUrl();
        // Relative paths get the base URL, which a system property can override, as a prefix. Full
        // URLs are kept as they are.
        if (!url.startsWith("http")) {
            url = System.getProperty("octopart.api.url", "https://octopart.com/api/v3/") + url;
        }

        // The key is added to an existing query with "&", or starts a new query with "?".
        if (url.contains("?")) {
            url = url + "&apikey=YOUR_OCTOPART_API_KEY";
        } else {
            url = url + "?apikey=YOUR_OCTOPART_API_KEY";
        }

        OkHttpClient client = new OkHttpClient();

        Request.Builder requestBuilder = new Request.Builder().url(url);
        Request request = requestBuilder.build();

        // When the task is cancelled before the call, null is returned and parseResponse receives
        // null.
        if (isCancelled()) return null;

        return client.newCall(request).execute().body().string();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        try {
            // A JSONException maps to 2; every other exception, including I/O failures, maps to 1.
            parseResponse(download());
        } catch (JSONException e) {
            return 2;
        } catch (Exception e) {
            return 1;
        }

        return 0;
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Status 0 shows no error.
        if (result == 1) {
           showError("Download Error. Check internet connection");
        } else if (result == 2) {
            showError("Parsing error. If the problem persist, please contact the developer");
        }

        onFetchFinished(result);

        running = false;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        clearResults();

        running = false;
    }

    @Override
    protected void onPreExecute() {
        running = true;

        onFetchStarted();
    }
}
