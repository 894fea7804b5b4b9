/*
 * Parcelable creator for PackageParser.Service whose public methods never run their bodies
 * directly. Each one goes through a lazily built Robolectric call site, made by
 * InvokeDynamicSupport.bootstrap around a handle to the matching private $$robo$$ body. The
 * constructor first fills __robo_data__ through the bootstrapInit site, then dispatches the
 * constructor the same way. Handles, call sites and link errors are cached once per slot in
 * Linkage.cells, so later calls reuse the first result, failures included. The createFromParcel
 * body calls the Service constructor that takes a Parcel; newArray just allocates.
 */
package android.content.pm;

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

public class PackageParser$Service$1 extends Object implements Parcelable.Creator<PackageParser.Service>, ShadowedObject {
  /**
   * Empty body; it is the target that the "__constructor__" call site is built around, found
   * through findSpecial in constructorHandle.
   */
  private void $$robo$$android_content_pm_PackageParser_Service_1$__constructor__() {
  }

  private final PackageParser.Service $$robo$$android_content_pm_PackageParser_Service_1$createFromParcel(android.os.Parcel parcel) {
    // Picks, via ReflectionHelpers, the Service constructor declared with exactly one Parcel
    // parameter and hands it the given parcel.
    return org.robolectric.util.ReflectionHelpers.callConstructor(PackageParser.Service.class, org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.os.Parcel.class, parcel));
  }

  private final PackageParser.Service[] $$robo$$android_content_pm_PackageParser_Service_1$newArray(int size) {
    // A negative size throws NegativeArraySizeException, which invokeNewArray rethrows unchanged
    // through Linkage.pass.
    return new PackageParser.Service[size];
  }

  private void __constructor__() {
    $$robo$$android_content_pm_PackageParser_Service_1$__constructor__();
  }

  /**
   * $$robo$init must run before invokeConstructor, so __robo_data__ is in place before any
   * dispatched constructor logic sees the instance.
   */
  PackageParser$Service$1() {
    $$robo$init();
    invokeConstructor(this);
  }

  @Override
  public PackageParser.Service createFromParcel(Parcel parcel) {
    // Goes through the call site in slot 3 rather than calling the private body, so the bootstrap
    // decides what actually runs.
    return invokeCreateFromParcel(this, parcel);
  }

  @Override
  public PackageParser.Service[] newArray(int size) {
    return invokeNewArray(this, size);
  }

  protected void $$robo$init() {
    // The null check makes initialization happen once; a second call keeps the data from the
    // first.
    if (__robo_data__ == null) {
      __robo_data__ = initializeData(this);
    }
  }

  public Object $$robo$getData() {
    return __robo_data__;
  }

  /**
   * Holds whatever the "initializing" call site returned for this instance; $$robo$getData reads
   * it back.
   */
  public Object __robo_data__;

  /**
   * Slot 0 caches the call site. The bootstrap receives the lookup, the name, the expected type
   * (PackageParser$Service$1)void, the target handle and a trailing 0, matching the five
   * parameters of bootstrapType.
   */
  private static void invokeConstructor(PackageParser$Service$1 instance) {
    Linkage linked = Linkage.cells.get(0);
    if (linked == null) {
      try {
        linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0), null);
      } catch (LinkageError e) {
        // A LinkageError from building the site is cached, so every later construction rethrows
        // that same error instead of retrying.
        linked = Linkage.keep(0, null, e);
      }
    }
    // invokeExact needs the call-site type exactly, here (PackageParser$Service$1)void. Any
    // throwable from the target, checked or not, leaves through pass without wrapping.
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(instance);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    }
  }

  /**
   * Slot 1 holds the handle to InvokeDynamicSupport.bootstrap, shared by the constructor,
   * createFromParcel and newArray sites.
   */
  private static java.lang.invoke.MethodHandle bootstrapHandle() {
    Linkage linked = Linkage.cells.get(1);
    if (linked == null) {
      try {
        linked = Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
      } catch (ReflectiveOperationException e) {
        // failure converts reflective lookup failures into the matching LinkageError before they
        // are cached.
        linked = Linkage.keep(1, null, Linkage.failure(e));
      } catch (LinkageError e) {
        linked = Linkage.keep(1, null, e);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static java.lang.invoke.MethodType bootstrapType() {
    Class<?>[] params = { MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, int.class };
    return MethodType.methodType(CallSite.class, params);
  }

  private static java.lang.invoke.MethodType constructorType() {
    Class<?>[] params = { PackageParser$Service$1.class };
    return MethodType.methodType(void.class, params);
  }

  private static java.lang.invoke.MethodHandle constructorHandle() {
    Linkage linked = Linkage.cells.get(2);
    if (linked == null) {
      try {
        // findSpecial with this class as special caller gives a handle to the private body with a
        // leading receiver. ()void becomes (PackageParser$Service$1)void, which equals
        // constructorType, so the type check in Linkage.site passes.
        linked = Linkage.keep(2, MethodHandles.lookup().findSpecial(PackageParser$Service$1.class, "$$robo$$android_content_pm_PackageParser_Service_1$__constructor__", voidNoArgsType(), PackageParser$Service$1.class), null);
      } catch (ReflectiveOperationException e) {
        linked = Linkage.keep(2, null, Linkage.failure(e));
      } catch (LinkageError e) {
        linked = Linkage.keep(2, null, e);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static java.lang.invoke.MethodType voidNoArgsType() {
    Class<?>[] params = {  };
    return MethodType.methodType(void.class, params);
  }

  /**
   * Same pattern as invokeConstructor, using slot 3 for the site and slot 4 for the handle. The
   * cast on the result keeps the invokeExact descriptor at (PackageParser$Service$1,
   * Parcel)Service.
   */
  private static PackageParser.Service invokeCreateFromParcel(PackageParser$Service$1 instance, Parcel parcel) {
    Linkage linked = Linkage.cells.get(3);
    if (linked == null) {
      try {
        linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "createFromParcel", createFromParcelType(), createFromParcelHandle(), 0), null);
      } catch (LinkageError e) {
        linked = Linkage.keep(3, null, e);
      }
    }
    try {
      return (PackageParser.Service) ((CallSite) linked.get()).getTarget().invokeExact(instance, parcel);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    }
  }

  private static java.lang.invoke.MethodType createFromParcelType() {
    Class<?>[] params = { PackageParser$Service$1.class, Parcel.class };
    return MethodType.methodType(PackageParser.Service.class, params);
  }

  private static java.lang.invoke.MethodHandle createFromParcelHandle() {
    Linkage linked = Linkage.cells.get(4);
    if (linked == null) {
      try {
        // Handle type (Parcel)Service plus the receiver becomes (PackageParser$Service$1,
        // Parcel)Service, which equals createFromParcelType.
        linked = Linkage.keep(4, MethodHandles.lookup().findSpecial(PackageParser$Service$1.class, "$$robo$$android_content_pm_PackageParser_Service_1$createFromParcel", createFromParcelHandleType(), PackageParser$Service$1.class), null);
      } catch (ReflectiveOperationException e) {
        linked = Linkage.keep(4, null, Linkage.failure(e));
      } catch (LinkageError e) {
        linked = Linkage.keep(4, null, e);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static java.lang.invoke.MethodType createFromParcelHandleType() {
    Class<?>[] params = { Parcel.class };
    return MethodType.methodType(PackageParser.Service.class, params);
  }

  /**
   * Uses slots 5 and 6. For example, newArray(3) passes (instance, 3) to the site; when the site
   * targets the private body it returns a length-3 array of nulls.
   */
  private static PackageParser.Service[] invokeNewArray(PackageParser$Service$1 instance, int size) {
    Linkage linked = Linkage.cells.get(5);
    if (linked == null) {
      try {
        linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "newArray", newArrayType(), newArrayHandle(), 0), null);
      } catch (LinkageError e) {
        linked = Linkage.keep(5, null, e);
      }
    }
    try {
      return (PackageParser.Service[]) ((CallSite) linked.get()).getTarget().invokeExact(instance, size);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    }
  }

  private static java.lang.invoke.MethodType newArrayType() {
    Class<?>[] params = { PackageParser$Service$1.class, int.class };
    return MethodType.methodType(PackageParser.Service[].class, params);
  }

  private static java.lang.invoke.MethodHandle newArrayHandle() {
    Linkage linked = Linkage.cells.get(6);
    if (linked == null) {
      try {
        linked = Linkage.keep(6, MethodHandles.lookup().findSpecial(PackageParser$Service$1.class, "$$robo$$android_content_pm_PackageParser_Service_1$newArray", newArrayHandleType(), PackageParser$Service$1.class), null);
      } catch (ReflectiveOperationException e) {
        linked = Linkage.keep(6, null, Linkage.failure(e));
      } catch (LinkageError e) {
        linked = Linkage.keep(6, null, e);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static java.lang.invoke.MethodType newArrayHandleType() {
    Class<?>[] params = { int.class };
    return MethodType.methodType(PackageParser.Service[].class, params);
  }

  /**
   * Slot 7 caches a site from bootstrapInit, called with only the lookup, the name and the type
   * (PackageParser$Service$1)Object. Unlike the dispatch sites, it gets no target handle and no
   * trailing int.
   */
  private static Object initializeData(PackageParser$Service$1 instance) {
    Linkage linked = Linkage.cells.get(7);
    if (linked == null) {
      try {
        linked = Linkage.keep(7, Linkage.site(initializingHandle(), MethodHandles.lookup(), "initializing", initializingType()), null);
      } catch (LinkageError e) {
        linked = Linkage.keep(7, null, e);
      }
    }
    try {
      return ((CallSite) linked.get()).getTarget().invokeExact(instance);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    }
  }

  /**
   * Slot 8 holds the bootstrapInit handle, kept apart from slot 1 because its three-parameter type
   * differs.
   */
  private static java.lang.invoke.MethodHandle initializingHandle() {
    Linkage linked = Linkage.cells.get(8);
    if (linked == null) {
      try {
        linked = Linkage.keep(8, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", bootstrapInitType()), null);
      } catch (ReflectiveOperationException e) {
        linked = Linkage.keep(8, null, Linkage.failure(e));
      } catch (LinkageError e) {
        linked = Linkage.keep(8, null, e);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static java.lang.invoke.MethodType bootstrapInitType() {
    Class<?>[] params = { MethodHandles.Lookup.class, String.class, MethodType.class };
    return MethodType.methodType(CallSite.class, params);
  }

  private static java.lang.invoke.MethodType initializingType() {
    Class<?>[] params = { PackageParser$Service$1.class };
    return MethodType.methodType(Object.class, params);
  }

  // Minimal lazy handle cache.
  private static final class Linkage {
    /**
     * Nine slots, one per cached value: 0, 3, 5 and 7 hold call sites; 1, 2, 4, 6 and 8 hold
     * method handles.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(9);

    final Object value;
    final LinkageError error;

    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    /**
     * compareAndSet keeps only the first stored entry. A thread that loses the race drops its own
     * result and returns the winner's, so all callers see one value or one error per slot.
     */
    static Linkage keep(int slot, Object value, LinkageError error) {
      cells.compareAndSet(slot, null, new Linkage(value, error));
      return cells.get(slot);
    }

    /**
     * Throws the cached error on every call, so a failed link fails the same way each time.
     */
    Object get() {
      if (error != null) {
        throw error;
      }
      return value;
    }

    /**
     * args[2] is the requested MethodType. The site is accepted only if the bootstrap returned a
     * CallSite whose target has exactly that type. Errors pass through unchanged; other throwables
     * are wrapped in BootstrapMethodError.
     */
    static Object site(MethodHandle bootstrap, Object... args) {
      try {
        Object linked = bootstrap.invokeWithArguments(args);
        if (!(linked instanceof CallSite)) {
          throw new ClassCastException();
        }
        if (!((CallSite) linked).getTarget().type().equals(args[2])) {
          throw new WrongMethodTypeException();
        }
        return linked;
      } catch (Error e) {
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    static Object constant(MethodHandle bootstrap, Object... args) {
      try {
        if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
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
     * A LinkageError cause is returned as is. Otherwise IllegalAccessException maps to
     * IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to
     * NoSuchFieldError and anything else to IncompatibleClassChangeError. The exception's cause,
     * or the exception itself if it has none, is attached as the cause.
     */
    static LinkageError failure(ReflectiveOperationException e) {
      if (e.getCause() instanceof LinkageError) {
        return (LinkageError) e.getCause();
      }
      LinkageError error = new IncompatibleClassChangeError(e.getMessage());
      if (e instanceof IllegalAccessException) {
        error = new IllegalAccessError(e.getMessage());
      }
      if (e instanceof NoSuchMethodException) {
        error = new NoSuchMethodError(e.getMessage());
      }
      if (e instanceof NoSuchFieldException) {
        error = new NoSuchFieldError(e.getMessage());
      }
      error.initCause(e.getCause() == null ? e : e.getCause());
      return error;
    }

    /**
     * T is inferred as RuntimeException at each call, so the checked-exception rules let any
     * Throwable, checked ones included, be thrown unwrapped. The RuntimeException return type only
     * lets callers write throw pass(t) to end the method.
     */
    static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
      throw (T) t;
    }
  }
}
