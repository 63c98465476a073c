/*
 * Gives mapped objects save(), saveOrUpdate() and async variants that run those on LitePalDB's
 * worker thread. baseObjId links an object to its row: find() and successful saves set it, and
 * save() uses it to choose between update and insert.
 */
package com.example.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.litepal.LitePalDB;

import java.util.Arrays;

/**
 * A row of a mapped class's table: its stored fields are its columns (see LitePalDB).
 */
public class LitePalSupport {
    /**
     * Stays 0 until the object has a row; SQLite autoincrement ids start at 1.
     */
    private long baseObjId;

    public void assignBaseObjId(long id) {
        baseObjId = id;
    }

    /** Inserts this object, or updates its row when it was saved or read before. */
    public boolean save() {
        SQLiteDatabase db = LitePalDB.db();
        String table = LitePalDB.table(getClass());
        ContentValues values = LitePalDB.values(this);
        // If the id is known but no row has it any more, the update returns 0 and the object is
        // inserted again under a new id.
        if (baseObjId > 0 && db.update(table, values, "id = ?", new String[]{String.valueOf(baseObjId)}) > 0) {
            return true;
        }
        long id = db.insert(table, null, values);
        // insert returns -1 on failure, for example a UNIQUE conflict, and the id is then left as
        // it was.
        if (id == -1) {
            return false;
        }
        baseObjId = id;
        return true;
    }

    /**
     * Updates every row matching conditions (the where clause, then its ? values) with this
     * object's fields; saves it as a new row when none matches or no condition is given.
     */
    public boolean saveOrUpdate(String... conditions) {
        if (conditions == null || conditions.length == 0) {
            return save();
        }
        SQLiteDatabase db = LitePalDB.db();
        String table = LitePalDB.table(getClass());
        String[] args = Arrays.copyOfRange(conditions, 1, conditions.length);
        long firstId = -1;
        // Ordered by id with a limit of 1, so firstId is the lowest matching id: if rows 4 and 9
        // match, it is 4.
        try (Cursor c = db.query(table, new String[]{"id"}, conditions[0], args, null, null, "id", "1")) {
            if (c.moveToFirst()) {
                firstId = c.getLong(0);
            }
        }
        if (firstId == -1) {
            return save();
        }
        // Every matching row receives these values, but the object is linked only to the first
        // one.
        db.update(table, LitePalDB.values(this), conditions[0], args);
        baseObjId = firstId;
        return true;
    }

    public SaveExecutor saveAsync() {
        SaveExecutor executor = new SaveExecutor();
        LitePalDB.async(() -> executor.finish(save()));
        return executor;
    }

    public SaveExecutor saveOrUpdateAsync(String... conditions) {
        SaveExecutor executor = new SaveExecutor();
        LitePalDB.async(() -> executor.finish(saveOrUpdate(conditions)));
        return executor;
    }

    /** The result of an asynchronous save, handed to the listener on the main thread. */
    public static class SaveExecutor {
        private SaveCallback callback;
        private Boolean result;

        void finish(boolean success) {
            // result and callback are only touched on the main thread, so whichever of finish and
            // listen runs second delivers the result.
            LitePalDB.onMain(() -> {
                result = success;
                if (callback != null) callback.onFinish(success);
            });
        }

        public void listen(SaveCallback callback) {
            LitePalDB.onMain(() -> {
                this.callback = callback;
                if (result != null) callback.onFinish(result);
            });
        }
    }

    public interface SaveCallback {
        void onFinish(boolean success);
    }
}
