/*
 * Stand-in for Realm's RealmResults (see Realm): a live list of a query's matches.
 */
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final RealmQuery<E> query;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    @Override
    public E get(int location) {
        List<E> matches = query.matches();
        if (location < 0 || location >= matches.size()) {
            throw new ArrayIndexOutOfBoundsException("Requested index " + location + " is out of range: " + matches.size());
        }
        return matches.get(location);
    }

    @Override
    public int size() {
        return query.matches().size();
    }

    /**
     * Needs no write transaction here, unlike Realm, which throws IllegalStateException outside
     * one.
     */
    public boolean deleteAllFromRealm() {
        List<E> matches = query.matches();
        query.realm.objects.removeAll(matches);
        return !matches.isEmpty();
    }
}
