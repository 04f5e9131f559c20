/*
 * Performs one login request against the selected server and publishes the outcome through static
 * fields that other classes read. LoginActivity fills the static inputs (credentials, device id,
 * vehicle ids, domain) and then calls run on a worker thread. The run sends them as a URL-encoded
 * GET query and parses the JSON reply. It sets go to "yes" or "no", writes a message into
 * LoginActivity.webLoginResp, and on success copies the driver's name and ids into LoginActivity,
 * LogoutService and LocationMessageService.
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
import org.json.JSONArray;
import org.json.JSONObject;

public class LoginConnection extends Thread{
    /**
     * Inputs set by the caller before run; nothing here validates them, and null values go into
     * the query as they are.
     */
    public static String uname,upass,imeiNum,ve_id,ve_v_id;
    public static String json1="";
    /**
     * go is "yes" only after a successful parse of a non-false reply; every failure path that sets
     * it uses "no".
     */
    public static String go,drvCode,domain1;
    public static String lastResponse="";

    @Override
    public void run() {

        HttpResponse response;
        try
        {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The query carries action=login plus the credentials, device id and both vehicle ids.
            params.add(new BasicNameValuePair("action","login"));

            params.add(new BasicNameValuePair("username", uname));
            params.add(new BasicNameValuePair("password", upass));
            params.add(new BasicNameValuePair("imei", imeiNum));

            params.add(new BasicNameValuePair("id",ve_id));
            params.add(new BasicNameValuePair("v_id",ve_v_id));

            DefaultHttpClient loginClient = new DefaultHttpClient();
            // Encodes the pairs as UTF-8 into name=value&name=value form for the query string.
            String param_url = URLEncodedUtils.format(params, "utf-8");
            final HttpGet get=new HttpGet("http://"+domain1+"/android/guard_login.php?"+param_url);

            response = loginClient.execute(get);
            InputStream stream = response.getEntity().getContent();
            Log.d("Create Response", "");
            //Convert response to string using String Builder
            try {

                BufferedReader bReader = new BufferedReader(new InputStreamReader(stream, "iso-8859-1"), 8);
                StringBuilder sBuilder = new StringBuilder();
                String line = null;
                while ((line = bReader.readLine()) != null) {
                    sBuilder.append(line + "\n");
                }
                stream.close();
                json1 = sBuilder.toString();
                // A blank body is reported as no response and returns before go is touched, so go
                // keeps its previous value.
                if (json1.trim().isEmpty()){
                    System.out.print("Server not responding");
                    LoginActivity.webLoginResp="Server/Internet not responding";
                    return;
                }


                System.out.print("Login-Json"+json1);
                JSONObject jObject1 = new JSONObject(json1);
                String status=jObject1.getString("status");
                // A status of exactly "false" means rejected credentials; any other status is
                // treated as success.
                if(status.matches("false")){
                    LoginConnection.go="no";
                    LoginActivity.webLoginResp="User Id/Password mismatch";
                    System.out.print("Connection Failed");
                }
                else{
                    LoginConnection.go="yes";
                    System.out.print("Successfull Connection");
                    LoginActivity.webLoginResp="Successfull Login...";
                    String userDataStr = jObject1.getString("userdata");
                    System.out.print(userDataStr);
                    // "userdata" is a JSON array; getString(0) turns its first element into JSON
                    // text, which is parsed again as the user record.
                    JSONArray jsonarray = new JSONArray(userDataStr);
                    String string1=jsonarray.getString(0);
                    JSONObject jObject2 = new JSONObject(string1);
                    String f_name=jObject2.getString("fname");
                    String l_name=jObject2.getString("lname");
                    // Copies the driver id to the logout service and the driver code to the
                    // location service so later requests can identify the driver.
                    LogoutService.Drvid=jObject2.getString("Drvid");
                    drvCode=jObject2.getString("drv_code");

                    LocationMessageService.dr_vid_LocMesg = drvCode;
                    // Display name is first and last name joined by one space, e.g. fname "A" and
                    // lname "B" give "A B".
                    LoginActivity.authname=f_name+" "+ l_name;

                    LoginActivity.drv_code=drvCode;

                    System.out.print("go"+LoginConnection.go);
                    // Replaces the "Successfull Login..." text set above, so the UI shows "Access
                    // Granted !" on success.
                    LoginActivity.webLoginResp="Access Granted !";
                    System.out.println ("status"+status);
                    LoginConnection.lastResponse=json1;
                    System.out.print(LoginConnection.lastResponse);
                }
            }
            catch (Exception e) {
                Log.e("Buffer Error", "Error converting result " + e.toString());
                // A parse failure after go was set to "yes" resets it here, so a reply missing a
                // user field does not log the user in.
                LoginConnection.go="no";
                LoginActivity.webLoginResp="Server/Internet not responding";
            }


        }

        catch (Exception e)
        {
            Log.d("Login Web Service", e.toString());
            e.printStackTrace();
            // Connection or request errors end with the same message as a blank reply, which
            // LoginActivity treats as no server answer.
            LoginConnection.go="no";
            LoginActivity.webLoginResp="Server/Internet not responding";
        }

    }

}
