// Stand-in for Realm's RealmObject (io.realm), the base class of stored models. Realm's engine is
// native device code and needs its Gradle bytecode plugin, so neither runs here.
package io.realm;

public abstract class RealmObject {
}
