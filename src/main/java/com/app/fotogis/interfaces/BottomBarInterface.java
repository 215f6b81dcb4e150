/*
 * Drives a bottom bar: select, show, hide and read the selected BottomIcon.
 */
package com.app.fotogis.interfaces;

import com.app.fotogis.definitions.BottomIcon;

public interface BottomBarInterface {
	void select(@BottomIcon int icon);

	void hide();

	void show();

	@BottomIcon int getSelected();
}
