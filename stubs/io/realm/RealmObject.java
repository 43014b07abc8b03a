/*
 * Stand-in for Realm's RealmObject (see Realm): the base of stored models.
 */
package io.realm;

public abstract class RealmObject {

    transient Realm realm;

    public final void deleteFromRealm() {
        realm.checkOpen();
        realm.objects.remove(this);
        realm = null;
    }
}
