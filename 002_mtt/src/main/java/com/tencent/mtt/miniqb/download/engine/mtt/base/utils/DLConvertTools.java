/*
 * Copies store rows into ContentValues. A cursor's current row is copied column by column. A
 * download task gives its own row. A null argument in either case yields empty values, not null.
 */
package com.tencent.mtt.miniqb.download.engine.mtt.base.utils;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.mtt.miniqb.download.engine.mtt.browser.download.engine.DownloadTask;

public class DLConvertTools {

	/**
	 * Every column of the cursor's current row, with its stored type.
	 */
	public static ContentValues cursor2ContentValues(Cursor cursor) {
		ContentValues values = new ContentValues();
		if (cursor == null) {
			return values;
		}
		String[] names = cursor.getColumnNames();
		for (int i = 0; i < names.length; i++) {
			// Each column keeps its stored type: integers come back as Long and reals as Double.
			// Any other type, text included, is read as a string.
			switch (cursor.getType(i)) {
				case Cursor.FIELD_TYPE_NULL:
					values.putNull(names[i]);
					break;
				case Cursor.FIELD_TYPE_INTEGER:
					values.put(names[i], cursor.getLong(i));
					break;
				case Cursor.FIELD_TYPE_FLOAT:
					values.put(names[i], cursor.getDouble(i));
					break;
				case Cursor.FIELD_TYPE_BLOB:
					values.put(names[i], cursor.getBlob(i));
					break;
				default:
					values.put(names[i], cursor.getString(i));
					break;
			}
		}
		return values;
	}

	/**
	 * The task's row, with the column names of QBDownloadProvider's table.
	 */
	public static ContentValues downloadTast2ContentValues(DownloadTask task) {
		// A null task gives an empty set of values instead of null, so callers can pass the result
		// on without a check.
		if (task == null) {
			return new ContentValues();
		}
		return task.toContentValues();
	}
}
