/*
 * Hands the first connected binder to one waiting caller. onServiceConnected puts the binder into
 * a one-slot queue, and takeBinder blocks until the binder arrives.
 */
package com.qk.ad.sdk.internal;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;

final class BinderWaiter implements ServiceConnection {
  boolean taken = false;
  private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<IBinder>(1);

  public final IBinder takeBinder() throws InterruptedException {
    // A second call throws IllegalStateException, since only one binder is ever expected.
    if (taken) {
      throw new IllegalStateException();
    }
    taken = true;
    return binderQueue.take();
  }

  public final void onServiceConnected(ComponentName name, IBinder service) {
    try {
      binderQueue.put(service);
    } catch (InterruptedException e) {
    }
  }

  public final void onServiceDisconnected(ComponentName name) {
  }
}
