/*
 * Hosts five tab fragments under a RadioGroup. At start it either opens the information tab and
 * starts the iBeacon scanning service, or opens the scenic tab when ScanIbeaconService has left a
 * beacon in its static bleinfoSendRequest. Tabs are swapped by hiding the current fragment and
 * adding or showing the chosen one, tracked in the static currentFragment. A beacon arriving with
 * a new intent reaches the scenic fragment at once, or on the next onResume through
 * isToScenicFragment when another tab is showing. Destroying the activity stops the scanning
 * service.
 */
package com.dorlevel.rongmansion;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dorlevel.rongmansion.pojo.BLEInfo;
import com.dorlevel.rongmansion.service.ScanIbeaconService;
import com.dorlevel.rongmansion.util.CommonUtil;
import com.dorlevel.rongmansion.util.Const;

public class MainActivity extends FragmentActivity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	private final String tag = "MainActivity";

	private static final int REQUEST_ENABLE_BT = 1;

	private RadioGroup rg;

	private RadioButton rbInformation;

	private LinearLayout llBack;

	private LinearLayout llSettings;

	private InformationFragment infoFragment;

	/**
	 * Public and static, so it is reachable without the activity instance; each onCreate replaces
	 * it.
	 */
	public static ScenicFragment scenicFragment;

	private GuideFragment guideFragment;

	private HongloumengScholarshipFragment hlmsFragment;

	private MoreFragment moreFragment;

	private FragmentManager fragmentManager;

	/**
	 * Tab being shown; switchFragment hides it before showing another.
	 */
	public static Fragment currentFragment;

	private BLEInfo bleInfo;

	private RadioButton rbScenic;

	private NotificationManager notificationManager;

	@Override
	protected void onNewIntent(Intent intent) {
		CommonUtil.log(tag, "onNewIntent");
		setIntent(intent);
		// The beacon comes from the service's static field, not from the intent's extras.
		bleInfo = ScanIbeaconService.bleinfoSendRequest;
		if (bleInfo != null) {
			CommonUtil.log(tag, "onNewIntent" + bleInfo.toString());
			if (!(currentFragment instanceof ScenicFragment)) {
				// Deferred: onResume, which runs after this method as the activity returns to the
				// front, switches the tab and sends the request.
				isToScenicFragment = true;
			} else {
				// Already on the scenic tab, so the check swaps no fragments and the request is
				// sent at once.
				rbScenic.setChecked(true);
				scenicFragment.sendRequestWithIbeaconManual(bleInfo);
				isToScenicFragment = false;
			}
		}
		super.onNewIntent(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CommonUtil.log(tag, "onCreate");
		// The tab fragments are made anew below, so those saved with an earlier instance are not
		// restored beside them. The checked tab comes back with the views' state.
		super.onCreate(null);
		setContentView(R.layout.activity_main);

		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		llBack = (LinearLayout) findViewById(R.id.ll_back);
		llBack.setVisibility(View.GONE);
		llSettings = (LinearLayout) findViewById(R.id.ll_settings);
		llSettings.setOnClickListener(this);

		fragmentManager = getSupportFragmentManager();

		// All five fragments are created up front, but only the information one is added here;
		// switchFragment adds each other one on its first selection.
		infoFragment = new InformationFragment();
		scenicFragment = new ScenicFragment();
		guideFragment = new GuideFragment();
		hlmsFragment = new HongloumengScholarshipFragment();
		moreFragment = new MoreFragment();

		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.add(R.id.body, infoFragment, "information").commit();
		// Set before any radio button is checked, so checking rb_information in the no-beacon
		// branch finds it already current and does nothing.
		currentFragment = infoFragment;

		rg = (RadioGroup) findViewById(R.id.rg);
		rg.setOnCheckedChangeListener(this);

		rbInformation = (RadioButton) findViewById(R.id.rb_information);
		rbScenic = (RadioButton) findViewById(R.id.rb_scenic);

		bleInfo = ScanIbeaconService.bleinfoSendRequest;

		if (bleInfo == null) {
			CommonUtil.log(tag, "bleInfo null");
			// 无指定iBeacon传递，首先打开信息推送Fragment
			rbInformation.setChecked(true);
			// 如果SDK版本不支持蓝牙4.0，则不开启扫描iBeacon服务
			if (CommonUtil.isAPIgt18(this)) {
				CommonUtil.log(tag, "API >= 18");
				if (CommonUtil.isSupportBLE(this)) {
					CommonUtil.log(tag, "support ble");
					// 设备支持蓝牙4.0，打开设备蓝牙，开启扫描iBeacon服务
					BluetoothAdapter bluetoothAdapter = BluetoothAdapter
							.getDefaultAdapter();
					if (bluetoothAdapter == null
							|| !bluetoothAdapter.isEnabled()) {
						CommonUtil.log(tag,
								"bluetoothAdapter null || bluetoothAdapter enable no");
						// 提示用户打开蓝牙
						Intent enableBtIntent = new Intent(
								BluetoothAdapter.ACTION_REQUEST_ENABLE);
						// Scanning waits for the user's answer; onActivityResult starts the
						// service only if it is accepted.
						startActivityForResult(enableBtIntent,
								REQUEST_ENABLE_BT);
					} else {
						CommonUtil.log(tag, "bluetoothAdapter ok");
						// 用户已经打开蓝牙
						if (!CommonUtil
								.isServiceRunning(this,
										"com.dorlevel.rongmansion.service.ScanIbeaconService")) {
							CommonUtil.log(tag, "蓝牙已经打开，扫描还未启动");
							// 用户已经打开蓝牙，但是蓝牙扫描服务还没开启
							startService(new Intent(this,
									ScanIbeaconService.class));

						} else {
							// 已经开启扫描服务，不操作
							CommonUtil.log(tag, "蓝牙扫描服务已经启动");
						}

					}

				}

			}

		} else {
			// 交给景点Fragment处理

			Bundle bundle = new Bundle();
			bundle.putSerializable("bleInfo", bleInfo);
			// Arguments are set before the tab is checked, because checking it adds the fragment
			// and arguments cannot be set on a fragment that is already active.
			scenicFragment.setArguments(bundle);
			rbScenic.setChecked(true);
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_information:
			// 信息推送
			switchFragment(infoFragment);
			break;

		case R.id.rb_scenic:
			// 景区
			notificationManager.cancel(Const.NOTIFICATION_ID);
			switchFragment(scenicFragment);
			break;
		case R.id.rb_guide:
			// 导览
			switchFragment(guideFragment);
			break;
		case R.id.rb_hongloumeng_scholarship:
			// 红学
			switchFragment(hlmsFragment);
			break;
		case R.id.rb_more:
			// 更多
			switchFragment(moreFragment);
			break;

		default:
			break;
		}
	}

	private void switchFragment(Fragment to) {
		// Selecting the tab already shown does nothing. Hidden fragments stay added, so their
		// views and state survive tab changes.
		if (currentFragment != to) {
			FragmentTransaction ft = fragmentManager.beginTransaction();

			if (!to.isAdded()) {
				ft.hide(currentFragment).add(R.id.body, to).commit();
			} else {
				ft.hide(currentFragment).show(to).commit();
			}

			currentFragment = to;

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_settings:
			startActivity(new Intent(this, SettingsActivity.class));
			break;
		}

	}

	@Override
	protected void onDestroy() {
		CommonUtil.log(tag, "onDestroy");
		// 销毁服务
		if (CommonUtil.isServiceRunning(this,
				"com.dorlevel.rongmansion.service.ScanIbeaconService")) {
			CommonUtil.log(tag, "蓝牙扫描服务在启动状态");
			stopService(new Intent(this, ScanIbeaconService.class));
		}
		// Clears the registration without checking that this is still the current activity.
		RongmansionApplication.setCurrentActivity(null);
		super.onDestroy();
	}

	/**
	 * Set by onNewIntent when a beacon arrives while another tab is shown; onResume consumes and
	 * resets it, and bleInfo is non-null whenever it is true.
	 */
	private boolean isToScenicFragment = false;

	@Override
	protected void onResume() {
		RongmansionApplication.setCurrentActivity(this);
		if (isToScenicFragment) {
			CommonUtil.log(tag, "onResume" + bleInfo.toString());
			rbScenic.setChecked(true);
			scenicFragment.sendRequestWithIbeaconManual(bleInfo);
			isToScenicFragment = false;
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		RongmansionApplication.setCurrentActivity(null);
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A refusal, or any other request code, starts nothing, so no scanning runs until the
		// activity is created again.
		if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
			CommonUtil.log(tag, "用户已经同意打开蓝牙");
			startService(new Intent(this, ScanIbeaconService.class));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
