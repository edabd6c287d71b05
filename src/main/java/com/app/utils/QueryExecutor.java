/*
 * Callback that receives an open SQLiteDatabase to run its statements.
 */
package com.app.utils;

import android.database.sqlite.SQLiteDatabase;

public interface QueryExecutor {
	void run(SQLiteDatabase db);
}
