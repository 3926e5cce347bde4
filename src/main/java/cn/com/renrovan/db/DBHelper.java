/*
 * Opens the app's SQLite file contacts.db at schema version 1 and, on first creation, makes a
 * contacts table of text phone and name columns.
 */
package cn.com.renrovan.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context) {
		super(context, "contacts.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// "if not exists" keeps this from failing if the table is already present.
		db.execSQL("create table if not exists contacts(phone TEXT, name TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
