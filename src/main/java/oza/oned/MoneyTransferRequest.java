/*
 * Sends a cash request for the logged-in session and reports the amount left. onCreate reads the
 * session key and server index from shared preferences and hands the index to UtilityVariable. The
 * send button parses the typed amount into cash and starts LoadAsyncTask, which posts sess and
 * cash to the getUrlInform URL and stores status, amount or detail in the activity's fields for
 * onPostExecute to show. The OK button of every result dialog passes its message to
 * clearErrorLogin.
 */
package oza.oned;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MoneyTransferRequest extends Activity {

	private EditText editAmount;
	private Button buttonSend;
	private Button buttonBack;

	/**
	 * amount holds the 'amount' of the last successful reply; cash holds the typed value that is
	 * sent as 'cash'.
	 */
	private double amount = 0d, cash = 0d;

	private SendPost sendPost = new SendPost();
	private Activity activity = this;
	/**
	 * status, amount and detail live on the activity and are not reset between sends, so a reply
	 * that fails to parse leaves the earlier values for onPostExecute.
	 */
	private int status = 0;
	private String detail;

	//index server,session key
	private SharedPreferences prefs;
	private String sessionKey;
	private int indexServer;

	//Utility
	private UtilityVariable utilityVariable = UtilityVariable.getInstance();

	//Lock screen on resume
	private boolean lock = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moneytransferrequest);

		//session key
		prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		// Read once here, so a key stored later is not seen by this screen's requests.
		sessionKey = prefs.getString("sessionkey", "");
		indexServer = prefs.getInt("indexserver", 0);

		//utility server
		utilityVariable.setServerByIndex(indexServer);

		editAmount = (EditText) findViewById(R.id.editAmout);
		buttonSend = (Button) findViewById(R.id.buttonSend);

		//Back Button
		buttonBack = (Button) findViewById(R.id.buttonBack);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// An absent 'lock' key counts as true, which sends the first onResume straight to
		// LocalLogin.
		lock = getIntent().getExtras().getBoolean("lock", true);

		buttonSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only whole numbers pass Integer.parseInt; the int widens to double, so typing
				// 100 sends 'cash' as '100.0' through String.valueOf.
				cash = Integer.parseInt(editAmount.getText().toString());

				new LoadAsyncTask(activity).execute();
			}
		});
	}

	private void alertRequest(Activity activity, final String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder
		.setTitle("")
		.setMessage(message)
		.setCancelable(false)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Runs for success and failure alike, with the message that was shown.
				utilityVariable.clearErrorLogin(activity, message);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected void onPause() {
		lock = true;
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// No first-resume skip here: the resume right after onCreate checks lock as well, so the
		// screen stays only when the intent passed lock false, and any pause later sends it to
		// LocalLogin.
		prefs.edit().putBoolean("lockT", false).commit();
		//go to local login when locked
		if (lock) {
			Intent toLocalLogin = new Intent(getApplicationContext(), LocalLogin.class);
			startActivity(toLocalLogin);
			finish();
		}
	}

	//send the request
	class LoadAsyncTask extends AsyncTask<String, Integer, String> {

		AlertDialog.Builder builder;
		AlertDialog alert;
		Activity activity;

		public LoadAsyncTask(Activity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			final ProgressBar progressBar = new ProgressBar(activity);

			builder = new AlertDialog.Builder(activity);
			// Cancelable: back closes the wait dialog while the request keeps running, and
			// onPostExecute still calls dismiss.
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
			params.add(new BasicNameValuePair("cash", String.valueOf(cash)));

			JSONObject jsonObject = sendPost.getJsonObject(utilityVariable.getUrlInform(), params);

			try {
				status = jsonObject.getInt("status");
				if (status == 1) {
					amount = jsonObject.getDouble("amount");
				} else {
					detail = jsonObject.getString("detail");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			alert.dismiss();
			if (status == 1) {
				// Two decimals and no grouping: an amount of 1234.5 shows as 'Amount left
				// 1234.50'.
				DecimalFormat df = new DecimalFormat("0.00");
				alertRequest(activity, "Request sent\nAmount left " + df.format(amount));
			} else {
				alertRequest(activity, detail);
			}
			super.onPostExecute(result);
		}
	}
}
