/*
 * Fetches a guard's schedule list and exposes it as a static JSON array. run() sends one blocking
 * GET with the list action and drv_Code, reads the body as text and parses it as a JSON object.
 * Unless the status is exactly false, it parses the object's userdata entry again into allCallers.
 * allCallers and set are static, so readers see the result of the most recent run(). set is yes
 * only when the array was parsed, and on every failure path allCallers is null.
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
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Get the schedule information of the guard
 */
public class CallsInformation {

    /**
     * Read once, when the class is first initialized. Later changes to LocMsgSerDomain do not
     * reach it unless this field is reassigned.
     */
    public static String domain2 = LocationMessageService.LocMsgSerDomain;

    public void run() {
        try {

            List<NameValuePair> paramspending = new ArrayList<NameValuePair>();
            paramspending.add(new BasicNameValuePair("action", "getAllSchedule_List"));
            paramspending.add(new BasicNameValuePair("drv_code", drv_Code));


            DefaultHttpClient httpClient = new DefaultHttpClient();
            String paramsString = URLEncodedUtils.format(paramspending, "utf-8");

            HttpGet httpGet = new HttpGet("http://" + domain2 + "/android/guard_schedule.php?" + paramsString);


            HttpResponse httpResponse = httpClient.execute(httpGet);
            HttpEntity httpEntity = httpResponse.getEntity();
            is = httpEntity.getContent();

            Log.d("Create Response", json1);


            // Read and parse the response
            try {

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
                if (responseStatus.matches("false")) {
                    set = "no";
                    allCallers = null;
                    System.out.print("Failed Connection--No Calls");
                } else {
                    set = "yes";
                    System.out.print("Successfull Connection");


                    // getString hands userdata back as text, so it is parsed a second time below.
                    // If that text is not a JSON array, the JSONArray constructor throws and the
                    // catch resets set to no, even though it was set to yes just above.
                    userData = jsonResponse.getString("userdata");

                    System.out.print("UserData-Calls" + userData);


                    calls = new JSONArray(userData);
                    System.out.print("-----------");
                    System.out.print(calls.length());
                    allCallers = calls;

                    Log.d("TResponse", calls.toString());
                    System.out.print("set" + set);
                }

                // Printed on both the success and the false branch, but skipped when parsing
                // throws.
                System.out.println("status" + responseStatus);


            } catch (Exception e) {
                set = "no";
                allCallers = null;
                Log.e("Buffer Error", "Error converting result " + e.toString());
            }

        } catch (Exception e) {
            set = "no";
            allCallers = null;

            Log.d("Login Web Service ", e.toString());

            e.printStackTrace();
        }


    }

    String json1 = "";
    InputStream is = null;
    String userData;
    /**
     * Copied from LoginActivity when this class is initialized, so a login after that keeps the
     * old code unless drv_Code is assigned directly.
     */
    public static String drv_Code = LoginActivity.drv_code;

    public static JSONArray allCallers;
    public static String set;
    String responseStatus;
    JSONObject jsonResponse;
    JSONArray calls;
}
