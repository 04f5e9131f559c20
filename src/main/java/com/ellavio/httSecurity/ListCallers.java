/*
 * Shows a driver's call schedule and keeps it in step with two background services. Each onResume
 * inflates the layout, registers IntentSerCallReciver, starts IntentserviceListCalls and shows a
 * blocking progress dialog. When that receiver fires, it reads the static
 * CallsInformation.allCallers array, files status 2 calls under pending, sorts status 3 and 4
 * calls by time into current, next and remaining sections, and then dismisses the dialog. A second
 * receiver, registered locally between onStart and onStop, updates the call and message counters
 * from LocationMessageService and either logs out or restarts the screen. Rows from createRow open
 * navigation, a comment dialog or a detail screen.
 */
package com.ellavio.httSecurity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ellavio.httSecurity.IntentServiceWelcomeActivity.IntentserviceListCalls;
import com.ellavio.httSecurity.IntentServiceWelcomeActivity.LocationMessageService;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListCallers extends Activity {
/**
 * Set back to 0 each time a location broadcast arrives with the vehicle still assigned; it is
 * public and static, so code outside this class can read it.
 */
public static   int timeCount;
    /**
     * Schedule receiver, created and registered in onResume and unregistered in onPause, so it
     * only receives while the activity is in the foreground.
     */
    private IntentSerCallReciver receiver;
    /**
     * Counter views are static so that their latest references stay reachable through the class;
     * onResume looks them up again after setContentView.
     */
    public static TextView GetRowCount;
    public static TextView MsgCountDisTV;
    /**
     * Formatted local date and time of the latest schedule broadcast, written by
     * IntentSerCallReciver and shown in the dateView.
     */
    public static  String mydate;
    /**
     * One dialog at a time: onResume dismisses any dialog still held here before it creates a new
     * one, and IntentSerCallReciver dismisses it once the rows are built or the list is null.
     */
    public static ProgressDialog progressDialog;
    /**
     * Read from the DomainPrefs preferences in both onCreate and onResume, so a value saved
     * elsewhere is picked up on every resume.
     */
    public static   String domain;
    /**
     * True while the call comment dialog is open; the location receiver checks it so that a
     * pending refresh does not finish the activity under the dialog.
     */
    public boolean updateSemaphore = false;


    /**
     * Local broadcast receiver for LocationMessageService updates; onStart registers it for the
     * REQUEST_PROCESSED action and onStop unregisters it.
     */
    public BroadcastReceiver receiverLocatMessgSer ;
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences("DomainPrefs", Context.MODE_PRIVATE);
        domain = prefs.getString("domain", "");
        // Clears any refresh request left over from earlier, so the first location broadcast does
        // not restart the screen straight away.
        LocationMessageService.listCallersUpdate  = false;
        GetRowCount = findViewById(R.id.noOfCall);
        MsgCountDisTV = findViewById(R.id.noOfMsg);

        // The three extras arrive as strings; the counters are shown as received, and vAssign
        // decides between logging out and the refresh check.
        receiverLocatMessgSer = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String msg_count = intent.getStringExtra("com.ellavio.httSecurity.IntentServiceWelcomeActivity.LocationMessageService.Message");
                String call_count = intent.getStringExtra("com.ellavio.httSecurity.IntentServiceWelcomeActivity.LocationMessageService.Call");
                String vehicleAssign = intent.getStringExtra("com.ellavio.httSecurity.IntentServiceWelcomeActivity.LocationMessageService.vAssign");
                GetRowCount.setText(call_count);
                MsgCountDisTV.setText(msg_count);
                // A vAssign of "false" in any letter case logs out: stored login preferences are
                // cleared, the logout runnable runs, scheduled jobs are cancelled, the location
                // service is told to stop and the login screen is opened.
                if (vehicleAssign.equalsIgnoreCase("false")) {
                    // Perform logout due to vehicle unassigned
                    LogoutService logoutServ = new LogoutService();
                        // commit() writes the cleared preferences synchronously, so they are
                        // already empty before LoginActivity starts.
                        SharedPreferences sharedPreferences = getBaseContext().getSharedPreferences("MyPreferences",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.clear();
                        editor.commit();
                        logoutServ.run();
                    // JobScheduler exists only from API 21, so the cancel is guarded; cancelAll
                    // drops every job this app has scheduled.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        JobScheduler tm = (JobScheduler) getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
                        tm.cancelAll();
                    }
                        // From API 26 the "Stop" action is delivered through
                        // startForegroundService, so the service itself receives the intent and
                        // handles the action.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Intent intent1 = new Intent(ListCallers.this, LocationMessageService.class);
                        intent1.setAction("Stop");
                        ContextCompat.startForegroundService(ListCallers.this, intent1);
                } else {
                        // Before O the service is stopped directly.
                        Intent intent1 = new Intent(ListCallers.this, LocationMessageService.class);
                        intent1.setAction("Stop");
                        getApplicationContext().stopService(intent1);
                }
                        // CLEAR_TOP makes an existing LoginActivity instance come to the top, with
                        // the activities above it in the task closed, instead of a second copy
                        // being stacked.
                        Intent myIntent = new Intent(ListCallers.this, LoginActivity.class);
                        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ListCallers.this.finish();
                        startActivity(myIntent);
                        Toast.makeText(getBaseContext(), "Logout due to Vehicle unassigned", Toast.LENGTH_LONG).show();




                }else {


                    // Refreshes only when the service has asked for it and no comment dialog is
                    // open. The flag is reset afterwards so that the next broadcast does not
                    // trigger a second restart.
                    if(!updateSemaphore && LocationMessageService.listCallersUpdate)
                    {
                        // Relaunching the intent that started this activity rebuilds the whole
                        // screen, which then reloads the schedule in onResume.
                        Intent intent1 = getIntent();
                        ListCallers.this.finish();
                        startActivity(intent1);
                        Toast.makeText(getBaseContext(), "Refreshing...", Toast.LENGTH_LONG).show();
                        LocationMessageService.listCallersUpdate = false;

                    }
                    timeCount = 0;

                }
            }
        };

    }

    /**
     * Builds one schedule row of four text cells and three icon cells. The map, notes and detail
     * icons each test the network before they act, and every action reads its data from
     * callDetails. The first cell shows the record's call_id field rather than the CallId
     * argument.
     */
    private TableRow createRow(String CallId, String call_name, String address, String callTime, final JSONObject callDetails) {



        // Create a TableRow.
        TableRow row = new TableRow(this);
        // layout() only assigns a position until the parent performs its own layout pass; the
        // row's final size comes from the layout params passed to addView by the caller.
        row.layout(-2, -2, 0, 0);
        row.setBackgroundResource(R.drawable.back);


        // Create the text views and icons.
        TextView CallId_TV = new TextView(this);
        TextView Name_TV = new TextView(this);
        TextView Address_TV = new TextView(this);
        TextView Callt_TV = new TextView(this);
        LinearLayout MapLay = new LinearLayout(this);
        ImageView MapImg = new ImageView(this);
        LinearLayout DeLay = new LinearLayout(this);
        ImageView DeImg = new ImageView(this);
        LinearLayout Notesla = new LinearLayout(this);
        ImageView Notes = new ImageView(this);

        // If call_id is missing, the stack trace is printed and the cell stays empty, while the
        // rest of the row is still built.
        try {
            CallId_TV.setText(callDetails.get("call_id").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CallId_TV.setBackgroundResource(R.drawable.back);
        CallId_TV.setPadding(5, 5, 5, 5);
        // Fixed pixel widths of 80, 120, 220 and 130 keep the text columns of separate rows
        // roughly lined up, since every row is a separate TableRow added to a LinearLayout.
        CallId_TV.setWidth(80);
        CallId_TV.setMaxLines(3);
        CallId_TV.setGravity(Gravity.CENTER);
        row.addView(CallId_TV);

        Name_TV.setText(call_name);
        Name_TV.setBackgroundResource(R.drawable.back);
        Name_TV.setPadding(20, 5, 30, 5);
        Name_TV.setMaxLines(1);
        Name_TV.setWidth(120);
        Name_TV.setGravity(Gravity.CENTER);
        row.addView(Name_TV);


        Address_TV.setText(address);
        Address_TV.setBackgroundResource(R.drawable.back);
        Address_TV.setPadding(20, 5, 30, 5);
        Address_TV.setMaxLines(6);
        Address_TV.setWidth(220);
        Address_TV.setGravity(Gravity.CENTER);
        row.addView(Address_TV);

        Callt_TV.setText(callTime);
        Callt_TV.setBackgroundResource(R.drawable.back);
        Callt_TV.setPadding(20, 5, 30, 5);
        Callt_TV.setWidth(130);
        Callt_TV.setMaxLines(1);
        Callt_TV.setGravity(Gravity.CENTER);
        row.addView(Callt_TV);

        MapImg.setMaxWidth(50);
        MapImg.setImageResource(R.drawable.mapico);
        MapImg.setScaleType(ScaleType.CENTER_INSIDE);
        MapLay.setPadding(20, 5, 30, 5);
        MapLay.addView(MapImg);
        row.addView(MapLay);

        // The listener sits on the wrapping layout rather than the image, so taps on the padding
        // around the icon count too.
        MapLay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (isNetworkAvailable()) {

                    try {
                        // Joins address1 and city with a comma and URI-encodes the result, so that
                        // spaces and commas survive inside the google.navigation query. If either
                        // key is missing, nothing is launched and only a stack trace is printed.
                        String add = callDetails.getString("address1") + "," + callDetails.getString("city");
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + Uri.encode(add)));
                        startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
                else
                {
                    Toast.makeText(getBaseContext(), "No Internet Connection. Try again later.", Toast.LENGTH_LONG).show();
                }


            }
        });

        Notes.setMaxWidth(50);
        Notes.setImageResource(R.drawable.notes);
        Notes.setScaleType(ScaleType.CENTER_INSIDE);

        Notes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens only when online, and the update button checks the network
                // again, because the connection can drop while the user is typing.
                if (isNetworkAvailable()) {
                    // Set while the comment dialog is open so broadcasts do not restart the
                    // screen. It is cleared when the dialog closes.
                    updateSemaphore = true;
                    LayoutInflater li = LayoutInflater.from(ListCallers.this);
                    final View promptsView = li.inflate(R.layout.update_notes, null);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                            ListCallers.this);
                    // set prompts.xml to alertdialog builder
                    alertDialogBuilder.setView(promptsView);
                    alertDialogBuilder.setTitle("Add Call Comments");

                    // create alert dialog
                    final AlertDialog alertDialog = alertDialogBuilder.create();
                    // Cancel, back and a successful update all pass through dismissal, so this
                    // listener is the one place where the flag is reliably cleared.
                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            updateSemaphore = false;
                        }
                    });
                    Button update = promptsView.findViewById(R.id.update_comment);
                    Button cancel = promptsView.findViewById(R.id.cancel_comment);
                    update.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A fresh getCallers is filled per click; its instance fields carry
                            // the request, and the outcome comes back through the static
                            // getCallers.status.
                            final getCallers callers = new getCallers();
                            try {

                                callers.action = "updatecall_comments";
                                EditText call_card_comment = promptsView.findViewById(R.id.call_comment);
                                // An empty comment is refused with a toast and the dialog stays
                                // open; whitespace-only text has a length of at least 1 and
                                // passes.
                                if (call_card_comment.getText().toString().length() < 1) {
                                    Toast.makeText(getBaseContext(), "Please enter some text in comment box.", Toast.LENGTH_LONG).show();
                                    return;
                                } else if (isNetworkAvailable()) {

                                    // The status is sent as the string "0"; the driver code,
                                    // record id and long call_id all come from this row's JSON,
                                    // and the user name from LoginActivity.authname.
                                    callers.domain1 = CallsInformation.domain2;
                                    callers.driverCode = callDetails.getString("drv_code");
                                    callers.callId = callDetails.getString("id");
                                    callers.callStatus = 0 + "";
                                    callers.name = LoginActivity.authname;
                                    callers.longCallId = callDetails.getString("call_id");
                                    callers.comments = call_card_comment.getText().toString();


                                    Log.i("My service : ", "Running");

                                    try {
                                        // run() goes on a thread of its own, and the result is read from the static
                                        // getCallers.status on the UI thread once it is done.
                                        new Thread() {
                                            // The request runs off the UI thread, and
                                            // runOnUiThread brings the result back so the dialog
                                            // and toasts are only touched on the main thread.
                                            public void run() {
                                                callers.run();
                                                runOnUiThread(new Runnable() {
                                                    public void run() {
                                        Log.i("first thread : ", "Running");

                                        // Only "true" closes the dialog, so the user can retry
                                        // after "false"; any other status value leaves the dialog
                                        // open with no message.
                                        if (getCallers.status.equals("true")) {

                                            alertDialog.cancel();

                                            Toast.makeText(getBaseContext(), "Updated", Toast.LENGTH_LONG).show();


                                        } else if (getCallers.status.equals("false")) {

                                            Toast.makeText(getBaseContext(), "Not Updated Try Again Later...", Toast.LENGTH_LONG).show();


                                        }
                                                    }
                                                });
                                            }
                                        }.start();


                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Log.i("My service Error : ", "Not Running " + e.getMessage());
                                    }


                                } else {
                                    Toast.makeText(getBaseContext(), "No Internet Connection. Try again later.", Toast.LENGTH_LONG).show();
                                    return;
                                }

                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }

                            // Runs right after the thread starts, before any result arrives, so
                            // the flag normally stays true while the dialog is still showing; the
                            // dismiss listener clears it later.
                            updateSemaphore = alertDialog.isShowing();
                        }
                    });
                    // Setting the flag here as well clears it straight away instead of waiting for
                    // the dismiss callback.
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.cancel();
                            updateSemaphore = false;
                        }
                    });
                    // show it
                    alertDialog.show();



                } else {
                    Toast.makeText(getBaseContext(), "No Internet Connection. Try again later.", Toast.LENGTH_LONG).show();
                }


            }
        });

        // Notes and detail icons get their own padding of 0, 5, 20, 0, unlike the 20, 5, 30, 5
        // used for the map cell.
        Notesla.setPadding(0, 5, 20, 0);
        Notesla.addView(Notes);
        row.addView(Notesla);

        DeImg.setMaxWidth(50);
        DeImg.setImageResource(R.drawable.detailico);
        DeImg.setScaleType(ScaleType.CENTER_INSIDE);

        // Hands the whole record to scheduleDetail as a JSON string in the callsData extra, so the
        // detail screen needs no second lookup.
        DeImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (isNetworkAvailable()) {

                    Intent detailCard = new Intent(ListCallers.this, scheduleDetail.class);
                    detailCard.putExtra("callsData", callDetails.toString());
                    startActivity(detailCard);



                } else {
                    Toast.makeText(getBaseContext(), "No Internet Connection. Try again later.", Toast.LENGTH_LONG).show();
                }


            }
        });
        DeLay.setPadding(0, 5, 20, 0);
        DeLay.addView(DeImg);
        row.addView(DeLay);


        return row;

    }


    /**
     * Rebuilds the schedule from CallsInformation.allCallers each time the PROCESS_RESPONSE
     * broadcast arrives. Because it is an inner class, it reaches the activity's views and the
     * static progress dialog directly.
     */
    public class IntentSerCallReciver extends BroadcastReceiver {


        /**
         * onResume matches this action together with CATEGORY_DEFAULT in its IntentFilter.
         */
        public static final String PROCESS_RESPONSE = "com.ellavio.httSecurity.IntentServiceWelcomeActivity.intent.action.PROCESS_RESPONSE";

        /*
                  * This method is called when the BroadcastReceiver is receiving an Intent
                  * broadcast.
         */
        @Override

        public void onReceive(Context context, Intent intent) {
            Log.i("Call detailes Service", "onHandleIntent()");
            // Stamps the screen with the local time of this update, using the default locale's
            // date and time format.
            Date newDate = Calendar.getInstance().getTime();
            DateFormat dateFormat = DateFormat.getDateTimeInstance();
            String eventDate = dateFormat.format(newDate);
            mydate = eventDate;
            TextView dateView = findViewById(R.id.dateView);
            dateView.setText(mydate);
            JSONArray callers_list = CallsInformation.allCallers;


            // A null list dismisses the dialog and shows "No Calls"; the empty-section
            // placeholders from the layout stay visible.
            if (callers_list == null) {

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(ListCallers.this, "No Calls", Toast.LENGTH_SHORT).show();
            } else {
                try {

                    Log.i("runing", "" + callers_list.length());
                    LinearLayout callsRowsVert_CS = findViewById(R.id.scheduleCurentContainer);
                    LinearLayout callsRowsVert_NS = findViewById(R.id.scheduleNextContainer);
                    LinearLayout callsRowsVert_RS = findViewById(R.id.scheduleRemainingContainer);
                    LinearLayout callsRowsVert_PS = findViewById(R.id.schedulePendingContainer);

                    // Each element is read as a string and parsed again into its own JSONObject,
                    // so the later passes index a plain array instead of calling getJSONObject.
                    JSONObject callersJSONArr[] = new JSONObject[callers_list.length()];

                    for (int i = 0; i < callers_list.length(); i++) {


                        String callersJSON = callers_list.getString(i);
                        JSONObject callersJSONObject = new JSONObject(callersJSON);
                        callersJSONArr[i] = callersJSONObject;


                    }
                    Log.i("runing", "now");
                    for (int i = 0; i < callers_list.length(); i++) {

                        String st_status = callersJSONArr[i].getString("st_status");

                        Log.i("runing", "status : " + st_status);
                        // Status 2 rows go to the pending section in list order, unsorted, and the
                        // first one hides the noPending placeholder.
                        if (st_status.equals("2")) {

                            findViewById(R.id.noPending).setVisibility(View.GONE);

                            callsRowsVert_PS.addView(createRow(callersJSONArr[i].getString("id"), callersJSONArr[i].getString("client_name"), callersJSONArr[i].getString("address1") + " , " + callersJSONArr[i].getString("city"), callersJSONArr[i].getString("calltime"), callersJSONArr[i]), new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                        }

                    }
                    Log.i("runing", "now1");

                    // Making array for sort the data on the basis of call time
                    int entries = 0;
                    // Counting first sizes callsByTime exactly, and the second pass fills it in
                    // list order. Statuses other than 2, 3 and 4 are never shown.
                    for (int i = 0; i < callers_list.length(); i++) {

                        String st_status = callersJSONArr[i].getString("st_status");

                        if (st_status.equals("3") || st_status.equals("4")) {
                            entries++;
                        }

                    }

                    // Sized exactly to the status 3 and 4 count from the pass above, so the fill
                    // loop below never runs past the end of the array.
                    JSONObject callsByTime[] = new JSONObject[entries];

                    int entriesCount = 0;
                    for (int i = 0; i < callers_list.length(); i++) {

                        String st_status = callersJSONArr[i].getString("st_status");

                        if (st_status.equals("3") || st_status.equals("4")) {
                            callsByTime[entriesCount] = callersJSONArr[i];
                            entriesCount++;

                        }

                    }


                    // Sort based on call time
                    if (entriesCount > 0) {


                        // Exchange sort: for each position i, every later entry with an earlier
                        // time is swapped in, so after pass i the slot holds the earliest
                        // remaining call. That is O(n²), which suits short daily lists.
                        for (int i = 0; i < entriesCount; i++) {

                            // start with call's next to it
                            for (int j = i + 1; j < entriesCount; j++) {
                                // if the next one is smaller time than swap it

                                String time_constraint = callsByTime[i].getString("calltime");
                                String nest_time_constraint = callsByTime[j].getString("calltime");
                                // calltime must be HH:MM:SS. Each part is scaled so that the sum
                                // compares like the clock: "09:30:15" gives 90000 + 3000 + 15 =
                                // 93015 and "14:05:00" gives 140500, so the 09:30 call sorts
                                // first. A shorter string throws, which the catch below reports.
                                int hr_1 = Integer.parseInt(time_constraint.substring(0, 2)) * 10000;
                                int min_1 = Integer.parseInt(time_constraint.substring(3, 5)) * 100;
                                int sec_1 = Integer.parseInt(time_constraint.substring(6, 8));
                                int hr_2 = Integer.parseInt(nest_time_constraint.substring(0, 2)) * 10000;
                                int min_2 = Integer.parseInt(nest_time_constraint.substring(3, 5)) * 100;
                                int sec_2 = Integer.parseInt(nest_time_constraint.substring(6, 8));

                                if ((hr_1 + min_1 + sec_1) > (hr_2 + min_2 + sec_2)) {


                                    JSONObject tempObj = callsByTime[i];
                                    callsByTime[i] = callsByTime[j];
                                    callsByTime[j] = tempObj;

                                }


                            }
                        }

                    }
                    // sorting done

                    // callsByTime holds the rows to display
                    boolean cur = false, next = false;
                    for (int i = 0; i < callsByTime.length; i++) {

                        String st_status = callsByTime[i].getString("st_status");

                        if (st_status.equals("4")) {

                            if (!cur) {
                                findViewById(R.id.noCurrent).setVisibility(View.GONE);
                                // The current row shows address1 and city together, while the next
                                // and remaining rows below show address1 alone.
                                callsRowsVert_CS.addView(createRow(callsByTime[i].getString("id"), callsByTime[i].getString("client_name"), callsByTime[i].getString("address1") + " , " + callsByTime[i].getString("city"), callsByTime[i].getString("calltime"), callsByTime[i]), new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                                cur = true;

                            } else if (!next) {
                                findViewById(R.id.noNext).setVisibility(View.GONE);
                                callsRowsVert_NS.addView(createRow(callsByTime[i].getString("id"), callsByTime[i].getString("client_name"), callsByTime[i].getString("address1"), callsByTime[i].getString("calltime"), callsByTime[i]), new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                                next = true;
                            } else {
                                findViewById(R.id.noRemaining).setVisibility(View.GONE);
                                callsRowsVert_RS.addView(createRow(callsByTime[i].getString("id"), callsByTime[i].getString("client_name"), callsByTime[i].getString("address1"), callsByTime[i].getString("calltime"), callsByTime[i]), new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

                            }

                        }

                    }

                    // Second pass over the same time-sorted array, taking only status 3, so within
                    // each status the rows still appear in time order.
                    for (int i = 0; i < callsByTime.length; i++) {

                        String st_status = callsByTime[i].getString("st_status");


                        if (st_status.equals("3")) {

                            if (!cur) {
                                findViewById(R.id.noCurrent).setVisibility(View.GONE);
                                callsRowsVert_CS.addView(createRow(callsByTime[i].getString("id"), callsByTime[i].getString("client_name"), callsByTime[i].getString("address1") + " , " + callsByTime[i].getString("city"), callsByTime[i].getString("calltime"), callsByTime[i]), new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                                cur = true;
                            } else if (!next) {
                                findViewById(R.id.noNext).setVisibility(View.GONE);
                                callsRowsVert_NS.addView(createRow(callsByTime[i].getString("id"), callsByTime[i].getString("client_name"), callsByTime[i].getString("address1"), callsByTime[i].getString("calltime"), callsByTime[i]), new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                                next = true;
                            } else {
                                findViewById(R.id.noRemaining).setVisibility(View.GONE);
                                callsRowsVert_RS.addView(createRow(callsByTime[i].getString("id"), callsByTime[i].getString("client_name"), callsByTime[i].getString("address1"), callsByTime[i].getString("calltime"), callsByTime[i]), new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                            }
                        }
                    }

                } catch (Exception e) {
                    // Any failure shows the exception text in a toast, such as a missing key or a
                    // calltime that does not parse; rows added before the failure stay on screen.
                    Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
                }


                // Reached after success or after the catch, so the blocking dialog is cleared in
                // both cases.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }


            }


        }
    }

    /**
     * The layout is inflated here rather than in onCreate, so every resume starts with empty
     * sections before the schedule service is started again. The blocking dialog that follows
     * stays until the receiver handles the next PROCESS_RESPONSE broadcast.
     */
    @Override
    protected void onResume() {

        super.onResume();
        setContentView(R.layout.list_caller_layout);

        SharedPreferences prefs = getSharedPreferences("DomainPrefs", Context.MODE_PRIVATE);
        domain = prefs.getString("domain", "");

        ImageButton buttonRefresh = findViewById(R.id.scheduleButton);
        buttonRefresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (isNetworkAvailable()) {

                    // Refresh works by finishing and relaunching this activity with its own
                    // intent, which leads to a fresh onResume.
                    Intent intent = getIntent();

                    ListCallers.this.finish();

                    startActivity(intent);
                    Toast.makeText(getBaseContext(), "Refreshing...", Toast.LENGTH_LONG).show();


                } else {
                    Toast.makeText(getBaseContext(), "No Internet Connection. Try again later.", Toast.LENGTH_LONG).show();
                }


            }
        });


        // Same logout sequence as the unassigned-vehicle path, but it needs a network connection
        // and shows a different toast.
        ImageButton buttonlogout = findViewById(R.id.Logout);
        buttonlogout.setOnClickListener(new View.OnClickListener() {
            LogoutService logoutServ = new LogoutService();

            @Override
            public void onClick(View view) {
                if (isNetworkAvailable()) {

                    SharedPreferences sharedPreferences = getBaseContext().getSharedPreferences("MyPreferences",
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.clear();
                    editor.commit();
                    logoutServ.run();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        JobScheduler tm = (JobScheduler) getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
                        tm.cancelAll();
                    }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Intent intent = new Intent(ListCallers.this, LocationMessageService.class);
                        intent.setAction("Stop");
                        ContextCompat.startForegroundService(ListCallers.this, intent);
                } else {
                        Intent intent = new Intent(ListCallers.this, LocationMessageService.class);
                        intent.setAction("Stop");
                        getApplicationContext().stopService(intent);
                }
                    Intent myIntent = new Intent(ListCallers.this, LoginActivity.class);
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(myIntent);
                    Toast.makeText(getBaseContext(), "Logout Successfully", Toast.LENGTH_LONG).show();
                    System.gc();
                    finish();


                } else {
                    Toast.makeText(getBaseContext(), "No Internet Connection. Try again later.", Toast.LENGTH_LONG).show();
                }


            }
        });

        // Home only finishes this activity, returning to whatever is below it in the back stack.
        ImageButton Home = findViewById(R.id.Home);
        Home.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ListCallers.this.finish();


            }
        });

        // create a filter
        IntentFilter iff = new IntentFilter(IntentSerCallReciver.PROCESS_RESPONSE);
        iff.addCategory(Intent.CATEGORY_DEFAULT);
        // create receiver
        receiver = new IntentSerCallReciver();
        // Register the receiver

        registerReceiver(receiver, iff);
        // Started after the receiver is registered, so the broadcast that comes back from the
        // service is not missed.
        startService(new Intent(this, IntentserviceListCalls.class));


        // used for update the call and msg count
        GetRowCount = findViewById(R.id.noOfCall);
        MsgCountDisTV = findViewById(R.id.noOfMsg);
        GetRowCount.setText(LocationMessageService.calCount_Dispaly);

        //End update count


        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Updating, please wait...");
        progressDialog.show();
        // The dialog cannot be cancelled by touch or back, so the screen stays blocked until the
        // receiver dismisses it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

    }

    @Override
    protected void onPause() {
        // Pairs with registerReceiver in onResume; each resume creates and registers a new
        // receiver, and this removes it.
        unregisterReceiver(receiver);


        super.onPause();

    }

    @Override
    protected void onStop() {
        // Pairs with the local registration in onStart, so counter and logout broadcasts stop once
        // the activity is no longer visible.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverLocatMessgSer);
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clears any refresh request that arrived while the activity was stopped, so returning to
        // the screen does not trigger an immediate restart.
        LocationMessageService.listCallersUpdate = false;
        LocalBroadcastManager.getInstance(this).registerReceiver((receiverLocatMessgSer),
                new IntentFilter("com.ellavio.httSecurity.IntentServiceWelcomeActivity.LocationMessageService.REQUEST_PROCESSED")
        );

    }


    // Implementing methods
    private boolean isNetworkAvailable() {
        // Returns true only when an active network exists and reports itself connected; with no
        // active network, getActiveNetworkInfo returns null and the result is false.
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        return isConnected;
    }

}
