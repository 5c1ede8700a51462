/*
 * Shows one information item. On creation it sends the query string from the "params" extra to the
 * index URL. The handler then fills the title, a time-and-source banner and a WebView from the
 * returned Information. A progress dialog covers the request and is hidden by whichever message
 * comes back. While in front, the activity registers itself with RongmansionApplication as the
 * current activity.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlevel.rongmansion.net.ClientParams;
import com.dorlevel.rongmansion.net.NetTask;
import com.dorlevel.rongmansion.net.ResponseBody;
import com.dorlevel.rongmansion.pojo.Information;
import com.dorlevel.rongmansion.util.CommonUtil;
import com.dorlevel.rongmansion.util.Const;
import com.dorlevel.rongmansion.util.ProgressUtil;

public class InformationDetailActivity extends Activity implements
		View.OnClickListener {

	private final String tag = "InformationDetailActivity";

	private LinearLayout llBack;

	private LinearLayout llSettings;

	private TextView tTitle;

	private TextView tMiddleBanner;

	private WebView informationBody;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			ProgressUtil.hide();
			ResponseBody response = (ResponseBody) msg.obj;
			switch (msg.what) {
			// 120 is the tag the request in onCreate is sent with. A null response changes nothing
			// on screen, and a nonzero errorCode toasts the server's errorMsg.
			case 120:
				if (response != null) {
					if (response.base.errorCode == 0) {
						// The request was made with Information.class, so on success the response
						// object itself is the Information.
						Information infor = (Information) response;
						tTitle.setText(infor.title);
						// The banner joins the time and author with a tab and a source label, and
						// it becomes visible only once a successful reply has filled it.
						tMiddleBanner.setText(infor.time + "\t来源：" + infor.author);
						tMiddleBanner.setVisibility(View.VISIBLE);
						// The body is loaded from the item's url, not from text in the reply;
						// JavaScript and the shared WebViewClient were set up in onCreate.
						informationBody.loadUrl(infor.url);
					} else {
						CommonUtil.showToast(InformationDetailActivity.this,
								response.base.errorMsg);
					}
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information_detail);
		llBack = (LinearLayout) findViewById(R.id.ll_back);
		llBack.setOnClickListener(this);
		llSettings = (LinearLayout) findViewById(R.id.ll_settings);
		llSettings.setOnClickListener(this);
		tTitle = (TextView) findViewById(R.id.title);
		tMiddleBanner = (TextView) findViewById(R.id.middle_banner);
		informationBody = (WebView) findViewById(R.id.information_detail_body);
		informationBody.getSettings().setJavaScriptEnabled(true);
		informationBody.setWebViewClient(CommonUtil.webViewClient);

		ClientParams cp = new ClientParams();
		cp.url = Const.INDEX_URL;
		// The extra holds a full query such as "r=info/detail&id=..." and is sent as is.
		cp.params = getIntent().getStringExtra("params");
		CommonUtil.log(tag, cp.toString());
		// Without a network no request is made, so no message reaches the handler and the screen
		// keeps its layout defaults.
		if (CommonUtil.isNetworkStatusOK(this)) {
			ProgressUtil.show(InformationDetailActivity.this,"", false);
			new NetTask(handler.obtainMessage(120),
					cp, Information.class).execute();
		} else
			CommonUtil.showToast(this, "当前网络不可用");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			InformationDetailActivity.this.finish();
			break;
		case R.id.ll_settings:
			InformationDetailActivity.this.startActivity(new Intent(
					InformationDetailActivity.this, SettingsActivity.class));
			break;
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
		// Only clears the registration if no other activity has set itself as current since
		// onPause.
		if (RongmansionApplication.getCurrentActivity() == this)
			RongmansionApplication.setCurrentActivity(null);
		super.onDestroy();
	}
}
