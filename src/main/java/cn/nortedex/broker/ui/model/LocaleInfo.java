/*
 * Serializable holder of three public string fields, all null by default.
 */
package cn.nortedex.broker.ui.model;

import java.io.Serializable;

public class LocaleInfo implements Serializable
{
    public String quality;
    public String remark;
    public String ticketPrice;
}
