/*
 * Creates TransitionInfo.AnimationOptions.CustomActivityTransition instances from a Parcel and
 * sizes arrays of them, implementing Parcelable.Creator by indirection. The constructor,
 * createFromParcel and newArray each hand off to a static helper, which links a CallSite the first
 * time through InvokeDynamicSupport. The bootstrap receives a handle to the private $$robo$$
 * method with the real body, and later calls reuse the stored site. Linked sites, method handles
 * and linking errors all live in Linkage's nine-slot static array, shared by every instance, so a
 * failed link keeps failing the same way. Construction runs the init site before the constructor
 * site.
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

public class TransitionInfo$AnimationOptions$CustomActivityTransition$1 implements Parcelable.Creator<TransitionInfo.AnimationOptions.CustomActivityTransition>, ShadowedObject {
  /**
   * No-op body; slot 2 stores a handle to it, which becomes a bootstrap argument for the
   * constructor call site.
   */
  private void $$robo$$android_window_TransitionInfo_AnimationOptions_CustomActivityTransition_1$__constructor__() {}

  private final TransitionInfo.AnimationOptions.CustomActivityTransition $$robo$$android_window_TransitionInfo_AnimationOptions_CustomActivityTransition_1$createFromParcel(Parcel in) {
    // Calls the Parcel-taking CustomActivityTransition constructor with new, passing the parcel as
    // received; how much of the parcel is read is up to that constructor.
    return new TransitionInfo.AnimationOptions.CustomActivityTransition(in);
  }

  private final TransitionInfo.AnimationOptions.CustomActivityTransition[] $$robo$$android_window_TransitionInfo_AnimationOptions_CustomActivityTransition_1$newArray(int size) {
    // Zero yields an empty array and a negative size throws NegativeArraySizeException; the array
    // holds nulls, not parsed objects.
    return new TransitionInfo.AnimationOptions.CustomActivityTransition[size];
  }

  private void __constructor__() {
    $$robo$$android_window_TransitionInfo_AnimationOptions_CustomActivityTransition_1$__constructor__();
  }

  /**
   * The order matters: __robo_data__ is filled through slot 7 before slot 0 is linked and run. A
   * cached linking error from either slot makes construction throw.
   */
  TransitionInfo$AnimationOptions$CustomActivityTransition$1() { $$robo$init(); invokeConstructor(this); }

  /**
   * Goes through the slot-3 call site rather than the private body; the target's exceptions
   * surface unwrapped through Linkage.pass.
   */
  @Override
  public TransitionInfo.AnimationOptions.CustomActivityTransition createFromParcel(Parcel parcel) { return invokeCreateFromParcel(this, parcel);
  }

  /**
   * Uses the slot-5 call site; the primitive int is forwarded unchanged.
   */
  @Override
  public TransitionInfo.AnimationOptions.CustomActivityTransition[] newArray(int i) { return invokeNewArray(this, i); }

  /**
   * Holds whatever the init call site returned for this instance; $$robo$getData exposes it.
   */
  public Object __robo_data__;

  protected void $$robo$init() {
    // Guarded by null, so the init site runs once per instance unless it returns null, in which
    // case the next $$robo$init call runs it again.
    if (this.__robo_data__ == null) {
      this.__robo_data__ = invokeInit(this);
    }
  }

  public Object $$robo$getData() {
    return this.__robo_data__;
  }

  private static void invokeConstructor(TransitionInfo$AnimationOptions$CustomActivityTransition$1 creator) {
    Linkage linked = Linkage.cells.get(0);
    if (linked == null) {
      try {
        // Passes lookup, "__constructor__", the expected (creator)void type, the handle from slot
        // 2 and the int 0 to the bootstrap. Resolving the bootstrap and body handles first means
        // their cached errors can be thrown from inside this try.
        linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(0, null, error);
      }
    }

    // The target is invoked with the exact type (creator)void; the statement form of invokeExact
    // is typed void, matching that.
    try {
      ((CallSite)linked.get()).getTarget().invokeExact(creator);
    } catch (Throwable thrown) {
      throw Linkage.<RuntimeException>pass(thrown);
    }
  }

  private static MethodHandle bootstrapHandle() {
    Linkage linked = Linkage.cells.get(1);
    if (linked == null) {
      try {
        // Looks up the static bootstrap method by its exact five-parameter type from
        // bootstrapType; a mismatch is a NoSuchMethodException, mapped by failure.
        linked = Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
      } catch (ReflectiveOperationException error) {
        // Converting the reflective exception keeps the cache limited to LinkageErrors, which is
        // what Linkage.get rethrows.
        linked = Linkage.keep(1, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(1, null, error);
      }
    }

    // Linkage.get throws the stored error when the lookup failed, so callers never see a null
    // handle from this method.
    return (MethodHandle)linked.get();
  }

  private static MethodType bootstrapType() {
    return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, int.class});
  }

  private static MethodType constructorType() {
    return MethodType.methodType(void.class, new Class[]{TransitionInfo$AnimationOptions$CustomActivityTransition$1.class});
  }

  private static MethodHandle constructorHandle() {
    Linkage linked = Linkage.cells.get(2);
    if (linked == null) {
      try {
        // findSpecial against this same class reaches the private body. The found ()void type
        // turns into (creator)void with the receiver in front, the exact type constructorType
        // gives the site.
        linked = Linkage.keep(2, MethodHandles.lookup().findSpecial(TransitionInfo$AnimationOptions$CustomActivityTransition$1.class, "$$robo$$android_window_TransitionInfo_AnimationOptions_CustomActivityTransition_1$__constructor__", noArgsType(), TransitionInfo$AnimationOptions$CustomActivityTransition$1.class), null);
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

  private static TransitionInfo.AnimationOptions.CustomActivityTransition invokeCreateFromParcel(TransitionInfo$AnimationOptions$CustomActivityTransition$1 creator, Parcel parcel) {
    Linkage linked = Linkage.cells.get(3);
    if (linked == null) {
      try {
        linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "createFromParcel", createFromParcelType(), createFromParcelHandle(), 0), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(3, null, error);
      }
    }

    try {
      // The cast fixes invokeExact's return type to CustomActivityTransition, matching
      // createFromParcelType; without it the call would be typed Object and fail the exact match.
      return (TransitionInfo.AnimationOptions.CustomActivityTransition)((CallSite)linked.get()).getTarget().invokeExact(creator, parcel);
    } catch (Throwable thrown) {
      throw Linkage.<RuntimeException>pass(thrown);
    }
  }

  private static MethodType createFromParcelType() {
    return MethodType.methodType(TransitionInfo.AnimationOptions.CustomActivityTransition.class, new Class[]{TransitionInfo$AnimationOptions$CustomActivityTransition$1.class, Parcel.class});
  }

  private static MethodHandle createFromParcelHandle() {
    Linkage linked = Linkage.cells.get(4);
    if (linked == null) {
      try {
        // Found with type (Parcel)CustomActivityTransition. Once the receiver is bound in, it
        // becomes (creator, Parcel)CustomActivityTransition, which Linkage.site compares with the
        // slot-3 site's target.
        linked = Linkage.keep(4, MethodHandles.lookup().findSpecial(TransitionInfo$AnimationOptions$CustomActivityTransition$1.class, "$$robo$$android_window_TransitionInfo_AnimationOptions_CustomActivityTransition_1$createFromParcel", createFromParcelHandleType(), TransitionInfo$AnimationOptions$CustomActivityTransition$1.class), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(4, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(4, null, error);
      }
    }

    return (MethodHandle)linked.get();
  }

  private static MethodType createFromParcelHandleType() {
    return MethodType.methodType(TransitionInfo.AnimationOptions.CustomActivityTransition.class, new Class[]{Parcel.class});
  }

  private static TransitionInfo.AnimationOptions.CustomActivityTransition[] invokeNewArray(TransitionInfo$AnimationOptions$CustomActivityTransition$1 creator, int size) {
    Linkage linked = Linkage.cells.get(5);
    if (linked == null) {
      try {
        // Same bootstrap handle as the other sites, but with name "newArray", the array-returning
        // type and the slot-6 handle.
        linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "newArray", newArrayType(), newArrayHandle(), 0), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(5, null, error);
      }
    }

    try {
      // Both the array cast and the int argument keep the call's type equal to (creator,
      // int)CustomActivityTransition[], which invokeExact requires.
      return (TransitionInfo.AnimationOptions.CustomActivityTransition[])((CallSite)linked.get()).getTarget().invokeExact(creator, size);
    } catch (Throwable thrown) {
      throw Linkage.<RuntimeException>pass(thrown);
    }
  }

  private static MethodType newArrayType() {
    return MethodType.methodType(TransitionInfo.AnimationOptions.CustomActivityTransition[].class, new Class[]{TransitionInfo$AnimationOptions$CustomActivityTransition$1.class, int.class});
  }

  private static MethodHandle newArrayHandle() {
    Linkage linked = Linkage.cells.get(6);
    if (linked == null) {
      try {
        linked = Linkage.keep(6, MethodHandles.lookup().findSpecial(TransitionInfo$AnimationOptions$CustomActivityTransition$1.class, "$$robo$$android_window_TransitionInfo_AnimationOptions_CustomActivityTransition_1$newArray", newArrayHandleType(), TransitionInfo$AnimationOptions$CustomActivityTransition$1.class), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(6, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(6, null, error);
      }
    }

    return (MethodHandle)linked.get();
  }

  private static MethodType newArrayHandleType() {
    return MethodType.methodType(TransitionInfo.AnimationOptions.CustomActivityTransition[].class, new Class[]{int.class});
  }

  private static Object invokeInit(TransitionInfo$AnimationOptions$CustomActivityTransition$1 creator) {
    Linkage linked = Linkage.cells.get(7);
    if (linked == null) {
      try {
        // Linked through bootstrapInit with just lookup, "initializing" and (creator)Object, with
        // no body handle or trailing int, unlike the other sites.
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
        // The init bootstrap is resolved by the three-parameter type from initBootstrapType and
        // cached in slot 8.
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
    return MethodType.methodType(Object.class, new Class[]{TransitionInfo$AnimationOptions$CustomActivityTransition$1.class});
  }

  // Per-slot cache of linked call sites and method handles, or of the error that linking raised.
  private static final class Linkage {
    /**
     * Slot indexes are fixed: 0, 3, 5 and 7 hold call sites; 1 and 8 hold bootstrap handles; 2, 4
     * and 6 hold body handles. Being static, the slots are shared by every instance.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(9);

    final Object value;

    final LinkageError error;

    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static Linkage keep(int cell, Object value, LinkageError error) {
      // compareAndSet from null means a slot is written once. A second thread that linked the same
      // slot gets the first thread's entry back, and its own value is dropped.
      cells.compareAndSet(cell, null, new Linkage(value, error));
      return cells.get(cell);
    }

    Object get() {
      // A stored error wins over the value: the same LinkageError instance is thrown on every call
      // that reaches this slot.
      if (this.error != null) {
        throw this.error;
      }
      return this.value;
    }

    static Object site(MethodHandle bootstrap, Object... arguments) {
      try {
        // The result must be a CallSite, and its target type must equal arguments[2], the
        // MethodType the caller passed; otherwise ClassCastException or WrongMethodTypeException
        // is thrown and then wrapped below.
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
      // Example: NoSuchMethodException with no cause becomes NoSuchMethodError carrying its
      // message and the exception itself as cause; an unmatched type falls back to
      // IncompatibleClassChangeError, and a LinkageError cause is returned directly.
      if (thrown.getCause() instanceof LinkageError) return (LinkageError)thrown.getCause();
      LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
      if (thrown instanceof IllegalAccessException) error = new IllegalAccessError(thrown.getMessage());
      if (thrown instanceof NoSuchMethodException) error = new NoSuchMethodError(thrown.getMessage());
      if (thrown instanceof NoSuchFieldException) error = new NoSuchFieldError(thrown.getMessage());
      error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
      return error;
    }

    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      // The cast to the inferred type parameter is unchecked, so any Throwable, checked ones
      // included, is rethrown unwrapped; the method never returns.
      throw (T) thrown;
    }
  }
}
