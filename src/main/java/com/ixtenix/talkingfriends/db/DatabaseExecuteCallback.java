package com.ixtenix.talkingfriends.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Work done on an open database, inside the caller's transaction.
 */
public interface DatabaseExecuteCallback<T> {

	/**
	 * The database is already open; the return value goes back to whoever ran the work.
	 */
	T doInDatabase(SQLiteDatabase database);
}
