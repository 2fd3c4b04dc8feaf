/*
 * Mutable wheel entry: title is the text shown, and every string defaults to empty.
 */
package cn.nortedex.broker.ui.model;

public class ChooseTicketData
{
    public String title="";
    public String content="";
    public boolean isClicked=false;
    public String ticketPrice="";
    public String showName="";
    public String showSid="";
    public String sid="";
}
