/*
 * Response model mirroring a show detail result as nested serializable entities: a delivery fee,
 * the show, and its venue, schedules, pictures and tickets. Prices here are plain ints with no
 * derived fields and no conversion method, so any scaling is left to whoever reads them.
 */
package cn.nortedex.broker.modules.postticket.model;

import cn.nortedex.common.client.BaseResult;

import java.io.Serializable;
import java.util.List;

public class ShowPostTicketData extends BaseResult {
    public DataEntity data;
    /**
     * Sits beside data rather than inside it and starts as an empty string, so reading it before
     * it is assigned gives "" and not null.
     */
    public String showSid = "";

    public class DataEntity implements Serializable {
        public int deliveryFee;

        public ShowEntity show;

        public class ShowEntity implements Serializable {
            public int tempPrice;
            public String name;
            public boolean isTopOfCategory;
            public String regionName;
            public String status;
            public String venueAddress;
            public String coverBucketName;
            public String venueName;

            public VenueEntity venue;
            public String venueSid;
            public String remark;
            public String putawayDatetime;
            public int sortNumber;
            public boolean isTopOfWhole;
            public String showScheduleDesp;
            public String cover;
            public int maxPrice;
            /**
             * An int defaulting to 0, so a missing value reads as 0 here, while Show uses -1 to
             * mean there is no posting price.
             */
            public int minPostingPrice;
            public int minPrice;
            public String coverKey;
            public String createdDatetime;
            public String regionSid;
            public int soldQuantity;
            public String cityCode;
            public String type;
            public String sid;
            public int ticketQuantity;

            public List<ShowSchedulesEntity> showSchedules;
            public String cityName;

            public List<ShowPicturesEntity> showPictures;

            public List<TicketsEntity> tickets;

            /**
             * Carries cityCode and regionSid, while the Venue model has cityId and no region
             * fields.
             */
            public class VenueEntity implements Serializable {
                public String address;
                public String cityCode;
                public String cityName;
                public String latitude;
                public String longitude;
                public String name;
                public String regionName;
                public String regionSid;
                public String sid;
                public int sortNumber;
            }

            public class ShowSchedulesEntity implements Serializable {
                public String remark;
                public String showName;
                public String showSid;
                public String sid;
                public String startDatetime;
            }

            public class ShowPicturesEntity implements Serializable {
                public String poster;
                public String posterBucketName;
                public String posterKey;
                public String showSid;
                public String sid;
            }

            /**
             * suggestPrice defaults to 0 here, while Ticket starts it at -100.
             */
            public class TicketsEntity implements Serializable {
                public int price;
                public String priceText;
                public String showName;
                public String showScheduleSid;
                public String showSid;
                public String sid;
                public int suggestPrice;
            }
        }
    }
}
