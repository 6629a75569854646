/*
 * Static array and iterable helpers in the style of Kotlin's standard library. The class sits in a
 * chain of abstract holders: it extends CollectionHelpers and is extended by SequencesKt, so its
 * public static helpers can be reached through the subclass. Most methods run Intrinsics null
 * checks on their arguments before doing any work.
 */
package sequences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.NoSuchElementException;

import helpers.CollectionHelpers;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public abstract class ArraysKt extends CollectionHelpers {
    public static final int countOrDefault(Iterable iterable) {
        Intrinsics.checkNotNullParameter(iterable, "<this>");
        // Any other iterable yields 10 without being iterated.
        return iterable instanceof Collection ? ((Collection) iterable).size() : 10;
    }

    /**
     * Copies source indices [startIndex, endIndex) into the destination starting at
     * destinationOffset. For example, destinationOffset=2, startIndex=1, endIndex=4 copies 3
     * elements into positions 2 to 4.
     */
    public static final void copyBytes(int destinationOffset, int startIndex, int endIndex, byte[] source, byte[] destination) {
        Intrinsics.checkNotNullParameter(source, "<this>");
        Intrinsics.checkNotNullParameter(destination, "destination");
        // System.arraycopy throws IndexOutOfBoundsException if either range falls outside its
        // array. Overlapping ranges within one array are still copied correctly.
        System.arraycopy(source, startIndex, destination, destinationOffset, endIndex - startIndex);
    }

    /**
     * Takes the same ranges as copyBytes. Copying objects into an array of an incompatible element
     * type throws ArrayStoreException.
     */
    public static final void copyObjects(int destinationOffset, int startIndex, int endIndex, Object[] source, Object[] destination) {
        Intrinsics.checkNotNullParameter(source, "<this>");
        Intrinsics.checkNotNullParameter(destination, "destination");
        System.arraycopy(source, startIndex, destination, destinationOffset, endIndex - startIndex);
    }

    public static final byte[] sliceBytes(byte[] bytes, int fromIndex, int toIndex) {
        Intrinsics.checkNotNullParameter(bytes, "<this>");
        int length = bytes.length;
        // Arrays.copyOfRange would pad with zeros past the end, so an end beyond the array is
        // rejected here. A bad fromIndex is left for copyOfRange to throw on.
        if (toIndex <= length) {
            byte[] copyOfRange = Arrays.copyOfRange(bytes, fromIndex, toIndex);
            Intrinsics.checkNotNullExpressionValue(copyOfRange, "copyOfRange(...)");
            return copyOfRange;
        }
        throw new IndexOutOfBoundsException("toIndex (" + toIndex + ") is greater than size (" + length + ").");
    }

    /**
     * Keeps the non-null elements in their original order. An empty or all-null array gives an
     * empty list.
     */
    public static final ArrayList nonNullElements(Object[] elements) {
        ArrayList arrayList = new ArrayList();
        for (Object element : elements) {
            if (element != null) {
                arrayList.add(element);
            }
        }
        return arrayList;
    }

    /**
     * defaults is a bitmask of defaulted arguments. Bits 2, 4, 16 and 32 select an empty prefix, an empty
     * postfix, "..." and no transform. Bit 8 sets the limit to -1, meaning no limit; otherwise the
     * limit is 0.
     */
    public static String joinToText(Object[] elements, Function1 transform, int defaults) {
        String prefix = (defaults & 2) != 0 ? "" : null;
        String postfix = (defaults & 4) != 0 ? "" : null;
        int index = 0;
        int limit = (defaults & 8) != 0 ? -1 : 0;
        String truncated = (defaults & 16) != 0 ? "..." : null;
        if ((defaults & 32) != 0) {
            transform = null;
        }
        Intrinsics.checkNotNullParameter(elements, "<this>");
        Intrinsics.checkNotNullParameter(prefix, "prefix");
        Intrinsics.checkNotNullParameter(postfix, "postfix");
        Intrinsics.checkNotNullParameter(truncated, "truncated");
        StringBuilder sb = new StringBuilder();
        sb.append(prefix);
        int length = elements.length;
        int count = 0;
        while (index < length) {
            Object element = elements[index];
            count++;
            // The separator is added before the limit check, so each element after the first is
            // preceded by a comma and a space. With bit 8 set, {a, b} gives a, b.
            if (count > 1) {
                sb.append(", ");
            }
            // With limit 0, the first element already exceeds the limit. Nothing is appended, and
            // the truncation text follows the prefix directly.
            if (limit >= 0 && count > limit) {
                break;
            }
            StringsKt.appendElement(sb, element, transform);
            index++;
        }
        if (limit >= 0 && count > limit) {
            sb.append(truncated);
        }
        sb.append(postfix);
        String text = sb.toString();
        Intrinsics.checkNotNullExpressionValue(text, "toString(...)");
        return text;
    }

    /**
     * Returns the only element. An empty array throws NoSuchElementException, and two or more
     * elements throw IllegalArgumentException.
     */
    public static final char singleChar(char[] chars) {
        Intrinsics.checkNotNullParameter(chars, "<this>");
        int length = chars.length;
        if (length == 0) {
            throw new NoSuchElementException("Array is empty.");
        }
        if (length == 1) {
            return chars[0];
        }
        throw new IllegalArgumentException("Array has more than one element.");
    }

    /**
     * Only arrays of two or more elements produce a new ArrayList. One element gives a
     * single-element list, and none gives the shared empty list.
     */
    public static final List toArrayList(Object[] elements) {
        int length = elements.length;
        if (length != 0) {
            return length != 1 ? new ArrayList(new collections.ArrayCollection(elements, false)) : CollectionsKt.listOf(elements[0]);
        }
        return EmptyList.INSTANCE;
    }
}
