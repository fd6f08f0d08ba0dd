package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 替身：代替 afinal 库的 FinalDb（ORM 库，没有仓库提供）。
 * 只有应用用到的部分，基于 Android 的 SQLite：每个类一张表，每个非静态字段一列，
 * 整数主键 id 在 save 后回填到对象；值都以参数绑定，where 文本按应用给的原样使用。
 */
public class FinalDb {

	private static FinalDb instance;

	private final Context app;
	private final SQLiteDatabase db;
	private final Set<String> tables = new HashSet<String>();

	private FinalDb(Context app) {
		this.app = app;
		db = app.openOrCreateDatabase("afinal.db", Context.MODE_PRIVATE, null);
	}

	/**
	 * 同一应用共用一个库连接
	 */
	public static synchronized FinalDb create(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.app != app)
			instance = new FinalDb(app);
		return instance;
	}

	/**
	 * The new row id is written back onto the entity here; afinal's own save only inserts and
	 * leaves binding the id to saveBindId.
	 */
	public void save(Object entity) {
		long rowId = db.insert(checkTable(entity.getClass()), null, values(entity));
		Field id = idField(entity.getClass());
		try {
			if (id.getType() == long.class || id.getType() == Long.class)
				id.set(entity, rowId);
			else
				id.set(entity, (int) rowId);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public void update(Object entity) {
		db.update(checkTable(entity.getClass()), values(entity), "id=?", new String[] { idOf(entity) });
	}

	public void delete(Object entity) {
		db.delete(checkTable(entity.getClass()), "id=?", new String[] { idOf(entity) });
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		Cursor cursor = db.rawQuery("SELECT * FROM " + checkTable(clazz) + " WHERE " + strWhere, null);
		List<T> list = new ArrayList<T>();
		try {
			while (cursor.moveToNext()) {
				T t = clazz.getDeclaredConstructor().newInstance();
				for (Field f : fields(clazz)) {
					int i = cursor.getColumnIndex(f.getName());
					if (i < 0 || cursor.isNull(i))
						continue;
					Class<?> c = f.getType();
					if (c == int.class || c == Integer.class)
						f.set(t, cursor.getInt(i));
					else if (c == long.class || c == Long.class)
						f.set(t, cursor.getLong(i));
					else if (c == boolean.class || c == Boolean.class)
						f.set(t, cursor.getInt(i) != 0);
					else if (c == double.class || c == Double.class)
						f.set(t, cursor.getDouble(i));
					else if (c == float.class || c == Float.class)
						f.set(t, cursor.getFloat(i));
					else if (c == String.class)
						f.set(t, cursor.getString(i));
				}
				list.add(t);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	// 表不存在时建表，表名为类全名（点换成下划线）
	private synchronized String checkTable(Class<?> clazz) {
		String table = clazz.getName().replace('.', '_');
		if (tables.add(table)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field f : fields(clazz)) {
				if (f.getName().equals("id"))
					continue;
				Class<?> c = f.getType();
				String type = "TEXT";
				if (c == double.class || c == Double.class || c == float.class || c == Float.class)
					type = "REAL";
				else if (c.isPrimitive() || Number.class.isAssignableFrom(c) || c == Boolean.class)
					type = "INTEGER";
				sql.append(", ").append(f.getName()).append(' ').append(type);
			}
			db.execSQL(sql.append(')').toString());
		}
		return table;
	}

	// 除 id 外每个字段的值
	private ContentValues values(Object entity) {
		ContentValues cv = new ContentValues();
		try {
			for (Field f : fields(entity.getClass())) {
				if (f.getName().equals("id"))
					continue;
				Object v = f.get(entity);
				if (v == null)
					cv.putNull(f.getName());
				else if (v instanceof Boolean)
					cv.put(f.getName(), (Boolean) v ? 1 : 0);
				else if (v instanceof Double || v instanceof Float)
					cv.put(f.getName(), ((Number) v).doubleValue());
				else if (v instanceof Number)
					cv.put(f.getName(), ((Number) v).longValue());
				else
					cv.put(f.getName(), String.valueOf(v));
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return cv;
	}

	private String idOf(Object entity) {
		try {
			return String.valueOf(idField(entity.getClass()).get(entity));
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private Field idField(Class<?> clazz) {
		for (Field f : fields(clazz))
			if (f.getName().equals("id"))
				return f;
		throw new IllegalArgumentException(clazz.getName() + " 没有 id 字段");
	}

	// 类及其父类的非静态字段
	private static List<Field> fields(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic())
					continue;
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}
}
