/*
 * Realm-stored record holding one order key, written by the push receiver when an order enters
 * refund.
 */
package cn.nortedex.broker.modules.push.model;

import io.realm.RealmObject;

public class RefundTag extends RealmObject {
    public  RefundTag(){

    }
    private String isFefundTag;

    public void setIsFefundTag(String refundTag) {
        isFefundTag = refundTag;
    }

    public String getIsFefundTag() {
        return isFefundTag;

    }
}
