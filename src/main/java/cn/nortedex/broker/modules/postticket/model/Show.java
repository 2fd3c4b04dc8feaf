/*
 * Holds a show's details, its schedules, tickets, posters and venue, and converts its raw prices
 * for display. fixPrice must be called after the raw prices are filled and before the fixed fields
 * are read; it also converts the price of every ticket in the list.
 */
package cn.nortedex.broker.modules.postticket.model;

import cn.nortedex.broker.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Show implements Serializable {
    public String sid;
    public long minPrice;
    /**
     * -1 means there is no posting price. fixPrice then copies fixedPrice into fixedPostingPrice.
     */
    public long minPostingPrice = -1;
    public long fixedPrice;
    public String name;
    public List<ShowSchedule> showSchedules = new ArrayList<>();
    public List<Ticket> tickets = new ArrayList<>();
    public String cityCode;
    public String cityName;
    public String type;
    public String putawayDatetime;//发布时间
    public String remark;//缺省
    public String venueName;
    public String venueSid;
    public String cover;
    public boolean isTopOfWhole;
    public String venueAddress;
    public String sortNumber;
    public String coverBucketName;
    public String coverKey;
    public int maxPrice;
    public String createdDatetime;
    public int tempPrice;//缺省
    public String regionName;
    public String regionSid;
    public boolean isTopOfCategory;
    public String showScheduleDesp;//演出日期内的描述
    public String status;//缺省
    public String actors;

    public long fixedPostingPrice;

    public int soldQuantity;
    public int ticketQuantity;

    public String seatLocationKey;

    public List<Poster> showPictures = new ArrayList<>();

    /**
     * Integer division truncates: minPrice 12345 gives fixedPrice 123. If minPostingPrice is still
     * -1, fixedPostingPrice becomes that same 123; a minPostingPrice of 0 gives 0.
     */
    public void fixPrice() {
        fixedPrice = minPrice / 100;
        fixedPostingPrice = minPostingPrice >= 0 ? minPostingPrice / 100 : fixedPrice;
        for (Ticket ticket : tickets){
            ticket.fixPrice();
        }
    }

    public class Poster implements Serializable{
        public String poster;
        public String posterBucketName;
        public String posterKey;
        public String showSid;
        public String sid;

    }

    public Venue venue;

    /**
     * True when a seat location key is set, as judged by StringUtil.isNull.
     */
    public boolean hasSeatLocationPic() {
        return !StringUtil.isNull(seatLocationKey);
    }
}
