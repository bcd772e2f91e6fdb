/*
 * A static table of data-binding variable ids 0 to 2 and their names; any other id returns null
 * from SparseArray.get.
 */
package lookup;

import android.util.SparseArray;

/** Variable id -> name, for DataBinderMapperImpl.convertBrIdToString. */
public class BrLookup {
    public static final SparseArray<String> keys = new SparseArray<>(3);

    static {
        keys.put(0, "_all");
        keys.put(1, "item");
        keys.put(2, "manager");
    }
}
