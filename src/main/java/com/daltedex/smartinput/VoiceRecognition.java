/*
 * Opens the platform speech recognizer with a free-form language model, shows the first recognized
 * phrase as a toast, then closes. onCreate launches recognition only when there is no saved state.
 * onActivityResult handles the reply and finishes the activity whatever the outcome, so a
 * cancelled or failed recognition simply ends it.
 */
package com.daltedex.smartinput;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

public class VoiceRecognition extends Activity {
	/**
	 * Matches the reply in onActivityResult to the launch in startVoiceRecognitionActivity.
	 */
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;
	ArrayList<String> matches;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.voice_recognition);

		// Started once on first creation; a return to the foreground delivers the result instead.
		if (savedInstanceState == null) {
			startVoiceRecognitionActivity();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	private void startVoiceRecognitionActivity() {
		Log.i("Candidate", "startVoiceRecognitionActivity");
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech recognition demo");
		startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("Candidate", "get VoiceRecognitionActivity result");
		// The toast appears only for this request code with RESULT_OK; the finish call below runs
		// in every case.
		if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK) {
			// Show the first string the recognizer thought it could have heard
			matches = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			Toast.makeText(this, matches.get(0), Toast.LENGTH_LONG).show();
		}

		super.onActivityResult(requestCode, resultCode, data);

		finish();
	}

	public void onStop() {
		Log.i("Candidate", "onStop");
		super.onStop();
	}

	public void onDestroy() {
		Log.i("Candidate", "onDestroy");
		super.onDestroy();
	}
}
