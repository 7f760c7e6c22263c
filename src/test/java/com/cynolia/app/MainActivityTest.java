package com.cynolia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startShowsNavigationAndBottomTabs() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView navigation = (GridView) activity.findViewById(R.id.gridview_navigation);
		assertEquals(8, navigation.getAdapter().getCount());
		String[] titles = {"关注店铺", "下架提醒", "微图资源", "微图库", "收藏", "上架记录", "商铺出租", "代发"};
		for (int i = 0; i < 8; i++) {
			View cell = navigation.getAdapter().getView(i, null, navigation);
			assertEquals(titles[i], ((TextView) cell.findViewById(R.id.navigation_item_title)).getText().toString());
		}
		for (int id : new int[] {R.id.button_home, R.id.button_shoping, R.id.button_invoice, R.id.button_myinfo}) {
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		}
		assertTrue(((Button) activity.findViewById(R.id.button_home)).isSelected());
	}
}
