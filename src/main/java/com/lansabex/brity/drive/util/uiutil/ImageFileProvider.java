package com.lansabex.brity.drive.util.uiutil;

import android.net.Uri;

import androidx.core.content.FileProvider;

/**
 * ImageFileProvider.java.
 */

public class ImageFileProvider extends FileProvider {
    /**
     * Override method getType.
     * @param uri Uri
     * @return String type
     */
    @Override
    public String getType(Uri uri) {
        // Every served URI is reported as JPEG, whatever the file holds.
        return "image/jpeg";
    }
}
