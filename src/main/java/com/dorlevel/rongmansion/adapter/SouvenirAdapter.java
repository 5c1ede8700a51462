/*
 * Supplies a list view with one row per souvenir, using the same item layout as the non-header
 * scenic rows and caching child views in a holder kept as the view tag. Each row loads the
 * souvenir image asynchronously with the shared options and shows its name and brief.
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
import com.dorlevel.rongmansion.pojo.Souvenirs;
import com.dorlevel.rongmansion.util.CommonUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SouvenirAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private Context context;
	private List<Souvenirs> list = new ArrayList<Souvenirs>();
	
	public SouvenirAdapter(Context context) {
		this.context = context;
		layoutInflater = LayoutInflater.from(this.context);
	}
	public List<Souvenirs> getList() {
		return list;
	}
	public void setList(List<Souvenirs> list) {
		// Keeps the caller's list by reference; the list view shows changes only after the caller
		// refreshes it.
		this.list = list;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an id follows row order rather than the souvenir
		// itself.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.scenic_souvenir_lv_item, null);
			vh = new ViewHolder();
			vh.img = (ImageView) convertView.findViewById(R.id.scenic_souvenir_lv_item_img);
			vh.title = (TextView) convertView.findViewById(R.id.scenic_souvenir_lv_item_name);
			vh.brief = (TextView) convertView.findViewById(R.id.scenic_souvenir_lv_item_brief);
			
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		Souvenirs souvenir = list.get(position);
		
		ImageLoader.getInstance().displayImage(souvenir.imgurl, vh.img, CommonUtil.options);
		// The holder's title field shows the souvenir's name.
		vh.title.setText(souvenir.name);
		vh.brief.setText(souvenir.brief);
		
		return convertView;
	}
	
	class ViewHolder {
		public ImageView img;
		public TextView title;
		public TextView brief;
	}

}
