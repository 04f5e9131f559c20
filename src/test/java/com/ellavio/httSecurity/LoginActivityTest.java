package com.ellavio.httSecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

    @Test
    public void opensWithServerVehicles() {
        LoginActivity login = loginScreen();
        Spinner vehicles = login.findViewById(R.id.vehicalList);
        assertEquals(3, vehicles.getCount());
        assertEquals("V-101-Ford-Ranger", vehicles.getItemAtPosition(0));
        assertTrue(ShadowToast.showedToast("Vehicle list updated !"));
        assertTrue(ShadowToast.showedToast("Internet Connection Available"));
        assertTrue(java.util.Arrays.asList(shadowOf(login).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    @Test
    public void logsInAndOpensWelcome() {
        LoginActivity login = loginScreen();
        fill(login, "guard1", "secret1", 1);
        login.findViewById(R.id.call).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", server.vehicleOf("D7"));
        assertEquals("Sam Ward", LoginActivity.authname);
    }
}
