package com.gallatec.qualera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The test host has no GL driver to ask for the largest texture size, so the image cropper gets
 * the size it falls back to on a device whose GL query fails.
 */
@Implements(className = "com.canhub.cropper.BitmapUtils")
public class NoGlShadow {

    @Implementation
    protected int getMaxTextureSize() {
        return 2048;
    }
}
