/*
 * Holds one URL-encoded request parameter, ordered by key.
 */
package com.ralnetra.android.maptox.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Object that holds one single request key-value parameter
 *
 */
public class HttpValueKeyParam implements Comparable<HttpValueKeyParam> {
    public final String mKey, mValue;

    /**
     * Both parts are encoded with URLEncoder as UTF-8, so a space becomes "+".
     */
    public HttpValueKeyParam(String key, String value) throws UnsupportedEncodingException {
        this.mKey = URLEncoder.encode(key, "UTF-8");
        this.mValue = URLEncoder.encode(value, "UTF-8");
    }

    @Override
    public int compareTo(HttpValueKeyParam another) {
        return mKey.compareTo(another.mKey);
    }
}
