/*
 * Lists five fixed entries and opens a screen for the tapped one: two entries have their own
 * activities, and the other three share MoreListActivity with an int "type" extra.
 */
package com.dorlevel.rongmansion;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dorlevel.rongmansion.util.CommonUtil;

public class MoreFragment extends Fragment implements AdapterView.OnItemClickListener {

	private ListView lvMore;

	private ArrayAdapter<String> aa;

	/**
	 * Order matters: onItemClick maps each tap position to a screen by its index in this array.
	 */
	private String[] strs = new String[] { "纪念品", "景区周边", "影视接待", "游客留言",
			"其他" };

	public MoreFragment() {
		CommonUtil.log("MoreFragment", "MoreFragment");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_more, container, false);
		lvMore = (ListView) view.findViewById(R.id.more_lv);
		aa = new ArrayAdapter<String>(getActivity(), R.layout.more_lv_item,
				R.id.more_lv_tv, strs);
		lvMore.setAdapter(aa);
		lvMore.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CommonUtil.log("MoreFragment", position + "");
		// Built on every tap but used only by the positions that open MoreListActivity.
		Intent intent = new Intent(getActivity(), MoreListActivity.class);
		switch (position) {
		// 纪念品
		case 0:
			getActivity().startActivity(new Intent(getActivity(), SouvenirListActivity.class));
			break;
		// 景区周边
		case 1:
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		// 影视接待
		case 2:
			intent.putExtra("type", 2);
			startActivity(intent);
			break;
		//游客留言
		case 3:
			getActivity().startActivity(new Intent(getActivity(), FeedbackActivity.class));
			break;
		// 其他
		case 4:
			// The fifth entry sends type 3: the types number only the three entries that open
			// MoreListActivity, in list order.
			intent.putExtra("type", 3);
			startActivity(intent);
			break;
		}

	}

}
