/*
 * Saves, loads and clears the logged-in user in the private SharedPreferences file "userdata".
 * saveUser also sets AppContext.user. getUser returns null when no user_id is stored.
 */
package com.mall.szhfree.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.mall.szhfree.AppContext;
import com.mall.szhfree.bean.User;

/**
 * 本地用户对象管理
 */
public class UserDataManager {

    SharedPreferences preferences = null;

    public UserDataManager(Context context) {
        preferences = context.getSharedPreferences("userdata",
                Context.MODE_PRIVATE);
    }

    /**
     * A null user is ignored, and neither AppContext.user nor the stored values change. commit
     * writes all the fields at once and waits for them to be saved.
     */
    public void saveUser(User user) {
        if (user != null) {
            AppContext.user = user;
            SharedPreferences.Editor editor = preferences.edit();
            
            editor.putString("user_id",user.user_id);
            editor.putString("portrait", user.portrait);
            editor.putString("real_name", user.real_name);
            editor.putString("sso_token",user.sso_token);
            editor.putString("mobile", user.mobile);
            // Gender is stored under the key "genter". getUser and deleteUser use the same
            // spelling, so all three must change together.
            editor.putInt("genter", user.gender);
            editor.putInt("role", user.role);
            
            editor.commit();
        }
    }

    public User getUser() {
        User user = null;
        // The user_id key alone decides whether a stored user exists. If it is missing, no other
        // key is read.
        if (preferences.getString("user_id", null) == null) {
            return null;
        }
        else {
            user = new User();
            user.user_id = preferences.getString("user_id","-1");//默认id为-1
            user.gender=preferences.getInt("genter", 0);
            user.portrait = preferences.getString("portrait", null);
            user.real_name = preferences.getString("real_name", null);
            user.mobile = preferences.getString("mobile", null);
            user.sso_token = preferences.getString("sso_token", null);
            user.role = preferences.getInt("role", 0);
        }
        return user;
    }

    /**
     * Removes the same seven keys that saveUser writes. AppContext.user is not changed here.
     */
    public void deleteUser() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("user_id");
        editor.remove("portrait");
        editor.remove("real_name");
        editor.remove("genter");
        editor.remove("sso_token");
        editor.remove("mobile");
        editor.remove("role");
        editor.commit();
    }

}
