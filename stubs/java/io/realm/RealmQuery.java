// Stand-in for Realm (io.realm:realm-android), NOT the library: filters the objects of one class
// held by the in-memory store by field equality, in insertion order.
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E> {
    private final Class<E> clazz;
    private final List<String> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        fields.add(fieldName);
        values.add(value);
        return this;
    }

    public RealmResults<E> findAll() {
        List<E> out = new ArrayList<>();
        for (E item : Realm.objects(clazz)) {
            if (matches(item)) out.add(item);
        }
        return new RealmResults<>(out);
    }

    public E findFirst() {
        for (E item : Realm.objects(clazz)) {
            if (matches(item)) return item;
        }
        return null;
    }

    private boolean matches(E item) {
        for (int i = 0; i < fields.size(); i++) {
            if (!Objects.equals(Realm.fieldValue(item, fields.get(i)), values.get(i))) return false;
        }
        return true;
    }
}
