/*
 * Shows a paged list of items fetched from one of three server query routes, chosen by the "type"
 * intent extra, with pull-to-refresh and load-more. loadData builds the query from firstParam,
 * pageNo and pageSize and runs a NetTask that delivers its result to MyHandler as message 800
 * (refresh) or 801 (load more). The handler parses the response, records pageNo and pageCount, and
 * either replaces or extends the adapter's list through fillListData. pageNo, pageCount and
 * isLastPage are shared between these steps and decide whether load-more stays enabled. Tapping an
 * item opens its detail page.
 */
package com.dorlevel.rongmansion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.google.gson.JsonNull;
import com.google.gson.reflect.TypeToken;
import com.dorlevel.refreshlistview.RefreshListView;
import com.dorlevel.rongmansion.adapter.MoreAdapter;
import com.dorlevel.rongmansion.net.ClientParams;
import com.dorlevel.rongmansion.net.NetTask;
import com.dorlevel.rongmansion.net.ResponseBody;
import com.dorlevel.rongmansion.pojo.Information;
import com.dorlevel.rongmansion.util.CommonUtil;
import com.dorlevel.rongmansion.util.Const;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreListActivity extends Activity implements
		View.OnClickListener,RefreshListView.RefreshListViewListener,AdapterView.OnItemClickListener {
	private static final String tag = "MoreListActivity";
	private LinearLayout llBack;
	private LinearLayout llSettings;
	private RefreshListView refListView;
	private MoreAdapter ma;
	private String firstParam;
	/**
	 * After a successful load this holds the next page to request, not the page on screen.
	 */
	private int pageNo = 1;
	private int pageSize = 10;
	private int pageCount;
	/**
	 * Set by fillListData; when true the handler turns off pull-to-load-more.
	 */
	private boolean isLastPage = false;
	
	private MyHandler handler = new MyHandler(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_list);
		// Types 1, 2 and 3 pick the query route; any other value leaves firstParam unset.
		int type = getIntent().getIntExtra("type", 0);
		switch (type) {
		case 1:
			firstParam = "r=more/zhoubian";
			break;
		case 2:
			firstParam = "r=more/yingshi";
			break;
		case 3:
			firstParam = "r=more/other";
			break;
		default:
			break;
		}
		llBack = (LinearLayout)findViewById(R.id.ll_back);
		llBack.setOnClickListener(this);
		llSettings = (LinearLayout)findViewById(R.id.ll_settings);
		llSettings.setOnClickListener(this);
		refListView = (RefreshListView)findViewById(R.id.more_ref_lv);
		refListView.setOnRefreshListViewListener(this);
		refListView.setOnItemClickListener(this);
		ma = new MoreAdapter(this);
		refListView.setAdapter(ma);
		// The first load uses code 800, so its result replaces the list like a refresh would.
		loadData(handler.obtainMessage(800));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.ll_settings:
			startActivity(new Intent(this,SettingsActivity.class));
			break;
		}
	}
	@Override
	public void onRefresh() {
		// Load-more stays off while a refresh runs; the handler turns it back on once the response
		// arrives.
		refListView.setPullLoadEnable(false);
		// Page 1 is asked for, but pageNo keeps the next page until page 1 arrives, so a refresh
		// that fails leaves load-more where it was.
		int nextPageNo = pageNo;
		pageNo = 1;
		loadData(handler.obtainMessage(800));
		pageNo = nextPageNo;
	}

	@Override
	public void onLoadMore() {
		loadData(handler.obtainMessage(801));
	}
	
	private void loadData(Message msg) {
		refListView.startLoadMoreDisplay();
		// 加载参数
		ClientParams params = new ClientParams();
		params.url = Const.INDEX_URL;
		// For type 2 on the first page this gives "r=more/yingshi&pageno=1&pagesize=10"; the
		// string is built here, before any network work, which is why onRefresh can restore pageNo
		// right after this call returns.
		params.params = firstParam +
				"&pageno=" + pageNo + "&pagesize=" + pageSize;

		CommonUtil.log(tag, params.toString());

		// 如果当前网络可用则加载数据，否则返回
		if (CommonUtil.isNetworkStatusOK(this)) {
			// 开线程加载数据，更新界面由handler完成
			new NetTask(msg, params, Information.class).execute();
		} else {
			// The message carries no obj, so the handler skips parsing but still stops the refresh
			// or load-more indicator.
			msg.sendToTarget();
			// 网络不可用时直接通知handler结束刷新状态
			CommonUtil.showToast(this, "当前网络不可用");
		}
	}
	/**
	 * 填充列表数据
	 */
	private void fillListData(List<Information> moreList) {
		CommonUtil.log(tag,pageNo + "");
		// The last page is reached when the page just received equals the server's page count:
		// with pageno 3 and pageCount 3 this is true and pageNo becomes 4.
		if (pageNo == pageCount) {
			isLastPage = true;
		}else {
			isLastPage = false;
		}
		pageNo++;
		List<Information> adapterList = ma.getList();
		// Items are appended to the adapter's own list, so the caller must call
		// notifyDataSetChanged afterwards.
		adapterList.addAll(moreList);
	}
	/**
	 * 使对象的弱引用来和Handler组合，防止内存泄露
	 */
	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {
		WeakReference<MoreListActivity> mActivity;

		public MyHandler(MoreListActivity activity) {
			mActivity = new WeakReference<MoreListActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// If the activity is gone, the message is dropped without touching any view.
			MoreListActivity activity = mActivity.get();
			List<Information> moreList;
			ResponseBody body = (ResponseBody)msg.obj;
			if (activity != null) {
				switch (msg.what) {
				case 800:
					// A null body means no network or a failed request; only the refresh indicator
					// is stopped.
					if (body != null) {
						if (body.base.errorCode == 0
								&& !JsonNull.INSTANCE.equals(body.base.info)) {
							String jsonStr = body.base.info.toString().trim();
							try {
								JSONObject jsonobj = new JSONObject(jsonStr);
								String listStr = jsonobj.getString("data");
								moreList = CommonUtil.gson.fromJson(listStr,
										new TypeToken<List<Information>>(){}.getType());
								// 有数据时刷新列表并提示刷新成功
								if (moreList == null || moreList.isEmpty()) {
									CommonUtil.log(tag, "moreList is empty.");
								}else {
									// Page fields are read only when the page has items, so an
									// empty page leaves paging unchanged.
									pageCount = jsonobj.getInt("pageCount");
									pageNo = jsonobj.getInt("pageno") ;
									// A refresh replaces the list, unlike the 801 branch, which
									// only appends.
									ma.getList().clear();
									fillListData(moreList);
									ma.notifyDataSetChanged();
									CommonUtil.showToast(activity, "刷新成功");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							CommonUtil.showToast(MoreListActivity.this,
									body.base.errorMsg);
						}
					}
					// Runs whether parsing succeeded, failed or was skipped, so the indicator
					// never stays spinning.
					refListView.stopRefresh();
					break;
				case 801:
					//显示更多
					if (body != null) {
						if (body.base.errorCode == 0
								&& !JsonNull.INSTANCE.equals(body.base.info)) {
							String jsonStr = body.base.info.toString().trim();
							try {
								JSONObject jsonobj = new JSONObject(jsonStr);
								String listStr = jsonobj.getString("data");
								moreList = CommonUtil.gson.fromJson(listStr,
										new TypeToken<List<Information>>(){}.getType());
								if (moreList == null || moreList.isEmpty()) {
									CommonUtil.log(tag, "moreList is empty.");
								}else {
									pageCount = jsonobj.getInt("pageCount");
									pageNo = jsonobj.getInt("pageno") ;
									fillListData(moreList);
									ma.notifyDataSetChanged();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							CommonUtil.showToast(MoreListActivity.this,
									body.base.errorMsg);
						}
					}
					refListView.stopLoadMore();
					break;
				default:
					break;
				}
				// Re-enabled after every message, then turned off again once the last page has
				// loaded.
				refListView.setPullLoadEnable(true);
				if (isLastPage) {
					refListView.setPullLoadEnable(false);
				}
			}
		}

	}
	/**
	 * RefreshListView的条目点击事件，传递跳转所需参数给详情页面
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, InformationDetailActivity.class);
		Information info = (Information)parent.getItemAtPosition(position);
		if (info != null) {
			// The detail page builds its request from this query string and the item's id.
			intent.putExtra("params", "r=more/detail&id="+info.id);
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		RongmansionApplication.setCurrentActivity(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		RongmansionApplication.setCurrentActivity(null);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Cleared only if this instance is still registered, so an activity that registered itself
		// later is left in place.
		if (RongmansionApplication.getCurrentActivity() == this)
			RongmansionApplication.setCurrentActivity(null);
		super.onDestroy();
	}

}
