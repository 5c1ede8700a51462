/*
 * Robolectric tests of the news tab: the first load and the banner turning, refresh and load-more
 * paging, starting with no network, opening details from a row and from the banner header, and the
 * message for an unknown id.
 */
package com.dorlevel.rongmansion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class InformationTest extends StubTestCase {

	/** Refresh header, banner row, the news items and the load-more footer. */
	static int rows(int items) {
		// e.g. 10 news items give 13 rows.
		return items + 3;
	}

	/**
	 * Drags from y 100 down to 600 in ten 50px moves; each adds (int) (50 / 1.8) = 27px of header,
	 * about 270px in all, which must exceed the header height for the release to refresh.
	 */
	static void pullDown(ListView lv) {
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 150; y <= 600; y += 50)
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
	}

	@Test
	public void newsPagesRefreshesAndTurnsBanner() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ListView lv = (ListView) activity.findViewById(R.id.information_ref_lv);
		waitFor(() -> lv.getCount() == rows(10));
		TextView index = (TextView) activity.findViewById(R.id.middle_banner);
		waitFor(() -> index.getText().toString().equals("1/3\t头条"));
		// Four seconds of main-looper time should turn the banner one page, from 1/3 to 2/3.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals("2/3\t头条", index.getText().toString());

		// a refresh that fails keeps the next page for load-more
		offline(() -> pullDown(lv));
		// The footer tap should then add 4 items, from 10 to 14, and leave the footer hidden.
		footer(lv).performClick();
		waitFor(() -> lv.getCount() > rows(10));
		assertEquals(rows(14), lv.getCount());
		assertFalse(footerShown(lv));

		// A refresh with the network up returns to the first 10 items and shows the footer again.
		pullDown(lv);
		waitFor(() -> lv.getCount() == rows(10));
		assertTrue(footerShown(lv));
		// Position 2 follows the header and banner rows, so it holds the first news item.
		assertEquals("荣国府新春庙会开幕", ((com.dorlevel.rongmansion.pojo.Information) lv.getItemAtPosition(2)).title);
	}

	@Test
	public void offlineShowsMessageAndStopsSpinner() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, startup should show a toast, hide the footer spinner and send no
		// request.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("当前网络不可用", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, activity.findViewById(R.id.xlistview_footer_progressbar).getVisibility());
		assertTrue(stub.requests.isEmpty());
	}

	@Test
	public void newsItemAndBannerPageOpenTheirDetail() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ListView lv = (ListView) activity.findViewById(R.id.information_ref_lv);
		waitFor(() -> lv.getCount() == rows(10));
		// Row 1 is the banner row and opens nothing; row 3 is the second news item, whose intent
		// asks for id 2.
		clickRow(lv, 1);
		assertNull(shadowOf(activity).getNextStartedActivity());
		clickRow(lv, 3);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("r=info/detail&id=2", intent.getStringExtra("params"));

		InformationDetailActivity detail = Robolectric.buildActivity(InformationDetailActivity.class, intent).setup().get();
		TextView title = (TextView) detail.findViewById(R.id.title);
		waitFor(() -> title.getText().toString().equals("大观园夜游季正式启动"));
		TextView banner = (TextView) detail.findViewById(R.id.middle_banner);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals("2026-12-14\t来源：荣国府景区", banner.getText().toString());
		WebView body = (WebView) detail.findViewById(R.id.information_detail_body);
		assertEquals(stub.url() + "/page/info/2.html", shadowOf(body).getLastLoadedUrl());

		// Waits until the banner header's title view exists, then clicks its parent to open item
		// 1.
		waitFor(() -> activity.findViewById(R.id.information_header_item_title) != null);
		((View) activity.findViewById(R.id.information_header_item_title).getParent()).performClick();
		assertEquals("r=info/detail&id=1", shadowOf(activity).getNextStartedActivity().getStringExtra("params"));
	}

	@Test
	public void unknownNewsIdShowsServerMessage() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InformationDetailActivity.class)
				.putExtra("params", "r=info/detail&id=999");
		Robolectric.buildActivity(InformationDetailActivity.class, intent).setup();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("没有找到：info 999", ShadowToast.getTextOfLatestToast());
	}
}
