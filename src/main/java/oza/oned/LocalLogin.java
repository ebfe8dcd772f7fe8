/*
 * Lock screen that checks a PIN entered on a 12-button on-screen keypad. Key clicks append their
 * label to a read-only field or delete its last character, and a text watcher compares the field
 * with the PIN stored in shared preferences after each change. A match resets the wrong-entry
 * count and opens MenuD with lock false. Wrong four-character entries raise the stored count,
 * giving a warning at 3 and, from 5, a dialog that clears the PIN, session key and count and
 * returns to Login.
 */
package oza.oned;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

public class LocalLogin extends Activity implements OnClickListener {

	static final String[] numbers = new String[] { "1", "2", "3", "4", "5",
			"6", "7", "8", "9", "","0", "" };
	/**
	 * Indices 0-8 hold keys 1-9, 9 the key left of zero, 10 zero, and 11 the delete key, matching
	 * the ids handled in onClick.
	 */
	private Button[] button;
	private Activity activity = this;
	private EditText editPassLocalLogin;
	private SharedPreferences prefs;
	private String passwordSetting;
	private int wrongCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.locallogin);
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		passwordSetting = prefs.getString("passwordSetting", "");
		// kept in the preferences, so that reopening the lock screen does not start the count again
		wrongCount = prefs.getInt("wrongCount", 0);

		button = new Button[12];

		button[0] = (Button) findViewById(R.id.button1);
		button[1] = (Button) findViewById(R.id.button2);
		button[2] = (Button) findViewById(R.id.button3);

		button[3] = (Button) findViewById(R.id.button4);
		button[4] = (Button) findViewById(R.id.button5);
		button[5] = (Button) findViewById(R.id.button6);

		button[6] = (Button) findViewById(R.id.button7);
		button[7] = (Button) findViewById(R.id.button8);
		button[8] = (Button) findViewById(R.id.button9);

		button[9] = (Button) findViewById(R.id.button10);
		button[10] = (Button) findViewById(R.id.button0);
		button[11] = (Button) findViewById(R.id.button12);
		
		editPassLocalLogin=(EditText) findViewById(R.id.editLocalPassword);
		// With no key listener, the keyboard cannot type into the field, so text enters only
		// through the keypad buttons.
		editPassLocalLogin.setKeyListener(null);
		// ---- Set Text Size ----
		WindowManager ws = getWindow().getWindowManager();
		@SuppressWarnings("deprecation")
		Display ds = ws.getDefaultDisplay();
		int height1 = ds.getHeight();
		int sizeText = 0;
		if (height1 >= 1920)
			sizeText = 40;
		else if (height1 < 1920 && height1 >= 1280)
			sizeText = 40;
		else if (height1 < 1280 && height1 >= 720)
			sizeText = 30;
		else if (height1 < 720)
			sizeText = 15;

		// Text size is screen height over the divisor, in sp; e.g. 1920 gives 48, 1280 gives 32,
		// 720 gives 24 and 480 gives 32.
		editPassLocalLogin.setTextSize(height1 / sizeText);
		
		editPassLocalLogin.addTextChangedListener(new TextWatcher(){

		    @Override
		    public void afterTextChanged(Editable s) {}

		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    	// Runs after every change, including the delete key's setText, so a match is found
		    	// as soon as the field equals the stored PIN.
		    	if(passwordSetting.equals(editPassLocalLogin.getText().toString())){
		    		prefs.edit().putInt("wrongCount", 0).commit();
		    		Intent toMenu = new Intent(getApplicationContext(), MenuD.class);
		    		toMenu.putExtra("lock", false);
					startActivity(toMenu);
					finish();
		    	}else if(editPassLocalLogin.getText().toString().length() == 4){
		    		wrongCount++;
		    		prefs.edit().putInt("wrongCount", wrongCount).commit();
	    			// A count of exactly 3 warns once and 4 shows nothing; from 5 on, every
	    			// further wrong entry shows the deleting dialog.
	    			if(wrongCount == 3){
	    				alertWrongPassword(activity,"You enter wrong password 3 times\nif 5 times we will delete your session",false);
	    			}
	    			if(wrongCount >= 5){
	    				alertWrongPassword(activity,"Delete session\nPlease login again",true);
	    			}
		    	}
		    }

		});
		
		
		// ---- Set Grid ----
		double height = getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();
		double widthUsing = (getWindow().getWindowManager()
				.getDefaultDisplay().getWidth() / 3.0);

		double heightUsing = height / 8.0;

		// Each button gets a third of the screen width and an eighth of its height; e.g. 1080x1920
		// gives 360x240 pixels.
		for (int s = 0; s < 12; s++) {
			ViewGroup.LayoutParams vp = button[s].getLayoutParams();
			vp.height = (int) (heightUsing);
			vp.width = (int) widthUsing;
			button[s].setLayoutParams(vp);
			button[s].setOnClickListener(this);
		}
	}
	
	/**
	 * The dialog cannot be cancelled, so only OK closes it; with isBeDelete false, OK just closes
	 * it and the lock screen stays.
	 */
	private void alertWrongPassword(Activity activity,String message, final boolean isBeDelete) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	    builder.setTitle("").setMessage(message)
				.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
 
								if(isBeDelete){
									// Putting null removes the key, so later reads of
									// passwordSetting and sessionkey return their defaults and
									// Login treats the user as logged out.
									prefs.edit().putString("passwordSetting", null).commit();
									prefs.edit().putString("sessionkey", null).commit();
									prefs.edit().putInt("wrongCount", 0).commit();
								
									Intent toLogin = new Intent(getApplicationContext(), Login.class);
									startActivity(toLogin);
									finish();
								}
								
							}
						});
	    AlertDialog alert = builder.create();
	    alert.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:
			editPassLocalLogin.append(button[0].getText());
			break;
		case R.id.button2:
			editPassLocalLogin.append(button[1].getText());
			break;
		case R.id.button3:
			editPassLocalLogin.append(button[2].getText());
			break;
		case R.id.button4:
			editPassLocalLogin.append(button[3].getText());
			break;
		case R.id.button5:
			editPassLocalLogin.append(button[4].getText());
			break;
		case R.id.button6:
			editPassLocalLogin.append(button[5].getText());
			break;
		case R.id.button7:
			editPassLocalLogin.append(button[6].getText());
			break;
		case R.id.button8:
			editPassLocalLogin.append(button[7].getText());
			break;
		case R.id.button9:
			editPassLocalLogin.append(button[8].getText());
			break;
		case R.id.button10:
			editPassLocalLogin.append(button[9].getText());
			break;
		case R.id.button0:
			editPassLocalLogin.append(button[10].getText());
			break;
		case R.id.button12:

			// Removes the last character; setText fires the watcher, which can then match a
			// shorter PIN.
			String txt = editPassLocalLogin.getText().toString();
			if (!txt.equals("")) {
				txt = txt.substring(0, txt.length() - 1);
				editPassLocalLogin.setText(txt);
			}
			break;
		}
		
	}

}
