/*
 * Runs the driver's home screen. It holds a partial wake lock, schedules a periodic job, starts
 * LocationMessageService and wires the send, schedule, logout and home buttons. Outgoing text goes
 * to ChattingService through its static mssg field, and the static set field is read back on the
 * UI thread. Incoming messages are pulled by getMessages on one background executor, once for each
 * LocationMessageService.msg_count, when the activity resumes or when the local broadcast receiver
 * (registered from onStart to onStop) fires. Each message is added to the top of the on-screen
 * history and saved under MessagesSaved in MyPreferences, which onCreate reads back.
 */
package com.ellavio.httSecurity;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ellavio.httSecurity.IntentServiceWelcomeActivity.IntentSerWelcAct;
import com.ellavio.httSecurity.IntentServiceWelcomeActivity.IntentserviceListCalls;
import com.ellavio.httSecurity.IntentServiceWelcomeActivity.LocationMessageService;
import com.ellavio.httSecurity.IntentServiceWelcomeActivity.SchedulerJjob;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/*
 * Welcome Activity performing different action to send message to the server and receive message from the server for specific driver 
 * Also receiving call from the server and showing on the screen
 */
public class WelcomeActivity extends Activity {
	/**
	 * Starts from LoginConnection.domain1 when the class loads. onCreate replaces it with the
	 * "domain" entry of DomainPrefs and passes it to LocationMessageService.
	 */
	public static String MessageRcvDomain=LoginConnection.domain1;
	/**
	 * Static, so every instance shares it. onCreate and onResume reset it to zero, each message
	 * with a "yes" result adds one, and the total is saved as the MsgCount preference string.
	 */
	public static int msgCount=0;
	/**
	 * Scheduling again with the same id replaces the existing job, so repeated SetJobSchduler
	 * calls keep a single periodic job.
	 */
	private int mJobId = 1;
	/**
	 * Shown as the call count until a broadcast or a fetch writes the server's number.
	 */
	String RowCount="0";
	 EditText Message;
	 TextView MsgTime;
	 TextView RcvedMsg;
	 TextView msgResponse;
	  /**
	   * Acquired in onCreate with no timeout, so the CPU stays awake until a logout path or
	   * onDestroy releases it.
	   */
	  PowerManager.WakeLock wakeLock;
	  public BroadcastReceiver receiver;
	  /**
	   * A single thread, so getMessages tasks run strictly in the order they are submitted.
	   * onDestroy shuts it down.
	   */
	  ExecutorService messageFetcher = Executors.newSingleThreadExecutor();
	 
	 @Override
		protected void onResume(){
		 // Queues one fetch for each message LocationMessageService counts at this moment. For
		 // example, a count of 3 queues three tasks and a count of 0 queues none.
		 super.onResume(); msgCount=0;
		 int msgC=LocationMessageService.msg_count;
		 for (int m=0;m<msgC;m++){
			 getMessages();
		 }
		}
	 @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	 @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState); msgCount=0; 
         PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);
          // Partial wake lock: the CPU keeps running while the screen may turn off.
          wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakeLock");
          wakeLock.acquire();
         Intent startMyService=new Intent(this, LocationMessageService.class);
         startMyService.setAction("Start");
         // On O and later, startForegroundService is tried first and plain startService is the
         // fallback if anything throws. Below O the order is reversed. SetJobSchduler runs before
         // either start, so the job is scheduled whichever start succeeds.
         if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
             try {
            	 SetJobSchduler();
                  ContextCompat.startForegroundService(WelcomeActivity.this, startMyService);
            	 
             } catch (Exception e) {
            	 SetJobSchduler();
            	  startService(startMyService);
             }
         } else {
             try {
            	 
            	 SetJobSchduler();
        		  startService(startMyService);
             } catch (Exception e) {
            	 //fall back start service
            	 SetJobSchduler();
            	 ContextCompat.startForegroundService(WelcomeActivity.this, startMyService);

             }
         }
        // Missing entry gives an empty domain. The value is copied into LocationMessageService's
        // static field before that service uses it.
        SharedPreferences domain1 = getSharedPreferences("DomainPrefs", MODE_PRIVATE);
  		MessageRcvDomain=domain1.getString("domain", "");
              LocationMessageService.LocMsgSerDomain=MessageRcvDomain;
         setContentView(R.layout.welcome_layout);
         if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
             // permitAll lifts the StrictMode thread checks on the UI thread, so blocking calls
             // made directly in listeners, such as logoutServ.run(), are not flagged.
             StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
             StrictMode.setThreadPolicy(policy);
         }
         Intent welcomeServiceIntent=new Intent(this, IntentSerWelcAct.class);
         TextView name = findViewById(R.id.userName);
         name.setText(LoginActivity.authname);
         // Final so the broadcast receiver created below can update it.
         final TextView GetRowCount = findViewById(R.id.noOfCall);
         GetRowCount.setText(RowCount);
         msgResponse=findViewById(R.id.MsgResponse);
         RcvedMsg=findViewById(R.id.MsgRcv);
         MsgTime=findViewById(R.id.MsgTime);
         
         SharedPreferences prefs = getBaseContext().getSharedPreferences(
 		      "MyPreferences", MODE_PRIVATE);
 	 // Restores the history that getMessages saves. The logout paths clear it along with the rest
 	 // of MyPreferences.
 	 String messageSaved=prefs.getString("MessagesSaved", " ");
         RcvedMsg.setText(messageSaved);
         Message =findViewById(R.id.Message);
         Button bSend = findViewById(R.id.button1);
  		bSend.setOnClickListener(new View.OnClickListener() {
  			
  			@Override
  			
  			public void onClick(View v) {
  				// The text is handed over through a static field that cs.run() reads. getCallers
  				// also writes this field before its own ChattingService run, so both share it.
  				ChattingService.mssg = Message.getText().toString();
  				
  				// Any non-empty text, even spaces only, is sent. Empty text only shows a toast and
  				// starts no thread.
  				int len = ChattingService.mssg.length();
  				if(len >0){
  					
  				     final ChattingService cs=new ChattingService();
  				  
					// The message goes off the UI thread; the answer is shown on the UI thread
					new Thread() {
						public void run() {
							cs.run();
							runOnUiThread(new Runnable() {
								public void run() {
  					try{
  						// "yes" shows success and clears the input; "no" shows the error text; any
  						// other value changes nothing. A null set throws here and ends in the
  						// catch, which shows the error text.
  						if(ChattingService.set.equals("yes")){
  							msgResponse.setText("Your Message has been Sent Successfully!");
  							Toast.makeText(getBaseContext(), "Message Sent Successsfully",
  									Toast.LENGTH_LONG).show();
  							Message.setText("");
  						}
  						else if(ChattingService.set.equals("no")){
  							msgResponse.setText("Error sending message");
  							Toast.makeText(getBaseContext(), "Message Response:False",
  									Toast.LENGTH_LONG).show();
  						}
  					}
  					catch (Exception e) {
  						msgResponse.setText("Error sending message");
  						Toast.makeText(getBaseContext(), "Error Sending Message",
  								Toast.LENGTH_LONG).show();
  						}
								}
							});
						}
					}.start();
  				}
  				
  				else{
  					Toast.makeText(getBaseContext(), "Please Type Something",
  							Toast.LENGTH_SHORT).show();		
  				}
  				// hide the response text again after five seconds
  				java.util.Timer timer = new java.util.Timer(false);
  				// A new Timer is created on every click, including clicks with empty text.
  				timer.schedule( new TimerTask() {
  		             public void run() {
  		                 runOnUiThread(new Runnable() {
  		                     @Override
  		                     public void run() {
  		                     	msgResponse.setVisibility(View.INVISIBLE);
  		                     	// Cancelling ends this timer's non-daemon thread; each click
  		                     	// starts a new one.
  		                     	timer.cancel();
  		                     }
  		                 });
  		             }
  		         },5000);
  				// Made visible at once, before the send finishes. Any result text written later
  				// stays only until the five-second timer hides it.
  				msgResponse.setVisibility(View.VISIBLE);
  			}
  		});
         
         ImageButton scheduleButton = findViewById(R.id.scheduleButton);
         scheduleButton.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 				Intent in = new Intent(WelcomeActivity.this,ListCallers.class);
 				startActivity(in); 
 			}
 		});
         
         
         ImageButton  logoutButton = findViewById(R.id.Logout);
 		// One instance is reused for every logout click.
 		final LogoutService logoutServ= new LogoutService();
 		
 		logoutButton.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				
 				SharedPreferences pref = getBaseContext().getSharedPreferences("MyPreferences", MODE_PRIVATE);
 				SharedPreferences.Editor editor = pref.edit();
 				// Clears all of MyPreferences, including saved messages and counts; commit writes
 				// synchronously before the logout call.
 				editor.clear();
  				editor.commit();
 				// Runs directly on the UI thread, so the screen waits for it.
 				logoutServ.run();
 				
 				
 				 // Released here; onDestroy checks isHeld, so it is not released twice.
 				 if (wakeLock != null) {
     	            wakeLock.release();
     	        }
 				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					 // cancelAll removes every job this app has scheduled, including the periodic
					 // SchedulerJjob job.
					 JobScheduler tm =  (JobScheduler)getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
					tm.cancelAll();
 				}
					// On O and later, the "Stop" action is delivered through
					// startForegroundService for the service to act on. Earlier versions call
					// stopService directly.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
						Intent stopserIntent=new Intent(WelcomeActivity.this,LocationMessageService.class);
						stopserIntent.setAction("Stop");
						ContextCompat.startForegroundService(WelcomeActivity.this, stopserIntent);
					}
						
						
				else {
					Intent serIntent=new Intent(WelcomeActivity.this,LocationMessageService.class);
					serIntent.setAction("Stop");
				getApplicationContext().stopService(serIntent);
					
					
				}
 				Intent in=new Intent(WelcomeActivity.this, LoginActivity.class);
 				startActivityForResult(in, 0); 
 				Toast.makeText(getBaseContext(), "Logout Successfully",Toast.LENGTH_LONG).show(); 
 				System.gc();
 				finish();
 			}
 		});
 		ImageButton  homeButton = findViewById(R.id.Home);
 		
 		homeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
 			public void onClick(View v) {
  				Toast.makeText(getBaseContext(), "You are already on Home",
    					Toast.LENGTH_LONG).show();
 			}
 		});
 		
 		
 		
 		 // Built here but registered only in onStart, which runs after onCreate.
 		 receiver =
        	      new BroadcastReceiver(){
        	         @Override
        	         public void onReceive(Context context, Intent intent) {
        	   
  	               String calls = intent.
        	                  getStringExtra(
                                      "com.ellavio.httSecurity.IntentServiceWelcomeActivity.LocationMessageService.Call");
        	              
         	               String vehicleAssign = intent.
         	                  getStringExtra(
                                       "com.ellavio.httSecurity.IntentServiceWelcomeActivity.LocationMessageService.vAssign");
        	               
         	               // The call count comes straight from the broadcast extra.
         	               GetRowCount.setText(calls);
         	               // Only "false", in any letter case, logs out and repeats the logout
         	               // button's steps. Any other value starts a fetch pass.
         	               if(vehicleAssign.equalsIgnoreCase("false")){
         	            	  LogoutService logoutServ= new LogoutService();
          	   				SharedPreferences pref = getBaseContext().getSharedPreferences("MyPreferences", MODE_PRIVATE);
          	   				SharedPreferences.Editor editor = pref.edit();
          	   				editor.clear();
          	    			editor.commit();
          	   				logoutServ.run();
          	   				 if (wakeLock != null) {
          		            	  wakeLock.release();
          		            	        }
         	            	  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
         						 JobScheduler tm =  (JobScheduler)getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
         						tm.cancelAll();
         	            	  }
         						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
         							Intent stopserIntent=new Intent(WelcomeActivity.this,LocationMessageService.class);
         							stopserIntent.setAction("Stop");
         							ContextCompat.startForegroundService(WelcomeActivity.this, stopserIntent);
         						}
         							
         							
         					else {
         						Intent serIntent=new Intent(WelcomeActivity.this,LocationMessageService.class);
         						serIntent.setAction("Stop");
         					getApplicationContext().stopService(serIntent);
         						
         						
         					}
        	            	   Intent in=new Intent(WelcomeActivity.this, LoginActivity.class);
        	                   // Clears activities above an existing LoginActivity. Unlike the
        	                   // button, this path uses startActivity rather than
        	                   // startActivityForResult.
        	                   in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
        	                   finish(); 
        	                  startActivity(in);
        	                   
        	                   Toast.makeText(getBaseContext(), "Logout due to Vehicle unassigned",Toast.LENGTH_LONG).show(); 
         	               }else{
        	            
        	               // Same fetch pass as onResume, sized by the service's current
        	               // msg_count.
        	               int msgC=LocationMessageService.msg_count;
        	       		 for (int m=0;m<msgC;m++){
        	       			getMessages();
        	       		 }
        	               
        	            }
        	            
        	         }
        	      };
 		
     }
	 
	 @Override
	    protected void onStart() {
	        super.onStart();
	        
	        // Broadcasts are received only while the activity is started. onResume runs a fetch
	        // pass when it returns.
	        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
	      	      new IntentFilter("com.ellavio.httSecurity.IntentServiceWelcomeActivity.LocationMessageService.REQUEST_PROCESSED"));
	        
	     
	        
	    }
	 
	 @Override
	 protected void onStop() {
	      
	    LocalBroadcastManager.getInstance(this).
	     unregisterReceiver(receiver);
	       super.onStop();
	   }
	 @Override
	 protected void onDestroy() {
		// Releasing a lock that is not held throws, and a logout path may already have released
		// it.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		// Interrupts a running fetch and drops queued ones. A task blocked in shown.get() is
		// interrupted and leaves through its catch.
		messageFetcher.shutdownNow();
		super.onDestroy();
	 }
	 @Override
     public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        
         // Back moves the task to the background instead of finishing, so the activity, its
         // receiver and its wake lock stay alive.
         if (keyCode == KeyEvent.KEYCODE_BACK) {
             moveTaskToBack(true);
             return true;
         }
         
         return super.onKeyDown(keyCode, event);
     }
	
	
	
	 /**
	  * Each call queues one task. The task fetches into ReceiveMessageService's static fields,
	  * acknowledges when set is "yes", then has the UI thread read those fields.
	  */
	 public void getMessages(){
			final ReceiveMessageService mRcv=new ReceiveMessageService();
			final MsgAcknowledgement mack=new MsgAcknowledgement();
			// Fetched one at a time off the UI thread; each message is shown before the next is fetched
			messageFetcher.execute(new Runnable() {
				public void run() {
					mRcv.run();
					if (ReceiveMessageService.set.equals("yes")) {
						mack.run();
					}
					// The worker waits on this task, so the next queued fetch cannot overwrite the
					// static fields before the UI thread has read them.
					FutureTask<Void> shown = new FutureTask<Void>(new Runnable() {
						public void run() {
			try{
				TextView GetRowCount = findViewById(R.id.noOfCall);
				GetRowCount.setText(ReceiveMessageService.totalNumCalls);
				// A callCount of 0 means no count is known yet. It is set from the server so the
				// first fetch raises no alert. Example: 0 with "4" becomes 4 quietly. A later "5",
				// or a drop to "3", differs, so the call list service starts and the sound plays.
				if(ReceiveMessageService.callCount==0){
				ReceiveMessageService.callCount=Integer.parseInt(ReceiveMessageService.totalNumCalls);
				}
				if(ReceiveMessageService.callCount!=Integer.parseInt(ReceiveMessageService.totalNumCalls)){
					try {
						Intent listCallsIntent=new Intent(WelcomeActivity.this, IntentserviceListCalls.class);
						 startService(listCallsIntent);
					      Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION); 
								Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
								r.play();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
		                   					
		               
		               
				
			}
				// A non-numeric totalNumCalls makes parseInt throw. The catch below then logs it
				// and skips the message for this fetch.
				ReceiveMessageService.callCount=Integer.parseInt(ReceiveMessageService.totalNumCalls);
				if(ReceiveMessageService.set.equals("yes")){
					
					try {
						Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION); 
								Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
								r.play();
					} catch (Exception e) {
						e.printStackTrace();
					}
					String olderMessages= (String) RcvedMsg.getText();
					// The newest message goes on top. For example, AdminMsg "Hi" at "12:30" adds
					// "===============\nHi\n12:30\n===============\n" in front of the older text.
					String Message_and_Time="===============\n"+ReceiveMessageService.AdminMsg+"\n"+ReceiveMessageService.AdminMsgTime+"\n"+"===============\n";
					String currentMsg= Message_and_Time+olderMessages;
					RcvedMsg.setText(currentMsg);
					MsgTime.setText(ReceiveMessageService.AdminMsgTime);
					Toast.makeText(getBaseContext(), "Message Receive Successsfully",
							Toast.LENGTH_LONG).show();
					
					msgCount=msgCount+1;
					//Saving Messages in Shared Pref
					
					 SharedPreferences msgSaving = getBaseContext().getSharedPreferences("MyPreferences", MODE_PRIVATE);
						SharedPreferences.Editor editor = msgSaving.edit();
						// The full history is saved so onCreate can restore it. Only the logout
						// paths clear it.
						editor.putString("MessagesSaved", (String) RcvedMsg.getText());
						editor.putString("CallCount", ReceiveMessageService.totalNumCalls);
						editor.putString("MsgCount",msgCount+"");
		 				editor.commit();
					
				}
				else if(ReceiveMessageService.set.equals("no")){
					System.out.println("No message to receive");
					SharedPreferences msgSaving = getBaseContext().getSharedPreferences("MyPreferences", MODE_PRIVATE);
					SharedPreferences.Editor editor = msgSaving.edit();
					editor.putString("CallCount", ReceiveMessageService.totalNumCalls);
	 				editor.commit();
				}
			}
			catch(Exception e){
				Log.e("Error in calling Ser", "Error  "+e.toString());
			}
						}
					}, null);
					// Always called from the worker thread, so the update is posted to the UI
					// thread, and get() waits until it has run.
					runOnUiThread(shown);
					try {
						shown.get();
					} catch (Exception e) {
						// the screen is gone
					}
				}
			});
		}
	
	
     
	
	
	
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP) 
	public void SetJobSchduler() {
       JobScheduler tm =  (JobScheduler)getSystemService(JOB_SCHEDULER_SERVICE);
      ComponentName serviceName = new ComponentName(this, SchedulerJjob.class);
       if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
           
   		JobInfo.Builder builder;
   		
   		builder = new JobInfo.Builder(mJobId,serviceName);
   		
           

               // 15 × 60 × 1000 = 900000 ms, the platform's minimum period for periodic jobs.
               builder.setPeriodic(15 * 60 * 1000);
           
           
              
           tm.schedule(builder.build());
       }
    
	}
	class rcvMessage implements Runnable {
        /**
         * Bound to the main looper, so posted work runs on the UI thread.
         */
        private Handler mHandler = new Handler(Looper.getMainLooper());

        public  rcvMessage(
                ){
        }
        @Override
        public void run() {
        
            Looper.prepare();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                   
           	ReceiveMessageService mRcv=new ReceiveMessageService();
			MsgAcknowledgement mack=new MsgAcknowledgement();
			try{
				mRcv.run();
				TextView GetRowCount = findViewById(R.id.noOfCall);
				GetRowCount.setText(ReceiveMessageService.totalNumCalls);
				if(ReceiveMessageService.callCount==0){
				ReceiveMessageService.callCount=Integer.parseInt(ReceiveMessageService.totalNumCalls);
				}
				if(ReceiveMessageService.callCount!=Integer.parseInt(ReceiveMessageService.totalNumCalls)){
					try {
						 Intent in = new Intent(WelcomeActivity.this, IntentserviceListCalls.class);
	                	 startService(in);
					      Uri notifications = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION); 
								Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notifications);
								r.play();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
		                   					
		               
		               
				
			}
				ReceiveMessageService.callCount=Integer.parseInt(ReceiveMessageService.totalNumCalls);
				if(ReceiveMessageService.set.equals("yes")){
					
					
					try{
						// A failed acknowledgement is caught on its own, so the message is still
						// shown and saved.
						mack.run();
					}catch(Exception ee){
						Log.e("Message Acknowledgem Er", "Error in Acknowledging Server"+ee.toString());
						Toast.makeText(getBaseContext(), "Error in Acknowledging Server",Toast.LENGTH_LONG).show();
					}
					try {
						Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION); 
								Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
								r.play();
					} catch (Exception e) {
						e.printStackTrace();
					}
					String olderMessages= (String) RcvedMsg.getText();
					String Message_and_Time="===============\n"+ReceiveMessageService.AdminMsg+"\n"+ReceiveMessageService.AdminMsgTime+"\n"+"===============\n";
					String currentMsg= Message_and_Time+olderMessages;
					RcvedMsg.setText(currentMsg);
					MsgTime.setText(ReceiveMessageService.AdminMsgTime);
					Toast.makeText(getBaseContext(), "Message Receive Successsfully",
							Toast.LENGTH_LONG).show();
					
					msgCount=msgCount+1;
					//Saving Messages in Shared Pref
					
					 SharedPreferences msgSaving = getBaseContext().getSharedPreferences("MyPreferences", MODE_PRIVATE);
						SharedPreferences.Editor editor = msgSaving.edit();
						editor.putString("MessagesSaved", (String) RcvedMsg.getText());
						editor.putString("CallCount", ReceiveMessageService.totalNumCalls);
						editor.putString("MsgCount",msgCount+"");
		 				editor.commit();
					
				}
				else if(ReceiveMessageService.set.equals("no")){
					System.out.println("No message to receive");
					SharedPreferences msgSaving = getBaseContext().getSharedPreferences("MyPreferences", MODE_PRIVATE);
					SharedPreferences.Editor editor = msgSaving.edit();
					editor.putString("CallCount", ReceiveMessageService.totalNumCalls);
	 				editor.commit();
				}
			}
			catch(Exception e){
				Log.e("Error in calling Ser", "Error  "+e.toString());
			}
        
         Looper.loop() ;
                }
              
            });
     
         
            
        }
	}
	
	

}
