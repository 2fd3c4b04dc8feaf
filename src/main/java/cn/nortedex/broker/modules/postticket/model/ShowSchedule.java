/*
 * Serializable record of one performance of a show, with its start, end and entry times and
 * duration.
 */
package cn.nortedex.broker.modules.postticket.model;

import java.io.Serializable;

public class ShowSchedule implements Serializable {

    public String showName;
    public String showSid;
    public String sid;
    public String startDatetime;
    public String endDatetime;
    public int durationTime;
    public String entreDatetime;
}
