package com.talterel.mpression.social.tasks;

/**
 * Object listening for result callbacks
 */
public interface ResultListener<T> {
  /**
   * requestCode lets one listener tell apart the results of several tasks.
   */
  void onResult(int requestCode, T result);
}
