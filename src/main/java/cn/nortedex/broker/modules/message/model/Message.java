/*
 * Result holding a code, success flag and message text, plus a list of entries, each with an sid,
 * receiver type, send time string, content and brokerSid.
 */
package cn.nortedex.broker.modules.message.model;

import cn.nortedex.common.client.BaseResult;

import java.io.Serializable;
import java.util.List;

public class Message extends BaseResult {

    public String code;
    public boolean success;
    public String message;
    public List<DataEntity> data;

    public class DataEntity implements Serializable {
        public String sid;
        public String receiverType;
        public String sendDatetime;
        public String content;
        public String brokerSid;
    }
}
