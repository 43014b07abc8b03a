/*
 * Stand-in for Realm's RealmQuery (see Realm): equality conditions on a model's fields.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {

    final Realm realm;
    private final Class<E> type;
    private final Map<String, Object> conditions = new LinkedHashMap<>();

    RealmQuery(Realm realm, Class<E> type) {
        this.realm = realm;
        this.type = type;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        conditions.put(fieldName, value);
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        conditions.put(fieldName, value);
        return this;
    }

    /**
     * Live: the results run the query again on every read.
     */
    public RealmResults<E> findAll() {
        return new RealmResults<>(this);
    }

    public E findFirst() {
        List<E> matches = matches();
        return matches.isEmpty() ? null : matches.get(0);
    }

    /**
     * Objects keyed by an integer come in key order, as Realm stores them; others in the order
     * they were added.
     */
    List<E> matches() {
        realm.checkOpen();
        List<E> matches = new ArrayList<>();
        for (RealmObject object : realm.objects) {
            if (type.isInstance(object) && matchesConditions(object)) matches.add(type.cast(object));
        }
        Field key = Realm.primaryKey(type);
        if (key != null && key.getType() == int.class) {
            matches.sort(Comparator.comparingInt(object -> (Integer) Realm.get(key, object)));
        }
        return matches;
    }

    private boolean matchesConditions(RealmObject object) {
        try {
            for (Map.Entry<String, Object> condition : conditions.entrySet()) {
                Field field = type.getDeclaredField(condition.getKey());
                field.setAccessible(true);
                if (!Objects.equals(Realm.get(field, object), condition.getValue())) return false;
            }
            return true;
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
