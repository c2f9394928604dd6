package com.qk.ad.sdk.internal;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's reports on one worker thread, in the order they are posted.
 */
public final class TaskExecutor {
  private static final TaskExecutor instance = new TaskExecutor();

  /**
   * A task that throws ends only itself, and the executor goes on with the next one. The thread is
   * never shut down.
   */
  private final ExecutorService executor = Executors.newSingleThreadExecutor();

  public static TaskExecutor getInstance() {
    return instance;
  }

  public void execute(Runnable task) {
    executor.execute(task);
  }
}
