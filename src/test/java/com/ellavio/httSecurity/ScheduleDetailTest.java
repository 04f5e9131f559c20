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
        ListCallers list = schedule();
        ListCallersTest.clickIcon(list, section, 6);
        return shadowOf(list).getNextStartedActivity();
    }

    static String text(scheduleDetail detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    /** Opens the update dialog, picks a status and disposition, types a comment and sends it. */
    static void update(scheduleDetail detail, int status, int disposition, String comment) {
        detail.findViewById(R.id.denyUpdate).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) dialog.findViewById(R.id.status)).setSelection(status);
        ((Spinner) dialog.findViewById(R.id.disPosition)).setSelection(disposition);
        idle();
        ((EditText) dialog.findViewById(R.id.comment)).setText(comment);
        dialog.findViewById(R.id.update).performClick();
    }

    @Test
    public void showsTheCallsFields() {
        scheduleDetail detail = open(scheduleDetail.class, detailOf(R.id.scheduleCurentContainer));
        assertEquals("C-1015", text(detail, R.id.callId));
        assertEquals("08:20:00", text(detail, R.id.timeDispatch));
        assertEquals("Riverside School", text(detail, R.id.clientName));
        assertEquals("230 River Dr,Boise,ID 83702", text(detail, R.id.siteAddress));
        assertEquals("Update Status", text(detail, R.id.denyUpdate));
    }

    @Test
    public void pendingCallIsAcknowledgedNotCancelled() {
        scheduleDetail detail = open(scheduleDetail.class, detailOf(R.id.schedulePendingContainer));
        detail.findViewById(R.id.denyUpdate).performClick();
        assertEquals("You current permission do not allow you to cancel this call", ShadowToast.getTextOfLatestToast());
        assertEquals("2", server.callStatus("11"));
        detail.findViewById(R.id.acknowledge).performClick();
        assertEquals("Updated", ShadowToast.getTextOfLatestToast());
        assertEquals("3", server.callStatus("11"));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void currentCallStatusIsUpdated() {
        scheduleDetail detail = open(scheduleDetail.class, detailOf(R.id.scheduleCurentContainer));
        detail.findViewById(R.id.denyUpdate).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Complete", ((Spinner) dialog.findViewById(R.id.status)).getItemAtPosition(0));
        assertEquals("False alarm", ((Spinner) dialog.findViewById(R.id.disPosition)).getItemAtPosition(1));
        dialog.dismiss();
        update(detail, 0, 1, "All secure");
        assertEquals("5", server.callStatus("15"));
        assertEquals("2", server.disposition("15"));
        assertEquals("[All secure]", server.comments("15").toString());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void updateDialogSendsTheStatusOfEachChoice() {
        Intent remaining = detailOf(R.id.scheduleRemainingContainer);
        update(open(scheduleDetail.class, remaining), 0, 0, "");
        assertEquals("4", server.callStatus("14"));
        assertEquals("1", server.disposition("14"));
        update(open(scheduleDetail.class, remaining), 1, 2, "");
        assertEquals("6", server.callStatus("14"));
        assertEquals("3", server.disposition("14"));
    }

    @Test
    public void viewsTheCallsComments() {
        scheduleDetail detail = open(scheduleDetail.class, detailOf(R.id.scheduleNextContainer));
        detail.findViewById(R.id.commentButton).performClick();
        String shown = ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.comView)).getText().toString();
        assertTrue(shown, shown.contains("Gate code 4411\n2026-12-01 08:00:00\n( Added By : Dispatch )"));
    }

    @Test
    public void refusedRequestsAreNotShownAsDone() {
        Intent pending = detailOf(R.id.schedulePendingContainer);
        open(scheduleDetail.class, pending).findViewById(R.id.acknowledge).performClick();
        scheduleDetail stale = open(scheduleDetail.class, pending);
        stale.findViewById(R.id.acknowledge).performClick();
        assertEquals("Not Updated Try Again Later...", ShadowToast.getTextOfLatestToast());
        assertFalse(stale.isFinishing());
        stale.findViewById(R.id.commentButton).performClick();
        assertEquals("No comments",
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.comView)).getText().toString());
    }
}
