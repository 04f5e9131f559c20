/*
 * Sends a logout request for the guard code in the static Drvid to the login script at
 * LoginConnection.domain1, and both must be set before run is called. run blocks on the network
 * and closes the reply unread. Failures are only logged, so the caller cannot tell whether the
 * server got the request.
 */
package com.ellavio.httSecurity;

import android.util.Log;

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
 * Tells the server that the guard logs out, so the guard's vehicle is released
 */
public class LogoutService {

    public void run() {
        try {

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", "logout"));
            // URLEncodedUtils.format percent-encodes each value, so a code containing spaces or
            // "&" stays one parameter.
            params.add(new BasicNameValuePair("Drvid", Drvid));

            DefaultHttpClient httpClient = new DefaultHttpClient();
            String paramsString = URLEncodedUtils.format(params, "utf-8");

            HttpGet httpGet = new HttpGet("http://" + LoginConnection.domain1 + "/android/guard_login.php?" + paramsString);

            HttpResponse httpResponse = httpClient.execute(httpGet);
            InputStream is = httpResponse.getEntity().getContent();
            is.close();

        } catch (Exception e) {
            Log.d("Logout Web Service", e.toString());
        }
    }

    public static String Drvid;
}
