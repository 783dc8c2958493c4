/*
 * Base for database processors: it connects through a given connector, or through the
 * MapToSnowConnector singleton by default, and records the current language code once per
 * instance.
 */
package com.ralnetra.android.maptox.database;

import com.dalvezo.orm.BaseDatabaseProcessor;
import com.dalvezo.orm.IDatabaseConnector;
import com.ralnetra.android.maptox.manager.SharedPreferencesManager;
import com.ralnetra.android.maptox.util.LanguageHelper;

public class DatabaseProcessor extends BaseDatabaseProcessor {
    // ================
    // ===== DATA =====
    // ================

    protected SharedPreferencesManager mSharedPreferences = null;
    protected final String mLocale = LanguageHelper.getCurrentLanguage();

    // ==================
    // ===== CTORS ====
    // ==================

    public DatabaseProcessor(IDatabaseConnector connector) {
        super(connector);
    }

    public DatabaseProcessor() {
        this(MapToSnowConnector.instance());
        // Only this constructor sets mSharedPreferences, and the connector constructor leaves it
        // null.
        mSharedPreferences = new SharedPreferencesManager();
    }
}
