/*
 * Replacement for Realm (io.realm, 0.8x API), written for this app from its callers: the base
 * class of stored model classes (plain beans with a public no-argument constructor).
 */
package io.realm;

public abstract class RealmObject {
    /** The realm holding this object; null once it has been removed. */
    Realm realm;

    /** Deletes this object from its realm; must run inside a write transaction. */
    public void removeFromRealm() {
        if (realm == null) {
            throw new IllegalStateException("This object is not in a Realm.");
        }
        realm.remove(this);
    }
}
