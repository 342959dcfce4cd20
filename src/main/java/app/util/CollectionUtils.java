/*
 * Null-tolerant collection helpers: an emptiness test, an order-sensitive equality check for
 * string lists that treats null as an empty list, and a parser that turns a JSON array string into
 * a list of strings through Gson.
 */
package app.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean listsEqual(
            List<String> list1,
            List<String> list2) {

        // A null list becomes a fresh empty list, so null equals empty; two nulls become two
        // distinct empty lists, fail the identity test and then match on size zero.
        if (list1 == null) {
            list1 = new ArrayList<>();
        }
        if (list2 == null) {
            list2 = new ArrayList<>();
        }

        if (list1 == list2) {
            return true;
        }

        if (list1.size() != list2.size()) {
            return false;
        }

        Iterator<String> iterator1 = list1.iterator();
        Iterator<String> iterator2 = list2.iterator();

        // Elements are compared pairwise in order with null-safe equality, so ["a", null] equals
        // ["a", null] but not [null, "a"].
        while (iterator1.hasNext() && iterator2.hasNext()) {
            String s1 = iterator1.next();
            String s2 = iterator2.next();

            if (s1 == null ? s2 != null : !s1.equals(s2)) {
                return false;
            }
        }

        return !(iterator1.hasNext() || iterator2.hasNext());
    }

    public static List<String> parseStringList(String str) {
        String s = StringUtils.trim(str);
        // Blank or whitespace-only input gives an empty list without calling Gson; other input
        // must be a JSON array of strings, or Gson throws.
        if (StringUtils.isEmpty(s)) {
            return new ArrayList<>(0);
        }
        Gson gson = new Gson();
        Type type = new TypeToken<List<String>>() {
        }.getType();
        return gson.fromJson(s, type);
    }
}
