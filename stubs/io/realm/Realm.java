/*
 * Stand-in for the Realm database (io.realm), whose native library runs only on Android devices.
 * Each named realm is a list of objects, kept as a JSON file in the files dir given to Realm.init
 * and written on every commit. One instance per name is shared and counted, as in Realm.
 */
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Realm {

    public interface Transaction {
        void execute(Realm realm);
    }

    private static File directory;
    private static final Map<String, Realm> instances = new HashMap<>();

    final List<RealmObject> objects = new ArrayList<>();
    private final File file;
    private int references;

    private Realm(File file) {
        this.file = file;
        load();
    }

    public static void init(Context context) {
        directory = context.getFilesDir();
    }

    /**
     * One instance per file is shared by all threads, whereas Realm confines each instance to the
     * thread that opened it.
     */
    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        File file = new File(directory, configuration.getName());
        Realm realm = instances.get(file.getPath());
        if (realm == null) {
            realm = new Realm(file);
            instances.put(file.getPath(), realm);
        }
        realm.references++;
        return realm;
    }

    public void close() {
        // A second close throws here; Realm only logs a warning.
        checkOpen();
        if (--references == 0) {
            synchronized (Realm.class) {
                instances.remove(file.getPath());
            }
        }
    }

    public void beginTransaction() {
        // Nested begins pass here; Realm throws IllegalStateException.
        checkOpen();
    }

    public void commitTransaction() {
        checkOpen();
        save();
    }

    /**
     * A transaction that throws is rolled back to the last commit and the exception rethrown.
     */
    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException e) {
            load();
            throw e;
        }
        commitTransaction();
    }

    /**
     * Replaces the object of the same class with the same primary key, or adds it.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        // Works outside a transaction and stores the given object itself, where Realm throws and
        // returns a managed copy; with no primary key the first stored object of the class is
        // replaced, where Realm throws.
        checkOpen();
        Field key = primaryKey(object.getClass());
        for (int i = 0; i < objects.size(); i++) {
            RealmObject stored = objects.get(i);
            if (stored.getClass() == object.getClass() && Objects.equals(get(key, stored), get(key, object))) {
                stored.realm = null;
                objects.set(i, object);
                object.realm = this;
                return object;
            }
        }
        objects.add(object);
        object.realm = this;
        return object;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> type) {
        checkOpen();
        return new RealmQuery<>(this, type);
    }

    void checkOpen() {
        if (references == 0) throw new IllegalStateException("This Realm instance has already been closed.");
    }

    static Field primaryKey(Class<?> type) {
        for (Field field : fields(type)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) return field;
        }
        return null;
    }

    static Object get(Field field, Object object) {
        try {
            return field == null ? null : field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private void save() {
        try {
            JSONArray rows = new JSONArray();
            for (RealmObject object : objects) {
                JSONObject row = new JSONObject().put("class", object.getClass().getName());
                for (Field field : fields(object.getClass())) {
                    row.put(field.getName(), field.get(object) == null ? JSONObject.NULL : field.get(object));
                }
                rows.put(row);
            }
            Files.write(file.toPath(), rows.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private void load() {
        objects.clear();
        if (!file.exists()) return;
        try {
            JSONArray rows = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                RealmObject object = (RealmObject) Class.forName(row.getString("class")).getDeclaredConstructor().newInstance();
                for (Field field : fields(object.getClass())) {
                    String name = field.getName();
                    Class<?> type = field.getType();
                    // Only int, long, boolean and String fields load back; Realm supports many
                    // more types.
                    field.set(object, row.isNull(name) ? null
                            : type == int.class ? row.getInt(name)
                            : type == long.class ? row.getLong(name)
                            : type == boolean.class ? row.getBoolean(name)
                            : row.getString(name));
                }
                object.realm = this;
                objects.add(object);
            }
        } catch (IOException | JSONException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
