/*
 * Sends credit from the current user to another agent's ID in three confirmed steps. The top-up
 * button parses a whole-number amount and starts Load_Name_AsyncTask, which looks up the ID's full
 * name. Its confirmation dialog opens alertPrompt, and only an entry matching the stored
 * "passwordSetting" starts LoadAsyncTask, which posts the transfer and reports through alertTopup.
 * Both tasks write status, detail and amount in the background and read them in onPostExecute. On
 * resume it clears "lockT" for MenuD, and after any pause it sends the user to LocalLogin.
 */
package oza.tripleclickd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TripleClickTopup extends Activity {

	private EditText editDealerID;
	private EditText editAmount;
	private Button buttonTopup;
	private TextView textAmout;
	private Button buttonBack;

	private String dealerID;
	/**
	 * Starts as the balance passed by MenuD; a successful transfer replaces it with the server's
	 * credit.
	 */
	private double amount = 0;
	/**
	 * The whole number parsed at click time, held as a double, so 150 is sent as "150.0".
	 */
	private double cash = 0;
	private SendPost sendPost = new SendPost();
	private int status = 0;

	private Activity activity = this;
	private boolean isTransfer = false;
	private String detail;
	private Spinner spinnerWayTransfer;
	/**
	 * The spinner position, 0, 1 or 2 in wayTransfer order, sent as "type".
	 */
	private int indexWayTransfer = 0;
	private String[] wayTransfer = { "เครดิต", "เงินสด", "โอนธนาคาร" };
	private boolean isLoadName = false;
	private String nameCustomer = "";
	private UtilityVariable utilityVariable = UtilityVariable.getInstance();
	private String sessionKey;
	private SharedPreferences prefs;
	private int indexServer;
	/**
	 * When true, onResume leaves for LocalLogin. It is set from the "lock" extra in onCreate and
	 * to true on every pause.
	 */
	private boolean lock = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tripleclicktopup);
		prefs = PreferenceManager.getDefaultSharedPreferences(activity
				.getApplicationContext());
		sessionKey = prefs.getString("sessionkey", "");
		indexServer = prefs.getInt("indexserver", 0);
		utilityVariable.setServerByIndex(indexServer);
		editDealerID = (EditText) findViewById(R.id.editUser);
		editAmount = (EditText) findViewById(R.id.editAmout);
		buttonTopup = (Button) findViewById(R.id.buttonTopUpD);
		textAmout = (TextView) findViewById(R.id.textAmount);
		buttonBack = (Button) findViewById(R.id.buttonBack);
		buttonBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		spinnerWayTransfer = (Spinner) findViewById(R.id.spinWayTransfer);
		// Both extras come from MenuD; getExtras() is dereferenced without a check.
		amount = getIntent().getExtras().getDouble("balance");
		lock = getIntent().getExtras().getBoolean("lock", true);
		// A balance of 1234.5 shows as "1234.50".
		DecimalFormat df = new DecimalFormat("0.00");
		textAmout.setText("" + df.format(amount));
		ArrayAdapter<String> wayTransferAdapter = new ArrayAdapter<String>(activity,
				R.layout.spinner_history_item, wayTransfer);
		wayTransferAdapter.setDropDownViewResource(R.layout.spinner_history_item);
		spinnerWayTransfer.setAdapter(wayTransferAdapter);
		buttonTopup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The ID is not checked here; an empty or unknown ID is left to the server lookup.
				dealerID = editDealerID.getText().toString();
				// Only whole numbers are accepted; "150" becomes 150.0 and is sent as "150.0".
				// Anything else, an empty field too, is refused with a message.
				try {
					cash = Integer.parseInt(editAmount.getText().toString());
				} catch (NumberFormatException e) {
					alertDetail(activity, "จำนวนเงินไม่ถูกต้อง \nกรุณาตรวจสอบอีกครั้ง", false);
					return;
				}
				textAmout.setText("" + amount);

				// Only the name lookup starts here; the transfer waits for the confirmation and
				// the password.
				new Load_Name_AsyncTask(activity).execute();
			}
		});

		spinnerWayTransfer
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						indexWayTransfer = position;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

	}

	/**
	 * The result dialog. OK passes the shown message, not the server's detail field, to
	 * clearErrorLogin. The dialog cannot be cancelled.
	 */
	private void alertTopup(final Activity activity, final String detail,
			final boolean statusTopup) {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("").setMessage(detail).setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						utilityVariable.clearErrorLogin(activity, detail);

					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Preferences are read again on each OK, so a password saved since onCreate is used. A wrong
	 * entry shows "Wrong Password" and no transfer runs; Cancel ends the flow.
	 */
	private void alertPrompt(final Activity activity) {
		LayoutInflater li = LayoutInflater.from(activity);
		View promptsView = li.inflate(R.layout.prompt, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				activity);

		// set prompt layout to alertdialog builder
		alertDialogBuilder.setView(promptsView);

		final EditText userInput = (EditText) promptsView
				.findViewById(R.id.editTextDialogUserInput);

		// set dialog message
		alertDialogBuilder
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						prefs = PreferenceManager
								.getDefaultSharedPreferences(getApplicationContext());
						String passwordSetting = prefs.getString(
								"passwordSetting", "");
						String textInput = userInput.getText().toString();
						if (textInput.equals(passwordSetting)) {
							new LoadAsyncTask(activity).execute();
						} else {
							alertTopup(activity, "Wrong Password", false);
						}

					}
				})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

	/**
	 * goPrompt is true only after a successful name lookup. For a bad amount or ID, OK just closes
	 * the dialog.
	 */
	private void alertDetail(final Activity activity, final String detail,
			final boolean goPrompt) {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("").setMessage(detail).setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (goPrompt) {
							alertPrompt(activity);
						}
					}
				})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Posts sess, cus, type and cash to the transfer URL. Choosing the third option with 150 sends
	 * type "2" and cash "150.0".
	 */
	class LoadAsyncTask extends AsyncTask<String, Integer, String> {

		AlertDialog.Builder builder;
		AlertDialog alert;
		Activity activity;

		public LoadAsyncTask(Activity activity) {
			super();
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			ProgressBar progressBar = new ProgressBar(activity);
			builder = new AlertDialog.Builder(activity);
			builder.setCancelable(true);
			builder.setMessage("Please wait...");
			builder.setView(progressBar);
			builder.setInverseBackgroundForced(true);
			alert = builder.create();
			alert.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg0) {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("sess", sessionKey));
			params.add(new BasicNameValuePair("cus", dealerID));
			params.add(new BasicNameValuePair("type", String
					.valueOf(indexWayTransfer)));
			params.add(new BasicNameValuePair("cash", String.valueOf(cash)));
			JSONObject jsonObject = sendPost.getJsonObject(
					utilityVariable.getUrlTransfer(), params);
			try {
				status = jsonObject.getInt("status");
				// On status 1 the returned credit becomes the new amount shown in textAmount.
				if (status == 1) {
					amount = jsonObject.getDouble("credit");
					isTransfer = true;
				} else {
					detail = jsonObject.getString("detail");
					isTransfer = false;
				}
			} catch (JSONException | NullPointerException e) {
				// No answer, or one without its fields: the transfer is not shown as done.
				e.printStackTrace();
				isTransfer = false;
				detail = "Server Connection Problem";
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			alert.dismiss();
			DecimalFormat df = new DecimalFormat("0.00");
			// On failure amount is unchanged, so the previous figure is redrawn.
			textAmout.setText("" + df.format(amount));
			if (isTransfer) {
				alertTopup(activity, "โอนสำเร็จ \nยอดคงเหลือ " + amount,
						isTransfer);
			} else {
				// detail is set on every failed path, either from the server's "detail" or by the
				// catch. "ERROR NETWORK" gets its own message; anything else is appended to the
				// failure text.
				if (detail.equals("ERROR NETWORK")) {
					alertTopup(activity,
							"โอนล้มเหลว \nหมายเหตุ:รหัสลูกค้าไม่อยู่ในเครือข่าย",
							isTransfer);
				} else {
					alertTopup(activity, "โอนล้มเหลว \nหมายเหตุ " + detail,
							isTransfer);
				}
			}

			super.onPostExecute(result);

		}

	}

	/**
	 * Posts sess and cus_id to the customer URL. nameCustomer stays empty unless status is 1 and
	 * the name parses.
	 */
	class Load_Name_AsyncTask extends AsyncTask<String, Integer, String> {

		AlertDialog.Builder builder;
		AlertDialog alert;
		Activity activity;

		public Load_Name_AsyncTask(Activity activity) {
			super();
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			ProgressBar progressBar = new ProgressBar(activity);
			builder = new AlertDialog.Builder(activity);
			builder.setCancelable(true);
			builder.setMessage("Please wait...");
			builder.setView(progressBar);
			builder.setInverseBackgroundForced(true);
			alert = builder.create();
			alert.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg0) {

			// Forget the name from an earlier lookup
			nameCustomer = "";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("sess", sessionKey));
			params.add(new BasicNameValuePair("cus_id", dealerID));
			JSONObject jsonObject = sendPost.getJsonObject(
					utilityVariable.getUrlCustomer(), params);
			try {
				// isLoadName is set but onPostExecute tests only nameCustomer.
				status = jsonObject.getInt("status");
				if (status == 1) {
					nameCustomer = jsonObject.getString("fullname");
					isLoadName = true;
				} else {
					detail = jsonObject.getString("detail");
					isLoadName = false;
				}
			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			alert.dismiss();
			// An empty name, whether from a status other than 1, an exception or an empty
			// fullname, gets the invalid-ID message without the password prompt.
			if (!nameCustomer.equals("")) {
				// The confirmation lists the ID, the cash as a double (such as 150.0) and the
				// agent's name.
				String message = "รหัสตัวแทน " + dealerID + "\nจำนวนเงิน "
						+ cash + "\nชื่อตัวแทน " + nameCustomer + "\n";
				alertDetail(activity, message, true);
			} else {
				String message = "รหัสตัวแทนไม่ถูกต้อง \nกรุณาตรวจสอบอีกครั้ง";
				alertDetail(activity, message, false);
			}
			super.onPostExecute(result);

		}

	}

	/**
	 * This screen's own dialogs do not pause it, so a pause means the user left the screen.
	 */
	@Override
	protected void onPause() {
		lock = true;

		super.onPause();
	}

	@Override
	protected void onResume() {

		super.onResume();

		// Cleared before the check, so MenuD's next resume reloads the balance instead of locking.
		// The write happens even when this screen leaves for LocalLogin.
		prefs.edit().putBoolean("lockT", false).commit();
		// The first resume after MenuD starts this screen sees lock as false; any resume after a
		// pause sees true and goes to LocalLogin.
		if (lock) {
			Intent toLocalLogin = new Intent(getApplicationContext(),
					LocalLogin.class);
			startActivity(toLocalLogin);
			finish();
		}
	}
}
