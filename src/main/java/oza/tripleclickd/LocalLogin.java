/*
 * Shows a four-digit PIN lock screen with an on-screen keypad. Keypad clicks append to a read-only
 * EditText. After every change, a TextWatcher compares the whole text with the stored
 * passwordSetting. A match resets the persisted wrong-count and opens MenuD, while each mismatch
 * at four characters raises the count. The third miss shows a warning, and from the fifth the
 * dialog's OK clears the stored PIN, session key and count and returns to Login.
 */
package oza.tripleclickd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

public class LocalLogin extends Activity implements View.OnClickListener
{
    static final String[] numbers = new String[]{"1", "2", "3"
            , "4", "5", "6", "7", "8", "9", "", "0", ""};

    private Activity activity = this;

    private SharedPreferences prefs ;


    /**
     * Holds an empty string when no PIN is stored. It is compared with the whole field text on
     * each change.
     */
    private String passwordSetting ;
    private Button[] button ;

    private EditText editPassLocalLogin;

    private int wrongCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.locallogin);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()) ;

        passwordSetting = prefs.getString("passwordSetting","") ;
        // kept in the preferences, so that reopening the lock screen does not start the count again
        wrongCount = prefs.getInt("wrongCount", 0) ;

        // Indexes 0–8 hold keys 1–9, index 9 the spare key, index 10 key 0 and index 11 the delete
        // key. onClick and the sizing loop rely on this order.
        button = new Button[12] ;

        button[0] = (Button)findViewById(R.id.button1);
        button[1] = (Button)findViewById(R.id.button2);
        button[2] = (Button)findViewById(R.id.button3);
        button[3] = (Button)findViewById(R.id.button4);
        button[4] = (Button)findViewById(R.id.button5);
        button[5] = (Button)findViewById(R.id.button6);
        button[6] = (Button)findViewById(R.id.button7);
        button[7] = (Button)findViewById(R.id.button8);
        button[8] = (Button)findViewById(R.id.button9);
        button[9] = (Button)findViewById(R.id.button10);
        button[10] = (Button)findViewById(R.id.button0);
        button[11] = (Button)findViewById(R.id.button12);

        editPassLocalLogin = (EditText)findViewById(R.id.editLocalPassword) ;

        // Without a key listener the field takes no key input, so text only arrives through the
        // keypad's append and setText calls.
        editPassLocalLogin.setKeyListener(null);

        int height = getWindow().getWindowManager().getDefaultDisplay().getHeight();


        // The text size is height/fontSize in sp: 1920 px gives 48, 1280 gives 32, 800 gives 26
        // through integer division, and 480 gives 32.
        int fontSize = 40 ;
        if (height >= 1920)
        {
            fontSize = 40;
        }
        else if (height <1920 && height >= 1280)
        {
            fontSize = 40;
        }
        else if (height <1280 && height >= 720)
        {
            fontSize = 30;
        }
        else if (height < 720)
        {
            fontSize = 15;
        }

        editPassLocalLogin.setTextSize(height/fontSize);

        editPassLocalLogin.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Runs after every edit, including the delete key's setText, so a match is found
                // the moment the last correct digit lands.
                if (passwordSetting.equals(editPassLocalLogin.getText().toString()))
                {
                    // The count is reset before leaving, so the next lock screen starts from zero
                    // misses.
                    prefs.edit().putInt("wrongCount", 0).commit() ;
                    Intent toMenu = new Intent(getApplicationContext(), MenuD.class);
                    toMenu.putExtra("lock", false);
                    startActivity(toMenu);
                    // finish takes the lock screen off the back stack, so pressing back from MenuD
                    // does not return here.
                    finish();
                }
                else if (editPassLocalLogin.getText().toString().length() == 4)
                {
                    wrongCount++;
                    prefs.edit().putInt("wrongCount", wrongCount).commit() ;
                    // At 3 the dialog only warns, and its OK just closes it. Every miss at 5 or
                    // more shows the deleting dialog.
                    if (wrongCount == 3)
                    {
                        alertWrongPassword(activity, "You enter wrong password 3 times\nif 5 times we will delete your session", false);
                    }
                    if (wrongCount >= 5)
                    {
                        alertWrongPassword(activity, "Delete session\nPlease login again", true);
                    }




                }
            }


            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        // Each key gets a third of the screen width and an eighth of its height, so a 1080×1920
        // display gives 360×240 px buttons.
        double height2 = getWindow().getWindowManager().getDefaultDisplay().getHeight();

        double widthUsing = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        widthUsing /= 3.0;
        height2 = height2 / 8.0;
        for (int i = 0; i < 12; i++)
        {
            ViewGroup.LayoutParams params = button[i].getLayoutParams();

            params.height = (int) height2;


            params.width = (int) widthUsing;

            button[i].setLayoutParams(params);
            button[i].setOnClickListener(this);
        }

    }

    /**
     * The dialog cannot be dismissed with back. When isBeDelete is true, OK nulls passwordSetting
     * and sessionkey and resets wrongCount, which Login's isInSession then reads as no session,
     * and then opens Login.
     */
    private void alertWrongPassword(Activity activity, String message, final boolean isBeDelete)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder
                .setTitle("")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (isBeDelete)
                        {
                            prefs.edit().putString("passwordSetting",null).commit() ;
                            prefs.edit().putString("sessionkey",null).commit() ;
                            prefs.edit().putInt("wrongCount", 0).commit() ;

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
    public void onClick(View v)
    {
        // Digit keys append their own label, so changing a button's text changes what is entered.
        switch (v.getId())
        {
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
                // Drops the last character. On an empty field nothing changes, which avoids
                // calling substring(0, -1).
                String text = editPassLocalLogin.getText().toString();
                if (!text.equals(""))
                {
                    text = text.substring(0, text.length() - 1);
                    editPassLocalLogin.setText(text);
                }
                break;

        }
    }
}
