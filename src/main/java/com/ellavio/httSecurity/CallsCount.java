/*
 * Asks the schedule endpoint for a guard's call count, unread message count and vassign value,
 * then publishes them through static fields. run() sends one blocking GET with the count action
 * and the guard code taken from LocationMessageService. It reads the whole body as text, parses it
 * as a JSON object and branches on its status field. Because the results are static, every caller
 * sees the outcome of the latest run() from any instance, and set reports whether that run
 * succeeded.
 */
package com.ellavio.httSecurity;

import android.util.Log;

import com.ellavio.httSecurity.IntentServiceWelcomeActivity.LocationMessageService;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CallsCount {

    public void run() {
        try {

            List<NameValuePair> paramspending = new ArrayList<NameValuePair>();
            paramspending.add(new BasicNameValuePair("action", "getAllSchedule_No"));
            paramspending.add(new BasicNameValuePair("drv_code", LocationMessageService.dr_vid_LocMesg));


            DefaultHttpClient httpClient = new DefaultHttpClient();
            String paramsString = URLEncodedUtils.format(paramspending, "utf-8");

            HttpGet httpGet = new HttpGet("http://" + domain + "/android/guard_schedule.php?" + paramsString);


            HttpResponse httpResponse = httpClient.execute(httpGet);
            HttpEntity httpEntity = httpResponse.getEntity();
            is = httpEntity.getContent();

            Log.d("Create Response", json1);


            // Read and parse the response
            try {

                // Decodes the body byte for byte as ISO-8859-1 and rebuilds it line by line; the
                // added newlines are only whitespace to the JSON parser.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;

                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }

                json1 = sb.toString();
                is.close();
                System.out.print("Calls-Json" + json1);
                jsonResponse = new JSONObject(json1);
                responseStatus = jsonResponse.getString("status");
                // matches needs the whole status to equal false. A status of "False" or "0"
                // therefore takes the success branch, where a missing total, total_message or
                // vassign key throws and ends in the catch below with those fields nulled.
                if (responseStatus.matches("false")) {
                    set = "no";
                    System.out.print("Failed Connection--No Calls");
                    totalNumCalls = "0";
                    totalUnreadMsg = "0";
                    vassign = "false";
                } else {
                    totalNumCalls = jsonResponse.getString("total");
                    totalUnreadMsg = jsonResponse.getString("total_message");
                    vassign = jsonResponse.getString("vassign");
                    set = "yes";

                }
            } catch (Exception e) {
                Log.e("Buffer Error", "Error converting result " + e.toString());
                set = "no";
                totalNumCalls = totalUnreadMsg = vassign = null;
            }

        } catch (Exception e) {
            set = "no";
            // Request and network failures end the same way as parse failures: set is no and the
            // three values are null, unlike the zeros a false status gives.
            totalNumCalls = totalUnreadMsg = vassign = null;

            Log.d("Pending Calls: Web ", e.toString());

            e.printStackTrace();
        }


    }

    String json1 = "";
    InputStream is = null;
    public static String totalNumCalls;
    public static String totalUnreadMsg;
    public static String vassign;
    /**
     * Read when this object is constructed, so a later change to LocMsgSerDomain affects only
     * instances built after it.
     */
    public String domain = LocationMessageService.LocMsgSerDomain;
    public static String set;
    String responseStatus;
    JSONObject jsonResponse;
}
