/*
 * Unescapes quotes in push data and unwraps JSON objects embedded as strings.
 */
package cn.nortedex.broker.util;

/**
 * 推送附加数据的JSON处理
 */
public class JsonUitls {

    /**
     * 去掉转义的引号，并把作为字符串嵌套的JSON对象（"extras":"{...}"）还原成对象
     */
    public static String quotationMarkFilter(String json) {
        // Example: "extras":"{\"a\":1}" becomes "extras":{"a":1}.
        return json.replace("\\\"", "\"").replace("\"{", "{").replace("}\"", "}");
    }
}
