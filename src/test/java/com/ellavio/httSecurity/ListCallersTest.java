/*
 * Tests of the call list screen, reached by logging in and opening the schedule. Helpers read the
 * call ids of one section's table rows and click icons in the first call row of a section. The
 * tests cover how guard1's calls are split into the pending, current, next and remaining sections;
 * the empty case for guard3; a refresh by button and a refresh by a change in the call count that
 * the location service reports; the notes dialog that posts a comment; navigation to a call; and
 * the home and logout buttons.
 */
package com.ellavio.httSecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.ellavio.httSecurity.IntentServiceWelcomeActivity.LocationMessageService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class ListCallersTest extends AppTest {

    /** The call ids shown in one section, in order. */
    static String calls(ListCallers list, int section) {
        ViewGroup rows = list.findViewById(section);
        StringBuilder ids = new StringBuilder();
        // Child 0 is skipped, and each later row gives its first cell's text, joined by single
        // spaces, as in "C-1014 C-1012".
        for (int i = 1; i < rows.getChildCount(); i++) {
            ids.append(ids.length() > 0 ? " " : "").append(((TextView) ((TableRow) rows.getChildAt(i)).getChildAt(0)).getText());
        }
        return ids.toString();
    }

    /** Icon 4 is the map, 5 the notes and 6 the detail of the first row of a section. */
    static void clickIcon(ListCallers list, int section, int icon) {
        // Child 1 is the first call row. Every icon cell except 4 is clicked through its first
        // child, while cell 4 is clicked itself.
        ViewGroup cell = (ViewGroup) ((TableRow) ((ViewGroup) list.findViewById(section)).getChildAt(1)).getChildAt(icon);
        (icon == 4 ? cell : cell.getChildAt(0)).performClick();
    }

    @Test
    public void listsCallsBySectionAndTime() {
        ListCallers list = schedule();
        assertEquals("C-1011", calls(list, R.id.schedulePendingContainer));
        assertEquals("C-1015", calls(list, R.id.scheduleCurentContainer));
        assertEquals("C-1013", calls(list, R.id.scheduleNextContainer));
        // C-1014 comes before C-1012, so the order within a section does not follow the ids.
        assertEquals("C-1014 C-1012", calls(list, R.id.scheduleRemainingContainer));
        assertEquals(View.GONE, list.findViewById(R.id.noPending).getVisibility());
        assertFalse(((TextView) list.findViewById(R.id.dateView)).getText().toString().isEmpty());
        // progressDialog is static on ListCallers, and loading must have dismissed it.
        assertFalse(ListCallers.progressDialog.isShowing());
    }

    @Test
    public void showsNoCallsWhenTheGuardHasNone() {
        ListCallers list = schedule(welcome("guard3", "secret3"));
        // guard3 has no calls on the server, so the list shows the "No Calls" toast and the
        // noCurrent view, and every section stays empty.
        assertEquals("No Calls", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, list.findViewById(R.id.noCurrent).getVisibility());
        assertEquals("", calls(list, R.id.schedulePendingContainer));
    }

    @Test
    public void refreshRestartsTheList() {
        ListCallers list = schedule();
        // The refresh button finishes this screen and starts a new ListCallers instead of
        // reloading in place.
        list.findViewById(R.id.scheduleButton).performClick();
        assertTrue(list.isFinishing());
        assertEquals(ListCallers.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void restartsWhenTheCallCountChanges() throws Exception {
        ListCallers list = schedule();
        // The first report stores the count "5" in calCount_Dispaly without flagging a change.
        startLocationService();
        waitFor(() -> "5".equals(((TextView) list.findViewById(R.id.noOfCall)).getText().toString()));
        assertFalse(list.isFinishing());
        // D7 is the code of guard1, the guard who logged in, so the new call changes the count the
        // next report sees.
        server.addCall(new JSONObject("{\"id\":\"16\",\"call_id\":\"C-1016\",\"drv_code\":\"D7\",\"st_status\":\"2\"}"));
        // A new service instance has no timer yet, so it reports at once. The statics it shares
        // with the first instance still hold "5", so the new count sets listCallersUpdate and the
        // list restarts itself with a "Refreshing..." toast.
        startLocationService();
        waitFor(list::isFinishing);
        assertTrue(ShadowToast.showedToast("Refreshing..."));
    }

    @Test
    public void notesAddACommentAndTellDispatch() {
        ListCallers list = schedule();
        clickIcon(list, R.id.schedulePendingContainer, 5);
        ShadowAlertDialog.getLatestAlertDialog().cancel(); // closed with the back key
        idle();
        assertFalse("refreshes stay blocked", list.updateSemaphore);
        clickIcon(list, R.id.schedulePendingContainer, 5);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With an empty comment box, the update button only shows a toast and leaves the dialog
        // open.
        dialog.findViewById(R.id.update_comment).performClick();
        assertEquals("Please enter some text in comment box.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.call_comment)).setText("Door was open");
        dialog.findViewById(R.id.update_comment).performClick();
        // The update runs in the background, and the "Updated" toast marks that it is done. By
        // then the server holds the comment for id 11, which is call C-1011, and a message to
        // guard D7.
        waitFor(() -> "Updated".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
        assertEquals("[Door was open]", server.comments("11").toString());
        assertEquals("[One New Comment added by Sam Ward against Call Id C-1011 Comment : Door was open]",
                server.guardMessages("D7").toString());
    }

    @Test
    public void mapOpensNavigationToTheCall() {
        ListCallers list = schedule();
        clickIcon(list, R.id.scheduleCurentContainer, 4);
        // The map icon of the current call starts ACTION_VIEW on a google.navigation URI built
        // from the call's data.
        Intent navigation = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigation.getAction());
        assertTrue(navigation.getDataString(), navigation.getDataString().startsWith("google.navigation:q="));
        assertTrue(navigation.getData().getSchemeSpecificPart().endsWith(",Boise"));
    }

    @Test
    public void logoutAndHomeLeaveTheList() {
        ListCallers list = schedule();
        list.findViewById(R.id.Home).performClick();
        assertTrue(list.isFinishing());
        // A second list is opened because Home finished the first one.
        ListCallers other = schedule();
        int sdk = Build.VERSION.SDK_INT; // a device on Android 7.1
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            other.findViewById(R.id.Logout).performClick();
        } finally {
            // Restored in finally, so later tests run on the configured SDK even if the click
            // throws.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Logout stops LocationMessageService, releases D7's vehicle on the server, finishes the
        // list and opens the login screen.
        assertEquals(LocationMessageService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(other.isFinishing());
        assertEquals("Logout Successfully", ShadowToast.getTextOfLatestToast());
        assertNull(server.vehicleOf("D7"));
        assertEquals(LoginActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
    }
}
