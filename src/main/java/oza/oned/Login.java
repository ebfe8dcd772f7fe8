/*
 * Entry screen that either resumes an existing session or logs in. When preferences hold a session
 * key, onCreate jumps to LocalLogin if a PIN is stored or to SettingPassword otherwise. When they
 * hold none, the login button builds a session key with GenerateSession and reads the device name,
 * and LoadAsyncTask posts them with the credentials off the main thread. login parses the JSON
 * reply into fields that onPostExecute reads to pick a dialog message and, on success, to save the
 * session key, server index, dnode and cusid.
 */
package oza.oned;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity {

	private Button buttonLogin, buttonRegister;
	private EditText editUserName, editEmailPassLogin;
	private boolean statusLogin = false;
	private SendPost sendPost = new SendPost();
	private Activity activity = this;
	private String username, password, deviceModel, sessionKey, fullname = "",cusid,detail;
	/**
	 * status is 1 when the server accepted the request, 2 on a connection or parse failure, and 3
	 * when it refused with a detail message; login holds the reply's own login flag.
	 */
	private int status = 0, login = 0, indexServer = 14,dnode = 0;
	private TextView textViewServer;
	private Spinner spinnerServer;
	/**
	 * Names for the server spinner; the spinner is hidden, and indexServer keeps its value of 14
	 * in this class.
	 */
	private String[] serverString = { "Server1", "Server2", "Server3",
			"Server4", "Server5", "Server6", "Server7", "Server8", "Server9",
			"Server10", "Server11", "Server12", "Server13", "Server14",
			"Server15", "Server16", "Server17", "Server18", "Server19",
			"Server20", "Server21", "Server22", "Server23", "Server24",
			"Server25", "Server26", "Server27", "Server28","Server29", "Server30" };
	private UtilityVariable utilityVariable = UtilityVariable.getInstance();
	private SharedPreferences prefs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login);
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		buttonLogin = (Button) findViewById(R.id.buttonLogin);
		editUserName = (EditText) findViewById(R.id.editEmailLogin);
		editEmailPassLogin = (EditText) findViewById(R.id.editEmailPassLogin);
		
		spinnerServer = (Spinner) findViewById(R.id.spinerServer);
		textViewServer = (TextView) findViewById(R.id.textView4);
		
		textViewServer.setVisibility(View.GONE);
		spinnerServer.setVisibility(View.GONE);
		ArrayAdapter<String> serverAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_history_item, serverString);
		serverAdapter.setDropDownViewResource(R.layout.spinner_history_item);
		spinnerServer.setAdapter(serverAdapter);
		// Runs before the session check, so the server URL is set on both paths.
		utilityVariable.setServerByIndex(indexServer);
		
		// Each branch calls finish, so Back does not return to this screen.
		if(isInSession()){
			if(isSettingPassword()){
				Intent toLocalLogin = new Intent(getApplicationContext(), LocalLogin.class);
				startActivity(toLocalLogin);
				finish();
			}else{
				Intent toSetPass = new Intent(getApplicationContext(), SettingPassword.class);
				startActivity(toSetPass);
				finish();
			}
		}else{
		buttonLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				username = editUserName.getText().toString();
				password = editEmailPassLogin.getText().toString();

				// ---- Generate Session Key ----
				GenerateSession generateSession = new GenerateSession(activity);
				// A fresh session key is generated on every click and sent with the login.
				sessionKey = generateSession.gen();

				// ---- Get Device Name ----
				deviceModel = getDeviceName();

				// A new task is made on each click, since an AsyncTask instance can execute only
				// once.
				LoadAsyncTask loadAsyncTask = new LoadAsyncTask(activity);
				loadAsyncTask.execute();

			}
		});
		}
	}

	/**
	 * Runs on the background thread and leaves its results in the status, login, fullname, dnode,
	 * cusid and detail fields. A NullPointerException is handled like a parse failure.
	 */
	private boolean login(String urllogin, List<NameValuePair> params) {
		try {
			JSONObject jsonObject = sendPost.getJsonObject(urllogin, params);
			status = jsonObject.getInt("status");

			if (status == 1) {
				login = jsonObject.getInt("login");
			
				if (login == 1) {
					fullname = jsonObject.getString("fullname");
					dnode = jsonObject.getInt("dnode");
					cusid = jsonObject.getString("cusid");
				}
			}else{
				// A refusal sets status 3 and reads detail; if detail is missing, the
				// JSONException handler overwrites status with 2.
				status = 3;
				detail = jsonObject.getString("detail");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			status = 2;
		}catch(NullPointerException e){
			status = 2;
		}

		if (status == 1 && login == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * On OK after a successful login, goes to LocalLogin when a PIN is set or to SettingPassword
	 * otherwise; after a failure, OK only closes the dialog and the form stays.
	 */
	private void aletLogin(final Activity activity, String message, final boolean statusLogin) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("")
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
 
								if(statusLogin){
									if(isSettingPassword()){
										activity.startActivity(new Intent(activity, LocalLogin.class));
										activity.finish();
									}else{
									activity.startActivity(new Intent(activity, SettingPassword.class));
									activity.finish();
									}
								}
								
							}
						});

		AlertDialog alert = builder.create();
		alert.show();
	}

	class LoadAsyncTask extends AsyncTask<String, Integer, String> {

		AlertDialog.Builder builder;
		AlertDialog alert;
		Activity activity;

		public LoadAsyncTask(Activity activity) {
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
			params.add(new BasicNameValuePair("usr", username));
			params.add(new BasicNameValuePair("pwd", password));
			params.add(new BasicNameValuePair("device_name", deviceModel));

			// statusLogin is written here and read in onPostExecute on the main thread; AsyncTask
			// makes the write visible there.
			statusLogin = login(utilityVariable.getUrlLogin(), params);
			Log.e("UsingServer", ""+utilityVariable.getUrlLogin());
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			String message = "";
			alert.dismiss();
			// The dialog does not block, so the preferences below are committed before the user
			// presses OK.
			if (statusLogin) {
				message = "Welcome,"+fullname;
				 aletLogin(activity, message,
						statusLogin);
				 prefs.edit().putString("sessionkey", sessionKey).commit();
				 prefs.edit().putInt("indexserver", indexServer).commit();
				 prefs.edit().putInt("dnode", dnode).commit();
				 prefs.edit().putString("cusid", cusid).commit();
			} else {
				message = "Sorry,Can't login\nPlease check your Username and Password again";
				// Status 2 and 3 replace the default text; status 1 with a login value other than
				// 1 keeps it.
				if(status == 2)
					message = "Server Connection Problem";
				
				if(status == 3)
					message  = detail;
				aletLogin(activity, message,
						statusLogin);
			}

			super.onPostExecute(result);
		}
	}

	private boolean isInSession(){
		String sessionkey = prefs.getString("sessionkey", "");
		
		// A missing or empty key means no session.
		if(sessionkey==null || sessionkey.equals(""))
			return false;
			else
				return true;
	}

	private boolean isSettingPassword(){
		String passwordSetting = prefs.getString("passwordSetting", "");
		if(passwordSetting==null || passwordSetting.equals(""))
			return false;
			else
				return true;
	}
	public String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// The prefix check is case-sensitive; a model that already starts with the manufacturer
		// name is returned alone, otherwise the two are joined with a space.
		if (model.startsWith(manufacturer)) {
			return model;
		} else {
			return manufacturer + " " + model;
		}
	}
}
