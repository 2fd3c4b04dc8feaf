/*
 * Keeps the logged-in account and a few app flags in a private SharedPreferences file; every
 * instance built on the same context opens the same file, so values written through one are read
 * by the next. The login constructor writes all account fields at once, the setters each write one
 * key with a synchronous commit, and clear() logs out while leaving the rest in place. Missing
 * keys read as empty strings or false, except guide and the keys passed to getIsFirstOpen, which
 * read as true.
 */
package cn.nortedex.broker.modules.login.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 类描述：保存在本地的登录账号信息
 */
public class UserInfo {
    private static final String PREF_NAME = "nortedex.user";
    private SharedPreferences sp;

    public UserInfo(Context context) {
        sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 登录成功后保存账号信息
     */
    public UserInfo(Context context, LoginResult result, String password) {
        this(context);
        // result.data is read with no null check; all keys, including login set to true, are
        // applied together in one commit.
        sp.edit().putString("mobile", result.data.cellphone)
                .putString("userId", result.data.sid)
                .putString("userName", result.data.name)
                .putBoolean("able", result.data.able)
                .putString("avatar", result.data.avatarUrl)
                .putString("password", password)
                .putBoolean("login", true)
                .commit();
    }

    public String getMobile() {
        return sp.getString("mobile", "");
    }

    public String getPassword() {
        return sp.getString("password", "");
    }

    public String getUserId() {
        return sp.getString("userId", "");
    }

    public String getUserName() {
        return sp.getString("userName", "");
    }

    public String getAvatar() {
        return sp.getString("avatar", "");
    }

    public void setAvatar(String avatar) {
        sp.edit().putString("avatar", avatar).commit();
    }

    public String getAvatarRandom() {
        return sp.getString("avatarRandom", "");
    }

    public void setAvatarRandom(String avatarRandom) {
        sp.edit().putString("avatarRandom", avatarRandom).commit();
    }

    public String getVersion() {
        return sp.getString("version", "");
    }

    public void setVersion(String version) {
        sp.edit().putString("version", version).commit();
    }

    public String getLatestRefreshTime() {
        return sp.getString("latestRefreshTime", "");
    }

    public void setLatestRefreshTime(String time) {
        sp.edit().putString("latestRefreshTime", time).commit();
    }

    public boolean isLogin() {
        return sp.getBoolean("login", false);
    }

    public boolean isAble() {
        return sp.getBoolean("able", false);
    }

    public void setIsAble(boolean able) {
        sp.edit().putBoolean("able", able).commit();
    }

    public boolean isForced() {
        return sp.getBoolean("forced", false);
    }

    public void setForced(boolean forced) {
        sp.edit().putBoolean("forced", forced).commit();
    }

    /**
     * 是否需要显示引导页，首次启动为 true
     */
    public boolean isGuide() {
        return sp.getBoolean("guide", true);
    }

    public void setGuide(boolean guide) {
        sp.edit().putBoolean("guide", guide).commit();
    }

    public boolean getIsFirstOpen(String key) {
        // The key is free-form and shares the file with the fixed keys used above, so it must not
        // reuse names such as login or guide; an unset key reads as true.
        return sp.getBoolean(key, true);
    }

    public void saveBooleanValue(String key, boolean value) {
        sp.edit().putBoolean(key, value).commit();
    }

    /**
     * 退出登录：清除登录状态与密码，保留手机号
     */
    public void clear() {
        // Other keys such as mobile, userId and avatar stay, so getMobile still returns the last
        // account's number after logout.
        sp.edit().putBoolean("login", false).remove("password").commit();
    }
}
