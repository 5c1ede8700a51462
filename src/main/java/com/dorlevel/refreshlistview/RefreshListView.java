/*
 * Adds a pull-down refresh header and a pull-up or tap load-more footer to a ListView.
 * onTouchEvent turns finger movement into header height or footer bottom padding. On release it
 * either sets refreshing and calls onRefresh, or starts a load that sets loading and calls
 * onLoadMore. While refreshing or loading is set, no new pull of that kind starts; the owner calls
 * stopRefresh or stopLoadMore when its request ends to clear the flag and reset the display.
 */
package com.dorlevel.refreshlistview;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlevel.rongmansion.R;

import java.util.Date;

/**
 * 下拉刷新、上拉或点击底部加载更多的ListView。顶部下拉超过头部高度后松开即刷新，不够则弹回；
 * 允许加载更多时，点击底部或在列表末尾上拉超过PULL_LOAD_MORE_DELTA后松开即加载更多
 */
public class RefreshListView extends ListView {
	private final static int HEADER_HEIGHT_DP = 60;
	/**
	 * Footer padding in pixels that a pull-up must exceed before release loads more; unlike the
	 * header threshold it is not scaled by density.
	 */
	private final static int PULL_LOAD_MORE_DELTA = 50;
	/**手指移动距离与头部、底部拉开距离之比*/
	private final static float OFFSET_RADIO = 1.8f;

	private RefreshListViewListener listener;
	/**
	 * Raw screen Y of the previous touch event, set on ACTION_DOWN and used to get the distance of
	 * each move.
	 */
	private float lastY = -1;

	private View headerContent;
	private TextView headerHint;
	private TextView headerTime;
	private View headerProgress;
	/**
	 * Header height in pixels that a release must exceed to refresh, and the height the header is
	 * held at while refreshing; e.g. 60dp at density 2.0 gives 120.
	 */
	private int headerHeight;
	private boolean refreshing = false;

	private View footer;
	private View footerContent;
	private TextView footerHint;
	private View footerProgress;
	/**
	 * Current bottom padding of the footer content in pixels, never negative; it is nonzero only
	 * during a pull-up gesture.
	 */
	private int footerPull = 0;
	private boolean enablePullLoad = false;
	private boolean loading = false;

	public interface RefreshListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.common_list_header, null);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_text);
		headerProgress = header.findViewById(R.id.xlistview_header_progressbar);
		headerHeight = (int) (HEADER_HEIGHT_DP * getResources().getDisplayMetrics().density);
		// Added as not selectable, so taps on the header row are not item clicks.
		addHeaderView(header, null, false);

		footer = inflater.inflate(R.layout.common_list_footer, null);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footerProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		addFooterView(footer, null, false);
	}

	public void setOnRefreshListViewListener(RefreshListViewListener listener) {
		this.listener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		// Clearing loading here drops any load that was still marked as running.
		loading = false;
		if (enable) {
			footerContent.setVisibility(View.VISIBLE);
			footerProgress.setVisibility(View.GONE);
			footerHint.setVisibility(View.VISIBLE);
			footerHint.setText(R.string.xlistview_footer_hint_normal);
			footer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		} else {
			footerContent.setVisibility(View.GONE);
			footer.setOnClickListener(null);
		}
	}

	/**请求进行中，底部显示加载状态*/
	public void startLoadMoreDisplay() {
		loading = true;
		footerContent.setVisibility(View.VISIBLE);
		footerProgress.setVisibility(View.VISIBLE);
		footerHint.setVisibility(View.GONE);
	}

	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			headerProgress.setVisibility(View.GONE);
			headerHint.setText(R.string.xlistview_header_hint_normal);
			headerTime.setText(getContext().getString(R.string.xlistview_header_last_time)
					+ DateFormat.format("HH:mm:ss", new Date()));
			// Collapses the header fully once the refresh is done.
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		loading = false;
		footerProgress.setVisibility(View.GONE);
		footerHint.setVisibility(View.VISIBLE);
		footerHint.setText(R.string.xlistview_footer_hint_normal);
	}

	private void startLoadMore() {
		// A load starts only when pull-load is on, none is already running, and a listener exists
		// to do the work.
		if (enablePullLoad && !loading && listener != null) {
			startLoadMoreDisplay();
			listener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		// The height is clamped at zero, so dragging up past closed never gives a negative layout
		// height.
		headerContent.getLayoutParams().height = Math.max(0, height);
		headerContent.requestLayout();
	}

	private void setFooterPull(int pull) {
		footerPull = Math.max(0, pull);
		// Only the bottom padding changes, which stretches the footer by the pull distance.
		footerContent.setPadding(footerContent.getPaddingLeft(), footerContent.getPaddingTop(),
				footerContent.getPaddingRight(), footerPull);
		footerHint.setText(footerPull > PULL_LOAD_MORE_DELTA ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// deltaY is positive when the finger moves down.
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			int height = headerContent.getLayoutParams().height;
			// The header takes the move only when not refreshing, the first row is visible, and
			// the header is already open or the finger moves down; returning true consumes the
			// event so the list itself does not scroll.
			if (!refreshing && getFirstVisiblePosition() == 0 && (height > 0 || deltaY > 0)) {
				// Finger travel is divided by OFFSET_RADIO, e.g. a 90px move down adds 90 / 1.8 =
				// 50px of header.
				setHeaderHeight(height + (int) (deltaY / OFFSET_RADIO));
				headerHint.setText(headerContent.getLayoutParams().height > headerHeight ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
				// Keeps the list pinned to its top while the header grows.
				setSelection(0);
				return true;
			} else if (enablePullLoad && !loading && getLastVisiblePosition() == getCount() - 1
					&& (footerPull > 0 || deltaY < 0)) {
				// An upward move gives a negative deltaY, so subtracting it grows the padding,
				// e.g. -90 / 1.8 = -50 adds 50px.
				setFooterPull(footerPull - (int) (deltaY / OFFSET_RADIO));
			}
			break;
		// Every action other than DOWN and MOVE, such as UP or CANCEL, ends the gesture and
		// decides what to trigger.
		default:
			if (!refreshing && headerContent.getLayoutParams().height > headerHeight) {
				refreshing = true;
				headerProgress.setVisibility(View.VISIBLE);
				headerHint.setText(R.string.xlistview_header_hint_loading);
				// While the listener refreshes, the header is held at exactly headerHeight,
				// showing the progress bar.
				setHeaderHeight(headerHeight);
				if (listener != null)
					listener.onRefresh();
			} else if (!refreshing) {
				setHeaderHeight(0);
			}
			// The threshold is checked before the padding is reset below, otherwise footerPull
			// would already be zero.
			if (footerPull > PULL_LOAD_MORE_DELTA)
				startLoadMore();
			if (footerPull > 0)
				setFooterPull(0);
			break;
		}
		// Events not consumed above still go to ListView for scrolling and clicks.
		return super.onTouchEvent(ev);
	}
}
