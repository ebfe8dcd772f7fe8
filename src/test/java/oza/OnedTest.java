/*
 * Robolectric tests of what only oza.oned has: a fixed server choice, report and R-cash buttons
 * that are hidden for a dnode of 0, and the report and R-cash lists built from transfers and money
 * requests that were made first in the same test.
 */
package oza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import oza.oned.R;
import oza.oned.UtilityVariable;

/** The jobs that only oza.oned has. */
@RunWith(RobolectricTestRunner.class)
public class OnedTest extends AppTest {

	public OnedTest() {
		super("oned");
	}

	/**
	 * Builds the list's first row through its adapter, with no view to reuse, and reads the text
	 * of one view in it; the callers check a count of 1 first.
	 */
	private String cell(ListView list, int id) {
		View row = list.getAdapter().getView(0, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void serverIsFixedAndDnodeZeroHidesReportAndRCash() throws Exception {
		Activity login = Robolectric.buildActivity(screen("Login")).setup().get();
		// The server spinner is hidden, yet signing in still stores index 14 and fixes the credit
		// endpoint.
		assertEquals(View.GONE, login.findViewById(R.id.spinerServer).getVisibility());
		Activity menu = signIn("somchai", "1111").get();
		assertEquals(14, prefs().getInt("indexserver", 0));
		assertEquals(View.GONE, menu.findViewById(R.id.button_report_recieve).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.button_r_cash).getVisibility());
		assertEquals("https://node15.example/credit.php", UtilityVariable.getInstance().getUrlCredit());
	}

	@Test
	public void reportListsTheDaysRequestsAndReceipts() throws Exception {
		Activity menu = signIn("office", "9999").get();
		// office sends 700 to N300 but receives nothing and requests nothing, so its own report is
		// empty.
		transfer(menu, "N300", "700", 0);
		click(menu, R.id.button_report_recieve);
		follow(menu);
		assertEquals("No Data", alert());

		menu = signIn("prasert", "3333").get();
		click(menu, R.id.button_moneyTransfer);
		Activity request = follow(menu).get();
		type(request, R.id.editAmout, "500");
		click(request, R.id.buttonSend);
		click(menu, R.id.button_report_recieve);
		ListView report = follow(menu).get().findViewById(R.id.listReport);
		assertEquals(1, report.getAdapter().getCount());
		assertEquals(LocalDate.now().toString(), cell(report, R.id.textDate));
		assertEquals("500.00", cell(report, R.id.textSumR));
		// The 700 sent by office appears as received in prasert's report, on the same day as
		// prasert's 500 request.
		assertEquals("700.00", cell(report, R.id.text_total_recieve));
	}

	@Test
	public void rCashListsTheCashTransferredToEachCustomer() throws Exception {
		Activity menu = signIn("prasert", "3333").get();
		assertTrue(menu.findViewById(R.id.button_r_cash).isShown());
		click(menu, R.id.button_r_cash);
		follow(menu);
		assertEquals("No Data", alert());

		// Way 1 is the way this list adds up: 250 sent to D400 gives one row.
		transfer(menu, "D400", "250", 1);
		click(menu, R.id.button_r_cash);
		ListView list = follow(menu).get().findViewById(R.id.list_R_Cash);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("D400", cell(list, R.id.textID));
		assertEquals("Anan Kaewta", cell(list, R.id.textName));
		assertEquals("250.00", cell(list, R.id.text_Cash));

		// An unknown session makes RCash show the same refusal as the menu.
		prefs().edit().putString("sessionkey", "STALE").commit();
		open("RCash");
		assertEquals("ERROR LOGIN", alert());
	}
}
