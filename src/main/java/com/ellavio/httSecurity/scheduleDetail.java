/*
 * Shows one dispatched call, parsed from the JSON string in the launching Intent's "callsData"
 * extra, and wires buttons whose behaviour depends on the call's st_status. For "4" or "3" an
 * update dialog picks a new numeric status and a disposition code. For "2" an acknowledge button
 * sends an acknowledgement. A comments button fetches and lists comments. Each request is set up
 * by writing static fields on getCallers, then running a getCallers instance on a new thread, then
 * reading getCallers.status inside runOnUiThread. Since those fields are static and shared, each
 * request's fields must be written before its thread starts.
 */
package com.ellavio.httSecurity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class scheduleDetail extends Activity {
	/**
	 * updateStatusDialog reads this static to choose its status labels; it is not written in this
	 * class.
	 */
	public static String stStatus;
	/**
	 * Index of the row last picked in the update dialog's status spinner, kept on the activity so
	 * the update button's listener can read it.
	 */
	int pos = 0;
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_detail_layout);

		Intent intent = getIntent();
		try {
			// Any exception in this block, such as a missing extra or a missing JSON key, goes to
			// the catch at the end of onCreate, which leaves the later views unfilled and the
			// buttons without listeners.
			String callsData = intent.getExtras().getString("callsData");
			final JSONObject detail = new JSONObject(callsData);
			((TextView) this.findViewById(R.id.callId)).setText(detail
					.getString("call_id"));
			((TextView) this.findViewById(R.id.timeDispatch)).setText(detail
					.getString("calltime"));
			((TextView) this.findViewById(R.id.clientName)).setText(detail
					.getString("client_name"));
			((TextView) this.findViewById(R.id.siteAddress)).setText(detail
					.getString("address1") + "," + detail.getString("city")
					+ "," + detail.getString("state") + " "
					+ detail.getString("zip"));
			((TextView) this.findViewById(R.id.arrivalTime))
					.setText("00:00:00");
			((TextView) this.findViewById(R.id.customerName)).setText(detail
					.getString("ac_name"));
			((TextView) this.findViewById(R.id.callType)).setText(detail
					.getString("calltype"));
			((TextView) this.findViewById(R.id.typeSite)).setText(detail
					.getString("site_type"));
			((TextView) this.findViewById(R.id.loadedMiles)).setText("0.00");
			((TextView) this.findViewById(R.id.name_of_acc)).setText(detail
					.getString("ac_name"));
			((TextView) this.findViewById(R.id.incident)).setText(detail
					.getString("parameter_id"));
			((TextView) this.findViewById(R.id.alarm_zone)).setText(detail
					.getString("alarm_zone"));
			((TextView) this.findViewById(R.id.special_instructions))
					.setText(detail.getString("instruction"));
			((TextView) this.findViewById(R.id.alarm_type)).setText(detail
					.getString("alarm_type"));

			// st_status is compared as a string: "4" and "3" get the update dialog, "2" gets deny
			// and acknowledge handlers, and any other value only gets the comments button.
			final String status = detail.getString("st_status");
			if (status.equals("4") || status.equals("3")) {

				Button denyUpdate = this.findViewById(R.id.denyUpdate);
				LinearLayout disLayout = this
						.findViewById(R.id.buttonCon);
				// Hides the buttonCon layout and reuses denyUpdate as the single "Update Status"
				// button.
				disLayout.setVisibility(android.view.View.GONE);
				denyUpdate.setText("Update Status");
				denyUpdate.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						// Row 0 moves the call forward and row 1 cancels it; the update button
						// maps these rows to numeric codes.
						String[] arrStatus = new String[2];		

						if (status.equals("4")) {

							arrStatus[0] = "Complete";
							arrStatus[1] = "Cancel";

						} else if (status.equals("3")) {

							arrStatus[0] = "Inprogress/At Site";
							arrStatus[1] = "Cancel";

						}

						LayoutInflater li = LayoutInflater
								.from(scheduleDetail.this);
						final View promptsView = li.inflate(
								R.layout.dialog_status_update, null);
						AlertDialog.Builder builder = new AlertDialog.Builder(
								scheduleDetail.this);
						builder.setView(promptsView);
						builder.setTitle("Update Call Status..");

						final AlertDialog alert = builder.create();
						Spinner stCode = promptsView
								.findViewById(R.id.status);
						Spinner disCode = promptsView
								.findViewById(R.id.disPosition);
						Button btnUpdate = promptsView
								.findViewById(R.id.update);
						Button btnCancel = promptsView
								.findViewById(R.id.cancel);
						ArrayAdapter<String> myAdapter1 = new ArrayAdapter<String>(
								alert.getContext(),
								android.R.layout.simple_spinner_dropdown_item,
								arrStatus);

						stCode.setAdapter(myAdapter1);
						stCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							public void onItemSelected(
									AdapterView<?> arg0, View arg1, int position,
									long id) {

								// Stored on the activity, so opening the dialog again keeps the
								// last index until a new selection fires.
								pos = position;

							}

							public void onNothingSelected(
									AdapterView<?> arg0) {

								pos = 0;

							}
						});

						// run() goes on a thread of its own; dispositionLabels is handed to the adapter on the
						// UI thread once it is done, if the codes came.
						final GetDispositionCodes disposition = new GetDispositionCodes();
						// Until this thread finishes, disCode has no adapter, and it gets none if
						// the fetch leaves dispositionLabels null.
						new Thread() {
							public void run() {
								disposition.run();
								runOnUiThread(new Runnable() {
									public void run() {
										if (GetDispositionCodes.dispositionLabels != null) {

						ArrayAdapter<String> myAdapter2 = new ArrayAdapter<String>(
								alert.getContext(),
								android.R.layout.simple_spinner_dropdown_item,
								GetDispositionCodes.dispositionLabels);
						disCode.setAdapter(myAdapter2);
										}
									}
								});
							}
						}.start();
						disCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							public void onItemSelected(
									AdapterView<?> arg0, View arg1, int position,
									long id) {

								// Rows of dispositionCodes line up by index with the labels in
								// dispositionLabels. Column 0 holds the id that is sent.
								getCallers.DispositionID = GetDispositionCodes.dispositionCodes[position][0];

							}

							public void onNothingSelected(
									AdapterView<?> arg0) {

								// Falls back to the first row's id, which needs at least one row
								// in dispositionCodes.
								getCallers.DispositionID = GetDispositionCodes.dispositionCodes[0][0];

							}
						});

						btnUpdate
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {

										getCallers get = new getCallers();
										try {
											getCallers.action = "updateCall_Status";
											int callstatus = 0;

											// For status "4", row 0 ("Complete") sends 5; for
											// status "3", row 0 ("Inprogress/At Site") sends 4;
											// row 1 ("Cancel") sends 6 in either case.
											if (pos == 0) {

												if (status.equals("4")) {
													callstatus = 5;
												} else if (status.equals("3")) {
													callstatus = 4;
												}

											} else if (pos == 1) {
												callstatus = 6;
											}
											// The update uses CallsInformation.domain2, while the
											// acknowledge request below uses
											// LoginConnection.domain1.
											getCallers.domain1 = CallsInformation.domain2;

											getCallers.driverCode = detail
													.getString("drv_code");
											getCallers.callId = detail
													.getString("id");
											getCallers.callStatus = callstatus
													+ "";
											getCallers.name = LoginActivity.authname;
											EditText comment = promptsView
													.findViewById(R.id.comment);
											// The typed comment goes with the status change, read
											// at click time.
											getCallers.comments = comment
													.getText().toString();

											Log.i("My service : ", "Running");
											// get.run() runs off the UI thread; the result is
											// checked through runOnUiThread because toasts, the
											// dialog and finish() must run on the UI thread.
											new Thread() {
												public void run() {
													get.run();
													runOnUiThread(new Runnable() {
														public void run() {
											try {
												Log.i("first thread : ",
														"Running");

												// "true" closes the dialog and finishes the
												// activity; "false" shows a toast and leaves the
												// dialog open for a retry; any other value does
												// nothing; a null status throws and is only logged.
												if (getCallers.status
														.equals("true")) {
													alert.cancel();
													Toast.makeText(
															getBaseContext(),
															"Updated", 1000)
															.show();
													finish();
												} else if (getCallers.status
														.equals("false")) {

													Toast
															.makeText(
																	getBaseContext(),
																	"Not Updated Try Again Later...",
																	1000).show();

												}

											} catch (Exception e) {
												e.printStackTrace();
												Log.i("My service Error : ",
														"Not Running "
																+ e.getMessage());
											}
														}
													});
												}
											}.start();

										} catch (JSONException e) {
											// A missing drv_code or id stops the request before
											// its thread starts, and the dialog stays open.
											e.printStackTrace();
										}

									}
								});
						btnCancel.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {

								alert.cancel();

							}
						});
						alert.show();

					}

				});
			} else if (status.equals("2")) {
				Button denyUpdate = this.findViewById(R.id.denyUpdate);
				Button accept = this.findViewById(R.id.acknowledge);
				denyUpdate.setText("Cancel");
				// In status "2" this button only shows a toast and sends no request.
				denyUpdate.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						Toast
								.makeText(
										getBaseContext(),
										"You current permission do not allow you to cancel this call",
										1000).show();
					}
				});
				accept.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						getCallers get = new getCallers();
						// The acknowledgement sends only the domain, driver code and call id;
						// callStatus and comments keep whatever earlier requests left in
						// getCallers.
						getCallers.domain1 = LoginConnection.domain1;
						getCallers.action = "updateAcknowledge_status";

						try {
							getCallers.driverCode = detail
									.getString("drv_code");
							getCallers.callId = detail.getString("id");

							new Thread() {
								public void run() {
									get.run();
									runOnUiThread(new Runnable() {
										public void run() {
							try {

								// Same outcome rule as the status update: "true" finishes the
								// activity, "false" only shows a toast.
								if (getCallers.status.equals("true")) {

									Toast.makeText(getBaseContext(), "Updated",
											1000).show();
									finish();
								} else if (getCallers.status.equals("false")) {

									Toast.makeText(getBaseContext(),
											"Not Updated Try Again Later...",
											1000).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
										}
									});
								}
							}.start();
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				});
			}
			Button getComment = this
					.findViewById(R.id.commentButton);
			getComment.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					LayoutInflater li = LayoutInflater.from(scheduleDetail.this);
					View promptsView = li.inflate(R.layout.view_comments, null);
					AlertDialog.Builder builder = new AlertDialog.Builder(
							scheduleDetail.this);
					builder.setView(promptsView);

					// Comments are fetched on each click and shown in the dialog once they come.
					getCallers get = new getCallers();
					try {
						getCallers.action = "get_comments";
						getCallers.domain1 = CallsInformation.domain2;
						getCallers.callId = detail
								.getString("id");

						Log.i("My service : ", "Running");
						new Thread() {
							public void run() {
								get.run();
								runOnUiThread(new Runnable() {
									public void run() {
						try {
							// Looked up in the dialog's view, which may already be on screen
							// because alert.show() below runs before the fetch returns.
							final TextView comView = promptsView
									.findViewById(R.id.comView);
							Log.i("first thread : ", "Running");

							if (( getCallers.status ).equals("true")) {
								// Each entry adds a separator line, the comment, its added_on
								// value and an "Added By" line, so two entries give two blocks in
								// array order.
								String comments = "";
								String head = "";
								for (int i = 0; i < getCallers.commentlist
										.length(); i++) {
									// Each element of commentlist is cast to JSONObject; an
									// element of another type throws here and the text is left
									// unset.
									JSONObject values = (JSONObject) getCallers.commentlist
											.get(i);

									head = "\n      =============       \n"
											+ values.getString("comments")
											+ "\n"
											+ values.getString("added_on")
											+ "\n( Added By : "
											+ values.getString("added_by")
											+ " )";
									comments += head;

								}
								comView.setText(comments);

							} else if (getCallers.status
									.equals("false")) {

								// A "false" status means no comments were returned.
								comView.setText("No comments");

							}

						} catch (Exception e) {
							e.printStackTrace();
							Log.i("My service Error : ", "Not Running "
									+ e.getMessage());
						}
									}
								});
							}
						}.start();

					} catch (JSONException e) {
						e.printStackTrace();
					}

					// The dialog opens at once, and stays open even when the fetch failed or threw.
					builder.setTitle("Call Comments");
					final AlertDialog alert = builder.create();
					Button btnCancel = promptsView
							.findViewById(R.id.cancel_comment);
					btnCancel.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							alert.cancel();

						}
					});
					alert.show();
				}

			});

		} catch (Exception e) {
			// Catches anything thrown while parsing or filling the views, so the activity stays
			// open with whatever was set before the failure.
			e.printStackTrace();
			Log.i("bug : ", e.getMessage());
		}
	}
}
