/*
 * Response wrapper holding a delivery fee and the Show it applies to.
 */
package cn.nortedex.broker.modules.postticket.model;

import cn.nortedex.common.client.BaseResult;

public class ShowDetailResult extends BaseResult {
    public DataEntity data;

    public class DataEntity {
        public int deliveryFee;
        public Show show;
    }
}
