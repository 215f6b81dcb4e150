/*
 * Reports a photo upload's state and byte counts on the event bus. The two shorter constructors
 * fill in the defaults: state 3 for events built from byte counts, and -1 lengths for events built
 * from a state only. progress() turns the byte counts into a fraction for display.
 */
package com.app.fotogis.modules.bus.events;

import android.support.annotation.NonNull;

import com.app.fotogis.model.Photo;

public class PhotoUploadEvent {

    private Photo photo;
    @PhotoUploadState
    private int state;
    private long uploadedLength;
    private long totalLength;

    public PhotoUploadEvent(@NonNull Photo photo, @PhotoUploadState int state, long uploadedLength, long totalLength) {
        this.photo = photo;
        this.state = state;
        this.uploadedLength = uploadedLength;
        this.totalLength = totalLength;
    }

    public PhotoUploadEvent(@NonNull Photo photo, long uploadedLength, long totalLength) {
        // The state is fixed to 3 for every event built from byte counts alone.
        this(photo, 3, uploadedLength, totalLength);
    }

    public PhotoUploadEvent(@NonNull Photo photo, @PhotoUploadState int state) {
        // -1 marks both lengths as unknown, and progress() then returns 0.
        this(photo, state, -1, -1);
    }

    @PhotoUploadState
    public int getState() {
        return state;
    }

    public Photo getPhoto() {
        return photo;
    }

    public long getUploadedLength() {
        return uploadedLength;
    }

    public long getTotalLength() {
        return totalLength;
    }

    /**
     * Returns uploaded over total, clamped to the range 0 to 1. For example, 50 of 200 bytes gives
     * 0.25, and 300 of 200 gives 1. With a total of 0 the division gives Infinity, which clamps to
     * 1, or NaN for 0 of 0, which the clamp passes through.
     */
    public float progress() {
        // A length of -1 on either side means unknown and gives 0.
        if (uploadedLength != -1 && totalLength != -1) {
            float progress = uploadedLength * 1.0f / (totalLength * 1.0f);
            return Math.max(0, Math.min(1, progress));
        }
        return 0;
    }

    @Override
    public String toString() {
        // The state is printed under the label "type".
        return "PhotoUploadEvent{" +
                "photo=" + photo +
                ", uploadedLength=" + uploadedLength +
                ", totalLength=" + totalLength +
                ", type=" + state +
                '}';
    }
}
