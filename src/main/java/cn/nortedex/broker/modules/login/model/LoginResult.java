/*
 * Holds the login response: a server result plus a data object with the signed-in broker's
 * account, location, rating, approval flags and the storage bucket and key pairs for avatar and ID
 * card images.
 */
package cn.nortedex.broker.modules.login.model;

import cn.nortedex.common.client.BaseResult;

public class LoginResult extends BaseResult {
    /**
     * Created up front so data is never null before parsing fills it; most string fields also
     * start empty rather than null.
     */
    public DataEntity data = new DataEntity();

    public class DataEntity{
        public String cellphone;
        public String invitationCode;
        public String name = "";
        public String password = "";
        public String latitude = "";
        public String longitude = "";
        public String sid = "";
        public int step;
        public int dealNum;//成交笔数
        public float stars;  //星级
        public boolean able;
        public boolean valid;
        public boolean approved;//是否是认证经济人
        public String idCode;
        public String applyDatetime = "";
        public String avatarBucketName = "";
        public String avatarKey = "";
        public String idBackBucketName = "";
        public String idBackKey = "";
        public String idFrontBucketName = "";
        public String idFrontKey = "";

        public String avatarUrl;
    }

}
