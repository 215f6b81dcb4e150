/*
 * Callback that hands a tapped Type to its listener.
 */
package com.app.fotogis.interfaces;

import com.app.fotogis.model.Type;

public interface OnTypeClickListener {
	void onTypeClick(Type type);
}
