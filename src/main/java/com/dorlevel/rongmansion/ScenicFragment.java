/*
 * Shows a paged, pull-to-refresh list of scenic spots, either the normal index or a list pushed
 * for a detected iBeacon. Requests go through NetTask with a message code that names their kind:
 * 200 refresh, 201 load more, 202 automatic iBeacon, 203 manual iBeacon. MyHandler parses the JSON
 * reply, rebuilds or extends the adapter's list and resets the pull controls. pageNo, pageCount,
 * isLastPage, isIbeaconRequest and topid are shared between the request builders and the handler:
 * a reply sets them and the next loadData reads them. Replies 200, 202 and 203 replace the list
 * and put first a header item built from the top* fields.
 */
package com.dorlevel.rongmansion;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.JsonNull;
import com.google.gson.reflect.TypeToken;
import com.dorlevel.refreshlistview.RefreshListView;
import com.dorlevel.rongmansion.adapter.ScenicAdapter;
import com.dorlevel.rongmansion.net.ClientParams;
import com.dorlevel.rongmansion.net.NetTask;
import com.dorlevel.rongmansion.net.ResponseBody;
import com.dorlevel.rongmansion.pojo.BLEInfo;
import com.dorlevel.rongmansion.pojo.Scenics;
import com.dorlevel.rongmansion.util.CommonUtil;
import com.dorlevel.rongmansion.util.Const;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ScenicFragment extends Fragment implements RefreshListView.RefreshListViewListener,
		AdapterView.OnItemClickListener {
	private final String tag = "ScenicFragment";
	private RefreshListView refListView;
	private ScenicAdapter sa;
	/**
	 * The beacon that opened this list, read from the "bleInfo" argument; when null, onCreateView
	 * loads the plain index instead.
	 */
	private BLEInfo bleInfo;
	/**
	 * The page the next loadData asks for. A reply sets it to the server's pageno, and
	 * fillListData then advances it by one.
	 */
	private int pageNo = 1;
	private int pageSize = 10;
	/**
	 * Total pages from the last reply; fillListData compares pageNo with it to set isLastPage.
	 */
	private int pageCount;
	private boolean isLastPage = false;
	/**
	 * True after an iBeacon reply (202 or 203), so load-more keeps sending topid; a plain refresh
	 * reply sets it false.
	 */
	private boolean isIbeaconRequest = false;
	private MyHandler handler = new MyHandler(this);
	/**
	 * 记录ibeacon推送返回内容的顶部视图中，景点或富媒体的资源id，用于刷新之后的景点或富媒体列表<br>
	 * 判断是否为ibeacon推送请求，根据isIbeaconRequest字段进行判断
	 */
	private String topid = "";

	public BLEInfo getBleInfo() {
		return bleInfo;
	}

	public void setBleInfo(BLEInfo bleInfo) {
		this.bleInfo = bleInfo;
	}

	public ScenicFragment() {
		CommonUtil.log(tag, "ScenicFragment");
	}

	@Override
	public void setArguments(Bundle bundle) {
		// bleInfo is taken here, before onCreateView reads it, so the first load can choose
		// between the plain and the iBeacon list.
		this.bleInfo = (BLEInfo) bundle.getSerializable("bleInfo");
		super.setArguments(bundle);
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_scenic, container, false);
		// 景点列表
		refListView = (RefreshListView) view.findViewById(R.id.scenic_ref_lv);
		refListView.setOnRefreshListViewListener(this);
		refListView.setOnItemClickListener(this);
		sa = new ScenicAdapter(getActivity());
		refListView.setAdapter(sa);
		// 加载数据
		// ibeacon信息为空，则为非ibeacon方式进入
		isIbeaconRequest = false;
		// With a beacon, the first load goes out as a manual iBeacon request, so its reply (203)
		// stops the refresh display and shows the refresh toast.
		if (bleInfo == null) {
			loadData(handler.obtainMessage(200));
		} else {
			sendRequestWithIbeaconManual(bleInfo);
		}
		return view;
	}

	/** 下拉刷新 */
	@Override
	public void onRefresh() {
		// Load-more stays off while refreshing; the 200 reply turns it back on unless the last
		// page is reached.
		refListView.setPullLoadEnable(false);
		// Page 1 is asked for without topid. The list, pageNo and the mode stay as they were until
		// page 1 arrives, so a refresh that fails leaves load-more where it was.
		int nextPageNo = pageNo;
		boolean wasIbeaconRequest = isIbeaconRequest;
		pageNo = 1;
		isIbeaconRequest = false;
		loadData(handler.obtainMessage(200));
		// Restoring right after loadData is enough because loadData builds its query string before
		// returning.
		pageNo = nextPageNo;
		isIbeaconRequest = wasIbeaconRequest;
	}

	/** 加载更多 */
	@Override
	public void onLoadMore() {
		// Uses the current pageNo, which fillListData has already moved past the last shown page,
		// and topid when in iBeacon mode.
		loadData(handler.obtainMessage(201));
	}

	private void loadData(Message msg) {
		refListView.startLoadMoreDisplay();
		ClientParams params = new ClientParams();
		params.url = Const.INDEX_URL;
		if (isIbeaconRequest) {
			// 如果刷新或加载更多的数据为ibeacon请求返回的数据，则加入topid参数
			params.params = "r=view/index&pageno=" + pageNo + "&pagesize="
					+ pageSize + "&topid=" + topid;
		} else {
			params.params = "r=view/index&pageno=" + pageNo + "&pagesize="
					+ pageSize;
		}
		CommonUtil.log(tag, params.toString());
		if (CommonUtil.isNetworkStatusOK(getActivity())) {
			new NetTask(msg, params, Scenics.class).execute();
		} else {
			msg.sendToTarget();// 有一些必要的操作
			// The message sent above has a null obj, so the handler skips parsing but still stops
			// the refresh or load-more display and resets pulling.
			CommonUtil.showToast(getActivity(), "当前网络不可用");
		}

	}

	/**
	 * Must run after pageNo is set from the reply. Example: reply pageno 2 with pageCount 3 gives
	 * isLastPage false and pageNo 3, so the next load-more asks for page 3. That reply has pageno
	 * 3, equal to pageCount, so isLastPage turns true and pull-load is disabled.
	 */
	private void fillListData(List<Scenics> scenicList) {
		CommonUtil.log(tag, pageNo + "");
		if (pageNo == pageCount) {
			isLastPage = true;
		} else {
			isLastPage = false;
		}
		pageNo++;
		List<Scenics> adapterList = sa.getList();
		// Adds to the adapter's own list; the caller must call notifyDataSetChanged afterwards.
		adapterList.addAll(scenicList);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows without an item give null and are ignored; position 0 of the data is the header,
		// which opens the detail for topid.
		Scenics scenic = (Scenics) parent.getItemAtPosition(position);
		if (scenic != null) {
			Intent intent = new Intent(getActivity(),
					ScenicDetailActivity.class);
			intent.putExtra("id", scenic.id);
			getActivity().startActivity(intent);
		}
	}

	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {
		Fragment fragment;

		public MyHandler(ScenicFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void handleMessage(Message msg) {
			ResponseBody body = (ResponseBody) msg.obj;
			// Drops the reply once the fragment has no activity, since the toasts below need one.
			if (fragment == null || fragment.getActivity() == null) {
				return;
			}
			List<Scenics> scenicList;
			switch (msg.what) {
			case 200:// 下拉刷新的消息
				// body is null when loadData sent the message without a request; parsing is
				// skipped but the controls below are still reset.
				if (body != null) {
					if (body.base.errorCode == 0
							&& !JsonNull.INSTANCE.equals(body.base.info)) {
						String jsonStr = body.base.info.toString().trim();
						CommonUtil.log(tag, jsonStr);
						try {
							JSONObject jsonobj = new JSONObject(jsonStr);
							String listStr = jsonobj.getString("data");
							scenicList = CommonUtil.gson.fromJson(listStr,
									new TypeToken<List<Scenics>>() {
									}.getType());
							// An empty or missing data array leaves the list, page counters and
							// mode unchanged.
							if (null != scenicList && !scenicList.isEmpty()) {
								pageCount = jsonobj.getInt("pageCount");
								pageNo = jsonobj.getInt("pageno");
								sa.getList().clear();
								// 填充景点列表的顶部视图数据
								Scenics scenic = new Scenics();
								scenic.id = jsonobj.getString("topid");
								scenic.title = jsonobj.getString("toptitle");
								scenic.imgurl = jsonobj.getString("topimg");
								scenic.brief = jsonobj.getString("toptext");
								// The header goes first, so the first page holds the returned
								// spots plus one header item.
								scenicList.add(0, scenic);
								fillListData(scenicList);
								sa.notifyDataSetChanged();
								// 不管之前是否在ibeacon状态下，一旦点击刷新，就置为非ibeacon状态
								isIbeaconRequest = false;
								CommonUtil.showToast(fragment.getActivity(),
										"刷新成功");
							} else {
								CommonUtil.log(tag, "scenicList is empty.");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						CommonUtil.showToast(fragment.getActivity(),
								body.base.errorMsg);
					}
				}
				// On a failed refresh, isLastPage keeps its earlier value, so load-more is
				// restored as it was.
				refListView.stopRefresh();
				refListView.setPullLoadEnable(true);
				if (isLastPage) {
					refListView.setPullLoadEnable(false);
				}
				break;
			case 201:// 往上拉加载更多的消息
				if (body != null) {
					if (body.base.errorCode == 0
							&& !JsonNull.INSTANCE.equals(body.base.info)) {
						String jsonStr = body.base.info.toString().trim();
						CommonUtil.log(tag, jsonStr);
						try {
							JSONObject jsonobj = new JSONObject(jsonStr);
							String listStr = jsonobj.getString("data");
							scenicList = CommonUtil.gson.fromJson(listStr,
									new TypeToken<List<Scenics>>() {
									}.getType());
							if (null != scenicList && !scenicList.isEmpty()) {
								pageCount = jsonobj.getInt("pageCount");
								pageNo = jsonobj.getInt("pageno");
								// Load-more appends without clearing the list and without a
								// header.
								fillListData(scenicList);
								sa.notifyDataSetChanged();
							} else {
								CommonUtil.log(tag, "scenicList is empty.");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						CommonUtil.showToast(fragment.getActivity(),
								body.base.errorMsg);
					}
				}
				refListView.stopLoadMore();
				refListView.setPullLoadEnable(true);
				if (isLastPage) {
					refListView.setPullLoadEnable(false);
				}
				break;
			// Sent by sendRequestWithIbeaconAuto; no refresh display was started, so stopRefresh
			// is not called and errors are only logged.
			case 202:// 刚检测到ibeacon信号发送请求的回调消息
				if (body != null) {
					if (body.base.errorCode == 0
							&& !JsonNull.INSTANCE.equals(body.base.info)) {
						String jsonStr = body.base.info.toString().trim();
						CommonUtil.log(tag, jsonStr);
						try {
							JSONObject jsonobj = new JSONObject(jsonStr);
							String listStr = jsonobj.getString("data");
							scenicList = CommonUtil.gson.fromJson(listStr,
									new TypeToken<List<Scenics>>() {
									}.getType());
							if (null != scenicList && !scenicList.isEmpty()) {
								pageCount = jsonobj.getInt("pageCount");
								pageNo = jsonobj.getInt("pageno");
								sa.getList().clear();
								// 填充景点列表的顶部视图数据
								Scenics scenic = new Scenics();
								scenic.id = jsonobj.getString("topid");
								// Kept so later loadData calls in iBeacon mode send it as topid.
								topid = scenic.id;
								scenic.title = jsonobj.getString("toptitle");
								scenic.imgurl = jsonobj.getString("topimg");
								scenic.brief = jsonobj.getString("toptext");
								scenicList.add(0, scenic);
								fillListData(scenicList);
								sa.notifyDataSetChanged();
								// Scrolls to the top so the pushed list is seen from its header.
								refListView.setSelection(0);
								isIbeaconRequest = true;
								CommonUtil.showToast(fragment.getActivity(),
										"ibeacon推送景点列表成功");
							} else {
								CommonUtil.log(tag, "scenicList is empty.");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						CommonUtil.log(tag, body.base.errorMsg);
					}
				}
				refListView.setPullLoadEnable(true);
				if (isLastPage) {
					refListView.setPullLoadEnable(false);
				}
				break;
			case 203:// 用户手动点击刷新并发送请求的回调消息
				if (body != null) {
					if (body.base.errorCode == 0
							&& !JsonNull.INSTANCE.equals(body.base.info)) {
						String jsonStr = body.base.info.toString().trim();
						CommonUtil.log(tag, jsonStr);
						try {
							JSONObject jsonobj = new JSONObject(jsonStr);
							String listStr = jsonobj.getString("data");
							scenicList = CommonUtil.gson.fromJson(listStr,
									new TypeToken<List<Scenics>>() {
									}.getType());
							if (null != scenicList && !scenicList.isEmpty()) {
								// pageno is not read here; pageNo keeps the 1 set by
								// sendRequestWithIbeaconManual, and fillListData moves it to 2.
								pageCount = jsonobj.getInt("pageCount");
								sa.getList().clear();
								// 填充景点列表的顶部视图数据
								Scenics scenic = new Scenics();
								scenic.id = jsonobj.getString("topid");
								topid = scenic.id;
								scenic.title = jsonobj.getString("toptitle");
								scenic.imgurl = jsonobj.getString("topimg");
								scenic.brief = jsonobj.getString("toptext");
								scenicList.add(0, scenic);
								fillListData(scenicList);
								sa.notifyDataSetChanged();
								refListView.setSelection(0);
								isIbeaconRequest = true;
								CommonUtil.showToast(fragment.getActivity(),
										"刷新成功");
							} else {
								CommonUtil.log(tag, "scenicList is empty.");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						CommonUtil.showToast(fragment.getActivity(),
								body.base.errorMsg);
					}
				}
				// Like 200, ends the refresh display and restores load-more unless this was the
				// last page.
				refListView.stopRefresh();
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

	/**
	 * ibeacon方式，发送获取景点列表信息请求<br>
	 * 用于在Activity中通过ibeacon方式发送请求
	 * @param bleInfo
	 */
	public void sendRequestWithIbeaconAuto(BLEInfo bleInfo) {
		CommonUtil.log(tag, "sendRequestWithIbeacon");
		// The query uses the beacon's uuid, major and minor and always asks for page 1. With no
		// network nothing is sent and no message arrives.
		this.bleInfo = bleInfo;
		pageNo = 1;
		ClientParams params = new ClientParams();
		params.url = Const.INDEX_URL;
		params.params = "r=view/ibeacon&pageno=" + pageNo + "&pagesize="
				+ pageSize + "&uuid=" + bleInfo.uuid + "&major=" + bleInfo.major
				+ "&minor=" + bleInfo.minor;
		CommonUtil.log(tag, params.toString());
		if (CommonUtil.isNetworkStatusOK(getActivity())) {
			new NetTask(handler.obtainMessage(202),
					params, Scenics.class).execute();
		}
	}
	
	/**
	 * ibeacon方式，发送获取景点列表信息请求<br>
	 * 用于在Activity中通过“手动刷新”按钮手动发送请求
	 * @param bleInfo
	 */
	public void sendRequestWithIbeaconManual(BLEInfo bleInfo) {
		// Same query as the automatic request; only the reply code 203 differs, which shows errors
		// as toasts and stops the refresh display.
		CommonUtil.log(tag, "sendRequestWithIbeacon");
		this.bleInfo = bleInfo;
		pageNo = 1;
		ClientParams params = new ClientParams();
		params.url = Const.INDEX_URL;
		params.params = "r=view/ibeacon&pageno=" + pageNo + "&pagesize="
				+ pageSize + "&uuid=" + bleInfo.uuid + "&major=" + bleInfo.major
				+ "&minor=" + bleInfo.minor;
		CommonUtil.log(tag, params.toString());
		if (CommonUtil.isNetworkStatusOK(getActivity())) {
			new NetTask(handler.obtainMessage(203),
					params, Scenics.class).execute();
		}
	}
}
