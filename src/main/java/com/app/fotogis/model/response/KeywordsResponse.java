/*
 * Wraps a deserialized keyword list and always hands callers a non-null list.
 */
package com.app.fotogis.model.response;

import com.app.fotogis.model.Keyword;

import java.util.ArrayList;
import java.util.List;

public class KeywordsResponse {

    List<Keyword> keywords;

    public List<Keyword> getKeywordsList() {
        // A missing list gives a fresh empty list on each call.
        if (keywords == null) {
            return new ArrayList<>();
        } else {
            return keywords;
        }
    }
}
