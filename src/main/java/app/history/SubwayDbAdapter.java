/*
 * Opens subway.db through a nested SQLiteOpenHelper and offers two calls on it: query, which reads
 * every row into an insertion-ordered map keyed by lower-cased column name, and execute, which
 * runs statements that return no rows. open() must run first, because both calls use the database
 * field it sets. The helper's onCreate and onUpgrade only log, so the schema comes from elsewhere.
 */
package app.history;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.dialog.Logger;
import app.sollaria.DateFormatter;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

public class SubwayDbAdapter {

	/**
	 * Read once, when open() builds the helper; changing it afterwards does not affect the open
	 * database.
	 */
	public String				databaseName	= "subway.db";
	public SQLiteDatabase		database;
	public SubwayOpenHelper		helper;
	public Context				context;

	public SubwayDbAdapter(Context context) {
		this.context = context;
	}

	public class SubwayOpenHelper extends SQLiteOpenHelper {

		public SubwayOpenHelper(Context context) {
			super(context, databaseName, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.e("DatabaseHelper", "SQLSubwayInfoAdapter sql 시작");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.e("DatabaseHelper", "SQLSubwayInfoAdapter sql 업데이트");

		}

	}

	public void close() {
		helper.close();
	}

	public SubwayDbAdapter open() {
		helper = new SubwayOpenHelper(context);
		database = helper.getWritableDatabase();

		return this;
	}

	public LinkedList<Map<String, Object>> query(String query, String[] params) {
		Cursor cursor = null;
		LinkedList<Map<String, Object>> list = new LinkedList<Map<String, Object>>();

		try {
			cursor = database.rawQuery(query, params);
			// An empty result leaves the list empty rather than null.
			if (cursor != null && cursor.moveToFirst()) {
				final int columnCount = cursor.getColumnCount();

				do {
					Map<String, Object> row = new LinkedHashMap<String, Object>();
					for (int i = 0; i < columnCount; ++i) {
						cursor.getString(i);
						row.put(cursor.getColumnName(i).toLowerCase(), DateFormatter.orDefault(cursor.getString(i), ""));
					}
					list.add(row);
				} while (cursor.moveToNext());
			}
		} catch (SQLException e) {
			// Only SQLException is caught, so rows read before the failure are still returned,
			// while calling query before open() lets the NullPointerException reach the caller.
			Logger.error("SQLSubwayInfoAdapter", "SQLiteException : " + e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}

	/**
	 * Picks the execSQL overload by whether bind arguments were given; any SQLException propagates
	 * to the caller.
	 */
	public void execute(final String query, Object[] params) {
		if (params == null) {
			database.execSQL(query);
		} else {
			database.execSQL(query, params);
		}
	}
}
