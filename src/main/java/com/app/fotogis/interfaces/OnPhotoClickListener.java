/*
 * Callback for a tap, long press or drag on a Photo.
 */
package com.app.fotogis.interfaces;

import com.app.fotogis.model.Photo;

public interface OnPhotoClickListener {
	void onPhotoClick(Photo photo);

	void onLongPhotoClick(Photo photo);

	void onPhotoDragged(Photo photo);
}
