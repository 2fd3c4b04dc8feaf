/*
 * Static input validators; each one returns false for null instead of throwing.
 */
package cn.nortedex.broker.util;

/**
 * 输入校验：手机号、验证码、密码、身份证号
 */
public class RegularUtils {

    /**
     * 11位手机号，以1开头
     */
    public static boolean checkPhoneNumber(String phone) {
        // matches() needs the whole string to match, so twelve digits fail.
        return phone != null && phone.matches("1\\d{10}");
    }

    /**
     * 短信验证码：6位数字
     */
    public static boolean checkCode(String code) {
        return code != null && code.matches("\\d{6}");
    }

    /**
     * 密码长度为6到16位
     */
    public static boolean checkPwdLength(String pwd) {
        return pwd != null && pwd.length() >= 6 && pwd.length() <= 16;
    }

    /**
     * 密码不能全是数字或全是字母
     */
    public static boolean checkPwd(String pwd) {
        // abc123 passes; 123456 and abcdef fail.
        return pwd != null && !pwd.matches("\\d+") && !pwd.matches("[a-zA-Z]+");
    }

    /**
     * 15位或18位身份证号，18位的最后一位可以是X
     */
    public static boolean checkIdCardNo(String idCardNo) {
        // The alternation covers the whole string: either 15 digits, or 17 digits followed by a
        // digit, X or x.
        return idCardNo != null && idCardNo.matches("\\d{15}|\\d{17}[\\dXx]");
    }

    /**
     * 是否含有数字
     */
    public static boolean checkIncludeDigit(String text) {
        return text != null && text.matches(".*\\d.*");
    }

    /**
     * 登录密码长度为6到16位
     */
    public static boolean checkPassLength(String pwd) {
        // Delegates to the same 6 to 16 length check.
        return checkPwdLength(pwd);
    }
}
