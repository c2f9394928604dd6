package com.galrodex.xgame;

import android.app.Activity;

import java.io.File;

/**
 * The game's asset-bundle directory.
 */
public class DodLib {
    private File abDir = null;

    /**
     * Makes the module's asset-bundle directory under abDir; false when there is none.
     */
    public boolean Init(Activity activity, String abDir, String module) {
        if (abDir == null) {
            return false;
        }
        // The abDir parameter hides the field. this.abDir is set only once the directory exists.
        File dir = new File(abDir, module);
        // An existing directory is kept. Otherwise it is made with any missing parents; if that
        // fails, the field is left unchanged.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        this.abDir = dir;
        return true;
    }

    public void Destroy() {
        abDir = null;
    }
}
