/*
 * Wraps a delegate Executor and a Supplier. Each execute call wraps the command with
 * Callables.threadRenaming and hands the result to the delegate. The constructor and execute go
 * through static invoke helpers. On first use, those helpers link a CallSite via Robolectric's
 * InvokeDynamicSupport, store it in a slot of the nested Linkage array and invoke its target. The
 * bootstrap receives a handle to the private $$robo$$ method with the matching name. Both
 * constructors run $$robo$init first, so __robo_data__ is set before any linked body.
 */
package android.media.internal.guava_common.util.concurrent;

import android.media.internal.guava_common.base.Supplier;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.concurrent.Executor;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class MoreExecutors$2 implements Executor, ShadowedObject {
  /**
   * Receives every wrapped command; stays null after the no-argument constructor.
   */
  Executor executor;
  /**
   * Passed along with each command to Callables.threadRenaming; it is never read anywhere else
   * here.
   */
  Supplier nameSupplier;

  /**
   * Forwards to the empty $$robo$$ constructor body; slot 2 binds that body by its $$robo$$ name,
   * not this method.
   */
  private void __constructor__(Executor executor, Supplier nameSupplier) {
    $$robo$$android_media_internal_guava_common_util_concurrent_MoreExecutors_2$__constructor__(executor, nameSupplier);
  }

  MoreExecutors$2(Executor executor, Supplier nameSupplier) {
    // Stored before $$robo$init and the linked constructor, so both fields already hold the
    // caller's values when that site runs.
    this.executor = executor;
    this.nameSupplier = nameSupplier;
    // Placed ahead of invokeConstructor so the per-instance data exists before the linked
    // constructor target runs.
    $$robo$init();
    invokeConstructor(this, executor, nameSupplier);
  }

  @Override
  public void execute(Runnable runnable) {
    // Throwables from the delegate executor or from the wrapping come back through invokeExecute
    // unchanged.
    invokeExecute(this, runnable);
  }

  public MoreExecutors$2() { $$robo$init(); }
  /**
   * Fills __robo_data__ at most once; a second call on the same instance finds the field non-null
   * and does nothing.
   */
  protected void $$robo$init() {
    if (__robo_data__ == null) {
      __robo_data__ = invokeInitializing(this);
    }
  }
  public java.lang.Object $$robo$getData() { return __robo_data__; }
  public java.lang.Object __robo_data__;
  /**
   * Looks up slot 0, links it through the shared bootstrap on first use, then invokes its target
   * with the instance, executor and nameSupplier.
   */
  private static void invokeConstructor(MoreExecutors$2 $ins, Executor executor, Supplier nameSupplier) {
    java.lang.invoke.CallSite callSite;
    java.lang.invoke.MethodHandle _method_;
    
    Linkage _linkage_ = Linkage.cells.get(0);
    if (_linkage_ == null) {
      try {
        // Linkage.site gets lookup, name, site type, target handle and 0, in that order. It
        // rejects a result whose target type differs from constructorType().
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
        // The error is stored in slot 0, so later constructions fail fast with the same
        // LinkageError instead of bootstrapping again.
        _linkage_ = Linkage.keep(0, null, _error_);
      }
    }
    callSite = (CallSite) _linkage_.get();
    _method_ = callSite.getTarget();
    try {
      // The argument types (MoreExecutors$2, Executor, Supplier) and the void result must match
      // the site type exactly, or invokeExact throws WrongMethodTypeException.
      _method_.invokeExact($ins, executor, nameSupplier);
    } catch (Throwable _throw_) {
      // pass never returns; the throw keyword only tells the compiler that this branch ends.
      throw Linkage.pass(_throw_);
    }
    return;
  }

  /**
   * The handle in slot 1 serves both the constructor site and the execute site, so whichever links
   * first also resolves it for the other.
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
        // A ReflectiveOperationException is converted through Linkage.failure, so get() rethrows
        // it as an unchecked LinkageError.
        _linkage_ = Linkage.keep(1, null, Linkage.failure(_error_));
      } catch (LinkageError _error_) {
        _linkage_ = Linkage.keep(1, null, _error_);
      }
    }
    return (java.lang.invoke.MethodHandle) _linkage_.get();
  }

  /**
   * Mirrors the five values handed to Linkage.site for slots 0 and 3: Lookup, String, MethodType,
   * MethodHandle and int.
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
   * Starts with the receiver type, because the static helpers pass the instance as an explicit
   * first argument.
   */
  private static java.lang.invoke.MethodType constructorType() {
    Class<?>[] parameters = {
        MoreExecutors$2.class, Executor.class, Supplier.class};
    return java.lang.invoke.MethodType.methodType(void.class, parameters);
  }

  /**
   * findSpecial with this class as caller targets the private body exactly. Starting from the
   * (Executor, Supplier)void type, it prepends the receiver to give (MoreExecutors$2, Executor,
   * Supplier)void, matching constructorType().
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
                        MoreExecutors$2.class,
                        "$$robo$$android_media_internal_guava_common_util_concurrent_MoreExecutors_2$__constructor__",
                        (java.lang.invoke.MethodType) constructorTargetType(),
                        MoreExecutors$2.class),
                null);
      } catch (ReflectiveOperationException _error_) {
        _linkage_ = Linkage.keep(2, null, Linkage.failure(_error_));
      } catch (LinkageError _error_) {
        _linkage_ = Linkage.keep(2, null, _error_);
      }
    }
    return (java.lang.invoke.MethodHandle) _linkage_.get();
  }

  private static java.lang.invoke.MethodType constructorTargetType() {
    Class<?>[] parameters = {Executor.class, Supplier.class};
    return java.lang.invoke.MethodType.methodType(void.class, parameters);
  }

  /**
   * Follows the same slot-3 pattern as invokeConstructor, but carries the instance and the
   * runnable.
   */
  private static void invokeExecute(MoreExecutors$2 $ins, Runnable runnable) {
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
                    "execute",
                    executeSiteType(),
                    executeHandle(),
                    0),
                null);
      } catch (LinkageError _error_) {
        _linkage_ = Linkage.keep(3, null, _error_);
      }
    }
    callSite = (CallSite) _linkage_.get();
    _method_ = callSite.getTarget();
    try {
      _method_.invokeExact($ins, runnable);
    } catch (Throwable _throw_) {
      throw Linkage.pass(_throw_);
    }
    return;
  }

  /**
   * The receiver comes first, then the command; this must equal the type of the target in slot 4
   * after findSpecial adds the receiver.
   */
  private static java.lang.invoke.MethodType executeSiteType() {
    Class<?>[] parameters = {MoreExecutors$2.class, Runnable.class};
    return java.lang.invoke.MethodType.methodType(void.class, parameters);
  }

  /**
   * From executeTargetType (Runnable)void, findSpecial yields (MoreExecutors$2, Runnable)void,
   * which Linkage.site compares against executeSiteType().
   */
  private static java.lang.invoke.MethodHandle executeHandle() {
    Linkage _linkage_ = Linkage.cells.get(4);
    if (_linkage_ == null) {
      try {
        _linkage_ =
            Linkage.keep(
                4,
                java.lang.invoke.MethodHandles.lookup()
                    .findSpecial(
                        MoreExecutors$2.class,
                        "$$robo$$android_media_internal_guava_common_util_concurrent_MoreExecutors_2$execute",
                        (java.lang.invoke.MethodType) executeTargetType(),
                        MoreExecutors$2.class),
                null);
      } catch (ReflectiveOperationException _error_) {
        _linkage_ = Linkage.keep(4, null, Linkage.failure(_error_));
      } catch (LinkageError _error_) {
        _linkage_ = Linkage.keep(4, null, _error_);
      }
    }
    return (java.lang.invoke.MethodHandle) _linkage_.get();
  }

  private static java.lang.invoke.MethodType executeTargetType() {
    Class<?>[] parameters = {Runnable.class};
    return java.lang.invoke.MethodType.methodType(void.class, parameters);
  }

  /**
   * Uses bootstrapInit and slot 6 instead of slot 1, with no target handle. The Object it returns
   * is stored by $$robo$init as __robo_data__.
   */
  private static java.lang.Object invokeInitializing(MoreExecutors$2 $ins) {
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
      // Assigning to an Object local gives invokeExact the return type Object that
      // initializingSiteType() declares.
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
    Class<?>[] parameters = {MoreExecutors$2.class};
    return java.lang.invoke.MethodType.methodType(java.lang.Object.class, parameters);
  }

  // Per-slot cache of linked call sites and handles; the first stored result wins.
  private static final class Linkage {
    /**
     * Slots: 0 constructor site, 1 bootstrap handle, 2 constructor target, 3 execute site, 4
     * execute target, 5 initializing site, 6 initializing bootstrap handle. The array length of 7
     * must stay in step with these indices.
     */
    static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells =
        new java.util.concurrent.atomic.AtomicReferenceArray<>(7);

    /**
     * The callers fill either value or error, never both.
     */
    final Object value;
    final java.lang.LinkageError error;

    Linkage(Object value, java.lang.LinkageError error) {
      this.value = value;
      this.error = error;
    }

    /**
     * Only the first keep for an index stores its Linkage. Later callers receive that stored entry
     * instead of their own, so success or failure is fixed after the first attempt.
     */
    static Linkage keep(int index, Object value, java.lang.LinkageError error) {
      cells.compareAndSet(index, null, new Linkage(value, error));
      return cells.get(index);
    }

    /**
     * A cached failure is thrown again on every read, never cleared.
     */
    Object get() {
      if (error != null) {
        throw error;
      }
      return value;
    }

    /**
     * arguments[2] is the requested site type. A non-CallSite result gives ClassCastException and
     * a mismatched target type gives WrongMethodTypeException, and both are then wrapped in
     * BootstrapMethodError.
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
        // Errors are rethrown as they are, so callers catching LinkageError can store them in a
        // slot.
        throw _error;
      } catch (java.lang.Throwable _throwable) {
        // Every non-Error throwable becomes a BootstrapMethodError, which is a LinkageError, so
        // the callers' catch blocks cover it.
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
     * The checks run in order and the last match wins. For example, an IllegalAccessException with
     * no cause yields an IllegalAccessError caused by that exception. A cause that is already a
     * LinkageError is returned directly.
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
     * The cast is unchecked, so any Throwable, checked or not, is rethrown without wrapping.
     */
    static <T extends java.lang.Throwable> RuntimeException pass(java.lang.Throwable _throwable_)
        throws T {
      throw (T) _throwable_;
    }
  }
  private void $$robo$$android_media_internal_guava_common_util_concurrent_MoreExecutors_2$__constructor__(Executor executor, Supplier nameSupplier) {
  }


  /**
   * Target of slot 4. It passes the command and nameSupplier to Callables.threadRenaming and gives
   * the result to the delegate, so any rejection or exception from the delegate reaches the caller
   * of execute.
   */
  private final void $$robo$$android_media_internal_guava_common_util_concurrent_MoreExecutors_2$execute(Runnable command) {
    executor.execute(Callables.threadRenaming(command, nameSupplier));
  }

}
