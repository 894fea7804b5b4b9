/*
 * Builds TransitionInfo objects from a Parcel and allocates TransitionInfo arrays, as a
 * Parcelable.Creator whose public methods do not run their bodies directly. Each public entry
 * point goes through a static helper. The helper links a CallSite once through Robolectric's
 * InvokeDynamicSupport bootstrap, passing a handle to the matching private $$robo$$ method, and
 * then invokes the site's target. The nested Linkage class keeps every linked site, handle or
 * linking error in one shared nine-slot array. Linking therefore happens at most once per class,
 * and a failure is rethrown on every later call. The constructor fills __robo_data__ through the
 * init site before it dispatches its own call site.
 */
package android.window;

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

public class TransitionInfo$1 implements Parcelable.Creator<TransitionInfo>, ShadowedObject {
  /**
   * Empty body; slot 2 holds a handle to it, and that handle is given to the bootstrap when the
   * constructor call site is linked.
   */
  private void $$robo$$android_window_TransitionInfo_1$__constructor__() {}

  private final TransitionInfo $$robo$$android_window_TransitionInfo_1$createFromParcel(Parcel in) {
    // Reaches TransitionInfo's one-argument Parcel constructor reflectively through
    // ReflectionHelpers rather than with new; the argument is tagged as Parcel.class, which picks
    // that constructor.
    return org.robolectric.util.ReflectionHelpers.callConstructor(TransitionInfo.class, org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.os.Parcel.class, in));
  }

  private final TransitionInfo[] $$robo$$android_window_TransitionInfo_1$newArray(int size) {
    // A negative size throws NegativeArraySizeException, and zero gives an empty array; no
    // elements are created, only null slots.
    return new TransitionInfo[size];
  }

  private void __constructor__() {
    $$robo$$android_window_TransitionInfo_1$__constructor__();
  }

  /**
   * $$robo$init runs first, so __robo_data__ is set before the slot-0 call site is linked and
   * invoked; a linking failure surfaces here as the cached LinkageError.
   */
  TransitionInfo$1() { $$robo$init(); invokeConstructor(this); }

  /**
   * Dispatches through the slot-3 call site; any exception from the target, checked or not,
   * reaches the caller unchanged by way of Linkage.pass.
   */
  @Override
  public TransitionInfo createFromParcel(Parcel parcel) { return invokeCreateFromParcel(this, parcel);
  }

  @Override
  public TransitionInfo[] newArray(int i) { return invokeNewArray(this, i); }

  /**
   * Per-instance value produced by the init call site and read back by $$robo$getData.
   */
  public Object __robo_data__;

  protected void $$robo$init() {
    // The init site runs only while the field is null, so once a non-null result is stored, later
    // calls do nothing.
    if (this.__robo_data__ == null) {
      this.__robo_data__ = invokeInit(this);
    }
  }

  public Object $$robo$getData() {
    return this.__robo_data__;
  }

  private static void invokeConstructor(TransitionInfo$1 creator) {
    Linkage linked = Linkage.cells.get(0);
    if (linked == null) {
      try {
        // Bootstrap arguments in order are this class's lookup, the site name, the expected site
        // type, the handle to the private body and a trailing 0; Linkage.site checks the returned
        // target against the third of these.
        linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(0, null, error);
      }
    }

    try {
      ((CallSite)linked.get()).getTarget().invokeExact(creator);
    } catch (Throwable thrown) {
      // Rethrows the target's Throwable as is; writing it as a throw makes this statement end the
      // method.
      throw Linkage.<RuntimeException>pass(thrown);
    }
  }

  private static MethodHandle bootstrapHandle() {
    Linkage linked = Linkage.cells.get(1);
    if (linked == null) {
      try {
        // Resolves InvokeDynamicSupport.bootstrap by exact signature; this handle is shared by the
        // constructor, createFromParcel and newArray sites.
        linked = Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
      } catch (ReflectiveOperationException error) {
        // Reflective lookup exceptions are converted, so every cached failure is a LinkageError.
        linked = Linkage.keep(1, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(1, null, error);
      }
    }

    // Throws the cached error instead of returning when the lookup failed.
    return (MethodHandle)linked.get();
  }

  private static MethodType bootstrapType() {
    return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, int.class});
  }

  private static MethodType constructorType() {
    return MethodType.methodType(void.class, new Class[]{TransitionInfo$1.class});
  }

  private static MethodHandle constructorHandle() {
    Linkage linked = Linkage.cells.get(2);
    if (linked == null) {
      try {
        // With this class as the special caller, findSpecial binds the private method without
        // virtual dispatch, and its handle gains the receiver as first parameter: ()void becomes
        // (TransitionInfo$1)void, equal to constructorType.
        linked = Linkage.keep(2, MethodHandles.lookup().findSpecial(TransitionInfo$1.class, "$$robo$$android_window_TransitionInfo_1$__constructor__", noArgsType(), TransitionInfo$1.class), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(2, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(2, null, error);
      }
    }

    return (MethodHandle)linked.get();
  }

  private static MethodType noArgsType() {
    return MethodType.methodType(void.class, new Class[0]);
  }

  private static TransitionInfo invokeCreateFromParcel(TransitionInfo$1 creator, Parcel parcel) {
    Linkage linked = Linkage.cells.get(3);
    if (linked == null) {
      try {
        linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "createFromParcel", createFromParcelType(), createFromParcelHandle(), 0), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(3, null, error);
      }
    }

    try {
      // invokeExact needs the call's static type to equal (TransitionInfo$1, Parcel)TransitionInfo
      // exactly, so the result is cast at the call itself.
      return (TransitionInfo)((CallSite)linked.get()).getTarget().invokeExact(creator, parcel);
    } catch (Throwable thrown) {
      throw Linkage.<RuntimeException>pass(thrown);
    }
  }

  private static MethodType createFromParcelType() {
    return MethodType.methodType(TransitionInfo.class, new Class[]{TransitionInfo$1.class, Parcel.class});
  }

  private static MethodHandle createFromParcelHandle() {
    Linkage linked = Linkage.cells.get(4);
    if (linked == null) {
      try {
        // The handle type (Parcel)TransitionInfo becomes (TransitionInfo$1, Parcel)TransitionInfo
        // once the receiver is prepended, matching the type the slot-3 site is checked against.
        linked = Linkage.keep(4, MethodHandles.lookup().findSpecial(TransitionInfo$1.class, "$$robo$$android_window_TransitionInfo_1$createFromParcel", createFromParcelHandleType(), TransitionInfo$1.class), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(4, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(4, null, error);
      }
    }

    return (MethodHandle)linked.get();
  }

  private static MethodType createFromParcelHandleType() {
    return MethodType.methodType(TransitionInfo.class, new Class[]{Parcel.class});
  }

  private static TransitionInfo[] invokeNewArray(TransitionInfo$1 creator, int size) {
    Linkage linked = Linkage.cells.get(5);
    if (linked == null) {
      try {
        linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "newArray", newArrayType(), newArrayHandle(), 0), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(5, null, error);
      }
    }

    try {
      // size stays a primitive int; the site type is (TransitionInfo$1, int)TransitionInfo[].
      return (TransitionInfo[])((CallSite)linked.get()).getTarget().invokeExact(creator, size);
    } catch (Throwable thrown) {
      throw Linkage.<RuntimeException>pass(thrown);
    }
  }

  private static MethodType newArrayType() {
    return MethodType.methodType(TransitionInfo[].class, new Class[]{TransitionInfo$1.class, int.class});
  }

  private static MethodHandle newArrayHandle() {
    Linkage linked = Linkage.cells.get(6);
    if (linked == null) {
      try {
        linked = Linkage.keep(6, MethodHandles.lookup().findSpecial(TransitionInfo$1.class, "$$robo$$android_window_TransitionInfo_1$newArray", newArrayHandleType(), TransitionInfo$1.class), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(6, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(6, null, error);
      }
    }

    return (MethodHandle)linked.get();
  }

  private static MethodType newArrayHandleType() {
    return MethodType.methodType(TransitionInfo[].class, new Class[]{int.class});
  }

  private static Object invokeInit(TransitionInfo$1 creator) {
    Linkage linked = Linkage.cells.get(7);
    if (linked == null) {
      try {
        // The init site uses bootstrapInit with only lookup, name and type, and no handle; its
        // expected type is (TransitionInfo$1)Object.
        linked = Linkage.keep(7, Linkage.site(initBootstrapHandle(), MethodHandles.lookup(), "initializing", initType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(7, null, error);
      }
    }

    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(creator);
    } catch (Throwable thrown) {
      throw Linkage.<RuntimeException>pass(thrown);
    }
  }

  private static MethodHandle initBootstrapHandle() {
    Linkage linked = Linkage.cells.get(8);
    if (linked == null) {
      try {
        linked = Linkage.keep(8, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", initBootstrapType()), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(8, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(8, null, error);
      }
    }

    return (MethodHandle)linked.get();
  }

  private static MethodType initBootstrapType() {
    return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
  }

  private static MethodType initType() {
    return MethodType.methodType(Object.class, new Class[]{TransitionInfo$1.class});
  }

  // Per-slot cache of linked call sites and method handles, or of the error that linking raised.
  private static final class Linkage {
    /**
     * Slots: 0 constructor site, 1 bootstrap handle, 2 constructor body handle, 3 and 4
     * createFromParcel site and handle, 5 and 6 newArray site and handle, 7 init site, 8 init
     * bootstrap handle; null means not linked yet.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(9);

    final Object value;

    final LinkageError error;

    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static Linkage keep(int cell, Object value, LinkageError error) {
      // Only the first write to a null slot sticks. If two threads both link slot 3, the one that
      // loses the race discards its own site and gets back the one already stored.
      cells.compareAndSet(cell, null, new Linkage(value, error));
      return cells.get(cell);
    }

    Object get() {
      if (this.error != null) {
        throw this.error;
      }
      return this.value;
    }

    static Object site(MethodHandle bootstrap, Object... arguments) {
      try {
        // Beyond invoking the bootstrap, the result must be a CallSite whose target type equals
        // arguments[2], the caller's MethodType. Either check's RuntimeException is not an Error
        // and so becomes a BootstrapMethodError.
        Object made = bootstrap.invokeWithArguments(arguments);
        if (!(made instanceof CallSite)) {
          throw new ClassCastException();
        }
        if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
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
        if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
        return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    static LinkageError failure(ReflectiveOperationException thrown) {
      // A cause that is already a LinkageError is reused. Otherwise the exception type picks the
      // error, for example NoSuchMethodException becomes NoSuchMethodError with its message, and
      // unmatched types fall back to IncompatibleClassChangeError.
      if (thrown.getCause() instanceof LinkageError) return (LinkageError)thrown.getCause();
      LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
      if (thrown instanceof IllegalAccessException) error = new IllegalAccessError(thrown.getMessage());
      if (thrown instanceof NoSuchMethodException) error = new NoSuchMethodError(thrown.getMessage());
      if (thrown instanceof NoSuchFieldException) error = new NoSuchFieldError(thrown.getMessage());
      error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
      return error;
    }

    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      // The unchecked cast to the inferred T lets a checked Throwable leave undeclared and
      // unwrapped; the method never returns normally.
      throw (T) thrown;
    }
  }
}
