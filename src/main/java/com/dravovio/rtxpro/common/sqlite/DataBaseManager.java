/*
 * Gives the app one shared access point to its SQLite database, returning query results either as
 * raw cursors or as lists of entity objects filled by reflection. getInstance creates a
 * DataBaseHelper for the given Context and reuses it until it is passed a different Context
 * object; the old helper is closed before a new one is opened. Every query and write goes through
 * the helper's sqldb field, so callers never open the database themselves.
 */
package com.dravovio.rtxpro.common.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据库操作：每个应用一个实例，读写 DataBaseHelper 打开的数据库
 */
public class DataBaseManager {

	/**
	 * Shared by all callers until getInstance sees a different Context, when it is replaced.
	 */
	private static DataBaseManager instance;

	private Context context;
	private DataBaseHelper helper;

	private DataBaseManager(Context context) {
		this.context = context;
		helper = new DataBaseHelper(context);
	}

	/**
	 * 同一个应用返回同一个实例；换了应用（进程里新建的 Application）时关闭旧库、重新打开
	 */
	public static synchronized DataBaseManager getInstance(Context context) {
		// The check compares references, so a distinct Context object always closes and reopens
		// the database, even if it belongs to the same app.
		if (instance == null || instance.context != context) {
			if (instance != null) instance.helper.close();
			instance = new DataBaseManager(context);
		}
		return instance;
	}

	/**
	 * 查询，每行生成一个 entity 同类的新对象，列值写入同名（不分大小写）的 int / String 字段
	 */
	public List<Object> queryData2Object(String sql, String[] args, Object entity) {
		List<Object> list = new ArrayList<Object>();
		Cursor cursor = helper.sqldb.rawQuery(sql, args);
		try {
			// Slot i holds the entity field whose name matches column i, ignoring case. A slot
			// stays null when no field matches, and that column is skipped when rows are filled.
			Field[] fields = new Field[cursor.getColumnCount()];
			for (Field field : entity.getClass().getDeclaredFields()) {
				for (int i = 0; i < fields.length; i++) {
					if (field.getName().equalsIgnoreCase(cursor.getColumnName(i))) {
						field.setAccessible(true);
						fields[i] = field;
					}
				}
			}
			while (cursor.moveToNext()) {
				// The entity class needs an accessible no-argument constructor; if it has none,
				// the reflective exception is rethrown unchecked below.
				Object row = entity.getClass().newInstance();
				for (int i = 0; i < fields.length; i++) {
					if (fields[i] == null) continue;
					// Only int and String fields get values. A matched field of any other type
					// keeps its default in each new row.
					if (fields[i].getType() == int.class) {
						fields[i].setInt(row, cursor.getInt(i));
					} else if (fields[i].getType() == String.class) {
						fields[i].set(row, cursor.getString(i));
					}
				}
				list.add(row);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			// The cursor is closed whether the loop finishes or reflection fails.
			cursor.close();
		}
		return list;
	}

	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor queryData2Cursor(String sql, String[] args) {
		return helper.sqldb.rawQuery(sql, args);
	}

	/**
	 * Returns the new row id, or -1 when SQLiteDatabase.insert fails.
	 */
	public long insertData(String table, ContentValues values) {
		return helper.sqldb.insert(table, null, values);
	}

	public int updateData(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return helper.sqldb.update(table, values, whereClause, whereArgs);
	}

	/**
	 * A null whereClause deletes every row. The result is the number of rows removed.
	 */
	public int deleteData(String table, String whereClause, String[] whereArgs) {
		return helper.sqldb.delete(table, whereClause, whereArgs);
	}
}
