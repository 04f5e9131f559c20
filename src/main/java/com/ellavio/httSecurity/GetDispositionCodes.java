/*
 * Downloads the disposition codes from the dispatch server and keeps them in two static arrays
 * that other code reads after run returns. run blocks on the network and needs
 * CallsInformation.domain2 to be set first. The whole reply is read into one string and parsed as
 * a JSON object whose "userdata" array gives one id and one code per entry. Any failure is only
 * logged, and the arrays keep what they held before.
 */
package com.ellavio.httSecurity;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Gets the disposition codes offered in the call status update dialog
 */
public class GetDispositionCodes {

    public void run() {
        try {

            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet("http://" + CallsInformation.domain2 + "/android/guard_schedule.php?action=getDisposition_codes");

            HttpResponse httpResponse = httpClient.execute(httpGet);
            InputStream is = httpResponse.getEntity().getContent();

            // Read and parse the response
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;

            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            is.close();
            JSONArray codes = new JSONObject(sb.toString()).getJSONArray("userdata");
            dispositionLabels = new String[codes.length()];
            // Row i holds {id, code}, and the label repeats the code, so the entry
            // {"id":"3","disposition_code":"X"} becomes {"3","X"} with the label "X". A getString
            // failure partway through leaves later rows null.
            dispositionCodes = new String[codes.length()][2];
            for (int i = 0; i < codes.length(); i++) {
                dispositionCodes[i][0] = codes.getJSONObject(i).getString("id");
                dispositionCodes[i][1] = codes.getJSONObject(i).getString("disposition_code");
                dispositionLabels[i] = dispositionCodes[i][1];
            }

        } catch (Exception e) {
            Log.d("Disposition Codes", e.toString());
        }
    }

    public static String[] dispositionLabels;
    public static String[][] dispositionCodes;
}
