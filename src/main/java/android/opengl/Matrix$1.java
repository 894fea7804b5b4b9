/*
 * Gives each thread its own array of 32 floats through ThreadLocal.initialValue, with both the
 * constructor and initialValue routed through call sites instead of running directly. On first
 * use, the static invoke helpers link a CallSite by calling InvokeDynamicSupport.bootstrap with a
 * findSpecial handle to a private body method. They then call the site's target with invokeExact.
 * Linked sites, handles and link errors live in the seven shared cells of the nested Linkage. The
 * constructor sets __robo_data__ through the initializing site before running the constructor
 * site.
 */
package android.opengl;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

/**
 * Per-thread scratch array of 32 floats, instrumented so that every call is routed through a
 * Robolectric call site.
 */
public class Matrix$1 extends ThreadLocal implements ShadowedObject {
  /**
   * Set once from the initializing call site by $$robo$init and returned unchanged by
   * $$robo$getData.
   */
  public Object __robo_data__;

  Matrix$1() {
    // Runs before invokeConstructor, so __robo_data__ is already set when the constructor site's
    // target runs.
    $$robo$init();
    invokeConstructor(this);
  }

  private void __constructor__() {
    $$robo$$android_opengl_Matrix_1$__constructor__();
  }

  /**
   * Empty body that constructorHandle binds as the constructor site's target.
   */
  private void $$robo$$android_opengl_Matrix_1$__constructor__() {
  }

  private static void invokeConstructor(Matrix$1 $robo_this) {
    // A null cell means the site is not linked yet. Once filled, the cell holds either the site or
    // the error, and an error is rethrown on each later call instead of relinking.
    Linkage linked = Linkage.cells.get(0);
    if (linked == null) {
      try {
        // Same argument order as bootstrapType; site() compares the target's type with
        // constructorType(), which is args[2].
        linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0), null);
      } catch (LinkageError $linkageError) {
        linked = Linkage.keep(0, null, $linkageError);
      }
    }
    // As a statement with one Matrix$1 argument, the exact call type is (Matrix$1)void, matching
    // constructorType().
    try {
      ((CallSite) linked.get()).getTarget().invokeExact($robo_this);
    } catch (final Throwable $throwable) {
      throw Linkage.pass($throwable);
    }
  }

  private static MethodHandle bootstrapHandle() {
    Linkage linked = Linkage.cells.get(1);
    if (linked == null) {
      try {
        // Shared through cell 1 by both call sites that link with bootstrap.
        linked = Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
      } catch (final ReflectiveOperationException $readFieldException) {
        linked = Linkage.keep(1, null, Linkage.failure($readFieldException));
      } catch (final LinkageError $readFieldError) {
        linked = Linkage.keep(1, null, $readFieldError);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType bootstrapType() {
    return MethodType.methodType(CallSite.class, new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, int.class });
  }

  private static MethodType constructorType() {
    return MethodType.methodType(void.class, new Class<?>[] { Matrix$1.class });
  }

  private static MethodHandle constructorHandle() {
    Linkage linked = Linkage.cells.get(2);
    if (linked == null) {
      try {
        // With Matrix$1 as special caller, the private ()void body becomes a handle of type
        // (Matrix$1)void, equal to constructorType().
        linked = Linkage.keep(2, MethodHandles.lookup().findSpecial(Matrix$1.class, "$$robo$$android_opengl_Matrix_1$__constructor__", noArgsVoidType(), Matrix$1.class), null);
      } catch (final ReflectiveOperationException $readFieldException) {
        linked = Linkage.keep(2, null, Linkage.failure($readFieldException));
      } catch (final LinkageError $readFieldError) {
        linked = Linkage.keep(2, null, $readFieldError);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType noArgsVoidType() {
    return MethodType.methodType(void.class, new Class<?>[]{});
  }

  private final float[] $$robo$$android_opengl_Matrix_1$initialValue() {
    // Java zero-fills new arrays, so each thread first sees 32 zeros. ThreadLocal calls
    // initialValue once per thread, on a get() that finds no value.
    return new float[32];
  }

  @Override
  protected float[] initialValue() {
    // Narrows the raw ThreadLocal's Object return type to float[]. The value comes from the site
    // in cell 3.
    return invokeInitialValue(this);
  }

  private static float[] invokeInitialValue(Matrix$1 $robo_this) {
    Linkage linked = Linkage.cells.get(3);
    if (linked == null) {
      try {
        linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "initialValue", initialValueType(), initialValueHandle(), 0), null);
      } catch (LinkageError $linkageError) {
        linked = Linkage.keep(3, null, $linkageError);
      }
    }
    try {
      // The (float[]) cast fixes the exact call type at (Matrix$1)float[]. Without it the type
      // would return Object and invokeExact would throw.
      return (float[]) ((CallSite) linked.get()).getTarget().invokeExact($robo_this);
    } catch (final Throwable $throwable) {
      throw Linkage.pass($throwable);
    }
  }

  private static MethodType initialValueType() {
    return MethodType.methodType(float[].class, new Class<?>[] { Matrix$1.class });
  }

  private static MethodHandle initialValueHandle() {
    Linkage linked = Linkage.cells.get(4);
    if (linked == null) {
      try {
        // Body type ()float[] plus the receiver added by findSpecial gives (Matrix$1)float[],
        // which equals initialValueType().
        linked = Linkage.keep(4, MethodHandles.lookup().findSpecial(Matrix$1.class, "$$robo$$android_opengl_Matrix_1$initialValue", initialValueBodyType(), Matrix$1.class), null);
      } catch (final ReflectiveOperationException $readFieldException) {
        linked = Linkage.keep(4, null, Linkage.failure($readFieldException));
      } catch (final LinkageError $readFieldError) {
        linked = Linkage.keep(4, null, $readFieldError);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType initialValueBodyType() {
    return MethodType.methodType(float[].class, new Class<?>[]{});
  }

  protected void $$robo$init() {
    // Only an unset field is filled, so repeated calls keep the first data object.
    if (__robo_data__ == null) {
      __robo_data__ = invokeInitializing(this);
    }
  }

  public Object $$robo$getData() {
    return __robo_data__;
  }

  private static Object invokeInitializing(Matrix$1 $robo_this) {
    Linkage linked = Linkage.cells.get(5);
    if (linked == null) {
      try {
        // bootstrapInit gets just lookup, name and type, with no body handle, per
        // initBootstrapType.
        linked = Linkage.keep(5, Linkage.site(initHandle(), MethodHandles.lookup(), "initializing", initializingType()), null);
      } catch (LinkageError $linkageError) {
        linked = Linkage.keep(5, null, $linkageError);
      }
    }
    try {
      return (Object) ((CallSite) linked.get()).getTarget().invokeExact($robo_this);
    } catch (final Throwable $throwable) {
      throw Linkage.pass($throwable);
    }
  }

  private static MethodHandle initHandle() {
    Linkage linked = Linkage.cells.get(6);
    if (linked == null) {
      try {
        linked = Linkage.keep(6, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", initBootstrapType()), null);
      } catch (final ReflectiveOperationException $readFieldException) {
        linked = Linkage.keep(6, null, Linkage.failure($readFieldException));
      } catch (final LinkageError $readFieldError) {
        linked = Linkage.keep(6, null, $readFieldError);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType initBootstrapType() {
    return MethodType.methodType(CallSite.class, new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class });
  }

  private static MethodType initializingType() {
    return MethodType.methodType(Object.class, new Class<?>[] { Matrix$1.class });
  }

  // Lazily linked call sites and method handles, each kept with the error its linking failed with.
  private static final class Linkage {
    final Object value;

    final LinkageError error;

    Linkage(final Object v, final LinkageError e) {
      value = v;
      error = e;
    }

    /**
     * Seven slots, 0 to 6, matching the indices the helpers above use.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(7);

    static Linkage keep(int i, Object v, LinkageError e) {
      // The first Linkage stored in a slot wins, and racing callers all return that one.
      cells.compareAndSet(i, null, new Linkage(v, e));
      return cells.get(i);
    }

    /**
     * Throws the stored error when set, so a failed link fails the same way on every call.
     */
    Object get() {
      if (error != null) {
        throw error;
      }
      return value;
    }

    static Object site(MethodHandle bootstrap, Object... args) {
      try {
        Object object = bootstrap.invokeWithArguments(args);
        if (!(object instanceof CallSite)) {
          throw new ClassCastException();
        }
        // A target whose type differs from args[2] would break the caller's invokeExact, so it is
        // turned into an error here.
        if (!((CallSite)object).getTarget().type().equals(args[2])) {
          throw new WrongMethodTypeException();
        }
        return object;
      } catch (Error exc) {
        throw exc;
      } catch (Throwable thr) {
        throw new BootstrapMethodError(thr);
      }
    }

    static Object constant(MethodHandle bootstrap, Object... args) {
      try {
        if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
      } catch (Error exc) {
        throw exc;
      } catch (Throwable thr) {
        throw new BootstrapMethodError(thr);
      }
    }

    /**
     * A LinkageError cause is returned directly. Otherwise the exception maps to
     * IllegalAccessError, NoSuchMethodError, NoSuchFieldError or, by default,
     * IncompatibleClassChangeError. The cause is set to the original cause, or to the exception
     * itself when it has none.
     */
    static LinkageError failure(final ReflectiveOperationException roe) {
      if (roe.getCause() instanceof LinkageError) {
        return (LinkageError) roe.getCause();
      }
      LinkageError error = new IncompatibleClassChangeError(roe.getMessage());
      if (roe instanceof IllegalAccessException) {
        error = new IllegalAccessError(roe.getMessage());
      }
      if (roe instanceof NoSuchMethodException) {
        error = new NoSuchMethodError(roe.getMessage());
      }
      if (roe instanceof NoSuchFieldException) {
        error = new NoSuchFieldError(roe.getMessage());
      }
      error.initCause(roe.getCause() == null ? roe : roe.getCause());
      return error;
    }

    /**
     * Throws its argument unchanged. The unchecked cast to T lets checked throwables pass without
     * being declared.
     */
    static <T extends Throwable> RuntimeException pass(final Throwable throwable) throws T {
      throw (T) throwable;
    }
  }
}
