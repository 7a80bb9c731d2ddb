package com.dravovio.rtxpro;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.widget.Toast;

import com.dravovio.rtxpro.base.RtxApplication;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the app from its launcher as its host would, against the chat server at
 * -Dserver.host / -Dserver.port, for -Dlaunch.seconds (20), printing each screen and toast:
 * mvn -q test -Dtest=Launch -Dserver.host=127.0.0.1 -Dserver.port=9010
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void run() throws Exception {
		RtxApplication app = (RtxApplication) RuntimeEnvironment.getApplication();
		String host = System.getProperty("server.host", "127.0.0.1");
		// the server setting, as LoginSetting saves it
		app.setNetworkSwitch(true, host, host, Integer.parseInt(System.getProperty("server.port", "9010")));
		System.out.println("screen: MainActivity (splash)");
		Robolectric.buildActivity(MainActivity.class).setup();

		// launch.seconds is in seconds, so it is multiplied by 1000 for the millisecond clock.
		// With the default of 20, the loop stops 20 000 ms after this line.
		long end = System.currentTimeMillis() + 1000 * Long.parseLong(System.getProperty("launch.seconds", "20"));
		int toasts = 0;
		long last = System.currentTimeMillis();
		while (last < end) {
			// the main looper's clock follows the real time that passed, as a device's does
			long now = System.currentTimeMillis();
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;
			// Each call starts at most one service and one activity. Any further ones are picked
			// up on later passes.
			Service service = Host.startNextService();
			if (service != null)
				System.out.println("service: " + service.getClass().getSimpleName());
			Activity screen = Host.startNextActivity();
			if (screen != null)
				System.out.println("screen: " + screen.getClass().getSimpleName());
			List<Toast> shown = shadowOf(app).getShownToasts();
			// toasts counts the toasts already printed, and getShownToasts keeps every toast so
			// far. So each toast is printed once.
			for (; toasts < shown.size(); toasts++)
				System.out.println("toast: " + Host.text(shown.get(toasts)));
			// The pause lets the socket threads run. It also keeps each idleFor step near 50 ms.
			Thread.sleep(50);
		}
	}
}
