/*
 * Declares an abstract type whose single abstract method, getResolutionScalingFactor, is left to
 * subclasses, while construction is routed through Robolectric's InvokeDynamicSupport. The
 * no-argument constructor first stores per-instance data from an "initializing" call site. It then
 * runs a "__constructor__" call site that receives only the instance. Call sites and bootstrap
 * handles are resolved lazily into five slots of Linkage.cells that all instances share. A link
 * failure stays in its slot and is rethrown for every later instance.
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

/** Generated Robolectric class override of abstract class: {@code android.app.GameManagerInternal} */
public abstract class GameManagerInternal /*Robolectric generated type*/ implements ShadowedObject {

  /**
   * Empty body; its handle is one of the arguments given to the constructor bootstrap.
   */
  private void $$robo$$android_app_GameManagerInternal$__constructor__() {}

  public abstract float getResolutionScalingFactor(String packageName, int userId);

  /**
   * Forwards to the empty body above.
   */
  private void __constructor__() {
    $$robo$$android_app_GameManagerInternal$__constructor__();
  }

  /**
   * $$robo$init must run before invokeConstructor so the data field is set when the call site sees
   * the instance.
   */
  public GameManagerInternal() {
    $$robo$init();
    invokeConstructor(this);
  }

  /**
   * Assigns only when the field is null, so repeated calls keep the first result.
   */
  protected void $$robo$init() {
    if (__robo_data__ == null) {
      __robo_data__ = initData(this);
    }
  }

  /**
   * Returns the stored data, or null if $$robo$init has not assigned it yet.
   */
  public Object $$robo$getData() {
    return __robo_data__;
  }

  /**
   * Result of initData for this instance; null until $$robo$init runs.
   */
  public Object __robo_data__;

  /**
   * Slot 0 caches the call site, built from the lookup, the name "__constructor__", the type
   * (GameManagerInternal)void, the empty body's handle and the int 0.
   */
  private static void invokeConstructor(GameManagerInternal instance) {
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
    // The exact type here is (GameManagerInternal)void; invokeExact rejects any mismatch.
    try {
      ((CallSite) site.get()).getTarget().invokeExact(instance);
    } catch (Throwable thrown) {
      // Rethrows the target's throwable unchanged, whether or not it is checked.
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Slot 1 caches the bootstrap method handle, or the LinkageError produced by failing to find it.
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
   * A mismatch with the bootstrap's declared signature makes findStatic fail, and that failure is
   * stored as NoSuchMethodError.
   */
  private static MethodType bootstrapType() {
    Class<?>[] parameters = {
      MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, int.class
    };
    return MethodType.methodType(CallSite.class, parameters);
  }

  /**
   * The receiver is the only parameter, since the constructor takes no arguments.
   */
  private static MethodType constructorType() {
    Class<?>[] parameters = {GameManagerInternal.class};
    return MethodType.methodType(void.class, parameters);
  }

  /**
   * findSpecial binds the private empty body directly and prepends the receiver, so the handle's
   * type is (GameManagerInternal)void, matching constructorType.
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
                        GameManagerInternal.class,
                        "$$robo$$android_app_GameManagerInternal$__constructor__",
                        specialConstructorType(),
                        GameManagerInternal.class),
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
   * An empty parameter array gives ()void, the type of the empty body without its receiver.
   */
  private static MethodType specialConstructorType() {
    Class<?>[] parameters = {};
    return MethodType.methodType(void.class, parameters);
  }

  /**
   * Uses slots 3 and 4 the same way as invokeConstructor. The target maps the instance to the
   * object that $$robo$init stores.
   */
  private static Object initData(GameManagerInternal instance) {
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

  /**
   * Slot 4 caches the handle for InvokeDynamicSupport.bootstrapInit, whose signature takes only
   * lookup, name and type.
   */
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
    Class<?>[] parameters = {GameManagerInternal.class};
    return MethodType.methodType(Object.class, parameters);
  }

  /**
   * One record per slot, holding either a value or an error; the five cells are indexed 0 to 4 by
   * the methods above.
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
      // The read after compareAndSet returns whichever record was stored first, so all callers of
      // a slot agree.
      return (Linkage<T>) cells.get(slot);
    }

    /**
     * A stored error is thrown on every call, so a failed link never yields a null value.
     */
    T get() {
      if (error != null) {
        throw error;
      }
      return value;
    }

    /**
     * Checks that the bootstrap returns a CallSite whose target type equals arguments[2]. Errors
     * propagate as they are, and any other throwable, including these checks' exceptions, becomes
     * a BootstrapMethodError.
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
     * Requires a bootstrap with at least two parameters and Lookup first. It then converts the
     * bootstrap's result to the class in arguments[2] through an identity handle.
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
     * Returns a LinkageError cause directly. Otherwise it picks an error by exception type, with
     * IncompatibleClassChangeError as the default. For example, an IllegalAccessException without
     * a cause becomes an IllegalAccessError whose cause is that exception.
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
     * Throws the argument as an unchecked T. Callers write throw pass(x) only so the compiler
     * accepts the path, since the method never returns.
     */
    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      throw (T) thrown;
    }
  }
}
