package com.app.fotogis.definitions;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Phase of the building work a photo shows. A photo starts as "UNKNOWN"; "NONE" is the
 * phase-less choice.
 */
@Retention(RetentionPolicy.SOURCE)
@StringDef({"BEFORE", "DURING", "AFTER", "NONE", "UNKNOWN"})
public @interface BuildPhase {
}
