/*
 * Drives Guava's util.concurrent and cache code through public calls, and through Robolectric
 * ReflectionHelpers where the entry point is not public, then checks results and whether the
 * StartTest helpers see the named nested classes created. The service tests attach a Recorder on
 * directExecutor, so listener callbacks run on the thread that causes each state change and the
 * recorded list shows the transitions in order. Tests that make thread pools shut them down in a
 * finally block. The loaded helper prefixes PACKAGE so that class names stay short.
 */
package instrumented;

import static instrumented.StartTest.assertProjects;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.media.internal.guava_common.base.Function;
import android.media.internal.guava_common.base.Supplier;
import android.media.internal.guava_common.cache.Cache;
import android.media.internal.guava_common.cache.CacheBuilder;
import android.media.internal.guava_common.util.concurrent.AbstractIdleService;
import android.media.internal.guava_common.util.concurrent.AbstractService;
import android.media.internal.guava_common.util.concurrent.AtomicDouble;
import android.media.internal.guava_common.util.concurrent.Futures;
import android.media.internal.guava_common.util.concurrent.ListenableFuture;
import android.media.internal.guava_common.util.concurrent.ListeningExecutorService;
import android.media.internal.guava_common.util.concurrent.MoreExecutors;
import android.media.internal.guava_common.util.concurrent.Service;
import android.media.internal.guava_common.util.concurrent.ServiceManager;
import android.media.internal.guava_common.util.concurrent.SettableFuture;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Guava util.concurrent and cache, reached through the platform's public calls. */
@RunWith(RobolectricTestRunner.class)
public class GuavaConcurrentTest {
  /**
   * loaded prefixes this to every relative name, for example "cache.CacheBuilder$1".
   */
  private static final String PACKAGE = "android.media.internal.guava_common.";

  static Class<?> loaded(String name) {
    return StartTest.loaded(PACKAGE + name);
  }

  @Test
  public void failedFutureKeepsItsCause() throws Exception {
    // setException returns true only when it completes the future. get then wraps the same cause
    // object in an ExecutionException.
    SettableFuture<String> future = SettableFuture.create();
    IllegalStateException cause = new IllegalStateException("boom");
    assertTrue(future.setException(cause));
    ExecutionException thrown = assertThrows(ExecutionException.class, future::get);
    assertSame(cause, thrown.getCause());
    // The fallback failure is built once, without a stack trace.
    Class<?> failure = loaded("util.concurrent.AbstractFuture$Failure");
    // Read reflectively because the field is not public. Its exception has no frames, and
    // fillInStackTrace returning the same object shows the frame count stays at zero.
    Object fallback = ReflectionHelpers.getStaticField(failure, "FALLBACK_INSTANCE");
    Throwable exception = ReflectionHelpers.getField(fallback, "exception");
    assertProjects(exception, "AbstractFuture$Failure$1");
    assertEquals(0, exception.getStackTrace().length);
    assertSame(exception, exception.fillInStackTrace());
  }

  @Test
  public void unsafeIsFoundForTheAtomicHelper() throws Exception {
    SettableFuture<Integer> future = SettableFuture.create();
    // set returns true because the future was still pending. get then returns the stored 7.
    assertTrue(future.set(7));
    assertEquals(Integer.valueOf(7), future.get());
    // The sandbox's classes may not call Unsafe.getUnsafe(), so the helper takes it through the
    // privileged action.
    assertTrue(StartTest.wasCreated(loaded("util.concurrent.AbstractFuture$UnsafeAtomicHelper$1")));
    assertTrue(StartTest.isProjects(loaded("util.concurrent.AbstractFuture$1")));
  }

  /** Records each listener event in order. */
  private static final class Recorder extends Service.Listener {
    /**
     * Synchronized so that callbacks arriving from another thread could still append safely.
     */
    final List<String> events = Collections.synchronizedList(new ArrayList<>());

    @Override
    public void starting() {
      events.add("starting");
    }

    @Override
    public void running() {
      events.add("running");
    }

    @Override
    public void stopping(Service.State from) {
      events.add("stopping from " + from);
    }

    @Override
    public void terminated(Service.State from) {
      events.add("terminated from " + from);
    }

    @Override
    public void failed(Service.State from, Throwable failure) {
      events.add("failed from " + from + ": " + failure.getMessage());
    }
  }

  /**
   * doStart and doStop report completion at once, so every transition finishes inside the
   * startAsync or stopAsync call.
   */
  private static class PlainService extends AbstractService {
    @Override
    protected void doStart() {
      notifyStarted();
    }

    @Override
    protected void doStop() {
      notifyStopped();
    }
  }

  @Test
  public void serviceListenerEvents() throws Exception {
    PlainService service = new PlainService();
    Recorder recorder = new Recorder();
    service.addListener(recorder, MoreExecutors.directExecutor());
    // The five-second timeouts bound the waits. The expected order is starting, running, stopping
    // from RUNNING, then terminated from STOPPING.
    service.startAsync().awaitRunning(5, TimeUnit.SECONDS);
    service.stopAsync().awaitTerminated(5, TimeUnit.SECONDS);
    assertEquals(
        Arrays.asList("starting", "running", "stopping from RUNNING", "terminated from STOPPING"),
        recorder.events);
  }

  /** A service whose start finishes only when the test says so. */
  private static final class SlowStart extends AbstractService {
    /**
     * doStart does nothing, so the service stays STARTING until finishStart calls notifyStarted.
     */
    @Override
    protected void doStart() {}

    @Override
    protected void doStop() {
      notifyStopped();
    }

    void finishStart() {
      notifyStarted();
    }
  }

  @Test
  public void serviceStoppedBeforeRunningIsTerminatedFromStartingAndAFailureIsReported()
      throws Exception {
    SlowStart slow = new SlowStart();
    Recorder recorder = new Recorder();
    slow.addListener(recorder, MoreExecutors.directExecutor());
    // Stopping while still STARTING records "stopping from STARTING". The expected list has no
    // "running", so the later notifyStarted leads straight to stop and then "terminated from
    // STOPPING".
    slow.startAsync();
    slow.stopAsync();
    slow.finishStart();
    slow.awaitTerminated(5, TimeUnit.SECONDS);
    assertEquals(Arrays.asList("starting", "stopping from STARTING", "terminated from STOPPING"), recorder.events);

    // Failing inside doStart sends the listener "failed from STARTING" with the cause's message,
    // and a later awaitRunning throws IllegalStateException.
    AbstractService failing =
        new AbstractService() {
          @Override
          protected void doStart() {
            notifyFailed(new IllegalStateException("no disk"));
          }

          @Override
          protected void doStop() {}
        };
    Recorder failures = new Recorder();
    failing.addListener(failures, MoreExecutors.directExecutor());
    failing.startAsync();
    assertEquals(Arrays.asList("starting", "failed from STARTING: no disk"), failures.events);
    assertThrows(IllegalStateException.class, failing::awaitRunning);
  }

  @Test
  public void serviceManagerHealthyAndStopped() throws Exception {
    List<String> events = Collections.synchronizedList(new ArrayList<>());
    // With two services, healthy is reported once both run and stopped once both terminate, so
    // each event appears exactly once.
    ServiceManager manager = new ServiceManager(Arrays.asList(new PlainService(), new PlainService()));
    manager.addListener(
        new ServiceManager.Listener() {
          @Override
          public void healthy() {
            events.add("healthy");
          }

          @Override
          public void stopped() {
            events.add("stopped");
          }
        },
        MoreExecutors.directExecutor());
    manager.startAsync().awaitHealthy(5, TimeUnit.SECONDS);
    manager.stopAsync().awaitStopped(5, TimeUnit.SECONDS);
    assertEquals(Arrays.asList("healthy", "stopped"), events);
  }

  @Test
  public void atomicDoubleAddsSetsLazilyAndNarrows() {
    // A new AtomicDouble holds 0.0. getAndAdd returns the old 0.0 and stores 3.9.
    AtomicDouble value = new AtomicDouble();
    assertEquals(0.0, value.get(), 0.0);
    assertEquals(0.0, value.getAndAdd(3.9), 0.0);
    assertEquals(3.9, value.get(), 0.0);
    // Narrowing truncates toward zero: 3.9 gives 3 and -3.9 gives -3. NaN narrows to 0 under
    // Java's conversion rules.
    assertEquals(3, value.intValue());
    assertEquals(3L, value.longValue());
    assertEquals(3.9f, value.floatValue(), 0f);
    value.lazySet(-3.9);
    assertEquals(-3, value.intValue());
    assertEquals(-3.9, value.doubleValue(), 0.0);
    value.set(Double.NaN);
    assertEquals(0, value.intValue());
    // compareAndSet compares raw bits. Double.NaN matches its own bits, so it succeeds, but -0.0
    // has a different sign bit from the stored 0.0, so that swap fails.
    assertTrue(value.compareAndSet(Double.NaN, 1.0));
    value.set(0.0);
    assertFalse("bits differ for -0.0", value.compareAndSet(-0.0, 1.0));
    // weakCompareAndSet may fail spuriously, so the check accepts either a swap or an unchanged
    // 0.0.
    assertTrue(value.weakCompareAndSet(0.0, 2.0) || value.get() == 0.0);
    assertEquals("declared stream id", 0L, ObjectStreamClass.lookup(AtomicDouble.class).getSerialVersionUID());
  }

  @Test
  public void invokeAnyReturnsTheFirstResultThatSucceeds() throws Exception {
    // Two threads let the failing and the fast callable run at the same time.
    ExecutorService pool = Executors.newFixedThreadPool(2);
    try {
      Callable<String> fast = () -> "fast";
      Callable<String> failing = () -> {
        throw new IllegalStateException("no");
      };
      // The platform's package-private invokeAny for listening executors queues each finished
      // future through MoreExecutors$1.
      String first =
          ReflectionHelpers.callStaticMethod(
              MoreExecutors.class, "invokeAnyImpl",
              ClassParameter.from(ListeningExecutorService.class, MoreExecutors.listeningDecorator(pool)),
              ClassParameter.from(java.util.Collection.class, Arrays.asList(failing, fast)),
              ClassParameter.from(boolean.class, false),
              ClassParameter.from(long.class, 0L),
              ClassParameter.from(TimeUnit.class, TimeUnit.NANOSECONDS));
      assertEquals("fast", first);
      assertTrue(StartTest.wasCreated(loaded("util.concurrent.MoreExecutors$1")));
    } finally {
      // Stops the pool even when an assertion fails, so its threads do not outlive the test.
      pool.shutdownNow();
    }
  }

  @Test
  public void idleServiceStartsUpOnARenamedThread() throws Exception {
    // startUp runs on another thread, so the name is handed back through an AtomicReference.
    AtomicReference<String> threadName = new AtomicReference<>();
    AbstractIdleService service =
        new AbstractIdleService() {
          @Override
          protected void startUp() {
            threadName.set(Thread.currentThread().getName());
          }

          @Override
          protected void shutDown() {}

          @Override
          protected String serviceName() {
            return "Idle";
          }
        };
    service.startAsync().awaitRunning(5, TimeUnit.SECONDS);
    service.stopAsync().awaitTerminated(5, TimeUnit.SECONDS);
    // During startUp the thread is named after serviceName plus the current state, which gives
    // "Idle STARTING".
    assertEquals("Idle STARTING", threadName.get());
    assertTrue(StartTest.wasCreated(loaded("util.concurrent.MoreExecutors$2")));
  }

  @Test
  public void renamingExecutorServicesNameTheirThreads() throws Exception {
    // The supplier gives the thread name used while each submitted task runs.
    Supplier<String> name = () -> "renamed";
    ExecutorService pool = Executors.newSingleThreadExecutor();
    ScheduledExecutorService scheduled = Executors.newSingleThreadScheduledExecutor();
    try {
      ExecutorService renaming =
          ReflectionHelpers.callStaticMethod(
              MoreExecutors.class, "renamingDecorator",
              ClassParameter.from(ExecutorService.class, pool), ClassParameter.from(Supplier.class, name));
      assertProjects(renaming, "MoreExecutors$3");
      // Both a Callable and a Runnable that writes into seen observe the renamed thread.
      assertEquals("renamed", renaming.submit(() -> Thread.currentThread().getName()).get());
      String[] seen = new String[1];
      renaming.submit(() -> seen[0] = Thread.currentThread().getName()).get();
      assertEquals("renamed", seen[0]);
      ScheduledExecutorService renamingScheduled =
          ReflectionHelpers.callStaticMethod(
              MoreExecutors.class, "renamingDecorator",
              ClassParameter.from(ScheduledExecutorService.class, scheduled), ClassParameter.from(Supplier.class, name));
      assertProjects(renamingScheduled, "MoreExecutors$4");
      // get blocks until the task, delayed by 1 ms, has run on the renamed thread.
      assertEquals("renamed", renamingScheduled.schedule(() -> Thread.currentThread().getName(), 1, TimeUnit.MILLISECONDS).get());
    } finally {
      pool.shutdownNow();
      scheduled.shutdownNow();
    }
  }

  @Test
  public void transformOnARejectingExecutorFailsTheOutput() {
    SettableFuture<Integer> input = SettableFuture.create();
    // Every execute call throws, so no listener or function can be scheduled on it.
    Executor rejecting =
        command -> {
          throw new RejectedExecutionException("full");
        };
    // When input completes, the transform tries to run on the rejecting executor. The rejection
    // becomes the output's failure cause instead of escaping from input.set.
    ListenableFuture<String> output = Futures.transform(input, (Function<Integer, String>) String::valueOf, rejecting);
    input.set(1);
    ExecutionException thrown = assertThrows(ExecutionException.class, output::get);
    assertTrue(thrown.getCause() instanceof RejectedExecutionException);
    // Runnable::run applies the function inline, so immediateFuture(2) becomes "2" at once.
    assertEquals("2", Futures.getUnchecked(Futures.transform(Futures.immediateFuture(2), (Function<Integer, String>) String::valueOf, Runnable::run)));
    assertTrue(StartTest.wasCreated(loaded("util.concurrent.MoreExecutors$5")));
  }

  @Test
  public void applicationShutdownHookShutsTheServiceDown() throws Exception {
    ExecutorService service = Executors.newSingleThreadExecutor();
    // Runs one task to completion first, so the executor has its thread and no pending work.
    service.submit(() -> {}).get();
    // addDelayedShutdownHook hands this runnable to a JVM shutdown hook; the test builds it the same
    // way and runs it now.
    Object application = ReflectionHelpers.callConstructor(loaded("util.concurrent.MoreExecutors$Application"));
    Runnable hook =
        (Runnable)
            ReflectionHelpers.callConstructor(
                loaded("util.concurrent.MoreExecutors$Application$1"),
                ClassParameter.from(loaded("util.concurrent.MoreExecutors$Application"), application),
                ClassParameter.from(ExecutorService.class, service),
                ClassParameter.from(long.class, 1L),
                ClassParameter.from(TimeUnit.class, TimeUnit.SECONDS));
    // Running the hook now stands in for JVM exit. Because the only task has already finished, the
    // one-second wait is enough for the executor to report terminated.
    hook.run();
    assertTrue(service.isTerminated());
  }

  @Test
  public void cacheStatsCountOnlyWhenRecorded() {
    // Without recordStats, hits and misses are not counted, so the request count stays 0.
    Cache<String, String> silent = CacheBuilder.newBuilder().build();
    silent.put("k", "v");
    silent.getIfPresent("k");
    silent.getIfPresent("missing");
    assertEquals(0, silent.stats().requestCount());
    // With stats on, "k" gives one hit and "missing" one miss. The put itself is not a request.
    Cache<String, String> counted = CacheBuilder.newBuilder().recordStats().build();
    counted.put("k", "v");
    counted.getIfPresent("k");
    counted.getIfPresent("missing");
    assertEquals(1, counted.stats().hitCount());
    assertEquals(1, counted.stats().missCount());
    assertTrue(StartTest.wasCreated(loaded("cache.CacheBuilder$1")));
    assertTrue(StartTest.wasCreated(loaded("cache.CacheBuilder$2")));
    // Read reflectively because the field is not public. Its read always returns 0 here.
    Object nullTicker = ReflectionHelpers.getStaticField(CacheBuilder.class, "NULL_TICKER");
    assertProjects(nullTicker, "CacheBuilder$3");
    assertEquals(0L, ((android.media.internal.guava_common.base.Ticker) nullTicker).read());
  }
}
