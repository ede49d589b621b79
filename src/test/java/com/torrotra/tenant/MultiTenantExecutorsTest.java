package com.torrotra.tenant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MultiTenantExecutorsTest {

  private static final Callable<Integer> POD_ID = TenantContext::getExternalPodId;

  @AfterEach
  void clear() {
    TenantContext.clearContext();
  }

  @Test
  void namedPoolsNumberTheirThreads() throws Exception {
    ExecutorService pool = MultiTenantExecutors.newFixedThreadPool(2, "worker", true);
    CountDownLatch bothRunning = new CountDownLatch(2);
    Callable<Thread> thread = () -> {
      bothRunning.countDown();
      bothRunning.await(5, TimeUnit.SECONDS);
      return Thread.currentThread();
    };
    List<Future<Thread>> threads = pool.invokeAll(List.of(thread, thread));
    Thread first = threads.get(0).get();
    Thread second = threads.get(1).get();
    assertTrue(first.getName().matches("worker-\\d+") && second.getName().matches("worker-\\d+"));
    assertNotEquals(first.getName(), second.getName());
    assertTrue(first.isDaemon() && second.isDaemon());
    pool.shutdown();

    ExecutorService solo = MultiTenantExecutors.newSingleThreadExecutor("solo");
    Thread soloThread = solo.submit(Thread::currentThread).get();
    assertEquals("solo-1", soloThread.getName());
    assertFalse(soloThread.isDaemon());
    solo.shutdown();
  }

  @Test
  void poolsRunTasksUnderTheSubmittersTenant() throws Exception {
    ExecutorService fixed = MultiTenantExecutors.newFixedThreadPool(1);
    ExecutorService cached = MultiTenantExecutors.newCachedThreadPool("cached");
    ScheduledExecutorService scheduled = MultiTenantExecutors.newScheduledThreadPool(1);
    TenantContext.createContext(5);
    Callable<Object> captured = MultiTenantExecutors.callable(() -> assertEquals(5, TenantContext.getExternalPodId()));
    ConcurrentLinkedQueue<Integer> seen = new ConcurrentLinkedQueue<>();
    CountDownLatch threeRuns = new CountDownLatch(3);
    ScheduledFuture<?> periodic = scheduled.scheduleAtFixedRate(() -> {
      seen.add(TenantContext.getExternalPodId());
      threeRuns.countDown();
    }, 0, 10, TimeUnit.MILLISECONDS);

    assertEquals(5, fixed.submit(POD_ID).get());
    assertEquals(5, fixed.invokeAll(List.of(POD_ID)).get(0).get());
    assertEquals(5, cached.submit(POD_ID).get());
    assertEquals(5, scheduled.schedule(POD_ID, 1, TimeUnit.MILLISECONDS).get());
    assertTrue(threeRuns.await(5, TimeUnit.SECONDS));
    periodic.cancel(false);
    assertTrue(seen.stream().allMatch(id -> id == 5));

    TenantContext.clearContext();
    assertNull(fixed.submit(POD_ID).get());
    fixed.submit(captured).get();
    for (ExecutorService pool : List.of(fixed, cached, scheduled)) {
      pool.shutdown();
    }
  }

  @Test
  void threadPoolExecutorCarriesTheTenant() throws Exception {
    ThreadPoolExecutor pool = MultiTenantExecutors.newThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    Integer[] seen = new Integer[1];
    TenantContext.createContext(7);
    pool.submit(() -> seen[0] = TenantContext.getExternalPodId()).get();
    assertEquals(7, seen[0]);
    assertEquals(7, pool.submit(POD_ID).get());

    TenantContext.clearContext();
    pool.submit(() -> seen[0] = TenantContext.getExternalPodId()).get();
    assertNull(seen[0]);
    assertNull(pool.submit(POD_ID).get());
    pool.shutdown();
  }
}
