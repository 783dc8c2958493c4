/*
 * Gson model of a contest metric with an id, app scope and function strings, translated metric
 * name, description and units, and timestamps. Only the id and the metric and description texts
 * have accessors; the text getters resolve one language and return null when the translation
 * object is missing.
 */
package com.ralnetra.android.maptox.servercommunication.dataobjects;

import com.google.gson.annotations.SerializedName;
import com.ralnetra.android.maptox.servercommunication.gson.models.TranslationStrings;

public class ContestMetric {

	@SerializedName("id")
	private int mId;

	@SerializedName("app_scope")
	private String mAppScope;

	@SerializedName("function")
	private String mFunction;

	@SerializedName("metric_translations")
	private TranslationStrings mMetricTranslations;

	@SerializedName("description_translations")
	private TranslationStrings mDescriptionTranslations;

	@SerializedName("units_translations")
	private TranslationStrings mUnitsTranslations;

	@SerializedName("created_at")
	private String mCreatedAt;

	@SerializedName("updated_at")
	private String mUpdatedAt;

	public String getMetricTranslations(String language) {
		return mMetricTranslations == null ? null : mMetricTranslations.getStringByLocale(language);
	}

	public String getDescritpionTranslations(String language) {
		return mDescriptionTranslations == null ? null : mDescriptionTranslations.getStringByLocale(language);
	}

	public int getId() {
		return mId;
	}
}
