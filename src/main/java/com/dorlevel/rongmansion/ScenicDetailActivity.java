/*
 * Shows one scenic spot by requesting it with the "id" intent extra. It puts the returned title in
 * the header and loads the returned URL into a JavaScript-enabled WebView. The request runs in a
 * NetTask, and its reply comes back as message 220 on the handler, which also hides the progress
 * dialog shown before the request. The back button closes the screen, and the settings button,
 * hidden when opened with fromBarCode, opens SettingsActivity. While visible, the screen registers
 * itself as the application's current activity for iBeacon detection.
 */
package com.dorlevel.rongmansion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlevel.rongmansion.net.ClientParams;
import com.dorlevel.rongmansion.net.NetTask;
import com.dorlevel.rongmansion.net.ResponseBody;
import com.dorlevel.rongmansion.pojo.Scenics;
import com.dorlevel.rongmansion.util.CommonUtil;
import com.dorlevel.rongmansion.util.Const;
import com.dorlevel.rongmansion.util.ProgressUtil;

public class ScenicDetailActivity extends Activity implements View.OnClickListener {
	private final String tag = "ScenicDetailActivity";
	private LinearLayout llBack;
	private LinearLayout llSettings;
	private TextView title;
	private ImageView splitLine;
	private WebView scenicBody;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scenic_detail);
		//返回
		llBack = (LinearLayout) findViewById(R.id.ll_back);
		llBack.setOnClickListener(this);
		//进入设置
		llSettings = (LinearLayout) findViewById(R.id.ll_settings);
		llSettings.setOnClickListener(this);
		// 从二维码进入景点详情时，不显示“进入设置”按钮
		boolean fromBarCode = getIntent().getBooleanExtra("fromBarCode", false);
		if (fromBarCode) {
			llSettings.setVisibility(View.GONE);
		}
		//标题
		title = (TextView) findViewById(R.id.title);
		splitLine = (ImageView) findViewById(R.id.split_line);
		//景点内容
		scenicBody = (WebView) findViewById(R.id.scenic_detail_body);
		scenicBody.getSettings().setJavaScriptEnabled(true);
		scenicBody.setWebViewClient(CommonUtil.webViewClient);
		ClientParams params = new ClientParams();
		params.url = Const.INDEX_URL;
		params.params = "r=view/detail&id="
				+ getIntent().getStringExtra("id");
		CommonUtil.log(tag, params.toString());
		// Without network, no request or progress dialog is started and the handler is never
		// called, so the page stays empty.
		if (CommonUtil.isNetworkStatusOK(this)) {
			ProgressUtil.show(this, "", false);
			new NetTask(handler.obtainMessage(220),
					params, Scenics.class).execute();
		} else {
			CommonUtil.showToast(this, "当前网络不可用");
		}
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
		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is hidden before the switch, so it closes whatever the result or message
			// code.
			ProgressUtil.hide();
			ResponseBody body = (ResponseBody) msg.obj;
			switch (msg.what) {
			case 220:// 景点详情请求的回调消息
				// Only on errorCode 0 is the body used as Scenics, the class given to the NetTask.
				if (body.base.errorCode == 0) {
					Scenics sc = (Scenics)body;
					title.setText(sc.title);
					// The split line appears only together with a loaded title.
					splitLine.setVisibility(View.VISIBLE);
					scenicBody.loadUrl(sc.url);
				} else {
					CommonUtil.showToast(ScenicDetailActivity.this,
							body.base.errorMsg);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onResume() {
		// Setting in onResume and clearing in onPause makes only the screen in front the iBeacon
		// target.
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
		// Cleared only while it still names this screen: after back, the screen below has
		// already set itself in its onResume.
		if (RongmansionApplication.getCurrentActivity() == this)
			RongmansionApplication.setCurrentActivity(null);
		super.onDestroy();
	}
}
