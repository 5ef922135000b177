// Stand-in for xUtils 2 (not served by any registry): a small working replacement with only the members this app calls.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A small ORM over one SQLite file: a table per entity class (@Table, else the class name), a column per
 * String, int or boolean field (@Column, else the field name); the key is the @Id field, else "id", an int
 * key being autoincremented. On a missing table findAll and findFirst return null and deletes do nothing.
 */
public class DbUtils {
	public static final String DB_NAME = "xUtils.db";

	private static DbUtils instance;
	private static final Map<Class<?>, Entity> ENTITIES = new ConcurrentHashMap<>();

	private final String path;
	private final SQLiteDatabase db;

	private DbUtils(String path, SQLiteDatabase db) {
		this.path = path;
		this.db = db;
	}

	/** One shared instance for the database file, reopened if it was closed or the file path changed. */
	public static synchronized DbUtils create(Context context) {
		String path = context.getDatabasePath(DB_NAME).getAbsolutePath();
		if (instance == null || !instance.path.equals(path) || !instance.db.isOpen()) {
			if (instance != null) {
				try {
					instance.db.close();
				} catch (RuntimeException ignored) {
					// already unusable; it is being replaced anyway
				}
			}
			instance = new DbUtils(path, context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null));
		}
		return instance;
	}

	public synchronized <T> List<T> findAll(Class<T> entityType) throws DbException {
		return query(entity(entityType), null, null);
	}

	@SuppressWarnings("unchecked")
	public synchronized <T> List<T> findAll(Selector selector) throws DbException {
		return (List<T>) query(entity(selector.getEntityType()), selector.getWhere(), null);
	}

	public synchronized <T> T findFirst(Class<T> entityType) throws DbException {
		List<T> list = query(entity(entityType), null, "1");
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	/** Inserts the entity, or replaces the row with the same key when the key is set. */
	public synchronized void saveOrUpdate(Object entity) throws DbException {
		saveAll(Collections.singletonList(entity));
	}

	public synchronized void saveAll(List<?> entities) throws DbException {
		each(entities, true);
	}

	/** Deletes the entity's row by key. */
	public synchronized void delete(Object entity) throws DbException {
		deleteAll(Collections.singletonList(entity));
	}

	public synchronized void deleteAll(List<?> entities) throws DbException {
		each(entities, false);
	}

	/** Deletes every row of the class's table. */
	public synchronized void deleteAll(Class<?> entityType) throws DbException {
		try {
			Entity e = entity(entityType);
			if (tableExists(e)) {
				db.delete(quote(e.table), null, null);
			}
		} catch (SQLException | IllegalStateException ex) {
			throw new DbException(ex);
		}
	}

	// ---- internals ----

	/** Saves or deletes each entity (nulls skipped), in one transaction. */
	private void each(List<?> entities, boolean save) throws DbException {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		try {
			db.beginTransaction();
			try {
				for (Object entity : entities) {
					if (entity == null) {
						continue;
					}
					Entity e = entity(entity.getClass());
					if (save) {
						createTableIfNeeded(e);
						save(e, entity);
					} else if (tableExists(e)) {
						db.delete(quote(e.table), quote(e.id.name) + " = ?", new String[] { String.valueOf(e.id.field.get(entity)) });
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (SQLException | IllegalStateException | ReflectiveOperationException ex) {
			throw new DbException(ex);
		}
	}

	private <T> List<T> query(Entity e, WhereBuilder where, String limit) throws DbException {
		try {
			if (!tableExists(e)) {
				return null;
			}
			String selection = where == null ? null : where.getSql();
			String[] args = where == null ? null : where.getArgs().toArray(new String[0]);
			List<T> result = new ArrayList<>();
			try (Cursor cursor = db.query(quote(e.table), null, selection, args, null, null, null, limit)) {
				while (cursor.moveToNext()) {
					java.lang.reflect.Constructor<?> constructor = e.type.getDeclaredConstructor();
					constructor.setAccessible(true);
					@SuppressWarnings("unchecked")
					T item = (T) constructor.newInstance();
					for (Col col : e.columns) {
						int index = cursor.getColumnIndex(col.name);
						if (index >= 0) {
							readField(cursor, index, col.field, item);
						}
					}
					result.add(item);
				}
			}
			return result;
		} catch (SQLException | IllegalStateException | ReflectiveOperationException ex) {
			throw new DbException(ex);
		}
	}

	private void save(Entity e, Object entity) throws IllegalAccessException {
		Object key = e.id == null ? null : e.id.field.get(entity);
		boolean keySet = key != null && !(e.autoId && ((Number) key).longValue() == 0);
		ContentValues values = new ContentValues();
		for (Col col : e.columns) {
			if (col != e.id || keySet) {
				putValue(values, quote(col.name), col.field.get(entity));
			}
		}
		if (keySet) {
			db.insertWithOnConflict(quote(e.table), null, values, SQLiteDatabase.CONFLICT_REPLACE);
			return;
		}
		String nullHack = values.size() == 0 ? quote(e.columns.get(0).name) : null;
		long rowId = db.insertWithOnConflict(quote(e.table), nullHack, values, SQLiteDatabase.CONFLICT_NONE);
		if (rowId == -1) {
			throw new SQLException("insert into " + e.table + " failed");
		}
		if (e.autoId) {
			e.id.field.set(entity, (int) rowId);
		}
	}

	private boolean tableExists(Entity e) {
		try (Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
				new String[] { e.table })) {
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		}
	}

	private void createTableIfNeeded(Entity e) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(e.table)).append(" (");
		for (int i = 0; i < e.columns.size(); i++) {
			Col col = e.columns.get(i);
			sql.append(i == 0 ? "" : ", ").append(quote(col.name)).append(' ').append(col.sqlType);
			if (col == e.id) {
				sql.append(e.autoId ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			}
		}
		db.execSQL(sql.append(')').toString());
	}

	private static void putValue(ContentValues values, String name, Object value) {
		if (value == null) {
			values.putNull(name);
		} else if (value instanceof Boolean) {
			values.put(name, ((Boolean) value) ? 1 : 0);
		} else if (value instanceof Integer) {
			values.put(name, (Integer) value);
		} else {
			values.put(name, (String) value);
		}
	}

	private static void readField(Cursor cursor, int index, Field field, Object target) throws IllegalAccessException {
		Class<?> t = field.getType();
		if (t == String.class) {
			field.set(target, cursor.getString(index));
		} else if (t == int.class) {
			field.set(target, cursor.getInt(index));
		} else {
			field.set(target, cursor.getInt(index) != 0);
		}
	}

	private static String quote(String name) {
		return '"' + name + '"';
	}

	private static String sqlType(Class<?> t) {
		// Only String, int and boolean fields become columns in this stub. Any other type yields
		// null, and Entity skips that field. xUtils 2 also maps types such as long, double, Date
		// and boxed Integer.
		return t == String.class ? "TEXT" : t == int.class || t == boolean.class ? "INTEGER" : null;
	}

	private static Entity entity(Class<?> type) {
		return ENTITIES.computeIfAbsent(type, Entity::new);
	}

	private static final class Col {
		final Field field;
		final String name;
		final String sqlType;

		Col(Field field, String name, String sqlType) {
			this.field = field;
			this.name = name;
			this.sqlType = sqlType;
		}
	}

	private static final class Entity {
		final Class<?> type;
		final String table;
		final List<Col> columns = new ArrayList<>();
		final Col id;
		final boolean autoId;

		Entity(Class<?> type) {
			this.type = type;
			Table t = type.getAnnotation(Table.class);
			table = t != null ? t.name() : type.getName().replace('.', '_');
			Col key = null;
			for (Field f : type.getDeclaredFields()) {
				String sqlType = sqlType(f.getType());
				if (Modifier.isStatic(f.getModifiers()) || sqlType == null) {
					continue;
				}
				Column column = f.getAnnotation(Column.class);
				f.setAccessible(true);
				Col col = new Col(f, column != null ? column.column() : f.getName(), sqlType);
				columns.add(col);
				if (f.isAnnotationPresent(Id.class) || (key == null && f.getName().equals("id"))) {
					key = col;
				}
			}
			id = key;
			autoId = id != null && id.field.getType() == int.class;
		}
	}
}
