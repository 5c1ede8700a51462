/*
 * Shows one chapter of a book. onCreate reads the "id" extra and requests "book/detail" through
 * NetTask with message code 420, showing a spinner first. The handler hides the spinner, fills the
 * book, author and title labels, and loads the chapter's URL into a WebView with JavaScript
 * enabled. The back bar closes the screen and the settings bar opens SettingsActivity, while
 * onResume and onPause keep RongmansionApplication's current-activity slot pointing at this screen
 * only while it is in front.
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
import com.dorlevel.rongmansion.pojo.Chapters;
import com.dorlevel.rongmansion.util.CommonUtil;
import com.dorlevel.rongmansion.util.Const;
import com.dorlevel.rongmansion.util.ProgressUtil;

public class ChapterDetailActivity extends Activity implements View.OnClickListener {
	
	private final String tag = "ChapterDetailActivity";
	
	private LinearLayout llBack;
	private LinearLayout llSettings;
	
	private TextView book;
	private TextView author;
	private TextView title;
	private WebView chapterBody;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chapter_detail);
		
		llBack = (LinearLayout)findViewById(R.id.ll_back);
		llBack.setOnClickListener(this);
		
		llSettings = (LinearLayout)findViewById(R.id.ll_settings);
		llSettings.setOnClickListener(this);
		
		book = (TextView)findViewById(R.id.book);
		author = (TextView)findViewById(R.id.author);
		title = (TextView)findViewById(R.id.title);
		
		chapterBody = (WebView)findViewById(R.id.chapter_detail_body);
		chapterBody.getSettings().setJavaScriptEnabled(true);
		chapterBody.setWebViewClient(CommonUtil.webViewClient);
		
		ClientParams params = new ClientParams();
		params.url = Const.INDEX_URL;
		// The id is taken from the launching intent, as ChapterListActivity puts it; Java string
		// concatenation turns a missing extra into "id=null".
		params.params = "r=book/detail&id=" + getIntent().getStringExtra("id");
		
		CommonUtil.log(tag, params.toString());
		
		// Offline, no spinner is shown and no request is sent, so the labels and WebView keep
		// their layout defaults.
		if(CommonUtil.isNetworkStatusOK(this)) {
			ProgressUtil.show(this, "", false);
			new NetTask(handler.obtainMessage(420), params, Chapters.class).execute();
		}
		else {
			CommonUtil.showToast(this, "当前网络不可用");
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {  
	    @Override  
	    public void handleMessage(Message msg) {  
	    	
	    	ProgressUtil.hide();
	        ResponseBody body = (ResponseBody) msg.obj;
	        
	        switch (msg.what) {
			// 420 matches the code given to obtainMessage in onCreate, so only the reply to that
			// request is handled here.
			case 420:
				
				// An errorCode of 0 means success; the cast to Chapters matches the response class
				// that was handed to NetTask.
				if(body.base.errorCode == 0) {
					Chapters chapter = (Chapters)body;
					
					book.setText(chapter.book);
					author.setText(chapter.author);
					// The author label becomes visible only once real data has arrived.
					author.setVisibility(View.VISIBLE);
					title.setText(chapter.title);
					
					chapterBody.loadUrl(chapter.url);
				}
				else {
					CommonUtil.showToast(ChapterDetailActivity.this, body.base.errorMsg);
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
		case R.id.ll_back:
			finish();
			break;
		case R.id.ll_settings:
			startActivity(new Intent(this, SettingsActivity.class));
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
}
