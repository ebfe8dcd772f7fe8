/*
 * Lets the user choose the local password that TripleClickTopup asks for before a transfer. On
 * save it checks the two fields, stores the value under "passwordSetting" in the default
 * preferences, opens LocalLogin and closes itself.
 */
package oza.tripleclickd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class SettingPassword extends Activity {

	private Activity activity = this;
	private Button buttonSaveSetting;
	private EditText editSettingPassword;
	private EditText editSettingRePassword;
	private String password;
	private String rePassword;
	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingpassword);
		buttonSaveSetting = (Button) findViewById(R.id.buttonSaveSetting);
		editSettingPassword = (EditText) findViewById(R.id.editSetPassword);
		editSettingRePassword = (EditText) findViewById(R.id.editSetRePassword);
		prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		buttonSaveSetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				password = editSettingPassword.getText().toString();
				rePassword = editSettingRePassword.getText().toString();
				// Equality is checked first, so two different entries get the mismatch message
				// whatever their length.
				if (!password.equals(rePassword)) {
					alertWrong(activity, "Password and Re-password do not match");

				} else if (password.length() < 4 || rePassword.length() < 4) {
					alertWrong(activity,
							"Password and Re-password must be 4 digit");
				} else {
					// commit() writes synchronously, so the password is stored before LocalLogin
					// starts.
					prefs.edit().putString("passwordSetting", password)
							.commit();
					Intent toLoCalLogin = new Intent(getApplicationContext(),
							LocalLogin.class);
					startActivity(toLoCalLogin);
					finish();
				}

			}
		});
	}

	/**
	 * OK only closes the dialog, and the fields keep their text for correction.
	 */
	private void alertWrong(final Activity activity, final String detail) {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("").setMessage(detail).setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

}
