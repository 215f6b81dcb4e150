package com.app.fotogis.modules.bus.events;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 0: never sent; 1: upload started; 2: not sent (failed, or reset at start); 3: bytes being sent;
 * 4: sent; 5: all bytes sent, waiting for the server's answer. 1, 3 and 5 are in flight.
 */
@Retention(RetentionPolicy.SOURCE)
@IntDef({0, 1, 2, 3, 4, 5})
public @interface PhotoUploadState {
}
