/*
 * Holds one text in German, English and French as mapped by Gson, and returns one of them by
 * language code.
 */
package com.ralnetra.android.maptox.servercommunication.gson.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TranslationStrings implements Serializable {

    private static final long serialVersionUID = 7134759152115501609L;

    @SerializedName("de")
	private String mDE;
	@SerializedName("en")
	private String mEN;
	@SerializedName("fr")
	private String mFR;

    /**
     * Case is ignored, so "fr" picks French; any other code gives English. Empty German or French
     * falls back to English, which has no fallback.
     */
    public String getStringByLocale(String locale) {
        if (locale.equalsIgnoreCase("FR")) {
            return getFR();
        } else if (locale.equalsIgnoreCase("DE")) {
            return getDE();
        } else {
            return getEN();
        }
    }

	private String getEN() {
		return mEN;
	}

	private String getDE() {
		if (TextUtils.isEmpty(mDE)) {
			return mEN;
		}
		return mDE;
	}

	private String getFR() {
		if (TextUtils.isEmpty(mFR)) {
			return mEN;
		}
		return mFR;
	}
}
