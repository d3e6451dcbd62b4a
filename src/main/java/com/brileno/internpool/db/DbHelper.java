package com.brileno.internpool.db;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local database. The area table is loaded from assets/areas.csv (id,name,first_letter)
 * when the database is first created.
 */
public class DbHelper extends SQLiteOpenHelper {
	private Context context;
	private SQLiteDatabase db = null;

	public DbHelper(Context context) {
		super(context, "internpool.db", null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE area (id INTEGER PRIMARY KEY, name TEXT, first_letter TEXT)");
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("areas.csv"), "UTF-8"));
			String line = reader.readLine();  // 表头
			while ((line = reader.readLine()) != null) {
				db.execSQL("INSERT INTO area (id, name, first_letter) VALUES (?, ?, ?)", line.split(",", -1));
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void open() {
		db = getWritableDatabase();
	}

	/**
	 * Areas as _id, name, first_letter, sorted by first_letter; a name without a letter A-Z gets
	 * '#', placed after Z (the last section of the area list).
	 */
	public Cursor queryAreas() {
		return db.rawQuery("SELECT * FROM (SELECT id AS _id, name, CASE WHEN first_letter GLOB '[A-Z]' THEN first_letter ELSE '#' END AS first_letter FROM area) ORDER BY first_letter = '#', first_letter, _id", null);
	}

	public boolean isOpen() {
		return db != null && db.isOpen();
	}
}
