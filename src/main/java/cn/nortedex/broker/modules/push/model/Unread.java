package cn.nortedex.broker.modules.push.model;

import io.realm.RealmObject;

/**
 * Realm object holding the sid of an order the broker has not looked at yet (red point). Realm
 * needs the public no-argument constructor.
 */
public class Unread extends RealmObject {
    public Unread() {

    }

    private String sid;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }
}
