/*
 * Relays IME key releases and editor actions to one registered listener, and runs voice dictation
 * through a SpeechRecognizer that is created on first use and calls back into this view. Two
 * flags, isSpeaking and voiceRecognitionEnabled, together decide the microphone drawable's tint
 * and alpha. speak sets isSpeaking; recognizer results and errors, setDefault and detaching from
 * the window clear it. Voice recognition has to be enabled first, or speak returns without
 * listening.
 */
package com.app.fotogis.custom;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

import java.util.ArrayList;

/**
 * EditText that reports IME keys (e.g. back closing the keyboard) and IME actions to a
 * KeyImeChange listener. Voice input: the right-hand drawable from the layout is the microphone,
 * greyed out while voice recognition is disabled and red while listening; speak listens through
 * the speech recognizer and appends what was said to the text.
 */
public class ListenerEditText extends AppCompatEditText implements RecognitionListener {

    public interface KeyImeChange {
        void onKeyIme(int keyCode, KeyEvent event);

        void onKeyEnter();
    }

    /**
     * Set by speak and cleared by stoppedSpeaking. The microphone tint follows this flag only when
     * showMicrophone runs, so writing the field from outside changes no tint.
     */
    public boolean isSpeaking;

    private KeyImeChange keyImeChangeListener;
    private boolean voiceRecognitionEnabled;
    private SpeechRecognizer speechRecognizer;

    public ListenerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyImeChangeListener(KeyImeChange listener) {
        keyImeChangeListener = listener;
    }

    /**
     * Reported once per key, when it is released.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The listener is told about the key but cannot consume it, because the return value
        // always comes from super.
        if (keyImeChangeListener != null && event.getAction() == KeyEvent.ACTION_UP) {
            keyImeChangeListener.onKeyIme(keyCode, event);
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public void onEditorAction(int actionCode) {
        // super runs first, so the action is handled before the listener hears of it. onKeyEnter
        // gets no action code, so every action code triggers it, not only enter.
        super.onEditorAction(actionCode);
        if (keyImeChangeListener != null) {
            keyImeChangeListener.onKeyEnter();
        }
    }

    /**
     * Disabling stops listening.
     */
    public void enableVoiceRecognition(boolean enabled) {
        voiceRecognitionEnabled = enabled;
        // Enabling while already listening leaves the recognizer running and the tint red. Every
        // other case stops any listening and redraws the microphone with the new alpha.
        if (!enabled || !isSpeaking) {
            setDefault();
        }
    }

    public void enableVoiceRecognition() {
        enableVoiceRecognition(true);
    }

    public void disableVoiceRecognition() {
        enableVoiceRecognition(false);
    }

    /**
     * Starts listening.
     *
     * @throws ActivityNotFoundException when the device has no speech recognizer
     */
    public void speak() {
        // A disabled view returns quietly, before the availability check, so nothing is thrown in
        // that case.
        if (!voiceRecognitionEnabled) return;
        if (!SpeechRecognizer.isRecognitionAvailable(getContext())) {
            throw new ActivityNotFoundException("No speech recognizer");
        }
        // Created once and then reused. This view is its listener, so onResults and onError arrive
        // here. Detaching destroys it, and a later speak creates a new one.
        if (speechRecognizer == null) {
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(getContext());
            speechRecognizer.setRecognitionListener(this);
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        speechRecognizer.startListening(intent);
        // Set after startListening, so showMicrophone draws the red tint.
        isSpeaking = true;
        showMicrophone();
    }

    /**
     * Stops listening; what was said so far is still appended when the recognizer hands it over.
     */
    public void setDefault() {
        // stopListening is called only when listening has started and a recognizer exists. The
        // flag and the tint are reset in every case.
        if (isSpeaking && speechRecognizer != null) {
            speechRecognizer.stopListening();
        }
        stoppedSpeaking();
    }

    private void stoppedSpeaking() {
        isSpeaking = false;
        showMicrophone();
    }

    private void showMicrophone() {
        // Index 2 of the compound drawables is the right-hand one. A layout without it gives null,
        // and nothing is drawn.
        Drawable microphone = getCompoundDrawables()[2];
        if (microphone == null) return;
        // mutate gives this drawable its own state, so the tint and alpha do not spread to other
        // users of the same resource.
        microphone = microphone.mutate();
        if (isSpeaking) microphone.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
        else microphone.clearColorFilter();
        // 255 is fully opaque; 80 greys the icon out while voice recognition is disabled.
        microphone.setAlpha(voiceRecognitionEnabled ? 255 : 80);
    }

    @Override
    public void onResults(Bundle results) {
        ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (matches != null && !matches.isEmpty()) {
            String text = getText() == null ? "" : getText().toString();
            // A space is added only when the text is not empty and does not already end in one.
            // For example, "hello" plus "world" gives "hello world", and "hello " plus "world"
            // also gives "hello world".
            append(text.isEmpty() || text.endsWith(" ") ? matches.get(0) : " " + matches.get(0));
        }
        // Results end the session even when nothing was recognised.
        stoppedSpeaking();
    }

    @Override
    public void onError(int error) {
        // Any recognizer error just ends listening; the text stays as it is and no message is
        // shown.
        stoppedSpeaking();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The recognizer is released together with the view; the flag and tint are reset only when
        // a recognizer existed.
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
            speechRecognizer = null;
            stoppedSpeaking();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Required by RecognitionListener; these stages need no handling here.
     */
    @Override public void onReadyForSpeech(Bundle params) { }
    @Override public void onBeginningOfSpeech() { }
    @Override public void onRmsChanged(float rmsdB) { }
    @Override public void onBufferReceived(byte[] buffer) { }
    @Override public void onEndOfSpeech() { }
    @Override public void onPartialResults(Bundle partialResults) { }
    @Override public void onEvent(int eventType, Bundle params) { }
}
