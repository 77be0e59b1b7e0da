/*
 * Creates the local SQLite schema on first open. task_table stores card ids, date, user id and
 * verify, and taskdetail_table stores file, date, picture, state, card id and feedback text.
 * SQLiteOpenHelper calls onCreate only when the database file does not exist yet.
 */
package com.draderel.lovepolling.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyTaskDataBaseHelper extends SQLiteOpenHelper {
	private SQLiteDatabase db;

	public MyTaskDataBaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Apart from the autoincrement _id key, every column is text, so dates, states and ids are
		// stored as strings.
		db.execSQL("create table task_table(_id INTEGER primary key AUTOINCREMENT,cardIds text,currDate text,userId text,verify text);");
		db.execSQL("create table taskdetail_table(_id INTEGER primary key AUTOINCREMENT,file text,currDate text,pic text,state text,cardId text,fedBackContent text);");
	}

	/**
	 * The body is empty, so raising the version passed to the constructor leaves the schema of an
	 * existing database as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
