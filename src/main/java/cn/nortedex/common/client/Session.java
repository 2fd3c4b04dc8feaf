/*
 * Stores one session id string under a fixed key in a private SharedPreferences file; reading
 * returns "" when nothing is stored.
 */
package cn.nortedex.common.client;

import android.content.Context;
import android.content.SharedPreferences;

public class Session {

    private Context context;

    public Session(Context context) {
        this.context = context;
    }

    public String getSessionId() {
        SharedPreferences sp = context.getSharedPreferences("nortedex.share", Context.MODE_PRIVATE);
        return sp.getString("PFClientSessionId", "");
    }

    public void setSessionId(String sessionId) {
        SharedPreferences sp = context.getSharedPreferences("nortedex.share", Context.MODE_PRIVATE);
        // commit() writes synchronously, so a following getSessionId on any Session sees the new
        // value.
        sp.edit().putString("PFClientSessionId", sessionId).commit();
    }
}
