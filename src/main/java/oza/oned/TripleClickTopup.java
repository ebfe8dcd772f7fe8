/*
 * Transfers an amount from the signed-in account to another customer ID and shows the resulting
 * balance. onCreate reads the session key and server index from the default shared preferences and
 * points the UtilityVariable singleton at that server. A top-up tap runs Load_Name_AsyncTask to
 * look up the customer's name and show a confirmation dialog. OK there opens a password prompt,
 * and a matching password runs LoadAsyncTask to post the transfer. The background tasks and the UI
 * thread share this activity's fields: dealerID, cash, indexWayTransfer, amount, status and
 * detail. Resuming after a pause sends the user to LocalLogin, because onPause sets lock to true.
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

	private EditText editDealerID,editAmount;
	private Button buttonTopup;
	
	private TextView textAmout;
	
	/**
	 * amount is the balance on screen, first taken from the intent extras and later replaced by
	 * the server's reply; cash is the amount to send, re-read from editAmount on each tap.
	 */
	private double amount=0d,cash=0d;
	
	private SendPost sendPost = new SendPost();
	private Activity activity = this;
	private int status = 0;
	/**
	 * Written by both background tasks, only when the server status is not 1 or LoadAsyncTask hits
	 * an exception; read afterwards in onPostExecute.
	 */
	private String detail;
	private boolean isTransfer = false;
	/**
	 * Spinner position 0, 1 or 2, sent as the "type" field of the transfer request.
	 */
	private int indexWayTransfer = 0;
	
	//Spinner
	private Spinner spinnerWayTransfer;
	/**
	 * The position of each label is the type number sent, so reordering these entries changes what
	 * the server receives.
	 */
	private String[] wayTransfer = {"เครดิต","เงินสด","โอนธนาคาร"};
	
	private boolean isLoadName = false;
	private String nameCustomer = "";
	//index server,session key
	private SharedPreferences prefs;
	private String sessionKey,dealerID;
	private int indexServer;
	
	//Utility
	private UtilityVariable utilityVariable = UtilityVariable.getInstance();
	
	//Lock screen on resume
	private boolean lock = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tripleclicktopup);
		
		//session key
		prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		sessionKey = prefs.getString("sessionkey", "");
		// With nothing stored, index 0 selects the first entry of UtilityVariable's server list.
		indexServer = prefs.getInt("indexserver", 0);
		
		//utility server
		utilityVariable.setServerByIndex(indexServer);
		
		editDealerID = (EditText) findViewById(R.id.editUser);
		editAmount = (EditText) findViewById(R.id.editAmout);
		buttonTopup = (Button) findViewById(R.id.buttonTopUpD);
		textAmout = (TextView) findViewById(R.id.textAmount);
		
		//Back Button
		buttonBack = (Button) findViewById(R.id.buttonBack);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		
		//Spinner
		spinnerWayTransfer = (Spinner) findViewById(R.id.spinWayTransfer);
		
		//getExtra
		amount = getIntent().getExtras().getDouble("balance");
		// Defaults to true; a caller passing false lets the first onResume after creation stay on
		// this screen, and the next onPause turns it back on.
		lock = getIntent().getExtras().getBoolean("lock",true);
		
		// Always two decimals, for example 1234.5 becomes "1234.50".
		DecimalFormat df = new DecimalFormat("0.00");
		
		String balanceTotal = df.format(amount);
		textAmout.setText(" ฿ "+balanceTotal);
		
		//Spinner Adapter
		ArrayAdapter<String> wayTransferAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_history_item, wayTransfer);
		wayTransferAdapter.setDropDownViewResource(R.layout.spinner_history_item);
		
		spinnerWayTransfer.setAdapter(wayTransferAdapter);
		
		buttonTopup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dealerID = editDealerID.getText().toString();
				try {
					// Parsed as an int and widened, so "100" gives 100.0, while "100.50" or an
					// empty field throws and shows an error dialog whose OK only closes it.
					cash = Integer.parseInt(editAmount.getText().toString());
				} catch (NumberFormatException e) {
					alertDetail(activity,"จำนวนเงินไม่ถูกต้อง \nกรุณาตรวจสอบอีกครั้ง",false);
					return;
				}
				
				// Shown unformatted, for example " ฿ 1234.5", until LoadAsyncTask reformats it.
				textAmout.setText(" ฿ "+amount);
				
				// A fresh task on every tap, because an AsyncTask instance can be executed only
				// once.
				new Load_Name_AsyncTask(activity).execute();
			}
		});
		
		spinnerWayTransfer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Written on the UI thread and read later by LoadAsyncTask's background thread.
				indexWayTransfer = position;
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
	}
	/**
	 * On OK the message goes to clearErrorLogin, which logs the user out only if the message
	 * contains "ERROR LOGIN"; any other message just closes.
	 */
	private void alertTopup(Activity activity,final String message,boolean statusTopup){
		AlertDialog.Builder  builder = new AlertDialog.Builder(activity);
		builder
		.setTitle("")
		.setMessage(message)
		.setCancelable(false)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
			public void onClick(DialogInterface dialog, int which) {
					utilityVariable.clearErrorLogin(activity,message);
			}
			});
		AlertDialog alert = builder.create();
		alert.show();
	}
	/**
	 * Shows a password dialog; Cancel ends the flow without posting anything.
	 */
	private void alertPrompt(final Activity activity){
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
			.setPositiveButton("OK",
			  new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog,int id) {
			    	//compare entered password with stored password setting
			    	prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					String passwordSetting = prefs.getString("passwordSetting","");
					
					String textInput = userInput.getText().toString();
					
					// A match starts the transfer; a mismatch shows "Wrong Password" through
					// alertTopup, which lacks the logout marker and so only closes.
					if(textInput.equals(passwordSetting)){
						new LoadAsyncTask(activity).execute();
					}else{
						  alertTopup(activity,"Wrong Password", false);
						}
			    }
			  })
			.setNegativeButton("Cancel",
			  new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog,int id) {
			    dialog.cancel();
			    }
			  });

			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();
	
				// show it
			alertDialog.show();
			}
	/**
	 * With goPrompt true, OK chains into the password prompt; with false, or on Cancel, the dialog
	 * just closes.
	 */
	private void alertDetail(Activity activity,final String message,final boolean goPrompt){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder
		.setTitle("")
		.setMessage(message)
		.setCancelable(false)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(goPrompt){
					alertPrompt(activity);
				}
			}
		})
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	@Override
	protected void onPause() {
		// Forces the next onResume to route through LocalLogin.
		lock = true;
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Stored as false on every resume, before the lock check.
		prefs.edit().putBoolean("lockT", false).commit();
		//go to local login when locked
		if(lock){
			Intent toLocalLogin = new Intent(getApplicationContext(), LocalLogin.class);
			startActivity(toLocalLogin);
			// Finishing keeps Back from returning to this screen after LocalLogin.
			finish();
		}
	}
	
	//load Name customer
	class Load_Name_AsyncTask extends AsyncTask<String,Integer,String>{

		AlertDialog.Builder builder;
		AlertDialog alert;
		Activity activity;
		
		public Load_Name_AsyncTask(Activity activity) {
			this.activity = activity;
		}
		
		@Override
		protected void onPreExecute() {
			final ProgressBar progressBar = new ProgressBar(activity);
			
			builder = new AlertDialog.Builder(activity);
			// Back dismisses the wait dialog, but the task keeps running and still shows its
			// result dialog.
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
			//forget the name of a previous lookup
			nameCustomer = "";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("sess", sessionKey));
			params.add(new BasicNameValuePair("cus_id", dealerID));
			
			// Sends the session key and the typed ID; a null reply or missing field ends in the
			// catch and leaves nameCustomer empty.
			JSONObject jsonObject = sendPost.getJsonObject(utilityVariable.getUrlCustomer(), params);
			
			try {
				status = jsonObject.getInt("status");
				if(status==1){
					nameCustomer = jsonObject.getString("fullname");
					isLoadName = true;
				}else{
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
			//call alert
			if(!nameCustomer.equals("")){
				// cash prints as a double, for example 100 shows as "100.0".
				String message = "รหัสตัวแทน "+dealerID+"\nจำนวนเงิน "+cash+"\nชื่อตัวแทน "+nameCustomer+"\n";
				alertDetail(activity,message,true);
			}else{
				String message = "รหัสตัวแทนไม่ถูกต้อง \nกรุณาตรวจสอบอีกครั้ง";
				alertDetail(activity,message,false);
			}
			super.onPostExecute(result);
		}
	}
	
	
	class LoadAsyncTask extends AsyncTask<String,Integer,String>{
		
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
			// Here the customer field is "cus", unlike "cus_id" in the name lookup; cash is sent
			// as text such as "100.0".
			params.add(new BasicNameValuePair("cus", dealerID));
			params.add(new BasicNameValuePair("type", String.valueOf(indexWayTransfer)));
			params.add(new BasicNameValuePair("cash", String.valueOf(cash)));
			
			//call Url Transfer
			JSONObject jsonObject = sendPost.getJsonObject(utilityVariable.getUrlTransfer(), params);
			
			try {
				status = jsonObject.getInt("status");
				if(status==1){
					// The server's returned credit becomes the new balance on screen.
					amount = jsonObject.getDouble("credit");
					isTransfer = true;
				}else{
					detail = jsonObject.getString("detail");
					isTransfer = false;
				}
			} catch (JSONException | NullPointerException e) {
				//no answer, or one without its fields: the transfer is not shown as done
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
			// After a failure amount is unchanged, so the earlier balance is shown again in
			// two-decimal form.
			String balanceTotal = df.format(amount);
			textAmout.setText(" ฿ "+balanceTotal);
			//call alert
			if(isTransfer){
				alertTopup(activity,"โอนสำเร็จ \nยอดคงเหลือ "+amount,isTransfer);
			}else if(detail.equals("ERROR NETWORK")){
				alertTopup(activity,"โอนล้มเหลว \nหมายเหตุ:รหัสลูกค้าไม่อยู่ในเครือข่าย",isTransfer);
			}else{
				// A detail containing "ERROR LOGIN" makes the dialog's OK clear the stored login
				// and open Login.
				alertTopup(activity,"โอนล้มเหลว \nหมายเหตุ "+detail,isTransfer);
			}
			super.onPostExecute(result);
		}
	}
	
	//Back Button
	private Button buttonBack;
}
