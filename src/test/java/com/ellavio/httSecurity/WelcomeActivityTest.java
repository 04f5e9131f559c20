/*
 * Tests the guard's home screen (WelcomeActivity) and the location service and scheduler job it
 * starts, in Robolectric against the test's dispatch server. Tests open the screen with welcome(),
 * change the server's state (queue a message, take the vehicle), then call startLocationService()
 * and wait for screens, preferences, jobs or server records to change. Robolectric records service
 * starts without running them, so tests read the recorded intents and hand one to the service
 * themselves. The text helper takes any Activity, so the same checks read both the home and the
 * list screen.
 */
package com.ellavio.httSecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.PowerManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ellavio.httSecurity.IntentServiceWelcomeActivity.LocationMessageService;
import com.ellavio.httSecurity.IntentServiceWelcomeActivity.SchedulerJjob;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

public class WelcomeActivityTest extends AppTest {

    static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void opensForTheGuardAndStartsTheService() {
        // The saved text is written before welcome() so the screen finds it on create; mode 0 is
        // Context.MODE_PRIVATE.
        app.getSharedPreferences("MyPreferences", 0).edit().putString("MessagesSaved", "Earlier message").commit();
        WelcomeActivity welcome = welcome();
        assertEquals("Sam Ward", text(welcome, R.id.userName));
        assertEquals("0", text(welcome, R.id.noOfCall));
        assertEquals("Earlier message", text(welcome, R.id.MsgRcv));
        // getNextStartedService pops the oldest recorded start, here the one made while the screen
        // was created.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LocationMessageService.class.getName(), service.getComponent().getClassName());
        assertEquals("Start", service.getAction());
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().get(0);
        assertEquals(SchedulerJjob.class.getName(), job.getService().getClassName());
        // 15 * 60 * 1000 = 900000 ms, fifteen minutes, which is also the shortest period
        // JobScheduler allows for a periodic job.
        assertEquals(15 * 60 * 1000, job.getIntervalMillis());
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        // The wake lock taken when the screen opened must be let go when the screen is destroyed,
        // not held until the process ends.
        closers.remove(0).run(); // the screen is destroyed, say to be made anew on rotation
        assertFalse(wakeLock.isHeld());
    }

    @Test
    public void sendsMessageToDispatch() throws Exception {
        WelcomeActivity welcome = welcome();
        welcome.findViewById(R.id.button1).performClick();
        // An empty message only gives this toast; the later [On my way] check shows it reached the
        // server as nothing.
        assertEquals("Please Type Something", ShadowToast.getTextOfLatestToast());
        ((EditText) welcome.findViewById(R.id.Message)).setText("On my way");
        welcome.findViewById(R.id.button1).performClick();
        // The response text must still be empty right after the click; a click that blocked on the
        // network would already show the success text.
        assertEquals("the click waited for the server", "", text(welcome, R.id.MsgResponse));
        waitFor(() -> "Your Message has been Sent Successfully!".equals(text(welcome, R.id.MsgResponse)));
        // The field is cleared only on success; in the failure case below it keeps Lost.
        assertEquals("", text(welcome, R.id.Message));
        assertEquals("[On my way]", server.guardMessages("D7").toString());

        String dispatch = ChattingService.MessageSendDomain;
        // MessageSendDomain is static, so the finally block restores it even when an assertion
        // fails; otherwise later tests in the same run would send to the bad address.
        ChattingService.MessageSendDomain = nowhere();
        try {
            ((EditText) welcome.findViewById(R.id.Message)).setText("Lost");
            welcome.findViewById(R.id.button1).performClick();
            waitFor(() -> "Error sending message".equals(text(welcome, R.id.MsgResponse)));
            assertEquals("Message Response:False", ShadowToast.getTextOfLatestToast());
            assertEquals("Lost", text(welcome, R.id.Message));
        } finally {
            ChattingService.MessageSendDomain = dispatch;
        }
    }

    @Test
    public void receivesDispatchMessagesNewestFirst() {
        WelcomeActivity welcome = welcome();
        server.queueMessage("D7", "Call the office");
        startLocationService();
        waitFor(() -> text(welcome, R.id.MsgRcv).contains("Call the office"));
        String shown = text(welcome, R.id.MsgRcv);
        // Newest first: the new message leads after the separator line, and the older Report to
        // gate B text comes after it.
        assertTrue(shown, shown.startsWith("===============\nCall the office\n"));
        assertTrue(shown.indexOf("Report to gate B") > shown.indexOf("Call the office"));
        assertEquals(shown, app.getSharedPreferences("MyPreferences", 0).getString("MessagesSaved", null));
        // The server's unread count for D7 is expected back at 0 once the app has fetched the
        // message.
        assertEquals(0, server.unreadMessages("D7"));
    }

    @Test
    public void countsReachWelcomeAndListScreens() {
        WelcomeActivity welcome = welcome();
        ListCallers list = schedule(welcome);
        // paused and resumed without being stopped, as when partly covered
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(list);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
        startLocationService();
        waitFor(() -> "5".equals(text(list, R.id.noOfCall)));
        assertEquals("5", text(welcome, R.id.noOfCall));
        // Worked numbers: five calls appear on both screens and one message on the list screen.
        assertEquals("1", text(list, R.id.noOfMsg));
    }

    @Test
    public void unassignedVehicleLogsOutBothScreens() {
        WelcomeActivity welcome = welcome();
        ListCallers list = schedule(welcome);
        server.takeVehicle("D7");
        startLocationService();
        // Once the vehicle is taken from D7, the next service pass must finish both open screens.
        waitFor(() -> welcome.isFinishing() && list.isFinishing());
        assertTrue(ShadowToast.showedToast("Logout due to Vehicle unassigned"));
        assertEquals(LoginActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        // Each screen starts the login screen, and the scheduled job is cancelled as well.
        assertTrue(((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().isEmpty());
    }

    @Test
    public void serviceReportsThePosition() {
        welcome();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(43.66);
        fix.setLongitude(-70.25);
        fix.setSpeed(10);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        LocationMessageService service = startLocationService();
        waitFor(() -> !server.positions("D7").isEmpty());
        // Latitude, longitude and speed are expected in that order, joined by commas; the speed
        // set as 10 arrives as 22.
        assertEquals("43.66,-70.25,22", server.positions("D7").get(0));
        // The service must run in the foreground, so a notification must have been posted.
        assertTrue(shadowOf(service).getLastForegroundNotification() != null);
    }

    @Test
    public void schedulerJobRestartsServiceForLoggedInGuard() {
        SchedulerJjob job = Robolectric.buildService(SchedulerJjob.class).create().get();
        job.onStartJob(null);
        // Before any guard has logged in, the job starts nothing.
        assertNull(shadowOf(app).getNextStartedService());
        welcome();
        // welcome() itself starts the service, so the list of started services is cleared;
        // otherwise getNextStartedService would return the screen's start instead of the job's.
        shadowOf(app).clearStartedServices();
        job.onStartJob(null);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LocationMessageService.class.getName(), service.getComponent().getClassName());
        assertEquals("Start", service.getAction());
    }

    @Test
    public void logoutReleasesVehicleAndStopsService() {
        WelcomeActivity welcome = welcome();
        LocationMessageService service = startLocationService();
        // Cleared so that the next recorded start is the one made by logout.
        shadowOf(app).clearStartedServices();
        welcome.findViewById(R.id.Logout).performClick();
        assertTrue(welcome.isFinishing());
        assertNull(server.vehicleOf("D7"));
        // Logout empties every saved preference, not just the saved messages, and the server no
        // longer has a vehicle for D7.
        assertTrue(app.getSharedPreferences("MyPreferences", 0).getAll().isEmpty());
        assertTrue(((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().isEmpty());
        assertEquals(LoginActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals("Stop", stop.getAction());
        // Robolectric does not deliver the Stop intent itself, so it is passed to onStartCommand
        // here; the service must then stop itself.
        service.onStartCommand(stop, 0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void homeSaysAlreadyHome() {
        WelcomeActivity welcome = welcome();
        welcome.findViewById(R.id.Home).performClick();
        // The Home button on the home screen only shows this toast.
        assertEquals("You are already on Home", ShadowToast.getTextOfLatestToast());
    }
}
