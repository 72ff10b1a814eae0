// Stand-in for Realm (io.realm:realm-android), NOT the library: a snapshot list of query matches.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

public class RealmResults<E> extends ArrayList<E> {
    RealmResults(Collection<E> items) {
        super(items);
    }
}
