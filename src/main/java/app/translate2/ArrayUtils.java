package app.translate2;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public abstract class ArrayUtils {

    public static int[] copyArray(int[] src) {

        int[] newArray = new int[src.length];
        int i = 0;

        for (int value : src) {
            newArray[i] = value;
            ++i;
        }

        return newArray;
    }

    /**
     * Scans for next index after currentVal, cycling to first item in array
     * If not found, return first value
     *
     * @param currentVal The value to find
     * @param values .... The list of values
     * @return next value after currentVal
     */
    public static Object findNextAfter(Object currentVal, Object[] values) {
        if (values.length == 0)
            return currentVal;

        if (values.length == 1)
            return values[0];

        int match = -1;
        Object first = values[0];

        // find the currentVal in the array
        for (int i = 0; i <= values.length - 1; i++) {
            Object obj = values[i];
            if (currentVal instanceof Integer && currentVal.equals(obj))
                match = i;

            if (currentVal instanceof Float && currentVal.equals(obj))
                match = i;

            if (currentVal instanceof Long && currentVal.equals(obj))
                match = i;

            if (currentVal instanceof Double && currentVal.equals(obj))
                match = i;

            if (currentVal instanceof String && currentVal.equals(obj))
                match = i;

            if (match != -1)
                break;
        }

        int lastOffset = values.length - 1;

        // if no match, or last match, return first value
        if (match == -1)
            return first;
        else if (match == lastOffset)
            return first;

        // return value after the match
        return values[match + 1];
    }

    /**
     * Looks up the first value among the remaining values and returns the one after it,
     * cycling to the second item; if not found, returns the second item
     */
    public static Object findNextAfterFirst(Object... values) {
        if (values.length == 0)
            return 0;

        if (values.length == 1)
            return values[0];

        int match = -1;
        Object currentVal = values[0];

        for (int i = 1; i <= values.length - 1; i++) {
            Object obj = values[i];
            if (currentVal instanceof Integer && currentVal.equals(obj))
                match = i;

            if (currentVal instanceof Float && currentVal.equals(obj))
                match = i;

            if (currentVal instanceof Long && currentVal.equals(obj))
                match = i;

            if (currentVal instanceof Double && currentVal.equals(obj))
                match = i;

            if (currentVal instanceof String && currentVal.equals(obj))
                match = i;

            if (match != -1)
                break;
        }

        int lastOffset = values.length - 1;

        if (match == -1)
            return values[1];
        else if (match == lastOffset)
            return values[1];

        return values[match + 1];
    }

    /**
     * Sorts the items of a separated list and joins them again
     *
     * @param value     The string containing the list
     * @param separator The list separator
     * @return String equivalent of sorted list, each item followed by the separator
     */
    public static String sortSplitJoin(String value, String separator) {

        StringBuilder sb = new StringBuilder();
        String[] sorted = value.split(Pattern.quote(separator));
        Arrays.sort(sorted);
        for (String item : sorted) {
            sb.append(item).append(separator);
        }
        return sb.toString();
    }

    public static int[] toIntArray(List list) {
        int[] ret = new int[list.size()];
        Iterator iterator = list.iterator();
        int i = 0;
        while (iterator.hasNext())
            ret[i++] = (Integer) iterator.next();
        return ret;
    }

}
