/*
 * Declares a single method that receives a GeoMarker together with its uploaded image URL.
 */
package com.ralnetra.android.maptox.interfaces;

import com.ralnetra.android.maptox.models.GeoMarker;

public interface IPostS3UploadAction {
    void updateImageUrl(GeoMarker marker, String url);
}
