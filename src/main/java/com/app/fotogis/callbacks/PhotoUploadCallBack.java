/*
 * Records the outcome of one photo upload: each callback first removes the finished call from
 * Rest.uplauds(), then finds the Photo row whose image path matches and updates its upload state.
 * onResponse moves that database work onto the executor from IM.onUi(), while onFailure does it
 * directly on the thread that delivers the failure. A 2xx or 409 reply sets state 4 and
 * synchronized, and any other reply or failure sets state 2 and unsynchronized. A
 * SynchronizationEvent and a PhotoUploadEvent with the new state are then posted, and 402 and 422
 * error bodies are read for messages that trigger extra events.
 */
package com.app.fotogis.callbacks;

import android.os.Looper;
import android.util.Log;

import com.app.fotogis.model.Photo;
import com.app.fotogis.model.Photo_Table;
import com.app.fotogis.modules.bus.events.LicenseExpiredEvent;
import com.app.fotogis.modules.bus.events.LimitExceededEvent;
import com.app.fotogis.modules.bus.events.PhotoNotValidTokenEvent;
import com.app.fotogis.modules.bus.events.PhotoUploadEvent;
import com.app.fotogis.modules.bus.events.SynchronizationEvent;
import com.app.fotogis.modules.rest.Rest;
import com.inverce.mod.core.IM;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PhotoUploadCallBack implements Callback<Void> {
    /**
     * The only state the callback keeps; it is the key used to look up the Photo row in both
     * callbacks.
     */
    String imageFilePath;
    //EventBus calls: SynchronizationEvent, PhotoUploadEvent, LicenseExpiredEvent
//LimitExceededEvent, PhotoNotValidTokenEvent

    public PhotoUploadCallBack(String imageFilePath) {
        this.imageFilePath = imageFilePath;
    }

    @Override
    public void onResponse(Call<Void> call, final Response<Void> response) {
        Log.i("PhotoSync", "Response fetched on photo " + imageFilePath);
        // Runs before the thread hop and before any early return, so the call leaves
        // Rest.uplauds() even when no matching photo is found.
        Rest.uplauds().remove(call);
        if (Looper.myLooper() == Looper.getMainLooper()) Log.i("PhotoSync", "Response on main thread");
        else Log.i("PhotoSync", "Response on background thread");
        // The response parameter is final so the runnable can read it later on the IM.onUi()
        // executor.
        IM.onUi().execute(new Runnable() {
            @Override
            public void run() {
                // querySingle yields null when no row has this path, for example if the photo was
                // deleted meanwhile; the code then returns with no update and no events.
                final Photo comboPhoto = SQLite.select().from(Photo.class).where(Photo_Table.imageFilePath.eq(imageFilePath)).querySingle();
                if (comboPhoto == null) {
                    return;
                }

                Log.i("test", "callbacks"+response.isSuccessful() + response.code() + comboPhoto.getImageFilePath());
                // isSuccessful covers every 2xx code, which are all treated the same way.
                if (response.isSuccessful()) {
                    comboPhoto.setUploadState(4);
                    comboPhoto.setSynchronized(true);
                    comboPhoto.update();
                    Log.i("PhotoSync", "Response 200 on photo " + comboPhoto.getCreationDateTimestamp());
                    EventBus.getDefault().post(new SynchronizationEvent(comboPhoto));
                    EventBus.getDefault().post(new PhotoUploadEvent(comboPhoto, 4));
                } else if (response.code() == 409) {
                    comboPhoto.setUploadState(4);
                    comboPhoto.setSynchronized(true);
                    comboPhoto.setDuplicated(true);
                    comboPhoto.update();
                    Log.i("PhotoSync", "Response 409 on photo " + comboPhoto.getCreationDateTimestamp());
                    EventBus.getDefault().post(new SynchronizationEvent(comboPhoto));
                    EventBus.getDefault().post(new PhotoUploadEvent(comboPhoto, 4));
                } else if (response.code() == 402) {
                    comboPhoto.setUploadState(2);
                    comboPhoto.setSynchronized(false);
                    comboPhoto.update();
                    Log.i("PhotoSync", "Response 402 on photo " + comboPhoto.getCreationDateTimestamp());
                    EventBus.getDefault().post(new SynchronizationEvent(comboPhoto));
                    EventBus.getDefault().post(new PhotoUploadEvent(comboPhoto, 2));
                    try {
                        // Reading the error body can throw IOException, which is only printed; the
                        // state change and events above have already happened by then.
                        String errorString = response.errorBody().string();
                        if (errorString.contains("license expired")) {
                            LicenseExpiredEvent event = new LicenseExpiredEvent();
                            EventBus.getDefault().post(event);
                        } else if (errorString.contains("photos limit exceeded")) {
                            LimitExceededEvent event = new LimitExceededEvent();
                            EventBus.getDefault().post(event);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Covers every other status, for example 500 or 422, with the same state 2
                    // handling.
                    comboPhoto.setUploadState(2);
                    comboPhoto.setSynchronized(false);
                    comboPhoto.update();
                    Log.i("PhotoSync", "Response unknown on photo " + comboPhoto.getCreationDateTimestamp());
                    EventBus.getDefault().post(new SynchronizationEvent(comboPhoto));
                    EventBus.getDefault().post(new PhotoUploadEvent(comboPhoto, 2));
                    // Only a 422 body is checked further, and only the PHOTO_TOKEN_NOT_VALID text
                    // adds an event.
                    if (response.code()==422){
                        try {
                            final String errorString = response.errorBody().string();
                            if (errorString!=null && errorString.contains("PHOTO_TOKEN_NOT_VALID"))
                                EventBus.getDefault().post(new PhotoNotValidTokenEvent());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onFailure(Call<Void> call, final Throwable t) {
        Rest.uplauds().remove(call);
        // Unlike onResponse, the lookup and update here run on the calling thread with no hop to
        // IM.onUi().
        final Photo comboPhoto = SQLite.select().from(Photo.class).where(Photo_Table.imageFilePath.eq(imageFilePath)).querySingle();
        if (comboPhoto == null) {
            return;
        }
        comboPhoto.setUploadState(2);
        comboPhoto.setSynchronized(false);
        comboPhoto.update();
        Log.i("PhotoSync", "Response failure on photo " + comboPhoto.getCreationDateTimestamp());
        EventBus.getDefault().post(new SynchronizationEvent(comboPhoto));
        EventBus.getDefault().post(new PhotoUploadEvent(comboPhoto, 2));
    }
}
