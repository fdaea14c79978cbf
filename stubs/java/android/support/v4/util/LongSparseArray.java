// Stands in for the support library's LongSparseArray (used by the timehop sticky headers): the framework's map of long keys.
package android.support.v4.util;

public class LongSparseArray<E> extends android.util.LongSparseArray<E> {
}
