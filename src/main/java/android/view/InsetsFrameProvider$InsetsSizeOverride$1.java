/*
 * Implements the Parcelable.Creator for InsetsSizeOverride, routing construction, createFromParcel
 * and newArray through CallSites produced by Robolectric's InvokeDynamicSupport bootstraps.
 * Creating an instance fills __robo_data__ through the "initializing" site before the
 * "__constructor__" site runs. The nested Linkage class caches each site, bootstrap handle and
 * private target handle in a fixed cell of a nine-slot AtomicReferenceArray the first time it is
 * needed, and caches a linking failure so it is rethrown on each later use. The private $$robo$$
 * methods contain the actual creator logic that the sites target.
 */
package android.view;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.InsetsFrameProvider.InsetsSizeOverride;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class InsetsFrameProvider$InsetsSizeOverride$1
    implements Parcelable.Creator<InsetsSizeOverride>, ShadowedObject {

  /**
   * Set from the "initializing" site's result during construction; null until then.
   */
  public Object __robo_data__;

  InsetsFrameProvider$InsetsSizeOverride$1() {
    // Ordering matters: the data slot must be populated before the constructor site hands this
    // instance to its target.
    $$robo$init();
    callConstructor(this);
  }

  /**
   * Return a new InsetsSizeOverride object from the parcel.
   *
   * @param in the Parcel to read
   * @return a new InsetsSizeOverride object
   */
  @Override
  public InsetsSizeOverride createFromParcel(Parcel in) {
    // Dispatches through cell 3's call site; its bootstrap receives the handle for the private
    // body, which constructs an InsetsSizeOverride from the parcel.
    return callCreateFromParcel(this, in);
  }

  /**
   * Create a new array of InsetsSizeOverride objects
   *
   * @param size the size of the array
   * @return an InsetsSizeOverride array
   */
  @Override
  public InsetsSizeOverride[] newArray(int size) {
    // Dispatches through cell 5's call site; the private body behind it allocates new
    // InsetsSizeOverride[size], e.g. size 2 gives two null entries, and a negative size throws
    // NegativeArraySizeException.
    return callNewArray(this, size);
  }

  /**
   * No-op body used as the target handle for the constructor site.
   */
  private void $$robo$$android_view_InsetsFrameProvider_InsetsSizeOverride_1$__constructor__() {}
  private final InsetsSizeOverride $$robo$$android_view_InsetsFrameProvider_InsetsSizeOverride_1$createFromParcel(Parcel in) {
    return new InsetsSizeOverride(in);
  }
  private final InsetsSizeOverride[] $$robo$$android_view_InsetsFrameProvider_InsetsSizeOverride_1$newArray(int size) {
    return new InsetsSizeOverride[size];
  }

  protected void $$robo$init() {
    if(__robo_data__ == null) {
        // Guarded by the null check, so calling $$robo$init again keeps the first result.
        __robo_data__ = callInitializing(this);
      }
  }

  /**
   * Gives null when queried before initialization has filled the slot.
   */
  public Object $$robo$getData() {
    return __robo_data__;
  }

  private void __constructor__() {
    $$robo$$android_view_InsetsFrameProvider_InsetsSizeOverride_1$__constructor__();
  }

  /**
   * Stores one linking result per cell: the linked object, or the LinkageError raised while
   * linking.
   */
  private static final class Linkage {

    /**
     * Cell layout: 0 and 2 are the constructor site and target, 3 and 4 createFromParcel, 5 and 6
     * newArray, 1 the bootstrap handle, 7 the initializing site, 8 the bootstrapInit handle.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(9);

    final Object value;
    final LinkageError error;

    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    /**
     * Only the first Linkage stored into a null cell survives; a thread losing the race gets the
     * winner's entry back, so racing threads agree on one value or error.
     */
    static Linkage keep(int cell, Object value, LinkageError error) {
      cells.compareAndSet(cell, null, new Linkage(value, error));
      return cells.get(cell);
    }

    Object get() {
      if (error != null) {
        // The cached error is thrown again rather than relinking, so a cell that failed once keeps
        // failing the same way.
        throw error;
      }
      return value;
    }

    /**
     * arguments[2] must be the expected MethodType; the bootstrap's result is rejected unless it
     * is a CallSite whose target type equals it. Non-Error throwables from the bootstrap become
     * BootstrapMethodError.
     */
    static Object site(MethodHandle bootstrap, Object... arguments) {
      try {
        Object made = bootstrap.invokeWithArguments(arguments);
        if (!(made instanceof CallSite)) {
          throw new ClassCastException();
        }
        if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
          throw new WrongMethodTypeException();
        }
        return made;
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    static Object constant(MethodHandle bootstrap, Object... arguments) {
      try {
        if (bootstrap.type().parameterCount() < 2
            || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class<?>) arguments[2])
            .invoke(bootstrap.invokeWithArguments(arguments));
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    /**
     * Maps a reflective exception onto a LinkageError subtype: an existing LinkageError cause is
     * reused, access, method and field failures become IllegalAccessError, NoSuchMethodError and
     * NoSuchFieldError, and other cases become IncompatibleClassChangeError.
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
      // Keeps the deepest available cause: the exception's own cause, or the exception when it has
      // none.
      error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
      return error;
    }

    /**
     * Throws its argument unchanged through an erased generic cast, letting checked throwables
     * escape without wrapping; the declared return exists only for "throw pass(...)" at call
     * sites.
     */
    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      throw (T) thrown;
    }
  }

  private static void callConstructor(InsetsFrameProvider$InsetsSizeOverride$1 instance) {
    Linkage site = Linkage.cells.get(0);
    if (site == null) {
      try {
        // The trailing 0 fills the int parameter of bootstrapType; constructorType at index 2 is
        // the type Linkage.site checks.
        site = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0), null);
      } catch (LinkageError error) {
        site = Linkage.keep(0, null, error);
      }
    }
    // The target must be invoked with exactly (InsetsFrameProvider$InsetsSizeOverride$1)void, or
    // invokeExact rejects it.
    try {
      ((CallSite) site.get())
         .getTarget()
         .invokeExact(instance);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }
  /**
   * One static lookup of InvokeDynamicSupport.bootstrap in cell 1 serves the constructor,
   * createFromParcel and newArray sites.
   */
  private static MethodHandle bootstrapHandle() {
    Linkage site = Linkage.cells.get(1);
    if (site == null) {
      try {
        site = Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
      } catch (ReflectiveOperationException error) {
        site = Linkage.keep(1, null, Linkage.failure(error));
      } catch (LinkageError error) {
        site = Linkage.keep(1, null, error);
      }
    }
    return (MethodHandle) site.get();
  }
  private static MethodType bootstrapType() {
    return MethodType.methodType(
        CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, int.class);
  }
  private static MethodType constructorType() {
    return MethodType.methodType(void.class, InsetsFrameProvider$InsetsSizeOverride$1.class);
  }
  /**
   * findSpecial, with this class as the special caller, reaches the private no-op body directly;
   * the leading receiver makes its type match constructorType.
   */
  private static MethodHandle constructorHandle() {
    Linkage site = Linkage.cells.get(2);
    if (site == null) {
      try {
        site = Linkage.keep(2, MethodHandles.lookup()
            .findSpecial(InsetsFrameProvider$InsetsSizeOverride$1.class, "$$robo$$android_view_InsetsFrameProvider_InsetsSizeOverride_1$__constructor__", noArgsType(), InsetsFrameProvider$InsetsSizeOverride$1.class), null);
      } catch (ReflectiveOperationException error) {
        site = Linkage.keep(2, null, Linkage.failure(error));
      } catch (LinkageError error) {
        site = Linkage.keep(2, null, error);
      }
    }
    return (MethodHandle) site.get();
  }
  private static MethodType noArgsType() {
    return MethodType.methodType(void.class,   new Class<?>[0]);
  }
  
  private static InsetsSizeOverride callCreateFromParcel(InsetsFrameProvider$InsetsSizeOverride$1 instance, Parcel parcel) {
    Linkage site = Linkage.cells.get(3);
    if (site == null) {
      try {
        site = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "createFromParcel", createFromParcelSiteType(), createFromParcelHandle(), 0), null);
      } catch (LinkageError error) {
        site = Linkage.keep(3, null, error);
      }
    }
    try {
      // Casting to InsetsSizeOverride fixes the invokeExact return type so it equals
      // createFromParcelSiteType.
      return (InsetsSizeOverride) ((CallSite) site.get())
         .getTarget()
         .invokeExact(instance, parcel);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }
  private static MethodType createFromParcelSiteType() {
    return MethodType.methodType(
        InsetsSizeOverride.class, InsetsFrameProvider$InsetsSizeOverride$1.class, Parcel.class);
  }
  /**
   * Cell 4: handle to the private createFromParcel body, whose full type with receiver is
   * (InsetsFrameProvider$InsetsSizeOverride$1, Parcel)InsetsSizeOverride.
   */
  private static MethodHandle createFromParcelHandle() {
    Linkage site = Linkage.cells.get(4);
    if (site == null) {
      try {
        site = Linkage.keep(4, MethodHandles.lookup()
            .findSpecial(InsetsFrameProvider$InsetsSizeOverride$1.class, "$$robo$$android_view_InsetsFrameProvider_InsetsSizeOverride_1$createFromParcel", createFromParcelType(), InsetsFrameProvider$InsetsSizeOverride$1.class), null);
      } catch (ReflectiveOperationException error) {
        site = Linkage.keep(4, null, Linkage.failure(error));
      } catch (LinkageError error) {
        site = Linkage.keep(4, null, error);
      }
    }
    return (MethodHandle) site.get();
  }
  private static MethodType createFromParcelType() {
    return MethodType.methodType(InsetsSizeOverride.class,   new Class<?>[] {Parcel.class});
  }
  
  private static InsetsSizeOverride[] callNewArray(InsetsFrameProvider$InsetsSizeOverride$1 instance, int size) {
    Linkage site = Linkage.cells.get(5);
    if (site == null) {
      try {
        site = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "newArray", newArraySiteType(), newArrayHandle(), 0), null);
      } catch (LinkageError error) {
        site = Linkage.keep(5, null, error);
      }
    }
    try {
      // The InsetsSizeOverride[] cast makes the invokeExact descriptor match newArraySiteType
      // exactly.
      return (InsetsSizeOverride[]) ((CallSite) site.get())
         .getTarget()
         .invokeExact(instance, size);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }
  private static MethodType newArraySiteType() {
    return MethodType.methodType(
        InsetsSizeOverride[].class, InsetsFrameProvider$InsetsSizeOverride$1.class, int.class);
  }
  /**
   * Cell 6: handle to the private newArray body, typed (InsetsFrameProvider$InsetsSizeOverride$1,
   * int)InsetsSizeOverride[] with the receiver included.
   */
  private static MethodHandle newArrayHandle() {
    Linkage site = Linkage.cells.get(6);
    if (site == null) {
      try {
        site = Linkage.keep(6, MethodHandles.lookup()
            .findSpecial(InsetsFrameProvider$InsetsSizeOverride$1.class, "$$robo$$android_view_InsetsFrameProvider_InsetsSizeOverride_1$newArray", newArrayType(), InsetsFrameProvider$InsetsSizeOverride$1.class), null);
      } catch (ReflectiveOperationException error) {
        site = Linkage.keep(6, null, Linkage.failure(error));
      } catch (LinkageError error) {
        site = Linkage.keep(6, null, error);
      }
    }
    return (MethodHandle) site.get();
  }
  private static MethodType newArrayType() {
    return MethodType.methodType(InsetsSizeOverride[].class,   new Class<?>[] {int.class});
  }
  
  /**
   * Links cell 7 through bootstrapInit, whose three parameters are lookup, name and type only; the
   * Object it returns becomes __robo_data__.
   */
  private static Object callInitializing(InsetsFrameProvider$InsetsSizeOverride$1 instance) {
    Linkage site = Linkage.cells.get(7);
    if (site == null) {
      try {
        site = Linkage.keep(7, Linkage.site(bootstrapInitHandle(), MethodHandles.lookup(), "initializing", initSiteType()), null);
      } catch (LinkageError error) {
        site = Linkage.keep(7, null, error);
      }
    }
    try {
      return (Object) ((CallSite) site.get())
         .getTarget()
         .invokeExact(instance);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }
  /**
   * Cell 8 caches the static InvokeDynamicSupport.bootstrapInit handle; only the initializing site
   * uses it.
   */
  private static MethodHandle bootstrapInitHandle() {
    Linkage site = Linkage.cells.get(8);
    if (site == null) {
      try {
        site = Linkage.keep(8, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", bootstrapInitType()), null);
      } catch (ReflectiveOperationException error) {
        site = Linkage.keep(8, null, Linkage.failure(error));
      } catch (LinkageError error) {
        site = Linkage.keep(8, null, error);
      }
    }
    return (MethodHandle) site.get();
  }
  private static MethodType bootstrapInitType() {
    return MethodType.methodType(
        CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
  }
  /**
   * The Object return here matches the (Object) cast in callInitializing, which invokeExact
   * requires.
   */
  private static MethodType initSiteType() {
    return MethodType.methodType(Object.class, InsetsFrameProvider$InsetsSizeOverride$1.class);
  }
}
