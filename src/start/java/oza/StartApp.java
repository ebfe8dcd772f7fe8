/*
 * Brings up the named app's Login screen once under Robolectric and writes a picture of it. The
 * server is started and its URL placed in the 'server' property before the activity is built, so
 * any SendPost call made while Login starts goes to it. The TelephonyManager shadow gets a device
 * id first as well.
 */
package oza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.telephony.TelephonyManager;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import oza.stub.StandInServer;

/**
 * Starts one app, named by the property "app" (oned or tripleclickd), on Robolectric's phone
 * against the stand-in server, and saves its launcher screen as target/&lt;app&gt;-login.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		String app = System.getProperty("app", "oned");
		StandInServer server = StandInServer.start();
		// SendPost reads this property on every call, so it has to be set before any screen is
		// built.
		System.setProperty("server", server.url());
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId("356938035643809");

		// For app 'tripleclickd' this loads oza.tripleclickd.Login; setup() takes it through
		// create, start, resume and visible, so the decor view is laid out and has a size.
		Activity login = Robolectric.buildActivity(
				Class.forName("oza." + app + ".Login").asSubclass(Activity.class)).setup().get();
		View screen = login.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		String file = "target/" + app + "-login.png";
		// The target directory must exist; try-with-resources closes the file even if compress
		// throws.
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(app + " started against " + server.url() + "; its screen: " + file);
		server.stop();
	}
}
