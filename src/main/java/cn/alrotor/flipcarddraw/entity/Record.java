/*
 * Stores one saved draw result for the history list: the roster it came from (index and label),
 * when it was made, the counts of people, and the names drawn so far, drawn this time and still
 * left. It also keeps a remark and flags for favorite and selection. The class only holds values:
 * nothing ties the counts to the name strings, or date to createTime, so code that changes one
 * must update the others itself. The name lists are kept as single strings that this class never
 * splits or joins.
 */
package cn.alrotor.flipcarddraw.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 历史记录实体
 */
public class Record implements Serializable {

    // 主键ID
    private long id;
    // 备注
    private String remark;
    // 日期
    private String date;
    // 创建时间
    private Date createTime;
    // 总人数
    private int totalAmount;
    // 总共生成人数
    private int allGeneratedAmount;
    // 剩余人数
    private int remainingAmount;
    // 总共生成的名字
    private String allGeneratedNames;
    // 剩余名字
    private String remainingNames;
    // 这次生成的名字
    private String thisTimeGeneratedSingleName;
    // 名单索引
    private int nameListIndex;
    // 名单标签
    private String nameListLabel;
    // 是否收藏
    private boolean isFavorite;
    // 是否选中
    private boolean isSelected;

    public int getAllGeneratedAmount() {
        return allGeneratedAmount;
    }

    public String getAllGeneratedNames() {
        return allGeneratedNames;
    }

    /**
     * Returns the stored Date object itself, so a caller that changes it also changes this record.
     */
    public Date getCreateTime() {
        return createTime;
    }

    public String getDate() {
        return date;
    }

    /**
     * id is 0 until setId is called.
     */
    public long getId() {
        return id;
    }

    public int getNameListIndex() {
        return nameListIndex;
    }

    public String getNameListLabel() {
        return nameListLabel;
    }

    public int getRemainingAmount() {
        return remainingAmount;
    }

    public String getRemainingNames() {
        return remainingNames;
    }

    public String getRemark() {
        return remark;
    }

    public String getThisTimeGeneratedSingleName() {
        return thisTimeGeneratedSingleName;
    }

    public int getTotalAmount() {
        return totalAmount;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    /**
     * Selection is an ordinary field, not transient, so it is serialized along with the rest of
     * the record.
     */
    public boolean isSelected() {
        return isSelected;
    }

    public void setAllGeneratedAmount(int allGeneratedAmount) {
        this.allGeneratedAmount = allGeneratedAmount;
    }

    public void setAllGeneratedNames(String allGeneratedNames) {
        this.allGeneratedNames = allGeneratedNames;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * The parameter favorite is written to the field isFavorite, which isFavorite() reads.
     */
    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setNameListIndex(int nameListIndex) {
        this.nameListIndex = nameListIndex;
    }

    public void setNameListLabel(String nameListLabel) {
        this.nameListLabel = nameListLabel;
    }

    public void setRemainingAmount(int remainingAmount) {
        this.remainingAmount = remainingAmount;
    }

    public void setRemainingNames(String remainingNames) {
        this.remainingNames = remainingNames;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setThisTimeGeneratedSingleName(String thisTimeGeneratedSingleName) {
        this.thisTimeGeneratedSingleName = thisTimeGeneratedSingleName;
    }

    public void setTotalAmount(int totalAmount) {
        this.totalAmount = totalAmount;
    }
}
