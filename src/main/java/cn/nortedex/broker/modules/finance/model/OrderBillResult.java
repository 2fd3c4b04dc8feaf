/*
 * Order bill response whose sort method folds the raw data entries into per-day DayBill totals in
 * bills, keyed by CalendarUtil.cutDateString of pay_datetime, with face-to-face and other orders
 * counted and summed apart.
 */
package cn.nortedex.broker.modules.finance.model;

import cn.nortedex.common.client.BaseResult;
import cn.nortedex.common.util.CalendarUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderBillResult extends BaseResult {

    public List<DataEntity> data;

    public List<DayBill> bills = new ArrayList<>();

    public class DataEntity {
        public long total_price;
        public String pay_datetime;
        public String trade_type;
    }
    /**
     * Needs data non-null. Bills follow each date's first appearance: a FACETOFACE 500 and
     * another-type 300 on one day, then a 200 face entry later, give face 1/500 with express
     * 1/300, then face 1/200.
     */
    public void sort(){
        for(int i=0;i< data.size();i++){
            String date= CalendarUtil.cutDateString(data.get(i).pay_datetime);
            // Skips dates already billed, so a second call adds nothing for them.
            if(isNew(date)){
                DayBill bill = new DayBill();
                bill.date=date;
                // Starting at i is enough, since an earlier entry with this date would already
                // have made its bill.
                for(int j=i;j< data.size();j++){
                    DataEntity entity=data.get(j);
                    if(date.equals(CalendarUtil.cutDateString(entity.pay_datetime))){
                        // Any other trade_type, null included, counts as express.
                        if("FACETOFACE".equals(entity.trade_type)){
                            bill.faceNumber++;
                            bill.facePrice+=entity.total_price;
                        }else{
                            bill.expressNumber++;
                            bill.expressPrice+=entity.total_price;
                        }
                    }
                }
                bills.add(bill);
            }
        }
    }

    /**
     * Linear scan over bills built so far.
     */
    public boolean isNew(String date){
        for(DayBill dayBill:bills) {
            if (dayBill.date.equals(date)) {
                return false;
            }
        }

        return true;
    }

    public class DayBill{

        public String date;
        public long facePrice;
        public long expressPrice;
        public int faceNumber;
        public int expressNumber;
        public boolean isOpen=false;
    }
}
