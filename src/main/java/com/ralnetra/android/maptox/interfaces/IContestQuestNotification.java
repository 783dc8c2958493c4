/*
 * Describes a contest or quest item by its id, its first-rank reward translations, and a name and
 * description looked up by ISO code.
 */
package com.ralnetra.android.maptox.interfaces;

import com.ralnetra.android.maptox.servercommunication.gson.models.TranslationStrings;

public interface IContestQuestNotification {

    int getId();

    TranslationStrings getFirstRankRewardTranslations();

    String getName(String iso);

    String getDescription(String iso);
}
