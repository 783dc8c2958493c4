/*
 * Declares the notified_quests table, whose rows pair a quest id with a user id under an integer
 * primary key.
 */
package com.ralnetra.android.maptox.models;

import com.dalvezo.orm.ModelAbstract;

/**
 * Quests that a user has already been notified about.
 */
public class NotifiedQuest extends ModelAbstract {
    private static final long serialVersionUID = -2192528758375127825L;

    public static final String COLUMN_AUTO_ID   = "notified_quest_auto_id";
    public static final String COLUMN_QUEST_ID  = "notified_quest_quest_id";
    public static final String COLUMN_USER_ID   = "notified_quest_user_id";

    public static final String NAME             = "notified_quests";

    public NotifiedQuest() {
        super(NAME);
    }

    @Override
    protected void init() {
        addColumn(getColumnDescriptor().setColumnName(COLUMN_AUTO_ID    ).setColumnType(0).setPrimaryKey());
        // Both references carry foreign keys, to quest.quest_id and users.user_id, and default to
        // "0" until set, whereas NotifiedContest keeps its contest id without one.
        addColumn(getColumnDescriptor().setColumnName(COLUMN_QUEST_ID   ).setColumnType(0).setForeignKey("quest", "quest_id").setDefaultValue("0"));
        addColumn(getColumnDescriptor().setColumnName(COLUMN_USER_ID    ).setColumnType(0).setForeignKey("users", "user_id").setDefaultValue("0"));
    }

    @Override
    public NotifiedQuest getInstance() {
        return new NotifiedQuest();
    }
}
