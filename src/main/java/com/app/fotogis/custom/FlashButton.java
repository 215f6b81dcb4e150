package com.app.fotogis.custom;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.app.fotogis.R;

/**
 * The camera's flash button. It shows one of the three flash states, auto at first, since the
 * camera opens with auto flash.
 */
public class FlashButton extends AppCompatButton {

    public FlashButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlashAuto(true);
    }

    /**
     * Each setter shows its state when passed true; false leaves the button as it is.
     */
    public void setFlashAuto(boolean auto) {
        if (auto) show(R.drawable.flash_auto, R.string.flash_auto, Color.WHITE);
    }

    public void setFlashOn(boolean on) {
        if (on) show(R.drawable.flash_on, R.string.flash_on, Color.BLACK);
    }

    public void setFlashOff(boolean off) {
        if (off) show(R.drawable.flash_off, R.string.flash_off, Color.WHITE);
    }

    private void show(int background, int text, int textColor) {
        setBackgroundResource(background);
        setText(text);
        setTextColor(textColor);
    }
}
