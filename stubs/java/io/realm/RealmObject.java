// Stand-in for Realm (io.realm:realm-android), NOT the library: base class of the stored models.
package io.realm;

public abstract class RealmObject {
}
