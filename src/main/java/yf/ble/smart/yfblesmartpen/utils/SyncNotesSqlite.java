package yf.ble.smart.yfblesmartpen.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The notes-sync database: the sync state of each note, by the note's name without ".jpg". */
public class SyncNotesSqlite {
    private static SQLiteDatabase db;

    /** Opens the database, creating it when missing; one connection serves every caller. */
    public void open(Context context) {
        if (db != null && db.isOpen()) {
            return;
        }
        db = new SQLiteOpenHelper(context.getApplicationContext(), "notesync.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE notes (id TEXT PRIMARY KEY, state INTEGER NOT NULL DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }
}
