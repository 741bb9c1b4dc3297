/*
 * Help screen with three tabs, each a WebView inside the inflated help layout. onCreate adds the
 * tabs and copies the three HTML pages and every PNG asset into the app's private files. It then
 * points each WebView at its page under the android_asset URL, so the views read the bundled
 * assets rather than the copies. HelpPageClient keeps followed links inside the same WebView.
 */
package com.daltedex.smartinput;

import android.app.TabActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TabHost;

import com.daltedex.smartinput.engine.Engine;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HelpWidget extends TabActivity {
	WebView webview;

	private Integer defaultTabIndex = 0;

	/**
	 * Page names in tab order; indexes 0, 1 and 2 feed the first, second and third tab.
	 */
	private String[] HelpPicS = new String[] { "getting_started.html",
			"special_function.html", "user_manual.html" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TabHost tabHost = getTabHost();

		LayoutInflater.from(this).inflate(R.layout.help,
				tabHost.getTabContentView(), true);

		tabHost.addTab(tabHost.newTabSpec(
				"getting_started").setIndicator(
				getString(R.string.help_getting_started)).setContent(
				R.id.help_getting_started));
		tabHost.addTab(tabHost.newTabSpec(
				"special_function").setIndicator(
				getString(R.string.help_special_function)).setContent(
				R.id.help_specical_function));
		tabHost.addTab(tabHost.newTabSpec("user_manual")
				.setIndicator(getString(R.string.help_user_manual)).setContent(
						R.id.help_user_manual));
		// Any failure while copying is printed and skipped, so the tabs still load their pages.
		try {
			tabHost.setCurrentTab(defaultTabIndex.intValue());

			for (int i = 0; i < HelpPicS.length; i++) {
				InputStream in = Engine.getInst().getContext().getAssets().open(
						HelpPicS[i]);
				copyFile(in, openFileOutput(HelpPicS[i],
						Context.MODE_WORLD_READABLE | Context.MODE_WORLD_WRITEABLE));
			}
			// Lists the root of the assets folder; only names ending in .png are copied.
			String[] files = getResources().getAssets().list("");
			for (int i = 0; i < files.length; i++) {
				if (files[i].endsWith(".png")) {
					InputStream in = Engine.getInst().getContext().getAssets().open(
							files[i]);
					copyFile(in, openFileOutput(files[i],
							Context.MODE_WORLD_READABLE | Context.MODE_WORLD_WRITEABLE));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		WebView gettingStarted = (WebView) findViewById(R.id.help_getting_started);
		gettingStarted.setWebViewClient(new HelpPageClient());
		gettingStarted.getSettings().setJavaScriptEnabled(true);
		gettingStarted.loadUrl("file:///android_asset/" + HelpPicS[0]);

		WebView specialFunction = (WebView) findViewById(R.id.help_specical_function);
		specialFunction.setWebViewClient(new HelpPageClient());
		specialFunction.getSettings().setJavaScriptEnabled(true);
		specialFunction.loadUrl("file:///android_asset/" + HelpPicS[1]);
		
		WebView userManual = (WebView) findViewById(R.id.help_user_manual);
		userManual.setWebViewClient(new HelpPageClient());
		userManual.getSettings().setJavaScriptEnabled(true);
		userManual.loadUrl("file:///android_asset/" + HelpPicS[2]);
	}

	/**
	 * Closes the output first and then the input, each in its own finally, so both close even when
	 * a read or write throws.
	 */
	private static void copyFile(InputStream input, OutputStream output)
			throws IOException {
		byte[] buf = new byte[4096];
		int len;
		try {
			try {
				while (input.available() > 0) {
					len = input.read(buf);
					output.write(buf, 0, len);
				}
			} finally {
				output.close();
			}
		} finally {
			input.close();
		}
	}

	private class HelpPageClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps the page inside this WebView instead
			// of handing it to another app.
			view.loadUrl(url);
			return true;
		}
	}
}
