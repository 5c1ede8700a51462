/*
 * Turns pages on a timer: one runnable moves to the next item every INTERVAL milliseconds and then
 * posts itself again, so it keeps running while the view is attached; attaching starts the cycle
 * and detaching stops it.
 */
package com.dorlevel.autoscrollviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 依附在窗口上时，若适配器有两页以上，每隔INTERVAL毫秒自动翻到下一页，最后一页之后回到第一页
 */
public class AutoScrollViewPager extends ViewPager {
	private final static int INTERVAL = 4000;

	private Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			if (adapter != null && adapter.getCount() > 1) {
				// The modulo wraps the last page back to the first, e.g. with 3 pages item 2 goes
				// to (2 + 1) % 3 = 0.
				setCurrentItem((getCurrentItem() + 1) % adapter.getCount());
			}
			// The runnable posts itself again even when fewer than two pages exist, so paging
			// begins once the adapter has more pages.
			postDelayed(this, INTERVAL);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Any pending post is removed first, so attaching a second time never leaves two timers
		// running.
		removeCallbacks(scrollRunnable);
		postDelayed(scrollRunnable, INTERVAL);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(scrollRunnable);
		super.onDetachedFromWindow();
	}
}
