/*
 * Callback that hands a tapped Keyword to its listener.
 */
package com.app.fotogis.interfaces;

import com.app.fotogis.model.Keyword;

public interface OnKeywordClickListener {
	void onKeywordClick(Keyword keyword);
}
