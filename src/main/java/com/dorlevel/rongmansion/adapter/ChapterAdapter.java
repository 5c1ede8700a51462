/*
 * Shows a list of Chapters as rows, inflating chapter_lv_item for each row and setting its title
 * text from the chapter at that position.
 */
package com.dorlevel.rongmansion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlevel.rongmansion.R;
import com.dorlevel.rongmansion.pojo.Chapters;

import java.util.List;

/**
 * 章节列表，每行显示一个章节的标题
 */
public class ChapterAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	/**
	 * The caller's list is kept as given and read on each call, so changes to it show once the
	 * list view is told to refresh.
	 */
	private List<Chapters> list;

	public ChapterAdapter(Context context, List<Chapters> list) {
		layoutInflater = LayoutInflater.from(context);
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
		// The row position also serves as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled convertView already has the row layout, so only its title is set again.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.chapter_lv_item, null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.chapter_lv_item_title);
		title.setText(list.get(position).title);
		return convertView;
	}
}
