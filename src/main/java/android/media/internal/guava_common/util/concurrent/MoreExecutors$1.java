/*
 * Wraps a blocking queue and a future in a Runnable whose run adds that future to that queue. The
 * constructor and run each delegate to a static invoke helper. On first use, that helper links a
 * CallSite through Robolectric's InvokeDynamicSupport, caches it in a slot of the nested Linkage
 * array and then invokes its target. The helper passes the bootstrap a handle to the matching
 * private $$robo$$ method. Each constructor calls $$robo$init so that __robo_data__ is filled
 * before any linked method runs.
 */
package android.media.internal.guava_common.util.concurrent;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.concurrent.BlockingQueue;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class MoreExecutors$1 implements Runnable, ShadowedObject {
  /**
   * Set only by the two-argument constructor; the no-argument constructor leaves it null.
   */
  BlockingQueue queue;
  /**
   * Added to queue on each run; since BlockingQueue rejects null elements, a null future makes
   * that add throw NullPointerException.
   */
  ListenableFuture future;

  /**
   * Forwards to the empty $$robo$$ constructor body; the slot-2 handle is looked up by the
   * $$robo$$ name, so it binds to that body and not to this method.
   */
  private void __constructor__(BlockingQueue queue, ListenableFuture future) {
    $$robo$$android_media_internal_guava_common_util_concurrent_MoreExecutors_1$__constructor__(queue, future);
  }

  MoreExecutors$1(BlockingQueue queue, ListenableFuture future) {
    // Fields are assigned directly here, before any linked call, so they hold their values by the
    // time the constructor call site runs.
    this.queue = queue;
    this.future = future;
    // Must come before invokeConstructor so __robo_data__ already exists when the linked
    // constructor target runs.
    $$robo$init();
    invokeConstructor(this, queue, future);
  }

  @Override
  public void run() {
    // Whatever the linked target throws reaches the caller unchanged, because invokeRun rethrows
    // through Linkage.pass.
    invokeRun(this);
  }

  public MoreExecutors$1() { $$robo$init(); }
  /**
   * Links and calls the initializing site at most once per instance; a second call, as from the
   * two-argument constructor, sees a non-null __robo_data__ and skips it.
   */
  protected void $$robo$init() {
    if (__robo_data__ == null) {
      __robo_data__ = invokeInitializing(this);
    }
  }
  public java.lang.Object $$robo$getData() { return __robo_data__; }
  public java.lang.Object __robo_data__;
  /**
   * Resolves slot 0 once and then invokes its target with this instance and the two constructor
   * arguments.
   */
  private static void invokeConstructor(MoreExecutors$1 $ins, BlockingQueue queue, ListenableFuture future) {
    java.lang.invoke.CallSite callSite;
    java.lang.invoke.MethodHandle _method_;
    
    Linkage _linkage_ = Linkage.cells.get(0);
    if (_linkage_ == null) {
      try {
        // Arguments reach the bootstrap in this order: lookup, name, site type, target handle, 0.
        // Linkage.site then checks the returned target against constructorType().
        _linkage_ =
            Linkage.keep(
                0,
                Linkage.site(
                    bootstrapHandle(),
                    MethodHandles.lookup(),
                    "__constructor__",
                    constructorType(),
                    constructorHandle(),
                    0),
                null);
      } catch (LinkageError _error_) {
        // A link failure is cached as well, so every later construction rethrows this same error
        // from get() without retrying the bootstrap.
        _linkage_ = Linkage.keep(0, null, _error_);
      }
    }
    // If slot 0 holds an error, get() throws it here and the target is never invoked.
    callSite = (CallSite) _linkage_.get();
    _method_ = callSite.getTarget();
    try {
      // invokeExact needs the exact static types (MoreExecutors$1, BlockingQueue,
      // ListenableFuture)void; passing the parameters with their declared types meets that.
      _method_.invokeExact($ins, queue, future);
    } catch (Throwable _throw_) {
      // pass always throws, so its return value is never used; writing throw lets the compiler see
      // that this path ends here.
      throw Linkage.pass(_throw_);
    }
    return;
  }

  /**
   * Slot 1 holds the bootstrap handle that both the constructor site (slot 0) and the run site
   * (slot 3) use.
   */
  private static java.lang.invoke.MethodHandle bootstrapHandle() {
    Linkage _linkage_ = Linkage.cells.get(1);
    if (_linkage_ == null) {
      try {
        _linkage_ =
            Linkage.keep(
                1,
                java.lang.invoke.MethodHandles.lookup()
                    .findStatic(
                        InvokeDynamicSupport.class, "bootstrap", (java.lang.invoke.MethodType) bootstrapType()),
                null);
      } catch (ReflectiveOperationException _error_) {
        // A failed reflective lookup is turned into the matching LinkageError, so get() can
        // rethrow it as an unchecked error.
        _linkage_ = Linkage.keep(1, null, Linkage.failure(_error_));
      } catch (LinkageError _error_) {
        _linkage_ = Linkage.keep(1, null, _error_);
      }
    }
    return (java.lang.invoke.MethodHandle) _linkage_.get();
  }

  /**
   * The five parameter types match the five values passed to Linkage.site for slots 0 and 3:
   * lookup, name, type, handle and int.
   */
  private static java.lang.invoke.MethodType bootstrapType() {
    Class<?>[] parameters = {
        java.lang.invoke.MethodHandles.Lookup.class,
        java.lang.String.class,
        java.lang.invoke.MethodType.class,
        java.lang.invoke.MethodHandle.class,
        int.class};
    return java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class, parameters);
  }

  /**
   * Includes the receiver as its first parameter, because the site is invoked statically with the
   * instance as an explicit argument.
   */
  private static java.lang.invoke.MethodType constructorType() {
    Class<?>[] parameters = {
        MoreExecutors$1.class, BlockingQueue.class, ListenableFuture.class};
    return java.lang.invoke.MethodType.methodType(void.class, parameters);
  }

  /**
   * findSpecial with this class as the special caller binds the private body without virtual
   * dispatch. Given the two-parameter type from constructorTargetType, the handle gains the
   * receiver and becomes (MoreExecutors$1, BlockingQueue, ListenableFuture)void, which equals
   * constructorType().
   */
  private static java.lang.invoke.MethodHandle constructorHandle() {
    Linkage _linkage_ = Linkage.cells.get(2);
    if (_linkage_ == null) {
      try {
        _linkage_ =
            Linkage.keep(
                2,
                java.lang.invoke.MethodHandles.lookup()
                    .findSpecial(
                        MoreExecutors$1.class,
                        "$$robo$$android_media_internal_guava_common_util_concurrent_MoreExecutors_1$__constructor__",
                        (java.lang.invoke.MethodType) constructorTargetType(),
                        MoreExecutors$1.class),
                null);
      } catch (ReflectiveOperationException _error_) {
        _linkage_ = Linkage.keep(2, null, Linkage.failure(_error_));
      } catch (LinkageError _error_) {
        _linkage_ = Linkage.keep(2, null, _error_);
      }
    }
    return (java.lang.invoke.MethodHandle) _linkage_.get();
  }

  /**
   * Leaves out the receiver; findSpecial adds it back.
   */
  private static java.lang.invoke.MethodType constructorTargetType() {
    Class<?>[] parameters = {BlockingQueue.class, ListenableFuture.class};
    return java.lang.invoke.MethodType.methodType(void.class, parameters);
  }

  /**
   * Works like invokeConstructor, but uses slot 3 and passes only the instance.
   */
  private static void invokeRun(MoreExecutors$1 $ins) {
    java.lang.invoke.CallSite callSite;
    java.lang.invoke.MethodHandle _method_;
    
    Linkage _linkage_ = Linkage.cells.get(3);
    if (_linkage_ == null) {
      try {
        _linkage_ =
            Linkage.keep(
                3,
                Linkage.site(
                    bootstrapHandle(),
                    MethodHandles.lookup(),
                    "run",
                    runSiteType(),
                    runHandle(),
                    0),
                null);
      } catch (LinkageError _error_) {
        _linkage_ = Linkage.keep(3, null, _error_);
      }
    }
    callSite = (CallSite) _linkage_.get();
    _method_ = callSite.getTarget();
    try {
      _method_.invokeExact($ins);
    } catch (Throwable _throw_) {
      throw Linkage.pass(_throw_);
    }
    return;
  }

  private static java.lang.invoke.MethodType runSiteType() {
    Class<?>[] parameters = {MoreExecutors$1.class};
    return java.lang.invoke.MethodType.methodType(void.class, parameters);
  }

  /**
   * runTargetType is ()void, so the resulting handle has type (MoreExecutors$1)void, which is what
   * runSiteType() requires.
   */
  private static java.lang.invoke.MethodHandle runHandle() {
    Linkage _linkage_ = Linkage.cells.get(4);
    if (_linkage_ == null) {
      try {
        _linkage_ =
            Linkage.keep(
                4,
                java.lang.invoke.MethodHandles.lookup()
                    .findSpecial(
                        MoreExecutors$1.class,
                        "$$robo$$android_media_internal_guava_common_util_concurrent_MoreExecutors_1$run",
                        (java.lang.invoke.MethodType) runTargetType(),
                        MoreExecutors$1.class),
                null);
      } catch (ReflectiveOperationException _error_) {
        _linkage_ = Linkage.keep(4, null, Linkage.failure(_error_));
      } catch (LinkageError _error_) {
        _linkage_ = Linkage.keep(4, null, _error_);
      }
    }
    return (java.lang.invoke.MethodHandle) _linkage_.get();
  }

  private static java.lang.invoke.MethodType runTargetType() {
    Class<?>[] parameters = {
    };
    return java.lang.invoke.MethodType.methodType(void.class, parameters);
  }

  /**
   * Unlike the other sites, this one uses bootstrapInit with only a lookup, a name and a type,
   * with no target handle. It returns the Object that becomes __robo_data__.
   */
  private static java.lang.Object invokeInitializing(MoreExecutors$1 $ins) {
    java.lang.invoke.CallSite callSite;
    Object _result_;
    java.lang.invoke.MethodHandle _method_;
    
    Linkage _linkage_ = Linkage.cells.get(5);
    if (_linkage_ == null) {
      try {
        _linkage_ =
            Linkage.keep(
                5,
                Linkage.site(
                    initializingBootstrapHandle(),
                    MethodHandles.lookup(),
                    "initializing",
                    initializingSiteType()),
                null);
      } catch (LinkageError _error_) {
        _linkage_ = Linkage.keep(5, null, _error_);
      }
    }
    callSite = (CallSite) _linkage_.get();
    _method_ = callSite.getTarget();
    try {
      // The result is held in an Object local so that invokeExact sees the return type Object, as
      // the site type (MoreExecutors$1)Object requires.
      _result_ = _method_.invokeExact($ins);
      return (java.lang.Object) _result_;
    } catch (Throwable _throw_) {
      throw Linkage.pass(_throw_);
    }
  }

  private static java.lang.invoke.MethodHandle initializingBootstrapHandle() {
    Linkage _linkage_ = Linkage.cells.get(6);
    if (_linkage_ == null) {
      try {
        _linkage_ =
            Linkage.keep(
                6,
                java.lang.invoke.MethodHandles.lookup()
                    .findStatic(
                        InvokeDynamicSupport.class, "bootstrapInit", (java.lang.invoke.MethodType) initializingBootstrapType()),
                null);
      } catch (ReflectiveOperationException _error_) {
        _linkage_ = Linkage.keep(6, null, Linkage.failure(_error_));
      } catch (LinkageError _error_) {
        _linkage_ = Linkage.keep(6, null, _error_);
      }
    }
    return (java.lang.invoke.MethodHandle) _linkage_.get();
  }

  private static java.lang.invoke.MethodType initializingBootstrapType() {
    Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
    return java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class, parameters);
  }

  private static java.lang.invoke.MethodType initializingSiteType() {
    Class<?>[] parameters = {MoreExecutors$1.class};
    return java.lang.invoke.MethodType.methodType(java.lang.Object.class, parameters);
  }

  // Per-slot cache of linked call sites and handles; the first stored result wins.
  private static final class Linkage {
    /**
     * One cell per linkage: 0 constructor site, 1 bootstrap handle, 2 constructor target, 3 run
     * site, 4 run target, 5 initializing site, 6 initializing bootstrap handle. A null cell means
     * that linkage has not been attempted yet.
     */
    static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells =
        new java.util.concurrent.atomic.AtomicReferenceArray<>(7);

    /**
     * Every keep call passes either a value with a null error or a null value with an error.
     */
    final Object value;
    final java.lang.LinkageError error;

    Linkage(Object value, java.lang.LinkageError error) {
      this.value = value;
      this.error = error;
    }

    /**
     * The compareAndSet only succeeds while the cell is null. The value returned is the one
     * actually stored, so two threads that race agree on the first result.
     */
    static Linkage keep(int index, Object value, java.lang.LinkageError error) {
      cells.compareAndSet(index, null, new Linkage(value, error));
      return cells.get(index);
    }

    Object get() {
      if (error != null) {
        throw error;
      }
      return value;
    }

    /**
     * arguments[2] is the requested MethodType. A bootstrap result that is not a CallSite, or
     * whose target type differs from that type, is rejected.
     */
    static Object site(java.lang.invoke.MethodHandle bootstrap, Object... arguments) {
      try {
        Object made = bootstrap.invokeWithArguments(arguments);
        if (!(made instanceof CallSite)) {
          throw new java.lang.ClassCastException();
        }
        if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
          throw new java.lang.invoke.WrongMethodTypeException();
        }
        return made;
      } catch (java.lang.Error _error) {
        // Errors, including LinkageError, pass through unchanged so callers can cache them.
        throw _error;
      } catch (java.lang.Throwable _throwable) {
        // Checked exceptions and runtime exceptions from the bootstrap are wrapped, so the
        // caller's catch of LinkageError still handles them.
        throw new java.lang.BootstrapMethodError(_throwable);
      }
    }

    static Object constant(java.lang.invoke.MethodHandle bootstrap, Object... arguments) {
      try {
        if ((bootstrap.type().parameterCount() < 2)
            || (bootstrap.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class)) {
          throw new java.lang.BootstrapMethodError();
        }
        return java.lang.invoke.MethodHandles.identity((java.lang.Class<?>) arguments[2])
            .invoke(bootstrap.invokeWithArguments(arguments));
      } catch (java.lang.Error _error) {
        throw _error;
      } catch (java.lang.Throwable _throwable) {
        throw new java.lang.BootstrapMethodError(_throwable);
      }
    }

    /**
     * Example: a NoSuchMethodException with no cause becomes a NoSuchMethodError whose cause is
     * that exception. An exception whose cause is already a LinkageError yields that cause as-is.
     * Any other type falls back to IncompatibleClassChangeError.
     */
    static java.lang.LinkageError failure(java.lang.ReflectiveOperationException _exception_) {
      if (_exception_.getCause() instanceof java.lang.LinkageError) {
        return (java.lang.LinkageError) _exception_.getCause();
      }
      java.lang.LinkageError _error_ = new java.lang.IncompatibleClassChangeError(_exception_.getMessage());
      if (_exception_ instanceof java.lang.IllegalAccessException) {
        _error_ = new java.lang.IllegalAccessError(_exception_.getMessage());
      }
      if (_exception_ instanceof java.lang.NoSuchMethodException) {
        _error_ = new java.lang.NoSuchMethodError(_exception_.getMessage());
      }
      if (_exception_ instanceof java.lang.NoSuchFieldException) {
        _error_ = new java.lang.NoSuchFieldError(_exception_.getMessage());
      }
      _error_.initCause(_exception_.getCause() == null ? _exception_ : _exception_.getCause());
      return _error_;
    }

    /**
     * The unchecked cast to T lets a checked Throwable escape without being wrapped or declared.
     */
    static <T extends java.lang.Throwable> RuntimeException pass(java.lang.Throwable _throwable_)
        throws T {
      throw (T) _throwable_;
    }
  }
  private void $$robo$$android_media_internal_guava_common_util_concurrent_MoreExecutors_1$__constructor__(BlockingQueue queue, ListenableFuture future) {
  }


  /**
   * Target of slot 4. BlockingQueue.add throws IllegalStateException when a capacity-bounded queue
   * is full, and that exception reaches the caller of run.
   */
  private final void $$robo$$android_media_internal_guava_common_util_concurrent_MoreExecutors_1$run() {
      queue.add(future);
  }

}
