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

	private String[] HelpPicS = new String[] { "getting_started.html",
			"special_function.html", "user_manual.html" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TabHost mHelpTabHost = getTabHost();

		LayoutInflater.from(this).inflate(R.layout.help,
				mHelpTabHost.getTabContentView(), true);

		mHelpTabHost.addTab(mHelpTabHost.newTabSpec(
				"getting_started").setIndicator(
				getString(R.string.help_getting_started)).setContent(
				R.id.help_getting_started));
		mHelpTabHost.addTab(mHelpTabHost.newTabSpec(
				"special_function").setIndicator(
				getString(R.string.help_special_function)).setContent(
				R.id.help_specical_function));
		mHelpTabHost.addTab(mHelpTabHost.newTabSpec("user_manual")
				.setIndicator(getString(R.string.help_user_manual)).setContent(
						R.id.help_user_manual));
		try {
			mHelpTabHost.setCurrentTab(defaultTabIndex.intValue());

			for (int i = 0; i < HelpPicS.length; i++) {
				InputStream pfd = Engine.getInst().getContext().getAssets().open(
						HelpPicS[i]);
				copyFile(pfd, openFileOutput(HelpPicS[i],
						Context.MODE_WORLD_READABLE | Context.MODE_WORLD_WRITEABLE));
			}
			String[] files = getResources().getAssets().list("");
			for (int i = 0; i < files.length; i++) {
				if (files[i].endsWith(".png")) {
					InputStream pfd = Engine.getInst().getContext().getAssets().open(
							files[i]);
					copyFile(pfd, openFileOutput(files[i],
							Context.MODE_WORLD_READABLE | Context.MODE_WORLD_WRITEABLE));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		WebView HelpZh = (WebView) findViewById(R.id.help_getting_started);
		HelpZh.setWebViewClient(new HelloWebViewClient());
		HelpZh.getSettings().setJavaScriptEnabled(true);
		HelpZh.loadUrl("file:///android_asset/" + HelpPicS[0]);

		WebView HelpZhrTw = (WebView) findViewById(R.id.help_specical_function);
		HelpZhrTw.setWebViewClient(new HelloWebViewClient());
		HelpZhrTw.getSettings().setJavaScriptEnabled(true);
		HelpZhrTw.loadUrl("file:///android_asset/" + HelpPicS[1]);
		
		WebView HelpEn = (WebView) findViewById(R.id.help_user_manual);
		HelpEn.setWebViewClient(new HelloWebViewClient());
		HelpEn.getSettings().setJavaScriptEnabled(true);
		HelpEn.loadUrl("file:///android_asset/" + HelpPicS[2]);
	}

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

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
}
