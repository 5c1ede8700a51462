/*
 * Supplies a list view with one row per book, inflating the row layout only when no recycled row
 * is passed in and caching its child views in a holder stored as the view tag. The caller replaces
 * the backing list through setList. Each row then shows the book's cover image, loaded
 * asynchronously with the shared display options, along with its title, author and brief.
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
import com.dorlevel.rongmansion.pojo.Books;
import com.dorlevel.rongmansion.util.CommonUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BookAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private Context context;
	private List<Books> list = new ArrayList<Books>();
	
	public BookAdapter(Context context) {
		this.context = context;
		layoutInflater = LayoutInflater.from(this.context);
	}

	public List<Books> getList() {
		return list;
	}

	public void setList(List<Books> list) {
		// Keeps the caller's list by reference, so the list view reflects a new or changed list
		// only after the caller refreshes it.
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
		// The position doubles as the id, so an id follows the row's place in the list rather than
		// the book itself.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.hlms_lv_item, null);
			
			vh = new ViewHolder();
			vh.img = (ImageView) convertView.findViewById(R.id.hlms_lv_item_img);
			vh.title = (TextView) convertView.findViewById(R.id.hlms_lv_item_title);
			vh.author = (TextView) convertView.findViewById(R.id.hlms_lv_item_author);
			vh.brief = (TextView) convertView.findViewById(R.id.hlms_lv_item_brief);
			
			// Tagging the row with its holder lets a recycled row skip the findViewById lookups in
			// the else branch.
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		Books book = list.get(position);
		
		ImageLoader.getInstance().displayImage(book.imgurl, vh.img, CommonUtil.options);
		vh.title.setText(book.title);
		vh.author.setText(book.author);
		vh.brief.setText(book.brief);
		
		return convertView;
	}

	class ViewHolder {
		public ImageView img;
		public TextView title;
		public TextView author;
		public TextView brief;
	}
}
