/*
 * Wraps Android's Log with a fixed tag and priority level, for logging and loggability checks.
 */
package com.download.http;

import android.util.Log;

class TaggedLogger {
  private String tag;
  private int level;

  TaggedLogger(String tag, int level) {
    this.tag = tag;
    this.level = level;
  }

  final void log(String message) {
    Log.println(level, tag, message);
  }

  final boolean isLoggable() {
    return Log.isLoggable(tag, level);
  }

}
