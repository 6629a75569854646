package sequences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.NoSuchElementException;

import collections.EmptyList;

import functions.Transform;

import kotlin.jvm.internal.Intrinsics;

import helpers.CollectionHelpers;

public abstract class ArraysKt extends CollectionHelpers {
    /**
     * Size hint: the exact size for a Collection, otherwise a default guess of 10.
     */
    public static final int countOrDefault(Iterable iterable) {
        Intrinsics.checkNotNullParameter(iterable, "<this>");
        return iterable instanceof Collection ? ((Collection) iterable).size() : 10;
    }

    /**
     * Copies source indices [i5, i6) into the destination starting at i. For example, i=2, i5=1,
     * i6=4 copies 3 elements into positions 2 to 4.
     */
    public static final void copyBytes(int i, int i5, int i6, byte[] bArr, byte[] bArr2) {
        Intrinsics.checkNotNullParameter(bArr, "<this>");
        Intrinsics.checkNotNullParameter(bArr2, "destination");
        System.arraycopy(bArr, i5, bArr2, i, i6 - i5);
    }

    public static final void copyObjects(int i, int i5, int i6, Object[] objArr, Object[] objArr2) {
        Intrinsics.checkNotNullParameter(objArr, "<this>");
        Intrinsics.checkNotNullParameter(objArr2, "destination");
        System.arraycopy(objArr, i5, objArr2, i, i6 - i5);
    }

    /**
     * Only the upper bound is checked here, with its own message. A negative or too-large start is
     * left to Arrays.copyOfRange to reject.
     */
    public static final byte[] sliceBytes(byte[] bArr, int i, int i5) {
        Intrinsics.checkNotNullParameter(bArr, "<this>");
        int length = bArr.length;
        if (i5 <= length) {
            byte[] copyOfRange = Arrays.copyOfRange(bArr, i, i5);
            Intrinsics.checkNotNullExpressionValue(copyOfRange, "copyOfRange(...)");
            return copyOfRange;
        }
        throw new IndexOutOfBoundsException("toIndex (" + i5 + ") is greater than size (" + length + ").");
    }

    /**
     * Keeps order and drops nulls. An empty or all-null array gives an empty ArrayList.
     */
    public static final ArrayList nonNullElements(Object[] objArr) {
        ArrayList arrayList = new ArrayList();
        for (Object obj : objArr) {
            if (obj != null) {
                arrayList.add(obj);
            }
        }
        return arrayList;
    }

    /**
     * r is a bitmask of defaulted arguments. Bits 2, 4, 16 and 32 select an empty prefix, an empty
     * postfix, "..." and no transform. Bit 8 sets the limit to -1, meaning no limit; otherwise the
     * limit is 0.
     */
    public static String joinToText(Object[] objArr, Transform transform, int r) throws IOException {
        String str2 = (r & 2) != 0 ? "" : null;
        String str3 = (r & 4) != 0 ? "" : null;
        int i = 0;
        int i5 = (r & 8) != 0 ? -1 : 0;
        String str4 = (r & 16) != 0 ? "..." : null;
        if ((r & 32) != 0) {
            transform = null;
        }
        Intrinsics.checkNotNullParameter(objArr, "<this>");
        Intrinsics.checkNotNullParameter(str2, "prefix");
        Intrinsics.checkNotNullParameter(str3, "postfix");
        Intrinsics.checkNotNullParameter(str4, "truncated");
        StringBuilder sb = new StringBuilder();
        ((Appendable) sb).append((CharSequence) str2);
        int length = objArr.length;
        int i6 = 0;
        while (i < length) {
            Object obj = objArr[i];
            i6++;
            if (i6 > 1) {
                ((Appendable) sb).append((CharSequence) ", ");
            }
            // The separator is written before the limit test. With limit 0, a non-empty array
            // stops at its first element and writes only the truncation marker.
            if (i5 >= 0 && i6 > i5) {
                break;
            }
            CollectionHelpers.appendElement(sb, obj, transform);
            i++;
        }
        if (i5 >= 0 && i6 > i5) {
            ((Appendable) sb).append((CharSequence) str4);
        }
        ((Appendable) sb).append((CharSequence) str3);
        String sb2 = sb.toString();
        Intrinsics.checkNotNullExpressionValue(sb2, "toString(...)");
        return sb2;
    }

    /**
     * Requires exactly one element. An empty array throws NoSuchElementException, and two or more
     * throw IllegalArgumentException.
     */
    public static final char singleChar(char[] cArr) {
        Intrinsics.checkNotNullParameter(cArr, "<this>");
        int length = cArr.length;
        if (length == 0) {
            throw new NoSuchElementException("Array is empty.");
        }
        if (length == 1) {
            return cArr[0];
        }
        throw new IllegalArgumentException("Array has more than one element.");
    }

    /**
     * Makes the same size-based choice as toList: the shared empty list, a single-element list, or
     * an ArrayList built from the array.
     */
    public static final List toArrayList(Object[] objArr) {
        int length = objArr.length;
        if (length != 0) {
            return length != 1 ? new ArrayList(new collections.ArrayCollection(objArr, false)) : CollectionHelpers.listOfSingle(objArr[0]);
        }
        return EmptyList.INSTANCE;
    }
}
