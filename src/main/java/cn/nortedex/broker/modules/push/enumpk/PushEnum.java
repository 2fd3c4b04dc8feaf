/*
 * Enum with a single constant and an empty constructor.
 */
package cn.nortedex.broker.modules.push.enumpk;

public enum PushEnum {
    WANPIAO_REPORE;
    PushEnum(){

    }
}
