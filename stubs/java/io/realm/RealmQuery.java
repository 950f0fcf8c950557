// Stand-in for Realm's RealmQuery (io.realm): reads the in-memory store of the Realm stand-in.
package io.realm;

import java.util.List;

public class RealmQuery<E extends RealmObject> {
    private final Class<E> clazz;
    private final List<RealmObject> store;

    RealmQuery(Class<E> clazz, List<RealmObject> store) {
        this.clazz = clazz;
        this.store = store;
    }

    public E findFirst() {
        synchronized (Realm.class) {
            for (RealmObject object : store) {
                if (clazz.isInstance(object)) {
                    return clazz.cast(object);
                }
            }
        }
        return null;
    }
}
