/*
 * Holds the app's endpoint URLs in a single process-wide instance. setServerByIndex rebuilds every
 * URL from one base address in serverList, and the getters return the current values to any
 * screen. clearErrorLogin wipes the stored login state and returns to Login when it sees a marker
 * text.
 */
package oza.oned;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class UtilityVariable {

	//Instance
	public static UtilityVariable instance = null;
	
	//Shared Preference
	private SharedPreferences prefs;
	
	//URL
	private String urlLogin = "https://engine.example/login.php";
	/**
	 * These starting values apply only until setServerByIndex is first called.
	 */
	private String urlCredit = "https://engine.example/credit.php";
	private String urlHistory = "https://engine.example/d_transfer.php";
	private String urlTransfer = "https://engine.example/transfer.php";
	private String urlCustomer = "https://engine.example/customers.php";
	private String urlSms = "https://engine.example/sms.php";
	private String urlInform = "https://engine.example/d_bank.php"; 
	private String urlD_history = "https://engine.example/d_history.php";
	private String url_R_Cash = "https://engine.example/d_r_cashonline.php";
	
	//multiple servers
	private String[] serverList = {"https://node1.example","https://node2.example","https://node3.example","https://node4.example",
								   "https://node5.example","https://node6.example","https://node7.example","https://node8.example",
								   "https://node9.example","https://node10.example","https://node11.example","https://node12.example",
								   "https://node13.example","https://node14.example","https://node15.example","https://node16.example",
								   "https://node17.example","https://node18.example","https://node19.example","https://node20.example",
								   "https://node21.example","https://node22.example","https://node23.example","https://node24.example",
								   "https://node25.example","https://node26.example","https://node27.example","https://node28.example",
								   "https://node29.example","https://node30.example"};
	
	
	/**
	 * Private, so instances come only from getInstance.
	 */
	private UtilityVariable(){}
	
	public static UtilityVariable getInstance(){
		if(instance==null){
			instance = new UtilityVariable();
		}
		return instance;
	}
	
	public void clearErrorLogin(Activity activity,String message){
		prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		// Uses a substring test, so a message such as "notice ERROR LOGIN" also triggers the
		// logout.
		if(message.contains("ERROR LOGIN")){
			// Storing null for a string removes the key, so later reads get their defaults, for
			// example "" for sessionkey in TripleClickTopup.
			prefs.edit().putString("passwordSetting", null).commit();
			prefs.edit().putString("sessionkey", null).commit();
			// Server index and dnode go back to 0, so the next session starts on the first server.
			prefs.edit().putInt("indexserver", 0).commit();
			prefs.edit().putInt("dnode", 0).commit();
			prefs.edit().putString("cusid", null).commit();
			Intent toLogin = new Intent(activity.getApplicationContext(), Login.class);
			activity.startActivity(toLogin);
			// Finishing the caller stops Back from returning to a screen that uses the cleared
			// session.
			activity.finish();
		}
	}
	
	/**
	 * index must be 0 to 29; for example 2 takes the third serverList entry and appends each path,
	 * such as "/transfer.php".
	 */
	public void setServerByIndex(int index){
		urlLogin = serverList[index]+"/login.php";
		urlCredit = serverList[index]+"/credit.php";
		urlHistory = serverList[index]+"/d_transfer.php";
		urlTransfer = serverList[index]+"/transfer.php";
		urlCustomer = serverList[index]+"/customers.php";
		urlSms = serverList[index]+"/sms.php";
		urlInform = serverList[index]+"/d_bank.php"; 
		urlD_history = serverList[index]+"/d_history.php";
		url_R_Cash = serverList[index]+"/d_r_cashonline.php";
	}
	
	//Getter URL
	public String getUrlCredit() {
		return urlCredit;
	}
	public String getUrlCustomer() {
		return urlCustomer;
	}
	public String getUrlHistory() {
		return urlHistory;
	}
	public String getUrlLogin() {
		return urlLogin;
	}
	public String getUrlSms() {
		return urlSms;
	}
	public String getUrlTransfer() {
		return urlTransfer;
	}
	public String getUrlInform() {
		return urlInform;
	}
	public String getUrlD_history() {
		return urlD_history;
	}
	public String getUrl_R_Cash() {
		return url_R_Cash;
	}
	
}
