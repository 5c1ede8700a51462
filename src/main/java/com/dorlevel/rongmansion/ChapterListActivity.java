/*
 * Lists the chapters of one book. onCreate requests "book/list" for the intent's "id" through
 * NetTask with code 410. The handler parses the reply's info JSON, shows the book name as the
 * title, reveals the catalogue header and split line, and binds the Gson-parsed chapter list to a
 * ChapterAdapter. Tapping a row opens ChapterDetailActivity with that chapter's id. Back, settings
 * and the lifecycle callbacks behave as on the other screens.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonNull;
import com.google.gson.reflect.TypeToken;
import com.dorlevel.rongmansion.adapter.ChapterAdapter;
import com.dorlevel.rongmansion.net.ClientParams;
import com.dorlevel.rongmansion.net.NetTask;
import com.dorlevel.rongmansion.net.ResponseBody;
import com.dorlevel.rongmansion.pojo.Books;
import com.dorlevel.rongmansion.pojo.Chapters;
import com.dorlevel.rongmansion.util.CommonUtil;
import com.dorlevel.rongmansion.util.Const;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChapterListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private final String tag = "ChapterListActivity";
	
	private LinearLayout llBack;
	private LinearLayout llSettings;
	
	private TextView title;
	private TextView catalogue;
	private ImageView splitLine;
	private ListView lvChapter;
	
	/**
	 * This list is replaced wholesale by the parsed list on each successful reply, and that new
	 * list is the one handed to the adapter.
	 */
	private List<Chapters> chapterList = new ArrayList<Chapters>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chapter_list);
		
		llBack = (LinearLayout)findViewById(R.id.ll_back);
		llBack.setOnClickListener(this);
		
		llSettings = (LinearLayout)findViewById(R.id.ll_settings);
		llSettings.setOnClickListener(this);
		
		title = (TextView)findViewById(R.id.title);
		catalogue = (TextView) findViewById(R.id.catalogue);
		splitLine = (ImageView) findViewById(R.id.lv_top_split_line);
		
		lvChapter = (ListView)findViewById(R.id.chapter_lv);
		lvChapter.setOnItemClickListener(this);
		
		ClientParams params = new ClientParams();
		params.url=Const.INDEX_URL;
		params.params = "r=book/list&id=" + getIntent().getStringExtra("id");
		
		CommonUtil.log(tag, params.toString());
		// No spinner is shown for this request, so the handler has nothing to hide.
		if(CommonUtil.isNetworkStatusOK(this)) {
			new NetTask(handler.obtainMessage(410), params, Books.class).execute();
			
		}
		else {
			CommonUtil.showToast(this, "当前网络不可用");
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {  
	    @Override  
	    public void handleMessage(Message msg) {  
	    	
	        ResponseBody body = (ResponseBody) msg.obj;
	        
	        switch (msg.what) {
			case 410:
				
				// A null body is dropped silently, with no toast and no change to the screen.
				if(body != null) {
					// Success requires both errorCode 0 and an info that is not JSON null; in
					// every other case the server's errorMsg is shown as a toast.
					if(body.base.errorCode == 0 && !JsonNull.INSTANCE.equals(body.base.info)) {
						// info is a Gson element, so it is turned back into text before org.json
						// reads its "book" and "data" fields.
						String jsonStr = body.base.info.toString().trim();
						JSONObject jsonobj = null;
						try {
							jsonobj = new JSONObject(jsonStr);
							
							title.setText(jsonobj.getString("book"));
							catalogue.setVisibility(View.VISIBLE);
							splitLine.setVisibility(View.VISIBLE);
							String listStr = jsonobj.getString("data");
							// "data" is read as a string and parsed with a TypeToken, which keeps
							// the List<Chapters> element type that a plain class literal would
							// lose.
							chapterList = CommonUtil.gson.fromJson(listStr, new TypeToken<List<Chapters>>() {}.getType());
							
							ChapterAdapter ca = new ChapterAdapter(ChapterListActivity.this, chapterList);
							lvChapter.setAdapter(ca);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					else {
						CommonUtil.showToast(ChapterListActivity.this, body.base.errorMsg);
					}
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// The row item is cast to Chapters, so the adapter's getItem must return the chapter for
		// that position; its id becomes the "id" extra that the detail screen sends to the server.
		Chapters chapter = (Chapters)parent.getItemAtPosition(position);
		
		Intent intent = new Intent(this, ChapterDetailActivity.class);
		intent.putExtra("id", chapter.id);
		startActivity(intent);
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
