/*
 * Schedules a task at a fixed rate: schedule passes the task, initialDelay, period and unit to
 * ScheduledExecutorService.scheduleAtFixedRate and wraps the returned future in a
 * FutureAsCancellable. The constructor and schedule run their bodies only through
 * invokeConstructor and invokeSchedule, which bootstrap a Robolectric call site once via
 * InvokeDynamicSupport.bootstrap and then call its current target. Each resolved handle, call site
 * or linkage failure lives in one of seven slots of Linkage.cells, so bootstrapping happens on the
 * first call only. $$robo$init sets __robo_data__ per instance through a call site bootstrapped by
 * bootstrapInit.
 */
package android.media.internal.guava_common.util.concurrent;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class AbstractScheduledService$Scheduler$2 extends AbstractScheduledService.Scheduler implements ShadowedObject {
  private void $$robo$$android_media_internal_guava_common_util_concurrent_AbstractScheduledService_Scheduler_2$__constructor__(final long initialDelay, final long period, final TimeUnit unit) {
  }

  /**
   * Starts runs at fixed times measured from the first: with initialDelay 1, period 10, unit
   * MILLISECONDS runs begin at 1, 11, 21 ms and so on, and a run that overruns delays the next
   * rather than overlapping it. Reached only as the handle bound by scheduleHandle into the call
   * site of invokeSchedule.
   */
  private final AbstractScheduledService.Cancellable $$robo$$android_media_internal_guava_common_util_concurrent_AbstractScheduledService_Scheduler_2$schedule(AbstractService service, ScheduledExecutorService executor, Runnable task) {
    return new AbstractScheduledService.FutureAsCancellable(executor.scheduleAtFixedRate(task, initialDelay, period, unit));
  }

  private void __constructor__(final long initialDelay, final long period, final TimeUnit unit) { $$robo$$android_media_internal_guava_common_util_concurrent_AbstractScheduledService_Scheduler_2$__constructor__(initialDelay, period, unit); }

  /**
   * Assigning the fields before $$robo$init and invokeConstructor means either call site target
   * sees initialDelay, period and unit already set.
   */
  AbstractScheduledService$Scheduler$2(long initialDelay,long period,TimeUnit unit) { super(null);
    this.initialDelay = initialDelay;
    this.period = period;
    this.unit = unit;
    // Data is set before the instance reaches the constructor call site on the next line.
    $$robo$init();
invokeConstructor(this, initialDelay, period, unit);
  }

  /**
   * Delegates to invokeSchedule, so the fixed-rate body runs through the target currently held by
   * the bootstrapped call site.
   */
  @Override
  public AbstractScheduledService.Cancellable schedule(AbstractService service, ScheduledExecutorService executor, Runnable task) { return invokeSchedule(this, service, executor, task); }

  /**
   * Wait before the first run, in unit.
   */
  long initialDelay;

  /**
   * Time between the starts of consecutive runs, in unit.
   */
  long period;

  /**
   * Time unit shared by initialDelay and period.
   */
  TimeUnit unit;

  /**
   * Sets only __robo_data__; initialDelay and period remain 0 and unit remains null.
   */
  public AbstractScheduledService$Scheduler$2() { $$robo$init(); }


/**
 * Instance data from the initializing call site, null until $$robo$init runs.
 */
public Object __robo_data__;


  @Override
  protected void $$robo$init() {
    // Skips the call site once data exists, so a second $$robo$init call keeps the first result.
    if (__robo_data__ == null) {
      __robo_data__ = initializingSite(this);
    }
  }

  @Override
  public Object $$robo$getData() {
    return __robo_data__;
  }

/**
 * First call assembles the constructor call site from the bootstrap handle, the receiver-first
 * type, the handle to the private empty body and caller hash 0; the result or error goes into cell
 * 0.
 */
private static void invokeConstructor(AbstractScheduledService$Scheduler$2 $robo$target, long p0, long p1, TimeUnit p2) {
  {
    Linkage cached = Linkage.cells.get(0);
    if (cached == null) {
      try {
        MethodHandle bootstrap = bootstrapHandle();
        MethodType infoType = constructorType();
        MethodHandle original = constructorHandle();
        int callerHash = 0;
        Object site = Linkage.site(bootstrap, MethodHandles.lookup(), "__constructor__", infoType, original, callerHash);
        // keep hands back the entry that won the slot, so concurrent first callers share one call
        // site.
        cached = Linkage.keep(0, site, null);
      } catch (LinkageError e) {
        // Caching the failure makes every later construction rethrow the same error without
        // bootstrapping again.
        cached = Linkage.keep(0, null, e);
      }
    }
    try {
      // get throws a cached LinkageError before any call site is used.
      CallSite callSite = (CallSite) cached.get();
      MethodHandle invoker = callSite.getTarget();
      // invokeExact needs the exact types of constructorType here: receiver, long, long, TimeUnit,
      // returning void.
      invoker.invokeExact($robo$target, p0, p1, p2);
      return;
    } catch (Throwable $throw) {
      // pass rethrows the Throwable as is, checked or not; the RuntimeException return type exists
      // only so the throw compiles.
      throw Linkage.pass($throw);
    }
  }
}

/**
 * Looks up InvokeDynamicSupport.bootstrap once into cell 1; reflective failures are mapped by
 * Linkage.failure, cached, and thrown by get on each call.
 */
private static MethodHandle bootstrapHandle() {
  {
    Linkage cached = Linkage.cells.get(1);
    if (cached == null) {
      try {
        Object probe = MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType());
        cached = Linkage.keep(1, probe, null);
      } catch (ReflectiveOperationException e) {
        cached = Linkage.keep(1, null, Linkage.failure(e));
      } catch (LinkageError e) {
        cached = Linkage.keep(1, null, e);
      }
    }
    return (MethodHandle) cached.get();
  }
}

/**
 * Required bootstrap signature: lookup, name, type, target handle and int hash, returning a
 * CallSite.
 */
private static MethodType bootstrapType() {
  Class[] ptypes = {MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, int.class};
  return MethodType.methodType(CallSite.class, ptypes);
}

/**
 * Constructor call site type, with the instance as an explicit leading parameter before the three
 * arguments.
 */
private static MethodType constructorType() {
  Class[] ptypes = {AbstractScheduledService$Scheduler$2.class, long.class, long.class, TimeUnit.class};
  return MethodType.methodType(void.class, ptypes);
}

/**
 * findSpecial binds the private body non-virtually with this class as special caller and caches
 * the handle in cell 2.
 */
private static MethodHandle constructorHandle() {
  {
    Linkage cached = Linkage.cells.get(2);
    if (cached == null) {
      try {
        MethodHandles.Lookup lookup = MethodHandles.lookup();
        MethodType spt = constructorSpecialType();
        Object probe = lookup.findSpecial(AbstractScheduledService$Scheduler$2.class, "$$robo$$android_media_internal_guava_common_util_concurrent_AbstractScheduledService_Scheduler_2$__constructor__", spt, AbstractScheduledService$Scheduler$2.class);
        cached = Linkage.keep(2, probe, null);
      } catch (ReflectiveOperationException e) {
        cached = Linkage.keep(2, null, Linkage.failure(e));
      } catch (LinkageError e) {
        cached = Linkage.keep(2, null, e);
      }
    }
    return (MethodHandle) cached.get();
  }
}

/**
 * Omits the receiver because findSpecial prepends it, which produces a handle of constructorType.
 */
private static MethodType constructorSpecialType() {
  Class[] ptypes = {long.class, long.class, TimeUnit.class};
  return MethodType.methodType(void.class, ptypes);
}

/**
 * Mirrors invokeConstructor with cells 3 and 4, returning the Cancellable the call site target
 * produces.
 */
private static AbstractScheduledService.Cancellable invokeSchedule(AbstractScheduledService$Scheduler$2 $robo$target, AbstractService p0, ScheduledExecutorService p1, Runnable p2) {
  {
    Linkage cached = Linkage.cells.get(3);
    if (cached == null) {
      try {
        MethodHandle bootstrap = bootstrapHandle();
        MethodType infoType = scheduleType();
        MethodHandle original = scheduleHandle();
        int callerHash = 0;
        Object site = Linkage.site(bootstrap, MethodHandles.lookup(), "schedule", infoType, original, callerHash);
        cached = Linkage.keep(3, site, null);
      } catch (LinkageError e) {
        cached = Linkage.keep(3, null, e);
      }
    }
    try {
      CallSite callSite = (CallSite) cached.get();
      MethodHandle invoker = callSite.getTarget();
      return (AbstractScheduledService.Cancellable) invoker.invokeExact($robo$target, p0, p1, p2);
    } catch (Throwable $throw) {
      throw Linkage.pass($throw);
    }
  }
}

private static MethodType scheduleType() {
  Class[] ptypes = {AbstractScheduledService$Scheduler$2.class, AbstractService.class, ScheduledExecutorService.class, Runnable.class};
  return MethodType.methodType(AbstractScheduledService.Cancellable.class, ptypes);
}

/**
 * Resolves the private fixed-rate scheduling body into cell 4, as constructorHandle does for cell
 * 2.
 */
private static MethodHandle scheduleHandle() {
  {
    Linkage cached = Linkage.cells.get(4);
    if (cached == null) {
      try {
        MethodHandles.Lookup lookup = MethodHandles.lookup();
        MethodType spt = scheduleSpecialType();
        Object probe = lookup.findSpecial(AbstractScheduledService$Scheduler$2.class, "$$robo$$android_media_internal_guava_common_util_concurrent_AbstractScheduledService_Scheduler_2$schedule", spt, AbstractScheduledService$Scheduler$2.class);
        cached = Linkage.keep(4, probe, null);
      } catch (ReflectiveOperationException e) {
        cached = Linkage.keep(4, null, Linkage.failure(e));
      } catch (LinkageError e) {
        cached = Linkage.keep(4, null, e);
      }
    }
    return (MethodHandle) cached.get();
  }
}

private static MethodType scheduleSpecialType() {
  Class[] ptypes = {AbstractService.class, ScheduledExecutorService.class, Runnable.class};
  return MethodType.methodType(AbstractScheduledService.Cancellable.class, ptypes);
}

/**
 * Bootstraps the initializing call site through bootstrapInit with no target handle, caches it in
 * cell 5, and returns the object its target yields for the instance.
 */
private static Object initializingSite(AbstractScheduledService$Scheduler$2 $robo$target) {
  {
    Linkage cached = Linkage.cells.get(5);
    if (cached == null) {
      try {
        MethodHandle bootstrap = bootstrapInitHandle();
        MethodType infoType = initializingType();
        Object site = Linkage.site(bootstrap, MethodHandles.lookup(), "initializing", infoType);
        cached = Linkage.keep(5, site, null);
      } catch (LinkageError e) {
        cached = Linkage.keep(5, null, e);
      }
    }
    try {
      CallSite callSite = (CallSite) cached.get();
      MethodHandle invoker = callSite.getTarget();
      Object result = invoker.invokeExact($robo$target);
      return (Object) result;
    } catch (Throwable $throw) {
      throw Linkage.pass($throw);
    }
  }
}

/**
 * Looks up InvokeDynamicSupport.bootstrapInit into cell 6; unlike bootstrap it takes no handle or
 * hash.
 */
private static MethodHandle bootstrapInitHandle() {
  {
    Linkage cached = Linkage.cells.get(6);
    if (cached == null) {
      try {
        Object probe = MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", bootstrapInitType());
        cached = Linkage.keep(6, probe, null);
      } catch (ReflectiveOperationException e) {
        cached = Linkage.keep(6, null, Linkage.failure(e));
      } catch (LinkageError e) {
        cached = Linkage.keep(6, null, e);
      }
    }
    return (MethodHandle) cached.get();
  }
}

private static MethodType bootstrapInitType() {
  Class[] ptypes = {MethodHandles.Lookup.class, String.class, MethodType.class};
  return MethodType.methodType(CallSite.class, ptypes);
}

private static MethodType initializingType() {
  Class[] ptypes = {AbstractScheduledService$Scheduler$2.class};
  return MethodType.methodType(Object.class, ptypes);
}

// Caches each resolved call site or method handle, or the linkage error raised while resolving it.
private static final class Linkage {
  /**
   * One slot per cached lookup, indexed 0 to 6 above and shared across all instances of this
   * class.
   */
  static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);
  final Object value; final LinkageError error;
  Linkage(Object value, LinkageError error) { this.value = value; this.error = error; }
  /**
   * compareAndSet writes only into an empty slot, so the first entry stored wins and any later one
   * is thrown away.
   */
  static Linkage keep(int cell, Object value, LinkageError error) {
    cells.compareAndSet(cell, null, new Linkage(value, error));
    return cells.get(cell);
  }
  Object get() { if (error != null) throw error; return value; }
  /**
   * Calls bootstrap with the link arguments and accepts only a CallSite whose target type equals
   * link[2]; Errors are rethrown and other Throwables wrapped in BootstrapMethodError.
   */
  static Object site(MethodHandle bootstrap, Object... link) {
    try {
      Object result = bootstrap.invokeWithArguments(link);
      if (!(result instanceof CallSite)) throw new ClassCastException();
      if (!((CallSite) result).getTarget().type().equals(link[2])) throw new WrongMethodTypeException();
      return result;
    } catch (Error error) {
      throw error;
    } catch (Throwable e) {
      throw new BootstrapMethodError(e);
    }
  }
  /**
   * Demands a bootstrap whose first parameter is a Lookup and that takes at least two parameters,
   * then converts its result to the class in link[2] via an identity handle, so a wrongly typed
   * result ends as BootstrapMethodError.
   */
  static Object constant(MethodHandle bootstrap, Object... link) {
    try {
      if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
      Object result = bootstrap.invokeWithArguments(link);
      return MethodHandles.identity((Class) link[2]).invoke(result);
    } catch (Error error) {
      throw error;
    } catch (Throwable e) {
      throw new BootstrapMethodError(e);
    }
  }
  /**
   * Returns a LinkageError cause unchanged; otherwise picks IllegalAccessError, NoSuchMethodError
   * or NoSuchFieldError by exception type, defaulting to IncompatibleClassChangeError, with the
   * cause set to the exception's own cause or to the exception.
   */
  static LinkageError failure(ReflectiveOperationException e) {
    if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
    LinkageError error = new IncompatibleClassChangeError(e.getMessage());
    if (e instanceof IllegalAccessException) error = new IllegalAccessError(e.getMessage());
    if (e instanceof NoSuchMethodException) error = new NoSuchMethodError(e.getMessage());
    if (e instanceof NoSuchFieldException) error = new NoSuchFieldError(e.getMessage());
    error.initCause(e.getCause() == null ? e : e.getCause());
    return error;
  }
  /**
   * Casting to the unchecked T lets checked exceptions leave callers that declare no throws
   * clause.
   */
  @SuppressWarnings("unchecked")
  static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
    throw (T) t;
  }
}

}
