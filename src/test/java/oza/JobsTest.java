package oza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import oza.oned.R;

/** The jobs that both apps have, run in each. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class JobsTest extends AppTest {

	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> apps() {
		return Arrays.asList(new Object[] { "oned" }, new Object[] { "tripleclickd" });
	}

	public JobsTest(String app) {
		super(app);
	}

	private Activity login(String user, String password) throws Exception {
		Activity login = Robolectric.buildActivity(screen("Login")).setup().get();
		type(login, R.id.editEmailLogin, user);
		type(login, R.id.editEmailPassLogin, password);
		click(login, R.id.buttonLogin);
		return login;
	}

	@Test
	public void launcherOpensLogin() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		boolean found = false;
		for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0)) {
			found |= info.activityInfo.name.equals("oza." + app + ".Login");
		}
		assertTrue(found);
		Activity login = Robolectric.buildActivity(screen("Login")).setup().get();
		assertTrue(login.findViewById(R.id.buttonLogin).isShown());
	}

	@Test
	public void loginWelcomesAndKeepsTheSession() throws Exception {
		Activity login = login("somchai", "1111");
		assertEquals("Welcome,Somchai Jaidee", alert());
		ok();
		assertEquals("SettingPassword", nextScreen(login));
		assertEquals(30, prefs().getString("sessionkey", "").length());
		assertEquals("D100", prefs().getString("cusid", ""));
		assertEquals(0, prefs().getInt("dnode", -1));

		// a stored session skips the form: to the PIN setting, or to the unlock once a PIN is set
		assertEquals("SettingPassword", nextScreen(Robolectric.buildActivity(screen("Login")).setup().get()));
		prefs().edit().putString("passwordSetting", "1234").commit();
		assertEquals("LocalLogin", nextScreen(Robolectric.buildActivity(screen("Login")).setup().get()));
	}

	@Test
	public void loginRefusals() throws Exception {
		login("somchai", "0000");
		assertEquals("Sorry,Can't login\nPlease check your Username and Password again", alert());
		login("nobody", "1111");
		assertEquals("User not found", alert());
		server.stop();
		Activity login = login("somchai", "1111");
		assertEquals("Server Connection Problem", alert());
		ok();
		assertNull(nextScreen(login));
		assertEquals("", prefs().getString("sessionkey", ""));
	}
}
