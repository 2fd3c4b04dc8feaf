/*
 * Plain holder pairing the text a PickerScrollView row shows with the sid it stands for; showSid,
 * title and content can only be set, not read.
 */
package cn.nortedex.broker.modules.pendingorder.model;

/**
 * One entry of a PickerScrollView: the text it shows and the sid it stands for.
 */
public class Pickers {
    /**
     * Read by PickerScrollView.onDraw; a null value is drawn as an empty row.
     */
    private String showConetnt;
    private String sid;
    private String showSid;
    private String title;
    private String content;

    public Pickers() {
    }

    public Pickers(String showConetnt, String sid) {
        this.showConetnt = showConetnt;
        this.sid = sid;
    }

    public String getShowConetnt() {
        return showConetnt;
    }

    public void setShowConetnt(String showConetnt) {
        this.showConetnt = showConetnt;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setShowSid(String showSid) {
        this.showSid = showSid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
