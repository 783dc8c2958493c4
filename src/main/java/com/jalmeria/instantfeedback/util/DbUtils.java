/*
 * Picks a category's localized title or description by matching the device language against each
 * localized entry's locale, and falls back to the English entry. Both public methods call one
 * shared lookup, passing a field name that selects between getTitle and getDesc.
 */
package com.jalmeria.instantfeedback.util;

import android.content.Context;

import com.jalmeria.instantfeedback.model.generatedDao.MIFCategory;
import com.jalmeria.instantfeedback.model.generatedDao.MIFLocalizedCategory;

import java.util.List;
import java.util.Locale;

public class DbUtils {

    private static final String FIELD_TITLE = "Title";
    private static final String FIELD_DESCRIPTION = "Description";

    public static String getLocalizedCategoryTitle(Context aContext, MIFCategory aCategory) {
        String title = getLocalizedCategory(aContext, aCategory, FIELD_TITLE);
        return title;
    }

    public static String getLocalizedCategoryDescription(Context aContext, MIFCategory aCategory) {
        String description = getLocalizedCategory(aContext, aCategory, FIELD_DESCRIPTION);
        return description;
    }

    /**
     * The loop does not break, so if several entries share a locale, the last one wins. The
     * comparison ignores case, so "de" matches "DE".
     */
    private static String getLocalizedCategory(Context aContext, MIFCategory aCategory, String aField) {
        String lCategoryField = "";
        List<MIFLocalizedCategory> lLocalizedCategoryList = aCategory.getLocalizedCategories();
        // Only the language code is compared, so a region is dropped, e.g. de_AT gives "de".
        Locale systemLocale = aContext.getResources().getConfiguration().locale;
        String language = systemLocale.getLanguage();

        for (MIFLocalizedCategory category : lLocalizedCategoryList) {
            if (category.getLocale().equalsIgnoreCase(language)) {
                if (aField.equalsIgnoreCase(FIELD_TITLE)) {
                    lCategoryField = category.getTitle();
                }
                if (aField.equalsIgnoreCase(FIELD_DESCRIPTION)) {
                    lCategoryField = category.getDesc();
                }
            }
        }

        // Fall back to English if the system language has no entry
        if (lCategoryField.equals("")) {
            for (MIFLocalizedCategory category : lLocalizedCategoryList) {
                if (category.getLocale().equalsIgnoreCase("EN")) {
                    if (aField.equalsIgnoreCase(FIELD_TITLE)) {
                        lCategoryField = category.getTitle();
                    }
                    if (aField.equalsIgnoreCase(FIELD_DESCRIPTION)) {
                        lCategoryField = category.getDesc();
                    }
                }
            }
        }

        return lCategoryField;
    }
}
