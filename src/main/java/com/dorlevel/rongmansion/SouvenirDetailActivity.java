/*
 * Detail screen for one souvenir whose id arrives as the "id" intent extra. onCreate sends a
 * NetTask request for that id, and the reply comes back to the handler as message 510. On success
 * the handler loads the image and fills the text fields, and only then makes the labels and split
 * line visible. The settings entry opens SettingsActivity, and the lifecycle methods register this
 * screen with RongmansionApplication while it is resumed.
 */
package com.dorlevel.rongmansion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlevel.rongmansion.net.ClientParams;
import com.dorlevel.rongmansion.net.NetTask;
import com.dorlevel.rongmansion.net.ResponseBody;
import com.dorlevel.rongmansion.pojo.Souvenirs;
import com.dorlevel.rongmansion.util.CommonUtil;
import com.dorlevel.rongmansion.util.Const;
import com.dorlevel.rongmansion.util.ProgressUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SouvenirDetailActivity extends Activity implements View.OnClickListener {

	private LinearLayout llBack;
	private ImageView img;
	private TextView name;
	private TextView price;
	private ImageView splitLine;
	private TextView priceText;
	private TextView detailText;
	private TextView content;
	private TextView buywayText;
	private TextView buyhow;
	private LinearLayout llSettings;
	private final String tag = "SouvenirDetailActivity";

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressUtil.hide();
			final ResponseBody body = (ResponseBody) msg.obj;

			switch (msg.what) {
			case 510:
				if (body.base.errorCode == 0) {
					// The cast holds because the request passes Souvenirs.class to NetTask.
					Souvenirs souvenir = (Souvenirs) body;
					ImageLoader.getInstance().displayImage(souvenir.imgurl, img, CommonUtil.options);
					name.setText(souvenir.name);
					// Appending "" turns the price into a String, so setText shows it as text.
					price.setText(souvenir.price + "");
					content.setText(souvenir.content);
					buyhow.setText(souvenir.buyhow);
					// The labels and split line are shown only after a successful reply. An error
					// leaves them as the layout set them.
					splitLine.setVisibility(View.VISIBLE);
					priceText.setVisibility(View.VISIBLE);
					detailText.setVisibility(View.VISIBLE);
					buywayText.setVisibility(View.VISIBLE);
				} else {
					CommonUtil.showToast(SouvenirDetailActivity.this, body.base.errorMsg);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_souvenir_detail);
		llBack = (LinearLayout) findViewById(R.id.ll_back);
		llBack.setOnClickListener(this);
		llSettings = (LinearLayout) findViewById(R.id.ll_settings);
		llSettings.setOnClickListener(this);
		img = (ImageView) findViewById(R.id.souvenir_img);
		name = (TextView) findViewById(R.id.souvenir_name);
		price = (TextView) findViewById(R.id.souvenir_price);
		content = (TextView) findViewById(R.id.souvenir_detail);
		buyhow = (TextView) findViewById(R.id.souvenir_buyway);
		splitLine = (ImageView) findViewById(R.id.split_line);
		priceText = (TextView) findViewById(R.id.price_text);
		detailText = (TextView) findViewById(R.id.detail_text);
		buywayText = (TextView) findViewById(R.id.buyway_text);

		ClientParams params = new ClientParams();
		params.url = Const.INDEX_URL;
		// The id is appended as it came in the intent. A missing extra becomes the text "null" in
		// the query.
		params.params = "r=souvenir/detail&id=" + getIntent().getStringExtra("id");
		CommonUtil.log(tag, params.toString());

		// Without a network only a toast is shown, and no request is made.
		if (CommonUtil.isNetworkStatusOK(this)) {
			ProgressUtil.show(this, "", false);
			new NetTask(handler.obtainMessage(510), params, Souvenirs.class).execute();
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
			break;
		default:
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
		// The current activity is cleared only if it still points to this screen, so a newer
		// registration is left alone.
		if (RongmansionApplication.getCurrentActivity() == this)
			RongmansionApplication.setCurrentActivity(null);
		super.onDestroy();
	}
}
