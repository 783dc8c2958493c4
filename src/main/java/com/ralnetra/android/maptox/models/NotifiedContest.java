/*
 * Declares the notified_contests table, whose rows pair a user id with a contest id under an
 * integer primary key.
 */
package com.ralnetra.android.maptox.models;

import com.dalvezo.orm.ModelAbstract;

public class NotifiedContest extends ModelAbstract {
    private static final long serialVersionUID = -3872202981737535786L;

    public static final String COLUMN_AUTO_ID = "notified_contest_auto_id";
    public static final String COLUMN_USER_ID = "notified_contest_user_id";
    public static final String COLUMN_CONTEST_ID = "notified_contest_contest_id";

    public static final String NAME = "notified_contests";

    public NotifiedContest() {
        super(NAME);
    }

    @Override
    protected void init() {
        addColumn(getColumnDescriptor().setColumnName(COLUMN_AUTO_ID).setColumnType(0).setPrimaryKey());
        addColumn(getColumnDescriptor().setColumnName(COLUMN_USER_ID).setColumnType(0).setForeignKey("users", "user_id").setDefaultValue("0"));
        // Unlike the user id, the contest id is declared without a foreign key, and it defaults to
        // "0" when unset.
        addColumn(getColumnDescriptor().setColumnName(COLUMN_CONTEST_ID).setColumnType(0).setDefaultValue("0"));
    }

    @Override
    public NotifiedContest getInstance() {
        return new NotifiedContest();
    }
}
