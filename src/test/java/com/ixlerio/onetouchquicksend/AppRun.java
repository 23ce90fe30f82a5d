/*
 * Walks through a first launch, from the launcher screen through both address pickers to the main
 * screen, and prints the visible texts and list rows of each screen. The only checks are those the
 * harness helpers make on their own.
 */
package com.ixlerio.onetouchquicksend;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixlerio.onetouchquicksend.activitys.home.ManualSelectAddressFirstActivity;
import com.ixlerio.onetouchquicksend.activitys.home.ManualSelectAddressSecondActivity;
import com.ixlerio.onetouchquicksend.activitys.main.MainActivity;
import com.ixlerio.onetouchquicksend.activitys.main.StartLocationActivity;

import org.junit.Test;

/**
 * Starts the app at its launcher activity against the stand-in server, picks the first shop's
 * neighbourhood as a user would, and prints each screen on the way (lines start with "screen|").
 * Run it with the README's start command; it is not one of the tests.
 */
public class AppRun extends AppHarness {

	@Test
	public void run() {
		StartLocationActivity start = launch(StartLocationActivity.class, new android.content.Intent());
		show(start);
		ManualSelectAddressFirstActivity first = next(start, ManualSelectAddressFirstActivity.class);
		clickItem(first.findViewById(R.id.list_province), "广东省");
		clickItem(first.findViewById(R.id.list_city), "深圳市");
		show(first);
		ManualSelectAddressSecondActivity second = next(first, ManualSelectAddressSecondActivity.class);
		clickItem(second.findViewById(R.id.list_district), "南山区");
		show(second);
		clickItem(second.findViewById(R.id.list_neighborhood), "科技园");
		// Results are handed back innermost first, from the second picker to the first and then
		// from the first to the launcher screen, in the reverse of the order the screens were
		// opened.
		returnResult(second, first);
		returnResult(first, start);
		show(next(start, MainActivity.class));
	}

	private static void show(Activity activity) {
		System.out.println("screen| ===== " + activity.getClass().getSimpleName());
		show(activity.getWindow().getDecorView(), "");
	}

	private static void show(View view, String indent) {
		// A hidden view is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Lists are printed from their adapter rows and not walked as children, because an
		// AdapterView's children hold only the rows currently laid out.
		if (view instanceof AdapterView) {
			// A list without a positive id prints as "list".
			String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "list";
			System.out.println("screen| " + indent + "[" + name + "]");
			for (String row : rows((AdapterView<?>) view)) {
				System.out.println("screen| " + indent + "  - " + row);
			}
		} else if (view instanceof TextView) {
			String text = ((TextView) view).getText().toString();
			if (text.length() > 0) {
				System.out.println("screen| " + indent + text);
			}
		} else if (view instanceof ViewGroup) {
			// A pager prints its page count first, and its children are then still walked like
			// those of any other group.
			if (view instanceof android.support.v4.view.ViewPager) {
				System.out.println("screen| " + indent + "[banner: "
						+ ((android.support.v4.view.ViewPager) view).getAdapter().getCount() + " pages]");
			}
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				show(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
