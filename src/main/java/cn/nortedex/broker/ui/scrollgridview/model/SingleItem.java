package cn.nortedex.broker.ui.scrollgridview.model;

/**
 * One cell of the scroll grid: a caption, an image address and an id.
 */
public class SingleItem {
    private String text;
    private String imgUrl;
    private int id;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
