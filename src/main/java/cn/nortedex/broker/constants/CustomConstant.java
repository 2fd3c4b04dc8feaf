/*
 * Holds string keys for two flags, each key equal to its own constant name.
 */
package cn.nortedex.broker.constants;

public class CustomConstant {
    public static final String IS_FIRST_OPEN_POST_TICKET = "IS_FIRST_OPEN_POST_TICKET";
    /**
     * 本地是否已经删除数据
     */
    public static final String IS_DELETED_LOCALE=   "IS_DELETED_LOCALE" ;

}
