package com.dorlevel.rongmansion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends StubTestCase {

	@Test
	public void startShowsNewsTabWithStubData() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		assertTrue(((RadioButton) activity.findViewById(R.id.rb_information)).isChecked());
		ListView lv = (ListView) activity.findViewById(R.id.information_ref_lv);
		waitFor(() -> lv.getAdapter().getCount() > 3);
		System.out.println("rows " + lv.getAdapter().getCount());
	}
}
