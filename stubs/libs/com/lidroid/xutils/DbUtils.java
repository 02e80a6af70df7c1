// Stand-in for the xUtils database helper, over Android's SQLite: one table per entity class,
// one column per non-static field (the class's and its superclasses'), values bound as parameters.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class DbUtils {

	private final SQLiteOpenHelper mHelper;

	private DbUtils(Context context, String dbName) {
		mHelper = new SQLiteOpenHelper(context, dbName, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// Tables are made on first use of each entity class.
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/**
	 * Each call here makes a new helper, while xUtils keeps one DbUtils per database name and
	 * hands that same one back on later calls.
	 */
	public static DbUtils create(Context context, String dbName) {
		return new DbUtils(context, dbName);
	}

	/** Inserts every entity as a new row of its class's table. */
	public void saveAll(List<?> entities) throws DbException {
		if (entities == null || entities.isEmpty())
			return;
		try {
			SQLiteDatabase db = mHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				for (Object entity : entities) {
					Class<?> type = entity.getClass();
					String table = createTable(db, type);
					ContentValues values = new ContentValues();
					for (Field f : columns(type))
						put(values, f, entity);
					db.insertOrThrow(table, null, values);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/** All rows of the class's table as new objects, in insertion order. */
	public <T> List<T> findAll(Class<T> type) throws DbException {
		List<T> result = new ArrayList<T>();
		try {
			SQLiteDatabase db = mHelper.getWritableDatabase();
			// For a class whose table does not exist yet, this stub makes the table and returns an
			// empty list, whereas xUtils returns null.
			String table = createTable(db, type);
			List<Field> fields = columns(type);
			Cursor c = db.query(table, null, null, null, null, null, "rowid");
			try {
				while (c.moveToNext()) {
					Constructor<T> make = type.getDeclaredConstructor();
					make.setAccessible(true);
					T entity = make.newInstance();
					for (Field f : fields) {
						int i = c.getColumnIndex(f.getName());
						if (i >= 0 && !c.isNull(i))
							read(c, i, f, entity);
					}
					result.add(entity);
				}
			} finally {
				c.close();
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
		return result;
	}

	public void deleteAll(Class<?> type) throws DbException {
		try {
			SQLiteDatabase db = mHelper.getWritableDatabase();
			db.delete(createTable(db, type), null, null);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	private static String createTable(SQLiteDatabase db, Class<?> type) {
		String table = type.getName().replace('.', '_').replace('$', '_');
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + table + "\" (");
		List<Field> fields = columns(type);
		for (int i = 0; i < fields.size(); i++) {
			Field f = fields.get(i);
			sql.append(i > 0 ? ", \"" : "\"").append(f.getName()).append("\" ").append(sqlType(f.getType()));
		}
		db.execSQL(sql.append(")").toString());
		return table;
	}

	/** The fields stored for a class: non-static, non-transient, of a simple type. */
	private static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				// Fields of other types, such as Date, byte[] or char, are left out here, though
				// xUtils turns them into columns; and this stub neither makes nor needs an id
				// primary key, unlike xUtils.
				if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || sqlType(f.getType()) == null)
					continue;
				f.setAccessible(true);
				fields.add(f);
			}
		}
		return fields;
	}

	private static String sqlType(Class<?> t) {
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
				|| t == Short.class || t == byte.class || t == Byte.class || t == boolean.class || t == Boolean.class)
			return "INTEGER";
		if (t == float.class || t == Float.class || t == double.class || t == Double.class)
			return "REAL";
		if (t == String.class)
			return "TEXT";
		return null;
	}

	private static void put(ContentValues values, Field f, Object entity) throws IllegalAccessException {
		Object v = f.get(entity);
		String name = f.getName();
		if (v == null)
			values.putNull(name);
		else if (v instanceof Boolean)
			values.put(name, ((Boolean) v) ? 1 : 0);
		else if (v instanceof Float || v instanceof Double)
			values.put(name, ((Number) v).doubleValue());
		else if (v instanceof Number)
			values.put(name, ((Number) v).longValue());
		else
			values.put(name, v.toString());
	}

	private static void read(Cursor c, int i, Field f, Object entity) throws IllegalAccessException {
		Class<?> t = f.getType();
		if (t == String.class)
			f.set(entity, c.getString(i));
		else if (t == int.class || t == Integer.class)
			f.set(entity, c.getInt(i));
		else if (t == long.class || t == Long.class)
			f.set(entity, c.getLong(i));
		else if (t == short.class || t == Short.class)
			f.set(entity, c.getShort(i));
		else if (t == byte.class || t == Byte.class)
			f.set(entity, (byte) c.getInt(i));
		else if (t == boolean.class || t == Boolean.class)
			f.set(entity, c.getInt(i) != 0);
		else if (t == float.class || t == Float.class)
			f.set(entity, c.getFloat(i));
		else
			f.set(entity, c.getDouble(i));
	}
}
