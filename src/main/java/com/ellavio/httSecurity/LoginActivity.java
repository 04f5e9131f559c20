/*
 * Drives the login screen: it loads a vehicle list from a selected server, keeps the user's
 * choices, and hands them to LoginConnection for a login request. On creation it requests missing
 * permissions and shows a blocking progress dialog. It then starts updateVehicalList on a worker
 * thread, which posts the vehicle JSON to result1Handler; the handler fills the spinner and
 * dismisses the dialog. On login it saves preferences, copies credentials, device id, server and
 * the chosen vehicle into LoginConnection's static fields, and runs the request on another thread.
 * The static webLoginResp and LoginConnection.go then decide, on the UI thread, whether
 * WelcomeActivity opens.
 */
package com.ellavio.httSecurity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	public ProgressDialog progressDialog1;
    public Spinner vehical_list,domain_list;
    public ArrayAdapter adapter;
    public ArrayAdapter domain_Adapter;
     /**
      * Parsed vehicle records, index-aligned with vehicalOption and the spinner, so a spinner
      * position can be used directly with getJSONObject when logging in.
      */
     public JSONArray vehicles;
     public String[] vehicalOption;
    /**
     * Server hosts offered in the domain spinner; domain_selectedOptions indexes this array for
     * both the vehicle request and the login request.
     */
    public String domainOptions[]={"203.0.113.10","203.0.113.11"};
    LocationManager manager;
    private SharedPreferences loginPreferences;
    private SharedPreferences.Editor loginPrefsEditor;
    private SharedPreferences domainPrefs;
    private SharedPreferences.Editor domainPrefsEditor;
    private Boolean saveLogin;

    /**
     * Written by LoginConnection.run on a worker thread and read on the UI thread after that run
     * returns; static, so it keeps the last attempt's text until the next run overwrites it.
     */
    public static String webLoginResp="";
    public static String authname ="", drv_code="";
    private static final int PERMISSIONS_REQUEST = 100;
    /**
     * sel_pos is the chosen vehicle index; vech_sel_chk counts selection events since the last
     * refresh, and login is refused while it is below 1.
     */
    int sel_pos=0, vech_sel_chk=0,domain_selectedOptions=0;
    private String username,password,imei,domainAdd;
    private CheckBox saveLoginCheckBox;
    
    Button hybridWebLinkButton;
    EditText uname,upass;

    /**
     * Built with the no-argument Handler constructor while the activity is created on the main
     * thread, so handleMessage runs there and may touch views; msg.obj carries the raw "data" text
     * from updateVehicalList.
     */
    private Handler result1Handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // Re-parses the posted text, so vehicles and vehicalOption are rebuilt together
                // from the same data and stay the same length.
                vehicles = new JSONArray(msg.obj.toString());
                int length = vehicles.length();
                vehicalOption = new String[length];
                for(int i =0; i < length; i++){
                    JSONObject cars = vehicles.getJSONObject(i);
                    // Spinner label joins three fields with dashes, e.g. v_id "7", make "Ford",
                    // model "Transit" gives "7-Ford-Transit"; a record missing any of them throws
                    // and the catch below leaves the old adapter in place.
                    vehicalOption[i] = cars.getString("v_id")+"-"+cars.getString("make")+"-"+cars.getString("model");
                }
                adapter = new ArrayAdapter<String>(LoginActivity.this, android.R.layout.simple_spinner_item,vehicalOption);
                vehical_list.setAdapter(adapter);
                Toast.makeText(getBaseContext(), "Vehicle list updated !", Toast.LENGTH_LONG).show();

            }catch(Exception e){ }
            // Reached whether or not parsing succeeded, so the blocking dialog is closed once data
            // has been posted.
            if (progressDialog1.isShowing()) {
                progressDialog1.dismiss();
            }
        }
    };


    @SuppressLint("ApplySharedPref")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // Kept for the login click, which refuses to proceed while the GPS provider is off.
        manager=(LocationManager)getSystemService(Context.LOCATION_SERVICE);

        //Get Permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Permission results arrive asynchronously in onRequestPermissionsResult; onCreate
            // carries on without waiting for them.
            getPermissions();
        }
        if(progressDialog1 != null )
        {
            if (progressDialog1.isShowing()) {
                progressDialog1.dismiss();
            }
        }
        // Not cancelable by touch or back, so it stays until result1Handler or an error path in
        // updateVehicalList dismisses it.
        progressDialog1 = new ProgressDialog(this);
        progressDialog1.setMessage("Updating, please wait...");
        progressDialog1.show();
        progressDialog1.setCanceledOnTouchOutside(false);
        progressDialog1.setCancelable(false);

        domain_Adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,domainOptions);
        domain_list=findViewById(R.id.domain);
        domain_list.setAdapter(domain_Adapter);
        domain_list.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is read at request time, so changing the domain affects the next
                // vehicle refresh and the next login, not data already loaded.
                domain_selectedOptions=position;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                domain_selectedOptions=0;
            }
        });

        // Network calls on the main thread throw on Android, so the vehicle fetch runs on its own
        // thread and reports back through result1Handler.
        new Thread() {
            public void run() {
                updateVehicalList();
            }
        }.start();

        vehical_list=findViewById(R.id.vehicalList);

        vehical_list.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                sel_pos=position;
                // Incremented on every selection event, not set, so any selection after a refresh
                // or initial load satisfies the login check.
                vech_sel_chk++;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

                // With nothing selected the count returns to 0, which blocks login until a vehicle
                // is picked again.
                sel_pos=0;
                vech_sel_chk=0;
            }
        });




        // The fragment manager restores fragments on recreation, so the placeholder is added only
        // on a fresh start to avoid a duplicate.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment()).commit();
        }

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo ni1 = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // Both network types must be present (non-null) to test them; if either is null the
        // no-connection toast is shown even when the other could be connected. Non-short-circuit &
        // and | are safe here because both operands are plain checks.
        if((ni!=null)&(ni1!=null)){
            boolean isWifiConn = ni.isConnected();
            boolean isMobileConn = ni1.isConnected();
            if(isWifiConn|isMobileConn)
            {
                Toast.makeText(getBaseContext(), "Internet Connection Available", Toast.LENGTH_LONG
                ).show();
            }
            else{
                Toast.makeText(getBaseContext(), "No Internet Connection", Toast.LENGTH_LONG
                ).show();
            }
        }
        else{
            Toast.makeText(getBaseContext(), "No Internet Connection", Toast.LENGTH_LONG
            ).show();
        }

        hybridWebLinkButton=findViewById(R.id.btn_link);

        uname =findViewById(R.id.UserName);
        upass = findViewById(R.id.Message);

        saveLoginCheckBox = findViewById(R.id.LoginSaveBox);

        loginPreferences = getSharedPreferences("loginPrefs", MODE_PRIVATE);
        loginPrefsEditor = loginPreferences.edit();
        saveLogin = loginPreferences.getBoolean("saveLogin",false);

        // Stored username and password are restored only when the last login was made with the
        // save box ticked.
        if (saveLogin) {
            uname.setText(loginPreferences.getString("username", ""));
            upass.setText(loginPreferences.getString("password", ""));
            saveLoginCheckBox.setChecked(true);
        }

        domainPrefs = getSharedPreferences("DomainPrefs", MODE_PRIVATE);
        domainPrefsEditor = domainPrefs.edit();

        Button rfshList =findViewById(R.id.refreshCarList);
        rfshList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the selection count so a vehicle from the refreshed list must be chosen
                // before login is allowed.
                vech_sel_chk=0;
                if(progressDialog1 != null )
                {
                    if (progressDialog1.isShowing()) {
                        progressDialog1.dismiss();
                    }
                }
                // A new dialog replaces the old one; result1Handler and the error paths dismiss
                // whichever instance the field holds at that time.
                progressDialog1 = new ProgressDialog(LoginActivity.this);
                progressDialog1.setMessage("Updating, please wait...");
                progressDialog1.show();
                progressDialog1.setCanceledOnTouchOutside(false);
                progressDialog1.setCancelable(false);

                new Thread() {
                    public void run() {
                        updateVehicalList();
                    }
                }.start();

            }
        });

        Button loginButton = findViewById(R.id.call);
        loginButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                TelephonyManager mngr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

                // Without READ_PHONE_STATE the click does nothing and shows no message.
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                // Device identifier: random UUID on Android O and later, IMEI before
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
                {
                    // A fresh UUID on each tap, so the server receives a different identifier on
                    // every attempt from the same device.
                    imei = UUID.randomUUID().toString();
                }
                else
                {
                    imei = mngr.getDeviceId().toString();
                }

                //Check SaveCredentials checkbox
                username = uname.getText().toString();
                password = upass.getText().toString();
                // The spinner position selects the server address stored and sent with this login.
                domainAdd = domainOptions[domain_selectedOptions];
                if (saveLoginCheckBox.isChecked()) {
                    loginPrefsEditor.putBoolean("saveLogin", true);
                    loginPrefsEditor.putString("username", username);
                    loginPrefsEditor.putString("password", password);
//Save active domain info
                    loginPrefsEditor.putString("domain", domainAdd);
                    loginPrefsEditor.putString("domain_sandman", domainAdd);
                    loginPrefsEditor.commit();

                } else {
//Save active domain info
                    loginPrefsEditor.putString("domain_sandman", domainAdd);
                    // On commit an editor applies clear before its puts, so after this commit
                    // domain_sandman is the only key left in loginPrefs and saveLogin is gone.
                    loginPrefsEditor.clear();
                    loginPrefsEditor.commit();
                }

                // Credentials are saved or cleared above before this check, so an empty field
                // still updates the preferences.
                if(!uname.getText().toString().equals("") && !upass.getText().toString().equals(""))
                {
                    LoginConnection loginConnection=new LoginConnection();
                    // LoginConnection reads these statics in run, so every one must be set before
                    // the worker thread calls it.
                    LoginConnection.uname=uname.getText().toString();
                    LoginConnection.upass=upass.getText().toString();
                    LoginConnection.domain1 = domainOptions[domain_selectedOptions];
                    LoginConnection.imeiNum = imei;
                    // The chosen server is recorded in a separate preferences file that the save
                    // checkbox does not clear.
                    domainPrefsEditor.putString("domain",domainAdd);
                    domainPrefsEditor.putString("domain_sandman",domainAdd);
                    domainPrefsEditor.commit();

						    try{
                                // Login stops here while GPS is off, after showing a dialog that
                                // links to location settings.
                                if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                    showAlertDialog();
                                    return;
                                }
                                else
                                {
                                    if(vech_sel_chk < 1){
                                        Toast.makeText(getBaseContext(),"Please select a vehicle first !", Toast.LENGTH_LONG
                                        ).show();
                                        return;
                                    }

                                    // Throws if the vehicle list never loaded (vehicles null) or
                                    // sel_pos is out of range; the catch below turns either case
                                    // into the same "select a vehicle" toast.
                                    JSONObject cars = vehicles.getJSONObject(sel_pos);
                                    LoginConnection.ve_id = cars.getString("id");
                                    LoginConnection.ve_v_id = cars.getString("v_id");
                                }
                            }catch (Exception e){
                                Toast.makeText(getBaseContext(),"Please select a vehicle first !", Toast.LENGTH_LONG
                                ).show();
                                return;
                            }
						    try
						    {
							    // Checks the active network at click time, unlike the onCreate
							    // check of the Wi-Fi and mobile types.
							    if (!isNetworkAvailable()) {
								    Toast.makeText(getBaseContext(), "No Internet Connection. Try again later.", Toast.LENGTH_LONG
								    ).show();
                                    if (progressDialog1.isShowing()) {
                                        progressDialog1.dismiss();
                                    }
								    return;
							    }
							    else
							    {
                                // The login runs off the UI thread; its answer is shown on the UI thread
                                new Thread() {
                                    public void run() {
                                        // run is called directly rather than started, so the
                                        // request completes on this worker thread before the UI
                                        // runnable below is posted and reads its results.
                                        loginConnection.run();
                                        runOnUiThread(new Runnable() {
                                            public void run() {
								    Toast.makeText(getBaseContext(), webLoginResp, Toast.LENGTH_LONG).show();

                                    // An empty or "not responding" answer means go may not have
                                    // been set by this run, so it is only consulted when a real
                                    // server reply was parsed.
                                    if(!webLoginResp.equalsIgnoreCase("Server/Internet not responding") && !webLoginResp.equalsIgnoreCase(""))
                                    {
										// "yes" opens the welcome screen and finishes this
										// activity; "no" keeps the user here with the mismatch
										// toast already shown.
										if (LoginConnection.go.equals("yes")) {
											Intent intent = new Intent(LoginActivity.this, WelcomeActivity.class);
											startActivity(intent);
											finish();
										} else if (LoginConnection.go.equals("no")) {
										}
                                    }
                                            }
                                        });
                                    }
                                }.start();
                                }
                            }
                            catch (Exception e){
                                // Catches failures while setting up the worker thread; errors
                                // inside the login request itself are handled in LoginConnection
                                // and reported through webLoginResp.
                                Toast.makeText(getBaseContext(), "username/password incorrect"+e.getMessage(), Toast.LENGTH_LONG
                                ).show();
                                if(progressDialog1.isShowing())
                                {
                                    progressDialog1.dismiss();
                                }
                            }

					    Log.i("here","success");
                }
                else{
                    Toast.makeText(getBaseContext(), "Please fill all fields",Toast.LENGTH_LONG).show();
                }
            }

        });

// Web link
        hybridWebLinkButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                try {
                    Uri srcD = Uri.parse("https://www.vendor-site.example");
                    Intent si = new Intent(Intent.ACTION_VIEW, srcD);
                    startActivity(si);

                }catch (Exception e){}
            }

        });
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back sends the whole task to the background instead of finishing this activity, so the
        // login screen keeps its state.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            moveTaskToBack(true);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network means no connection at all.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed with no action.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// attachToRoot is false because the fragment manager adds the returned view to the
			// container itself.
			View rootView = inflater.inflate(
					R.layout.fragment_login, container,
					false);
			return rootView;
		}
	}

	/**
	 * Runs on a worker thread: it fetches vehicles from the selected server and either posts them
	 * to result1Handler or dismisses the progress dialog on error. It expects a JSON object with
	 * "status" and, unless status is "false", a "data" array of vehicle records.
	 */
	public void updateVehicalList(){
        String vehiclesJson="";

        try {
            // Plain HTTP GET against the host chosen in the domain spinner at the moment the fetch
            // starts.
            final HttpGet vehiclesGet = new HttpGet("http://"+domainOptions[domain_selectedOptions]+"/android/guard_login.php?action=getvehicles");
            DefaultHttpClient vehical_get = new DefaultHttpClient();
            HttpResponse getResponse = vehical_get.execute(vehiclesGet);
            InputStream vehiclesStream = getResponse.getEntity().getContent();
            Log.d("Create Response", vehiclesJson);
            // Convert response to string using String Builder
            try {

                // Reads the body as ISO-8859-1 line by line, re-adding a newline after each line;
                // the JSON parser ignores those newlines.
                BufferedReader bReader2 = new BufferedReader(new InputStreamReader(vehiclesStream, "iso-8859-1"), 8);
                StringBuilder sBuilder2 = new StringBuilder();
                String line1 = null;
                while ((line1 = bReader2.readLine()) != null)
                {
                    sBuilder2.append(line1 + "\n");
                }
                vehiclesJson = sBuilder2.toString();
                vehiclesStream.close();
                System.out.print("Calls-Json"+vehiclesJson);
                JSONObject jObject2 = new JSONObject(vehiclesJson);
                String status=jObject2.getString("status");
                // matches treats "false" as a whole-string regex, so it behaves like equals here;
                // on "false" nothing is posted, so the spinner and result1Handler are not updated.
                if(status.matches("false"))
                {
                    System.out.print("Failed Connection--No Calls");
                }
                else{
                    System.out.print("Successfull Connection");


                    String vehiclesData = jObject2.getString("data");
                    // Stored here on the worker thread and rebuilt again by result1Handler from
                    // the same text.
                    vehicles = new JSONArray(vehiclesData);

                    System.out.print("-----------");
                    System.out.print(vehicles.length());
                    System.out.print("set"+CallsInformation.set);

                    Message result1message =new Message();
                    // The raw data string, not the parsed array, is passed so the handler parses
                    // its own copy on the UI thread.
                    result1message.obj =vehiclesData;
                    result1Handler.sendMessage(result1message);


                }

                System.out.println ("status"+status);




            }
            catch (Exception e) {
                // Covers bad JSON, a missing "status" or "data" key and read errors; the dialog is
                // closed so the screen is not left blocked.
                Log.e("Buffer Error", "Error converting result " + e.toString());
                if (progressDialog1.isShowing()) {
                    progressDialog1.dismiss();
                }

            }
        }
        catch (Exception e)
        {
            Log.d(" Exception", e.toString());
            e.printStackTrace();
            if (progressDialog1.isShowing()) {
                progressDialog1.dismiss();
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void getPermissions() {

        // Each permission is checked first so that only the missing ones are requested, in a
        // single request with code PERMISSIONS_REQUEST.
        final int locPermission_FG_SERVICE = checkCallingOrSelfPermission(Manifest.permission.FOREGROUND_SERVICE);
        final int locPermission_ACCESS_FINE_LOCATION = checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        final int locPermission_ACCESS_COARSE_LOCATION = checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
        final int locPermission_ACCESS_NETWORK_STATE = checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE);
        final int locPermission_INTERNET = checkCallingOrSelfPermission(Manifest.permission.INTERNET);
        final int locPermission_ACCESS_WIFI_STATE = checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE);
        final int locPermission_CHANGE_WIFI_STATE = checkCallingOrSelfPermission(Manifest.permission.CHANGE_WIFI_STATE);
        final int locPermission_CHANGE_NETWORK_STATE = checkCallingOrSelfPermission(Manifest.permission.CHANGE_NETWORK_STATE);
        final int locPermission_GET_ACCOUNTS = checkCallingOrSelfPermission(Manifest.permission.GET_ACCOUNTS);
        final int locPermission_READ_PHONE_STATE = checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE);
        final int locPermission_RECEIVE_BOOT_COMPLETED = checkCallingOrSelfPermission(Manifest.permission.RECEIVE_BOOT_COMPLETED);

        List<String> permissions = new ArrayList<String>();

        if (locPermission_FG_SERVICE != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.FOREGROUND_SERVICE);
        }
        if (locPermission_ACCESS_FINE_LOCATION != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (locPermission_READ_PHONE_STATE != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (locPermission_ACCESS_COARSE_LOCATION != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (locPermission_ACCESS_NETWORK_STATE != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_NETWORK_STATE);
        }

        if (locPermission_INTERNET != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.INTERNET);
        }
        if (locPermission_ACCESS_WIFI_STATE != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_WIFI_STATE);
        }
        if (locPermission_CHANGE_WIFI_STATE != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CHANGE_WIFI_STATE);
        }

        if (locPermission_CHANGE_NETWORK_STATE != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CHANGE_NETWORK_STATE);
        }
        if (locPermission_GET_ACCOUNTS != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.GET_ACCOUNTS);
        }
        // No dialog is shown when every listed permission is already granted.
        if (!permissions.isEmpty()) {
            requestPermissions(permissions.toArray(new String[permissions.size()]), PERMISSIONS_REQUEST);
        }
    }
    @SuppressLint("MissingSuperCall")
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST: {
                // Only logs each outcome; a denial does not stop the app here, though login later
                // returns silently without READ_PHONE_STATE.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        Log.d("Permissions", "Permission Granted: " + permissions[i]);
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        Log.d("Permissions", "Permission Denied: " + permissions[i]);
                    }
                }
            }
            break;
            default: {
                // Request codes other than PERMISSIONS_REQUEST go to the framework handler.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    public void showAlertDialog() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        // Not cancelable, so the user must pick Settings or Cancel; either way login was already
        // abandoned by the caller's return.
        builder1.setMessage("You need to activate location service to use this feature. Please turn on network or GPS mode in location settings")
                .setTitle("Enable GPS")
                .setCancelable(false)
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                        // The listeners use the alert field, which is assigned below before show,
                        // so it is set by the time a button can be pressed.
                        alert.dismiss();

                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        alert.dismiss();
                    }
                });
        alert = builder1.create();
        alert.show();
    }

    AlertDialog alert;
}
