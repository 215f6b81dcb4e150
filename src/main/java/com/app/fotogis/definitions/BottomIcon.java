package com.app.fotogis.definitions;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Bottom bar buttons by index: home 0, gallery 1, camera 2, camera offline 3, settings 4,
 * hours 5, protocol 6.
 */
@Retention(RetentionPolicy.SOURCE)
@IntDef({0, 1, 2, 3, 4, 5, 6})
public @interface BottomIcon {
}
