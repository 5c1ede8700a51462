/*
 * Robolectric test that follows the books tab from the book list through paging, then a book's
 * chapter list, then one chapter's text, using the server provided by StubTestCase.
 */
package com.dorlevel.rongmansion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BooksTest extends StubTestCase {

	/**
	 * Reads the current text of a TextView, looked up by id in the given activity.
	 */
	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void booksOpenTheirChaptersAndAChapterItsText() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ListView lv = openTab(activity, R.id.rb_hongloumeng_scholarship, R.id.hlms_ref_lv);
		waitFor(() -> lv.getCount() == 12);
		// A refresh run while offline, then a tap on the footer, should load the next page, taking
		// the list from 12 to 14 rows and leaving the footer hidden.
		offline(() -> InformationTest.pullDown(lv));
		footer(lv).performClick();
		waitFor(() -> lv.getCount() > 12);
		assertEquals(14, lv.getCount());
		assertFalse(footerShown(lv));

		// Row 0 is the refresh header, so row 1 is the first book; the started intent must carry
		// its id "1".
		clickRow(lv, 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("1", intent.getStringExtra("id"));
		ChapterListActivity chapters = Robolectric.buildActivity(ChapterListActivity.class, intent).setup().get();
		ListView chapterLv = (ListView) chapters.findViewById(R.id.chapter_lv);
		waitFor(() -> chapterLv.getCount() == 3);
		assertEquals("红楼梦", text(chapters, R.id.title));
		assertEquals(View.VISIBLE, chapters.findViewById(R.id.catalogue).getVisibility());

		clickRow(chapterLv, 1);
		intent = shadowOf(chapters).getNextStartedActivity();
		ChapterDetailActivity detail = Robolectric.buildActivity(ChapterDetailActivity.class, intent).setup().get();
		waitFor(() -> text(detail, R.id.book).equals("红楼梦"));
		assertEquals("曹雪芹", text(detail, R.id.author));
		assertEquals("第二回 贾夫人仙逝扬州城 冷子兴演说荣国府", text(detail, R.id.title));
		WebView body = (WebView) detail.findViewById(R.id.chapter_detail_body);
		// The chapter body must load the chapter page path on the server's url.
		assertEquals(stub.url() + "/page/chapter/2.html", shadowOf(body).getLastLoadedUrl());
	}
}
