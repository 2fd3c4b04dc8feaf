/*
 * Plain public-field record pairing a ticket number, seat number and boolean status.
 */
package cn.nortedex.broker.ui.model;

public class ChooseTicketView
{
    public String ticketNo;

    /*
    * 0 灰色
    * 1 蓝色
    * */
    public boolean chooseStatus;

    public String seatNo;
}
