/*
 * Ticket price tier whose fixPrice divides the raw prices by 100, truncating toward zero.
 */
package cn.nortedex.broker.modules.postticket.model;

import java.io.Serializable;

public class Ticket implements Serializable {
    public long price;
    /**
     * If this default is never overwritten, fixPrice sets fixedSuggestPrice to -100 / 100 = -1.
     */
    public long suggestPrice = -100;
    public String priceText;
    public String showName;
    public String showScheduleSid;
    public String showSid;
    public String sid;

    public long fixedPrice;
    public long fixedSuggestPrice;

    public void fixPrice() {
        fixedPrice = price / 100;
        fixedSuggestPrice = suggestPrice / 100;

    }
}
