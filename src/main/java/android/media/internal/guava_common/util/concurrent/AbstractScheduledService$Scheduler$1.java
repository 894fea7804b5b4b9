/*
 * Schedules a task with a fixed delay between runs: schedule passes the task, initialDelay, delay
 * and unit to ScheduledExecutorService.scheduleWithFixedDelay and wraps the returned future in a
 * FutureAsCancellable. The constructor and schedule do not run their bodies directly; they go
 * through invokeConstructor and invokeSchedule, which build a Robolectric call site once via
 * InvokeDynamicSupport.bootstrap and then invoke its current target. Every lookup result or
 * linkage failure is stored in one slot of the shared Linkage.cells array, numbered 0 to 6, so
 * later calls reuse it. $$robo$init fills __robo_data__ per instance through a separate call site
 * bootstrapped by bootstrapInit.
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

public class AbstractScheduledService$Scheduler$1 extends AbstractScheduledService.Scheduler implements ShadowedObject {
  private void $$robo$$android_media_internal_guava_common_util_concurrent_AbstractScheduledService_Scheduler_1$__constructor__(final long initialDelay, final long delay, final TimeUnit unit) {
  }

  /**
   * Runs the task repeatedly, each run starting delay units after the previous one ends, with the
   * first run after initialDelay; for example initialDelay 0, delay 5, unit SECONDS runs at once
   * and then 5 seconds after each completion. It is reached only as the handle resolved by
   * scheduleHandle and bound into the call site in invokeSchedule.
   */
  private final AbstractScheduledService.Cancellable $$robo$$android_media_internal_guava_common_util_concurrent_AbstractScheduledService_Scheduler_1$schedule(AbstractService service, ScheduledExecutorService executor, Runnable task) {
    return new AbstractScheduledService.FutureAsCancellable(executor.scheduleWithFixedDelay(task, initialDelay, delay, unit));
  }

  private void __constructor__(final long initialDelay, final long delay, final TimeUnit unit) { $$robo$$android_media_internal_guava_common_util_concurrent_AbstractScheduledService_Scheduler_1$__constructor__(initialDelay, delay, unit); }

  /**
   * The fields are assigned before $$robo$init and invokeConstructor, so anything reached through
   * either call site already sees initialDelay, delay and unit set.
   */
  AbstractScheduledService$Scheduler$1(long initialDelay,long delay,TimeUnit unit) { super(null);
    this.initialDelay = initialDelay;
    this.delay = delay;
    this.unit = unit;
    // Filling __robo_data__ first means the instance already carries its data when it is handed to
    // the constructor call site on the next line.
    $$robo$init();
invokeConstructor(this, initialDelay, delay, unit);
  }

  /**
   * Delegates to invokeSchedule, so the fixed-delay body runs through whatever target the
   * bootstrapped call site currently holds.
   */
  @Override
  public AbstractScheduledService.Cancellable schedule(AbstractService service, ScheduledExecutorService executor, Runnable task) { return invokeSchedule(this, service, executor, task); }

  /**
   * Wait before the first run, measured in unit.
   */
  long initialDelay;

  /**
   * Gap between the end of one run and the start of the next, measured in unit.
   */
  long delay;

  /**
   * Time unit for both initialDelay and delay.
   */
  TimeUnit unit;

  /**
   * Sets only __robo_data__: initialDelay and delay stay 0 and unit stays null.
   */
  public AbstractScheduledService$Scheduler$1() { $$robo$init(); }


/**
 * Per-instance data returned by the initializing call site; null until $$robo$init has run.
 */
public Object __robo_data__;


  @Override
  protected void $$robo$init() {
    // Once data is present the call site is skipped, so repeated $$robo$init calls do not replace
    // it.
    if (__robo_data__ == null) {
      __robo_data__ = initializingSite(this);
    }
  }

  @Override
  public Object $$robo$getData() {
    return __robo_data__;
  }

/**
 * On first use builds the constructor call site from the bootstrap handle, the expected type with
 * the receiver first, the handle to the private empty body and caller hash 0, and caches the
 * result or error in cell 0.
 */
private static void invokeConstructor(AbstractScheduledService$Scheduler$1 $robo$target, long p0, long p1, TimeUnit p2) {
  {
    Linkage cached = Linkage.cells.get(0);
    if (cached == null) {
      try {
        MethodHandle bootstrap = bootstrapHandle();
        MethodType infoType = constructorType();
        MethodHandle original = constructorHandle();
        int callerHash = 0;
        Object site = Linkage.site(bootstrap, MethodHandles.lookup(), "__constructor__", infoType, original, callerHash);
        // keep returns whichever entry won the slot, so threads racing on the first call all use
        // the same call site.
        cached = Linkage.keep(0, site, null);
      } catch (LinkageError e) {
        // A linkage failure is cached as well, so every later call rethrows the same error instead
        // of retrying the bootstrap.
        cached = Linkage.keep(0, null, e);
      }
    }
    try {
      // get throws a cached LinkageError before any call site is touched.
      CallSite callSite = (CallSite) cached.get();
      MethodHandle invoker = callSite.getTarget();
      // invokeExact requires these static types to match constructorType exactly: receiver, long,
      // long, TimeUnit, returning void.
      invoker.invokeExact($robo$target, p0, p1, p2);
      return;
    } catch (Throwable $throw) {
      // pass rethrows any Throwable unchanged, checked ones included; its RuntimeException return
      // type only lets this throw statement compile.
      throw Linkage.pass($throw);
    }
  }
}

/**
 * Resolves InvokeDynamicSupport.bootstrap once into cell 1; a reflective failure is mapped by
 * Linkage.failure, cached, and thrown by get on this and every later call.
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
 * Signature bootstrap must have: lookup, name, type, target handle and int hash, returning a
 * CallSite.
 */
private static MethodType bootstrapType() {
  Class[] ptypes = {MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, int.class};
  return MethodType.methodType(CallSite.class, ptypes);
}

/**
 * Type of the constructor call site, with the instance as an explicit first parameter ahead of the
 * three constructor arguments.
 */
private static MethodType constructorType() {
  Class[] ptypes = {AbstractScheduledService$Scheduler$1.class, long.class, long.class, TimeUnit.class};
  return MethodType.methodType(void.class, ptypes);
}

/**
 * findSpecial binds the private body without virtual dispatch, with this class as the special
 * caller; the handle is cached in cell 2.
 */
private static MethodHandle constructorHandle() {
  {
    Linkage cached = Linkage.cells.get(2);
    if (cached == null) {
      try {
        MethodHandles.Lookup lookup = MethodHandles.lookup();
        MethodType spt = constructorSpecialType();
        Object probe = lookup.findSpecial(AbstractScheduledService$Scheduler$1.class, "$$robo$$android_media_internal_guava_common_util_concurrent_AbstractScheduledService_Scheduler_1$__constructor__", spt, AbstractScheduledService$Scheduler$1.class);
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
 * Has no receiver because findSpecial adds it as the leading parameter, giving a handle of
 * constructorType.
 */
private static MethodType constructorSpecialType() {
  Class[] ptypes = {long.class, long.class, TimeUnit.class};
  return MethodType.methodType(void.class, ptypes);
}

/**
 * Follows invokeConstructor, using cells 3 and 4 and returning the Cancellable produced by the
 * call site target.
 */
private static AbstractScheduledService.Cancellable invokeSchedule(AbstractScheduledService$Scheduler$1 $robo$target, AbstractService p0, ScheduledExecutorService p1, Runnable p2) {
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
  Class[] ptypes = {AbstractScheduledService$Scheduler$1.class, AbstractService.class, ScheduledExecutorService.class, Runnable.class};
  return MethodType.methodType(AbstractScheduledService.Cancellable.class, ptypes);
}

/**
 * Resolves the private fixed-delay scheduling body into cell 4 the same way constructorHandle
 * fills cell 2.
 */
private static MethodHandle scheduleHandle() {
  {
    Linkage cached = Linkage.cells.get(4);
    if (cached == null) {
      try {
        MethodHandles.Lookup lookup = MethodHandles.lookup();
        MethodType spt = scheduleSpecialType();
        Object probe = lookup.findSpecial(AbstractScheduledService$Scheduler$1.class, "$$robo$$android_media_internal_guava_common_util_concurrent_AbstractScheduledService_Scheduler_1$schedule", spt, AbstractScheduledService$Scheduler$1.class);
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
 * Builds the initializing call site through bootstrapInit with no target handle, caches it in cell
 * 5, and returns whatever object its target yields for the instance.
 */
private static Object initializingSite(AbstractScheduledService$Scheduler$1 $robo$target) {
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
 * Resolves InvokeDynamicSupport.bootstrapInit into cell 6; its signature lacks the handle and hash
 * that bootstrap takes.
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
  Class[] ptypes = {AbstractScheduledService$Scheduler$1.class};
  return MethodType.methodType(Object.class, ptypes);
}

// Caches each resolved call site or method handle, or the linkage error raised while resolving it.
private static final class Linkage {
  /**
   * Seven slots indexed 0 to 6 by the methods above, shared by every instance of this class.
   */
  static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);
  final Object value; final LinkageError error;
  Linkage(Object value, LinkageError error) { this.value = value; this.error = error; }
  /**
   * compareAndSet fills only an empty slot, so the first stored entry wins and later results are
   * discarded.
   */
  static Linkage keep(int cell, Object value, LinkageError error) {
    cells.compareAndSet(cell, null, new Linkage(value, error));
    return cells.get(cell);
  }
  Object get() { if (error != null) throw error; return value; }
  /**
   * Invokes bootstrap with the link arguments and accepts only a CallSite whose target type equals
   * link[2], the expected MethodType; Errors pass through and any other Throwable becomes a
   * BootstrapMethodError.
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
   * Requires a bootstrap taking a Lookup first and at least two parameters, invokes it, and
   * converts the result to the class in link[2] through an identity handle, so a result of the
   * wrong type fails and is wrapped in BootstrapMethodError.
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
   * A LinkageError cause is returned as is; otherwise IllegalAccessException maps to
   * IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to
   * NoSuchFieldError and anything else to IncompatibleClassChangeError, with the cause set to the
   * exception's cause or the exception itself.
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
   * The unchecked cast to T lets checked exceptions escape without a throws clause at call sites.
   */
  @SuppressWarnings("unchecked")
  static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
    throw (T) t;
  }
}

}
