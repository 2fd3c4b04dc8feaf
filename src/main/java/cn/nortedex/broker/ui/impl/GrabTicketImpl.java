/*
 * Interface of four no-argument void callbacks; implementers decide what each does.
 */
package cn.nortedex.broker.ui.impl;

public interface GrabTicketImpl
{
    /**
     * 停止抢单
     */
    void stopGrabTicket();

    void initGrabBtn();

    /**
     * 继续抢单
     */
    void setAgain();

    /**
     * 抢单成功通知
     */
    void newOrderNotify();
}
