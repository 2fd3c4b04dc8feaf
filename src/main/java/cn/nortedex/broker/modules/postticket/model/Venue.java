/*
 * Serializable venue record: address, city, coordinates kept as strings, name, key and sort order.
 */
package cn.nortedex.broker.modules.postticket.model;

import java.io.Serializable;

public class Venue implements Serializable {
    public String address;
    public String cityId;
    public String cityName;
    public String latitude;
    public String longitude;
    public String name;
    public String sid;
    public int sortNumber;
}
