/*
 * Sends a JSON body by HTTP POST and returns the response text as one string. The target is either
 * a path appended to a base address or a full address. Any failure is reported through the
 * runner's exception callback with "-1" and returns an empty string.
 */
package com.fentenor.nationLib.controller;

import com.fentenor.nationLib.AdsNationRunner;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

public class DataController {

    /**
     * Used for both the connect and the read timeout, in milliseconds, so each can take up to two
     * minutes.
     */
    public static final int TIME_OUT = 120000;

    public static String SERVER_URL = "https://api.adsnation.mobi/Services/AdService.svc/";

    /* ========================================================================================
       Posts the object through POST Request the specified url and parses the returned response.
       ========================================================================================*/

    public static String postMethod(String Url, String postData) throws UnsupportedEncodingException {

        URL url;
        BufferedReader reader = null;
        try {

            url = new URL(SERVER_URL + Url);

            // A path starting with "http" is used as the full address and the base is ignored.
            URL obj = (Url.startsWith("http") ? new URL(Url) : url);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();
            // Add request header

            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json");

            con.setConnectTimeout(TIME_OUT);
            con.setReadTimeout(TIME_OUT);
            // Send post request
            con.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
            wr.write(postData);
            wr.flush();

            InputStream inputStream;

            // Any status other than 200 or 201 reads the error stream instead, so an error body
            // comes back just like a normal body.
            if (con.getResponseCode() != 200 && con.getResponseCode() != 201) {
                inputStream = con.getErrorStream();
            } else {

                inputStream = con.getInputStream();
            }
            reader = new BufferedReader(new InputStreamReader(
                    inputStream));
            StringBuilder builder = new StringBuilder();
            String line;

            // Each line gets a trailing "\n", so a non-empty result always ends with a newline.
            while ((line = reader.readLine()) != null) {
                builder.append(line + "\n");
            }
            return builder.toString();

        } catch (Exception e) {

            AdsNationRunner.onExceptionCallBack("-1");
        } finally {
            try {
                reader.close();
            } catch (Exception e) {
            }
        }
        return "";
    }
}
