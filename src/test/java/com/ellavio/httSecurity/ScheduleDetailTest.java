/*
 * Tests the call detail screen (scheduleDetail) in Robolectric against the test's dispatch server.
 * Each test opens the list through schedule(), clicks a call's detail icon and opens the detail
 * activity from the captured intent. Most tests then click its buttons and check toasts, dialogs
 * and the call state the server reports back. Server work runs off the click, so tests wait with
 * waitFor for the screen to finish, a toast to appear or a view to fill before asserting. The
 * helpers are shared steps: update relies on statusDialog having waited for the disposition list,
 * and acknowledgeRefused clears old toasts before each click.
 */
package com.ellavio.httSecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ScheduleDetailTest extends AppTest {

    /** The detail screen of the first call of a list section, opened from its detail icon. */
    Intent detailOf(int section) {
        // getNextStartedActivity only hands back the intent the list tried to start and does not
        // open the screen; callers pass it to open(), so one intent can open the same call's
        // screen more than once, as the refused and each-choice tests do.
        ListCallers list = schedule();
        ListCallersTest.clickIcon(list, section, 6);
        return shadowOf(list).getNextStartedActivity();
    }

    static String text(scheduleDetail detail, int id) {
        // A Button is a TextView, so this also reads button labels such as the one on denyUpdate.
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    /** Opens the update dialog once its disposition codes have come. */
    static AlertDialog statusDialog(scheduleDetail detail) {
        detail.findViewById(R.id.denyUpdate).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The spinner count check waits for the disposition codes to arrive; before that, update's
        // setSelection on the disposition spinner would have nothing to pick.
        waitFor(() -> ((Spinner) dialog.findViewById(R.id.disPosition)).getCount() > 0);
        return dialog;
    }

    /** Opens the update dialog, picks a status and disposition, types a comment and sends it. */
    static void update(scheduleDetail detail, int status, int disposition, String comment) {
        AlertDialog dialog = statusDialog(detail);
        ((Spinner) dialog.findViewById(R.id.status)).setSelection(status);
        ((Spinner) dialog.findViewById(R.id.disPosition)).setSelection(disposition);
        // statusDialogOffersTheNextStatus reads the picked position only after idle(), so this
        // lets the selection callbacks run before the comment is typed and Update is clicked.
        idle();
        ((EditText) dialog.findViewById(R.id.comment)).setText(comment);
        dialog.findViewById(R.id.update).performClick();
        // The screen finishes once the update has been answered, so the server's state can be read
        // as soon as update returns.
        waitFor(detail::isFinishing);
    }

    @Test
    public void showsTheCallsFields() {
        scheduleDetail detail = open(scheduleDetail.class, detailOf(R.id.scheduleCurentContainer));
        assertEquals("C-1015", text(detail, R.id.callId));
        assertEquals("08:20:00", text(detail, R.id.timeDispatch));
        assertEquals("Riverside School", text(detail, R.id.clientName));
        // The site address is expected as its parts joined by commas with no space after them.
        assertEquals("230 River Dr,Boise,ID 83702", text(detail, R.id.siteAddress));
        assertEquals("Update Status", text(detail, R.id.denyUpdate));
    }

    @Test
    public void pendingCallIsAcknowledgedNotCancelled() {
        scheduleDetail detail = open(scheduleDetail.class, detailOf(R.id.schedulePendingContainer));
        detail.findViewById(R.id.denyUpdate).performClick();
        // On a pending call the update button only shows this permission toast, and the server
        // still reports status 2.
        assertEquals("You current permission do not allow you to cancel this call", ShadowToast.getTextOfLatestToast());
        assertEquals("2", server.callStatus("11"));
        detail.findViewById(R.id.acknowledge).performClick();
        // If the acknowledge request ran on the main thread, the screen would already be finishing
        // here; this check fails in that case.
        assertFalse("the click waited for the server", detail.isFinishing());
        waitFor(detail::isFinishing);
        assertEquals("Updated", ShadowToast.getTextOfLatestToast());
        // Worked case: call 11 goes from status 2 to 3 only after the server has answered.
        assertEquals("3", server.callStatus("11"));
    }

    @Test
    public void currentCallStatusIsUpdated() {
        scheduleDetail detail = open(scheduleDetail.class, detailOf(R.id.scheduleCurentContainer));
        AlertDialog dialog = statusDialog(detail);
        assertEquals("Complete", ((Spinner) dialog.findViewById(R.id.status)).getItemAtPosition(0));
        assertEquals("False alarm", ((Spinner) dialog.findViewById(R.id.disPosition)).getItemAtPosition(1));
        // This first dialog is dismissed because update() clicks the button again and works on the
        // newest dialog.
        dialog.dismiss();
        // Status position 0 and disposition position 1 on call 15 must give status 5 and
        // disposition code 2, and the single comment makes the list print as [All secure].
        update(detail, 0, 1, "All secure");
        assertEquals("5", server.callStatus("15"));
        assertEquals("2", server.disposition("15"));
        assertEquals("[All secure]", server.comments("15").toString());
    }

    @Test
    public void updateDialogSendsTheStatusOfEachChoice() {
        Intent remaining = detailOf(R.id.scheduleRemainingContainer);
        // Both updates open their own screen from the one intent, because each update finishes its
        // screen.
        update(open(scheduleDetail.class, remaining), 0, 0, "");
        assertEquals("4", server.callStatus("14"));
        assertEquals("1", server.disposition("14"));
        update(open(scheduleDetail.class, remaining), 1, 2, "");
        assertEquals("6", server.callStatus("14"));
        // Worked numbers: disposition positions 0 and 2 send codes 1 and 3. Status position 0
        // sends 4 for this call but sent 5 for the current call, so the value sent depends on the
        // call, not only on the spinner position.
        assertEquals("3", server.disposition("14"));
    }

    @Test
    public void viewsTheCallsComments() {
        scheduleDetail detail = open(scheduleDetail.class, detailOf(R.id.scheduleNextContainer));
        detail.findViewById(R.id.commentButton).performClick();
        TextView comments = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.comView);
        // The comment view fills after the server answers, so its text is read only once it is not
        // empty.
        waitFor(() -> comments.getText().length() > 0);
        String shown = comments.getText().toString();
        // Each comment is expected as its text, its time and an Added By line, separated by
        // newlines; contains() allows other comments around it.
        assertTrue(shown, shown.contains("Gate code 4411\n2026-12-01 08:00:00\n( Added By : Dispatch )"));
    }

    @Test
    public void refusedRequestsAreNotShownAsDone() throws Exception {
        Intent pending = detailOf(R.id.schedulePendingContainer);
        scheduleDetail first = open(scheduleDetail.class, pending);
        first.findViewById(R.id.acknowledge).performClick();
        waitFor(first::isFinishing);
        // The first screen has already acknowledged call 11, so this second screen, opened from
        // the same intent, still offers an acknowledge the server no longer accepts.
        scheduleDetail stale = open(scheduleDetail.class, pending);
        String dispatch = LoginConnection.domain1;
        LoginConnection.domain1 = nowhere(); // the server can't be reached
        acknowledgeRefused(stale);
        LoginConnection.domain1 = dispatch; // the server refuses: the call is no longer pending
        // An unreachable server and a refusal must give the same toast and leave the screen open.
        acknowledgeRefused(stale);
        stale.findViewById(R.id.commentButton).performClick();
        TextView comments = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.comView);
        waitFor(() -> comments.getText().length() > 0);
        assertEquals("No comments", comments.getText().toString());
    }

    static void acknowledgeRefused(scheduleDetail detail) {
        // Clearing earlier toasts makes shownToastCount count only the toast from this click;
        // otherwise a toast from an earlier step would end the wait at once and the text read
        // could be stale.
        ShadowToast.reset();
        detail.findViewById(R.id.acknowledge).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("Not Updated Try Again Later...", ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());
    }

    @Test
    public void statusDialogOffersTheNextStatus() {
        scheduleDetail detail = open(scheduleDetail.class, detailOf(R.id.scheduleCurentContainer));
        scheduleDetail.stStatus = "4";
        updateStatusDialog dialog = new updateStatusDialog();
        // The dialog is shown straight through the fragment manager, with the static stStatus set
        // to 4 first; idle() lets the DialogFragment build its dialog, since getDialog() is null
        // until then.
        dialog.show(detail.getFragmentManager(), "status");
        idle();
        Spinner status = dialog.getDialog().findViewById(R.id.status);
        assertEquals("Complete", status.getItemAtPosition(0));
        status.setSelection(1);
        idle();
        // pos is a static field of updateStatusDialog, here expected to hold the position just
        // picked.
        assertEquals(1, updateStatusDialog.pos);
    }
}
