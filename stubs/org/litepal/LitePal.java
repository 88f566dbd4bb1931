// Stand-in for the unserved LitePal ORM: models kept in SQLite, one table per model class, values as parameters.
package org.litepal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public final class LitePal {
    private static SQLiteOpenHelper helper;

    private final String where;
    private final String[] args;
    private final String orderBy;

    private LitePal(String where, String[] args, String orderBy) {
        this.where = where;
        this.args = args;
        this.orderBy = orderBy;
    }

    public static void initialize(Context context) {
        // The database name and version are fixed here and each table is created lazily by
        // database(), unlike LitePal, which takes them from litepal.xml and builds the mapped
        // tables.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "litepal.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static LitePal where(String conditions, String... args) {
        return new LitePal(conditions, args, null);
    }

    public static LitePal order(String column) {
        return new LitePal(null, null, column);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return new LitePal(null, null, null).find(modelClass);
    }

    public static int delete(Class<?> modelClass, long id) {
        return database(modelClass).delete(table(modelClass), "id = ?", new String[]{String.valueOf(id)});
    }

    public <T> List<T> find(Class<T> modelClass) {
        List<T> models = new ArrayList<>();
        try (Cursor cursor = database(modelClass).query(table(modelClass), null, where, args, null, null, orderBy)) {
            while (cursor.moveToNext()) {
                T model = modelClass.getDeclaredConstructor().newInstance();
                for (Field field : columns(modelClass)) {
                    int column = cursor.getColumnIndex(field.getName());
                    if (column < 0 || cursor.isNull(column)) {
                        continue;
                    }
                    // Only long and int fields are read as numbers here, and every other field
                    // gets the column's string, unlike LitePal, which converts each field type it
                    // supports.
                    Class<?> type = field.getType();
                    if (type == long.class || type == Long.class) {
                        field.set(model, cursor.getLong(column));
                    } else if (type == int.class || type == Integer.class) {
                        field.set(model, cursor.getInt(column));
                    } else {
                        field.set(model, cursor.getString(column));
                    }
                }
                models.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return models;
    }

    public static String table(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase();
    }

    public static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Field field : modelClass.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /** The database, with the model's table created on first use. */
    public static SQLiteDatabase database(Class<?> modelClass) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table(modelClass)
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns(modelClass)) {
            if (!field.getName().equals("id")) {
                Class<?> type = field.getType();
                boolean integer = type == int.class || type == long.class || type == Integer.class || type == Long.class;
                sql.append(", ").append(field.getName()).append(integer ? " INTEGER" : " TEXT");
            }
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL(sql.append(')').toString());
        return db;
    }
}
