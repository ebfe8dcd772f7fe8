/*
 * Loads per-date money report rows for the session and lists them. onCreate starts
 * Load_Report_AsyncTask, which posts the stored session key to the getUrlD_history URL and keeps
 * the reply's status, rows and data in fields that the main thread reads in onPostExecute. There
 * each row becomes a date string and two Doubles for a ReportMoney_HistoryAdapter, or a 'No Data'
 * or detail alert appears. The lock flag, armed by onPause, decides on each resume after the first
 * between LocalLogin and a reload.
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
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportMoney_History extends Activity {

	private JSONArray data;
	private ListView listReport;
	private int rowNumber;
	private String detail;
	private Button backButton;
	private SharedPreferences prefs;
	/**
	 * 'y' after a successful reply with zero or fewer rows, empty after one with rows;
	 * onPostExecute picks the 'No Data' alert on 'y'.
	 */
	private String nohis = "";
	private Activity activity = this;
	private boolean lock = true;
	/**
	 * Skips the lock check on the resume that follows onCreate, because onCreate has already
	 * started a load.
	 */
	private boolean first = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reportmoney_history);

		prefs = PreferenceManager.getDefaultSharedPreferences(activity
				.getApplicationContext());

		lock = getIntent().getExtras().getBoolean("lock", true);

		listReport = (ListView) findViewById(R.id.listReport);
		new Load_Report_AsyncTask(activity).execute();

		backButton = (Button) findViewById(R.id.buttonBack);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/************************ Alert **********************************/
	private void alertMessage(Activity activity, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/************************* Load Report *****************************/

	private class Load_Report_AsyncTask extends AsyncTask<String, Integer, String> {

		private Activity activity;
		/**
		 * Kept at 0 when the reply has no readable status, which onPostExecute treats as a failure
		 * and answers with the detail alert.
		 */
		int status = 0;
		private UtilityVariable utilityVariable = UtilityVariable.getInstance();
		private AlertDialog alert;
		private SendPost sendPost = new SendPost();

		public Load_Report_AsyncTask(Activity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ProgressBar progressBar = new ProgressBar(activity);
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage("Please wait...");
			// The user cannot cancel the wait dialog; it stays until onPostExecute dismisses it.
			builder.setCancelable(false);
			builder.setView(progressBar);
			builder.setInverseBackgroundForced(true);
			alert = builder.create();
			alert.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			// Fetched on every run, so a reload sends whatever key is stored at that moment, or an
			// empty string when none is stored.
			String sess = prefs.getString("sessionkey", "");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("sess", sess));

			JSONObject jsonObject = sendPost.getJsonObject(
					utilityVariable.getUrlD_history(), params);
			try {
				status = jsonObject.getInt("status");
				// Only status 1 reads rows and, for rows above zero, data; other statuses supply
				// 'detail'. A JSONException partway leaves the remaining fields as they were.
				if (status == 1) {
					rowNumber = jsonObject.getInt("rows");
					if (rowNumber > 0) {
						data = jsonObject.getJSONArray("data");
						nohis = "";
					} else {
						nohis = "y";
					}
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
				if (!nohis.equals("y")) {
					// Three parallel arrays of the same length, one slot per row, passed together
					// to the adapter.
					String[] dateArray = new String[data.length()];
					Double[] sumR = new Double[data.length()];
					Double[] total_recieve = new Double[data.length()];
					for (int i = 0; i < data.length(); i++) {
						try {
							JSONArray obj = data.getJSONArray(i);
							dateArray[i] = obj.get(0).toString();
							// Entries 1 and 2 go through toString before parsing, so the number 3
							// and the string '3' both give 3.0.
							sumR[i] = Double.parseDouble(obj.get(1).toString());
							total_recieve[i] = Double.parseDouble(obj.get(2)
									.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					ReportMoney_HistoryAdapter reportAdapter = new ReportMoney_HistoryAdapter(
							activity, dateArray, sumR, total_recieve,
							R.layout.row_report_money);
					listReport.setAdapter(reportAdapter);
				} else {
					alertMessage(activity, "No Data");
				}

			} else {
				alertMessage(activity, detail);
			}

			super.onPostExecute(result);
		}

	}

	@Override
	protected void onPause() {
		// Every pause arms the lock, so the next onResume after the first routes to LocalLogin.
		lock = true;
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		prefs.edit().putBoolean("lockT", false).commit();
		if (!first) {
			if (lock) {
				Intent toLocalLogin = new Intent(this.getApplicationContext(),
						LocalLogin.class);
				startActivity(toLocalLogin);
				// Finishing here means backing out of LocalLogin does not return to this report.
				finish();
			} else {
				new Load_Report_AsyncTask(activity).execute();
			}
		}
		first = false;
	}
}
