/*
 * Builds one GET request from static fields chosen by action, sends it and stores the parsed reply
 * in static fields. Callers set domain1, action and the fields that action needs, call run(), then
 * read status, reply or commentlist. Everything is static, so all callers share one set of values.
 * get_comments goes to get_comments.php; every other action goes to guard_schedule.php.
 */
package com.ellavio.httSecurity;

import android.util.Log;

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

/*
 * Sends call comments and call status updates to the server and reads back its response
 */
public class getCallers {
public static String domain1;
	public static JSONArray commentlist;
	/**
	 * "not" until the first run. After a run it holds the server's status, or "false" after any
	 * exception.
	 */
	public static String status = "not";
	public static String action;
	public static String DispositionID,callId, callStatus;
	public static String driverCode, comments, name, reply, longCallId;
	public void run() { 
		try{
	        List<NameValuePair>pp=new ArrayList<NameValuePair>();
	        		// action is always the first parameter. A null action throws at the first
	        		// equals and leaves status "false".
	        		pp.add(new BasicNameValuePair("action", action));   
				
				 // Also sends a chat message synchronously before the request. It overwrites
				 // ChattingService's shared static mssg.
				 if(action.equals("updatecall_comments")){
			     pp.add(new BasicNameValuePair("drv_code", driverCode));    
			   pp.add(new BasicNameValuePair("CallID", callId));
			    pp.add(new BasicNameValuePair("name", name));
		         pp. add(new BasicNameValuePair("comments", comments));
		         
		         ChattingService cs=new ChattingService();
		         ChattingService.mssg ="One New Comment added by "+name+" against Call Id "+longCallId+" Comment : "+comments;
		        					
		         cs.run();
			}
			
			 else if(action.equals("updateAcknowledge_status")||action.equals("updateDeny_status")){
				 	
				 pp.add(new BasicNameValuePair("drv_code", driverCode));    
				   pp.add(new BasicNameValuePair("CallID", callId));
			}
			
			else if(action.equals("get_comments")){
				pp.add(new BasicNameValuePair("call_id", callId));
		}
			else if(action.equals("updateCall_Status")){
				 pp.add(new BasicNameValuePair("drv_code", driverCode));    
				 pp.add(new BasicNameValuePair("CallID",callId));
				 pp.add(new BasicNameValuePair("Callstatus", callStatus));
			    pp.add(new BasicNameValuePair("name", name));
				 pp.add(new BasicNameValuePair("disposition_code_id", DispositionID));
			    pp.add(new BasicNameValuePair("comments", comments));
						
				
			}
			DefaultHttpClient hc=new DefaultHttpClient();
	        // Example: action get_comments with callId 42 gives "action=get_comments&call_id=42".
	        String param=URLEncodedUtils.format(pp, "utf-8");
			HttpGet get;
			if(action.equals("get_comments")){
				 get=new HttpGet("http://"+domain1+"/android/get_comments.php?"+param);
			}
			else{
				 get=new HttpGet("http://"+domain1+"/android/guard_schedule.php?"+param);
			}
			 HttpResponse rp=hc.execute(get);
	         HttpEntity he=rp.getEntity();
	         InputStream is = he.getContent();
			Log.d("Create Response", "");
			StringBuilder sb = new StringBuilder(); 
			try {
				// Decodes the body as ISO-8859-1 and adds a newline after each line read.
				BufferedReader reader = new BufferedReader(new InputStreamReader(is,"iso-8859-1"),8);
				String s="";
				String l = null;
				while ((l = reader.readLine()) != null) {
	                sb.append(l + "\n");
	            }
				s=sb.toString();
				System.out.print("FFF"+s);
				is.close();
				JSONObject jsonResponse= new JSONObject(s);
				// A reply without "status" throws here, and the inner catch sets status "false".
				String stats=jsonResponse.getString("status");
				status = stats;
				// matches needs the whole string to equal "false", case-sensitively. "False" takes
				// the success branch.
				if (stats.matches("false")) { 
					System.out.print("Failed Connection");
				}
				else{ LoginConnection.go="yes";
					System.out.print("Successfull Connection"); 
					if(action.equals("get_comments")){
						 status =jsonResponse.getString("status");  
						 // The list is replaced only when status is "true" in any case; otherwise
						 // the previous list stays.
						 if(status.equalsIgnoreCase("true"))
						 {
						commentlist=jsonResponse.getJSONArray("data");
					
						 }
					}
				else{
						status =jsonResponse.getString("status"); 
						 // A reply with no userdata throws here, so status ends as "false" even
						 // after the server reported success.
						 reply =jsonResponse.getString("userdata"); 
					}
					System.out.print("go"+LoginConnection.go);
					}
				
				System.out.println("status"+stats);
				// The raw body is stored whatever the server's status, but only when parsing
				// reached this point.
				LoginConnection.lastResponse = s;
				System.out.print(LoginConnection.lastResponse);

			}
			catch (Exception e) {
				Log.e("Buffer Error", "Error converting result "+e.toString());
				status = "false";
			}
			}
			catch(Exception e){
				status = "false";
				Log.d("Web Service Exception", e.toString());
				e.printStackTrace();
			}
	}


	
	
}
