/*
 * Stores each event's data as a text row and hands the row id back as the event's sequence number.
 * load reads the oldest batch by id, and delete removes exactly those ids once the backend has
 * them. Every method takes the caller's database handle, so the caller decides which calls share a
 * transaction, as executeInTransaction does.
 */
package com.ixtenix.funnetworks.analytics.bigquery.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.ixtenix.funnetworks.analytics.bigquery.BigQueryEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The pending events: one row per event, its id serving as the event's sequence number.
 */
public class BigQueryEventTable {

	private static final String TABLE = "bigquery_event";
	private static final String COLUMN_ID = "_id";
	private static final String COLUMN_DATA = "data";

	/** Events sent in one request at most. */
	static final int LOAD_BATCH_SIZE = 100;

	void create(SQLiteDatabase db) {
		// AUTOINCREMENT keeps ids from being reused after deletes, so a newer event always gets a
		// higher sequence number.
		db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COLUMN_DATA + " TEXT NOT NULL)");
	}

	void drop(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
	}

	public long countAll(SQLiteDatabase db) {
		return DatabaseUtils.queryNumEntries(db, TABLE);
	}

	public void add(SQLiteDatabase db, BigQueryEvent event) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_DATA, event.data);
		// insertOrThrow throws on failure rather than returning -1, so an event only gets a
		// sequence number once it is stored.
		event.sequenceNumber = db.insertOrThrow(TABLE, null, values);
	}

	/** The oldest pending events, at most one batch, each with its sequence number. */
	public List<BigQueryEvent> load(SQLiteDatabase db) {
		List<BigQueryEvent> events = new ArrayList<BigQueryEvent>();
		// Ordered by id ascending and limited to LOAD_BATCH_SIZE: 250 pending events are read as
		// 100, 100 and 50 when each batch is deleted before the next load.
		Cursor cursor = db.query(TABLE, new String[] { COLUMN_ID, COLUMN_DATA }, null, null, null, null,
				COLUMN_ID, String.valueOf(LOAD_BATCH_SIZE));
		try {
			while (cursor.moveToNext()) {
				events.add(new BigQueryEvent(cursor.getLong(0), cursor.getString(1)));
			}
		} finally {
			cursor.close();
		}
		return events;
	}

	public void delete(List<BigQueryEvent> events, SQLiteDatabase db) {
		for (BigQueryEvent event : events) {
			// One delete per event by id; an id no longer present matches nothing.
			db.delete(TABLE, COLUMN_ID + " = ?", new String[] { String.valueOf(event.sequenceNumber) });
		}
	}
}
