package com.dorlevel.rongmansion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlevel.rongmansion.R;
import com.dorlevel.rongmansion.pojo.Information;
import com.dorlevel.rongmansion.util.CommonUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多中的各列表，行的样式与InformationAdapter的条目相同，没有头部
 */
public class MoreAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private List<Information> list = new ArrayList<Information>();

	public MoreAdapter(Context context) {
		layoutInflater = LayoutInflater.from(context);
	}

	public List<Information> getList() {
		return list;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.information_lv_item, null);
			viewHolder = new ViewHolder();
			viewHolder.img = (ImageView) convertView.findViewById(R.id.info_lv_item_img);
			viewHolder.title = (TextView) convertView.findViewById(R.id.info_lv_item_title);
			viewHolder.brief = (TextView) convertView.findViewById(R.id.info_lv_item_brief);
			viewHolder.activity = (ImageView) convertView.findViewById(R.id.info_lv_item_activity);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Information info = list.get(position);

		ImageLoader.getInstance().displayImage(info.imgurl, viewHolder.img, CommonUtil.options);
		viewHolder.title.setText(info.title);
		viewHolder.brief.setText(info.brief);
		if (info.type == 2 /* 活动 */) {
			viewHolder.activity.setVisibility(View.VISIBLE);
		} else {
			viewHolder.activity.setVisibility(View.GONE);
		}

		return convertView;
	}

	class ViewHolder {
		public ImageView img;
		public TextView title;
		public TextView brief;
		public ImageView activity;
	}
}
