/*
 * Supplies the Parcelable.Creator for IAccessibilityManager.WindowTransformationSpec, routing
 * every public call through Robolectric's InvokeDynamicSupport bootstraps instead of calling the
 * private bodies directly. The constructor first fills __robo_data__ through the "initializing"
 * call site, then runs the constructor body through its own call site; createFromParcel and
 * newArray go through callCreateFromParcel and callNewArray. Each call site and method handle is
 * resolved lazily and cached in one slot of the shared Linkage.cells array, indices 0 to 8, so
 * later calls reuse it and a failed resolution is rethrown on each use. Whatever target a call
 * site links to decides what actually runs.
 */
package android.view.accessibility;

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

public class IAccessibilityManager$WindowTransformationSpec$1 implements Parcelable.Creator<IAccessibilityManager.WindowTransformationSpec>, ShadowedObject
{
  /**
   * Holds the object returned by the "initializing" call site; $$robo$init assigns it and
   * $$robo$getData returns it.
   */
  public Object __robo_data__;

  // Original constructor body; there is nothing to initialize.
  private void $$robo$$android_view_accessibility_IAccessibilityManager_WindowTransformationSpec_1$__constructor__() {
  }

  /**
   * Builds an empty spec with its no-arg constructor and lets it read its own fields from the
   * parcel, so the parcel's read position advances by whatever readFromParcel consumes.
   */
  private final IAccessibilityManager.WindowTransformationSpec $$robo$$android_view_accessibility_IAccessibilityManager_WindowTransformationSpec_1$createFromParcel(Parcel _aidl_source) {
    IAccessibilityManager.WindowTransformationSpec _aidl_out = new IAccessibilityManager.WindowTransformationSpec();
    _aidl_out.readFromParcel(_aidl_source);
    return _aidl_out;
  }

  /**
   * Returns an array of nulls of the requested length; a negative size throws
   * NegativeArraySizeException.
   */
  private final IAccessibilityManager.WindowTransformationSpec[] $$robo$$android_view_accessibility_IAccessibilityManager_WindowTransformationSpec_1$newArray(int _aidl_size) {
    return new IAccessibilityManager.WindowTransformationSpec[_aidl_size];
  }

  private void __constructor__() {
    $$robo$$android_view_accessibility_IAccessibilityManager_WindowTransformationSpec_1$__constructor__();
  }

  /**
   * $$robo$init runs before callConstructor, so __robo_data__ is already set when the constructor
   * body's call site is invoked.
   */
  IAccessibilityManager$WindowTransformationSpec$1() {
    $$robo$init();
    callConstructor(this);
  }

  @Override
  public IAccessibilityManager.WindowTransformationSpec createFromParcel(Parcel _aidl_source) {
    // Delegates through call site cell 3; the linked target receives this instance and the parcel.
    return callCreateFromParcel(this, _aidl_source);
  }

  @Override
  public IAccessibilityManager.WindowTransformationSpec[] newArray(int _aidl_size) {
    return callNewArray(this, _aidl_size);
  }

  protected void $$robo$init() {
    // Only assigns while the field is null, so repeated calls keep the first non-null result.
    if (__robo_data__ == null) { __robo_data__ = callInitializing(this); }
  }

  public Object $$robo$getData() {
    return __robo_data__;
  }

  private static void callConstructor(final IAccessibilityManager$WindowTransformationSpec$1 instance) {
    // Cell 0 caches the call site; on first use the bootstrap from cell 1 links "__constructor__"
    // with type (instance)void and the handle from cell 2. A LinkageError while linking is stored,
    // so every later call rethrows it without retrying.
    Linkage linked = Linkage.cells.get(0);
    if (linked == null) {
      try {
        linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0), null);
      } catch (LinkageError e) {
        linked = Linkage.keep(0, null, e);
      }
    }
    // invokeExact needs the exact type (IAccessibilityManager$WindowTransformationSpec$1)void,
    // which Linkage.site has already checked against constructorType.
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(instance);
    } catch(Throwable t) {
      // pass rethrows the target's own exception unchanged, checked ones included, rather than
      // wrapping it.
      throw Linkage.pass(t);
    }
  }

  private static MethodHandle bootstrapHandle() {
    Linkage linked = Linkage.cells.get(1);
    if (linked == null) {
      try {
        // Looks up InvokeDynamicSupport.bootstrap as a static method with the five-parameter shape
        // from bootstrapType; this one handle serves the call sites in cells 0, 3 and 5.
        linked = Linkage.keep(1, (MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType())), null);
      } catch(ReflectiveOperationException e) {
        // failure converts the reflective exception into a matching LinkageError so it can be
        // stored and rethrown by get.
        linked = Linkage.keep(1, null, Linkage.failure(e));
      } catch (LinkageError e) {
        linked = Linkage.keep(1, null, e);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType bootstrapType() {
    // Lookup, name, type, target handle and an int, matching the five arguments each caller passes
    // to Linkage.site, with 0 as the last.
    return MethodType.methodType(CallSite.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, int.class});
  }

  private static MethodType constructorType() {
    return MethodType.methodType(void.class, new Class<?>[]{IAccessibilityManager$WindowTransformationSpec$1.class});
  }

  private static MethodHandle constructorHandle() {
    Linkage linked = Linkage.cells.get(2);
    if (linked == null) {
      try {
        // findSpecial with this class as caller binds the private body without virtual dispatch;
        // the handle gains the receiver as its first parameter, turning ()void into (instance)void
        // to match constructorType.
        linked = Linkage.keep(2, (MethodHandles.lookup().findSpecial(IAccessibilityManager$WindowTransformationSpec$1.class, "$$robo$$android_view_accessibility_IAccessibilityManager_WindowTransformationSpec_1$__constructor__", noArgsVoidType(), IAccessibilityManager$WindowTransformationSpec$1.class)), null);
      } catch(ReflectiveOperationException e) {
        linked = Linkage.keep(2, null, Linkage.failure(e));
      } catch (LinkageError e) {
        linked = Linkage.keep(2, null, e);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType noArgsVoidType() {
    return MethodType.methodType(void.class, new Class<?>[]{});
  }

  private static IAccessibilityManager.WindowTransformationSpec callCreateFromParcel(final IAccessibilityManager$WindowTransformationSpec$1 instance,
      final Parcel p0) {
    Linkage linked = Linkage.cells.get(3);
    if (linked == null) {
      try {
        linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "createFromParcel", createFromParcelType(), createFromParcelHandle(), 0), null);
      } catch (LinkageError e) {
        linked = Linkage.keep(3, null, e);
      }
    }
    try {
      return (IAccessibilityManager.WindowTransformationSpec) ((CallSite) linked.get()).getTarget().invokeExact(instance, p0);
    } catch(Throwable t) {
      throw Linkage.pass(t);
    }
  }

  private static MethodType createFromParcelType() {
    // The handle from createFromParcelHandle has exactly this type: findSpecial puts the receiver
    // in front of parcelReturnType's single Parcel parameter.
    return MethodType.methodType(IAccessibilityManager.WindowTransformationSpec.class, new Class<?>[]{IAccessibilityManager$WindowTransformationSpec$1.class, Parcel.class});
  }

  private static MethodHandle createFromParcelHandle() {
    Linkage linked = Linkage.cells.get(4);
    if (linked == null) {
      try {
        linked = Linkage.keep(4, (MethodHandles.lookup().findSpecial(IAccessibilityManager$WindowTransformationSpec$1.class, "$$robo$$android_view_accessibility_IAccessibilityManager_WindowTransformationSpec_1$createFromParcel", parcelReturnType(), IAccessibilityManager$WindowTransformationSpec$1.class)), null);
      } catch(ReflectiveOperationException e) {
        linked = Linkage.keep(4, null, Linkage.failure(e));
      } catch (LinkageError e) {
        linked = Linkage.keep(4, null, e);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType parcelReturnType() {
    return MethodType.methodType(IAccessibilityManager.WindowTransformationSpec.class, new Class<?>[]{Parcel.class});
  }

  private static IAccessibilityManager.WindowTransformationSpec[] callNewArray(final IAccessibilityManager$WindowTransformationSpec$1 instance,
      final int p0) {
    Linkage linked = Linkage.cells.get(5);
    if (linked == null) {
      try {
        linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "newArray", newArrayType(), newArrayHandle(), 0), null);
      } catch (LinkageError e) {
        linked = Linkage.keep(5, null, e);
      }
    }
    try {
      return (IAccessibilityManager.WindowTransformationSpec[]) ((CallSite) linked.get()).getTarget().invokeExact(instance, p0);
    } catch(Throwable t) {
      throw Linkage.pass(t);
    }
  }

  private static MethodType newArrayType() {
    // Must equal the newArrayHandle type, the receiver followed by the int from sizeReturnType, or
    // Linkage.site rejects the call site.
    return MethodType.methodType(IAccessibilityManager.WindowTransformationSpec[].class, new Class<?>[]{IAccessibilityManager$WindowTransformationSpec$1.class, int.class});
  }

  private static MethodHandle newArrayHandle() {
    Linkage linked = Linkage.cells.get(6);
    if (linked == null) {
      try {
        linked = Linkage.keep(6, (MethodHandles.lookup().findSpecial(IAccessibilityManager$WindowTransformationSpec$1.class, "$$robo$$android_view_accessibility_IAccessibilityManager_WindowTransformationSpec_1$newArray", sizeReturnType(), IAccessibilityManager$WindowTransformationSpec$1.class)), null);
      } catch(ReflectiveOperationException e) {
        linked = Linkage.keep(6, null, Linkage.failure(e));
      } catch (LinkageError e) {
        linked = Linkage.keep(6, null, e);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType sizeReturnType() {
    return MethodType.methodType(IAccessibilityManager.WindowTransformationSpec[].class, new Class<?>[]{int.class});
  }

  private static Object callInitializing(final IAccessibilityManager$WindowTransformationSpec$1 instance) {
    // Cell 7 links "initializing" through bootstrapInit, which takes only lookup, name and type,
    // so no target handle or int is passed.
    Linkage linked = Linkage.cells.get(7);
    if (linked == null) {
      try {
        linked = Linkage.keep(7, Linkage.site(initBootstrapHandle(), MethodHandles.lookup(), "initializing", initializingType()), null);
      } catch (LinkageError e) {
        linked = Linkage.keep(7, null, e);
      }
    }
    try {
      return (Object) ((CallSite) linked.get()).getTarget().invokeExact(instance);
    } catch(Throwable t) {
      throw Linkage.pass(t);
    }
  }

  private static MethodHandle initBootstrapHandle() {
    Linkage linked = Linkage.cells.get(8);
    if (linked == null) {
      try {
        linked = Linkage.keep(8, (MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", initBootstrapType())), null);
      } catch(ReflectiveOperationException e) {
        linked = Linkage.keep(8, null, Linkage.failure(e));
      } catch (LinkageError e) {
        linked = Linkage.keep(8, null, e);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType initBootstrapType() {
    return MethodType.methodType(CallSite.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class});
  }

  private static MethodType initializingType() {
    return MethodType.methodType(Object.class, new Class<?>[]{IAccessibilityManager$WindowTransformationSpec$1.class});
  }

  /**
   * Static slot for a single resolved linkage. A {@code null} reference means
   * "not resolved yet"; a Linkage that holds an error records a failed
   * linkage, which is thrown on every later use.
   */
  private static final class Linkage {
    /**
     * Nine cells, one for each index 0 to 8 used above; any other index throws
     * IndexOutOfBoundsException.
     */
    private static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(9);

    private final Object value;

    private final LinkageError error;

    private Linkage(final Object value, final LinkageError error) {
      this.value = value;
      this.error = error;
    }

    /** Publishes the resolved value (or linkage failure) into the cell at {@code index} and returns the final linkage stored there. */
    private static Linkage keep(final int index, final Object value, final LinkageError error) {
      // If two threads resolve the same cell at once, only the first compareAndSet succeeds and
      // both return that stored entry, so every caller sees the same call site or the same error.
      cells.compareAndSet(index, null, new Linkage(value, error));
      return cells.get(index);
    }

    private Object get() {
      // A recorded error is thrown as the same instance on every call; resolution is never
      // retried.
      if (error != null) {
        throw error;
      }
      return value;
    }

    /**
     * args are (lookup, name, type, ...), so args[2] is the MethodType the caller will use with
     * invokeExact.
     */
    private static Object site(MethodHandle bsm, Object... args) {
      try {
        Object value = bsm.invokeWithArguments(args);
        if (!(value instanceof CallSite)) {
          throw new ClassCastException();
        }
        // For "newArray" the target must have type (instance, int)WindowTransformationSpec[]; a
        // mismatch fails here during linking rather than later at invokeExact.
        if (!((CallSite) value).getTarget().type().equals(args[2])) {
          throw new WrongMethodTypeException();
        }
        return value;
      } catch (Error e) {
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    private static Object constant(final MethodHandle bsm, final Object... args) {
      try {
        // Requires a bootstrap with at least two parameters whose first is a Lookup before
        // invoking it.
        if (bsm.type().parameterCount() < 2 || (bsm.type().parameterType(0) != MethodHandles.Lookup.class)) {
          throw new BootstrapMethodError();
        }
        // The identity handle for args[2], taken as a Class, casts the bootstrap's result to that
        // class.
        return MethodHandles.identity((Class<?>) args[2]).invoke(bsm.invokeWithArguments(args));
      } catch (Error e) {
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    private static LinkageError failure(ReflectiveOperationException reflective) {
      // If the lookup failed because of an underlying LinkageError, that error is reused as is.
      if (reflective.getCause() instanceof LinkageError) {
        return (LinkageError) reflective.getCause();
      }
      // IncompatibleClassChangeError is the default; the checks below replace it for three
      // reflective types, so NoSuchMethodException becomes NoSuchMethodError with the same
      // message.
      LinkageError linkage = new IncompatibleClassChangeError(reflective.getMessage());
      if (reflective instanceof IllegalAccessException) {
        linkage = new IllegalAccessError(reflective.getMessage());
      }
      if (reflective instanceof NoSuchMethodException) {
        linkage = new NoSuchMethodError(reflective.getMessage());
      }
      if (reflective instanceof NoSuchFieldException) {
        linkage = new NoSuchFieldError(reflective.getMessage());
      }
      // The cause becomes the reflective exception's own cause when it has one, else the
      // reflective exception itself.
      linkage.initCause(reflective.getCause() == null ? reflective : reflective.getCause());
      return linkage;
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
      // The cast to T is erased, so the throwable escapes unchanged; the RuntimeException return
      // type only lets callers write throw pass(t).
      throw (T) throwable;
    }
  }
}
