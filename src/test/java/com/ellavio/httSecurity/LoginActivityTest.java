/*
 * Tests of the login screen against the dispatch server. They cover the vehicle list loaded at
 * start and on refresh; a successful login that books a vehicle and can remember the user name;
 * the checks that refuse a login, in the order the screen makes them; the web link; the back key;
 * and the options menu. Vehicle and login requests run off the main thread, so the tests wait on
 * the adapter, a toast or the finishing state instead of asserting right after a click.
 */
package com.ellavio.httSecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

    @Test
    public void opensWithServerVehicles() {
        LoginActivity login = loginScreen();
        Spinner vehicles = login.findViewById(R.id.vehicalList);
        // The server offers three vehicles, and the spinner shows them in the text the server
        // sends.
        assertEquals(3, vehicles.getCount());
        assertEquals("V-101-Ford-Ranger", vehicles.getItemAtPosition(0));
        // The domain spinner lists only the address that loginScreen put in domainOptions.
        assertEquals(server.address(), ((Spinner) login.findViewById(R.id.domain)).getItemAtPosition(0));
        assertTrue(ShadowToast.showedToast("Vehicle list updated !"));
        assertTrue(ShadowToast.showedToast("Internet Connection Available"));
        // Fine location was requested even though loginScreen grants it only afterwards.
        assertTrue(Arrays.asList(shadowOf(login).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    @Test
    public void refreshFetchesVehiclesAgain() {
        LoginActivity login = loginScreen();
        // A refresh swaps in a new adapter object, so comparing identity tells when the reload has
        // finished.
        ArrayAdapter before = login.adapter;
        login.findViewById(R.id.refreshCarList).performClick();
        waitFor(() -> login.adapter != before);
        assertEquals(3, login.adapter.getCount());
    }

    @Test
    public void logsInAndRemembersTheLogin() {
        LoginActivity login = loginScreen();
        // the guard keeps the vehicle the list shows first, as picking it again fires no event
        ((EditText) login.findViewById(R.id.UserName)).setText("guard1");
        ((EditText) login.findViewById(R.id.Message)).setText("secret1");
        ((CheckBox) login.findViewById(R.id.LoginSaveBox)).setChecked(true);
        login.findViewById(R.id.call).performClick();
        // Nothing has started right after the click, which shows that login waits for the server's
        // reply before moving on.
        assertNull("the click waited for the server", shadowOf(login).getNextStartedActivity());
        waitFor(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        // Logging in as guard1, whose code is D7, with the vehicle shown first books vehicle "1"
        // on the server. authname holds the name from the reply.
        assertEquals("1", server.vehicleOf("D7"));
        assertEquals("Sam Ward", LoginActivity.authname);

        // A new login screen reads the saved preferences, so the user name is filled in and the
        // box is checked.
        LoginActivity again = loginScreen();
        assertEquals("guard1", ((EditText) again.findViewById(R.id.UserName)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.LoginSaveBox)).isChecked());
    }

    @Test
    public void refusesLoginUntilEverythingIsRight() {
        LoginActivity login = loginScreen();
        // A saved login is planted first, so the test can show that a refused attempt with an
        // empty field removes the saved user name.
        login.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE).edit()
                .putBoolean("saveLogin", true).putString("username", "guard1").commit();
        fill(login, "guard1", "", 1);
        login.findViewById(R.id.call).performClick();
        assertEquals("Please fill all fields", ShadowToast.getTextOfLatestToast());
        assertFalse(login.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE).contains("username"));

        ((EditText) login.findViewById(R.id.Message)).setText("wrong");
        // With every field filled but GPS off, the click shows the "Enable GPS" dialog.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        login.findViewById(R.id.call).performClick();
        assertEquals("Enable GPS", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        login.findViewById(R.id.refreshCarList).performClick();
        // Clicking login right after a refresh, before a vehicle is chosen again, is refused with
        // a toast. The test then waits for vech_sel_chk to become 1.
        login.findViewById(R.id.call).performClick();
        assertEquals("Please select a vehicle first !", ShadowToast.getTextOfLatestToast());
        waitFor(() -> login.vech_sel_chk == 1);

        ((Spinner) login.findViewById(R.id.vehicalList)).setSelection(2);
        idle();
        login.findViewById(R.id.call).performClick();
        waitFor(() -> "User Id/Password mismatch".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(server.vehicleOf("D7"));
    }

    @Test
    public void webLinkOpensVendorSite() {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.btn_link).performClick();
        // The link button starts ACTION_VIEW on a fixed web address.
        Intent web = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.vendor-site.example", web.getDataString());
    }

    @Test
    public void backKeyMovesTaskToBack() {
        LoginActivity login = loginScreen();
        // Both screens consume the back key and move the task to the back instead of finishing.
        assertTrue(login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(shadowOf(login).isTaskMovedToBack());
        WelcomeActivity welcome = welcome();
        assertTrue(welcome.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(shadowOf(welcome).isTaskMovedToBack());
    }

    @Test
    public void optionsMenuHasSettings() {
        LoginActivity login = loginScreen();
        RoboMenu menu = new RoboMenu(login);
        assertTrue(login.onCreateOptionsMenu(menu));
        assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle().toString());
        // Selecting Settings is handled and returns true.
        assertTrue(login.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
    }
}
