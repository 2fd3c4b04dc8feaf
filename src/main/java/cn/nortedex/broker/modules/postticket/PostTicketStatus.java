/*
 * Translates a ticket's status string into a status caption and into the labels and action codes
 * for a list item's left and right buttons. Each label method has a matching function method, and
 * the pair keeps the shown text in step with the action code. For PUBLISHED the left pair is the
 * take-down label with NORMAL, and for APPLYING the right pair is the view label with CHECK. A
 * null status throws NullPointerException from the string switch, while an unrecognized one gets
 * an empty label and the function method's default code.
 */
package cn.nortedex.broker.modules.postticket;

public class PostTicketStatus {
    public final static String APPLYING = "APPLYING";
    public final static String FAILED = "FAILED";
    public final static String APPROVED = "APPROVED";
    public final static String PUBLISHED = "PUBLISHED";
    public final static String OUTOFSTOCK = "OUTOFSTOCK";

    public final static String NORMAL = "NORMAL";
    public final static String DELETE = "DELETE";
    public final static String CHECK = "CHECK";
    public final static String MODIFICATION = "MODIFICATION";

    /**
     * OUTOFSTOCK and any unknown status yield an empty caption.
     */
    public static String getPostTicketStatus(String status) {
        String statusDes = "";
        switch (status) {
            case APPLYING:
                statusDes = "审核中";
                break;
            case FAILED:
                statusDes = "审核失败";
                break;
            case APPROVED:
                statusDes = "审核通过";
                break;
            case PUBLISHED:
                statusDes = "推荐商品";
                break;
            case OUTOFSTOCK:
                break;
        }
        return statusDes;
    }

    /**
     * The left label is take-down for PUBLISHED and delete for the other four known statuses.
     */
    public static String getLeftStatus(String status) {
        String statusDes = "";
        switch (status) {
            case APPLYING:
                statusDes = "删除";
                break;
            case FAILED:
                statusDes = "删除";
                break;
            case APPROVED:
                statusDes = "刪除";
                break;
            case PUBLISHED:
                statusDes = "下架";
                break;
            case OUTOFSTOCK:
                statusDes = "刪除";
                break;
        }
        return statusDes;
    }

    /**
     * Only PUBLISHED and unknown statuses map to NORMAL; the four other known statuses map to
     * DELETE.
     */
    public static String getLeftFuncation(String status) {
        String statusDes = NORMAL;
        switch (status) {
            case APPLYING:
                statusDes = DELETE;
                break;
            case FAILED:
                statusDes = DELETE;
                break;
            case APPROVED:
                statusDes = DELETE;
                break;
            case PUBLISHED:
                statusDes = NORMAL;
                break;
            case OUTOFSTOCK:
                statusDes = DELETE;
                break;
        }
        return statusDes;
    }


    public static String getRightStatus(String status) {
        String statusDes = "";
        switch (status) {
            case APPLYING:
                statusDes = "查看";
                break;
            case FAILED:
                statusDes = "修改";
                break;
            case APPROVED:
                statusDes = "修改";
                break;
            case PUBLISHED:
                statusDes = "修改";
                break;
            case OUTOFSTOCK:
                statusDes = "查看";
                break;
        }
        return statusDes;
    }

    /**
     * FAILED, APPROVED and PUBLISHED give MODIFICATION; APPLYING, OUTOFSTOCK and unknown statuses
     * fall back to CHECK.
     */
    public static String getRightFuncation(String status) {
        String statusDes = CHECK;
        switch (status) {
            case APPLYING:
                statusDes = CHECK;
                break;
            case FAILED:
                statusDes = MODIFICATION;
                break;
            case APPROVED:
                statusDes = MODIFICATION;
                break;
            case PUBLISHED:
                statusDes = MODIFICATION;
                break;
            case OUTOFSTOCK:
                statusDes = CHECK;
                break;
        }
        return statusDes;
    }
}
