// Stand-in for the iFlytek speech synthesizer (cloud TTS, native library): no audio; spoken texts are recorded
// in SPOKEN.
package com.iflytek.cloud;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SpeechSynthesizer {
	public static final List<String> SPOKEN = Collections.synchronizedList(new ArrayList<String>());

	private SpeechSynthesizer() {
	}

	public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
		return new SpeechSynthesizer();
	}

	public boolean setParameter(String key, String value) {
		return true;
	}

	/**
	 * The listener is never called; the real engine reports completion to it.
	 */
	public int startSpeaking(String text, SynthesizerListener listener) {
		SPOKEN.add(text);
		return 0;
	}

	public void stopSpeaking() {
	}

	public boolean destroy() {
		return true;
	}
}
