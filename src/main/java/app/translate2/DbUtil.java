/*
 * Keeps one shared SQLiteDatabase in static fields for the app. initOnce or openDatabase must set
 * database before execute, hasRows, queryList or queryFirst run, since those use it directly. The
 * helper creates no tables, so the schema comes from a database file that copyAsset writes to the
 * configured path. Query results come back as ParamMap rows mapping column name to string value.
 */
package app.translate2;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import config.AppConfig;
import data.ChatCursor;
import data.ParamMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class DbUtil {

	public static final String dbName = AppConfig.DbConfig.name;
	public static final String dbPath = AppConfig.DbConfig.path;
	public static DbOpenHelper helper;
	public static SQLiteDatabase database;
	public static Boolean initialized;
	
	
	/**
	 * Returns at once if a helper already exists, so repeated calls keep the first connection.
	 */
	public static void initOnce() {
		if (helper != null)
			return;
		helper = new DbOpenHelper(AppConfig.context, dbName);
		database = helper.getWritableDatabase();
		initialized = true;
	}
	
	public static void execute(String sql) {
		database.execSQL(sql);
	}
	
	public static boolean hasRows(String sql) {
		boolean res = false;
		Cursor c = database.rawQuery(sql, null);
		if (c == null) return res;
		res = (c.getCount() != 0);
		c.close();
		return res;
	}
	
	public static ChatCursor queryList(String sql){
		Cursor c = database.rawQuery(sql, null);
		ChatCursor res = new ChatCursor();
		// Each row becomes a ParamMap of column name to text, and an empty result yields an empty
		// ChatCursor.
		if (c.getCount() > 0) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				ParamMap row = new ParamMap();
				for (int i = 0; i <= c.getColumnCount() - 1; i++) {
					row.put(c.getColumnName(i), c.getString(i));
				}
				res.add(row);
				c.moveToNext();
			}
		}
		c.close();
		return res;
	}
	
	public static ParamMap queryFirst(String table, String fieldName, String value){
		ParamMap res = new ParamMap();
		// Table and field names are concatenated into the SQL while value is bound as a parameter;
		// only the first matching row is read, and no match gives an empty map.
		String sql = "select * from " + table + " where " + fieldName + "=?";
		Cursor c = database.rawQuery(sql, new String[]{String.valueOf(value)});
		if (c != null) {
			if (c.moveToFirst()) {
				for (int i = 0; i <= c.getColumnCount() - 1; i++) {
					res.put(c.getColumnName(i), c.getString(i));
				}
			}
			c.close();
		}
		return res;
	}

	public static void copyAsset(String assetName) {
		String dbFullPath = dbPath;
		try {
			InputStream is = AppConfig.context.getAssets().open(assetName);
			OutputStream os = new FileOutputStream(dbFullPath);
	
			byte[] buffer = new byte[1024];
			int length;
	
			// Copies in 1024-byte chunks; an IOException is printed and swallowed, so callers get
			// no failure signal.
			while ((length = is.read(buffer)) > 0) {
				os.write(buffer, 0, length);
			}
	
			is.close();
			os.flush();
			os.close();
	
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Quotes each value with sqlEscapeString and separates them with commas, so 1 and a'b give
	 * '1','a''b'; a null value throws NullPointerException at toString.
	 */
	public static String escapeAndJoin(Object... values) {
	    StringBuilder result = new StringBuilder();
	    int added = 1;
	    int size = values.length;
	    for (Object value : values) {
	    	result.append(DatabaseUtils.sqlEscapeString(value.toString()));
	        if (added < size) result.append(",");
	        added++;
	    }
	    return result.toString();
	}
	
	public static String escape(Object value) {
		return DatabaseUtils.sqlEscapeString(value.toString());
	}
	
	public static void openDatabase() {
		helper = new DbOpenHelper(AppConfig.context, dbName);
		helper.getReadableDatabase();
		helper.close();
		database = helper.getWritableDatabase();
		helper.close();
		// Clearing helper lets a later initOnce build a fresh helper instead of returning early.
		helper = null;
	}

	public static boolean databaseExists() {
		File db = AppConfig.context.getApplicationContext().getDatabasePath(dbName);
		return db.exists();
	}
	


	/**
	 * Schema version 1, with onCreate and onUpgrade doing nothing.
	 */
	public static class DbOpenHelper extends SQLiteOpenHelper {

		public DbOpenHelper(Context context, String name) {
			super(context, name, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
