/*
 * Holds a response's code, message and raw text; success means the code equals "2000".
 */
package cn.nortedex.common.client;

import java.io.Serializable;

public class BaseResult implements Serializable {

    public String code;
    public String message;
    public String responseStr;

    public boolean isSuccess() {
        return "2000".equals(code);
    }
}
