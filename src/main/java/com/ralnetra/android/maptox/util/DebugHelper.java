/*
 * Logs the contents of ORM models through each model's debugContent, and logs a note instead for
 * null or empty input.
 */
package com.ralnetra.android.maptox.util;

import com.dalvezo.orm.ModelAbstract;

import java.util.List;

public class DebugHelper {

    /**
     * Models are printed in list order, one debugContent call each.
     */
    public static <T extends ModelAbstract> void printModels(List<T> models) {
        if (models != null && !models.isEmpty()) {
            for (T model : models) {
                model.debugContent();
            }
        } else {
            MelonLog.i("debug", "emty or null model!");
        }
    }

    public static <T extends ModelAbstract> void printModel(T model) {
        if (model != null) {
            model.debugContent();
        } else {
            MelonLog.i("debug", "null model!");
        }
    }

}
