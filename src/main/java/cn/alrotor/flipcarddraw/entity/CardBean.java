/*
 * Holds the display state of one card in a draw: its content, its index in the batch, its click
 * and flip status, and its face (image path, template id, one color or a two-color gradient).
 * fromRosterItem builds a card from a roster entry, copying the face fields and starting the card
 * as not clicked. The has* checks treat a null or empty path, a template id of 0 or below and a
 * color of 0 as unset, so a card has a face when any one of them is set.
 */
package cn.alrotor.flipcarddraw.entity;

import java.io.Serializable;

public class CardBean implements Serializable {

    /**
     * These four values are what status holds. setStatus does not check its argument, so any other
     * int is stored as it is.
     */
    public final static int NOT_CLICK = 0, CLICKED = 1, HALF_TURN_OVER = 2, COMPLETE_TURN_OVER = 3;
    // 卡片内容
    private String cardContent;
    // 在这一批卡片中的序号
    private int cardIndex;
    // 卡片标题
    private String cardTitle;
    // 卡片状态：未点击、点击、半翻开、完全翻开
    private int status;
    // 卡片模板
    private int templateId;
    private int customColor;
    private int customEndColor;
    // 自定义卡面图片路径
    private String imagePath;

    /**
     * The entry's title becomes cardContent, not cardTitle. cardIndex stays 0 and cardTitle stays
     * null until the caller sets them. A null item throws NullPointerException.
     */
    public static CardBean fromRosterItem(RosterItem item) {
        CardBean bean = new CardBean();
        bean.setStatus(NOT_CLICK);
        bean.setCardContent(item.getTitle());
        bean.setImagePath(item.getImagePath());
        bean.setTemplateId(item.getTemplateId());
        bean.setCustomColor(item.getCustomColor());
        bean.setCustomEndColor(item.getCustomEndColor());
        return bean;
    }

    public String getCardContent() {
        return cardContent;
    }

    public int getCardIndex() {
        return cardIndex;
    }

    public String getCardTitle() {
        return cardTitle;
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

    public int getStatus() {
        return status;
    }

    public int getTemplateId() {
        return templateId;
    }

    public boolean hasCustomColor() {
        return customColor != 0;
    }

    public boolean hasCustomGradient() {
        // Both ends must be nonzero, so colors (0, X) give false here and also in hasCustomColor.
        return customColor != 0 && customEndColor != 0;
    }

    // 判断是否有自定义卡面图片
    public boolean hasCustomImage() {
        return imagePath != null && !imagePath.isEmpty();
    }

    // 判断是否有卡面（图片、模板或自定义颜色）
    public boolean hasImage() {
        return hasCustomImage() || hasTemplate() || hasCustomColor();
    }

    // 判断是否使用模板
    public boolean hasTemplate() {
        return templateId > 0;
    }

    public void setCardContent(String cardContent) {
        this.cardContent = cardContent;
    }

    public void setCardIndex(int cardIndex) {
        this.cardIndex = cardIndex;
    }

    public void setCardTitle(String cardTitle) {
        this.cardTitle = cardTitle;
    }

    public void setCustomColor(int customColor) {
        this.customColor = customColor;
    }

    public void setCustomEndColor(int customEndColor) {
        this.customEndColor = customEndColor;
    }

    public void setCustomGradient(int customColor, int customEndColor) {
        this.customColor = customColor;
        this.customEndColor = customEndColor;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }
}
