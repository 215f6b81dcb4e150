/*
 * Sets Glide's app-wide defaults: ARGB_8888 decoding, a 5 MB LRU bitmap pool and a 50 MB disk
 * cache in the app's cache directory. The size constants count bytes, so 5 * MB is 5,242,880.
 */
package com.app.fotogis.core;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;
import com.inverce.mod.core.IM;

@GlideModule
public class GlideMainModule extends AppGlideModule {

    public static final int B = 1;
    public static final int KB = 1024 * B;
    public static final int MB = 1024 * KB;
    public static final int GB = 1024 * MB;

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDefaultRequestOptions(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888))
                .setBitmapPool(new LruBitmapPool(5 * MB))
                .setDiskCache(new DiskLruCacheFactory(() -> IM.context().getCacheDir(), 50 * MB));
    }
}
