/*
 * Checks startup: startApp must leave the chosen area and the found shop in MyPreference and fill
 * the home tab from the server. It also checks that the address picker lists the server's
 * provinces, that backing out of the picker ends the splash screen without choosing a shop, and
 * that a recreated main screen keeps exactly one fragment in each tab container.
 */
package com.ixlerio.onetouchquicksend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixlerio.onetouchquicksend.activitys.home.ManualSelectAddressFirstActivity;
import com.ixlerio.onetouchquicksend.activitys.main.MainActivity;
import com.ixlerio.onetouchquicksend.activitys.main.StartLocationActivity;
import com.ixlerio.onetouchquicksend.entity.MyPreference;

import java.util.Arrays;

import org.junit.Test;

public class StartTest extends AppHarness {

	@Test
	public void pickingAnAddressFindsTheShopAndOpensTheHomeTab() {
		MainActivity main = startApp();
		assertEquals("广东省", MyPreference.getProvice());
		assertEquals("深圳市", MyPreference.getCity());
		assertEquals("南山区", MyPreference.getDistrict());
		assertEquals("科技园", MyPreference.getNeiborhood());
		assertEquals("1", MyPreference.getBusinessId());
		assertEquals("13800000001", MyPreference.getBusinessPhone());

		// The advertisement pager, the marquee and both goods grids are all filled from the shop's
		// data.
		assertEquals(2, ((ViewPager) main.findViewById(R.id.advertisement_indicator_viewpager)).getAdapter().getCount());
		assertEquals("满20元免运费，欢迎光临科技园店", ((TextView) main.findViewById(R.id.marquee_text)).getText().toString());
		assertEquals(Arrays.asList("矿泉水 | 550ml | 2.00元 | 0个", "全麦面包 | 200g | 6.50元 | 0个"),
				rows((AdapterView<?>) main.findViewById(R.id.goods_grid)));
		assertEquals(Arrays.asList("红富士苹果 | 1kg | 12.80元 | 0个", "纯牛奶 | 250ml | 5.00元 | 0个"),
				rows((AdapterView<?>) main.findViewById(R.id.goods_grid1)));
	}

	@Test
	public void theAddressPickerListsTheServersProvincesAndBackingOutFinishesTheSplash() throws Exception {
		StartLocationActivity start = launch(StartLocationActivity.class, new android.content.Intent());
		// The splash screen goes straight to the manual address picker.
		ManualSelectAddressFirstActivity first = next(start, ManualSelectAddressFirstActivity.class);
		assertEquals(Arrays.asList("广东省", "北京市"), rows((AdapterView<?>) first.findViewById(R.id.list_province)));

		click(first, R.id.back_img);
		// The picker's result is delivered back to the splash screen, which then finishes and
		// starts nothing more.
		returnResult(first, start);
		assertTrue(start.isFinishing());
		assertNull(shadowOf(start).getNextStartedActivity());
		MyPreference.getInstance(start);
		// An empty business id shows that backing out stored no shop.
		assertEquals("", MyPreference.getBusinessId());

		serverDown();
		ManualSelectAddressFirstActivity offline = launch(ManualSelectAddressFirstActivity.class, new android.content.Intent());
		// With the server stopped, the province list stays empty.
		assertEquals(0, ((AdapterView<?>) offline.findViewById(R.id.list_province)).getCount());
	}

	@Test
	public void aRecreatedMainScreenHoldsOneFragmentPerTab() {
		logIn();
		MainActivity main = startApp();
		click(main, R.id.supermarket_rb);
		click(main, R.id.shopping_cart_rb);
		click(main, R.id.user_center_rb);
		MainActivity again = recreate(main);
		// save_fragment1 and save_fragment4 are checked right after recreate, and each must hold
		// one child, not a duplicate.
		for (int id : new int[] { R.id.save_fragment1, R.id.save_fragment4 }) {
			assertEquals(1, ((android.view.ViewGroup) again.findViewById(id)).getChildCount());
		}
		// save_fragment2 is checked only after its tab is selected again on the recreated screen.
		click(again, R.id.supermarket_rb);
		assertEquals(1, ((android.view.ViewGroup) again.findViewById(R.id.save_fragment2)).getChildCount());
	}
}
