/*
 * Maps Java classes to SQLite tables by reflection. initialize() keeps a context, and the first
 * db() call reads the XML into a Helper, whose create and upgrade hooks create tables and add
 * missing columns. find() turns cursor rows back into objects through fields() and read(), and
 * values() turns an object into ContentValues for saving. async() and onMain() move work to one
 * background thread and hand results back to the main thread.
 */
package com.example.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import com.example.litepal.annotation.Column;
import com.example.litepal.crud.LitePalSupport;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The store behind LitePal and LitePalSupport: assets/litepal.xml names the database, its version
 * and the mapped classes; each mapped class is a table named after the class, with an id column
 * and one column per stored field.
 */
public final class LitePalDB {
    /**
     * Name of the autoincrement key column that every mapped table gets; find() also sorts by it.
     */
    private static final String ID = "id";
    private static Context sContext;
    /**
     * Built once, on the first db() call, and then kept. It is only touched inside synchronized
     * methods, which guard it with the class lock.
     */
    private static Helper sHelper;
    /**
     * One thread is shared by every async save and find, so a query submitted after a save sees
     * that save's result.
     */
    private static final ExecutorService sWorker = Executors.newSingleThreadExecutor();
    private static final Handler sMain = new Handler(Looper.getMainLooper());

    private LitePalDB() {
    }

    public static synchronized void initialize(Context context) {
        // The application context is kept when there is one, so the store does not hold on to an
        // activity that passed itself in.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Runs work off the main thread, one task after another in order. */
    public static void async(Runnable work) {
        sWorker.execute(work);
    }

    public static void onMain(Runnable work) {
        sMain.post(work);
    }

    public static synchronized SQLiteDatabase db() {
        if (sHelper == null) {
            if (sContext == null) {
                throw new IllegalStateException("LitePal.initialize() was not called");
            }
            sHelper = readConfig(sContext);
        }
        // getWritableDatabase opens the file and, when needed, creates or upgrades it through
        // Helper's onCreate or onUpgrade.
        return sHelper.getWritableDatabase();
    }

    public static String table(Class<?> clazz) {
        // Only the simple name is used, so com.example.Video maps to the table Video.
        return clazz.getSimpleName();
    }

    /** Rows of clazz matching conditions: the where clause first, then its ? values. */
    public static <T> List<T> find(Class<T> clazz, String... conditions) {
        // Example: find(Video.class, "indexId = ?", "3") gives the where clause "indexId = ?" and
        // args ["3"]. With no conditions both are null and every row comes back.
        String where = conditions.length > 0 ? conditions[0] : null;
        String[] args = conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
        List<T> rows = new ArrayList<>();
        try (Cursor c = db().query(table(clazz), null, where, args, null, null, ID)) {
            List<Field> fields = fields(clazz);
            // The class needs a no-argument constructor; it may be private, because it is made
            // accessible.
            Constructor<T> ctor = clazz.getDeclaredConstructor();
            ctor.setAccessible(true);
            while (c.moveToNext()) {
                T row = ctor.newInstance();
                for (Field f : fields) {
                    int i = c.getColumnIndex(f.getName());
                    // A missing column or a NULL value leaves the field at whatever the
                    // constructor set.
                    if (i >= 0 && !c.isNull(i)) {
                        f.set(row, read(c, i, f.getType()));
                    }
                }
                if (row instanceof LitePalSupport) {
                    ((LitePalSupport) row).assignBaseObjId(c.getLong(c.getColumnIndexOrThrow(ID)));
                }
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return rows;
    }

    public static ContentValues values(Object obj) {
        ContentValues values = new ContentValues();
        try {
            // Every stored field is written, nulls included, so an update overwrites all columns.
            // The id is never among them, because fields() stops at LitePalSupport.
            for (Field f : fields(obj.getClass())) {
                Object v = f.get(obj);
                String name = f.getName();
                // Booleans become 1 or 0, a Character becomes one-letter text and a Date becomes
                // its milliseconds. Floats and doubles are stored as a double and other numbers as
                // a long, so an Integer 7 is stored as 7L.
                if (v == null) values.putNull(name);
                else if (v instanceof Boolean) values.put(name, (Boolean) v ? 1 : 0);
                else if (v instanceof Character) values.put(name, v.toString());
                else if (v instanceof java.util.Date) values.put(name, ((java.util.Date) v).getTime());
                else if (v instanceof byte[]) values.put(name, (byte[]) v);
                else if (v instanceof Double || v instanceof Float) values.put(name, ((Number) v).doubleValue());
                else if (v instanceof Number) values.put(name, ((Number) v).longValue());
                else values.put(name, v.toString());
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    /** The stored fields: instance fields of a type a column can hold, up to LitePalSupport. */
    static List<Field> fields(Class<?> clazz) {
        List<Field> list = new ArrayList<>();
        // Walks up the superclasses and stops before LitePalSupport or Object, so a subclass's
        // fields come before its parent's.
        for (Class<?> k = clazz; k != null && k != LitePalSupport.class && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int m = f.getModifiers();
                // Static, transient and synthetic fields, and fields whose type sqlType cannot
                // map, are not columns.
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || sqlType(f.getType()) == null) {
                    continue;
                }
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    /**
     * Gives the column type for a field type, or null when the type is not stored. char gets TEXT
     * because it is tested before the primitive check; every other primitive, boolean included,
     * gets INTEGER.
     */
    private static String sqlType(Class<?> t) {
        if (t == String.class || t == char.class || t == Character.class) return "TEXT";
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "REAL";
        if (t == byte[].class) return "BLOB";
        if (t.isPrimitive() || t == Integer.class || t == Long.class || t == Short.class || t == Byte.class
                || t == Boolean.class || t == java.util.Date.class) return "INTEGER";
        return null;
    }

    /**
     * The inverse of values(). Only byte[] reaches the final getBlob, since fields() admits no
     * other type.
     */
    private static Object read(Cursor c, int i, Class<?> t) {
        if (t == String.class) return c.getString(i);
        if (t == char.class || t == Character.class) return c.getString(i).charAt(0);
        if (t == int.class || t == Integer.class) return c.getInt(i);
        if (t == long.class || t == Long.class) return c.getLong(i);
        if (t == short.class || t == Short.class) return c.getShort(i);
        if (t == byte.class || t == Byte.class) return (byte) c.getInt(i);
        if (t == boolean.class || t == Boolean.class) return c.getInt(i) != 0;
        if (t == float.class || t == Float.class) return c.getFloat(i);
        if (t == double.class || t == Double.class) return c.getDouble(i);
        if (t == java.util.Date.class) return new java.util.Date(c.getLong(i));
        return c.getBlob(i);
    }

    /** Reads &lt;dbname&gt;, &lt;version&gt; and the &lt;mapping class&gt; list of assets/litepal.xml. */
    private static Helper readConfig(Context context) {
        String name = null;
        int version = 1;
        List<Class<?>> classes = new ArrayList<>();
        try (InputStream in = context.getAssets().open("litepal.xml")) {
            XmlPullParser p = Xml.newPullParser();
            p.setInput(in, "UTF-8");
            // Tags are matched by name wherever they are nested. A repeated dbname or version
            // keeps the last value, and each mapping tag adds a class.
            for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                if (e != XmlPullParser.START_TAG) continue;
                switch (p.getName()) {
                    case "dbname":
                        name = p.getAttributeValue(null, "value");
                        break;
                    case "version":
                        version = Integer.parseInt(p.getAttributeValue(null, "value").trim());
                        break;
                    case "mapping":
                        // Each mapped class is loaded here, so a wrong class name fails when the
                        // database is first opened.
                        classes.add(Class.forName(p.getAttributeValue(null, "class").trim()));
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            // A missing file, a missing attribute, a version that is not a number and an unknown
            // class all end up here.
            throw new IllegalStateException("assets/litepal.xml cannot be read", e);
        }
        if (name == null || name.trim().isEmpty()) {
            throw new IllegalStateException("assets/litepal.xml has no dbname");
        }
        name = name.trim();
        // ".db" is added only when absent: "game" opens game.db, and "game.db" stays as it is.
        return new Helper(context, name.endsWith(".db") ? name : name + ".db", version, classes);
    }

    /** Creates each mapped table, and on a new version adds the columns and indexes it lacks. */
    private static final class Helper extends SQLiteOpenHelper {
        private final List<Class<?>> classes;

        Helper(Context context, String name, int version, List<Class<?>> classes) {
            super(context, name, null, version);
            this.classes = classes;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            sync(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade runs the same sync as a fresh create. Columns are only added, never
            // removed or retyped.
            sync(db);
        }

        /**
         * Running it on an up-to-date database changes nothing, because tables, columns and
         * indexes are only created when absent.
         */
        private void sync(SQLiteDatabase db) {
            for (Class<?> clazz : classes) {
                String table = table(clazz);
                List<Field> fields = fields(clazz);
                // Example: a class Video with String title and int indexId gives CREATE TABLE IF
                // NOT EXISTS Video (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, indexId
                // INTEGER).
                StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                        .append(" (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT");
                for (Field f : fields) {
                    Column col = f.getAnnotation(Column.class);
                    sql.append(", ").append(f.getName()).append(' ').append(sqlType(f.getType()));
                    // UNIQUE is applied only here, when the table is created; a column added later
                    // by the ALTER below gets no UNIQUE constraint.
                    if (col != null && col.unique()) sql.append(" UNIQUE");
                }
                db.execSQL(sql.append(')').toString());
                Set<String> have = new HashSet<>();
                // Names are lowercased because SQLite compares column names without regard to
                // case.
                try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
                    while (c.moveToNext()) have.add(c.getString(c.getColumnIndexOrThrow("name")).toLowerCase());
                }
                for (Field f : fields) {
                    if (!have.contains(f.getName().toLowerCase())) {
                        // Adds the fields that were added to a class after its table was created.
                        db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + f.getName() + " " + sqlType(f.getType()));
                    }
                    Column col = f.getAnnotation(Column.class);
                    if (col != null && col.index()) {
                        // The index is named index_<table>_<field>, e.g. index_Video_indexId, and
                        // IF NOT EXISTS lets repeated syncs skip it.
                        db.execSQL("CREATE INDEX IF NOT EXISTS index_" + table + "_" + f.getName()
                                + " ON " + table + " (" + f.getName() + ")");
                    }
                }
            }
        }
    }
}
