package com.app.fotogis.tools;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Editable;
import android.widget.EditText;

import com.app.fotogis.adapters.TextWatcherAdapter;
import com.inverce.mod.core.functional.IFunction;

/**
 * Checks the field's text after each change with the validator (text in, Boolean out) and shows
 * an invalid field with red text and hint; a valid one gets its own colours back.
 */
public class ValidationTextWatcher extends TextWatcherAdapter {

    private final EditText view;
    private final IFunction<String, Boolean> validator;
    private final ColorStateList textColors;
    private final ColorStateList hintColors;

    public ValidationTextWatcher(EditText view, IFunction<String, Boolean> validator) {
        this.view = view;
        this.validator = validator;
        this.textColors = view.getTextColors();
        this.hintColors = view.getHintTextColors();
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (Boolean.TRUE.equals(validator.apply(s.toString()))) {
            view.setTextColor(textColors);
            view.setHintTextColor(hintColors);
        } else {
            view.setTextColor(Color.RED);
            view.setHintTextColor(Color.RED);
        }
    }
}
