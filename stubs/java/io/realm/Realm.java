// Stand-in for Realm (io.realm:realm-android), NOT the library (which is native and Android-only):
// an in-memory object store. Objects are kept per class, keyed by their @PrimaryKey field;
// queries return what was stored; nothing is written to disk. The store belongs to the files dir
// of the context given to init (where the real database file lives): a new dir, a new store.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.io.Closeable;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Realm implements Closeable {
    private static final Map<Class<?>, List<Object>> STORE = new LinkedHashMap<>();
    private static Context applicationContext;
    private static File storeDir;
    private static RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;
    private boolean closed;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    public static synchronized void init(Context context) {
        if (context == null) throw new IllegalArgumentException("Non-null context required.");
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        File dir = applicationContext.getFilesDir();
        synchronized (STORE) {
            if (storeDir == null || !storeDir.equals(dir)) STORE.clear();
        }
        storeDir = dir;
        if (defaultConfiguration == null) defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        defaultConfiguration = configuration;
    }

    /**
     * A new instance is made on every call. Realm instead returns a reference-counted instance
     * cached per thread, so there each call needs its own close.
     */
    public static synchronized Realm getDefaultInstance() {
        if (applicationContext == null || defaultConfiguration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return new Realm(defaultConfiguration);
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Nothing is rolled back here: changes made before the transaction throws stay in the store.
     * Realm instead cancels the transaction and drops them.
     */
    public void executeTransaction(Transaction transaction) {
        checkOpen();
        synchronized (STORE) {
            transaction.execute(this);
        }
    }

    /**
     * The object passed in is kept and returned, so later edits to it reach the store outside any
     * transaction. Realm instead returns a managed copy.
     */
    public <E> E copyToRealmOrUpdate(E object) {
        checkOpen();
        if (object == null) throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        Field key = primaryKey(object.getClass());
        if (key == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
        synchronized (STORE) {
            List<Object> items = STORE.computeIfAbsent(object.getClass(), c -> new ArrayList<>());
            Object id = read(key, object);
            for (int i = 0; i < items.size(); i++) {
                if (Objects.equals(read(key, items.get(i)), id)) {
                    items.set(i, object);
                    return object;
                }
            }
            items.add(object);
        }
        return object;
    }

    public <E> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(clazz);
    }

    /**
     * No open transaction is needed here. Realm throws IllegalStateException for this call outside
     * a write transaction.
     */
    public void delete(Class<?> clazz) {
        checkOpen();
        synchronized (STORE) {
            STORE.remove(clazz);
        }
    }

    @Override
    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    private void checkOpen() {
        if (closed) throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
    }

    @SuppressWarnings("unchecked")
    static <E> List<E> objects(Class<E> clazz) {
        synchronized (STORE) {
            List<Object> items = STORE.get(clazz);
            return items == null ? new ArrayList<>() : new ArrayList<>((List<E>) items);
        }
    }

    static Object fieldValue(Object object, String name) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                return read(c.getDeclaredField(name), object);
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '"
                + object.getClass().getSimpleName() + "'.");
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(PrimaryKey.class)) return f;
            }
        }
        return null;
    }

    private static Object read(Field field, Object object) {
        try {
            field.setAccessible(true);
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
