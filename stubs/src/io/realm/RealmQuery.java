/*
 * Replacement for Realm (io.realm, 0.8x API), written for this app from its callers: a query
 * over one model class, narrowed by equalTo conditions on field names. A field is read through
 * its getter (getX / isX) or, failing that, the field itself.
 */
package io.realm;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<String> fields = new ArrayList<String>();
    private final List<Object> values = new ArrayList<Object>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        fields.add(fieldName);
        values.add(value);
        return this;
    }

    /** Live results: they are worked out again on every read. */
    public RealmResults<E> findAll() {
        return new RealmResults<E>(this);
    }

    List<E> evaluate() {
        List<E> matches = new ArrayList<E>();
        for (E object : realm.objects(clazz)) {
            boolean match = true;
            for (int i = 0; i < fields.size() && match; i++) {
                Object actual = read(object, fields.get(i));
                Object expected = values.get(i);
                match = expected == null ? actual == null : expected.equals(actual);
            }
            if (match) {
                matches.add(object);
            }
        }
        return matches;
    }

    private static Object read(Object object, String fieldName) {
        String suffix = Character.toUpperCase(fieldName.charAt(0)) + fieldName.substring(1);
        try {
            for (String prefix : new String[]{"get", "is"}) {
                try {
                    Method getter = object.getClass().getMethod(prefix + suffix);
                    return getter.invoke(object);
                } catch (NoSuchMethodException e) {
                    // try the next form, then the field
                }
            }
            for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
                try {
                    Field field = c.getDeclaredField(fieldName);
                    field.setAccessible(true);
                    return field.get(object);
                } catch (NoSuchFieldException e) {
                    // look in the superclass
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read field " + fieldName, e);
        }
        throw new IllegalArgumentException("No field " + fieldName + " in " + object.getClass().getName());
    }
}
