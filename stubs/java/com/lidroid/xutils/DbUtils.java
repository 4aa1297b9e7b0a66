/*
 * Keeps entities in one SQLite database, with each table built from the entity's @Id and @Column
 * fields. It stores and reads back far fewer field types than xUtils 2, whose converters also
 * handle boolean, float, double, Date and byte arrays.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for xUtils 2's DbUtils (the library is not served): a small object store over
 * Android's SQLite. An entity's table is named by its @Table and its columns by its @Id and
 * @Column fields; each table is created on first use. An int or long id that is still 0 is
 * given by SQLite on insert and written back into the entity; any other id is the entity's own
 * key, and saving again under it replaces the row.
 */
public class DbUtils {
    private final SQLiteDatabase database;
    private final Set<Class<?>> tables = new HashSet<Class<?>>();

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    public static DbUtils create(Context context, String dbName) {
        return new DbUtils(context.getApplicationContext().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
    }

    public synchronized void saveOrUpdate(Object entity) throws DbException {
        try {
            Class<?> type = entity.getClass();
            String table = createTableIfNotExist(type);
            Field id = idField(type);
            boolean newId = isAutoId(id) && ((Number) id.get(entity)).longValue() == 0;
            ContentValues values = new ContentValues();
            for (Field field : columnFields(type)) {
                if (!field.equals(id) || !newId) {
                    Object value = field.get(entity);
                    if (value instanceof Number) {
                        values.put(columnName(field), ((Number) value).longValue());
                    } else {
                        values.put(columnName(field), value == null ? null : value.toString());
                    }
                }
            }
            long rowId = database.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            if (rowId == -1) {
                throw new DbException("could not save into " + table);
            }
            if (newId) {
                if (id.getType() == long.class || id.getType() == Long.class) {
                    id.set(entity, rowId);
                } else {
                    id.set(entity, (int) rowId);
                }
            }
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    public synchronized void saveOrUpdateAll(List<?> entities) throws DbException {
        database.beginTransaction();
        try {
            for (Object entity : entities) {
                saveOrUpdate(entity);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> List<T> findAll(Selector selector) throws DbException {
        Class<?> type = selector.getEntityType();
        String table = createTableIfNotExist(type);
        WhereBuilder where = selector.getWhereBuilder();
        List<T> found = new ArrayList<T>();
        Cursor cursor = database.query(table, null, where == null ? null : where.getClause(),
                where == null ? null : where.getArgs(), null, null, null, selector.getLimit());
        try {
            while (cursor.moveToNext()) {
                Object entity = type.getDeclaredConstructor().newInstance();
                for (Field field : columnFields(type)) {
                    int index = cursor.getColumnIndexOrThrow(columnName(field));
                    Class<?> fieldType = field.getType();
                    if (cursor.isNull(index)) {
                        continue;
                    } else if (fieldType == int.class || fieldType == Integer.class) {
                        field.set(entity, cursor.getInt(index));
                    } else if (fieldType == long.class || fieldType == Long.class) {
                        field.set(entity, cursor.getLong(index));
                    } else {
                        // Any field that is neither int nor long is given the column's text here,
                        // so only String fields read back. xUtils converts the stored value to the
                        // field's own type.
                        field.set(entity, cursor.getString(index));
                    }
                }
                found.add((T) entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        } finally {
            cursor.close();
        }
        return found;
    }

    public synchronized <T> T findFirst(Selector selector) throws DbException {
        List<T> found = findAll(selector.limit(1));
        return found.isEmpty() ? null : found.get(0);
    }

    public synchronized void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        database.delete(createTableIfNotExist(entityType), whereBuilder.getClause(), whereBuilder.getArgs());
    }

    /** Deletes each entity's row by its id. */
    public synchronized void deleteAll(List<?> entities) throws DbException {
        database.beginTransaction();
        try {
            for (Object entity : entities) {
                Field id = idField(entity.getClass());
                delete(entity.getClass(), WhereBuilder.b(columnName(id), "=", id.get(entity)));
            }
            database.setTransactionSuccessful();
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        } finally {
            database.endTransaction();
        }
    }

    private String createTableIfNotExist(Class<?> type) throws DbException {
        Table table = type.getAnnotation(Table.class);
        if (table == null) {
            throw new DbException(type.getName() + " has no @Table");
        }
        if (tables.contains(type)) {
            return table.name();
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table.name()).append(" (");
        Field id = idField(type);
        for (Field field : columnFields(type)) {
            if (!field.equals(id)) {
                sql.append(", ");
            }
            sql.append(columnName(field));
            if (field.getType().isPrimitive() || Number.class.isAssignableFrom(field.getType())) {
                sql.append(" INTEGER");
            } else {
                sql.append(" TEXT");
            }
            if (field.equals(id)) {
                sql.append(isAutoId(id) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
        }
        database.execSQL(sql.append(")").toString());
        tables.add(type);
        return table.name();
    }

    /** The @Id field first, then the @Column fields. */
    private static List<Field> columnFields(Class<?> type) throws DbException {
        List<Field> fields = new ArrayList<Field>();
        fields.add(idField(type));
        for (Field field : type.getDeclaredFields()) {
            if (field.isAnnotationPresent(Column.class)) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static Field idField(Class<?> type) throws DbException {
        for (Field field : type.getDeclaredFields()) {
            if (field.isAnnotationPresent(Id.class)) {
                field.setAccessible(true);
                return field;
            }
        }
        throw new DbException(type.getName() + " has no @Id");
    }

    private static String columnName(Field field) {
        Id id = field.getAnnotation(Id.class);
        return id != null ? id.column() : field.getAnnotation(Column.class).column();
    }

    private static boolean isAutoId(Field id) {
        Class<?> type = id.getType();
        return type == int.class || type == Integer.class || type == long.class || type == Long.class;
    }
}
