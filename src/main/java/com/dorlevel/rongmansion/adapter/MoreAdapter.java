/*
 * Shows a list with no header row by using InformationAdapter's item rows, shifting each position
 * by one before handing it to the superclass.
 */
package com.dorlevel.rongmansion.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 更多中的各列表：行与InformationAdapter的条目行相同（活动标记只在type为2时显示），但没有头部
 */
public class MoreAdapter extends InformationAdapter {

	public MoreAdapter(Context context) {
		super(context);
	}

	@Override
	public int getItemViewType(int position) {
		// 每一行都是条目行
		return 1;
	}

	/**
	 * Counts only the items in the list, with no extra header row.
	 */
	@Override
	public int getCount() {
		return getList().size();
	}

	/**
	 * Unlike getView, indexes the list directly with no offset.
	 */
	@Override
	public Object getItem(int position) {
		return getList().get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// InformationAdapter的条目从第1行开始
		return super.getView(position + 1, convertView, parent);
	}
}
