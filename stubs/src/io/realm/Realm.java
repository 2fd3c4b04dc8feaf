/*
 * Replacement for Realm (io.realm, 0.8x API), written for this app from its callers: an
 * in-process object store. Objects live in memory per realm name, shared by every getInstance
 * call for that name in the process, kept in the order they were created. Writes
 * (createObject, clear, RealmObject.removeFromRealm) must sit between beginTransaction and
 * commitTransaction, as with the library.
 */
package io.realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    private static final Map<String, Realm> realms = new HashMap<String, Realm>();

    private final Map<Class<?>, List<RealmObject>> tables = new HashMap<Class<?>, List<RealmObject>>();
    private boolean inTransaction;

    private Realm() {
    }

    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        Realm realm = realms.get(configuration.getName());
        if (realm == null) {
            realm = new Realm();
            realms.put(configuration.getName(), realm);
        }
        return realm;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<E>(this, clazz);
    }

    public void beginTransaction() {
        if (inTransaction) {
            throw new IllegalStateException("Nested transactions are not allowed.");
        }
        inTransaction = true;
    }

    public void commitTransaction() {
        checkInTransaction();
        inTransaction = false;
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkInTransaction();
        E object;
        try {
            object = clazz.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot create " + clazz.getName(), e);
        }
        object.realm = this;
        table(clazz).add(object);
        return object;
    }

    public void clear(Class<? extends RealmObject> clazz) {
        checkInTransaction();
        List<RealmObject> table = table(clazz);
        for (RealmObject object : table) {
            object.realm = null;
        }
        table.clear();
    }

    void remove(RealmObject object) {
        checkInTransaction();
        table(object.getClass()).remove(object);
        object.realm = null;
    }

    /** The stored objects of a class, in creation order; a copy, so callers may write meanwhile. */
    @SuppressWarnings("unchecked")
    <E extends RealmObject> List<E> objects(Class<E> clazz) {
        return new ArrayList<E>((List<E>) table(clazz));
    }

    private List<RealmObject> table(Class<?> clazz) {
        List<RealmObject> table = tables.get(clazz);
        if (table == null) {
            table = new ArrayList<RealmObject>();
            tables.put(clazz, table);
        }
        return table;
    }

    private void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }
}
