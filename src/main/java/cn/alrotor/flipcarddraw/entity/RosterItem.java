/*
 * One roster entry: a title and its card face, given by an image path, a template id, and a start
 * and end color. Each constructor fills the fields from left to right and leaves the rest at null
 * or 0. CardBean.fromRosterItem copies these values onto a new card. A color of 0, or a template
 * id of 0 or below, means unset, which matches the checks in CardBean.
 */
package cn.alrotor.flipcarddraw.entity;

import java.io.Serializable;

public class RosterItem implements Serializable {

    private String title;
    // 自定义卡面图片路径
    private String imagePath;
    // 卡面模板ID
    private int templateId;
    private int customColor;
    private int customEndColor;

    /**
     * Leaves every field at its default, the same state that RosterItem(null) produces.
     */
    public RosterItem() {
    }

    public RosterItem(String title) {
        this.title = title;
        this.imagePath = null;
        this.templateId = 0;
        this.customColor = 0;
        this.customEndColor = 0;
    }

    public RosterItem(String title, String imagePath) {
        this.title = title;
        this.imagePath = imagePath;
        this.templateId = 0;
        this.customColor = 0;
        this.customEndColor = 0;
    }

    public RosterItem(String title, String imagePath, int templateId) {
        this.title = title;
        this.imagePath = imagePath;
        this.templateId = templateId;
        this.customColor = 0;
        this.customEndColor = 0;
    }

    public RosterItem(String title, String imagePath, int templateId, int customColor) {
        this.title = title;
        this.imagePath = imagePath;
        this.templateId = templateId;
        this.customColor = customColor;
        this.customEndColor = 0;
    }

    public RosterItem(String title, String imagePath, int templateId, int customColor, int customEndColor) {
        this.title = title;
        this.imagePath = imagePath;
        this.templateId = templateId;
        this.customColor = customColor;
        this.customEndColor = customEndColor;
    }

    /**
     * Setting both colors to 0 makes hasCustomColor and hasCustomGradient false. The image and
     * template stay as they are.
     */
    public void clearCustomGradient() {
        this.customColor = 0;
        this.customEndColor = 0;
    }

    /**
     * Yields only the start color and ignores the end color. When customColor is 0 the result is
     * 0, so it always equals getCustomColor().
     */
    public int getBackgroundColor() {
        if (customColor != 0) {
            return customColor;
        }
        return 0;
    }

    public int getCustomColor() {
        return customColor;
    }

    public int getCustomEndColor() {
        return customEndColor;
    }

    public String getImagePath() {
        return imagePath;
    }

    public int getTemplateId() {
        return templateId;
    }

    public String getTitle() {
        return title;
    }

    public boolean hasCustomColor() {
        return customColor != 0;
    }

    public boolean hasCustomGradient() {
        return customColor != 0 && customEndColor != 0;
    }

    // 判断是否有自定义卡面图片
    public boolean hasCustomImage() {
        return imagePath != null && !imagePath.isEmpty();
    }

    // 判断是否有卡面（图片、模板或自定义颜色）
    public boolean hasImage() {
        // An item with only an end color set has no face by this check.
        return hasCustomImage() || hasTemplate() || hasCustomColor();
    }

    // 判断是否使用模板
    public boolean hasTemplate() {
        return templateId > 0;
    }

    public void setCustomColor(int customColor) {
        this.customColor = customColor;
    }

    public void setCustomEndColor(int customEndColor) {
        this.customEndColor = customEndColor;
    }

    /**
     * Sets both ends in one call. Passing 0 for either makes hasCustomGradient false.
     */
    public void setCustomGradient(int customColor, int customEndColor) {
        this.customColor = customColor;
        this.customEndColor = customEndColor;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
