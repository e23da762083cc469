/*
 * Holds three string-keyed maps for parcel readers and writers: two map names to Method objects
 * and one maps names to Class objects.
 */
package androidx.versionedparcelable;

import androidx.collection.ArrayMap;

import java.lang.reflect.Method;

/**
 * Parent of VersionedParcelParcel: holds the three caches that a reader hands on to the nested
 * readers it makes.
 */
abstract class VersionedParcel {
    protected final ArrayMap<String, Method> readCache;
    protected final ArrayMap<String, Method> writeCache;
    protected final ArrayMap<String, Class> parcelizerCache;

    /**
     * Stores the given maps without copying them, so a parent and every reader made from it use
     * the same map objects.
     */
    VersionedParcel(ArrayMap<String, Method> readCache, ArrayMap<String, Method> writeCache, ArrayMap<String, Class> parcelizerCache) {
        this.readCache = readCache;
        this.writeCache = writeCache;
        this.parcelizerCache = parcelizerCache;
    }
}
