/*
 * Fetches a text body by HTTP GET in two ways, through the Apache HttpClient or through
 * HttpURLConnection, and both pass the response stream to readStream. Each failure is caught and
 * logged, so callers get an empty string rather than an exception and cannot tell a failed call
 * from an empty body.
 */
package com.valtevan.photo.effect.editor.injuryphotoeditor.network;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpUtils {

    //=====from_apache_classes=============================
    static public String fetchWithHttpClient(String url) {
        String response = "";
        try {
            HttpClient httpClient = new DefaultHttpClient();
            // Spaces are encoded for the request as for this log line.
            Log.e("my webservice", "Login : " + new URI(url.replace(" ", "%20")));

            HttpGet httpGet = new HttpGet(url.replace(" ", "%20"));
            // If the response has no entity, getEntity returns null, and the resulting
            // NullPointerException falls into the catch, which leaves response empty.
            InputStream inputStream = httpClient.execute(httpGet).getEntity().getContent();

            if (inputStream != null)
                response = readStream(inputStream);
            else
                response = "Did not work!";

        } catch (Exception e) {
            // getLocalizedMessage can be null, which Log.d refuses, so it is logged as text.
            Log.d("InputStream", "" + e.getLocalizedMessage());
        }
        return response;
    }

    static public String fetch( URL url ) {

        String result = "";

        try {
            Log.e("my webservice", "" + url);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // A plain GET with no request body, so no output stream is opened.
            conn.setDoOutput(false);
            conn.setRequestMethod("GET");

            try {
                InputStream in = new BufferedInputStream(conn.getInputStream());
                result = readStream(in);
            }
            finally {
                // Runs in finally, so the connection is released even when reading throws; that
                // exception still reaches the outer catch.
                conn.disconnect();
                Log.e("disconnect","disconnect");
            }
        }
        catch (Exception e) {
            Log.d("InputStream", "" + e.getLocalizedMessage());
        }
        return result;
    }


    private static String readStream( InputStream stream) throws IOException {
        // InputStreamReader decodes with the platform default charset.
        BufferedReader rd = new BufferedReader( new InputStreamReader( stream ) );
        String body = "";
        String line;
        while ( (line = rd.readLine()) != null ) {
            // readLine drops line terminators and the lines are joined with nothing between them,
            // so a body of a, newline, b comes back as ab.
            body += line;
        }
        stream.close();
        return body;
    }


}
