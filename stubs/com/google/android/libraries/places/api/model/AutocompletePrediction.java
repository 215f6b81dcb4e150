// Stand-in for Google Places' AutocompletePrediction (the served Places SDK does not resolve or
// run here): a place id and its full text, the query's words marked with the given style.
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import java.util.Locale;

public final class AutocompletePrediction {
    private final String placeId, fullText;
    private final String[] words;

    public AutocompletePrediction(String placeId, String fullText, String[] words) {
        this.placeId = placeId;
        this.fullText = fullText;
        this.words = words;
    }

    public String getPlaceId() {
        return placeId;
    }

    public SpannableString getFullText(CharacterStyle style) {
        SpannableString text = new SpannableString(fullText);
        if (style == null) return text;
        String lower = fullText.toLowerCase(Locale.ROOT);
        for (String w : words) {
            int at = lower.indexOf(w);
            if (at >= 0) text.setSpan(CharacterStyle.wrap(style), at, at + w.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }
}
