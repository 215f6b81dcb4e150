/*
 * Holds the state of a step-by-step wizard for a series of photos, and writes each choice straight
 * into those photos. The constructor loads the current user's series photos and adds the given
 * photo if it is missing. It also hooks the description and edited-address fields, so each change
 * is copied into every photo and saved through update(). setBuildIdType and setBuildPhase do the
 * same for type and phase, then post an event on the default EventBus. moveToPage advances step as
 * pages are shown, and isReadyToUpload checks the step and the fields together.
 */
package com.app.fotogis.model;

import android.databinding.Observable;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.text.TextUtils;

import com.app.fotogis.definitions.BuildPhase;
import com.app.fotogis.modules.bus.events.BuildPhaseSelectedEvent;
import com.app.fotogis.modules.bus.events.BuildTypeSelectedEvent;
import com.app.fotogis.modules.session.CurrentUserUtils;
import com.inverce.mod.core.verification.Conditions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public final class PhotoWizardState implements Serializable {
    /**
     * Step values double as page indexes in moveToPage: showing page N sets step to N+1, stopping
     * at STEP_SET_DESC.
     */
    public final static int STEP_ACCEPT_PHOTO = 0;
    public final static int STEP_SET_TYPE = 1;
    public final static int STEP_SET_PHASE = 2;
    public final static int STEP_SET_DESC = 3;

    public final ObservableInt step = new ObservableInt(STEP_ACCEPT_PHOTO);
    public final ObservableInt page = new ObservableInt(0);
    public final ObservableField<String> buildTypeId = new ObservableField<>("");
    /**
     * "UNKNOWN" marks that no phase has been chosen, and isReadyToUpload rejects it.
     */
    public final ObservableField<String> buildPhase = new ObservableField<>("UNKNOWN");
    public final ObservableField<String> description = new ObservableField<>("");
    public final ObservableField<String> billingId = new ObservableField<>("");
    public final ObservableField<String> editedAddress = new ObservableField<>("");
    /**
     * Replaced in the constructor by the user's series list when a user is logged in. Otherwise it
     * stays empty, so the setters and callbacks change no photo.
     */
    public List<Photo> photos = new ArrayList<>();
    public boolean[] selected;

    public PhotoWizardState(Photo photo) {
        // The callbacks fire on every later set of these fields and walk whatever photos list is
        // current at that moment.
        description.addOnPropertyChangedCallback(changeAndSavePhotoOnCallback(
                () -> { for (Photo p : photos) {
                    p.setAdditionalDescription(description.get());
                    p.update(); }
                })
        );
        editedAddress.addOnPropertyChangedCallback(changeAndSavePhotoOnCallback(
                () -> { for (Photo p : photos) {
                    p.setEditedAddress(editedAddress.get());
                    p.update(); }
                })
        );
        User user = CurrentUserUtils.getUser();
        if (user != null) {
            photos = user.loadSeriesPhotos();
            // contains relies on Photo equality. The passed photo is added only when a user
            // exists, and a null photo is never added.
            if (photo != null && !photos.contains(photo)) {
                photos.add(photo);
            }
        }
    }

    public boolean isReadyToUpload() {
        // All five checks must hold. For example, " roof" passes the trim check but fails the last
        // one, because its first space is at index 0; "roof" with a type and phase set passes.
        return step.get() == STEP_SET_DESC &&
                !"UNKNOWN".equals(buildPhase.get()) &&
                !buildTypeId.get().equals("") &&
                Conditions.notNullOrEmpty(description.get().trim()) &&
                TextUtils.indexOf(description.get(), " ") != 0;
    }

    public void setBuildIdType(String buildId) {
        // Each photo is written and saved first, then the observable field is set, and the event
        // is posted last.
        for (Photo photo : photos) {
            photo.setTypeId(buildId);
            photo.update();
        }
        this.buildTypeId.set(buildId);
        EventBus.getDefault().post(new BuildTypeSelectedEvent(buildId));
    }

    public void setBuildPhase(@BuildPhase String phase) {
        for (Photo photo : photos) {
            photo.setStatus(phase);
            photo.update();
        }
        this.buildPhase.set(phase);
        EventBus.getDefault().post(new BuildPhaseSelectedEvent(phase));
    }

    public void moveToPage(int page) {
        this.page.set(page);
        // For example, moveToPage(1) sets page 1 and step STEP_SET_PHASE. A page of 3 or more
        // leaves step unchanged, so this method never moves step backwards.
        switch (page) {
            case STEP_ACCEPT_PHOTO:
                step.set(STEP_SET_TYPE);
                break;
            case STEP_SET_TYPE:
                step.set(STEP_SET_PHASE);
                break;
            case STEP_SET_PHASE:
                step.set(STEP_SET_DESC);
                break;
            default:
                break;
        }
    }

    /**
     * Wraps an action so that every photo is updated again after it runs. The callback ignores
     * sender and propertyId.
     */
    private Observable.OnPropertyChangedCallback changeAndSavePhotoOnCallback(Runnable action) {
        return new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                action.run();
                for (Photo photo : photos) {
                    photo.update();
                }
            }
        };
    }

    /**
     * Deletes every non-null photo that has a non-empty image path, but leaves the entries in
     * photos.
     */
    public void clearPhotoData() {
        for (Photo photo : photos) {
            if (photo != null) {
                if (photo.getImageFilePath() != null) {
                    if (!photo.getImageFilePath().equals("")) {
                        photo.delete();
                    }
                }
            }
        }
    }

    /**
     * Only the last entry is examined, and it stays in the list after delete(), so a second call
     * targets the same photo.
     */
    public void deleteLastPhoto() {
        if (!photos.isEmpty()) {
            Photo photo = photos.get(photos.size() - 1);
            if (photo != null) {
                if (photo.getImageFilePath() != null) {
                    if (!photo.getImageFilePath().equals("")) {
                        photo.delete();
                    }
                }
            }
        }
    }
}
