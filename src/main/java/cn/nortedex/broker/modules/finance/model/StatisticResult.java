/*
 * Statistics response whose fixPrice turns the raw totals in data into whole-unit prices and
 * percentage shares of order counts and prices, each text prefixed with 占. Needs data non-null.
 */
package cn.nortedex.broker.modules.finance.model;

import cn.nortedex.common.client.BaseResult;

public class StatisticResult extends BaseResult {

    public DataEntity data;

    public void fixPrice(){
        // Integer division by 100 drops the remainder, so a turnover of 12345 becomes 123.
        data.fixedTurnover=data.turnover/100;
        data.fixedExpressPrice=data.expressPrice/100;
        data.fixedFacetofacePrice=data.facetofacePrice/100;
        if(data.orderNum==0){
            data.expressNumberRate="占0%";
            data.expressPriceRate="占0%";
            data.faceNumberRate="占0%";
            data.facePriceRate="占0%";
        }else{
            // Default locale formatting with one decimal: 3 express orders of 8 give 37.5, shown
            // as 占37.5%.
            data.expressNumberRate=String.format("占%2.1f",data.expressOrderNum*100.0/data.orderNum)+"%";
            data.faceNumberRate=String.format("占%2.1f",data.facetofaceOrderNum*100.0/data.orderNum)+"%";
            // Price shares use the truncated values, so a turnover below 100 gives 0 here and both
            // price rates fall back to 占0%.
            if(data.fixedTurnover==0){
                data.expressPriceRate="占0%";
                data.facePriceRate="占0%";
            }else{
                // For example a fixed express price of 50 against a fixed turnover of 200 gives
                // 占25.0%.
                data.expressPriceRate=String.format("占%2.1f",data.fixedExpressPrice*100.0/data.fixedTurnover)+"%";
                data.facePriceRate=String.format("占%2.1f",data.fixedFacetofacePrice*100.0/data.fixedTurnover)+"%";
            }
        }
    }

    public class DataEntity {
        public int orderNum;
        public int expressOrderNum;
        public int facetofaceOrderNum;
        public long turnover;
        public long fixedTurnover;
        public long expressPrice;
        public long fixedExpressPrice;
        public long facetofacePrice;
        public long fixedFacetofacePrice;
        public String facePriceRate;
        public String faceNumberRate;
        public String expressPriceRate;
        public String expressNumberRate;
    }
}
