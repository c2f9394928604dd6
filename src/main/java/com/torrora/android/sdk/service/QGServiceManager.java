/*
 * Keeps one process-wide UserManager in an eagerly created singleton, so every caller of
 * getInstance shares the same logged-in user.
 */
package com.torrora.android.sdk.service;

import com.torrora.android.sdk.bean.QGUserData;

/**
 * Holds the SDK's session: the logged-in user, null when none.
 */
public class QGServiceManager {
    private static final QGServiceManager instance = new QGServiceManager();

    private final UserManager userManager = new UserManager();

    public static QGServiceManager getInstance() {
        return instance;
    }

    public UserManager getUserManager() {
        return userManager;
    }

    public static class UserManager {
        /**
         * Volatile, so a user set on one thread is seen by readers on other threads; setting null
         * ends the session.
         */
        private volatile QGUserData userData = null;

        public QGUserData getUserData() {
            return userData;
        }

        public void setUserData(QGUserData userData) {
            this.userData = userData;
        }
    }
}
