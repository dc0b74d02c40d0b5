/*
 * Runs as an AsyncTask: doInBackground reads only the first URL passed to execute, parses the
 * whole response body as a JSON array and copies each element into a list as a string.
 * onPostExecute then hands that list to the listener given to the constructor, on the main thread.
 * Any exception along the way, including a bad URL, a network error or a body that is not a JSON
 * array, makes the result null, so the listener must accept null.
 */
package com.syderen.quote.util;

import android.os.AsyncTask;

import org.json.JSONArray;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Fetches the JSON array of texts at the given URL off the main thread and hands the list to its
 * listener on the main thread. Any failure hands null.
 */
public class RequestHandler extends AsyncTask<String, Void, ArrayList<String>> {
    private GetJSONListener getJSONListener;

    public RequestHandler(GetJSONListener listener) {
        getJSONListener = listener;
    }

    @Override
    protected ArrayList<String> doInBackground(String... urls) {
        try {
            // Calling execute with no URL throws ArrayIndexOutOfBoundsException here, which the
            // outer catch turns into null.
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            try {
                // Throws on an error status.
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        connection.getInputStream(), "UTF-8"));
                StringBuilder body = new StringBuilder();
                for (String line; (line = reader.readLine()) != null;) {
                    // Line breaks are put back so the parser sees the body's text as it was sent.
                    body.append(line).append('\n');
                }
                JSONArray jsonArray = new JSONArray(body.toString());
                ArrayList<String> quoteList = new ArrayList<String>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    quoteList.add(jsonArray.getString(i));
                }
                return quoteList;
            } finally {
                // Runs on both the return path and the exception path, before the outer catch maps
                // the exception to null.
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<String> quoteList) {
        getJSONListener.onRemoteCallComplete(quoteList);
    }
}
