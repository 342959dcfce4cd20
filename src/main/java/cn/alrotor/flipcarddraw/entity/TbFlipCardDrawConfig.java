/*
 * Holds app settings read from a config record: update details (newest version code, a
 * forced-update flag, a message, download links and package name), charging details (whether to
 * charge, price, trial days, contact info), share text, an id and timestamps. Every instance field
 * uses a wrapper or reference type, so each can be null when absent. Only getNewVersionCode
 * replaces null, with 0; every other getter returns the field as stored.
 */
package cn.alrotor.flipcarddraw.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 配置表
 */
public class TbFlipCardDrawConfig implements Serializable {

    /**
     * Fixed id for Java serialization. Reading a stream written with a different id fails with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    private String chargeContactInfo;
    private Date createTime;
    private String downloadPageUrl;
    private String downloadUrl;
    private Long id;
    /**
     * May be null, so unboxing it directly, as in if (config.getIsForceUpdate()), throws
     * NullPointerException. The same holds for whetherToCharge, price and trialDays.
     */
    private Boolean isForceUpdate;
    private Integer newVersionCode;
    private String packageName;
    private Integer price;
    private String shareContent;
    private Integer trialDays;
    private String updateMessage;
    private Date updateTime;
    private Boolean whetherToCharge;

    public String getChargeContactInfo() {
        return chargeContactInfo;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public String getDownloadPageUrl() {
        return downloadPageUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public Long getId() {
        return id;
    }

    public Boolean getIsForceUpdate() {
        return isForceUpdate;
    }

    public Integer getNewVersionCode() {
        // An unset code reads as 0. A check such as getNewVersionCode() > current is then false
        // for any current of 0 or more, instead of throwing on a null unbox.
        return newVersionCode == null ? 0 : newVersionCode;
    }

    public String getPackageName() {
        return packageName;
    }

    public Integer getPrice() {
        return price;
    }

    public String getShareContent() {
        return shareContent;
    }

    public Integer getTrialDays() {
        return trialDays;
    }

    public String getUpdateMessage() {
        return updateMessage;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public Boolean getWhetherToCharge() {
        return whetherToCharge;
    }

    public void setChargeContactInfo(String chargeContactInfo) {
        this.chargeContactInfo = chargeContactInfo;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setDownloadPageUrl(String downloadPageUrl) {
        this.downloadPageUrl = downloadPageUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsForceUpdate(Boolean forceUpdate) {
        isForceUpdate = forceUpdate;
    }

    public void setNewVersionCode(Integer newVersionCode) {
        this.newVersionCode = newVersionCode;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setTrialDays(Integer trialDays) {
        this.trialDays = trialDays;
    }

    public void setUpdateMessage(String updateMessage) {
        this.updateMessage = updateMessage;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public void setWhetherToCharge(Boolean whetherToCharge) {
        this.whetherToCharge = whetherToCharge;
    }
}
