/*
 * Saves a preferences editor's changes with a synchronous commit().
 */
package com.qk.ad.sdk.internal;

import android.content.SharedPreferences;

final class EditorSaver {
  static void save(SharedPreferences.Editor editor) {
    editor.commit();
  }
}
