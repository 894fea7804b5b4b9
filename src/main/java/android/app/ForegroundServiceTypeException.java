/*
 * Defines an abstract exception on top of ServiceStartNotAllowedException whose construction is
 * routed through Robolectric's InvokeDynamicSupport. The public constructor first passes the
 * message up the chain. It then fills the per-instance data field once through an "initializing"
 * call site. Last, it runs the "__constructor__" call site with the instance and message. Each
 * call site or bootstrap handle is resolved on first use and kept in one of five slots in
 * Linkage.cells, which every instance shares; a failure to link is stored there too and thrown
 * again on each later construction.
 */
package android.app;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

/** Generated Robolectric class override of abstract class: {@code android.app.ForegroundServiceTypeException} */
public abstract class ForegroundServiceTypeException extends ServiceStartNotAllowedException /*Robolectric generated type*/ implements ShadowedObject {

  /**
   * Empty body; constructorHandle binds a handle to this method and passes it to the bootstrap as
   * one argument of the "__constructor__" call site.
   */
  private void $$robo$$android_app_ForegroundServiceTypeException$__constructor__(String message) {}

  /**
   * Forwards the message to the empty body above.
   */
  private void __constructor__(String message) {
    $$robo$$android_app_ForegroundServiceTypeException$__constructor__(message);
  }

  /**
   * Order matters: super must run first, then $$robo$init stores __robo_data__ before the
   * constructor call site receives this instance.
   */
  public ForegroundServiceTypeException(String message) {
    super(message);
    $$robo$init();
    invokeConstructor(this, message);
  }

  /**
   * Assigns only while the field is null, so a second call keeps the value from the first.
   */
  protected void $$robo$init() {
    if (__robo_data__ == null) {
      __robo_data__ = initData(this);
    }
  }

  /**
   * Returns what initData produced, or null if $$robo$init has not stored anything yet.
   */
  @Override
  public Object $$robo$getData() {
    return __robo_data__;
  }

  /**
   * Holds the result of initData for this instance; stays null until $$robo$init runs.
   */
  public Object __robo_data__;

  /**
   * On first use, resolves slot 0. The bootstrap receives the lookup, the name "__constructor__",
   * the type (ForegroundServiceTypeException, String)void, the handle to the empty body and the
   * int 0. Linkage.site then checks that the returned target has that type.
   */
  private static void invokeConstructor(ForegroundServiceTypeException instance, String message) {
    Linkage<Object> site = (Linkage<Object>) Linkage.cells.get(0);
    if (site == null) {
      // Linkage failures are cached and rethrown on every later call.
      try {
        site = Linkage.keep(
            0,
            Linkage.site(
                bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0),
            null);
      } catch (LinkageError error) {
        site = Linkage.keep(0, null, error);
      }
    }
    // invokeExact needs the static types at the call to match the target exactly; instance,
    // message and no result give (ForegroundServiceTypeException, String)void.
    try {
      ((CallSite) site.get()).getTarget().invokeExact(instance, message);
    } catch (Throwable thrown) {
      // Rethrows whatever the target threw, checked or not, without wrapping it.
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Looks up InvokeDynamicSupport.bootstrap once and caches it in slot 1; Linkage.failure turns a
   * reflective failure into the matching LinkageError before it is stored.
   */
  private static MethodHandle bootstrapHandle() {
    Linkage<MethodHandle> linkage = (Linkage<MethodHandle>) Linkage.cells.get(1);
    if (linkage == null) {
      try {
        linkage =
            Linkage.keep(
                1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
      } catch (ReflectiveOperationException error) {
        linkage = Linkage.keep(1, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linkage = Linkage.keep(1, null, error);
      }
    }
    return linkage.get();
  }

  /**
   * Must match the bootstrap's declared signature; otherwise findStatic throws
   * NoSuchMethodException, which is stored as NoSuchMethodError.
   */
  private static MethodType bootstrapType() {
    Class<?>[] parameters = {
      MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, int.class
    };
    return MethodType.methodType(CallSite.class, parameters);
  }

  /**
   * The receiver is the leading parameter because the target is called with the instance passed
   * explicitly.
   */
  private static MethodType constructorType() {
    Class<?>[] parameters = {ForegroundServiceTypeException.class, String.class};
    return MethodType.methodType(void.class, parameters);
  }

  /**
   * findSpecial with this class as caller binds the private method without virtual dispatch and
   * adds the receiver as a leading parameter. That makes the handle's type
   * (ForegroundServiceTypeException, String)void, the same as constructorType.
   */
  private static MethodHandle constructorHandle() {
    Linkage<MethodHandle> linkage = (Linkage<MethodHandle>) Linkage.cells.get(2);
    if (linkage == null) {
      try {
        linkage =
            Linkage.keep(
                2,
                MethodHandles.lookup()
                    .findSpecial(
                        ForegroundServiceTypeException.class,
                        "$$robo$$android_app_ForegroundServiceTypeException$__constructor__",
                        specialConstructorType(),
                        ForegroundServiceTypeException.class),
                null);
      } catch (ReflectiveOperationException error) {
        linkage = Linkage.keep(2, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linkage = Linkage.keep(2, null, error);
      }
    }
    return linkage.get();
  }

  /**
   * Type of the empty body without its receiver, as findSpecial expects.
   */
  private static MethodType specialConstructorType() {
    Class<?>[] parameters = {String.class};
    return MethodType.methodType(void.class, parameters);
  }

  /**
   * Follows the same pattern as invokeConstructor with slots 3 and 4. The "initializing" bootstrap
   * takes only lookup, name and type, and its target maps the instance to the object kept in
   * __robo_data__.
   */
  private static Object initData(ForegroundServiceTypeException instance) {
    Linkage<Object> site = (Linkage<Object>) Linkage.cells.get(3);
    if (site == null) {
      try {
        site = Linkage.keep(3, Linkage.site(initHandle(), MethodHandles.lookup(), "initializing", initType()), null);
      } catch (LinkageError error) {
        site = Linkage.keep(3, null, error);
      }
    }
    try {
      return (Object) ((CallSite) site.get()).getTarget().invokeExact(instance);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodHandle initHandle() {
    Linkage<MethodHandle> linkage = (Linkage<MethodHandle>) Linkage.cells.get(4);
    if (linkage == null) {
      try {
        linkage =
            Linkage.keep(
                4,
                MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", initBootstrapType()),
                null);
      } catch (ReflectiveOperationException error) {
        linkage = Linkage.keep(4, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linkage = Linkage.keep(4, null, error);
      }
    }
    return linkage.get();
  }

  private static MethodType initBootstrapType() {
    Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(CallSite.class, parameters);
  }

  private static MethodType initType() {
    Class<?>[] parameters = {ForegroundServiceTypeException.class};
    return MethodType.methodType(Object.class, parameters);
  }

  /**
   * Holds either a resolved value or the LinkageError raised while resolving it. cells has one
   * slot for each lazily resolved item, indexed 0 to 4 by the methods above.
   */
  private static final class Linkage<T> {
    static final AtomicReferenceArray<Object> cells = new AtomicReferenceArray<>(5);

    final T value;
    final LinkageError error;

    Linkage(T value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static <T> Linkage<T> keep(int slot, T value, LinkageError error) {
      // Keep the first linkage result for the site; every failure stays reproducible.
      cells.compareAndSet(slot, null, new Linkage<T>(value, error));
      // Reading the slot after the compareAndSet yields the first stored record. Every thread that
      // races on a slot therefore uses the same value or error, even when its own attempt produced
      // something else.
      return (Linkage<T>) cells.get(slot);
    }

    /**
     * Throws the stored error on every call rather than returning null, so a failed site fails the
     * same way each time.
     */
    T get() {
      if (error != null) {
        throw error;
      }
      return value;
    }

    /**
     * arguments[2] is the expected type, since the lookup and name come first. Errors pass through
     * unchanged. Any other throwable, including the ClassCastException and
     * WrongMethodTypeException raised by the two checks, is wrapped in BootstrapMethodError.
     */
    static Object site(MethodHandle bootstrap, Object... arguments) {
      try {
        Object result = bootstrap.invokeWithArguments(arguments);
        if (!(result instanceof CallSite)) {
          throw new ClassCastException();
        }
        if (!((CallSite) result).getTarget().type().equals(arguments[2])) {
          throw new WrongMethodTypeException();
        }
        return result;
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    /**
     * Resolves a constant rather than a call site. The bootstrap must take at least two parameters
     * with Lookup first, and its result is passed through an identity handle for the class in
     * arguments[2], which converts it to that class or fails with a wrapped error.
     */
    static Object constant(MethodHandle bootstrap, Object... arguments) {
      try {
        if (bootstrap.type().parameterCount() < 2
            || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    /**
     * Maps a reflective failure to a LinkageError. A LinkageError cause is returned as is;
     * otherwise the exception's type picks the error, with IncompatibleClassChangeError as the
     * default. For example, a NoSuchMethodException with no cause becomes a NoSuchMethodError with
     * its message and the exception itself as cause.
     */
    static LinkageError failure(ReflectiveOperationException thrown) {
      if (thrown.getCause() instanceof LinkageError) {
        return (LinkageError) thrown.getCause();
      }
      LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
      if (thrown instanceof IllegalAccessException) {
        error = new IllegalAccessError(thrown.getMessage());
      }
      if (thrown instanceof NoSuchMethodException) {
        error = new NoSuchMethodError(thrown.getMessage());
      }
      if (thrown instanceof NoSuchFieldException) {
        error = new NoSuchFieldError(thrown.getMessage());
      }
      error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
      return error;
    }

    /**
     * The unchecked cast lets a checked Throwable escape without being declared. The method never
     * returns normally, so the RuntimeException return type only lets callers write throw in front
     * of the call.
     */
    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      throw (T) thrown;
    }
  }
}
