/*
 * Collects a feedback message and an email address and posts them to the "mobile/opinion" action.
 * Submitting checks that both fields are non-blank and that the email fits a pattern. It then adds
 * the device name and SDK level, URL-encodes the user text, and sends everything through NetTask
 * with code 610 behind a spinner. The handler hides the spinner and shows the server's errorMsg.
 * The settings bar is hidden on this screen, and touching outside the inputs dismisses the
 * keyboard.
 */
package com.dorlevel.rongmansion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dorlevel.rongmansion.net.ClientParams;
import com.dorlevel.rongmansion.net.NetTask;
import com.dorlevel.rongmansion.net.ResponseBody;
import com.dorlevel.rongmansion.pojo.AppUpdate;
import com.dorlevel.rongmansion.util.CommonUtil;
import com.dorlevel.rongmansion.util.Const;
import com.dorlevel.rongmansion.util.ProgressUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedbackActivity extends Activity implements View.OnClickListener {
	
	private final String tag = "FeedbackActivity";
	
	private LinearLayout llBack;
	private LinearLayout llSettings;
	private EditText eInfo;
	private EditText eEmail;
	private Button bSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		
		llBack = (LinearLayout)findViewById(R.id.ll_back);
		llBack.setOnClickListener(this);
		
		llSettings = (LinearLayout)findViewById(R.id.ll_settings);
		// The settings bar is hidden here, so no click listener is attached to it.
		llSettings.setVisibility(View.GONE);
		
		eInfo = (EditText)findViewById(R.id.e_info);
		
		eEmail = (EditText)findViewById(R.id.e_email);
		
		bSubmit = (Button)findViewById(R.id.b_submit);
		bSubmit.setOnClickListener(this);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	    	
	    	ProgressUtil.hide();
	        ResponseBody body = (ResponseBody) msg.obj;
	        
	        switch (msg.what) {
			case 610:
				
				if(body != null) {
					// errorMsg is shown whatever the errorCode, so the same toast reports both
					// success and failure.
					CommonUtil.showToast(FeedbackActivity.this, body.base.errorMsg);
				}
				
				break;
			default:
				break;
			}
	        
	        super.handleMessage(msg);
	    }
	};

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.b_submit:
			String infoStr = eInfo.getText().toString().trim();
			// The text is trimmed before this check, so a message made only of spaces is rejected.
			if(CommonUtil.isBlank(infoStr)) {
				CommonUtil.showToast(this, "留言内容不能为空");
				return;
			}
			String emailStr = eEmail.getText().toString().trim();
			if(CommonUtil.isBlank(emailStr)) {
				CommonUtil.showToast(this, "电子邮箱不能为空");
				return;
			}
			else {
				Pattern pattern = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
				Matcher mc = pattern.matcher(emailStr);
				if(!mc.matches()){
					CommonUtil.showToast(this, "电子邮箱格式不正确");
					return;
				}
			}
			
			String device = android.os.Build.DEVICE;
			// Build.VERSION.SDK gives the API level as a string.
			String sysversion = android.os.Build.VERSION.SDK;
			
			ClientParams params = new ClientParams();
			params.url = Const.INDEX_URL;
			// Only the email and info values go through Uri.encode; device and sysversion are
			// appended unencoded.
			params.params = "r=mobile/opinion&device=" + device + "&sysversion=" + sysversion + "&email=" + Uri.encode(emailStr) + "&info=" + Uri.encode(infoStr);
			
			CommonUtil.log(tag, params.toString());
			if(CommonUtil.isNetworkStatusOK(this)) {
				ProgressUtil.show(this, "", false);
				// AppUpdate is only the response class passed to NetTask; the handler reads
				// nothing from the reply except its base errorMsg.
				new NetTask(handler.obtainMessage(610), params, AppUpdate.class).execute();
			}
			else {
				CommonUtil.showToast(this, "当前网络不可用");
			}
			break;
		case R.id.ll_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
    protected void onResume() {
        // 获得当前打开的activity
        RongmansionApplication.setCurrentActivity(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // 清除当前打开的activity
        RongmansionApplication.setCurrentActivity(null);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // 清理当前activity
        if (RongmansionApplication.getCurrentActivity() == this)
            RongmansionApplication.setCurrentActivity(null);
        super.onDestroy();
    }
    
    @Override
	public boolean onTouchEvent(MotionEvent event) {
    	
    	// Activity.onTouchEvent receives only touches that no view consumed, so tapping empty
    	// space hides the keyboard. The window token of each field is passed, and either one can
    	// close it.
    	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow(eInfo.getWindowToken(), 0);
    	imm.hideSoftInputFromWindow(eEmail.getWindowToken(), 0);

    	return super.onTouchEvent(event);
    }
}
