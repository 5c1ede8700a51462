/*
 * Feeds a list view of scenic entries in which position 0 uses a separate header layout and every
 * later row uses the shared item layout, both showing image, title and brief. There is no extra
 * row: the header displays list entry 0 itself, so the row count equals the list size. Declaring
 * two view types makes the list view pass each branch only recycled views of that branch's own
 * layout, which keeps the tag casts to the two holder classes valid.
 */
package com.dorlevel.rongmansion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlevel.rongmansion.R;
import com.dorlevel.rongmansion.pojo.Scenics;
import com.dorlevel.rongmansion.util.CommonUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ScenicAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private Context context;
	private List<Scenics> list = new ArrayList<Scenics>();
	
	private final int TYPE_COUNT = 2;
	private final int FIRST_TYPE = 0;
	private final int OTHERS_TYPE = 1;
	private int currentType;
	
	public ScenicAdapter(Context context) {
		this.context = context;
		layoutInflater = LayoutInflater.from(this.context);
	}

	public List<Scenics> getList() {
		return list;
	}

	public void setList(List<Scenics> list) {
		this.list = list;
	}
	
	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Only position 0 gets the header type; with an empty list the count is 0 and no row is
		// requested.
		return position == 0 ? FIRST_TYPE : OTHERS_TYPE;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions map directly to list indices, header included.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FirstViewHolder fvh = null;
		ViewHolder vh = null;
		currentType = getItemViewType(position);
		if (currentType == FIRST_TYPE) {
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.scenic_lv_header, null);
				
				fvh = new FirstViewHolder();
				fvh.img = (ImageView) convertView.findViewById(R.id.scenic_lv_header_img);
				fvh.title = (TextView) convertView.findViewById(R.id.scenic_lv_header_title);
				fvh.brief = (TextView) convertView.findViewById(R.id.scenic_lv_header_brief);
				
				// The header row's tag holds a FirstViewHolder and the other rows' tags hold a
				// ViewHolder; a view reaching the wrong branch would make the cast there fail.
				convertView.setTag(fvh);
			} else {
				fvh = (FirstViewHolder) convertView.getTag();
			}
			
			Scenics scenic = list.get(position);
			
			ImageLoader.getInstance().displayImage(scenic.imgurl, fvh.img, CommonUtil.options);
			fvh.title.setText(scenic.title);
			fvh.brief.setText(scenic.brief);
		} else {
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.scenic_souvenir_lv_item, null);
				
				vh = new ViewHolder();
				vh.img = (ImageView) convertView.findViewById(R.id.scenic_souvenir_lv_item_img);
				// The item layout's name view holds the title field.
				vh.title = (TextView) convertView.findViewById(R.id.scenic_souvenir_lv_item_name);
				vh.brief = (TextView) convertView.findViewById(R.id.scenic_souvenir_lv_item_brief);
				
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			
			Scenics scenic = list.get(position);
			
			ImageLoader.getInstance().displayImage(scenic.imgurl, vh.img, CommonUtil.options);
			vh.title.setText(scenic.title);
			vh.brief.setText(scenic.brief);
		}
		
		return convertView;
	}

	class FirstViewHolder {
		public ImageView img;
		public TextView title;
		public TextView brief;
	}
	
	class ViewHolder {
		public ImageView img;
		public TextView title;
		public TextView brief;
	}
}
