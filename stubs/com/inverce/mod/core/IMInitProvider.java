// Stand-in for Inverce Mod's start-up (not served): a provider declared in the app's manifest,
// created before Application.onCreate, hands the application to IM so it can track activities.
package com.inverce.mod.core;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class IMInitProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        IM.init((Application) getContext().getApplicationContext());
        return true;
    }

    public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
    public String getType(Uri uri) { return null; }
    public Uri insert(Uri uri, ContentValues v) { return null; }
    public int delete(Uri uri, String s, String[] a) { return 0; }
    public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
