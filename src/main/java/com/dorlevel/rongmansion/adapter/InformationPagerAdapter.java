/*
 * Binds information entries to the pages of a view pager whose page views are recycled; each page
 * shows an image and the entry title and opens a detail screen when tapped. In infinite-loop mode
 * the page count becomes Integer.MAX_VALUE and positions wrap onto the list by remainder, so the
 * pager can keep scrolling in one direction. setInfiniteLoop returns the adapter itself, so it can
 * be chained after the constructor.
 */
package com.dorlevel.rongmansion.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlevel.rongmansion.InformationDetailActivity;
import com.dorlevel.rongmansion.R;
import com.dorlevel.rongmansion.pojo.Information;
import com.dorlevel.rongmansion.util.CommonUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class InformationPagerAdapter extends RecyclingPagerAdapter {
	private LayoutInflater layoutInflater;
	private Context context;
	private List<Information> list = new ArrayList<Information>();
	private boolean isInfiniteLoop;
	
	public InformationPagerAdapter(Context context, List<Information> list) {
		this.context = context;
		layoutInflater = LayoutInflater.from(this.context);
		
		this.list = list;
		isInfiniteLoop = false;
	}

	@Override
	public int getCount() {
		return isInfiniteLoop ? Integer.MAX_VALUE : list.size();
	}
	
	/**
	 * get really position
	 */
	public int getPosition(int position) {
		// With 3 entries and looping on, pager position 7 maps to entry 1 (7 % 3); with looping
		// off the position comes back unchanged.
		return isInfiniteLoop ? position % list.size() : position;
	}

	@Override
	public View getView(int position, View view, ViewGroup container) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = layoutInflater.inflate(R.layout.information_header_item, null);
			holder.imageView = (ImageView) view.findViewById(R.id.information_header_item_img);
			holder.brief = (TextView) view.findViewById(R.id.information_header_item_title);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		// The remainder is taken even when looping is off, where positions are already below the
		// list size and stay unchanged.
		Information info = list.get(position % list.size());
		
		ImageLoader.getInstance().displayImage(info.imgurl, holder.imageView, CommonUtil.options);
		holder.brief.setText(info.title);
		// A new listener is attached on every bind, so a recycled page opens the entry it
		// currently shows rather than an earlier one.
		view.setOnClickListener(new OnInfoClickListener(info.id));

		return view;
	}
	
	class ViewHolder {
		ImageView imageView;
		TextView brief;
	}
	
	public boolean isInfiniteLoop() {
		return isInfiniteLoop;
	}

	public InformationPagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}
	
	private class OnInfoClickListener implements View.OnClickListener {
		private String id;
		
		public OnInfoClickListener(String id) {
			this.id = id;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, InformationDetailActivity.class);
			// The detail screen receives a query string built from the entry id under the extra
			// key params.
			intent.putExtra("params", "r=info/detail&id=" + id);
			context.startActivity(intent);
		}
		
	}
}
