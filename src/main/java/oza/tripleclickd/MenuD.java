/*
 * Shows the signed-in user's ID and balance, and opens the top-up, history and money-transfer
 * screens. onCreate reads the session, server index, dnode and cusid from the default preferences
 * and starts LoadAsyncTask. That task posts the session key to the credit and SMS URLs in the
 * background, then fills the balance and the moving ads text on the main thread. The "lockT"
 * preference is shared with TripleClickTopup: this screen sets it on every resume and that one
 * clears it, so a later resume here either reloads the figures or sends the user to LocalLogin.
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

	private Activity activity = this;
	private Button buttonThaiTopup;
	private Button buttonHistory;
	private Button buttonMoneyTranfer;
	private Button button_moneyTransfer;

	private TextView textBalance;
	private TextView textAds;
	private TextView textCusid;

	/**
	 * The server's credit, shown and passed on only when dnode is 0.
	 */
	private double balance = 0;
	/**
	 * Written in the background by LoadAsyncTask and read in its onPostExecute; it keeps its value
	 * between loads.
	 */
	private int status = 0;

	private SharedPreferences prefs;
	private String sessionKey;
	private String detail;
	private SendPost sendPost = new SendPost();
	/**
	 * The server's amount, shown and passed on instead of balance when dnode is not 0.
	 */
	private double amount = 0;
	private UtilityVariable utilityVariable = UtilityVariable.getInstance();
	private int indexServer;

	private String textMove;
	/**
	 * 0 hides the money-transfer button and selects balance; any other value selects amount.
	 */
	private int dnode = 0;
	private int statusSms;

	private String cusid;
	private boolean lock = false;
	/**
	 * Stops the first onResume, which directly follows onCreate's own load, from loading a second
	 * time.
	 */
	private boolean first = true;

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
		utilityVariable.setServerByIndex(indexServer);
		buttonThaiTopup = (Button) findViewById(R.id.buttonThai_Topup);
		buttonHistory = (Button) findViewById(R.id.buttonThaiHistory);
		textAds = (TextView) findViewById(R.id.textAds);
		buttonMoneyTranfer = (Button) findViewById(R.id.button_moneyTransfer);
		textCusid = (TextView) findViewById(R.id.textViewCusid);
		textCusid.setText("ID : " + cusid);
		textBalance = (TextView) findViewById(R.id.textBalance);
		Log.e("URl", utilityVariable.getUrlCredit());
		textBalance.setText(String.valueOf(balance));

		new LoadAsyncTask(activity).execute();

		buttonThaiTopup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent toThai = new Intent(getApplicationContext(),
						TripleClickTopup.class);
				// Passes the same figure textBalance shows: with dnode 2 and amount 80, the top-up
				// screen gets 80.0, not the credit.
				if (dnode == 0) {
					toThai.putExtra("balance", balance);
					// false keeps TripleClickTopup's first onResume from jumping straight to
					// LocalLogin.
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
				Intent toHistory = new Intent(getApplicationContext(),
						History.class);
				toHistory.putExtra("lock", false);
				startActivity(toHistory);
			}
		});

		// The button is only hidden, so its listener below is still attached.
		if (dnode == 0) {
			buttonMoneyTranfer.setVisibility(View.GONE);
		}

		buttonMoneyTranfer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent toMoneyTransfer = new Intent(getApplicationContext(),
						MoneyTransferRequest.class);
				toMoneyTransfer.putExtra("lock", false);
				startActivity(toMoneyTransfer);
			}
		});

	}

	/**
	 * Shows a wait dialog, makes two posts off the main thread, and writes the outer fields
	 * balance, amount, status, detail, statusSms and textMove. onPostExecute then reads those
	 * fields on the main thread.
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
			// A null result is not checked here; getInt then throws a NullPointerException, which
			// the catch below handles.
			JSONObject jsonResult = sendPost.getJsonObject(
					utilityVariable.getUrlCredit(), params);
			try {
				status = jsonResult.getInt("status");
				// Only status 1 carries credit and amount; any other status carries a detail
				// message instead. If parsing throws, or no answer comes, the figures keep their
				// previous values and status becomes 2, which raises no alert.
				if (status == 1) {

					balance = jsonResult.getDouble("credit");
					amount = jsonResult.getDouble("amount");
				} else {
					detail = jsonResult.getString("detail");
				}

			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
				status = 2;
			}
			// The SMS request is separate, so its failure leaves the balance untouched. A
			// statusSms other than 1 keeps textMove from the previous load.
			try {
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
			DecimalFormat df = new DecimalFormat("0.00");
			// A credit of 1234.5 shows as "1234.50"; when dnode is not 0, the next line replaces
			// it with the formatted amount.
			textBalance.setText("" + df.format(balance));
			if (dnode != 0) {
				textBalance.setText("" + df.format(amount));
			}
			// Only status 0 raises the alert. Other statuses besides 1 set detail but show
			// nothing.
			if (status == 0) {
				alertLoadData(activity, detail);
			}
			super.onPostExecute(result);

		}

	}

	/**
	 * The dialog cannot be cancelled. OK hands detail to clearErrorLogin and then closes this
	 * screen.
	 */
	private void alertLoadData(final Activity activity, final String detail) {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("").setMessage(detail).setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						utilityVariable.clearErrorLogin(activity, detail);
						finish();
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
		// On returning, go to the local login if "lockT" is still set, else reload the balance
		if (!first) {
			lock = prefs.getBoolean("lockT", false);
			if (lock) {
				Intent toLocalLogin = new Intent(getApplicationContext(),
						LocalLogin.class);
				startActivity(toLocalLogin);
				finish();
			} else {
				new LoadAsyncTask(activity).execute();
			}
		}
		// Set after the check, so the next resume finds it true unless another screen clears it
		// first, as TripleClickTopup does in its onResume.
		prefs.edit().putBoolean("lockT", true).commit();
		// The launching intent must carry extras, since getExtras() is dereferenced directly;
		// "lock" defaults to true.
		lock = getIntent().getExtras().getBoolean("lock", true);
		first = false;
	}

}
