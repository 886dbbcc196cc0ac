/*
 * Filters a list and removes duplicates using callbacks from the caller, each time building a
 * fresh ArrayList.
 */
package com.brivitra.patientengagement.core.utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * List helpers that return new lists and leave their arguments as they are.
 */
public class ListUtil {

    public interface IConditionalPredicate<T> {
        boolean apply(T item);
    }

    public interface IDuplicateDetector<T> {
        boolean isDuplicate(T first, T second);
    }

    /** The items the predicate accepts, in order. */
    public static <T> List<T> filter(List<T> items, IConditionalPredicate<T> predicate) {
        List<T> result = new ArrayList<>();
        // A null list throws NullPointerException, and an empty one gives an empty result.
        for (T item : items) {
            if (predicate.apply(item)) {
                result.add(item);
            }
        }
        return result;
    }

    /** The items in order, each dropped when it duplicates one kept before it. */
    public static <T> List<T> removeDuplicates(List<T> items, IDuplicateDetector<T> detector) {
        List<T> result = new ArrayList<>();
        for (T item : items) {
            boolean duplicate = false;
            for (T kept : result) {
                // The kept item is passed first, and every kept item is checked even after a
                // match. For [a, b, c] where c duplicates a, the result is [a, b].
                duplicate |= detector.isDuplicate(kept, item);
            }
            if (!duplicate) {
                result.add(item);
            }
        }
        return result;
    }
}
