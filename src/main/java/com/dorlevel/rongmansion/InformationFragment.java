/*
 * Shows a paged news list under a headline banner. Each load sends a list request tagged 100 for a
 * refresh or 101 for a load-more, and a page-1 load also sends a banner request tagged 102.
 * MyHandler parses each reply into Information objects, fills the adapter or pager and resets the
 * list's pull state. After each non-empty page, pageNo holds the next page to ask for, which is
 * the server's echoed page number plus one. isLastPage, computed against pageCount, turns
 * load-more off at the end.
 */
package com.dorlevel.rongmansion;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.JsonNull;
import com.google.gson.reflect.TypeToken;
import com.dorlevel.autoscrollviewpager.AutoScrollViewPager;
import com.dorlevel.refreshlistview.RefreshListView;
import com.dorlevel.rongmansion.adapter.InformationAdapter;
import com.dorlevel.rongmansion.adapter.InformationPagerAdapter;
import com.dorlevel.rongmansion.net.ClientParams;
import com.dorlevel.rongmansion.net.NetTask;
import com.dorlevel.rongmansion.net.ResponseBody;
import com.dorlevel.rongmansion.pojo.Information;
import com.dorlevel.rongmansion.util.CommonUtil;
import com.dorlevel.rongmansion.util.Const;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InformationFragment extends Fragment implements
		RefreshListView.RefreshListViewListener, AdapterView.OnItemClickListener {

	private final static String tag = "InformationFragment";

	private RefreshListView refListView;

	private AutoScrollViewPager asv;

	private InformationAdapter ia;

	/**
	 * Next page to request; the server's "pageno" overrides it on each non-empty reply.
	 */
	private int pageNo = 1;

	private int pageSize = 10;

	/**
	 * Total pages as reported by the last non-empty list reply.
	 */
	private int pageCount;

	private boolean isLastPage = false;

	/**
	 * Header holding the banner pager and its counter; it is handed to the adapter only once a
	 * non-empty banner list arrives.
	 */
	private View firstItemView;

	private TextView tvIndex;

	private MyHandler handler = new MyHandler(this);

	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {

		/**
		 * As a non-static inner class it also reads the fragment's fields directly, besides this
		 * reference.
		 */
		Fragment fragment;

		@SuppressLint("HandlerLeak")
		public MyHandler(InformationFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void handleMessage(Message msg) {
			ResponseBody response = (ResponseBody) msg.obj;

			// Replies that arrive after the fragment has left its activity are dropped, so no view
			// or toast is touched without a context.
			if(fragment == null || fragment.getActivity() == null)
				return;
			String jsonStr;
			JSONObject jsonobj;
			String listStr;
			List<Information> infoList;
			switch (msg.what) {
			// The banner reply is a bare JSON array in base.info; an empty or failed reply leaves
			// the old banner and counter as they were.
			case 102:
				if (response != null) {
					if (response.base.errorCode == 0
							&& !JsonNull.INSTANCE.equals(response.base.info)) {
						jsonStr = response.base.info.toString().trim();
						List<Information> bannerList = CommonUtil.gson
								.fromJson(jsonStr,
										new TypeToken<List<Information>>() {
										}.getType());
						if (bannerList != null && !bannerList.isEmpty()) {
							// The page listener reads this size to draw its counter; it is set
							// before the adapter so the first counter is right.
							viewPagedListSize = bannerList.size();
							tvIndex.setText("1/" + viewPagedListSize+"\t头条");
							asv.setAdapter(new InformationPagerAdapter(
									getActivity(), bannerList));
							ia.setFirstItemView(firstItemView);
							asv.setCurrentItem(0);
						}
						
					}

				}
				break;

			case 100:
				if (response != null) {
					// A zero errorCode with JSON-null info falls to the else branch and toasts
					// errorMsg as a failure.
					if (response.base.errorCode == 0
							&& !JsonNull.INSTANCE.equals(response.base.info)) {
						jsonStr = response.base.info.toString().trim();

						try {

							// The list reply is an object with a "data" array plus "pageCount" and
							// "pageno". A missing key throws JSONException, which is only printed,
							// so the list keeps its old rows.
							jsonobj = new JSONObject(jsonStr);
							listStr = jsonobj.getString("data");
							infoList = CommonUtil.gson
									.fromJson(listStr,
											new TypeToken<List<Information>>() {
											}.getType());
							if (infoList != null && !infoList.isEmpty()) {

								pageCount = jsonobj.getInt("pageCount");

								pageNo = jsonobj.getInt("pageno");

								// A refresh replaces the rows, but only when the new page is
								// non-empty.
								ia.getList().clear();
								fillListData(infoList);
								ia.notifyDataSetChanged();

								CommonUtil.showToast(
										fragment.getActivity(),
										"刷新成功");

							} else {
								CommonUtil.log(tag, "infoList is empty.");
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						CommonUtil.showToast(
								fragment.getActivity(), response.base.errorMsg);
					}
				}
				// Runs for every 100 message, including the null one sent when offline, so the
				// pull spinner always stops. Load-more is switched back on unless the last good
				// page was the final one.
				refListView.stopRefresh();
				refListView.setPullLoadEnable(true);
				if (isLastPage) {
					refListView.setPullLoadEnable(false);
				}
				break;

			case 101:
				if (response != null) {
					if (response.base.errorCode == 0
							&& !JsonNull.INSTANCE.equals(response.base.info)) {

						jsonStr = response.base.info.toString().trim();

						try {

							jsonobj = new JSONObject(jsonStr);
							listStr = jsonobj.getString("data");
							infoList = CommonUtil.gson
									.fromJson(listStr,
											new TypeToken<List<Information>>() {
											}.getType());
							if (infoList != null && !infoList.isEmpty()) {

								pageCount = jsonobj.getInt("pageCount");

								pageNo = jsonobj.getInt("pageno");
								// Load-more appends without clearing, so rows already shown keep
								// their positions.
								fillListData(infoList);
								ia.notifyDataSetChanged();

							} else {
								CommonUtil.log(tag, "infoList is empty.");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						CommonUtil.showToast(
								fragment.getActivity(), response.base.errorMsg);
					}
				}

				// Same ending as a refresh, but it stops the footer spinner.
				refListView.stopLoadMore();
				refListView.setPullLoadEnable(true);
				if (isLastPage) {
					refListView.setPullLoadEnable(false);
				}
				break;
			default:
				break;
			}
		}

	}

	public InformationFragment() {
		CommonUtil.log(tag, "InformationFragment");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_information, container,
				false);

		refListView = (RefreshListView) view
				.findViewById(R.id.information_ref_lv);
		refListView.setOnRefreshListViewListener(this);
		refListView.setOnItemClickListener(this);

		// Inflated without a parent; the adapter receives it later through setFirstItemView.
		firstItemView = LayoutInflater.from(getActivity()).inflate(
				R.layout.information_lv_header, null);

		tvIndex = (TextView) firstItemView.findViewById(R.id.middle_banner);

		asv = (AutoScrollViewPager) firstItemView
				.findViewById(R.id.view_pager);
		asv.setOnPageChangeListener(new MyOnPageChangeListener(tvIndex));

		ia = new InformationAdapter(getActivity());
		refListView.setAdapter(ia);

		pageNo = 1;
		// First load: with pageNo 1 this also asks for the banner.
		loadData(handler.obtainMessage(100));

		return view;

	}

	@Override
	public void onRefresh() {
		// Load-more stays off while the refresh runs and is turned back on when the 100 message is
		// handled.
		refListView.setPullLoadEnable(false);
		// Page 1 is asked for, but pageNo keeps the next page until page 1 arrives, so a refresh
		// that fails leaves load-more where it was.
		int nextPageNo = pageNo;
		pageNo = 1;
		loadData(handler.obtainMessage(100));
		pageNo = nextPageNo;
	}

	@Override
	public void onLoadMore() {
		loadData(handler.obtainMessage(101));
	}

	/**
	 * The message passed in carries the tag the list reply will be handled under; the banner
	 * request always uses 102.
	 */
	private void loadData(Message msg) {
		refListView.startLoadMoreDisplay();
		ClientParams cp;
		if (pageNo == 1) {
			// the first page also reloads the headline banner
			cp = new ClientParams();
			cp.url = Const.INDEX_URL;
			cp.params = "r=info/index";
			CommonUtil.log(tag, cp.toString());
			if (CommonUtil.isNetworkStatusOK(getActivity())) {
				new NetTask(handler.obtainMessage(102),
						cp, new TypeToken<List<Information>>() {
						}.getType()).execute();
			} else
				CommonUtil.showToast(getActivity(), "当前网络不可用");
		}

		cp = new ClientParams();
		cp.url = Const.INDEX_URL;
		// pageNo is read here at call time, which is why onRefresh can set it to 1 just around
		// this call. With pageNo 3 the params end "pageno=3&pagesize=10".
		cp.params = "r=info/list&pageno=" + pageNo
				+ "&pagesize=" + pageSize;
		CommonUtil.log(tag, cp.toString());
		if (CommonUtil.isNetworkStatusOK(getActivity())) {
			new NetTask(msg, cp, Information.class).execute();
		} else {
			// Offline, the message is sent with a null obj so the handler still stops the
			// spinners; the page-1 banner request is simply skipped.
			msg.sendToTarget();
			CommonUtil.showToast(getActivity(), "当前网络不可用");
		}

	}

	private void fillListData(List<Information> infoList) {
		CommonUtil.log(tag, pageNo + "");
		// pageNo here is the server's page number. With pageCount 3 and pageno 3, isLastPage
		// becomes true and pageNo becomes 4, so the handler then disables load-more.
		if (pageNo == pageCount)
			isLastPage = true;
		else
			isLastPage = false;

		pageNo++;

		List<Information> adapterList = ia.getList();
		adapterList.addAll(infoList);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent i = new Intent(getActivity(), InformationDetailActivity.class);
		// The item is looked up through the parent list; a null item opens nothing.
		Information infor = (Information) parent.getItemAtPosition(position);
		if (infor != null) {
			// The detail screen sends this string unchanged as its request params.
			i.putExtra("params", "r=info/detail" + "&id="
					+ infor.id);
			getActivity().startActivity(i);
		}
	}

	/**
	 * Stays 1 until a banner list arrives, so the counter reads "1/1" before then.
	 */
	private int viewPagedListSize = 1;

	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		private TextView tv;

		public MyOnPageChangeListener(TextView tv) {
			this.tv = tv;
		}

		@Override
		public void onPageSelected(int position) {

			if (viewPagedListSize == 1) {
				tv.setText("1/1\t头条");
			} else {
				// The position wraps by the banner count: with 3 banners, position 4 gives 4 % 3 +
				// 1 = 2, shown as "2/3".
				tv.setText(position % viewPagedListSize + 1 + "/"
						+ viewPagedListSize +"\t头条");
			}

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

	}
}
