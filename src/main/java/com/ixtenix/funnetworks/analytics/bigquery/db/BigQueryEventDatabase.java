package com.ixtenix.funnetworks.analytics.bigquery.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixtenix.talkingfriends.db.DatabaseExecuteCallback;

/**
 * The SQLite database that keeps tracked events until the backend has them.
 */
public class BigQueryEventDatabase extends SQLiteOpenHelper {

	private static final String NAME = "bigQueryEvents.db";
	/**
	 * Raising this drops every pending event, because onUpgrade recreates the table empty.
	 */
	private static final int VERSION = 1;

	private final BigQueryEventTable bigQueryEventTable = new BigQueryEventTable();

	public BigQueryEventDatabase(Context context) {
		super(context, NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		bigQueryEventTable.create(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		bigQueryEventTable.drop(db);
		bigQueryEventTable.create(db);
	}

	/**
	 * Runs the callback in one transaction and returns its result. A RuntimeException from the
	 * callback rolls the transaction back and is thrown on.
	 */
	public <T> T executeInTransaction(DatabaseExecuteCallback<T> callback) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// An exception skips setTransactionSuccessful, so endTransaction rolls the transaction
			// back.
			T result = callback.doInDatabase(db);
			db.setTransactionSuccessful();
			return result;
		} finally {
			// Always runs; it commits only when the transaction was marked successful.
			db.endTransaction();
		}
	}

	public BigQueryEventTable getBigQueryEventTable() {
		return bigQueryEventTable;
	}
}
