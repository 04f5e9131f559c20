/*
 * Sends an acknowledge request for the guard code held by LocationMessageService to the message
 * script at WelcomeActivity.MessageRcvDomain. It pairs with ReceiveMessageService, which calls the
 * same script with the same guard parameter and the receive action. Like that class, it blocks on
 * the network. The reply is closed unread and failures are only logged, so the caller gets no sign
 * of success.
 */
package com.ellavio.httSecurity;

import android.util.Log;

import com.ellavio.httSecurity.IntentServiceWelcomeActivity.LocationMessageService;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Marks the dispatch messages the guard has fetched as read on the server
 */
public class MsgAcknowledgement {

    public void run() {
        try {

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "acknowledge"));
            // The guard code is read when run is called, so it must already be set.
            params.add(new BasicNameValuePair("drv_code", LocationMessageService.dr_vid_LocMesg));

            DefaultHttpClient httpClient = new DefaultHttpClient();
            String paramsString = URLEncodedUtils.format(params, "utf-8");

            HttpGet httpGet = new HttpGet("http://" + WelcomeActivity.MessageRcvDomain + "/android/guard_message.php?" + paramsString);

            HttpResponse httpResponse = httpClient.execute(httpGet);
            InputStream is = httpResponse.getEntity().getContent();
            is.close();

        } catch (Exception e) {
            Log.d("Message Acknowledgement", e.toString());
        }
    }
}
