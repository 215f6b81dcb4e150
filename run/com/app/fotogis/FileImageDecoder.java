package com.app.fotogis;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowNativeImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;

/**
 * The device's image decoder for files (ImageView.setImageURI on a file or content URI): Robolectric's
 * legacy graphics decode a stream but leave the file descriptor's decoder of API 31+ out, which
 * gives null. Registered in robolectric.properties; native graphics keep their own decoder.
 */
@Implements(value = ImageDecoder.class, isInAndroidSdk = false, minSdk = 31, shadowPicker = FileImageDecoder.Picker.class)
public class FileImageDecoder extends ShadowImageDecoder {
    public static final class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(FileImageDecoder.class, ShadowNativeImageDecoder.class);
        }
    }

    @Implementation
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) {
        return nCreate(new FileInputStream(fd), new byte[16384], preferAnimation, src);
    }
}
