/*
 * Base class for Robolectric tests that drive the app's screens against a dispatch server. The
 * server is created once when the class loads and is shared by all tests. Before each test, server
 * data is reset and the app's process-wide statics are cleared. Screens are built through open,
 * loginScreen and welcome, which register teardowns that run after the test, newest first. The
 * app's network work runs on real threads, so waitFor polls a condition while idling the main
 * looper. The helpers chain: welcome logs in through the login screen, and schedule opens the call
 * list from there and runs the list's intent service by hand.
 */
package com.ellavio.httSecurity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.ellavio.httSecurity.IntentServiceWelcomeActivity.IntentserviceListCalls;
import com.ellavio.httSecurity.IntentServiceWelcomeActivity.LocationMessageService;

import dispatch.DispatchServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** Runs the app from its launcher against the stand-in dispatch server, as a guard would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final DispatchServer server = new DispatchServer().start();
    /**
     * Each entry is inserted at index 0, so the most recently opened screen or service is torn
     * down first.
     */
    final List<Runnable> closers = new ArrayList<>();
    Application app;

    @Before
    public void freshProcess() {
        server.reset();
        app = RuntimeEnvironment.getApplication();
        // GPS is on by default so that login passes its GPS check. A test can turn it off to reach
        // the "Enable GPS" dialog.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Statics the app keeps for the life of its process start empty again
        LocationMessageService.dr_vid_LocMesg = null;
        LocationMessageService.msg_count = 0;
        LocationMessageService.calCount_Dispaly = null;
        ReceiveMessageService.callCount = 0;
    }

    @After
    public void closeScreens() {
        for (Runnable close : closers) {
            try {
                close.run();
            } catch (RuntimeException ignored) {
                // already gone
            }
        }
    }

    <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        closers.add(0, () -> controller.pause().stop().destroy());
        // setup runs create, start, postCreate, resume and visible, so the returned screen is
        // already resumed.
        return controller.setup().get();
    }

    /** The launcher with the stand-in as its server, permissions granted and vehicles loaded. */
    LoginActivity loginScreen() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class);
        closers.add(0, () -> controller.pause().stop().destroy());
        // Set on the constructed activity before setup runs onCreate, so the screen talks to the
        // test server from its first request.
        controller.get().domainOptions = new String[] {server.address()};
        LoginActivity login = controller.setup().get();
        // Granted only after setup, so the screen still made its permission request, which is
        // cleared below.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The vehicle list comes from a background request, and vehicalOption being set marks that
        // it has arrived.
        waitFor(() -> login.vehicalOption != null);
        shadowOf(login).clearNextStartedActivities(); // the permission request
        return login;
    }

    static void fill(LoginActivity login, String user, String password, int vehicle) {
        ((EditText) login.findViewById(R.id.UserName)).setText(user);
        ((EditText) login.findViewById(R.id.Message)).setText(password);
        ((Spinner) login.findViewById(R.id.vehicalList)).setSelection(vehicle);
        // Runs the selection callback that setSelection posts to the main looper.
        idle();
    }

    WelcomeActivity welcome() {
        return welcome("guard1", "secret1");
    }

    WelcomeActivity welcome(String user, String password) {
        LoginActivity login = loginScreen();
        // Index 1 differs from the first item the spinner already shows, so selecting it fires a
        // selection event.
        fill(login, user, password, 1);
        login.findViewById(R.id.call).performClick();
        // The login screen finishes only after the server accepts. The intent it started is then
        // opened as a real WelcomeActivity.
        waitFor(login::isFinishing);
        return open(WelcomeActivity.class, shadowOf(login).getNextStartedActivity());
    }

    ListCallers schedule() {
        return schedule(welcome());
    }

    ListCallers schedule(WelcomeActivity welcome) {
        welcome.findViewById(R.id.scheduleButton).performClick();
        ListCallers list = open(ListCallers.class, shadowOf(welcome).getNextStartedActivity());
        // Robolectric does not run started services by itself, so the test builds the list's
        // intent service and handles the intent synchronously. It then idles so the result
        // broadcast reaches the list.
        Robolectric.buildIntentService(IntentserviceListCalls.class, new Intent()).handleIntent();
        idle();
        return list;
    }

    /** Starts LocationMessageService as the app does; its first report runs at once. */
    LocationMessageService startLocationService() {
        Intent start = new Intent(app, LocationMessageService.class).setAction("Start");
        ServiceController<LocationMessageService> controller =
                Robolectric.buildService(LocationMessageService.class, start);
        closers.add(0, controller::destroy);
        // onStartCommand schedules the timer, whose first report starts at once on its own thread.
        // The teardown's destroy cancels the timer and removes the location listener.
        return controller.create().startCommand(0, 1).get();
    }

    /** An address on this machine where nothing listens, so requests to it fail. */
    static String nowhere() throws IOException {
        // Port 0 makes the system pick a free port. The socket closes when the try block ends,
        // leaving nothing listening there, so connections are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "127.0.0.1:" + socket.getLocalPort();
        }
    }

    static void idle() {
        // Runs every task queued on the paused main looper, including tasks posted from background
        // threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier done) {
        // Polls every 20 ms for up to 10 s, idling the main looper each round, and fails the test
        // on timeout.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }
}
