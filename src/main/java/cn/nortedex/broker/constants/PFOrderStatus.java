/*
 * Defines order status codes as string constants whose values equal their names, so a status text
 * can be matched against them with equals. FACE_CONFIRMING and FACE_DELIVERING carry the same
 * Chinese label, and CLOSED has none.
 */
package cn.nortedex.broker.constants;

public class PFOrderStatus {
    public static final String TAKING= "TAKING";//已在竞价中
    public static final String PAYING = "PAYING";//付款中
    public static final String PAID = "PAID";//已付款
    public static final String FACE_CONFIRMING = "FACE_CONFIRMING";//待面交
    public static final String CANCELED = "CANCELED";//已取消
    public static final String EXPRESS_DELIVERING = "EXPRESS_DELIVERING";//待快递
    public static final String EXPRESS_RECEIVING = "EXPRESS_RECEIVING";//待收快递
    public static final String COMPLETE = "COMPLETE";//已完成
    public static final String CLOSED = "CLOSED";
    public static final String DRAWBACKED = "DRAWBACKED";//已退款
    /**
     * Shares its label with FACE_CONFIRMING but is a distinct value, so the two never match each
     * other.
     */
    public static final String FACE_DELIVERING = "FACE_DELIVERING";//待面交
    public static final String FACE_DELIVERED = "FACE_DELIVERED";//已面交
    public static final String FACE_REMARKING = "FACE_REMARKING";//面交修改

}
