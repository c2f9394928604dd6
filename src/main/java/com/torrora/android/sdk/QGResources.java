package com.torrora.android.sdk;

import com.galrodex.dgame_test.R;

/**
 * The SDK's resources, as the app's R names them.
 */
public final class QGResources {
    /**
     * Copies of the app's resource ids, so SDK code can use them without naming the app's R class.
     */
    public static final class layout {
        public static final int activity_fb_share = R.layout.activity_fb_share;
    }

    public static final class id {
        public static final int web_view = R.id.web_view;
    }
}
