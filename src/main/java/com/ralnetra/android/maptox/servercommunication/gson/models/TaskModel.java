/*
 * Holds one task as Gson reads it from JSON and produces two kinds of rows: a main task row and,
 * per locale, a row of translated texts. The stored rule is rewritten by prepareForParsing so that
 * it is bound to this task's id.
 */
package com.ralnetra.android.maptox.servercommunication.gson.models;

import android.content.ContentValues;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.ralnetra.android.maptox.util.DateHelper;

import java.io.Serializable;

public class TaskModel implements Serializable
{
    /**
     * Declared explicitly so Java serialization does not compute a version from the class
     * structure.
     */
    private static final long serialVersionUID = -3483365007009234608L;

    @SerializedName("achievement_instructions_translations")
    private TranslationStrings mAchievementInsructionsTranslations;
    @SerializedName("description_translations")
    private TranslationStrings mDescriptionTranslations;
    @SerializedName("title_translations")
    private TranslationStrings mTitleTranslations;

    @SerializedName("quest_id")
    private int mBelongsToQuestId;
    @SerializedName("created_at")
    private String mCreatedAt;
    @SerializedName("icon_url")
    private String mIconUrl;
    @SerializedName("id")
    private int mId;
    @SerializedName("updated_at")
    private String mUpdatedAt;

    @SerializedName("rule")
    private String mRule;

    public String getCreatedAt()
    {
        return mCreatedAt;
    }

    public String getUpdatedAt()
    {
        return mUpdatedAt;
    }

    public int getId()
    {
        return mId;
    }

    public ContentValues getContentValues()
    {
        ContentValues contentValue = new ContentValues();
        contentValue.put("task_id", mId);
        contentValue.put("task_icon_url", mIconUrl);
        contentValue.put("task_quest_id", mBelongsToQuestId);
        long createdAt = DateHelper.convertStringDateToEpoch("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", mCreatedAt);
        contentValue.put("task_created_at", createdAt);
        long updatedAt = DateHelper.convertStringDateToEpoch("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", mUpdatedAt);
        contentValue.put("task_updated_at", updatedAt);
        // The rule is wrapped with this task's own id, so a rule of speed>10 on task 7 is stored
        // as ((speed>10) AND task_id=7).
        contentValue.put("task_rule", prepareForParsing(mRule, mId));
        return contentValue;
    }

    /**
     * The task id comes from the caller rather than mId, and each translated column is written
     * only when its TranslationStrings object was present in the JSON.
     */
    public ContentValues getTaskDescriptionValues(long taskId, String locale)
    {
        ContentValues contentValue = new ContentValues();
        contentValue.put("task_description_language", locale);
        contentValue.put("task_description_task_id", taskId);

        if (mTitleTranslations != null)
        {
            contentValue.put("task_description_title", mTitleTranslations.getStringByLocale(locale));
        }

        if (mDescriptionTranslations != null)
        {
            contentValue.put("task_description_description", mDescriptionTranslations.getStringByLocale(locale));
        }

        if (mAchievementInsructionsTranslations != null)
        {
            contentValue.put("task_description_achievement_instructions", mAchievementInsructionsTranslations.getStringByLocale(locale));
        }
        return contentValue;
    }

    /**
     * Prepared string that can easily be parsed for conditions
     * 
     * @param rule the task rule
     * @param pinId the id appended as task_id condition
     * 
     * @return the combined condition, or an empty string if the rule is empty
     */
    public static String prepareForParsing(String rule, long pinId)
    {
        // An empty or null rule becomes an empty string with no task_id condition; otherwise the
        // rule is parenthesised before AND so operators inside it cannot bind to the appended
        // condition. Despite its name, pinId is the value written after task_id=.
        return TextUtils.isEmpty(rule) ? "" : ("((" + rule + ") AND task_id=" + pinId + ")");
    }

}
