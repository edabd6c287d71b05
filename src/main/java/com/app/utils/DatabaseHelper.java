/*
 * Keeps one SQLite table, apk_status, with one record per downloaded APK: identifier, name, type,
 * developer, download id, status text and version. Constructing the helper opens the database and
 * stores the handle in the static db field. Every static method reads or writes through that
 * field, so an instance must be created before any of them is called. Rows are looked up, updated
 * and deleted by apk name, and nothing stops several rows from sharing one name.
 */
package com.app.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.app.entity.ApkStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * App下载状态的辅助类
 *
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	
	/**
	 * Database file name and schema version given to SQLiteOpenHelper; raising the version runs
	 * onUpgrade, which drops all stored rows.
	 */
	private final static String name = "appstore";
	private final static int version = 1;
	/**
	 * Shared handle set by each construction, so a later construction replaces the one every
	 * static method uses.
	 */
	public static SQLiteDatabase db;
	
	/**
	 * 打开数据库
	 * @param context
	 */
	public DatabaseHelper(Context context) {
		super(context, name, null, version);
		// Opening the database here runs onCreate on first use, so the table exists before any
		// static method touches it.
		db = getReadableDatabase();
	}
	
	/**
	 * 创建表
	 */
	public void onCreate(SQLiteDatabase db) {
		// uuid:apk uuid; apkName:apk名称; type:类型; design:开发商; downloadId:下载ID; status:下载状态; version:版本;
		String sql = "create table apk_status(_id integer primary key autoincrement, uuid varchar(50), " +
				"apkname varchar(50), type varchar(50), design varchar(50), downloadId varchar(50), status varchar(20), version varchar(20))";
		db.execSQL(sql);
	}

	/**
	 * 更新表
	 */
	public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
		// The table is dropped and recreated empty, so download records do not survive a version
		// change.
		db.execSQL("drop table apk_status");
		onCreate(db);
	}
	
	/**
	 * 添加行
	 * @param uuid
	 * @param apkName
	 * @param status
	 * @return
	 */
	public static long add(String uuid, String apkName, String type, String design, String downloadId, String status, String version) {
		ContentValues cv = new ContentValues();
		cv.put("uuid", uuid);
		// SQLite matches column names without regard to case, so this key fills the apkname
		// column.
		cv.put("apkName", apkName);
		cv.put("type", type);
		cv.put("design", design);
		cv.put("downloadId", downloadId);
		cv.put("status", status);
		cv.put("version", version);
		// insert returns the new row id, or -1 if the insert fails. No existing row with the same
		// name is checked for, so repeated calls add duplicates.
		long num = db.insert("apk_status", "_id", cv);
		return num;
	}
	
	/**
	 * 删除某行
	 * @param apkName
	 * @return
	 */
	public static int delete(String apkName) {
		// Appending an empty string turns a null name into the text "null" instead of binding
		// null. Every row with a matching name is removed, and the count is returned.
		int num = db.delete("apk_status", "apkname = ?", new String[] {apkName +""});
		return num;
	}
	
	/**
	 * 更新状态
	 * @param apkName
	 * @return
	 */
	public static int updateStatus(String apkName, String status) {
		ContentValues cv = new ContentValues();
		cv.put("status", status);
		// All rows that share the name are updated; the result is how many, 0 when none match.
		int num = db.update("apk_status", cv, "apkname=?", new String[] {apkName +""});
		return num;
	}
	
	/**
	 * 更新版本
	 * @param apkName
	 * @return
	 */
	public static int updateVersion(String apkName, String version) {
		ContentValues cv = new ContentValues();
		cv.put("version", version);
		int num = db.update("apk_status", cv, "apkname=?", new String[] {apkName +""});
		return num;
	}

	/**
	 * 根据APK名称查询行
	 * @param apkName
	 */
	public static ApkStatus query(String apkName) {
		ApkStatus as = null;
		String sql = "select * from apk_status where apkname = ?";
		Cursor cursor = db.rawQuery(sql, new String[] {apkName});
		// Only the first matching row is read, because the loop breaks after one, so rows with
		// duplicate names are ignored. With no match the method returns null.
		if(cursor.getCount() != 0) {
			while (cursor.moveToNext()) {
				as = new ApkStatus();
				as.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
				as.setApkName(cursor.getString(cursor.getColumnIndex("apkname")));
				as.setType(cursor.getString(cursor.getColumnIndex("type")));
				as.setDesign(cursor.getString(cursor.getColumnIndex("design")));
				as.setDownloadId(cursor.getString(cursor.getColumnIndex("downloadId")));
				as.setStatus(cursor.getString(cursor.getColumnIndex("status")));
				as.setVersion(cursor.getString(cursor.getColumnIndex("version")));
				break;
			}
		}
		cursor.close();
		return as;
	}
	
	/**
	 * 查询表中所有的数据
	 */
	public static List<ApkStatus> queryAll() {
		List<ApkStatus> apkStatus = new ArrayList<ApkStatus>();
		Cursor cursor = db.query("apk_status", null, null, null, null, null, null);
		apkStatus.clear();
		// Each row becomes one ApkStatus in cursor order; an empty table gives an empty list, not
		// null.
		while(cursor.moveToNext()) {
			ApkStatus item = new ApkStatus();
			item.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
			item.setApkName(cursor.getString(cursor.getColumnIndex("apkname")));
			item.setType(cursor.getString(cursor.getColumnIndex("type")));
			item.setDesign(cursor.getString(cursor.getColumnIndex("design")));
			item.setDownloadId(cursor.getString(cursor.getColumnIndex("downloadId")));
			item.setStatus(cursor.getString(cursor.getColumnIndex("status")));
			item.setVersion(cursor.getString(cursor.getColumnIndex("version")));
			apkStatus.add(item);
		}
		cursor.close();
		return apkStatus;
	}
	
    /**
     * 删除表中的所有内容
     * @param Name
     */
    public static void delTable(String Name) {
        // Embedded double quotes are doubled so the name stays one quoted identifier; for example
        // the name my"t becomes "my""t".
        String sql = "delete from \"" + Name.replace("\"", "\"\"") + "\";";
        db.execSQL(sql);
        // Resetting the sequence afterwards makes the next autoincrement _id start again from 1.
        revertSeq(Name);
    }

    /**
     * 恢复自增属性为初始值
     * @param Name
     */
    private static void revertSeq(String Name) {
        // sqlite_sequence holds the last autoincrement value for each table. Setting seq to 0
        // gives the next insert _id 1; a table that never had a row has no entry, and then nothing
        // changes.
        String sql = "update sqlite_sequence set seq=0 where name=?";
        db.execSQL(sql, new Object[] {Name});
    }
}
