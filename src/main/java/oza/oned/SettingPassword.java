/*
 * Lets the user set a local password from two entries. The entries must be equal and at least 4
 * characters long. The password is then stored under "passwordSetting" in the default preferences,
 * LocalLogin is started and this screen finishes. Otherwise a dialog shows which rule failed.
 */
package oza.oned;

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

	private Button buttonSaveSetting;
	private EditText editSettingPassword;
	private EditText editSettingRePassword;
	private String password;
	private String rePassword;
	private SharedPreferences prefs;
	private Activity activity = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingpassword);

		buttonSaveSetting = (Button) findViewById(R.id.buttonSaveSetting);
		editSettingPassword = (EditText) findViewById(R.id.editSetPassword);
		editSettingRePassword = (EditText) findViewById(R.id.editSetRePassword);
		prefs = PreferenceManager.getDefaultSharedPreferences(this
				.getApplicationContext());

		buttonSaveSetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				password = editSettingPassword.getText().toString();
				rePassword = editSettingRePassword.getText().toString();
				// Equality is checked first: "1234" against "1235" gives the mismatch message,
				// while "123" typed twice passes this check and fails on length.
				if (password.equals(rePassword)) {
					// Counts characters of any kind; four letters also pass.
					if(password.length()>=4 && rePassword.length()>=4){
						// commit writes synchronously, so the password is stored before LocalLogin
						// starts.
						prefs.edit().putString("passwordSetting", password)
						.commit();
				Intent toLoCalLogin = new Intent(
						SettingPassword.this.getApplicationContext(),
						LocalLogin.class);
				startActivity(toLoCalLogin);
				finish();
					}else{
						alertWrong(activity, "Password and Re-password must be 4 digit");
					}
					
				} else {
					alertWrong(activity, "Password and Re-password do not match");
				}

			}
		});
	}

	/**
	 * The dialog can't be cancelled; OK only closes it and leaves the fields as typed.
	 */
	private void alertWrong(Activity activity, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("")
				.setMessage(message)

				.setCancelable(false)

				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {

							}

						});
		AlertDialog alert = builder.create();
		alert.show();
	}

}
