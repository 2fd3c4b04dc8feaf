package cn.nortedex.broker.util;

import java.math.BigDecimal;

/**
 * Description:字符串工具类<br/>
 */
public class StringUtil {
    public static boolean isNull(String string){
        if(string == null || string.isEmpty() || "null".equals(string))
            return true;

        return false;
    }

    /** An amount in fen as yuan, with its cents when it has any: 12850 gives "128.5", 80000 gives "800". */
    public static String fenToYuan(long fen){
        return BigDecimal.valueOf(fen, 2).stripTrailingZeros().toPlainString();
    }

}
