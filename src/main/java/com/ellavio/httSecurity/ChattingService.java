/*
 * Sends one chat message from the guard to the message endpoint and records whether the server
 * accepted it. Callers assign mssg before calling run(). run() sends a blocking GET carrying the
 * guard code from LocationMessageService and the message, reads the reply as text and checks its
 * status field. The outcome is left in the static set and responseStatus fields for any caller to
 * read.
 */
package com.ellavio.httSecurity;

import android.util.Log;

import com.ellavio.httSecurity.IntentServiceWelcomeActivity.LocationMessageService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Sends a chat message of the guard to the server
 */
public class ChattingService {



    public void run() {


        try {

            List<NameValuePair> paramspending = new ArrayList<NameValuePair>();

            paramspending.add(new BasicNameValuePair("drv_code", LocationMessageService.dr_vid_LocMesg));

            paramspending.add(new BasicNameValuePair("message", mssg));


            DefaultHttpClient httpClient = new DefaultHttpClient();
            String paramsString = URLEncodedUtils.format(paramspending, "utf-8");

            HttpGet httpGet = new HttpGet("http://" + MessageSendDomain + "/android/guard_message.php?" + paramsString);


            HttpResponse httpResponse = httpClient.execute(httpGet);
            HttpEntity httpEntity = httpResponse.getEntity();
            InputStream is = httpEntity.getContent();

            Log.d("Create Response", "");


            // Read and parse the response
            try {

                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;

                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }

                String response = sb.toString();

                System.out.print("Message Response" + response);

                is.close();
                // Only a status of exactly false marks the message as rejected; any other value
                // counts as sent. A body that is not a JSON object, or that lacks status, ends in
                // the catch with set no.
                responseStatus = new JSONObject(response).getString("status");
                if (responseStatus.matches("false")) {
                    set = "no";
                    System.out.print("Failed Connection");
                } else {
                    set = "yes";
                    System.out.print("Successfull Connection");
                }

                System.out.println("status" + responseStatus);


            } catch (Exception e) {
                Log.e("Buffer Error", "Error converting result " + e.toString());
                set = "no";
            }

        } catch (ClientProtocolException e) {
            set = "no";
        } catch (IOException e) {
            set = "no";
        }


    }

    public static String mssg;

    /**
     * Taken from LoginConnection.domain1 when this class is initialized, so it does not follow
     * later changes there.
     */
    public static String MessageSendDomain = LoginConnection.domain1;


    public static String responseStatus;
    public static String set;
}
