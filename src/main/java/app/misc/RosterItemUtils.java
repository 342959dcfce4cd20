/*
 * Converts between string lists, RosterItem lists and JSON text with one shared Gson instance.
 * Null, empty or unparsable input gives an empty list rather than an exception.
 */
package app.misc;

import cn.alrotor.flipcarddraw.entity.RosterItem;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class RosterItemUtils {
    private static final Gson gson = new Gson();

    /**
     * 将字符串列表转换为RosterItem列表
     */
    public static List<RosterItem> toRosterItems(List<?> strings) {
        List<RosterItem> items = new ArrayList<>();
        if (strings != null) {
            for (Object item : strings) {
                // Each element is cast to String, so a list holding other types throws
                // ClassCastException. Null and blank entries are skipped and the rest are trimmed;
                // for example, [" Ann ", "", null] gives one item "Ann".
                String str = (String) item;
                if (str != null && !str.trim().isEmpty()) {
                    items.add(new RosterItem(str.trim()));
                }
            }
        }
        return items;
    }

    /**
     * 将RosterItem列表转换为JSON字符串
     */
    public static String toJson(List<RosterItem> items) {
        if (items == null) {
            return "[]";
        }
        return gson.toJson(items);
    }

    /**
     * 从JSON字符串解析为RosterItem列表
     */
    public static List<RosterItem> fromJson(String jsonString) {
        if (StringUtils.isEmpty(jsonString)) {
            return new ArrayList<>();
        }

        try {
            // The anonymous TypeToken subclass keeps the generic element type that erasure would
            // lose, so Gson builds RosterItem objects.
            Type listType = new TypeToken<List<RosterItem>>() {
            }.getType();
            List<RosterItem> items = gson.fromJson(jsonString, listType);
            // Gson returns null for input such as the JSON literal null; that case and malformed
            // JSON caught below both give a new empty list.
            return items != null ? items : new ArrayList<>();
        } catch (Exception e) {
            AppLogger.logDebug("RosterItemUtils", "stringToItemList error: " + e.getMessage());
            return new ArrayList<>();
        }
    }
}
