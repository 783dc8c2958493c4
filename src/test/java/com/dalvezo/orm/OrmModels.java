/*
 * Defines three test models on ModelAbstract that form a chain of foreign keys: an owner, notes
 * that point at an owner, and tags that point at a note. Each model passes its table name to the
 * superclass and returns a fresh instance of its own class from getInstance. Each declares its
 * columns in init through the chained column descriptor, and the ORM tests rely on that column
 * order and those key links.
 */
package com.dalvezo.orm;

/** Two small models for the ORM tests: an owner and its notes. */
class OrmModels {

    static class Owner extends ModelAbstract {
        Owner() {
            super("owner");
        }

        @Override
        public ModelAbstract getInstance() {
            return new Owner();
        }

        @Override
        protected void init() {
            // owner_id is the column that Note's foreign key names; the tests insert owners
            // without it and use the id that insert returns.
            addColumn(getColumnDescriptor().setColumnName("owner_id").setColumnType(TYPE_LONG).setPrimaryKey());
            addColumn(getColumnDescriptor().setColumnName("owner_name").setColumnType(TYPE_TEXT));
        }
    }

    static class Note extends ModelAbstract {
        Note() {
            super("note");
        }

        @Override
        public ModelAbstract getInstance() {
            return new Note();
        }

        @Override
        protected void init() {
            addColumn(getColumnDescriptor().setColumnName("note_id").setColumnType(TYPE_LONG).setPrimaryKey());
            addColumn(getColumnDescriptor().setColumnName("note_title").setColumnType(TYPE_TEXT));
            // Score is the column the tests filter with greater-than and sort on, so each inserted
            // note sets it explicitly.
            addColumn(getColumnDescriptor().setColumnName("note_score").setColumnType(TYPE_INTEGER).setDefaultValue("0"));
            // The table and column passed here match what Owner declares; the owner-note joins in
            // the tests are given no condition of their own and depend on this link.
            addColumn(getColumnDescriptor().setColumnName("note_owner_id").setColumnType(TYPE_LONG).setForeignKey("owner", "owner_id"));
        }
    }

    static class Tag extends ModelAbstract {
        Tag() {
            super("tag");
        }

        @Override
        public ModelAbstract getInstance() {
            return new Tag();
        }

        @Override
        protected void init() {
            addColumn(getColumnDescriptor().setColumnName("tag_id").setColumnType(TYPE_LONG).setPrimaryKey());
            addColumn(getColumnDescriptor().setColumnName("tag_label").setColumnType(TYPE_TEXT));
            // Tag links only to note and never to owner, which is what lets a test join owner,
            // then tag, then note, where the tag's link reaches a table joined after it.
            addColumn(getColumnDescriptor().setColumnName("tag_note_id").setColumnType(TYPE_LONG).setForeignKey("note", "note_id"));
        }
    }
}
