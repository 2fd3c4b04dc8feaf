/*
 * Holds the data for one settings row: the icon and arrow drawable ids, where 0 means that image
 * is left out of the row, the title and content text, and two strings, action and data, that
 * SettingView does not read but hands back with the whole model to the click listener.
 */
package cn.nortedex.common.model;

/**
 * 设置页中一行的数据
 */
public class SettingModel {
    private int itemIcon;
    private int arrowIcon;
    private String title;
    private String content;
    private String action;
    private String data;

    public int getItemIcon() {
        return itemIcon;
    }

    public void setItemIcon(int itemIcon) {
        this.itemIcon = itemIcon;
    }

    public int getArrowIcon() {
        return arrowIcon;
    }

    public void setArrowIcon(int arrowIcon) {
        this.arrowIcon = arrowIcon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
