package oza;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowView;

import oza.oned.R;
import oza.stub.StandInServer;

/** Runs one app on Robolectric against the stand-in server, as a user goes through its screens. */
public abstract class AppTest {

	private static final int[] DIGITS = { R.id.button0, R.id.button1, R.id.button2, R.id.button3,
			R.id.button4, R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9 };

	protected final String app;
	protected StandInServer server;
	private final AtomicInteger running = new AtomicInteger();
	private final ExecutorService pool = Executors.newCachedThreadPool();

	protected AppTest(String app) {
		this.app = app;
	}

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start();
		System.setProperty("server", server.url());
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId("356938035643809");
		// the menu's ad scrolls without end: leave it to drawing, which idling does not do
		ShadowView.setUseRealViewAnimations(true);
		// counts the screens' AsyncTasks, so that settle() knows when their answers are in
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			running.incrementAndGet();
			pool.execute(() -> {
				try {
					task.run();
				} finally {
					running.decrementAndGet();
				}
			});
		});
	}

	@After
	public void stopServer() {
		server.stop();
		pool.shutdownNow();
	}

	/** Waits for the server calls under way, then runs what they hand to the screens. */
	protected void settle() throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			if (running.get() == 0) {
				shadowOf(Looper.getMainLooper()).idle();
				if (running.get() == 0) {
					return;
				}
			}
			Thread.sleep(10);
		}
		fail("the server calls did not finish");
	}

	protected Class<? extends Activity> screen(String name) throws ClassNotFoundException {
		return Class.forName("oza." + app + "." + name).asSubclass(Activity.class);
	}

	/** Starts a screen as the menu starts it, with the extra "lock" false. */
	protected ActivityController<? extends Activity> open(String name) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen(name));
		intent.putExtra("lock", false);
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(screen(name), intent)
				.setup();
		settle();
		return screen;
	}

	/** Starts the screen that the last one asked for. */
	protected ActivityController<? extends Activity> follow(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen was started", intent);
		ActivityController<? extends Activity> next = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
				intent).setup();
		settle();
		return next;
	}

	protected String nextScreen(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
	}

	protected void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	protected String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	protected void click(Activity screen, int id) throws InterruptedException {
		screen.findViewById(id).performClick();
		settle();
	}

	protected void keypad(Activity screen, String digits) throws InterruptedException {
		for (char digit : digits.toCharArray()) {
			click(screen, DIGITS[digit - '0']);
		}
	}

	protected String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Presses OK on the newest dialog. */
	protected void ok() throws InterruptedException {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
	}

	protected SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Fills the login form and presses its button. */
	protected Activity login(String user, String password) throws Exception {
		Activity login = Robolectric.buildActivity(screen("Login")).setup().get();
		type(login, R.id.editEmailLogin, user);
		type(login, R.id.editEmailPassLogin, password);
		click(login, R.id.buttonLogin);
		return login;
	}

	/** Logs in from the launcher, sets the PIN 1234 and unlocks: the menu. */
	protected ActivityController<? extends Activity> signIn(String user, String password)
			throws Exception {
		prefs().edit().clear().commit();
		Activity login = login(user, password);
		ok();
		Activity setting = follow(login).get();
		type(setting, R.id.editSetPassword, "1234");
		type(setting, R.id.editSetRePassword, "1234");
		click(setting, R.id.buttonSaveSetting);
		Activity unlock = follow(setting).get();
		keypad(unlock, "1234");
		return follow(unlock);
	}

	/** Fills the top-up screen and presses its button, which looks the dealer up. */
	protected void send(Activity topup, String dealer, String cash, int way) throws Exception {
		type(topup, R.id.editUser, dealer);
		type(topup, R.id.editAmout, cash);
		((Spinner) topup.findViewById(R.id.spinWayTransfer)).setSelection(way);
		settle();
		click(topup, R.id.buttonTopUpD);
	}

	/** Opens the top-up screen from the menu. */
	protected Activity topup(Activity menu) throws Exception {
		click(menu, R.id.buttonThai_Topup);
		return follow(menu).get();
	}

	/** From the menu: transfers cash to a dealer by the way at that spinner position. */
	protected void transfer(Activity menu, String dealer, String cash, int way) throws Exception {
		send(topup(menu), dealer, cash, way);
		ok();
		pin("1234");
	}

	/** Answers the top-up screen's PIN prompt. */
	protected void pin(String pin) throws InterruptedException {
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) prompt.findViewById(R.id.editTextDialogUserInput)).setText(pin);
		ok();
	}
}
