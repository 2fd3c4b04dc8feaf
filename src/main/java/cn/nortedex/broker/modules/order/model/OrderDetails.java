/*
 * Response shape with a success flag, a code and a message, carrying one Order as data.
 */
package cn.nortedex.broker.modules.order.model;

import cn.nortedex.broker.modules.main.model.Order;

public class OrderDetails {


    public boolean success;
    public String code;
    public String message;

    public Order data;

}
