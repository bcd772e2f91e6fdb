package app.support;

import java.util.LinkedHashMap;

import dagger.internal.DaggerCollections;

/** Maps sized for the entries they will hold. */
public final class MapUtils {
    private MapUtils() {
    }

    public static <K, V> LinkedHashMap<K, V> newLinkedHashMapWithExpectedSize(int expectedSize) {
        return DaggerCollections.newLinkedHashMapWithExpectedSize(expectedSize);
    }
}
