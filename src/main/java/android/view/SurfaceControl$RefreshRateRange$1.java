/*
 * Supplies the Parcelable creator for SurfaceControl.RefreshRateRange, with each call passing
 * through a lazily linked Robolectric call site. Construction first fetches per-instance data from
 * an initializing site, then runs the constructor site. createFromParcel and newArray go through
 * their own sites, whose private $$robo$$ bodies read two floats or allocate an array. The nested
 * Linkage class keeps one cell per site or method handle for this class. A link result or link
 * failure is stored once and reused by every later call.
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

/** Robolectric-instrumented form of {@code android.view.SurfaceControl$RefreshRateRange$1}. */
public class SurfaceControl$RefreshRateRange$1 implements Parcelable.Creator<SurfaceControl.RefreshRateRange>,
    ShadowedObject {

  /**
   * Set from the initializing site on first construction; $$robo$getData exposes it unchanged.
   */
  public Object __robo_data__;

  SurfaceControl$RefreshRateRange$1() {
    // This order matters: the data must exist before invokeConstructor hands the instance to the
    // constructor site's target.
    $$robo$init();
    invokeConstructor(this);
  }

  /**
   * No work of its own; it serves as the handle the constructor site is linked with.
   */
  private void $$robo$$android_view_SurfaceControl_RefreshRateRange_1$__constructor__() {
  }

  private void __constructor__() {
    $$robo$$android_view_SurfaceControl_RefreshRateRange_1$__constructor__();
  }

  @Override
  public SurfaceControl.RefreshRateRange createFromParcel(Parcel in) {
    // The outcome depends on the target of the cell 3 site, which is linked with the private body
    // below as its handle.
    return invokeCreateFromParcel(this, in);
  }

  private final SurfaceControl.RefreshRateRange $$robo$$android_view_SurfaceControl_RefreshRateRange_1$createFromParcel(Parcel in) {
    // Java evaluates arguments left to right, so the first float read becomes the first
    // constructor argument and the second float the second. The writing side must have written
    // them in that order, and the Parcel's read position moves past both.
    return new SurfaceControl.RefreshRateRange(in.readFloat(), in.readFloat());
  }

  @Override
  public SurfaceControl.RefreshRateRange[] newArray(int size) {
    return invokeNewArray(this, size);
  }

  private final SurfaceControl.RefreshRateRange[] $$robo$$android_view_SurfaceControl_RefreshRateRange_1$newArray(int size) {
    // Returns an array of nulls of the requested length; a negative size throws
    // NegativeArraySizeException.
    return new SurfaceControl.RefreshRateRange[size];
  }

  protected void $$robo$init() {
    // Skipping the call when the field is already set keeps the initializing site from running
    // twice for the same instance.
    if (__robo_data__ == null) {
      __robo_data__ = invokeInitializing(this);
    }
  }

  public Object $$robo$getData() {
    return __robo_data__;
  }

  /**
   * On first use, cell 0 is filled with the linked constructor site, or with the LinkageError
   * raised while linking it. Once filled, the cell is only read.
   */
  private static void invokeConstructor(SurfaceControl$RefreshRateRange$1 instance) {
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
    // The exact invocation type is (SurfaceControl$RefreshRateRange$1)void, with no result, which
    // is what constructorType declares.
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(instance);
    } catch (Throwable t) {
      // pass rethrows any throwable from the target untouched, so checked exceptions escape
      // without being declared.
      throw Linkage.pass(t);
    }
  }

  /**
   * Looked up once per class and shared by the constructor, createFromParcel and newArray sites
   * through cell 1.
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
    // The order and types must equal the bootstrap method's parameters, or findStatic fails and
    // the error is cached in cell 1.
    Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class,
        int.class};
    return MethodType.methodType(CallSite.class, parameters);
  }

  private static MethodType constructorType() {
    Class<?>[] parameters = {SurfaceControl$RefreshRateRange$1.class};
    return MethodType.methodType(void.class, parameters);
  }

  /**
   * findSpecial adds this class as the leading receiver, turning ()void into
   * (SurfaceControl$RefreshRateRange$1)void, the type site() expects for the constructor.
   */
  private static MethodHandle constructorHandle() {
    Linkage linked = Linkage.cells.get(2);
    if (linked == null) {
      try {
        linked = Linkage.keep(2,
            MethodHandles.lookup()
                .findSpecial(SurfaceControl$RefreshRateRange$1.class,
                    "$$robo$$android_view_SurfaceControl_RefreshRateRange_1$__constructor__", noArgsType(),
                    SurfaceControl$RefreshRateRange$1.class),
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
   * Repeats the constructor linking steps with cells 3 and 4, and its own name and types.
   */
  private static SurfaceControl.RefreshRateRange invokeCreateFromParcel(SurfaceControl$RefreshRateRange$1 instance,
      Parcel in) {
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
      // invokeExact matches on the exact static type, so both the argument types and the cast to
      // RefreshRateRange must stay as written.
      return (SurfaceControl.RefreshRateRange) ((CallSite) linked.get()).getTarget().invokeExact(instance, in);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    }
  }

  private static MethodType createFromParcelType() {
    Class<?>[] parameters = {SurfaceControl$RefreshRateRange$1.class, Parcel.class};
    return MethodType.methodType(SurfaceControl.RefreshRateRange.class, parameters);
  }

  /**
   * Example: (Parcel)RefreshRateRange from parcelType becomes
   * (SurfaceControl$RefreshRateRange$1,Parcel)RefreshRateRange once the receiver is added,
   * matching createFromParcelType.
   */
  private static MethodHandle createFromParcelHandle() {
    Linkage linked = Linkage.cells.get(4);
    if (linked == null) {
      try {
        linked = Linkage.keep(4,
            MethodHandles.lookup()
                .findSpecial(SurfaceControl$RefreshRateRange$1.class,
                    "$$robo$$android_view_SurfaceControl_RefreshRateRange_1$createFromParcel", parcelType(),
                    SurfaceControl$RefreshRateRange$1.class),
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
    return MethodType.methodType(SurfaceControl.RefreshRateRange.class, parameters);
  }

  /**
   * Cells 5 and 6 hold the newArray site and its body handle.
   */
  private static SurfaceControl.RefreshRateRange[] invokeNewArray(SurfaceControl$RefreshRateRange$1 instance,
      int size) {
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
      // The int is passed unboxed and the result cast to RefreshRateRange[], which keeps the call
      // type exactly (SurfaceControl$RefreshRateRange$1,int)RefreshRateRange[].
      return (SurfaceControl.RefreshRateRange[]) ((CallSite) linked.get()).getTarget().invokeExact(instance, size);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    }
  }

  private static MethodType newArrayType() {
    Class<?>[] parameters = {SurfaceControl$RefreshRateRange$1.class, int.class};
    return MethodType.methodType(SurfaceControl.RefreshRateRange[].class, parameters);
  }

  private static MethodHandle newArrayHandle() {
    Linkage linked = Linkage.cells.get(6);
    if (linked == null) {
      try {
        linked = Linkage.keep(6,
            MethodHandles.lookup()
                .findSpecial(SurfaceControl$RefreshRateRange$1.class,
                    "$$robo$$android_view_SurfaceControl_RefreshRateRange_1$newArray", newArrayHandleType(),
                    SurfaceControl$RefreshRateRange$1.class),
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
    return MethodType.methodType(SurfaceControl.RefreshRateRange[].class, parameters);
  }

  /**
   * Unlike the other three sites, this one is linked through bootstrapInit with just lookup, name
   * and type. Its target returns the Object stored in __robo_data__.
   */
  private static Object invokeInitializing(SurfaceControl$RefreshRateRange$1 instance) {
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

  /**
   * Cell 8 caches the handle to bootstrapInit, or the LinkageError from looking it up.
   */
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

  /**
   * Three parameters here versus five for bootstrap, matching the three arguments passed to site()
   * in invokeInitializing.
   */
  private static MethodType bootstrapInitType() {
    Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(CallSite.class, parameters);
  }

  private static MethodType initializingType() {
    Class<?>[] parameters = {SurfaceControl$RefreshRateRange$1.class};
    return MethodType.methodType(Object.class, parameters);
  }

  /** Links each call site or handle once and caches the result, or the linkage error, in its cell. */
  private static final class Linkage {
    /**
     * Nine cells, indexes 0 to 8; any new linked item needs its own unused index and a larger
     * length.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(9);

    /**
     * Holds the CallSite or MethodHandle once linking succeeds; it is null in a failed entry.
     */
    final Object value;

    final LinkageError error;

    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static Linkage keep(int cell, Object value, LinkageError error) {
      // Only the first thread to fill an empty cell stores its Linkage; all callers then read back
      // that same stored entry.
      cells.compareAndSet(cell, null, new Linkage(value, error));
      return cells.get(cell);
    }

    Object get() {
      // Throwing the cached error on each call makes a failed link fail the same way every time.
      if (error != null) {
        throw error;
      }
      return value;
    }

    /**
     * Invokes the bootstrap with the given arguments and checks that it returned a CallSite.
     */
    static Object site(MethodHandle bootstrap, Object... args) {
      try {
        Object result = bootstrap.invokeWithArguments(args);
        if (!(result instanceof CallSite)) {
          throw new ClassCastException();
        }
        // args[2] is the MethodType passed as the third bootstrap argument, so the target must
        // have exactly the type the caller will use with invokeExact.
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
     * Requires a bootstrap with a leading Lookup and at least two parameters. Its result is then
     * passed through an identity handle for args[2]'s class, which converts it to that type.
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
     * A cause that is already a LinkageError is returned directly. Otherwise the exception type
     * picks IllegalAccessError, NoSuchMethodError, NoSuchFieldError or, by default,
     * IncompatibleClassChangeError.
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
      // Keeps the underlying reason reachable: the cause of the reflective exception if it has
      // one, else the exception itself.
      result.initCause(e.getCause() == null ? e : e.getCause());
      return result;
    }

    /**
     * Erasure makes the cast to T a no-op, so t leaves unwrapped; the declared RuntimeException
     * result lets callers end a branch with throw.
     */
    static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
      throw (T) t;
    }
  }
}
