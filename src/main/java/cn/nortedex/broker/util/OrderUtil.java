/*
 * Merges pages of orders into a map keyed by sid, so a repeated sid replaces the earlier order,
 * page 0 clears the map first, and the values come back as a list.
 */
package cn.nortedex.broker.util;

import cn.nortedex.broker.modules.main.model.Order;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Description: 订单工具类 <br/>
 */
public class OrderUtil {

    public static List<Order> map2List(Map<String,Order> map){
        Order[] entities = map.values().toArray(new Order[0]);
        return Arrays.asList(entities);
    }

    public static List<Order> getNoRepeatList(Map<String,Order> map,List<Order> data,int page){
        if(page == 0)
            map.clear();
        for(Order ent: data){
            map.put(ent.sid,ent);
        }
        return map2List(map);
    }
}
