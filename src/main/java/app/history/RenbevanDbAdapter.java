/*
 * Opens the renbevan.db SQLite file through a nested SQLiteOpenHelper and turns raw SQL results
 * into a list of rows, each row an insertion-ordered map from lower-cased column name to value.
 * open() builds the helper and stores the writable database that query and queryWithBlobs both
 * read from, and close() closes it through the helper. The helper's onCreate and onUpgrade only
 * log, so no table is created or changed here. queryWithBlobs differs from query only in keeping
 * blob columns as raw bytes.
 */
package app.history;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.dialog.Logger;
import app.sollaria.DateFormatter;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Wraps the "renbevan.db" database. Call open() before query, queryWithBlobs or close, since all of
 * them use fields set there.
 */
public class RenbevanDbAdapter {
	public static final String	TAG	= RenbevanDbAdapter.class.getSimpleName() + "";

	public String				databaseName;
	public SQLiteDatabase		database;
	public RenbevanOpenHelper		helper;
	public Context				context;

	public RenbevanDbAdapter(Context context) {
		this.context = context;
		databaseName = "renbevan.db";
	}

	public class RenbevanOpenHelper extends SQLiteOpenHelper {

		public RenbevanOpenHelper(Context context) {
			// Uses the outer adapter's databaseName field, schema version 1 and the default cursor
			// factory (null).
			super(context, databaseName, null, 1);
			Logger.debug(TAG, "DatabaseHelper - DATABASE_RENBEVAN : " + databaseName);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Only logs, so a freshly created file has no tables until some other code creates
			// them.
			Log.e("DatabaseHelper", "renbevanDB sql 시작");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Logger.info(TAG, "renbevanDB sql 업데이트");

		}

	}

	public void close() {
		helper.close();
	}

	public RenbevanDbAdapter open() {
		helper = new RenbevanOpenHelper(context);
		// Creates or opens the file; onCreate runs only when the file is first created.
		database = helper.getWritableDatabase();

		return this;
	}

	public LinkedList<Map<String, Object>> query(String query, String[] params) {
		Cursor cursor = null;
		LinkedList<Map<String, Object>> list = new LinkedList<Map<String, Object>>();

		try {
			cursor = database.rawQuery(query, params);
			// moveToFirst is false for an empty result, so the caller gets an empty list, never
			// null.
			if (cursor != null && cursor.moveToFirst()) {
				final int columnCount = cursor.getColumnCount();

				do {
					Map<String, Object> row = new LinkedHashMap<String, Object>();
					for (int i = 0; i < columnCount; ++i) {
						cursor.getString(i);
						// Keys are lower-cased, so a column "UserId" is stored as "userid", and
						// two columns differing only in case share one key, the later one
						// overwriting the earlier.
						row.put(cursor.getColumnName(i).toLowerCase(), DateFormatter.orDefault(cursor.getString(i), ""));
					}
					list.add(row);
				} while (cursor.moveToNext());
			}
		} catch (NullPointerException e) {
			// If open() was never called, database is null, rawQuery throws here, and an empty
			// list is returned.
			Logger.error(TAG, "error 83 >> " + e.toString());
		} finally {
			// Runs on success and on the caught exception alike, so the cursor is released either
			// way.
			if (cursor != null)
				cursor.close();
		}
		return list;
	}

	public LinkedList<LinkedHashMap> queryWithBlobs(String query, String[] params) {
		Cursor cursor = null;
		LinkedList<LinkedHashMap> list = new LinkedList<LinkedHashMap>();

		try {
			cursor = database.rawQuery(query, params);

			if (cursor != null && cursor.moveToFirst()) {
				final int columnCount = cursor.getColumnCount();

				do {
					LinkedHashMap<String, Object> row = new LinkedHashMap<String, Object>();
					for (int i = 0; i < columnCount; ++i) {
						// blob columns keep their raw bytes, all others are read as text
						if (cursor.getType(i) == Cursor.FIELD_TYPE_BLOB) {
							cursor.getBlob(i);
							// The byte array goes in as read, not through DateFormatter.orDefault,
							// so callers must expect byte[] values for blob columns.
							row.put(cursor.getColumnName(i).toLowerCase(), cursor.getBlob(i));
						} else {
							cursor.getString(i);
							row.put(cursor.getColumnName(i).toLowerCase(), DateFormatter.orDefault(cursor.getString(i), ""));
						}
					}
					list.add(row);
				} while (cursor.moveToNext());
			}
		} catch (NullPointerException e) {
			// Logs the query text, not the exception, to identify which statement failed.
			Logger.error(TAG, "error 119 : " + query);
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return list;
	}
}
