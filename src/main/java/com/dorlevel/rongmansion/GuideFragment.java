/*
 * Shows a zoomable map image. onCreateView shows a spinner and decodes the map drawable on a
 * background thread. The thread then messages the handler, which runs on the main thread, sets the
 * bitmap, refreshes the PhotoViewAttacher and hides the spinner. onDestroy recycles the bitmap.
 */
package com.dorlevel.rongmansion;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorlevel.rongmansion.util.CommonUtil;
import com.dorlevel.rongmansion.util.ProgressUtil;

import uk.co.senab.photoview.PhotoViewAttacher;

public class GuideFragment extends Fragment {

	private final String tag = "GuideFragment";
	private ImageView map;
	/**
	 * The decode thread writes this field and the handler reads it; sending the message after the
	 * write is what orders the two.
	 */
	private Bitmap bm;
	private PhotoViewAttacher attacher;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			map.setImageBitmap(bm);

			// The attacher needs update() after the image changes so that its zoom matrix fits the
			// new bitmap.
			attacher.update();
			
			ProgressUtil.hide();

			super.handleMessage(msg);
		}
	};
	public GuideFragment() {
		
		CommonUtil.log(tag, tag);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_guide, container, false);
		
		map = (ImageView)view.findViewById(R.id.guide_img);
		attacher = new PhotoViewAttacher(map);
		
		CommonUtil.log(tag, attacher.toString());

		ProgressUtil.show(getActivity(),"",false);

		// Decode the map off the UI thread, then show it via the handler
		new Thread(new Runnable() {

			@Override
			public void run() {
				bm = BitmapFactory.decodeResource(getResources(), R.drawable.rongmansion_map);
				// The handler does not check the value 300; any message it receives triggers the
				// display.
				handler.sendEmptyMessage(300);
			}
		}).start();

		return view;
	}

	@Override
	public void onDestroy() {
		
		CommonUtil.log(tag, "onDestroy");
		if (bm != null) {
			// Recycling frees the pixel memory at once, and nulling the field keeps later code
			// away from the recycled bitmap.
			bm.recycle();
			bm = null;
		}
		super.onDestroy();
	}
}
