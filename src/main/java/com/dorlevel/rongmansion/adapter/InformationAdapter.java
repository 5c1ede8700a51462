/*
 * Feeds a list view whose first row is a header view set from outside and whose remaining rows
 * show information entries, so list index i appears at position i + 1. Two view types keep the
 * list view from recycling the header as an entry row, or an entry row as the header. Entry rows
 * reuse a holder cached in the view tag, load the image asynchronously and show an extra image
 * only for entries of type 2. The header starts as an empty placeholder view until
 * setFirstItemView replaces it.
 */
package com.dorlevel.rongmansion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlevel.autoscrollviewpager.AutoScrollViewPager;
import com.dorlevel.rongmansion.R;
import com.dorlevel.rongmansion.pojo.Information;
import com.dorlevel.rongmansion.util.CommonUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class InformationAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private Context context;
	private List<Information> list = new ArrayList<Information>();
	
	private final int TYPE_COUNT = 2;
	private final int FIRST_TYPE = 0;
	private final int OTHERS_TYPE = 1;
	private int currentType;
	/**
	 * Returned as-is for position 0; this adapter never inflates or binds it.
	 */
	private View firstItemView;
	
	public InformationAdapter(Context context) {
		this.context = context;
		layoutInflater = LayoutInflater.from(this.context);
		
		firstItemView = new View(this.context);
	}

	public List<Information> getList() {
		return list;
	}

	public void setList(List<Information> list) {
		this.list = list;
	}
	
	public View getFirstItemView() {
		return firstItemView;
	}

	public void setFirstItemView(View firstItemView) {
		this.firstItemView = firstItemView;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}
	
	@Override
	public int getItemViewType(int position) {
		return position == 0 ? FIRST_TYPE : OTHERS_TYPE;
	}

	@Override
	public int getCount() {
		// An empty list yields no rows at all, header included; otherwise the header adds one row,
		// so 4 entries give 5 rows.
		return list.size() == 0 ? 0 : (list.size() + 1);
	}

	@Override
	public Object getItem(int position) {
		// Positions are offset by the header row, so position 1 maps to list index 0; the header row
		// has no item.
		return position == 0 ? null : list.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// currentType is overwritten on every call and read only within the same call.
		currentType = getItemViewType(position);
		
		// The first row is the externally supplied header view
		if (currentType == FIRST_TYPE) {
			return firstItemView;
		} else {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.information_lv_item, null);

				viewHolder = new ViewHolder();
				viewHolder.img = (ImageView) convertView.findViewById(R.id.info_lv_item_img);
				viewHolder.title = (TextView) convertView.findViewById(R.id.info_lv_item_title);
				viewHolder.brief = (TextView) convertView.findViewById(R.id.info_lv_item_brief);
				viewHolder.activity = (ImageView) convertView.findViewById(R.id.info_lv_item_activity);
				convertView.setTag(viewHolder);
			} else{
				viewHolder = (ViewHolder) convertView.getTag();
			}

			
			// Undoes the header offset, so position 3 binds list index 2.
			Information info = list.get(position - 1);
			
			ImageLoader.getInstance().displayImage(info.imgurl, viewHolder.img, CommonUtil.options);
			viewHolder.title.setText(info.title);
			viewHolder.brief.setText(info.brief);
			// Visibility is set in both branches because a recycled row may still carry the
			// previous entry's setting.
			if (info.type == 2 /* 活动 */) {
				viewHolder.activity.setVisibility(View.VISIBLE);
			} else {
				viewHolder.activity.setVisibility(View.GONE);
			}
			
			return convertView;
		}
	}
	
	class FirstItemViewHolder {
		public AutoScrollViewPager viewPager;
		public TextView index;
	}

	class ViewHolder {
		public ImageView img;
		public TextView title;
		public TextView brief;
		public ImageView activity;
	}
}
