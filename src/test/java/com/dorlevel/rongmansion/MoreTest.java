package com.dorlevel.rongmansion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class MoreTest extends StubTestCase {

	static Intent openMoreEntry(MainActivity activity, int position) {
		ListView lv = (ListView) activity.findViewById(R.id.more_lv);
		clickRow(lv, position);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void moreEntriesOpenTheirScreensAndListsTheirDetail() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		openTab(activity, R.id.rb_more, R.id.more_lv);
		assertEquals(SouvenirListActivity.class.getName(), openMoreEntry(activity, 0).getComponent().getClassName());
		assertEquals(FeedbackActivity.class.getName(), openMoreEntry(activity, 3).getComponent().getClassName());

		String[] routes = { "r=more/zhoubian", "r=more/yingshi", "r=more/other" };
		int[] positions = { 1, 2, 4 };
		int[] counts = { 10, 3, 2 };
		for (int i = 0; i < 3; i++) {
			Intent intent = openMoreEntry(activity, positions[i]);
			assertEquals(i + 1, intent.getIntExtra("type", 0));
			MoreListActivity list = Robolectric.buildActivity(MoreListActivity.class, intent).setup().get();
			ListView lv = (ListView) list.findViewById(R.id.more_ref_lv);
			int rows = counts[i] + 2;
			waitFor(() -> lv.getCount() == rows);
			assertTrue(stub.requests.get(stub.requests.size() - 1).startsWith(routes[i] + "&pageno=1"));
			clickRow(lv, 1);
			assertTrue(shadowOf(list).getNextStartedActivity().getStringExtra("params").startsWith("r=more/detail&id="));
		}
	}

	@Test
	public void singlePageListTurnsLoadMoreOff() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreListActivity.class).putExtra("type", 3);
		MoreListActivity list = Robolectric.buildActivity(MoreListActivity.class, intent).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.more_ref_lv);
		waitFor(() -> lv.getCount() == 4);
		assertFalse(footerShown(lv));
	}

	@Test
	public void souvenirsPageAndOpenTheirDetail() {
		SouvenirListActivity list = Robolectric.setupActivity(SouvenirListActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.souvenir_ref_lv);
		waitFor(() -> lv.getCount() == 12);
		footer(lv).performClick();
		waitFor(() -> lv.getCount() == 14);
		clickRow(lv, 2);
		Intent intent = shadowOf(list).getNextStartedActivity();
		SouvenirDetailActivity detail = Robolectric.buildActivity(SouvenirDetailActivity.class, intent).setup().get();
		waitFor(() -> BooksTest.text(detail, R.id.souvenir_name).equals("金陵十二钗书签"));
		assertEquals("25.5", BooksTest.text(detail, R.id.souvenir_price));
		assertEquals("金陵十二钗书签，荣国府文创出品", BooksTest.text(detail, R.id.souvenir_detail));
		assertEquals("景区纪念品商店或游客中心购买", BooksTest.text(detail, R.id.souvenir_buyway));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.price_text).getVisibility());
	}

	@Test
	public void feedbackChecksItsFieldsThenReachesTheStub() {
		FeedbackActivity feedback = Robolectric.setupActivity(FeedbackActivity.class);
		EditText info = (EditText) feedback.findViewById(R.id.e_info);
		EditText email = (EditText) feedback.findViewById(R.id.e_email);
		View submit = feedback.findViewById(R.id.b_submit);
		submit.performClick();
		assertEquals("留言内容不能为空", ShadowToast.getTextOfLatestToast());
		info.setText("导览很方便 & 讲解=好+");
		submit.performClick();
		assertEquals("电子邮箱不能为空", ShadowToast.getTextOfLatestToast());
		email.setText("visitor@");
		submit.performClick();
		assertEquals("电子邮箱格式不正确", ShadowToast.getTextOfLatestToast());
		assertTrue(stub.requests.isEmpty());

		email.setText("visitor+1@example.com");
		submit.performClick();
		waitFor(() -> "感谢您的留言！".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, String> opinion = stub.opinions.get(0);
		assertEquals(Build.DEVICE, opinion.get("device"));
		assertEquals(String.valueOf(Build.VERSION.SDK_INT), opinion.get("sysversion"));
		assertEquals("visitor+1@example.com", opinion.get("email"));
		assertEquals("导览很方便 & 讲解=好+", opinion.get("info"));
	}
}
