/*
 * Checks `AbstractAsyncProcessor` through a subclass that records what each consumer thread
 * handled: the required start/process/stop order, one consumption per item, a worker halting after
 * failures, and how `stop` and `stopNow` treat items still queued.
 */
package com.torrotra.util.async;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

class AbstractAsyncProcessorTest {

  /**
   * Counts how often each item is consumed and by which thread; negative items count down the
   * latch and then throw.
   */
  private static class Recorder extends AbstractAsyncProcessor<Integer> {
    final Map<Integer, Integer> consumed = new ConcurrentHashMap<>();
    final Map<Integer, String> threads = new ConcurrentHashMap<>();
    final CountDownLatch failures = new CountDownLatch(2);

    Recorder(int consumers) {
      super(consumers, 1);
    }

    @Override
    protected void consume(Integer unit, long consumerIndex) {
      if (unit < 0) {
        failures.countDown();
        throw new IllegalStateException("bad item " + unit);
      }
      consumed.merge(unit, 1, Integer::sum);
      threads.put(unit, Thread.currentThread().getName());
    }
  }

  @Test
  void everyItemIsConsumedOnce() {
    Recorder recorder = new Recorder(2);
    // `process` before `start` throws, and so does changing the failure limit after `start`, so
    // configuration must come first.
    assertThrows(IllegalStateException.class, () -> recorder.process(1));
    recorder.start();
    assertThrows(IllegalStateException.class, () -> recorder.setFailureToleranceLimitPerConsumer(5));
    IntStream.range(0, 100).forEach(recorder::process);
    recorder.stop();
    // Each of the 100 items must be consumed exactly once across both consumers after `stop`.
    assertEquals(IntStream.range(0, 100).boxed().collect(Collectors.toMap(i -> i, i -> 1)), recorder.consumed);
  }

  @Test
  void twoFailuresInARowStopTheWorkerAndStopDrainsTheRest() throws Exception {
    Recorder recorder = new Recorder(1);
    recorder.start();
    recorder.process(-1);
    recorder.process(-2);
    // After both failures, the sleeps give the single worker time to halt, so items 3 and 4 stay
    // queued.
    assertTrue(recorder.failures.await(5, TimeUnit.SECONDS));
    Thread.sleep(300);
    recorder.process(3);
    recorder.process(4);
    Thread.sleep(300);
    assertTrue(recorder.consumed.isEmpty());

    // `stop` consumes the leftover items on the calling thread, which is why the only recorded
    // thread name is the test's own.
    recorder.stop();
    assertEquals(Map.of(3, 1, 4, 1), recorder.consumed);
    assertEquals(Set.of(Thread.currentThread().getName()), Set.copyOf(recorder.threads.values()));
  }

  @Test
  void stopNowEndsTheWaitingWorkers() throws Exception {
    Recorder recorder = new Recorder(1);
    recorder.start();
    recorder.process(1);
    // Polls for up to 50 × 20 ms = 1 s until item 1 has been consumed.
    for (int i = 0; i < 50 && !recorder.threads.containsKey(1); i++) {
      Thread.sleep(20);
    }
    recorder.stopNow();
    Thread.sleep(300);
    // After `stopNow`, `process` does not throw, but item 2 is never consumed.
    recorder.process(2);
    Thread.sleep(300);
    assertEquals(Map.of(1, 1), recorder.consumed);
  }
}
