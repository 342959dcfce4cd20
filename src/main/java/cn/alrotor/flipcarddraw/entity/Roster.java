/*
 * A named list of roster entries with a sort number, plus creation and update times kept as long
 * values. getItemList hands out the roster's own list, so callers can add entries through it.
 * getItemTitleList instead builds a separate list of titles.
 */
package cn.alrotor.flipcarddraw.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Roster implements Serializable {

    private long id;
    private String title;
    private long orderNo;//排序编号
    private List<RosterItem> itemList;
    private long createTime;
    private long updateTime;

    public long getCreateTime() {
        return createTime;
    }

    public long getId() {
        return id;
    }

    public List<RosterItem> getItemList() {
        // Creates an empty list when none is set, including after setItemList(null), so this never
        // returns null.
        if (itemList == null) {
            itemList = new ArrayList<>();
        }
        return itemList;
    }

    // 返回非空的名称列表
    public List<String> getItemTitleList() {
        // Skips null entries and null or empty titles, but keeps blank and repeated titles in
        // their order. For titles "A", null, "", "A" the result is ["A", "A"]. Editing the result
        // does not touch the roster.
        List<String> list = new ArrayList<>();
        if (itemList != null && !itemList.isEmpty()) {
            for (RosterItem item : itemList) {
                if (item != null && item.getTitle() != null && !item.getTitle().isEmpty()) {
                    list.add(item.getTitle());
                }
            }
        }
        return list;
    }

    public long getOrderNo() {
        return orderNo;
    }

    public String getTitle() {
        return title;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setItemList(List<RosterItem> itemList) {
        this.itemList = itemList;
    }

    public void setOrderNo(long orderNo) {
        this.orderNo = orderNo;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
