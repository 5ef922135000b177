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

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A small ORM over one SQLite file ("xUtils.db"). Each entity class maps to a table (name from
 * @Table, else the class name with '.' replaced by '_'), each non-static, non-transient field of a
 * supported type (String, int, long, boolean, float, double, their boxes, java.util.Date) to a
 * column (name from @Column, else the field name). The key is the @Id field, else a field named
 * "id" or "_id"; an int/long key is autoincremented and written back on insert when it is 0/null.
 *
 * Writes create the table when it is missing. On a missing table findAll and findFirst return null
 * and deletes do nothing; on an existing table findAll returns an ArrayList, empty when nothing
 * matches, and findFirst returns null when there is no row.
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
		if (entity == null) {
			return;
		}
		try {
			Entity e = entity(entity.getClass());
			createTableIfNeeded(e);
			save(e, entity);
		} catch (SQLException | IllegalStateException | ReflectiveOperationException ex) {
			throw new DbException(ex);
		}
	}

	/** saveOrUpdate for each entity, in one transaction. */
	public synchronized void saveAll(List<?> entities) throws DbException {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		try {
			db.beginTransaction();
			try {
				for (Object entity : entities) {
					if (entity != null) {
						Entity e = entity(entity.getClass());
						createTableIfNeeded(e);
						save(e, entity);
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

	/** Deletes the entity's row by key (by all column values when the class has no key). */
	public synchronized void delete(Object entity) throws DbException {
		if (entity == null) {
			return;
		}
		try {
			Entity e = entity(entity.getClass());
			if (tableExists(e)) {
				deleteRow(e, entity);
			}
		} catch (SQLException | IllegalStateException | ReflectiveOperationException ex) {
			throw new DbException(ex);
		}
	}

	/** delete for each entity, in one transaction. A null or empty list does nothing. */
	public synchronized void deleteAll(List<?> entities) throws DbException {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		try {
			db.beginTransaction();
			try {
				for (Object entity : entities) {
					if (entity != null) {
						Entity e = entity(entity.getClass());
						if (tableExists(e)) {
							deleteRow(e, entity);
						}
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
					@SuppressWarnings("unchecked")
					T item = (T) newInstance(e.type);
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
			Class<?> t = e.id.field.getType();
			e.id.field.set(entity, t == int.class || t == Integer.class ? (Object) (int) rowId : (Object) rowId);
		}
	}

	private void deleteRow(Entity e, Object entity) throws IllegalAccessException, DbException {
		if (e.id != null) {
			Object key = e.id.field.get(entity);
			if (key == null) {
				throw new DbException("cannot delete " + e.type.getName() + ": its key is null");
			}
			db.delete(quote(e.table), quote(e.id.name) + " = ?", new String[] { toArg(key) });
			return;
		}
		StringBuilder selection = new StringBuilder();
		List<String> args = new ArrayList<>();
		for (Col col : e.columns) {
			if (selection.length() > 0) {
				selection.append(" AND ");
			}
			Object value = col.field.get(entity);
			if (value == null) {
				selection.append(quote(col.name)).append(" IS NULL");
			} else {
				selection.append(quote(col.name)).append(" = ?");
				args.add(toArg(value));
			}
		}
		db.delete(quote(e.table), selection.toString(), args.toArray(new String[0]));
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
		} else if (value instanceof String) {
			values.put(name, (String) value);
		} else if (value instanceof Boolean) {
			values.put(name, ((Boolean) value) ? 1 : 0);
		} else if (value instanceof Float || value instanceof Double) {
			values.put(name, ((Number) value).doubleValue());
		} else if (value instanceof Number) {
			values.put(name, ((Number) value).longValue());
		} else if (value instanceof Date) {
			values.put(name, ((Date) value).getTime());
		} else {
			values.put(name, String.valueOf(value));
		}
	}

	private static String toArg(Object value) {
		if (value instanceof Boolean) {
			return ((Boolean) value) ? "1" : "0";
		}
		if (value instanceof Date) {
			return String.valueOf(((Date) value).getTime());
		}
		return String.valueOf(value);
	}

	private static void readField(Cursor cursor, int index, Field field, Object target) throws IllegalAccessException {
		Class<?> t = field.getType();
		if (cursor.isNull(index)) {
			if (!t.isPrimitive()) {
				field.set(target, null);
			}
			return;
		}
		Object value;
		if (t == String.class) {
			value = cursor.getString(index);
		} else if (t == int.class || t == Integer.class) {
			value = cursor.getInt(index);
		} else if (t == long.class || t == Long.class) {
			value = cursor.getLong(index);
		} else if (t == boolean.class || t == Boolean.class) {
			value = cursor.getInt(index) != 0;
		} else if (t == float.class || t == Float.class) {
			value = cursor.getFloat(index);
		} else if (t == double.class || t == Double.class) {
			value = cursor.getDouble(index);
		} else {
			value = new Date(cursor.getLong(index));
		}
		field.set(target, value);
	}

	/** Uses the no-argument constructor, or allocates without one (as Gson does) if there is none. */
	private static Object newInstance(Class<?> type) throws ReflectiveOperationException {
		try {
			Constructor<?> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (NoSuchMethodException noDefaultConstructor) {
			Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
			Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
			theUnsafe.setAccessible(true);
			return unsafeClass.getMethod("allocateInstance", Class.class).invoke(theUnsafe.get(null), type);
		}
	}

	private static String quote(String name) {
		return '"' + name.replace("\"", "\"\"") + '"';
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class) {
			return "TEXT";
		}
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class
				|| t == boolean.class || t == Boolean.class || t == Date.class) {
			return "INTEGER";
		}
		if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
			return "REAL";
		}
		return null;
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
			table = t != null && !t.name().isEmpty() ? t.name() : type.getName().replace('.', '_');
			Col annotatedId = null;
			Col namedId = null;
			for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					int mod = f.getModifiers();
					String sqlType = sqlType(f.getType());
					if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic() || sqlType == null) {
						continue;
					}
					Column column = f.getAnnotation(Column.class);
					Id idAnnotation = f.getAnnotation(Id.class);
					String name = idAnnotation != null && !idAnnotation.column().isEmpty() ? idAnnotation.column()
							: column != null && !column.column().isEmpty() ? column.column() : f.getName();
					if (hasColumn(name)) {
						continue;
					}
					f.setAccessible(true);
					Col col = new Col(f, name, sqlType);
					columns.add(col);
					if (idAnnotation != null && annotatedId == null) {
						annotatedId = col;
					} else if ((f.getName().equals("id") && (namedId == null || namedId.field.getName().equals("_id")))
							|| (f.getName().equals("_id") && namedId == null)) {
						namedId = col;
					}
				}
			}
			if (columns.isEmpty()) {
				throw new IllegalArgumentException(type.getName() + " has no storable fields");
			}
			id = annotatedId != null ? annotatedId : namedId;
			Class<?> idType = id == null ? null : id.field.getType();
			autoId = idType == int.class || idType == Integer.class || idType == long.class || idType == Long.class;
		}

		private boolean hasColumn(String name) {
			for (Col col : columns) {
				if (col.name.equalsIgnoreCase(name)) {
					return true;
				}
			}
			return false;
		}
	}
}
