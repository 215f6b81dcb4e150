package com.app.fotogis.definitions;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 0: taken, on the wizard's photo step; 1: on the wizard's form; 2: submitted, shown in the
 * galleries and counted.
 */
@Retention(RetentionPolicy.SOURCE)
@IntDef({0, 1, 2})
public @interface PhotoCreationState {
}
