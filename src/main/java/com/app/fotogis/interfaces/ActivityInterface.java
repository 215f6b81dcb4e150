/*
 * Contract a hosting activity offers its fragments: fragment navigation with optional history
 * clearing, access to the bottom bar, shared measurement and line identifiers, SD card and
 * location checks, a photo processing queue that can be filled, queried and stopped, and hooks for
 * notifications, the status bar, animation and type loading.
 */
package com.app.fotogis.interfaces;

import android.location.Location;

import com.app.fotogis.core.BaseFragment;
import com.app.fotogis.model.Photo;
import com.inverce.mod.processing.ProcessingQueue;

import java.util.List;

public interface ActivityInterface {

	BottomBarInterface bottomBar();

	void setMeasurementId(String measurementId);

	String getMeasurementId();

	boolean navigateTo(BaseFragment fragment, boolean clearHistory);

	boolean navigateBack();

	void ignoreSwipe();

	void showNoSDIcon();

	void hideNoSDIcon();

	boolean checkSDCardStatus(boolean displayToast);

	Location getCurrentLocation();

	ProcessingQueue addToProcessingQueue(List<Photo> photos);

	boolean isQueueProcessing();

	void stopProcessingQueue();

	void setLineID(String line_id);

	String getLineID();

	void hideStatusBar();

	void cancelNotification();

	void scheduleNotification();

	void showAnimation();

	void hideAnimation();

	void getTypes();

	boolean checkTypesStatus();


}
