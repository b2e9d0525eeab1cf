/*
 * Contract for a SQLite schema: its name, version, and creation and upgrade steps.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

public interface DbSchema {

    void onCreate(SQLiteDatabase db);

    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    int getVersion();

    String getName();
}
