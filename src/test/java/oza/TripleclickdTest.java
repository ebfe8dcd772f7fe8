/*
 * Robolectric test of oza.tripleclickd's server spinner, which stores the chosen index at login
 * and makes the menu use that server's endpoints again.
 */
package oza;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import oza.tripleclickd.R;
import oza.tripleclickd.UtilityVariable;

/** The job that only oza.tripleclickd has. */
@RunWith(RobolectricTestRunner.class)
public class TripleclickdTest extends AppTest {

	public TripleclickdTest() {
		super("tripleclickd");
	}

	@Test
	public void serverChoicePicksTheEndpointsLaterScreensUse() throws Exception {
		Activity login = Robolectric.buildActivity(screen("Login")).setup().get();
		((Spinner) login.findViewById(R.id.spinerServer)).setSelection(4);
		// The selection is settled before login, so the login uses server 4 and stores that index.
		settle();
		type(login, R.id.editEmailLogin, "somchai");
		type(login, R.id.editEmailPassLogin, "1111");
		click(login, R.id.buttonLogin);
		assertEquals("Welcome,Somchai Jaidee", alert());
		assertEquals(4, prefs().getInt("indexserver", 0));
		// The choice is reset here to 0, so opening MenuD must take index 4 from the stored value
		// to reach the srv5 endpoint.
		UtilityVariable.getInstance().setServerByIndex(0);
		open("MenuD");
		assertEquals("https://srv5.backend.example/credit.php", UtilityVariable.getInstance().getUrlCredit());
	}
}
