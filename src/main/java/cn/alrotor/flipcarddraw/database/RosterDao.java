/*
 * Static helpers that read and write the roster SQLite table, turning each row into a Roster and
 * each Roster back into column values. Every method takes a database the caller has already opened
 * and never closes it, but it does close its own cursors and compiled statements in finally
 * blocks. The itemList column holds JSON text written by RosterItemUtils.toJson and parsed back by
 * fromJson in readRoster, which every query method shares. Insert, reorder, single delete and
 * migration run inside a transaction that commits only once setTransactionSuccessful is reached.
 * Most methods catch failures and return an empty list, zero, -1 or null instead of throwing.
 */
package cn.alrotor.flipcarddraw.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import cn.alrotor.flipcarddraw.entity.Roster;
import cn.alrotor.flipcarddraw.entity.RosterItem;

import app.misc.AppLogger;
import app.misc.RosterItemUtils;
import app.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class RosterDao {

    // ==================== 查询 ====================

    /**
     * 获取roster表的所有内容
     */
    static List<Roster> queryAllRosters(SQLiteDatabase db, boolean includeItemList) {
        Cursor cursor = null;
        ArrayList<Roster> rosterList = new ArrayList<>();
        try {
            // Rows come back in display order: by orderNo, and rows with the same orderNo by
            // ascending id.
            cursor = db.rawQuery(" SELECT * FROM roster ORDER BY orderNo ASC,id ASC", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // When includeItemList is false, the itemList JSON is neither read nor parsed,
                    // which keeps list-only screens light.
                    Roster roster = readRoster(cursor, includeItemList);
                    rosterList.add(roster);
                }
            }
        } catch (Exception e) {
            // On an exception the rows read so far are still returned, so callers get a partial or
            // empty list and never null.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rosterList;
    }

    /**
     * 分页获取roster表的内容
     */
    static List<Roster> queryRostersPage(SQLiteDatabase db, int startIndex, int limit) {
        Cursor cursor = null;
        ArrayList<Roster> rosterList = new ArrayList<>();
        try {
            // Newest ids come first, and startIndex is the number of rows to skip: startIndex 20
            // with limit 10 gives the 21st to 30th rows in descending id order.
            cursor = db.rawQuery(" SELECT * FROM roster ORDER BY id DESC limit ? offset ?  ", new String[]{String.valueOf(limit), String.valueOf(startIndex)});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Paged rows always include the parsed itemList.
                    Roster roster = fromCursor(cursor);
                    rosterList.add(roster);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rosterList;
    }

    /**
     * 获取roster表的内容数量
     */
    static int countRosters(SQLiteDatabase db) {
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = db.rawQuery(" SELECT COUNT(*) FROM roster", null);
            if (cursor != null) {
                // COUNT(*) always yields one row, so count stays 0 only when the query fails.
                if (cursor.moveToNext()) {
                    count = cursor.getInt(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * 按id查询单个 roster
     */
    static Roster selectRosterById(SQLiteDatabase db, long id) {
        AppLogger.logInfo("DBNumbersRosters", "selectRosterById方法 id=" + id);
        Cursor cursor = null;
        Roster itemResult = null;
        try {
            cursor = db.rawQuery(" SELECT * FROM roster WHERE id =?  ", new String[]{String.valueOf(id)});
            // Only the first matching row is read, and null is returned both when no row has this
            // id and when the query throws.
            if (cursor != null && cursor.moveToFirst()) {
                itemResult = fromCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.logError("DBNumbersRosters", "selectRosterById方法 失败，出现异常 ---> " + e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (itemResult != null) {
            AppLogger.logInfo("DBNumbersRosters", "selectRosterById方法 成功返回 item ---> " + itemResult.toString());
        } else {
            AppLogger.logInfo("DBNumbersRosters", "selectRosterById方法 成功，返回 item 为 null");
        }
        return itemResult;
    }

    /**
     * 判断指定表中是否存在指定列
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public static boolean checkColumnExists(SQLiteDatabase db, String tableName, String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            //查询一行
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0,1", null);
            // getColumnIndex returns -1 for an unknown column, and a missing table throws, which
            // leaves result false.
            result = null != cursor && cursor.getColumnIndex(columnName) != -1;
        } catch (Exception e) {
            AppLogger.logError("DBNumbersRosters", "checkColumnExists...", e);
        } finally {
            // The isClosed check avoids closing a cursor twice.
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    // ==================== 插入 ====================

    /**
     * 将item的内容插入到roster表中
     */
    static long insertRoster(SQLiteDatabase db, Roster item) {
        // 判断是否为 null
        if (item == null) {
            AppLogger.logInfo("DBNumbersRosters", "insertRoster方法 入参 item为null");
            // -1 is the same value returned on an insert failure, so callers test for it alone.
            return -1;
        }
        AppLogger.logInfo("DBNumbersRosters", "insertRoster方法 入参  item ---> " + item.toString());
        SQLiteStatement insertStatement = null;
        long rosterId = -1;
        try {
            db.beginTransaction();
            // orderNo is computed inside the statement as the largest existing orderNo plus one,
            // or 1 for an empty table; for existing values 1, 2 and 5 the new row gets 6, which
            // places it last in queryAllRosters.
            String rawSql = "insert into roster(title,itemList,createTime,updateTime,orderNo) values(?,?,?,?,(SELECT (IFNULL (MAX (CAST (orderNo AS INTEGER)), 0) + 1) AS nextOrderNo FROM roster WHERE orderNo IS NOT NULL))";
            insertStatement = db.compileStatement(rawSql);
            // Android's bindString throws on a null value, so a null title ends in the catch below
            // and returns -1.
            insertStatement.bindString(1, item.getTitle());
            insertStatement.bindString(2, RosterItemUtils.toJson(item.getItemList()));
            insertStatement.bindLong(3, item.getCreateTime());
            insertStatement.bindLong(4, item.getUpdateTime());
            // executeInsert returns the new row id, which becomes the roster's id.
            rosterId = insertStatement.executeInsert();
            db.setTransactionSuccessful();
            AppLogger.logInfo("DBNumbersRosters", "insertRoster方法 executeInsert成功，返回id=" + rosterId);
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.logError("DBNumbersRosters", "insertRoster方法 executeInsert失败，出现异常 ---> " + e.getMessage(), e);
            // The finally block still runs after this return and ends the transaction without the
            // success mark, which rolls the insert back.
            return -1;
        } finally {
            if (insertStatement != null) {
                insertStatement.close();
            }
            db.endTransaction();
        }
        return rosterId;
    }

    // ==================== 更新 ====================

    /**
     * 更新某条记录的 roster表
     */
    @SuppressWarnings("UnusedReturnValue")
    static int updateRosterById(SQLiteDatabase db, Roster item) {
        if (item == null) {
            AppLogger.logDebug("DBNumbersRosters", "updateRosterById方法 item为null");
            return 0;
        }
        AppLogger.logInfo("DBNumbersRosters", "updateRosterById方法 id=" + item.getId());
        // Only title, itemList and updateTime are written, so createTime and orderNo keep their
        // stored values.
        ContentValues contentValues = new ContentValues();
        contentValues.put("title", item.getTitle());
        contentValues.put("itemList", RosterItemUtils.toJson(item.getItemList()));
        contentValues.put("updateTime", item.getUpdateTime());
        // 这样返回1表示成功，返回0表示失败
        int updateResult = db.update("roster", contentValues, "id =? ", new String[]{String.valueOf(item.getId())});
        AppLogger.logInfo("DBNumbersRosters", "updateRosterById方法 (成功1 失败0) updateResult=" + updateResult);
        return updateResult;
    }

    /**
     * 迁移旧 options 数据到 itemList 字段
     */
    public static void migrateOptionsToItemList(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            db.beginTransaction();

            // 1. 先读取所有需要迁移的数据
            cursor = db.rawQuery("SELECT id, options FROM roster WHERE (itemList IS NULL OR itemList = '') AND options IS NOT NULL AND options != ''", null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long rosterId = cursor.getLong(cursor.getColumnIndex("id"));
                    String optionsJson = cursor.getString(cursor.getColumnIndex("options"));
                    // Each options value is parsed as a list of strings and wrapped as RosterItems
                    // before being stored as itemList JSON.
                    List<String> optionsList = CollectionUtils.parseStringList(optionsJson);
                    List<RosterItem> itemList = RosterItemUtils.toRosterItems(optionsList);

                    // 更新数据
                    ContentValues values = new ContentValues();
                    values.put("itemList", RosterItemUtils.toJson(itemList));
                    db.update("roster", values, "id = ?", new String[]{String.valueOf(rosterId)});

                    Log.d("DBNumbersRosters", "migrateOptionsToItemList: 迁移记录 id=" + rosterId);
                } while (cursor.moveToNext());
            }

            // 2. 清空 options 字段
            ContentValues placeholderValues = new ContentValues();
            placeholderValues.putNull("options");
            // options is set to NULL on every row, converted or not, and this happens in the same
            // transaction, so a failure earlier rolls it back and options is never cleared without
            // itemList having been written.
            db.update("roster", placeholderValues, null, null);

            db.setTransactionSuccessful();
            Log.d("DBNumbersRosters", "migrateOptionsToItemList: 数据迁移完成");
        } catch (Exception e) {
            // The failure is only logged, and the caller cannot tell whether the migration ran.
            Log.e("DBNumbersRosters", "migrateOptionsToItemList: 数据迁移失败", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
        }
    }

    /**
     * Writes each roster's orderNo and updateTime by id in one transaction and returns the number
     * of rows changed; null elements and unknown ids add nothing, so three entries with one null
     * and one unknown id return 1. Any failure rolls back every row and returns 0.
     */
    static int updateRosterOrderNos(SQLiteDatabase db, List<Roster> list) {
        if (list == null || list.isEmpty()) {
            AppLogger.logDebug("DBNumbersRosters", "batchUpdateOrderNo方法 list为null或者list为空");
            return 0;
        }
        AppLogger.logInfo("DBNumbersRosters", "batchUpdateOrderNo方法 入参 list.size ---> " + list.size());
        SQLiteStatement statement = null;
        int count = 0;
        try {
            db.beginTransaction();
            statement = db.compileStatement("UPDATE roster SET orderNo=?,updateTime=? WHERE id=?");
            for (Roster item : list) {
                if (item == null) {
                    continue;
                }
                // One compiled statement is reused for all rows, so the previous row's bindings
                // are cleared first.
                statement.clearBindings();
                statement.bindLong(1, item.getOrderNo());
                statement.bindLong(2, item.getUpdateTime());
                statement.bindLong(3, item.getId());
                count += statement.executeUpdateDelete();
            }
            db.setTransactionSuccessful();
            AppLogger.logInfo("DBNumbersRosters", "batchUpdateOrderNo方法 update 成功更新了 " + count + " 条记录");
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.logError("DBNumbersRosters", "batchUpdateOrderNo方法 update 失败，出现异常 ---> " + e.getMessage(), e);
            return 0;
        } finally {
            if (statement != null) {
                statement.close();
            }
            db.endTransaction();
        }
        return count;
    }

    // ==================== 删除 ====================

    /**
     * 删除 roster表中的所有记录，并重置自增ID序列
     */
    static void clearRosters(SQLiteDatabase db) {
        // The three statements run without a transaction, so if a later one fails, the earlier
        // ones stay applied.
        try {
            // 清空数据表
            db.execSQL("DELETE FROM roster");
            // 重置AUTOINCREMENT序列（适用于有自增主键的表）
            db.execSQL("DELETE FROM sqlite_sequence WHERE name = 'roster'");
            // 回收磁盘空间
            db.execSQL("VACUUM ");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除指定 id 的单条记录，并优化数据库空间
     */
    @SuppressWarnings("UnusedReturnValue")
    static int deleteRosterById(SQLiteDatabase db, long id) {
        AppLogger.logInfo("DBNumbersRosters", "deleteRosterById方法 入参 id=" + id);
        int deleteResult = 0;
        int sequenceResult = 0;
        SQLiteStatement statement = null;
        SQLiteStatement sequenceStatement = null;
        try {
            db.beginTransaction();
            statement = db.compileStatement("DELETE FROM roster WHERE id=?");
            statement.clearBindings();
            statement.bindLong(1, id);
            deleteResult = statement.executeUpdateDelete();
            AppLogger.logInfo("DBNumbersRosters", "deleteRosterById方法 executeUpdateDelete成功，返回deleteResult=" + deleteResult);
            // The sequence is only touched when a row was actually deleted.
            if (deleteResult > 0) {
                // 重置AUTOINCREMENT序列
                String sql = "DELETE FROM sqlite_sequence WHERE name = 'roster' AND NOT EXISTS (SELECT 1 FROM roster LIMIT 1)";
                sequenceStatement = db.compileStatement(sql);
                sequenceStatement.clearBindings();
                sequenceResult = sequenceStatement.executeUpdateDelete();
                AppLogger.logInfo("DBNumbersRosters", "deleteRosterById方法 executeUpdateDelete成功，返回sequenceResult=" + sequenceResult);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.logError("DBNumbersRosters", "deleteRosterById方法 executeUpdateDelete失败，出现异常 ---> " + e.getMessage(), e);
            // The finally block still runs, ending the transaction without the success mark so the
            // delete is rolled back.
            return 0;
        } finally {
            if (statement != null) {
                statement.close();
            }
            if (sequenceStatement != null) {
                sequenceStatement.close();
            }
            db.endTransaction();
            // VACUUM runs after endTransaction because SQLite rejects VACUUM inside an open
            // transaction, and it runs only when the table was emptied.
            if (sequenceResult > 0) {
                db.execSQL("VACUUM ");
                AppLogger.logInfo("DBNumbersRosters", "deleteRosterById方法 执行VACUUM，释放空间，sequenceResult=" + sequenceResult);
            }
        }
        return deleteResult;
    }

    /**
     * 根据 id 列表批量删除 roster 记录
     */
    static int deleteRostersByIds(SQLiteDatabase db, List<Long> ids) {
        int deletedCount = 0;
        if (ids == null || ids.size() <= 0) {
            return deletedCount;
        }
        List<String> idStrings = new ArrayList<>();
        // Null ids are dropped, and the list may end up empty, which the next check handles.
        for (Long id : ids) {
            if (id != null) {
                idStrings.add(Long.toString(id));
            }
        }
        if (idStrings.size() <= 0) {
            return deletedCount;
        }
        // The ids are joined as decimal text; for [3, null, 7] the condition becomes "id in (3,
        // 7)". Unlike deleteRosterById, no sequence reset or VACUUM follows.
        String strIds = StringUtils.join(idStrings, ", ");
        try {
            deletedCount = db.delete("roster", " id in (" + strIds + ") ", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deletedCount;
    }

    // ==================== 辅助方法 ====================

    /**
     * 从Cursor转换为 Roster对象
     */
    private static Roster readRoster(Cursor cursor, boolean includeItemList) {
        // Columns are looked up by name, so the cursor must come from a query that selected them;
        // with includeItemList false, the itemList is not set at all.
        Roster item = new Roster();
        item.setId(cursor.getLong(cursor.getColumnIndex("id")));
        item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        item.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
        item.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
        item.setOrderNo(cursor.getLong(cursor.getColumnIndex("orderNo")));
        if (includeItemList) {
            String jsonItemList = cursor.getString(cursor.getColumnIndex("itemList"));
            item.setItemList(RosterItemUtils.fromJson(jsonItemList));
        }
        return item;
    }

    /**
     * Shorthand for a full read, itemList included, used by the paged and by-id queries.
     */
    private static Roster fromCursor(Cursor cursor) {
        return readRoster(cursor, true);
    }
}
