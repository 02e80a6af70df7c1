/*
 * Keeps one lazily created instance that holds login listeners. notifyLogin stores the user in
 * AppContext.user and then calls onLogin on each non-null listener. notifyLogOut calls onLogout on
 * each non-null listener. addListener first replays the current state from AppContext.user, so the
 * new listener starts in step.
 */
package com.mall.szhfree.util;

import com.mall.szhfree.AppContext;
import com.mall.szhfree.bean.User;

import java.util.ArrayList;

/**
 * 登录监听对象
 */
public class LoginStateManager {

    private static LoginStateManager instance;

    private LoginStateManager() {

    }

    /**
     * The instance is created on the first call, and later calls return that same instance.
     */
    public static LoginStateManager getInstance() {
        if (instance == null)
            instance = new LoginStateManager();
        return instance;
    }

    /**
     * Listeners are kept in the order they were added. The notify loops skip null entries.
     */
    ArrayList<LonginListener> listeners = new ArrayList<LonginListener>();

    public void notifyLogin(User user) {
        AppContext.user = user;
        for (LonginListener listener : listeners) {
            if (listener != null) {
                listener.onLogin(user);
            }

        }
    }

    public void notifyLogOut() {
        for (LonginListener listener : listeners) {
            if (listener != null) {
                listener.onLogout();
            }
        }
    }

    /**
     * Calls onLogin or onLogout at once, so a new listener sees the current state. It then adds
     * the listener only if it is not already present, though a repeat add still fires this
     * callback.
     */
    public void addListener(LonginListener listener) {
        if (AppContext.user != null) {
            listener.onLogin(AppContext.user);
        } else {
            listener.onLogout();
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(LonginListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);

        }
    }

    public interface LonginListener {
        public void onLogin(User user);

        public void onLogout();
    }
}
