/*
 * Plain public-field record for one seat, with a string status and default values on every field.
 */
package cn.nortedex.broker.ui.model;

public class EditTicketInfo
{
    /*
    * 0 未售
    * 1 锁定
    * 3 售出
    * 4 停用
    * 5 退出
    * */

    public String seatNumber="";
    public boolean isEmpty=false;
    public String sid="";
    public String status="";
    public boolean isContancs=false;
}
