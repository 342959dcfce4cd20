package cn.alrotor.flipcarddraw.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.alrotor.app.libcommon.BaseApplication;
import cn.alrotor.flipcarddraw.entity.Record;
import cn.alrotor.flipcarddraw.entity.Roster;

import java.util.List;

/**
 * 数据库管理类
 *
 * <p>统一提供：
 * <ul>
 *     <li>抽奖记录表 <code>record</code> 的 CRUD 能力</li>
 *     <li>名单配置表 <code>roster</code> 的 CRUD 能力</li>
 * </ul>
 * 以及版本升级时的表结构迁移逻辑。
 * </p>
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    // ========= 基础配置 =========

    private static final String DATABASE_NAME = "test.db";

    // 每次版本 +1 都需要在 onUpgrade 内增加对应分支，避免老版本用户升级后数据丢失！
    private static final int DATABASE_VERSION = 7;

    // ========= 单例封装（IODH 模式） =========

    private static class InstanceHolder {
        /**
         * The holder class is first loaded when getInstance is called, so the single instance is
         * created lazily. JVM class initialisation makes that creation thread-safe.
         */
        private static final DatabaseHelper INSTANCE = new DatabaseHelper();
    }

    public static DatabaseHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private DatabaseHelper() {
        // BaseApplication.getInstance() must already be available when getInstance is first called.
        super(BaseApplication.getInstance().getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    // ========= 建表 & 升级逻辑 =========

    /**
     * 创建所有业务相关的表
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // A fresh install gets the version-7 schema directly and onUpgrade is never run. These
        // statements must therefore match the result of all upgrade steps: record with remark,
        // createTime and isFavorite, and roster with orderNo and itemList.
        db.execSQL("CREATE TABLE IF NOT EXISTS record(id INTEGER PRIMARY KEY autoincrement,nameListIndex INTEGER,nameListLabel TEXT,totalAmount INTEGER,allGeneratedAmount INTEGER,remainingAmount INTEGER,allGeneratedNames TEXT,thisTimeGeneratedSingleName TEXT,remainingNames TEXT,remark TEXT,date VARCHAR(32),createTime INTEGER,isFavorite INTEGER DEFAULT 0 )");
        db.execSQL("CREATE TABLE IF NOT EXISTS roster(id INTEGER PRIMARY KEY autoincrement,title TEXT,options TEXT,itemList TEXT,createTime INTEGER,updateTime INTEGER,orderNo INTEGER )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        /*
         * 用 switch 的「逐级穿透」来做版本升级：
         * - 从任意旧版本 oldVersion 开始，一路执行到最新结构，而无需写多个完整分支。
         *
         * ⚠️ 注意：
         * - 每次修改数据库结构（表名 / 字段），都需要：
         *   1）DATABASE_VERSION +1
         *   2）在此方法中新增一个 case 分支，保证旧版用户升级后数据不丢失
         */
        switch (oldVersion) {
            // The cases have no breaks on purpose, so execution falls through to the newest step.
            // For example, oldVersion 3 runs cases 3, 4, 5 and 6 in that order.
            case 1:
                // 版本 1 -> 2：给 record 表添加 remark 字段
                db.execSQL("alter table record add column remark TEXT");
            case 2:
                // 版本 2 -> 3：添加 createTime 字段
                db.execSQL("alter table record add column createTime INTEGER");
            case 3:
                // 版本 3 -> 4：新增 roster 表
                db.execSQL("CREATE TABLE IF NOT EXISTS roster(id INTEGER PRIMARY KEY autoincrement,title TEXT,options TEXT,itemList TEXT,createTime INTEGER,updateTime INTEGER,orderNo INTEGER )");
            // The roster table created in case 3 already has orderNo. Without this check, an
            // upgrade that starts at 3 or lower would fail on a duplicate column.
            case 4:
                // 版本 4 -> 5：给 roster 表添加 orderNo 字段
                if (!RosterDao.checkColumnExists(db, "roster", "orderNo")) {
                    db.execSQL("alter table roster add column orderNo INTEGER");
                }
            // itemList may already exist for the same reason, so the column check happens inside
            // upgradeToVersion6.
            case 5:
                // 版本 5 -> 6：添加 itemList 字段并迁移旧数据
                upgradeToVersion6(db);
            case 6:
                // 版本 6 -> 7：给 record 表添加 isFavorite 字段
                upgradeToVersion7(db);
            default:
                break;
        }
    }

    /**
     * 从版本 5 升级到版本 6
     * 添加 itemList 字段，并从 options 迁移数据
     *
     * <p>业务语义：</p>
     * <ul>
     *     <li>为 roster 表新增 itemList 列；</li>
     *     <li>将老版本的 options 数据迁移到 itemList。</li>
     * </ul>
     */
    private void upgradeToVersion6(SQLiteDatabase db) {
        // 检查 itemList 字段是否已存在
        if (!RosterDao.checkColumnExists(db, "roster", "itemList")) {
            db.execSQL("alter table roster add column itemList TEXT");
        }

        // 迁移旧数据：从 options 迁移到 itemList
        RosterDao.migrateOptionsToItemList(db);
    }

    /**
     * 从版本 6 升级到版本 7
     * 添加 isFavorite 字段到 record 表
     *
     * <p>业务语义：</p>
     * <ul>
     *     <li>为 record 表添加 isFavorite 列，用于标记收藏记录</li>
     *     <li>默认值为 0（false），表示未收藏</li>
     * </ul>
     */
    private void upgradeToVersion7(SQLiteDatabase db) {
        // 检查 isFavorite 字段是否已存在
        if (!RosterDao.checkColumnExists(db, "record", "isFavorite")) {
            // DEFAULT 0 makes existing rows read as not favourite once the column is added.
            db.execSQL("alter table record add column isFavorite INTEGER DEFAULT 0");
        }
    }

    // ========= Record 表相关操作（委托给 RecordDao） =========

    /**
     * 插入一条抽奖记录
     */
    public synchronized void insertRecord(Record model) {
        // synchronized on the singleton runs one DAO call at a time across every method of this
        // class.
        RecordDao.insert(getWritableDatabase(), model);
    }

    /**
     * 根据 id 删除一条记录
     */
    public synchronized int deleteRecordById(long id) {
        return RecordDao.deleteById(getWritableDatabase(), id);
    }

    /**
     * 分页查询全部记录
     */
    public synchronized List<Record> getAllRecords(int pageNumber, int pageSize) {
        // Reads also use getWritableDatabase. The first call of any method may run onCreate or
        // onUpgrade before the query.
        return RecordDao.queryPage(getWritableDatabase(), pageNumber, pageSize);
    }

    /**
     * 基于 startIndex 的分页查询：
     *
     * @param startIndex 起始索引（0-based）
     * @param limit      本页需要返回的条数
     * @return 抽奖记录列表
     */
    public synchronized List<Record> getAllRecordsByStartIndex(int startIndex, int limit) {
        return RecordDao.queryRange(getWritableDatabase(), startIndex, limit);
    }

    /**
     * 更新某条记录的备注信息
     */
    public synchronized int updateRemarkById(Record model) {
        return RecordDao.updateRemark(getWritableDatabase(), model);
    }

    /**
     * 根据 id 查询单条记录
     */
    public synchronized Record selectRecordById(long id) {
        return RecordDao.queryById(getWritableDatabase(), id);
    }

    /**
     * 删除 record 表中的所有记录
     */
    public synchronized void deleteAllRecords() {
        RecordDao.clearRecords(getWritableDatabase());
    }

    /**
     * 根据 id 批量删除
     */
    public synchronized int deleteSelectedRecords(List<Long> selectIds) {
        return RecordDao.deleteByIds(getWritableDatabase(), selectIds);
    }

    /**
     * 更新记录的收藏状态
     */
    public synchronized int updateFavoriteById(long id, boolean isFavorite) {
        return RecordDao.updateFavorite(getWritableDatabase(), id, isFavorite);
    }

    /**
     * 查询收藏的记录
     */
    public synchronized List<Record> getFavoriteRecords(int offset, int limit) {
        return RecordDao.queryFavorites(getWritableDatabase(), offset, limit);
    }

    /**
     * 搜索记录
     */
    public synchronized List<Record> searchRecords(String keyword, int offset, int limit) {
        return RecordDao.searchRecords(getWritableDatabase(), keyword, offset, limit);
    }

    /**
     * 搜索收藏记录
     */
    public synchronized List<Record> searchFavoriteRecords(String keyword, int offset, int limit) {
        return RecordDao.searchFavorites(getWritableDatabase(), keyword, offset, limit);
    }

    // ========= Roster 表相关操作（委托给 RosterDao） =========

    /**
     * 插入一条自定义名单记录
     */
    public synchronized long insertRoster(Roster model) {
        return RosterDao.insertRoster(getWritableDatabase(), model);
    }

    /**
     * 查询全部自定义名单
     */
    public synchronized List<Roster> getAllRosters(boolean includeItemList) {
        return RosterDao.queryAllRosters(getWritableDatabase(), includeItemList);
    }

    /**
     * 分页查询名单
     */
    public synchronized List<Roster> getAllRostersByStartIndex(int startIndex, int limit) {
        return RosterDao.queryRostersPage(getWritableDatabase(), startIndex, limit);
    }

    /**
     * 获取名单总数
     */
    public synchronized int getRosterCount() {
        return RosterDao.countRosters(getWritableDatabase());
    }

    /**
     * 批量更新名单的排序号
     */
    public synchronized int batchUpdateOrderNo(List<Roster> rosters) {
        // The orderNo values carried by the given rosters are written back. The return value is
        // whatever RosterDao reports.
        return RosterDao.updateRosterOrderNos(getWritableDatabase(), rosters);
    }

    /**
     * 根据 id 更新自定义名单信息
     */
    public synchronized int updateRosterById(Roster model) {
        return RosterDao.updateRosterById(getWritableDatabase(), model);
    }

    /**
     * 根据 id 查询单条自定义名单
     */
    public synchronized Roster selectRosterById(long id) {
        return RosterDao.selectRosterById(getWritableDatabase(), id);
    }

    /**
     * 删除 roster 表中的所有自定义名单
     */
    public synchronized void deleteAllRosters() {
        RosterDao.clearRosters(getWritableDatabase());
    }

    /**
     * 根据 id 批量删除自定义名单
     */
    public synchronized int deleteSelectedRosters(List<Long> selectIds) {
        return RosterDao.deleteRostersByIds(getWritableDatabase(), selectIds);
    }

    /**
     * 根据 id 删除单条自定义名单
     */
    public synchronized int deleteRosterById(long id) {
        return RosterDao.deleteRosterById(getWritableDatabase(), id);
    }

}
