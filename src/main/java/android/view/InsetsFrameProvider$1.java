/*
 * Implements the Parcelable.Creator for InsetsFrameProvider so that construction, createFromParcel
 * and newArray each run through a CallSite built by Robolectric's InvokeDynamicSupport, not
 * straight into their bodies. The constructor first fills the per-instance data slot through the
 * "initializing" site, then invokes the "__constructor__" site. Every site, and each bootstrap or
 * target handle it needs, is linked on first use and cached in one of nine cells of Linkage's
 * AtomicReferenceArray. A failed link is cached as well, so later calls rethrow the same error.
 * The private $$robo$$ methods hold the real bodies that the sites are bootstrapped with.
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

public class InsetsFrameProvider$1 implements Parcelable.Creator<InsetsFrameProvider>, ShadowedObject {

  /**
   * Holds whatever the "initializing" site returned for this instance; stays null until
   * $$robo$init runs and is written only while still null.
   */
  public Object __robo_data__;

  InsetsFrameProvider$1() {
    // Runs before callConstructor so the data slot is already filled when the constructor site's
    // target receives the instance.
    $$robo$init();
    callConstructor(this);
  }

  /**
   * Return a new InsetsFrameProvider object from underlying Parcel object.
   *
   * @param in The Parcel to read
   * @return a new InsetsFrameProvider object
   */
  @Override
  public InsetsFrameProvider createFromParcel(Parcel in) {
    // Goes through the call site in cell 3, whose bootstrap is handed the private createFromParcel
    // body; that body builds a new InsetsFrameProvider by reading the parcel.
    return callCreateFromParcel(this, in);
  }

  /**
   * Create a new array of InsetsFrameProvider objects
   *
   * @param size size of the array
   * @return an InsetsFrameProvider array
   */
  @Override
  public InsetsFrameProvider[] newArray(int size) {
    // Goes through the call site in cell 5; the private body it is bootstrapped with returns new
    // InsetsFrameProvider[size], so size 3 yields three null slots and a negative size throws
    // NegativeArraySizeException there.
    return callNewArray(this, size);
  }

  /**
   * Empty body passed to the bootstrap as the constructor's target handle.
   */
  private void $$robo$$android_view_InsetsFrameProvider_1$__constructor__() {}
  private final InsetsFrameProvider $$robo$$android_view_InsetsFrameProvider_1$createFromParcel(Parcel in) {
    return new InsetsFrameProvider(in);
  }
  private final InsetsFrameProvider[] $$robo$$android_view_InsetsFrameProvider_1$newArray(int size) {
    return new InsetsFrameProvider[size];
  }

  protected void $$robo$init() {
    if(__robo_data__ == null) {
        // Result of the "initializing" site; the null check above keeps a second call from
        // replacing it.
        __robo_data__ = callInitializing(this);
      }
  }

  /**
   * Returns null if read before $$robo$init has run.
   */
  public Object $$robo$getData() {
    return __robo_data__;
  }

  private void __constructor__() {
    $$robo$$android_view_InsetsFrameProvider_1$__constructor__();
  }

  /**
   * One cached linking outcome: either the linked value or the LinkageError that linking raised.
   */
  private static final class Linkage {

    /**
     * Cells: 0 constructor site, 1 bootstrap handle, 2 constructor target, 3 createFromParcel
     * site, 4 its target, 5 newArray site, 6 its target, 7 initializing site, 8 bootstrapInit
     * handle.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(9);

    final Object value;
    final LinkageError error;

    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    /**
     * compareAndSet installs only into an empty cell; if another thread stored first, its Linkage
     * is returned, so all callers share one outcome per cell even when two threads both linked.
     */
    static Linkage keep(int cell, Object value, LinkageError error) {
      cells.compareAndSet(cell, null, new Linkage(value, error));
      return cells.get(cell);
    }

    Object get() {
      if (error != null) {
        // Rethrowing the stored error makes a failed link fail identically on every later call
        // instead of retrying.
        throw error;
      }
      return value;
    }

    /**
     * Invokes the bootstrap with (lookup, name, site type, ...); arguments[2] is the site type,
     * and the result must be a CallSite whose target has exactly that type. Errors pass through
     * unchanged, while any other throwable is wrapped in BootstrapMethodError.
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
     * Turns a reflective lookup failure into the matching LinkageError: a LinkageError cause is
     * returned as is; IllegalAccessException, NoSuchMethodException and NoSuchFieldException map
     * to IllegalAccessError, NoSuchMethodError and NoSuchFieldError; anything else becomes
     * IncompatibleClassChangeError.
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
      // Chains the underlying cause when present, otherwise the reflective exception itself.
      error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
      return error;
    }

    /**
     * The cast to T is erased, so any throwable, checked or not, is rethrown unwrapped; the
     * RuntimeException return type only lets callers write "throw pass(...)".
     */
    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      throw (T) thrown;
    }
  }

  private static void callConstructor(InsetsFrameProvider$1 instance) {
    Linkage site = Linkage.cells.get(0);
    if (site == null) {
      try {
        // Arguments follow bootstrapType: lookup, name, site type (index 2, checked by
        // Linkage.site), target handle, then the int 0.
        site = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0), null);
      } catch (LinkageError error) {
        site = Linkage.keep(0, null, error);
      }
    }
    // invokeExact needs the call to match (InsetsFrameProvider$1)void exactly, which
    // constructorType guarantees.
    try {
      ((CallSite) site.get())
         .getTarget()
         .invokeExact(instance);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }
  /**
   * Cell 1 is shared by the constructor, createFromParcel and newArray sites, so the static lookup
   * of InvokeDynamicSupport.bootstrap happens once.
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
    return MethodType.methodType(void.class, InsetsFrameProvider$1.class);
  }
  /**
   * findSpecial with this class as caller binds the private body without virtual dispatch; the
   * receiver is prepended, giving (InsetsFrameProvider$1)void to match constructorType.
   */
  private static MethodHandle constructorHandle() {
    Linkage site = Linkage.cells.get(2);
    if (site == null) {
      try {
        site = Linkage.keep(2, MethodHandles.lookup()
            .findSpecial(InsetsFrameProvider$1.class, "$$robo$$android_view_InsetsFrameProvider_1$__constructor__", noArgsType(), InsetsFrameProvider$1.class), null);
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
  
  private static InsetsFrameProvider callCreateFromParcel(InsetsFrameProvider$1 instance, Parcel parcel) {
    Linkage site = Linkage.cells.get(3);
    if (site == null) {
      try {
        site = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "createFromParcel", createFromParcelSiteType(), createFromParcelHandle(), 0), null);
      } catch (LinkageError error) {
        site = Linkage.keep(3, null, error);
      }
    }
    try {
      // The cast keeps the invokeExact descriptor returning InsetsFrameProvider, matching
      // createFromParcelSiteType; another return type would throw WrongMethodTypeException.
      return (InsetsFrameProvider) ((CallSite) site.get())
         .getTarget()
         .invokeExact(instance, parcel);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }
  private static MethodType createFromParcelSiteType() {
    return MethodType.methodType(
        InsetsFrameProvider.class, InsetsFrameProvider$1.class, Parcel.class);
  }
  /**
   * Cell 4 holds the handle for the private createFromParcel body, typed (InsetsFrameProvider$1,
   * Parcel)InsetsFrameProvider once the receiver is prepended.
   */
  private static MethodHandle createFromParcelHandle() {
    Linkage site = Linkage.cells.get(4);
    if (site == null) {
      try {
        site = Linkage.keep(4, MethodHandles.lookup()
            .findSpecial(InsetsFrameProvider$1.class, "$$robo$$android_view_InsetsFrameProvider_1$createFromParcel", createFromParcelType(), InsetsFrameProvider$1.class), null);
      } catch (ReflectiveOperationException error) {
        site = Linkage.keep(4, null, Linkage.failure(error));
      } catch (LinkageError error) {
        site = Linkage.keep(4, null, error);
      }
    }
    return (MethodHandle) site.get();
  }
  private static MethodType createFromParcelType() {
    return MethodType.methodType(InsetsFrameProvider.class,   new Class<?>[] {Parcel.class});
  }
  
  private static InsetsFrameProvider[] callNewArray(InsetsFrameProvider$1 instance, int size) {
    Linkage site = Linkage.cells.get(5);
    if (site == null) {
      try {
        site = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "newArray", newArraySiteType(), newArrayHandle(), 0), null);
      } catch (LinkageError error) {
        site = Linkage.keep(5, null, error);
      }
    }
    try {
      return (InsetsFrameProvider[]) ((CallSite) site.get())
         .getTarget()
         .invokeExact(instance, size);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }
  private static MethodType newArraySiteType() {
    return MethodType.methodType(
        InsetsFrameProvider[].class, InsetsFrameProvider$1.class, int.class);
  }
  /**
   * Cell 6 holds the handle for the private newArray body, typed (InsetsFrameProvider$1,
   * int)InsetsFrameProvider[] once the receiver is prepended.
   */
  private static MethodHandle newArrayHandle() {
    Linkage site = Linkage.cells.get(6);
    if (site == null) {
      try {
        site = Linkage.keep(6, MethodHandles.lookup()
            .findSpecial(InsetsFrameProvider$1.class, "$$robo$$android_view_InsetsFrameProvider_1$newArray", newArrayType(), InsetsFrameProvider$1.class), null);
      } catch (ReflectiveOperationException error) {
        site = Linkage.keep(6, null, Linkage.failure(error));
      } catch (LinkageError error) {
        site = Linkage.keep(6, null, error);
      }
    }
    return (MethodHandle) site.get();
  }
  private static MethodType newArrayType() {
    return MethodType.methodType(InsetsFrameProvider[].class,   new Class<?>[] {int.class});
  }
  
  /**
   * Cell 7; unlike the other sites, bootstrapInit takes only lookup, name and type, with no target
   * handle or trailing int.
   */
  private static Object callInitializing(InsetsFrameProvider$1 instance) {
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
  private static MethodType initSiteType() {
    return MethodType.methodType(Object.class, InsetsFrameProvider$1.class);
  }
}
