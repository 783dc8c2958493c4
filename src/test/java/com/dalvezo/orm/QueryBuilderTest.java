/*
 * Runs QueryBuilder against a fresh in-memory SQLite database under Robolectric; before each test,
 * the owner, note and tag tables are created from the models' own create statements, and the
 * database is closed afterwards. One test makes a full round trip: insert, update by primary key,
 * filtered and ordered fetch, a related fetch and delete. Others check the text of an assembled
 * SELECT, left joins across three tables in two orders, and the exact exception that each
 * incomplete call throws.
 */
package com.dalvezo.orm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.dalvezo.orm.OrmModels.Note;
import com.dalvezo.orm.OrmModels.Owner;
import com.dalvezo.orm.OrmModels.Tag;
import com.dalvezo.orm.exceptions.ColumnNotFoundException;
import com.dalvezo.orm.exceptions.DatabaseNotFoundException;
import com.dalvezo.orm.exceptions.JoinDependenceNotFoundException;
import com.dalvezo.orm.exceptions.ModelNotFoundException;
import com.dalvezo.orm.exceptions.SelectClauseNotFoundException;
import com.dalvezo.orm.exceptions.WhereClauseNotFoundException;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QueryBuilderTest {

    private SQLiteDatabase db;

    @Before
    public void openDatabase() {
        // A null path opens an in-memory database, so each test starts from empty tables and
        // nothing outlives close.
        db = SQLiteDatabase.create(null);
        db.execSQL(new Owner().createStatement());
        db.execSQL(new Note().createStatement());
        db.execSQL(new Tag().createStatement());
    }

    @After
    public void closeDatabase() {
        db.close();
    }

    /**
     * Inserts one note and returns what insert returns, the new row's id, which the round-trip
     * test uses to update that same row.
     */
    private long insertNote(String title, int score, long ownerId) throws Exception {
        Note note = new Note();
        note.setValue("note_title", title).setValue("note_score", score).setValue("note_owner_id", ownerId);
        return new QueryBuilder<Note>(db).setModel(note).insert();
    }

    @Test
    public void modelsAreSavedUpdatedQueriedJoinedAndDeleted() throws Exception {
        Owner owner = new Owner();
        owner.setValue("owner_name", "Ana");
        long ownerId = new QueryBuilder<Owner>(db).setModel(owner).insert();
        long firstId = insertNote("first", 3, ownerId);
        insertNote("second", 7, ownerId);
        insertNote("third", 1, ownerId);

        Note update = new Note();
        update.setValue("note_id", firstId).setValue("note_title", "first, edited").setValue("note_score", 9).setValue("note_owner_id", ownerId);
        // The update carries the first note's id as note_id and sets every column again; exactly
        // one row must change.
        assertEquals(1, new QueryBuilder<Note>(db).setModel(update).update());

        // Scores are now 9, 7 and 1: greater-than 2 keeps 9 and 7, and descending order puts the
        // edited first note before "second".
        List<Note> ordered = new QueryBuilder<Note>(db).setModel(new Note())
                .where(QueryClause.greater("note_score", 2)).order("note_score", QueryBuilder.ORDER_DESC).fetchList();
        assertEquals(2, ordered.size());
        assertEquals("first, edited", ordered.get(0).getString("note_title"));
        assertEquals("second", ordered.get(1).getString("note_title"));

        // The owner table has one row, and the related fetch attaches all three of that owner's
        // notes, read back under the note table's name.
        List<Owner> owners = new QueryBuilder<Owner>(db).setModel(new Owner()).joinModel(new Note()).fetchRelatedList();
        assertEquals(1, owners.size());
        assertEquals("Ana", owners.get(0).getString("owner_name"));
        assertEquals(3, owners.get(0).getRelatedModelByName("note").size());

        // Only note_title is set, so the delete matches by that value alone: it removes the single
        // note titled "third" and leaves two of the three.
        Note third = new Note();
        third.setValue("note_title", "third");
        assertEquals(1, new QueryBuilder<Note>(db).setModel(third).delete());
        assertEquals(2, new QueryBuilder<Note>(db).setModel(new Note()).fetchList().size());
    }

    @Test
    public void assemblesEachClauseInSqlOrder() throws Exception {
        QueryBuilder<Note> builder = new QueryBuilder<Note>(db).setModel(new Note());
        // The string array adds conditions to the join's ON clause after the key condition, which
        // the assertions find as an AND inside the parentheses.
        builder.joinModel(new Owner(), QueryBuilder.JOIN_LEFT, new String[] { "owner_name = 'Ana'" })
                .where("note_score > 1").where("note_title != ''").group("note_owner_id").having("COUNT(note_id) > 1")
                .order("note_score", QueryBuilder.ORDER_ASC).limit(5, 10);
        // Runs of whitespace become single spaces, so the checks don't depend on how the builder
        // breaks or indents its SQL.
        String sql = builder.assembleQuery().replaceAll("\\s+", " ");
        // The select list holds the main model's columns and then the joined model's, each in
        // declared order.
        assertTrue(sql, sql.startsWith("SELECT note_id, note_title, note_score, note_owner_id, owner_id, owner_name FROM (note) "));
        assertTrue(sql, sql.contains("LEFT JOIN owner ON ("));
        assertTrue(sql, sql.contains(" AND owner_name = 'Ana') "));
        assertTrue(sql, sql.contains(" WHERE note_score > 1 AND note_title != ''"));
        assertTrue(sql, sql.contains(" GROUP BY note_owner_id HAVING COUNT(note_id) > 1 ORDER BY note_score ASC LIMIT 5, 10"));
        // A single quote inside the value is doubled, as SQL string literals require: it's becomes
        // 'it''s'.
        assertEquals("note_title = 'it''s'", QueryClause.equal("note_title", "it's"));
    }

    @Test
    public void eachJoinNamesOnlyTablesToItsLeft() throws Exception {
        // One owner, one note on it and one tag on that note, so a chain of left joins from the
        // owner reaches the tag label.
        Owner owner = new Owner();
        owner.setValue("owner_name", "Ana");
        long ownerId = new QueryBuilder<Owner>(db).setModel(owner).insert();
        long noteId = insertNote("tagged", 1, ownerId);
        Tag tag = new Tag();
        tag.setValue("tag_label", "red").setValue("tag_note_id", noteId);
        new QueryBuilder<Tag>(db).setModel(tag).insert();

        List<Owner> rows = new QueryBuilder<Owner>(db).setModel(new Owner())
                .joinModel(new Note(), QueryBuilder.JOIN_LEFT).joinModel(new Tag(), QueryBuilder.JOIN_LEFT).fetchList();
        assertEquals(1, rows.size());
        assertEquals("red", rows.get(0).getString("tag_label"));
        // a table linked only to one joined after it: the key goes in the later table's ON clause
        List<Owner> tagFirst = new QueryBuilder<Owner>(db).setModel(new Owner()).joinModel(new Tag()).joinModel(new Note()).fetchList();
        assertEquals(1, tagFirst.size());
        assertEquals("red", tagFirst.get(0).getString("tag_label"));
    }

    @Test
    public void refusesIncompleteQueries() {
        // Each call lacks one piece: a model, values to delete by, a joined model, a selectable
        // column, a known column name, and a database.
        expect(ModelNotFoundException.class, () -> new QueryBuilder<Note>(db).fetchList());
        expect(WhereClauseNotFoundException.class, () -> new QueryBuilder<Note>(db).setModel(new Note()).delete());
        expect(JoinDependenceNotFoundException.class, () -> new QueryBuilder<Owner>(db).setModel(new Owner()).fetchRelatedList());
        Note hidden = new Note();
        // With every column made unselectable, fetch has nothing to put in its select list.
        hidden.disableColumnSelectable();
        expect(SelectClauseNotFoundException.class, () -> new QueryBuilder<Note>(db).setModel(hidden).fetch());
        expect(ColumnNotFoundException.class, () -> new Note().setValue("no_such_column", 1));
        expect(DatabaseNotFoundException.class, () -> new QueryBuilder<Note>(null).setModel(new Note()).fetchList());
    }

    /**
     * Like Runnable but allowed to throw checked exceptions, so the lambdas can call the builder's
     * throwing methods directly.
     */
    interface Call {
        void run() throws Exception;
    }

    /**
     * Passes only if the call throws exactly the given class; a subclass counts as a failure. fail
     * throws an AssertionError, which is not an Exception, so it escapes the catch and fails the
     * test.
     */
    private static void expect(Class<? extends Exception> type, Call call) {
        try {
            call.run();
            fail("expected " + type.getSimpleName());
        } catch (Exception e) {
            assertEquals(type, e.getClass());
        }
    }
}
