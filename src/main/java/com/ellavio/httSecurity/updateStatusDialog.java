/*
 * Builds a status-change DialogFragment from the dialog_status_update layout. Its two spinner
 * labels come from scheduleDetail.stStatus, and the chosen row index is kept in the static pos.
 * The negative button cancels the dialog.
 */
package com.ellavio.httSecurity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

/**
 * Dialog for changing call status. Its choices come from scheduleDetail.stStatus.
 */
public class updateStatusDialog extends DialogFragment {
	@SuppressLint("ResourceType")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Two slots to match the two rows the spinner shows.
		String[] arrStatus = new String[2];
		// Same labels as in scheduleDetail. Any stStatus other than "4" or "3" leaves both entries
		// null.
		if (scheduleDetail.stStatus.equals("4")) {
			
			arrStatus[0] = "Complete";
			arrStatus[1] = "Cancel";
		} else if (scheduleDetail.stStatus.equals("3")) {
			
			arrStatus[0] = "Inprogress/At Site";
			arrStatus[1] = "Cancel";

		}

		View mView = inflater.inflate(R.layout.dialog_status_update, null);
		builder.setView(mView)
				// Add action buttons
				.setPositiveButton(R.string.update,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								updateStatusDialog.this.getDialog().cancel();
							}
						});
		// The spinner is taken from the inflated view before create(), so the adapter and listener
		// are in place when the dialog is shown.
		Spinner stCode = mView.findViewById(R.id.status);
		ArrayAdapter<String> myAdapter1 = new ArrayAdapter<String>(
				mView.getContext(),
				android.R.layout.simple_spinner_dropdown_item, android.R.id.text1, arrStatus);

		stCode.setAdapter(myAdapter1);
		stCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long id) {

				// Written to the static field, so any code can read the last choice without
				// holding this fragment.
				pos = position;

			}

			public void onNothingSelected(AdapterView<?> arg0) {

				pos = 0;

			}
		});
		
		return builder.create();
	}

	/**
	 * Static, so it is shared by every instance and keeps its value after the dialog closes; it
	 * starts at 0, the first row.
	 */
	public static int pos = 0;

}
