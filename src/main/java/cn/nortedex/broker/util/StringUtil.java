package cn.nortedex.broker.util;

/**
 * Description:字符串工具类<br/>
 */
public class StringUtil {
    public static boolean isNull(String string){
        if(string == null || string.isEmpty() || "null".equals(string))
            return true;

        return false;
    }

}
