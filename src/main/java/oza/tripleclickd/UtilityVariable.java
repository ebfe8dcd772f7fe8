/*
 * Holds one shared, lazily created set of HTTP endpoint URLs that screens read through getters,
 * plus a helper that resets stored login preferences. The URLs start on fixed default hosts and
 * are rebuilt from one of thirty server base addresses when setServerByIndex is called. All state
 * lives in this single object, so the getters return whatever server was last selected. If nothing
 * was selected, they return the defaults.
 */
package oza.tripleclickd;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class UtilityVariable {

	/**
	 * Defaults until setServerByIndex overwrites all seven URL fields together.
	 */
	private String urlLogin = "https://api.service.example/login.php";
	private String urlCredit = "https://api.service.example/credit.php";
	private String urlHistory = "https://api.service.example/d_transfer.php";
	private String urlTransfer = "https://api.service.example/transfer.php";
	private String urlCustomer = "https://api.service.example/customers.php";
	private String urlSms = "https://api.service.example/sms.php";
	private String urlInform = "https://api.service.example/d_bank.php";
	
	/**
	 * Reassigned on each clearErrorLogin call from that call's activity.
	 */
	private SharedPreferences prefs;

	/**
	 * Public and non-final, so code can also assign it directly rather than through getInstance.
	 */
	public static UtilityVariable instance;
	
	/**
	 * Valid indices for setServerByIndex are 0 to 29; any other index throws
	 * ArrayIndexOutOfBoundsException before any URL changes.
	 */
	private String[] serverList = {"https://srv1.backend.example",
								   "https://srv2.backend.example",
								   "https://srv3.backend.example",
								   "https://srv4.backend.example",
								   "https://srv5.backend.example",
								   "https://srv6.backend.example",
								   "https://srv7.backend.example",
								   "https://srv8.backend.example",
								   "https://srv9.backend.example",
								   "https://srv10.backend.example",
								   "https://srv11.backend.example",
								   "https://srv12.backend.example",
								   "https://srv13.backend.example",
								   "https://srv14.backend.example",
								   "https://srv15.backend.example",
								   "https://srv16.backend.example",
								   "https://srv17.backend.example",
								   "https://srv18.backend.example",
								   "https://srv19.backend.example",
								   "https://srv20.backend.example",
								   "https://srv21.backend.example",
								   "https://srv22.backend.example",
								   "https://srv23.backend.example",
								   "https://srv24.backend.example",
								   "https://srv25.backend.example",
								   "https://srv26.backend.example",
								   "https://srv27.backend.example",
								   "https://srv28.backend.example",
								   "https://srv29.backend.example",
								   "https://srv30.backend.example"};

	/**
	 * Private so instances come only through getInstance.
	 */
	private UtilityVariable() {

	}

	public static UtilityVariable getInstance() {

		// Created on the first call; later calls return that same object.
		if (instance == null) {
			instance = new UtilityVariable();
		}
		return instance;
	}
	
	
	/**
	 * On a login error, clears the stored credentials and server selection
	 * and returns to the login screen.
	 */
	public void clearErrorLogin(Activity activity,String error){
		prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		// Substring match, so any message containing "ERROR LOGIN" triggers the reset. Other
		// messages leave preferences and the screen untouched, and a null error throws.
		if (error.contains("ERROR LOGIN")) {
			prefs.edit().putString("passwordSetting", null).commit();
			prefs.edit().putString("sessionkey", null).commit();
			// This resets only the stored preference; the URLs in this instance keep pointing at
			// the current server.
			prefs.edit().putInt("indexserver", 0).commit();
			prefs.edit().putInt("dnode", 0).commit();
			prefs.edit().putString("cusid", null).commit();
			Intent toLogin = new Intent(activity.getApplicationContext(),Login.class);
			activity.startActivity(toLogin);
			// Closing the current screen after starting Login keeps back navigation from returning
			// to it.
			activity.finish();
		}
	}
	
	
	/**
	 * Points all endpoint URLs at the server with the given index in the server list.
	 */
	public void setServerByIndex(int index) {		
		urlLogin = serverList[index] + "/login.php";
		urlCredit = serverList[index] + "/credit.php";
		urlHistory = serverList[index] + "/d_transfer.php";
		urlTransfer = serverList[index] + "/transfer.php";
		urlCustomer = serverList[index] + "/customers.php";
		urlSms = serverList[index] + "/sms.php";
		urlInform = serverList[index] + "/d_bank.php";
	}
	
	/**
	 * Each getter returns the field's current value, either the default or the last
	 * setServerByIndex result.
	 */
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
	
	
}
