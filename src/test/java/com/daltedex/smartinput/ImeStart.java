/*
 * Reads its choices from system properties, starts the IME on an editor, stores the language and
 * layout settings and restarts input so they take effect, then types the keys one at a time and
 * prints the composing text and candidates after each. When asked, it also feeds a voice result
 * and taps a candidate; last, it prints the editor text and saves the IME window as
 * target/ime.png.
 */
package com.daltedex.smartinput;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.text.InputType;
import android.view.View;

import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.engine.SettingsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;

/**
 * Start command: runs the input method on an editor and types keys on its keyboard.
 * mvn -q test -Dtest=ImeStart -Dkeys="hello world" -Dlang=eng -Dlayout=qwerty -Dfield=text [-Dpick=N] [-Dvoice=words]
 */
@RunWith(RobolectricTestRunner.class)
public class ImeStart {
	@Test
	public void start() throws Exception {
		String lang = System.getProperty("lang", "eng");
		// t9 gives layout 2, tplus gives 3, and anything else, qwerty included, gives 1; the same
		// value goes to both the English and the Chinese picker.
		int layout = "t9".equals(System.getProperty("layout")) ? 2 : "tplus".equals(System.getProperty("layout")) ? 3 : 1;
		String pick = System.getProperty("pick");
		ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
		// As the settings screen does: the language to load and the portrait layout pickers.
		SettingsManager.getInstance().setLoadLanguage("com.daltedex.smartinput/lang_" + ("pinyin".equals(lang) ? "pinyin" : "eng"));
		SettingsManager.getInstance().setEngKeyboardLayoutPortrait(layout);
		SettingsManager.getInstance().setChsKeyboardLayoutPortrait(layout);
		// Input is started again so the engine picks up the language and layouts just stored.
		host.startInput(fieldType(System.getProperty("field", "text")));
		System.out.println("language " + Engine.getInst().getLanguage().getId() + ", keyboard subtype "
				+ Engine.getInst().getCurrentSurface().getSubType());
		for (char c : System.getProperty("keys", "").toCharArray()) {
			try {
				host.type(String.valueOf(c));
			} catch (IllegalArgumentException e) {
				System.out.println(e.getMessage());
				continue;
			}
			System.out.println("'" + c + "' composing [" + host.composing() + "] candidates " + host.candidates());
		}
		String voice = System.getProperty("voice");
		if (voice != null) {
			// A recognition service on the device, the candidate bar's voice menu, then the
			// recognizer's result.
			ResolveInfo recognizer = new ResolveInfo();
			recognizer.serviceInfo = new ServiceInfo();
			recognizer.serviceInfo.packageName = "org.example.recognizer";
			recognizer.serviceInfo.name = "org.example.recognizer.Service";
			shadowOf(host.ime.getPackageManager()).addResolveInfoForIntent(
					new Intent(RecognitionService.SERVICE_INTERFACE), recognizer);
			Engine.getInst().getHandlerFactory().createMenuVoiceInputHandler().onClick(null);
			Bundle results = new Bundle();
			results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList(voice)));
			// Delivers the words as results to the most recently created recognizer, the one the
			// voice menu started.
			shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
			host.idle();
			System.out.println("voice: candidates " + host.candidates());
		}
		if (pick != null) {
			host.pick(Integer.parseInt(pick));
			System.out.println("picked " + pick + ": candidates " + host.candidates());
		}
		System.out.println("editor: [" + host.text() + "]");
		View window = host.ime.getWindow().getWindow().getDecorView();
		// The decor view is drawn at its laid-out size into an ARGB bitmap, which is saved as a
		// PNG at quality 100.
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/ime.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Maps the field property to an input type; an unknown name falls back to plain text.
	 */
	static int fieldType(String field) {
		switch (field) {
		case "number": return InputType.TYPE_CLASS_NUMBER;
		case "phone": return InputType.TYPE_CLASS_PHONE;
		case "email": return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
		case "uri": return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
		case "password": return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
		default: return InputType.TYPE_CLASS_TEXT;
		}
	}
}
