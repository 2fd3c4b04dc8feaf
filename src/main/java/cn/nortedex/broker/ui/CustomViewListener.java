/*
 * Lets item views take a position number and report entered ticket data.
 */
package cn.nortedex.broker.ui;

import cn.nortedex.broker.ui.model.EditTicketInfo;

public interface CustomViewListener {

    void setTvSeatNo(int position);

    EditTicketInfo getValue();
}
