/*
 * Asks the message script for the guard's next message and stores the result in static fields,
 * which the caller reads after run returns. The reply is a JSON object. "total" goes to
 * totalNumCalls, and unless "status" is exactly "false", the message text and time are stored and
 * set becomes "yes". set is "no" both when nothing is waiting and when the request or parsing
 * fails, so "no" does not tell the two apart. run blocks on the network.
 */
package com.ellavio.httSecurity;

import android.util.Log;

import com.ellavio.httSecurity.IntentServiceWelcomeActivity.LocationMessageService;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Fetches the oldest dispatch message waiting for the guard, with the guard's open call count
 */
public class ReceiveMessageService {

    public void run() {
        try {

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "receive"));
            params.add(new BasicNameValuePair("drv_code", LocationMessageService.dr_vid_LocMesg));

            DefaultHttpClient httpClient = new DefaultHttpClient();
            String paramsString = URLEncodedUtils.format(params, "utf-8");

            HttpGet httpGet = new HttpGet("http://" + WelcomeActivity.MessageRcvDomain + "/android/guard_message.php?" + paramsString);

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
            // Writes the raw reply to standard output, not to the Android log.
            System.out.print("Message-Json" + sb);
            JSONObject jObject = new JSONObject(sb.toString());
            // "total" is read before "status", so a reply without it throws into the catch and
            // sets "no" even when it carries a message.
            totalNumCalls = jObject.getString("total");
            // matches takes a regex that must cover the whole string, so only the exact text
            // "false" counts. "False" would take the message branch.
            if (jObject.getString("status").matches("false")) {
                // AdminMsg and AdminMsgTime keep the values from the previous message.
                set = "no";
            } else {
                AdminMsg = jObject.getString("message");
                AdminMsgTime = jObject.getString("time");
                set = "yes";
            }

        } catch (Exception e) {
            set = "no";
            Log.d("Receive Message Service", e.toString());
        }
    }

    public static String totalNumCalls;
    public static int callCount;
    public static String set;
    public static String AdminMsg;
    public static String AdminMsgTime;
}
