/*
 * Shows a paged list of books from "book/index" with pull-to-refresh and load-more. loadData asks
 * for page pageNo with a page size of 10 through NetTask. A reply with code 400 replaces the
 * adapter's rows and a reply with code 401 appends to them. On each non-empty reply the handler
 * takes pageno and pageCount from the server, and fillListData marks the last page and advances
 * pageNo. Load-more is then re-enabled unless the last page was reached. Tapping a book opens
 * ChapterListActivity with its id.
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
import com.dorlevel.rongmansion.adapter.BookAdapter;
import com.dorlevel.rongmansion.net.ClientParams;
import com.dorlevel.rongmansion.net.NetTask;
import com.dorlevel.rongmansion.net.ResponseBody;
import com.dorlevel.rongmansion.pojo.Books;
import com.dorlevel.rongmansion.util.CommonUtil;
import com.dorlevel.rongmansion.util.Const;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HongloumengScholarshipFragment extends Fragment implements RefreshListView.RefreshListViewListener, AdapterView.OnItemClickListener {

	private static final String tag = "HongloumengScholarshipFragment";
	private RefreshListView refListView;
	
	private BookAdapter ba;
	//加载相关
	private int pageNo = 1;
	/**
	 * Holds the total page count from the last non-empty reply; it starts at 0 and is compared
	 * with pageNo in fillListData.
	 */
	private int pageCount;
	private int pageSize = 10;
	private boolean isLastPage = false;
	
	/**
	 * Replies are routed here, with 400 for a refresh or the first load and 401 for load-more.
	 */
	private MyHandler handler = new MyHandler(this);

	public HongloumengScholarshipFragment() {
		CommonUtil.log(tag, "HongloumengScholarshipFragment");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_hlms, container, false);
		refListView = (RefreshListView)view.findViewById(R.id.hlms_ref_lv);
		refListView.setOnRefreshListViewListener(this);
		refListView.setOnItemClickListener(this);

		ba = new BookAdapter(getActivity());
		refListView.setAdapter(ba);
		
		loadData(handler.obtainMessage(400));
		
		return view;
	}

	@Override
	public void onRefresh() {
		// Load-more is switched off for the duration of the refresh and switched back on by the
		// handler when the reply arrives.
		refListView.setPullLoadEnable(false);
		// A refresh always asks for page 1; pageNo keeps the next page until page 1 arrives, so a
		// refresh that fails leaves load-more where it was.
		int nextPageNo = pageNo;
		pageNo = 1;
		loadData(handler.obtainMessage(400));
		// Restoring pageNo at once works because loadData has already built the query string with
		// page 1 before it returns.
		pageNo = nextPageNo;
	}

	@Override
	public void onLoadMore() {
		
		loadData(handler.obtainMessage(401));
	}
	
	private void loadData(Message msg) {
		
		refListView.startLoadMoreDisplay();
		ClientParams params = new ClientParams();
		params.url = Const.INDEX_URL;
		params.params = "r=book/index&pageno=" + pageNo + "&pagesize=" + pageSize;
		CommonUtil.log(tag, params.toString());
		if (CommonUtil.isNetworkStatusOK(getActivity())) {
			new NetTask(msg, params, Books.class).execute();
		} else {
			// Offline, the message still goes out with a null obj, so the handler stops the
			// refresh or load-more indicator and re-enables loading.
			msg.sendToTarget();
			CommonUtil.showToast(getActivity(), "当前网络不可用");
		}
	}
	
	private void fillListData(List<Books> bookList) {
		
		CommonUtil.log(tag, pageNo + "");
		// Example: a reply with pageno 3 and pageCount 3 sets isLastPage to true and moves pageNo
		// to 4, and the handler then turns load-more off.
		if(pageNo == pageCount) {
			isLastPage = true;
		}
		else {
			isLastPage = false;
		}
		pageNo++;
		List<Books> adapterList = ba.getList();
		// This adds to the list the adapter returns; the caller then calls notifyDataSetChanged so
		// the rows are redrawn.
		adapterList.addAll(bookList);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		Books book = (Books) parent.getItemAtPosition(position);
		if (book != null) {
			Intent intent = new Intent(getActivity(), ChapterListActivity.class);
			intent.putExtra("id", book.id);
			getActivity().startActivity(intent);
		}
	}
	
	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {
		
		// 定义宿主引用
		private Fragment fragment = null;
		
		public MyHandler(HongloumengScholarshipFragment hostFragment) {
			// 建立Fragment宿主链接
			fragment = hostFragment;
		}
		
		@Override
		public void handleMessage(Message msg) {

			ResponseBody body = (ResponseBody) msg.obj;
			
			// 判断宿主Activity是否已被释放，或是处在销毁过程中
			if((fragment == null) || (fragment.getActivity()==null))
				return;

			switch (msg.what) {
			case 400:

				if (body != null) {
					if (body.base.errorCode == 0
							&& !JsonNull.INSTANCE.equals(body.base.info)) {
						String jsonStr = body.base.info.toString().trim();
						JSONObject jsonobj = null;
						try {
							jsonobj = new JSONObject(jsonStr);
							List<Books> bookList;
							String listStr = jsonobj.getString("data");
							bookList = CommonUtil.gson
									.fromJson(
											listStr,
											new TypeToken<List<Books>>() {
											}.getType());
							// An empty page leaves both the rows and the paging state untouched
							// and is only logged.
							if (bookList != null && !bookList.isEmpty()) {
								
								pageCount = jsonobj.getInt("pageCount");
								pageNo = jsonobj.getInt("pageno");
								// Old rows are cleared only after a non-empty page 1 arrives, so a
								// refresh that fails keeps the current list on screen.
								ba.getList().clear();
								fillListData(bookList);
								ba.notifyDataSetChanged();
								CommonUtil.showToast(fragment.getActivity(), "刷新成功");
							} else {
								CommonUtil.log(tag, "bookList is empty.");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						CommonUtil.showToast(fragment.getActivity(),
								body.base.errorMsg);
					}
				}
				// This runs for every 400 outcome, including a null body or a parse error, so the
				// refresh header always closes.
				refListView.stopRefresh();

				break;
			case 401:

				if (body != null) {
					if (body.base.errorCode == 0
							&& !JsonNull.INSTANCE.equals(body.base.info)) {
						String jsonStr = body.base.info.toString().trim();
						JSONObject jsonobj = null;
						try {
							jsonobj = new JSONObject(jsonStr);
							List<Books> bookList;
							String listStr = jsonobj.getString("data");
							bookList = CommonUtil.gson
									.fromJson(
											listStr,
											new TypeToken<List<Books>>() {
											}.getType());
							if (bookList != null && !bookList.isEmpty()) {
								
								pageCount = jsonobj.getInt("pageCount");
								pageNo = jsonobj.getInt("pageno");
								// Load-more appends without clearing; an empty or failed page just
								// ends with the indicator stopped.
								fillListData(bookList);
								ba.notifyDataSetChanged();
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

				break;

			default:
				break;
			}

			// Load-more is enabled first and then turned off when isLastPage is set. A failed
			// reply leaves isLastPage as it was, so the previous last-page state still applies.
			refListView.setPullLoadEnable(true);
			
			if(isLastPage) {
				
				refListView.setPullLoadEnable(false);
			}
			
		}

	}


}
