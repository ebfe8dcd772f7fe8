/*
 * Robolectric tests of the jobs both apps share, each run once for "oned" and once for
 * "tripleclickd". Each test drives the app's activities through AppTest's helpers and checks what
 * the user would see: alert texts, the next screen started, view visibility and the values left in
 * shared preferences. Together they follow the path from the launcher through Login, the PIN
 * setting and the LocalLogin unlock to MenuD and the screens it opens. Stopping the server partway
 * checks how a step behaves when no answer comes.
 */
package oza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

import oza.oned.R;

/** The jobs that both apps have, run in each. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class JobsTest extends AppTest {

	/**
	 * The "{0}" pattern names each run after its app string, so a failing run reads like
	 * launcherOpensLogin[oned].
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> apps() {
		// Each one-element array is one constructor argument list, so every test here runs twice.
		return Arrays.asList(new Object[] { "oned" }, new Object[] { "tripleclickd" });
	}

	public JobsTest(String app) {
		super(app);
	}

	@Test
	public void launcherOpensLogin() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		boolean found = false;
		// The query goes to the test application's package manager, so it sees the launcher
		// entries that the manifest of the app under test declares.
		for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0)) {
			// The |= keeps found true once any entry matches, whatever the order or number of
			// launcher activities; for "oned" the wanted name is "oza.oned.Login".
			found |= info.activityInfo.name.equals("oza." + app + ".Login");
		}
		assertTrue(found);
		// setup() takes the activity through create, start, resume and making it visible, and
		// isShown() needs all of these to return true.
		Activity login = Robolectric.buildActivity(screen("Login")).setup().get();
		assertTrue(login.findViewById(R.id.buttonLogin).isShown());
	}

	@Test
	public void loginWelcomesAndKeepsTheSession() throws Exception {
		// the session key is made up to its length when the device id is withheld or short
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE));
		// With READ_PHONE_STATE refused, the device id can't be read, yet the login below must
		// still welcome the user.
		phone.setReadPhoneStatePermission(false);
		login("somchai", "1111");
		assertEquals("Welcome,Somchai Jaidee", alert());
		// Without this clearing, the stored session key would make Login skip the form, as checked
		// further down, and the second login could not run.
		prefs().edit().clear().commit();
		phone.setReadPhoneStatePermission(true);
		// Fourteen digits is well short of the 30 characters the session key is checked to have.
		phone.setDeviceId("35693803564380");
		Activity login = login("somchai", "1111");
		assertEquals("Welcome,Somchai Jaidee", alert());
		// The next screen is only expected after the welcome is dismissed.
		ok();
		assertEquals("SettingPassword", nextScreen(login));
		assertEquals(30, prefs().getString("sessionkey", "").length());
		// For somchai these are D100 and dnode 0; OnedTest ties a dnode of 0 to the hidden report
		// and R-cash buttons.
		assertEquals("D100", prefs().getString("cusid", ""));
		assertEquals(0, prefs().getInt("dnode", -1));

		// a stored session skips the form: to the PIN setting, or to the unlock once a PIN is set
		assertEquals("SettingPassword", nextScreen(Robolectric.buildActivity(screen("Login")).setup().get()));
		// Once a PIN is stored under passwordSetting, the same stored session leads to LocalLogin
		// instead of SettingPassword.
		prefs().edit().putString("passwordSetting", "1234").commit();
		assertEquals("LocalLogin", nextScreen(Robolectric.buildActivity(screen("Login")).setup().get()));
	}

	@Test
	public void loginRefusals() throws Exception {
		login("somchai", "0000");
		assertEquals("Sorry,Can't login\nPlease check your Username and Password again", alert());
		login("nobody", "1111");
		assertEquals("User not found", alert());
		// After the stop, the same right credentials fail only because no answer comes.
		server.stop();
		Activity login = login("somchai", "1111");
		assertEquals("Server Connection Problem", alert());
		ok();
		// After the connection alert the user stays on Login and no session key is stored.
		assertNull(nextScreen(login));
		assertEquals("", prefs().getString("sessionkey", ""));
	}

	@Test
	public void pinIsSavedWhenBothEntriesMatchAndAreLongEnough() throws Exception {
		// A mismatch is reported even though "1234" and "1235" both have the right length.
		Activity setting = Robolectric.buildActivity(screen("SettingPassword")).setup().get();
		type(setting, R.id.editSetPassword, "1234");
		type(setting, R.id.editSetRePassword, "1235");
		click(setting, R.id.buttonSaveSetting);
		assertEquals("Password and Re-password do not match", alert());
		type(setting, R.id.editSetPassword, "123");
		type(setting, R.id.editSetRePassword, "123");
		click(setting, R.id.buttonSaveSetting);
		assertEquals("Password and Re-password must be 4 digit", alert());
		assertNull(nextScreen(setting));
		type(setting, R.id.editSetPassword, "1234");
		type(setting, R.id.editSetRePassword, "1234");
		click(setting, R.id.buttonSaveSetting);
		// Login reads this stored PIN to choose between SettingPassword and LocalLogin.
		assertEquals("1234", prefs().getString("passwordSetting", ""));
		assertEquals("LocalLogin", nextScreen(setting));
	}

	@Test
	public void unlockOpensTheMenuAndFiveWrongEntriesEndTheSession() throws Exception {
		prefs().edit().putString("sessionkey", "S").putString("passwordSetting", "2580").commit();
		Activity unlock = Robolectric.buildActivity(screen("LocalLogin")).setup().get();
		keypad(unlock, "25");
		// After "25", button12 removes the last digit, leaving "2".
		click(unlock, R.id.button12);
		assertEquals("2", text(unlock, R.id.editLocalPassword));
		// MenuD is expected once "580" is typed, so button10 must leave the entry at "2" for it to
		// read 2580.
		click(unlock, R.id.button10);
		keypad(unlock, "580");
		assertEquals("MenuD", nextScreen(unlock));

		unlock = Robolectric.buildActivity(screen("LocalLogin")).setup().get();
		// The wrong "1111" keeps its digits, so button12 and then one more digit make "1111"
		// again. That is the second wrong entry, and still no alert comes.
		keypad(unlock, "1111");
		click(unlock, R.id.button12);
		keypad(unlock, "1");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// reopening the lock screen does not start the count again
		unlock = Robolectric.buildActivity(screen("LocalLogin")).setup().get();
		// This third wrong entry brings the warning, so the count survived the new activity.
		keypad(unlock, "1111");
		assertEquals("You enter wrong password 3 times\nif 5 times we will delete your session", alert());
		// Each pass deletes one digit and types another, giving the fourth and then the fifth
		// wrong entry.
		for (int wrong = 4; wrong <= 5; wrong++) {
			click(unlock, R.id.button12);
			keypad(unlock, "1");
		}
		assertEquals("Delete session\nPlease login again", alert());
		ok();
		assertEquals("Login", nextScreen(unlock));
		assertEquals("", prefs().getString("sessionkey", ""));
		// the next session's lock screen counts from nought
		prefs().edit().putString("sessionkey", "S").putString("passwordSetting", "2580").commit();
		// Only one wrong entry under the new session, and the latest dialog is not showing.
		unlock = Robolectric.buildActivity(screen("LocalLogin")).setup().get();
		keypad(unlock, "1111");
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void menuShowsIdBalanceAndAdAndOpensItsScreens() throws Exception {
		Activity menu = signIn("somchai", "1111").get();
		assertEquals("ID : D100", text(menu, R.id.textViewCusid));
		// endsWith allows a label before the amount; somchai's balance is 1500.75.
		assertTrue(text(menu, R.id.textBalance).endsWith("1500.75"));
		assertTrue(text(menu, R.id.textAds).startsWith("Top-up any network"));
		assertEquals(View.GONE, menu.findViewById(R.id.button_moneyTransfer).getVisibility());
		click(menu, R.id.buttonThai_Topup);
		// Robolectric hands over the started intent and drops it from the queue, so nextScreen
		// after the History click sees only that one.
		Intent topup = shadowOf(menu).getNextStartedActivity();
		// The delta of 0 requires exactly the 1500.75 shown on the menu.
		assertEquals(1500.75, topup.getDoubleExtra("balance", 0), 0);
		click(menu, R.id.buttonThaiHistory);
		assertEquals("History", nextScreen(menu));

		menu = signIn("prasert", "3333").get();
		assertTrue(text(menu, R.id.textBalance).endsWith("2500.50"));
		// only oza.oned's menu has the report and R-cash buttons
		int reports = app.equals("oned") ? View.VISIBLE : View.GONE;
		assertEquals(reports, menu.findViewById(R.id.button_report_recieve).getVisibility());
		assertEquals(reports, menu.findViewById(R.id.button_r_cash).getVisibility());
		click(menu, R.id.button_moneyTransfer);
		assertEquals("MoneyTransferRequest", nextScreen(menu));

		// with no answer the menu still opens: its waiting dialog goes, and no alert comes
		server.stop();
		open("MenuD");
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void menuWithAnUnknownSessionGoesBackToLogin() throws Exception {
		// "STALE" was never given to the server by a login, so the menu's requests are refused
		// while the app still holds a session and PIN.
		prefs().edit().putString("sessionkey", "STALE").putString("passwordSetting", "1234").commit();
		Activity login = Robolectric.buildActivity(screen("Login")).setup().get();
		Activity unlock = follow(login).get();
		keypad(unlock, "1234");
		Activity menu = follow(unlock).get();
		assertEquals("ERROR LOGIN", alert());
		ok();
		// The refusal clears both the session key and the PIN, so the next Login shows the form.
		assertEquals("Login", nextScreen(menu));
		assertEquals("", prefs().getString("sessionkey", ""));
		assertEquals("", prefs().getString("passwordSetting", ""));
	}

	@Test
	public void creditTransferShowsTheNewBalance() throws Exception {
		Activity menu = signIn("somchai", "1111").get();
		Activity topup = topup(menu);
		// The confirmation shows the dealer code, the amount as a double (100.0) and the name
		// found for D200, and it comes before the PIN step.
		send(topup, "D200", "100", 0);
		assertEquals("รหัสตัวแทน D200\nจำนวนเงิน 100.0\nชื่อตัวแทน Malee Srisuk\n", alert());
		ok();
		pin("1234");
		// 1500.75 less 100 is 1400.75, and the top-up screen shows it without going back to the
		// menu.
		assertEquals("โอนสำเร็จ \nยอดคงเหลือ 1400.75", alert());
		assertTrue(text(topup, R.id.textAmount).endsWith("1400.75"));

		// the server goes before the PIN is given: the transfer is not shown as done
		send(topup, "D200", "100", 0);
		// The confirmation is accepted while the server still runs, so only the PIN step meets the
		// stopped server.
		ok();
		server.stop();
		pin("1234");
		assertEquals("โอนล้มเหลว \nหมายเหตุ Server Connection Problem", alert());
	}

	@Test
	public void creditTransferRefusals() throws Exception {
		Activity menu = signIn("somchai", "1111").get();
		Activity topup = topup(menu);
		// Bad codes and empty amounts are refused before any confirmation, so no ok() follows
		// them.
		send(topup, "D999", "100", 0);
		assertEquals("รหัสตัวแทนไม่ถูกต้อง \nกรุณาตรวจสอบอีกครั้ง", alert());
		send(topup, "D200", "", 0);
		assertEquals("จำนวนเงินไม่ถูกต้อง \nกรุณาตรวจสอบอีกครั้ง", alert());

		send(topup, "D200", "100", 0);
		ok();
		pin("9999");
		assertEquals("Wrong Password", alert());

		// 5000 is more than the 1500.75 balance, so the refusal comes after the PIN.
		send(topup, "D200", "5000", 0);
		ok();
		pin("1234");
		assertEquals("โอนล้มเหลว \nหมายเหตุ Not enough credit", alert());

		// a dealer of another network: the name is found, the transfer is refused
		send(topup, "D400", "100", 0);
		assertEquals("รหัสตัวแทน D400\nจำนวนเงิน 100.0\nชื่อตัวแทน Anan Kaewta\n", alert());
		ok();
		pin("1234");
		assertEquals("โอนล้มเหลว \nหมายเหตุ:รหัสลูกค้าไม่อยู่ในเครือข่าย", alert());
		// Every transfer in this test was refused, so the balance has not changed.
		assertTrue(text(topup, R.id.textAmount).endsWith("1500.75"));
	}

	@Test
	public void historyListsTheTransfersMade() throws Exception {
		Activity menu = signIn("somchai", "1111").get();
		// The last argument picks the way of transfer; way 1 comes back as the way text checked in
		// the row below.
		transfer(menu, "D200", "100", 1);
		click(menu, R.id.buttonThaiHistory);
		ListView list = follow(menu).get().findViewById(R.id.listHistory);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("D200", ((TextView) row.findViewById(R.id.textID)).getText().toString());
		// Amounts are shown with two decimals, so 100 reads "100.00".
		assertEquals("100.00", ((TextView) row.findViewById(R.id.text_amount)).getText().toString());
		assertEquals("เงินสด", ((TextView) row.findViewById(R.id.text_way)).getText().toString());

		// malee has made no transfer, so "No Data" is shown in place of a list.
		menu = signIn("malee", "2222").get();
		click(menu, R.id.buttonThaiHistory);
		follow(menu);
		assertEquals("No Data", alert());
	}

	@Test
	public void moneyTransferRequestLowersTheAmountOnReturn() throws Exception {
		ActivityController<? extends Activity> menu = signIn("prasert", "3333");
		click(menu.get(), R.id.button_moneyTransfer);
		// The menu is paused after it starts the request screen, so the resume below acts as a
		// return from that screen.
		menu.pause();
		Activity request = follow(menu.get()).get();
		type(request, R.id.editAmout, "9999");
		click(request, R.id.buttonSend);
		assertEquals("Not enough amount", alert());
		type(request, R.id.editAmout, "500");
		click(request, R.id.buttonSend);
		// 2500.50 less 500 leaves 2000.50.
		assertEquals("Request sent\nAmount left 2000.50", alert());
		menu.resume();
		settle();
		// The balance is read after resume and settle(), so it must come from a fresh answer and
		// not from the value shown before the request.
		assertTrue(text(menu.get(), R.id.textBalance).endsWith("2000.50"));
	}

	@Test
	public void screensLeftForAnotherAppLockAgain() throws Exception {
		ActivityController<? extends Activity> menu = signIn("somchai", "1111");
		// Pausing and resuming with no screen started in between is taken as a return from another
		// app.
		menu.pause().resume();
		assertEquals("LocalLogin", nextScreen(menu.get()));
		assertTrue(menu.get().isFinishing());

		// The top-up screen opened on its own locks the same way.
		ActivityController<? extends Activity> topup = open("TripleClickTopup");
		topup.pause().resume();
		assertEquals("LocalLogin", nextScreen(topup.get()));
	}
}
