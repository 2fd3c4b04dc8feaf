package cn.nortedex.broker.ui.scrollgridview.model;

import java.util.List;

/**
 * The items shown on one page of the scroll grid.
 */
public class SinglePage {
    private List<SingleItem> items;

    public List<SingleItem> getItems() {
        return items;
    }

    public void setItems(List<SingleItem> items) {
        this.items = items;
    }
}
