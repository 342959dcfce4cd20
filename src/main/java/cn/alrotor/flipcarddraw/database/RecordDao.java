/*
 * Stores and reads history rows in the SQLite table "record", where each row captures a
 * name-drawing result: total, drawn and remaining counts, the drawn and remaining names, a date
 * string, a creation time, a remark and a favorite flag. Every method is static and takes the
 * SQLite handle from its caller; the only shared state is the constant list of searchable columns.
 * Reads turn each cursor row into a Record the same way and return newest-first by id, paged with
 * LIMIT/OFFSET. Deleting single rows or clearing the table also resets the table's AUTOINCREMENT
 * counter in sqlite_sequence and then runs VACUUM.
 */
package cn.alrotor.flipcarddraw.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.alrotor.flipcarddraw.entity.Record;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.misc.AppLogger;

import org.apache.commons.lang3.StringUtils;

/**
 * 历史记录表相关操作
 */
public class RecordDao {

    /**
     * The text columns a keyword search looks in; each search term is matched against all five, so
     * a term hits a row if any one of them contains it, and "date" is searched as the text it is
     * stored as.
     */
    private static final String[] searchColumns = new String[] {
            "nameListLabel",
            "thisTimeGeneratedSingleName",
            "allGeneratedNames",
            "date",
            "remark"
    };

    /**
     * 新增记录
     */
    static void insert(SQLiteDatabase writableDatabase, Record record) {
        // Text fields are stored as "" instead of NULL and names are trimmed, so readers get
        // strings back; remark and isFavorite are not written here, and id is left to the table.
        ContentValues values = new ContentValues();
        values.put("nameListIndex", record.getNameListIndex());
        values.put("nameListLabel", record.getNameListLabel() == null ? "" : record.getNameListLabel());
        values.put("totalAmount", record.getTotalAmount());
        values.put("allGeneratedAmount", record.getAllGeneratedAmount());
        values.put("remainingAmount", record.getRemainingAmount());
        values.put("allGeneratedNames", record.getAllGeneratedNames() == null ? "" : record.getAllGeneratedNames().trim());
        values.put("thisTimeGeneratedSingleName", record.getThisTimeGeneratedSingleName() == null ? "" : record.getThisTimeGeneratedSingleName().trim());
        values.put("remainingNames", record.getRemainingNames() == null ? "" : record.getRemainingNames().trim());
        values.put("date", record.getDate() != null ? record.getDate() : "");
        // The creation time is stored as epoch milliseconds, or NULL when the Record has none;
        // toDate maps such values back on read.
        values.put("createTime", record.getCreateTime() == null ? null : record.getCreateTime().getTime());
        // The row id returned by insert is discarded, so callers that need the new id must query
        // it.
        writableDatabase.insert("record", null, values);
    }

    /**
     * 根据主键id查询记录
     */
    static Record queryById(SQLiteDatabase readableDatabase, long id) {
        // Returns null when no row has this id or when the query throws, so callers must handle a
        // null result.
        Record record = null;
        Cursor cursor = null;
        try {
            // The id is passed as a bound argument rather than concatenated into the SQL.
            cursor = readableDatabase.rawQuery(" SELECT * FROM record WHERE id =?  ",
                    new String[]{String.valueOf(id)});
            if (cursor != null && cursor.moveToFirst()) {
                record = new Record();
                record.setId(cursor.getLong(cursor.getColumnIndex("id")));
                record.setNameListIndex(cursor.getInt(cursor.getColumnIndex("nameListIndex")));
                record.setNameListLabel(cursor.getString(cursor.getColumnIndex("nameListLabel")));
                record.setTotalAmount(cursor.getInt(cursor.getColumnIndex("totalAmount")));
                record.setAllGeneratedAmount(cursor.getInt(cursor.getColumnIndex("allGeneratedAmount")));
                record.setRemainingAmount(cursor.getInt(cursor.getColumnIndex("remainingAmount")));
                record.setAllGeneratedNames(cursor.getString(cursor.getColumnIndex("allGeneratedNames")));
                record.setThisTimeGeneratedSingleName(cursor.getString(cursor.getColumnIndex("thisTimeGeneratedSingleName")));
                record.setRemainingNames(cursor.getString(cursor.getColumnIndex("remainingNames")));
                record.setDate(cursor.getString(cursor.getColumnIndex("date")));
                // A stored time of 0 or less comes back as a null Date through toDate.
                record.setCreateTime(toDate(cursor.getLong(cursor.getColumnIndex("createTime"))));
                record.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
                // Only the stored value 1 counts as favorite; 0 and any other value read as not
                // favorite.
                record.setFavorite(cursor.getInt(cursor.getColumnIndex("isFavorite")) == 1);
            }
        } catch (Exception e) {
            // Errors are printed and swallowed, leaving record null; the finally block still
            // closes the cursor.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return record;
    }

    /**
     * Converts stored epoch milliseconds to a Date, treating 0 and negative values as "no time",
     * e.g. 0 gives null while 1700000000000 gives a Date.
     */
    private static Date toDate(long value) {
        return value <= 0 ? null : new Date(value);
    }

    /**
     * 清空record表中所有历史记录
     */
    static void clearRecords(SQLiteDatabase writableDatabase) {
        // Runs three statements one after another outside a transaction: delete all rows, drop the
        // sqlite_sequence entry so the next AUTOINCREMENT id starts over, then VACUUM to shrink
        // the file.
        try {
            // 删除数据
            writableDatabase.execSQL("DELETE FROM record");
            // 重置自动增长值（seq）
            writableDatabase.execSQL("DELETE FROM sqlite_sequence WHERE name = 'record'");
            // 释放空间
            writableDatabase.execSQL("VACUUM ");
        } catch (Exception e) {
            // A failure is only printed; statements that already ran stay applied, and the caller
            // gets no signal.
            e.printStackTrace();
        }
    }

    /**
     * 根据指定id删除record表一条数据
     */
    static int deleteById(SQLiteDatabase writableDatabase, long id) {
        // 记录入参
        AppLogger.logInfo("DBNumbersRecords", "deleteRecordById方法 入参 id=" + id);
        // deleteResult is the method's return value; sequenceResult decides afterwards whether
        // VACUUM runs.
        int deleteResult = 0, sequenceResult = 0;
        try {
            // The delete and the counter reset share one transaction, so on an exception
            // endTransaction rolls both back.
            writableDatabase.beginTransaction();
            // 删除数据
            SQLiteStatement statement = writableDatabase.compileStatement(
                    "DELETE FROM record WHERE id =?");
            statement.clearBindings();
            statement.bindLong(1, id);
            // Number of rows removed: 1 when the id existed, 0 otherwise.
            deleteResult = statement.executeUpdateDelete();
            statement.close();
            AppLogger.logInfo("DBNumbersRecords", "deleteRecordById方法 executeUpdateDelete成功，返回deleteResult=" + deleteResult);
            // 如果删除了数据
            if (deleteResult > 0) {
                // 表为空时重置自动增长值
                SQLiteStatement sequenceStatement = writableDatabase.compileStatement(
                        "DELETE FROM sqlite_sequence WHERE name = 'record'"
                                + " AND NOT EXISTS (SELECT 1 FROM record LIMIT 1)");
                // This statement removes the sqlite_sequence row only when the table has just
                // become empty, so ids restart at 1 once the last record is gone but keep
                // increasing while others remain.
                sequenceStatement.clearBindings();
                // 1 when the counter was reset (table now empty), 0 otherwise.
                sequenceResult = sequenceStatement.executeUpdateDelete();
                sequenceStatement.close();
                AppLogger.logInfo("DBNumbersRecords", "deleteRecordById方法 executeUpdateDelete成功，返回sequenceResult=" + sequenceResult);
            }
            // Without this call, endTransaction would roll the delete back.
            writableDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            // On failure the caller sees 0, the same as when no row matched.
            deleteResult = 0;
            e.printStackTrace();
            AppLogger.logError("DBNumbersRecords", "deleteRecordById方法 executeUpdateDelete失败，出现异常 ---> " + e.getMessage(), e);
        } finally {
            // The transaction must be ended before VACUUM, because SQLite refuses to VACUUM inside
            // an open transaction.
            writableDatabase.endTransaction();
            // 释放空间
            if (sequenceResult > 0) {
                // Only runs after the table became empty and its counter was reset, so compaction
                // happens once per emptied table rather than on each delete.
                writableDatabase.execSQL("VACUUM ");
                AppLogger.logInfo("DBNumbersRecords", "deleteRecordById方法 执行VACUUM，释放空间，sequenceResult=" + sequenceResult);
            }
        }
        return deleteResult;
    }

    /**
     * 根据指定ids删除记录，并返回删除条数
     */
    static int deleteByIds(SQLiteDatabase writableDatabase, List<Long> ids) {
        // Returns 0 for a null or empty list, for a list holding only nulls, and when the delete
        // fails.
        int result = 0;
        if (ids == null || ids.size() <= 0) {
            return result;
        }

        List<String> inStringIds = new ArrayList<>();
        String deleteInColumnValues;
        // Null entries are skipped, e.g. [3, null, 7] keeps "3" and "7".
        for (Long id : ids) {
            if (id != null) {
                inStringIds.add(Long.toString(id));
            }
        }
        if (inStringIds.size() <= 0) { return result; }

        // The ids are written into the SQL text as a literal list, e.g. [3, 7] gives "id IN
        // (3,7)"; each piece comes from Long.toString, so it holds only digits and an optional
        // minus sign.
        deleteInColumnValues = StringUtils.join(inStringIds, ",");
        writableDatabase.beginTransaction();
        try {
            // Returns the number of rows actually deleted; ids with no row simply do not count.
            // Unlike deleteById, the sqlite_sequence counter is left as it is.
            result = writableDatabase.delete(
                    "record",
                    "id IN (" + deleteInColumnValues + ")",
                    null
            );
            writableDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            writableDatabase.endTransaction();
        }
        return result;
    }

    /**
     * 分页查询所有记录的历史记录
     */
    static List<Record> queryPage(SQLiteDatabase readableDatabase, int currentPageNumber, int eachPageCount) {
        // Pages are numbered from 1; the offset is eachPageCount * (currentPageNumber - 1), e.g.
        // page 3 with 20 per page skips 40 rows and returns rows 41 to 60 in descending id order.
        List<Record> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Both LIMIT and OFFSET are bound as strings; SQLite converts them to integers when it
            // runs the query.
            cursor = readableDatabase.rawQuery(" SELECT * FROM record ORDER BY id DESC limit ? offset ?  ",
                    new String[] { String.valueOf(eachPageCount), String.valueOf( eachPageCount * (currentPageNumber - 1)) }
            );

            if (cursor != null) {
                // Each row is mapped with the same column-by-column code as queryById; an
                // exception midway returns the rows read so far.
                while (cursor.moveToNext()) {
                    Record record = new Record();
                    record.setId(cursor.getLong(cursor.getColumnIndex("id")));
                    record.setNameListIndex(cursor.getInt(cursor.getColumnIndex("nameListIndex")));
                    record.setNameListLabel(cursor.getString(cursor.getColumnIndex("nameListLabel")));
                    record.setTotalAmount(cursor.getInt(cursor.getColumnIndex("totalAmount")));
                    record.setAllGeneratedAmount(cursor.getInt(cursor.getColumnIndex("allGeneratedAmount")));
                    record.setRemainingAmount(cursor.getInt(cursor.getColumnIndex("remainingAmount")));
                    record.setAllGeneratedNames(cursor.getString(cursor.getColumnIndex("allGeneratedNames")));
                    record.setThisTimeGeneratedSingleName(cursor.getString(cursor.getColumnIndex("thisTimeGeneratedSingleName")));
                    record.setRemainingNames(cursor.getString(cursor.getColumnIndex("remainingNames")));
                    record.setDate(cursor.getString(cursor.getColumnIndex("date")));
                    record.setCreateTime(toDate(cursor.getLong(cursor.getColumnIndex("createTime"))));
                    record.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
                    record.setFavorite(cursor.getInt(cursor.getColumnIndex("isFavorite")) == 1);
                    list.add(record);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 按 LIMIT/OFFSET 查询历史记录（OFFSET 从 0 开始）
     */
    static List<Record> queryRange(SQLiteDatabase readableDatabase, int offset, int limit) {
        // Same query as queryPage but takes a 0-based row offset directly, e.g. offset 40 and
        // limit 20 return the 41st to 60th newest rows.
        List<Record> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Newest first because ids grow with each insert; an offset past the end yields an
            // empty list.
            cursor = readableDatabase.rawQuery(" SELECT * FROM record ORDER BY id DESC limit ? offset ?  ",
                    new String[] { String.valueOf(limit), String.valueOf(offset) });
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Record record = new Record();
                    record.setId(cursor.getLong(cursor.getColumnIndex("id")));
                    record.setNameListIndex(cursor.getInt(cursor.getColumnIndex("nameListIndex")));
                    record.setNameListLabel(cursor.getString(cursor.getColumnIndex("nameListLabel")));
                    record.setTotalAmount(cursor.getInt(cursor.getColumnIndex("totalAmount")));
                    record.setAllGeneratedAmount(cursor.getInt(cursor.getColumnIndex("allGeneratedAmount")));
                    record.setRemainingAmount(cursor.getInt(cursor.getColumnIndex("remainingAmount")));
                    record.setAllGeneratedNames(cursor.getString(cursor.getColumnIndex("allGeneratedNames")));
                    record.setThisTimeGeneratedSingleName(cursor.getString(cursor.getColumnIndex("thisTimeGeneratedSingleName")));
                    record.setRemainingNames(cursor.getString(cursor.getColumnIndex("remainingNames")));
                    record.setDate(cursor.getString(cursor.getColumnIndex("date")));
                    record.setCreateTime(toDate(cursor.getLong(cursor.getColumnIndex("createTime"))));
                    record.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
                    record.setFavorite(cursor.getInt(cursor.getColumnIndex("isFavorite")) == 1);
                    list.add(record);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 分页查询收藏的历史记录
     */
    static List<Record> queryFavorites(SQLiteDatabase readableDatabase, int offset, int limit) {
        // Pages through favorite rows only, newest first; offset is a 0-based row count as in
        // queryRange.
        List<Record> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Non-favorite rows are filtered out in SQL, so LIMIT and OFFSET count favorite rows
            // only.
            cursor = readableDatabase.rawQuery(" SELECT * FROM record WHERE isFavorite = 1 ORDER BY id DESC limit ? offset ?  ",
                    new String[] { String.valueOf(limit), String.valueOf(offset) });
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Record record = new Record();
                    record.setId(cursor.getLong(cursor.getColumnIndex("id")));
                    record.setNameListIndex(cursor.getInt(cursor.getColumnIndex("nameListIndex")));
                    record.setNameListLabel(cursor.getString(cursor.getColumnIndex("nameListLabel")));
                    record.setTotalAmount(cursor.getInt(cursor.getColumnIndex("totalAmount")));
                    record.setAllGeneratedAmount(cursor.getInt(cursor.getColumnIndex("allGeneratedAmount")));
                    record.setRemainingAmount(cursor.getInt(cursor.getColumnIndex("remainingAmount")));
                    record.setAllGeneratedNames(cursor.getString(cursor.getColumnIndex("allGeneratedNames")));
                    record.setThisTimeGeneratedSingleName(cursor.getString(cursor.getColumnIndex("thisTimeGeneratedSingleName")));
                    record.setRemainingNames(cursor.getString(cursor.getColumnIndex("remainingNames")));
                    record.setDate(cursor.getString(cursor.getColumnIndex("date")));
                    record.setCreateTime(toDate(cursor.getLong(cursor.getColumnIndex("createTime"))));
                    record.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
                    // The WHERE clause guarantees isFavorite is 1, so the flag is set without
                    // reading the column.
                    record.setFavorite(true);
                    list.add(record);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 根据关键字搜索历史记录
     */
    static List<Record> searchRecords(SQLiteDatabase readableDatabase, String keyword, int offset, int limit) {
        // Returns an empty list when the keyword is blank, or null (the trim throws, and the
        // exception is caught below), or when the query fails.
        List<Record> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // 将关键词按空格拆分为多个关键词
            String[] parts = keyword.trim().split("\\s+");

            // 过滤空串
            List<String> terms = new ArrayList<>();
            // Splitting trimmed text on whitespace runs; the extra check drops the single "" piece
            // that splitting an empty string yields.
            for (String part : parts) {
                if (part != null && !part.trim().isEmpty()) {
                    terms.add(part.trim());
                }
            }

            // 如果没有有效的关键词，直接返回空列表
            if (terms.isEmpty()) {
                // Returning here skips the query entirely; the finally block still runs with a
                // null cursor.
                return list;
            }

            // 组装SQL和参数：同一term在不同列之间以OR；不同term之间以AND
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT * FROM ").append("record").append(" WHERE ");
            List<String> args = new ArrayList<>();
            // For keyword "Tom math" the WHERE becomes (nameListLabel LIKE ? OR … OR remark LIKE
            // ?) AND (same five columns), so every term must appear in at least one column of a
            // row.
            for (int i = 0; i < terms.size(); i++) {
                if (i > 0) {
                    sql.append(" AND ");
                }
                sql.append("(");
                // The term is wrapped in % on both sides for a substring match; SQLite's LIKE
                // ignores case for ASCII letters only.
                String like = "%" + terms.get(i) + "%";
                for (int c = 0; c < searchColumns.length; c++) {
                    if (c > 0) sql.append(" OR ");
                    sql.append(searchColumns[c]).append(" LIKE ?");
                    args.add(like);
                }
                sql.append(")");
            }

            // 添加排序和分页
            sql.append(" ORDER BY ").append("id").append(" DESC")
                    .append(" LIMIT ? OFFSET ?");

            // LIMIT and OFFSET come last because their placeholders follow all LIKE placeholders
            // in the SQL, e.g. two terms give 10 LIKE arguments followed by limit and offset, 12
            // in all.
            args.add(String.valueOf(limit));
            args.add(String.valueOf(offset));

            // All user text reaches SQLite as bound arguments; only the fixed column names are put
            // into the SQL string.
            cursor = readableDatabase.rawQuery(sql.toString(), args.toArray(new String[0]));

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Record record = new Record();
                    record.setId(cursor.getLong(cursor.getColumnIndex("id")));
                    record.setNameListIndex(cursor.getInt(cursor.getColumnIndex("nameListIndex")));
                    record.setNameListLabel(cursor.getString(cursor.getColumnIndex("nameListLabel")));
                    record.setTotalAmount(cursor.getInt(cursor.getColumnIndex("totalAmount")));
                    record.setAllGeneratedAmount(cursor.getInt(cursor.getColumnIndex("allGeneratedAmount")));
                    record.setRemainingAmount(cursor.getInt(cursor.getColumnIndex("remainingAmount")));
                    record.setAllGeneratedNames(cursor.getString(cursor.getColumnIndex("allGeneratedNames")));
                    record.setThisTimeGeneratedSingleName(cursor.getString(cursor.getColumnIndex("thisTimeGeneratedSingleName")));
                    record.setRemainingNames(cursor.getString(cursor.getColumnIndex("remainingNames")));
                    record.setDate(cursor.getString(cursor.getColumnIndex("date")));
                    record.setCreateTime(toDate(cursor.getLong(cursor.getColumnIndex("createTime"))));
                    record.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
                    record.setFavorite(cursor.getInt(cursor.getColumnIndex("isFavorite")) == 1);
                    list.add(record);
                }
            }
        } catch (Exception e) {
            // Failures are printed and swallowed, returning whatever rows were collected before
            // the error.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 根据关键字搜索收藏的历史记录
     */
    static List<Record> searchFavorites(SQLiteDatabase readableDatabase, String keyword, int offset, int limit) {
        // Builds the same AND-of-ORs query as searchRecords but prefixes it with a favorite
        // filter; returns an empty list for a blank or null keyword or on failure.
        List<Record> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // 将关键词按空格拆分为多个关键词
            String[] parts = keyword.trim().split("\\s+");

            // 过滤空串
            List<String> terms = new ArrayList<>();
            for (String part : parts) {
                if (part != null && !part.trim().isEmpty()) {
                    terms.add(part.trim());
                }
            }

            // 如果没有有效的关键词，直接返回空列表
            if (terms.isEmpty()) {
                return list;
            }

            // 组装SQL和参数：同一term在不同列之间以OR；不同term之间以AND
            StringBuilder sql = new StringBuilder();
            // The trailing "AND " joins the favorite filter to the first term group, so the clause
            // reads "isFavorite = 1 AND (…) AND (…)"; the early return above keeps this from ever
            // running with no term group after it.
            sql.append("SELECT * FROM ").append("record").append(" WHERE ")
                    .append("isFavorite").append(" = 1 AND ");
            List<String> args = new ArrayList<>();
            for (int i = 0; i < terms.size(); i++) {
                if (i > 0) {
                    sql.append(" AND ");
                }
                sql.append("(");
                String like = "%" + terms.get(i) + "%";
                for (int c = 0; c < searchColumns.length; c++) {
                    if (c > 0) sql.append(" OR ");
                    sql.append(searchColumns[c]).append(" LIKE ?");
                    args.add(like);
                }
                sql.append(")");
            }

            // 添加排序和分页
            sql.append(" ORDER BY ").append("id").append(" DESC")
                    .append(" LIMIT ? OFFSET ?");

            args.add(String.valueOf(limit));
            args.add(String.valueOf(offset));

            cursor = readableDatabase.rawQuery(sql.toString(), args.toArray(new String[0]));

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Record record = new Record();
                    record.setId(cursor.getLong(cursor.getColumnIndex("id")));
                    record.setNameListIndex(cursor.getInt(cursor.getColumnIndex("nameListIndex")));
                    record.setNameListLabel(cursor.getString(cursor.getColumnIndex("nameListLabel")));
                    record.setTotalAmount(cursor.getInt(cursor.getColumnIndex("totalAmount")));
                    record.setAllGeneratedAmount(cursor.getInt(cursor.getColumnIndex("allGeneratedAmount")));
                    record.setRemainingAmount(cursor.getInt(cursor.getColumnIndex("remainingAmount")));
                    record.setAllGeneratedNames(cursor.getString(cursor.getColumnIndex("allGeneratedNames")));
                    record.setThisTimeGeneratedSingleName(cursor.getString(cursor.getColumnIndex("thisTimeGeneratedSingleName")));
                    record.setRemainingNames(cursor.getString(cursor.getColumnIndex("remainingNames")));
                    record.setDate(cursor.getString(cursor.getColumnIndex("date")));
                    record.setCreateTime(toDate(cursor.getLong(cursor.getColumnIndex("createTime"))));
                    record.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
                    // Every returned row passed the isFavorite = 1 filter, so the flag is set
                    // directly.
                    record.setFavorite(true);
                    list.add(record);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 更新记录的收藏状态
     */
    static int updateFavorite(SQLiteDatabase writableDatabase, long id, boolean isFavorite) {
        // Stores the flag as 1 or 0, the values the query methods compare against.
        ContentValues values = new ContentValues();
        values.put("isFavorite", isFavorite ? 1 : 0);

        // Returns the number of rows updated, 0 when no row has this id.
        return writableDatabase.update(
                "record",
                values,
                "id =? ",
                new String[] { String.valueOf(id) }
        );
    }

    /**
     * 更新备注信息
     */
    static int updateRemark(SQLiteDatabase writableDatabase, Record record) {
        // Only the remark column changes; a null remark is written as NULL.
        ContentValues values = new ContentValues();
        values.put("remark", record.getRemark());

        // The row is found by record.getId(); returns 1 when it exists and 0 otherwise.
        return writableDatabase.update(
                "record",
                values,
                "id =? ",
                new String[] { String.valueOf(record.getId()) }
        );
    }
}
