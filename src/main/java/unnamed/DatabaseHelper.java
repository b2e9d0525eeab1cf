/*
 * SQLiteOpenHelper that hands database creation and version upgrades to a DbSchema callback, so
 * the schema lives outside the helper.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	public DbSchema callback;

	public DatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version, DbSchema callback) {
		super(context, name, factory, version);
		this.callback = callback;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		callback.onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs when the stored version is below the one given to the constructor.
		callback.onUpgrade(db, oldVersion, newVersion);
	}
}
