package com.ralnetra.android.maptox.interfaces;

/**
 * Interface used for translation retrieval.
 */

public interface IAreaLinks {
    /**
     * Name and description are looked up by language code; the logo URL is language-independent.
     */
    String getName(String langCode);

    String getDescription(String langCode);

    String getLogoUrl();
}
