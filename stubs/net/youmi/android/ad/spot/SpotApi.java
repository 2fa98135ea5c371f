package net.youmi.android.ad.spot;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the ad server's popup API: fetches the spot document over HTTP from URL, which the
 * media server stand-in answers from its folder (spot/spot.json). Throws when nothing comes back.
 */
public final class SpotApi {
    public static final String URL = "http://ad.example/spot/spot.json";

    public static String fetch(Context context) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(URL).openConnection();
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } finally {
            reader.close();
        }
        return sb.toString();
    }
}
