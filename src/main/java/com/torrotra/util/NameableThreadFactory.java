package com.torrotra.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names each thread with the base name suffixed by an increasing number, e.g. worker-1, worker-2.
 */
public class NameableThreadFactory implements ThreadFactory {

  private final String threadName;
  private final boolean isDaemon;
  private final AtomicInteger threadNumber = new AtomicInteger(1);

  public NameableThreadFactory(String threadName) {
    this(threadName, false);
  }

  public NameableThreadFactory(String threadName, boolean isDaemon) {
    this.threadName = threadName;
    this.isDaemon = isDaemon;
  }

  @Override
  public Thread newThread(Runnable runnable) {
    Thread thread = new Thread(runnable, threadName + "-" + threadNumber.getAndIncrement());
    thread.setDaemon(isDaemon);
    return thread;
  }
}
