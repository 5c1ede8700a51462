package com.dorlevel.rongmansion;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.dorlevel.rongmansion.util.Const;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubs.StubServer;

/**
 * Starts the stub server before each test and points the app's server addresses at it; the local
 * address points at a closed port, so the app's retry on the external one runs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StubTestCase {
	static final String LOCAL = "http://192.168.3.254:8888";
	static final String EXTERNAL = "http://scenic-server.example:8888";

	protected StubServer stub;

	@Before
	public void startStub() throws Exception {
		stub = new StubServer("stubs/data.tsv", 0);
		System.setProperty(Const.WEB_OUT_URL, stub.url());
		System.setProperty(EXTERNAL, stub.url());
		System.setProperty(LOCAL, "http://127.0.0.1:1");
	}

	@After
	public void stopStub() {
		stub.stop();
	}

	/** Runs the main looper until cond holds, while the app's requests come back. */
	static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Taps row position of the list, counted as the ListView counts it (its header is row 0). */
	static void clickRow(ListView lv, int position) {
		lv.performItemClick(lv.getChildAt(0), position, lv.getItemIdAtPosition(position));
	}

	/** The list's load-more footer row. */
	static View footer(ListView lv) {
		return lv.getAdapter().getView(lv.getCount() - 1, null, lv);
	}

	static boolean footerShown(ListView lv) {
		return footer(lv).findViewById(R.id.xlistview_footer_content).getVisibility() == View.VISIBLE;
	}

	/** Taps a tab of MainActivity and returns the view of its screen, once the screen is there. */
	@SuppressWarnings("unchecked")
	static <T extends View> T openTab(MainActivity activity, int tab, int view) {
		activity.findViewById(tab).performClick();
		waitFor(() -> activity.findViewById(view) != null);
		return (T) activity.findViewById(view);
	}

	/** Runs step with no network, then brings the network back. */
	static void offline(Runnable step) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		step.run();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(cm).setActiveNetworkInfo(network);
	}
}
