/*
 * Paged list of souvenirs with pull-to-refresh and load-more. loadData asks the server for page
 * pageNo of size pageSize and tags the reply 500 for the first load or a refresh, and 501 for
 * load-more. MyHandler parses the reply's info JSON: it reads the "data" array with Gson and takes
 * "pageCount" and "pageno" from the server. A refresh replaces the adapter list, while load-more
 * appends to it through fillListData. fillListData marks the last page and advances pageNo, and
 * the handler turns load-more on or off from that after every reply.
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
import com.dorlevel.rongmansion.adapter.SouvenirAdapter;
import com.dorlevel.rongmansion.net.ClientParams;
import com.dorlevel.rongmansion.net.NetTask;
import com.dorlevel.rongmansion.net.ResponseBody;
import com.dorlevel.rongmansion.pojo.Souvenirs;
import com.dorlevel.rongmansion.util.CommonUtil;
import com.dorlevel.rongmansion.util.Const;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SouvenirListActivity extends Activity implements View.OnClickListener,
		RefreshListView.RefreshListViewListener, AdapterView.OnItemClickListener {

	private static final String tag = "SouvenirListActivity";
	private LinearLayout llBack;
	private RefreshListView refListView;
	/**
	 * The page the next request asks for. It starts at 1 and is reset from the server's pageno on
	 * each non-empty reply, then advanced by one in fillListData.
	 */
	private int pageNo = 1;
	private int pageSize = 10;
	private SouvenirAdapter adapter;
	/**
	 * Total pages reported by the server. It stays 0 until the first non-empty reply.
	 */
	private int pageCount;
	private boolean isLastPage = false;
	private MyHandler handler = new MyHandler(this);
	private LinearLayout llSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_souvenir_list);
		llBack = (LinearLayout) findViewById(R.id.ll_back);
		llBack.setOnClickListener(this);
		llSettings = (LinearLayout) findViewById(R.id.ll_settings);
		llSettings.setOnClickListener(this);
		refListView = (RefreshListView) findViewById(R.id.souvenir_ref_lv);
		refListView.setOnRefreshListViewListener(this);
		refListView.setOnItemClickListener(this);

		adapter = new SouvenirAdapter(this);
		refListView.setAdapter(adapter);
		// The first load uses the refresh tag 500, so page 1 replaces whatever the adapter holds.
		loadData(handler.obtainMessage(500));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.ll_settings:
			Intent intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Load-more is turned off during a refresh. The handler turns it back on when the reply
		// arrives.
		refListView.setPullLoadEnable(false);
		// Page 1 is asked for, but pageNo keeps the next page until page 1 arrives, so a refresh
		// that fails leaves load-more where it was.
		int nextPageNo = pageNo;
		pageNo = 1;
		loadData(handler.obtainMessage(500));
		pageNo = nextPageNo;
	}

	@Override
	public void onLoadMore() {
		loadData(handler.obtainMessage(501));
	}

	private void loadData(Message msg) {
		// The load indicator is started for both kinds of request.
		refListView.startLoadMoreDisplay();
		ClientParams params = new ClientParams();
		params.url = Const.INDEX_URL;
		// For example, with pageNo 3 and pageSize 10 the query is
		// r=souvenir/index&pageno=3&pagesize=10.
		params.params = "r=souvenir/index&pageno=" + pageNo + "&pagesize=" + pageSize;
		CommonUtil.log(tag, params.toString());

		if (CommonUtil.isNetworkStatusOK(this)) {
			new NetTask(msg, params, Souvenirs.class).execute();
		} else {
			// With no network the message goes out with no body. The handler then still stops the
			// refresh or load spinner and resets load-more.
			msg.sendToTarget();
			CommonUtil.showToast(this, "当前网络不可用");
		}
	}

	private void fillListData(List<Souvenirs> souvenirList) {
		CommonUtil.log(tag, pageNo + "");
		// For example, if the server returns pageno 2 and pageCount 3, isLastPage stays false and
		// pageNo becomes 3. A later reply with pageno 3 sets isLastPage and pageNo becomes 4.
		if (pageNo == pageCount) {
			isLastPage = true;
		} else {
			isLastPage = false;
		}
		pageNo++;
		List<Souvenirs> adapterList = adapter.getList();
		// The adapter's list is changed in place. The caller must call notifyDataSetChanged
		// afterwards.
		adapterList.addAll(souvenirList);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, SouvenirDetailActivity.class);
		Souvenirs souvenir = (Souvenirs) parent.getItemAtPosition(position);
		// A null item, for a row with no souvenir behind it, does not open the detail screen.
		if (souvenir != null) {
			intent.putExtra("id", souvenir.id);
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
		if (RongmansionApplication.getCurrentActivity() == this)
			RongmansionApplication.setCurrentActivity(null);
		super.onDestroy();
	}

	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {
		WeakReference<SouvenirListActivity> mActivity;

		public MyHandler(SouvenirListActivity activity) {
			mActivity = new WeakReference<SouvenirListActivity>(activity);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			SouvenirListActivity activity = mActivity.get();
			final ResponseBody body = (ResponseBody) msg.obj;

			if (activity != null) {
				List<Souvenirs> souvenirList;
				switch (msg.what) {
				case 500:
					if (body != null) {
						// A success code whose info is JSON null goes to the else branch and
						// toasts errorMsg.
						if (body.base.errorCode == 0 && !JsonNull.INSTANCE.equals(body.base.info)) {
							// info is turned back into a string and parsed with org.json to get
							// the paging fields. The "data" array is then handed to Gson as a List
							// of Souvenirs.
							String jsonStr = body.base.info.toString().trim();
							try {
								JSONObject jsonobj = new JSONObject(jsonStr);
								String listStr = jsonobj.getString("data");
								souvenirList = CommonUtil.gson.fromJson(listStr, new TypeToken<List<Souvenirs>>() {
								}.getType());
								// An empty or null list leaves the adapter, pageNo and pageCount
								// as they were.
								if (souvenirList != null && !souvenirList.isEmpty()) {
									pageCount = jsonobj.getInt("pageCount");
									// pageNo is taken from the server before fillListData, so its
									// increment follows the page actually returned.
									pageNo = jsonobj.getInt("pageno");
									// Cleared just before filling, so a refresh replaces the list
									// and does not add to it.
									adapter.getList().clear();
									activity.fillListData(souvenirList);
									adapter.notifyDataSetChanged();
									CommonUtil.showToast(activity, "刷新成功");
								} else {
									CommonUtil.log(tag, "souvenirList is empty.");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							CommonUtil.showToast(SouvenirListActivity.this, body.base.errorMsg);
						}
					}
					// Runs for every 500 message, including failures and the no-network case, so
					// the refresh spinner always stops.
					refListView.stopRefresh();
					break;
				case 501:
					if (body != null) {
						if (body.base.errorCode == 0 && !JsonNull.INSTANCE.equals(body.base.info)) {
							String jsonStr = body.base.info.toString().trim();
							try {
								JSONObject jsonobj = new JSONObject(jsonStr);
								String listStr = jsonobj.getString("data");
								souvenirList = CommonUtil.gson.fromJson(listStr, new TypeToken<List<Souvenirs>>() {
								}.getType());
								if (souvenirList != null && !souvenirList.isEmpty()) {
									pageCount = jsonobj.getInt("pageCount");
									pageNo = jsonobj.getInt("pageno");
									// Unlike a refresh, the new page is appended to the existing
									// rows.
									activity.fillListData(souvenirList);
									adapter.notifyDataSetChanged();
								} else {
									CommonUtil.log(tag, "souvenirList is empty.");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							CommonUtil.showToast(SouvenirListActivity.this, body.base.errorMsg);
						}
					}
					// Runs for every 501 message, so the load-more spinner always stops.
					refListView.stopLoadMore();
					break;
				default:
					break;
				}
				// Load-more is enabled after every reply, then turned off again if the last filled
				// page was the final one. A failed reply keeps the earlier isLastPage value.
				refListView.setPullLoadEnable(true);
				if (isLastPage) {
					refListView.setPullLoadEnable(false);
				}
			}
		}
	}
}
