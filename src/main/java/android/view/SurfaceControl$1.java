/*
 * Supplies the Parcelable creator for SurfaceControl, but routes the constructor, createFromParcel
 * and newArray through Robolectric call sites instead of running their bodies directly. Each
 * public entry point hands off to a static invoke method. That method links a CallSite through
 * InvokeDynamicSupport.bootstrap, passing a handle to the matching private $$robo$$ body, and then
 * calls the site's current target. Per-instance data is set up first through a separate
 * bootstrapInit site. Every linked site, handle or link failure is cached in the nested Linkage
 * class's nine cells, so later calls reuse the first stored result.
 */
package android.view;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

/** Robolectric-instrumented form of {@code android.view.SurfaceControl$1}. */
public class SurfaceControl$1 implements Parcelable.Creator<SurfaceControl>, ShadowedObject {

  /**
   * Holds whatever the initializing call site returned for this instance; $$robo$init fills it
   * only while it is still null.
   */
  public Object __robo_data__;

  SurfaceControl$1() {
    // Initialization must run before invokeConstructor so that __robo_data__ is already set when
    // the constructor's call-site target runs.
    $$robo$init();
    invokeConstructor(this);
  }

  /**
   * Empty constructor body; constructorHandle binds this method as the handle passed to the
   * __constructor__ site.
   */
  private void $$robo$$android_view_SurfaceControl_1$__constructor__() {
  }

  private void __constructor__() {
    // Forwards to the renamed body, whereas invokeConstructor binds that body directly through a
    // handle.
    $$robo$$android_view_SurfaceControl_1$__constructor__();
  }

  @Override
  public SurfaceControl createFromParcel(Parcel in) {
    // Whatever target the cell 3 site holds decides what runs; the private body below is the
    // handle given to that site.
    return invokeCreateFromParcel(this, in);
  }

  private final SurfaceControl $$robo$$android_view_SurfaceControl_1$createFromParcel(Parcel in) {
    // Builds the result through SurfaceControl's single-Parcel constructor, called by reflection
    // rather than with new.
    return org.robolectric.util.ReflectionHelpers.callConstructor(SurfaceControl.class, org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.os.Parcel.class, in));
  }

  @Override
  public SurfaceControl[] newArray(int size) {
    return invokeNewArray(this, size);
  }

  private final SurfaceControl[] $$robo$$android_view_SurfaceControl_1$newArray(int size) {
    // Elements start as null, and a negative size throws NegativeArraySizeException.
    return new SurfaceControl[size];
  }

  protected void $$robo$init() {
    // The null check limits the initializing call to one per instance, even if $$robo$init is
    // reached again.
    if (__robo_data__ == null) {
      __robo_data__ = invokeInitializing(this);
    }
  }

  public Object $$robo$getData() {
    return __robo_data__;
  }

  /**
   * Cell 0 caches the constructor CallSite, linked with name __constructor__, type
   * (SurfaceControl$1)void and the cell 2 handle; any LinkageError on the way, including one
   * cached by bootstrapHandle or constructorHandle, is stored here instead.
   */
  private static void invokeConstructor(SurfaceControl$1 instance) {
    Linkage linked = Linkage.cells.get(0);
    if (linked == null) {
      try {
        linked = Linkage.keep(0,
            Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(),
                constructorHandle(), 0),
            null);
      } catch (LinkageError e) {
        linked = Linkage.keep(0, null, e);
      }
    }
    // invokeExact needs the call's static type to be exactly (SurfaceControl$1)void, and the check
    // in site() on args[2] ensures the linked target has that type.
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(instance);
    } catch (Throwable t) {
      // pass rethrows t unchanged, whether checked or not, so the constructor does not need to
      // declare it.
      throw Linkage.pass(t);
    }
  }

  /**
   * Cell 1 holds the handle to the static bootstrap that builds the three method sites; a failed
   * lookup is turned into a LinkageError and cached, so each later call rethrows it.
   */
  private static MethodHandle bootstrapHandle() {
    Linkage linked = Linkage.cells.get(1);
    if (linked == null) {
      try {
        linked = Linkage.keep(1,
            MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
      } catch (ReflectiveOperationException e) {
        linked = Linkage.keep(1, null, Linkage.failure(e));
      } catch (LinkageError e) {
        linked = Linkage.keep(1, null, e);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType bootstrapType() {
    // Must match bootstrap's signature exactly: lookup, name, type, handle and an int, returning a
    // CallSite. site() passes those five arguments in this order.
    Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class,
        int.class};
    return MethodType.methodType(CallSite.class, parameters);
  }

  private static MethodType constructorType() {
    Class<?>[] parameters = {SurfaceControl$1.class};
    return MethodType.methodType(void.class, parameters);
  }

  /**
   * findSpecial with this class as caller gives a non-virtual handle to the private body, with the
   * receiver added first, so noArgsType's ()void becomes (SurfaceControl$1)void, which matches
   * constructorType.
   */
  private static MethodHandle constructorHandle() {
    Linkage linked = Linkage.cells.get(2);
    if (linked == null) {
      try {
        linked = Linkage.keep(2,
            MethodHandles.lookup()
                .findSpecial(SurfaceControl$1.class, "$$robo$$android_view_SurfaceControl_1$__constructor__",
                    noArgsType(), SurfaceControl$1.class),
            null);
      } catch (ReflectiveOperationException e) {
        linked = Linkage.keep(2, null, Linkage.failure(e));
      } catch (LinkageError e) {
        linked = Linkage.keep(2, null, e);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType noArgsType() {
    Class<?>[] parameters = {};
    return MethodType.methodType(void.class, parameters);
  }

  /**
   * Follows the same pattern as invokeConstructor, using cells 3 and 4.
   */
  private static SurfaceControl invokeCreateFromParcel(SurfaceControl$1 instance, Parcel in) {
    Linkage linked = Linkage.cells.get(3);
    if (linked == null) {
      try {
        linked = Linkage.keep(3,
            Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "createFromParcel", createFromParcelType(),
                createFromParcelHandle(), 0),
            null);
      } catch (LinkageError e) {
        linked = Linkage.keep(3, null, e);
      }
    }
    try {
      // The cast is part of the exact type (SurfaceControl$1,Parcel)SurfaceControl; without it,
      // invokeExact would see an Object return and throw WrongMethodTypeException.
      return (SurfaceControl) ((CallSite) linked.get()).getTarget().invokeExact(instance, in);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    }
  }

  private static MethodType createFromParcelType() {
    Class<?>[] parameters = {SurfaceControl$1.class, Parcel.class};
    return MethodType.methodType(SurfaceControl.class, parameters);
  }

  /**
   * Example: parcelType is (Parcel)SurfaceControl, and the added receiver turns it into
   * (SurfaceControl$1,Parcel)SurfaceControl, the type site() compares against
   * createFromParcelType.
   */
  private static MethodHandle createFromParcelHandle() {
    Linkage linked = Linkage.cells.get(4);
    if (linked == null) {
      try {
        linked = Linkage.keep(4,
            MethodHandles.lookup()
                .findSpecial(SurfaceControl$1.class, "$$robo$$android_view_SurfaceControl_1$createFromParcel",
                    parcelType(), SurfaceControl$1.class),
            null);
      } catch (ReflectiveOperationException e) {
        linked = Linkage.keep(4, null, Linkage.failure(e));
      } catch (LinkageError e) {
        linked = Linkage.keep(4, null, e);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType parcelType() {
    Class<?>[] parameters = {Parcel.class};
    return MethodType.methodType(SurfaceControl.class, parameters);
  }

  /**
   * Uses cells 5 and 6; the size stays an unboxed int, so the exact call type is
   * (SurfaceControl$1,int)SurfaceControl[].
   */
  private static SurfaceControl[] invokeNewArray(SurfaceControl$1 instance, int size) {
    Linkage linked = Linkage.cells.get(5);
    if (linked == null) {
      try {
        linked = Linkage.keep(5,
            Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "newArray", newArrayType(), newArrayHandle(), 0),
            null);
      } catch (LinkageError e) {
        linked = Linkage.keep(5, null, e);
      }
    }
    try {
      return (SurfaceControl[]) ((CallSite) linked.get()).getTarget().invokeExact(instance, size);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    }
  }

  private static MethodType newArrayType() {
    Class<?>[] parameters = {SurfaceControl$1.class, int.class};
    return MethodType.methodType(SurfaceControl[].class, parameters);
  }

  private static MethodHandle newArrayHandle() {
    Linkage linked = Linkage.cells.get(6);
    if (linked == null) {
      try {
        linked = Linkage.keep(6,
            MethodHandles.lookup()
                .findSpecial(SurfaceControl$1.class, "$$robo$$android_view_SurfaceControl_1$newArray",
                    newArrayHandleType(), SurfaceControl$1.class),
            null);
      } catch (ReflectiveOperationException e) {
        linked = Linkage.keep(6, null, Linkage.failure(e));
      } catch (LinkageError e) {
        linked = Linkage.keep(6, null, e);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType newArrayHandleType() {
    Class<?>[] parameters = {int.class};
    return MethodType.methodType(SurfaceControl[].class, parameters);
  }

  /**
   * Links through bootstrapInit with only lookup, name and type, so this site gets no body handle
   * and no trailing int; cell 7 keeps the site and cell 8 keeps the bootstrap handle.
   */
  private static Object invokeInitializing(SurfaceControl$1 instance) {
    Linkage linked = Linkage.cells.get(7);
    if (linked == null) {
      try {
        linked = Linkage.keep(7,
            Linkage.site(bootstrapInitHandle(), MethodHandles.lookup(), "initializing", initializingType()),
            null);
      } catch (LinkageError e) {
        linked = Linkage.keep(7, null, e);
      }
    }
    try {
      return (Object) ((CallSite) linked.get()).getTarget().invokeExact(instance);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    }
  }

  private static MethodHandle bootstrapInitHandle() {
    Linkage linked = Linkage.cells.get(8);
    if (linked == null) {
      try {
        linked = Linkage.keep(8,
            MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", bootstrapInitType()),
            null);
      } catch (ReflectiveOperationException e) {
        linked = Linkage.keep(8, null, Linkage.failure(e));
      } catch (LinkageError e) {
        linked = Linkage.keep(8, null, e);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType bootstrapInitType() {
    Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(CallSite.class, parameters);
  }

  private static MethodType initializingType() {
    Class<?>[] parameters = {SurfaceControl$1.class};
    return MethodType.methodType(Object.class, parameters);
  }

  /** Links each call site or handle once and caches the result, or the linkage error, in its cell. */
  private static final class Linkage {
    /**
     * One slot per linked item, indexed 0 to 8 by the methods above; adding a site or handle needs
     * a new index and a larger length.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(9);

    final Object value;

    /**
     * When error is null, value holds the linked CallSite or MethodHandle; when error is set,
     * value is null.
     */
    final LinkageError error;

    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static Linkage keep(int cell, Object value, LinkageError error) {
      // compareAndSet writes only into an empty cell, so when threads race, the first stored
      // Linkage wins and every caller returns that one, dropping its own result.
      cells.compareAndSet(cell, null, new Linkage(value, error));
      return cells.get(cell);
    }

    Object get() {
      // A cached failure is rethrown on every use, so a site that failed to link is never retried.
      if (error != null) {
        throw error;
      }
      return value;
    }

    /**
     * args are the bootstrap arguments in order, so args[2] is the expected MethodType. Errors
     * pass through unchanged, while other throwables are wrapped in BootstrapMethodError, a
     * LinkageError that callers then cache.
     */
    static Object site(MethodHandle bootstrap, Object... args) {
      try {
        Object result = bootstrap.invokeWithArguments(args);
        if (!(result instanceof CallSite)) {
          throw new ClassCastException();
        }
        if (!((CallSite) result).getTarget().type().equals(args[2])) {
          throw new WrongMethodTypeException();
        }
        return result;
      } catch (Error e) {
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    /**
     * Requires a bootstrap whose first parameter is a Lookup and that has at least two parameters,
     * then converts its result through an identity handle on args[2]'s class.
     */
    static Object constant(MethodHandle bootstrap, Object... args) {
      try {
        if (bootstrap.type().parameterCount() < 2
            || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
      } catch (Error e) {
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    /**
     * Maps a reflective lookup failure to the matching LinkageError: IllegalAccessError,
     * NoSuchMethodError or NoSuchFieldError, otherwise IncompatibleClassChangeError. A cause that
     * is already a LinkageError is returned as is.
     */
    static LinkageError failure(ReflectiveOperationException e) {
      if (e.getCause() instanceof LinkageError) {
        return (LinkageError) e.getCause();
      }
      LinkageError result = new IncompatibleClassChangeError(e.getMessage());
      if (e instanceof IllegalAccessException) {
        result = new IllegalAccessError(e.getMessage());
      }
      if (e instanceof NoSuchMethodException) {
        result = new NoSuchMethodError(e.getMessage());
      }
      if (e instanceof NoSuchFieldException) {
        result = new NoSuchFieldError(e.getMessage());
      }
      // The new error's cause is the exception's own cause when one exists, otherwise the
      // exception itself.
      result.initCause(e.getCause() == null ? e : e.getCause());
      return result;
    }

    /**
     * The cast to T is erased, so t is thrown as is, without wrapping; the RuntimeException return
     * type only lets callers write throw pass(t).
     */
    static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
      throw (T) t;
    }
  }
}
