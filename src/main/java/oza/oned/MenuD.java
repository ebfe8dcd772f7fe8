/*
 * Shows the main menu with the customer ID and balance, and loads both the balance and a scrolling
 * ad text with a background task. The session key, server index, dnode and cusid come from the
 * default preferences, and the server is selected from that index. Each button opens another
 * screen and passes a "lock" extra of false. The transfer, report and cash buttons are hidden when
 * dnode is 0. Each resume sets the "lockT" preference to true, and RCash sets it back to false on
 * its own resume. On any resume after the first, a true value sends the user to LocalLogin instead
 * of reloading.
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
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuD extends Activity {

	private SharedPreferences prefs;
	private Activity activity = this;
	private String sessionKey;
	/**
	 * Starts at 0, so the label reads " ฿ 0.0" until the task formats the loaded value.
	 */
	private double balance = 0;
	/**
	 * Set by the task: the server's value, or 2 when the response is missing or lacks fields;
	 * onPostExecute alerts only on 0.
	 */
	private int status = 0;
	private SendPost sendPost = new SendPost();
	private String detail;
	private Button buttonThaiTopup;

	private double amount = 0;
	private int indexServer;
	private UtilityVariable utilityVariable = UtilityVariable.getInstance();
	private Button buttonHistory;
	/**
	 * Read from preferences with a default of 0; it decides which figure is shown and which
	 * buttons stay visible.
	 */
	private int dnode = 0;
	private Button button_moneyTransfer;
	private Button button_report;
	private String cusid;
	private TextView textCusid;
	private Button button_r_cash;
	private TextView textBalance;
	/**
	 * Set true by onPause, then overwritten in onResume from the intent extra; the redirect
	 * decision reads "lockT" instead.
	 */
	private boolean lock = false;
	/**
	 * Lets onResume skip the reload on the first resume, because onCreate has already started the
	 * task.
	 */
	private boolean first = true;

	private TextView textAds;
	private Button buttonMoneyTranfer;
	private String textMove;
	private int statusSms;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menud);

		prefs = PreferenceManager.getDefaultSharedPreferences(activity
				.getApplicationContext());

		sessionKey = prefs.getString("sessionkey", "");
		indexServer = prefs.getInt("indexserver", 0);
		dnode = prefs.getInt("dnode", 0);
		cusid = prefs.getString("cusid", "");
		// Runs before the credit and SMS URLs are read below and in the task, using the stored
		// index (0 if none).
		utilityVariable.setServerByIndex(indexServer);

		buttonThaiTopup = (Button) findViewById(R.id.buttonThai_Topup);
		buttonHistory = (Button) findViewById(R.id.buttonThaiHistory);
		textAds = (TextView) findViewById(R.id.textAds);
		buttonMoneyTranfer = (Button) findViewById(R.id.button_moneyTransfer);

		textCusid = (TextView) findViewById(R.id.textViewCusid);
		textCusid.setText("ID : " + cusid);

		button_report = (Button) findViewById(R.id.button_report_recieve);

		textBalance = (TextView) findViewById(R.id.textBalance);
		Log.e("URl", utilityVariable.getUrlCredit());
		textBalance.setText(" ฿ " + String.valueOf(balance));

		new LoadAsyncTask(activity).execute();

		buttonThaiTopup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent toThai = new Intent(MenuD.this.getApplicationContext(),
						TripleClickTopup.class);
				// Passes whichever figure is on screen: with dnode 0 the credit (for example
				// 120.0), otherwise the amount.
				if (dnode == 0) {
					toThai.putExtra("balance", balance);
					toThai.putExtra("lock", false);
				} else {
					toThai.putExtra("balance", amount);
					toThai.putExtra("lock", false);
				}
				startActivity(toThai);

			}
		});

		buttonHistory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent toHistory = new Intent(
						MenuD.this.getApplicationContext(), History.class);
				toHistory.putExtra("lock", false);
				startActivity(toHistory);
			}
		});

		button_r_cash = (Button) findViewById(R.id.button_r_cash);
		// With dnode 0 these three buttons are removed from the layout (GONE), so their listeners
		// can never fire.
		if (dnode == 0) {
			buttonMoneyTranfer.setVisibility(View.GONE);
			button_report.setVisibility(View.GONE);
			button_r_cash.setVisibility(View.GONE);
		}

		buttonMoneyTranfer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent toMoneyTransfer = new Intent(
						MenuD.this.getApplicationContext(),
						MoneyTransferRequest.class);
				toMoneyTransfer.putExtra("lock", false);
				startActivity(toMoneyTransfer);

			}
		});

		button_report.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent toReport = new Intent(MenuD.this.getApplicationContext(),
						ReportMoney_History.class);
				toReport.putExtra("lock", false);
				startActivity(toReport);
			}
		});

		button_r_cash.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent toRCash = new Intent(MenuD.this.getApplicationContext(),
						RCash.class);
				toRCash.putExtra("lock", false);
				startActivity(toRCash);
			}
		});

	}

	/**
	 * The dialog can't be cancelled; OK passes the message to clearErrorLogin and then finishes
	 * this menu.
	 */
	private void alertLoadData(Activity activity, String message) {
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(
				activity);
		builder.setTitle("").setMessage(message)

		.setCancelable(false)

		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				utilityVariable.clearErrorLogin(activity, message);
				finish();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * doInBackground writes the outer fields (status, balance, amount, detail, textMove), and
	 * onPostExecute then reads them on the UI thread.
	 */
	class LoadAsyncTask extends AsyncTask<String, Integer, String> {
		AlertDialog.Builder builder;
		Activity activity;
		AlertDialog alert;

		public LoadAsyncTask(Activity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			ProgressBar progressBar = new ProgressBar(activity);
			builder = new AlertDialog.Builder(activity);
			// The wait dialog can be dismissed by the user, but the request keeps running and
			// onPostExecute still dismisses it.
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
			// The same parameter list, holding only the session key, is sent with both requests.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("sess", sessionKey));
			JSONObject jsonResult = sendPost.getJsonObject(
					utilityVariable.getUrlCredit(), params);
			try {
				status = jsonResult.getInt("status");
				// Only status 1 carries credit and amount; any other value carries a detail
				// message that is later shown if the status is 0.
				if (status == 1) {
					balance = jsonResult.getDouble("credit");
					amount = jsonResult.getDouble("amount");
				} else {
					detail = jsonResult.getString("detail");
				}

			} catch (JSONException | NullPointerException e1) {
				//no answer, or one without its fields: no alert, the figures stay
				e1.printStackTrace();
				status = 2;
			}

			try {
				// A separate request for the ad text; if it fails, textMove keeps its earlier
				// value, which is null before the first success.
				JSONObject jsOb = sendPost.getJsonObject(
						utilityVariable.getUrlSms(), params);
				statusSms = jsOb.getInt("status");
				if (statusSms == 1) {
					textMove = jsOb.getString("data");
				}
			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
			}

			return null;

		}

		@Override
		protected void onPostExecute(String result) {
			alert.dismiss();

			AdsMove.move(activity, textAds, textMove);
			// Two fixed decimals: 1234.5 is shown as "1234.50".
			DecimalFormat df = new DecimalFormat("0.00");
			textBalance.setText(" ฿ " + df.format(balance));
			// For nonzero dnode the amount overwrites the credit text, matching the value the
			// top-up button passes.
			if (dnode != 0) {
				textBalance.setText(" ฿ " + df.format(amount));
			}

			// Status 2 (failed request) shows nothing, so the previous figures stay on screen.
			if (status == 0) {
				alertLoadData(activity, detail);
			}
			super.onPostExecute(result);
		}

	}

	@Override
	protected void onPause() {
		lock = true;
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// On a later resume "lockT" still holds the true written last time unless a screen such as
		// RCash reset it. Returning from such a screen reloads the data; returning straight from
		// outside the app leads to LocalLogin.
		if (!first) {
			lock = prefs.getBoolean("lockT", false);
			if (lock) {
				Intent toLocalLogin = new Intent(
						MenuD.this.getApplicationContext(), LocalLogin.class);
				startActivity(toLocalLogin);
				finish();

			} else {
				new LoadAsyncTask(activity).execute();
			}
		}

		// Written after the check, so the next resume sees true unless another screen clears it in
		// between.
		prefs.edit().putBoolean("lockT", true).commit();
		// Reads the extra with a default of true if it is absent.
		lock = getIntent().getExtras().getBoolean("lock", true);
		first = false;
	}

}
