/*
 * Opens the help screen and, for each of its three tabs chosen by tag, checks the tab's title
 * label, the asset URL its WebView loaded, and that the asset file has an h2 heading equal to that
 * title.
 */
package com.daltedex.smartinput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TabActivity;
import android.webkit.WebView;
import android.widget.TabHost;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HelpWidgetTest.RealTabActivity.class)
public class HelpWidgetTest {
	/**
	 * Robolectric's own TabActivity shadow hands out a detached TabHost with no content frame; this
	 * one leaves TabActivity as Android has it, so the help layout is inflated into the real tabs.
	 */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	@Test
	public void eachOfTheThreeTabsLoadsItsPage() throws Exception {
		// setup runs create, start and resume, so the tabs exist before they are switched.
		HelpWidget help = Robolectric.buildActivity(HelpWidget.class).setup().get();
		TabHost tabs = help.getTabHost();
		String[] pages = { "getting_started", "special_function", "user_manual" };
		int[] titles = { R.string.help_getting_started, R.string.help_special_function,
				R.string.help_user_manual };
		for (int i = 0; i < pages.length; i++) {
			tabs.setCurrentTabByTag(pages[i]);
			assertEquals(help.getString(titles[i]),
					shadowOf(shadowOf(tabs).getCurrentTabSpec()).getIndicatorLabel());
			WebView page = (WebView) tabs.getCurrentView();
			String url = shadowOf(page).getLastLoadedUrl();
			assertEquals("file:///android_asset/" + pages[i] + ".html", url);
			try (InputStream in = help.getAssets().open(pages[i] + ".html")) {
				// The \A delimiter matches only at the start of input, so next returns the whole
				// file as one token.
				String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
				assertTrue(html.contains("<h2>" + help.getString(titles[i]) + "</h2>"));
			}
		}
	}
}
