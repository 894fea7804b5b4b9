/*
 * Builds UserData objects from a Parcel and allocates UserData arrays, but each public entry point
 * hands its work to a call site instead of running it directly. A public method calls a static
 * invoke helper. On first use, that helper links a CallSite through
 * InvokeDynamicSupport.bootstrap, passing a findSpecial handle to a private body method. It then
 * calls the site's target with invokeExact. Linked sites, handles and linking errors sit in the
 * nested Linkage cells, one slot per site or handle, shared by every instance. The constructor
 * fills the per-instance data object before it runs the constructor call site.
 */
package android.ondevicepersonalization;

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

/**
 * Creator for {@link UserData} parcels, instrumented so that every call is routed through a
 * Robolectric call site.
 */
public class UserData$1 implements Parcelable.Creator<UserData>, ShadowedObject {
  /**
   * Holds the object returned by the initializing call site. $$robo$init fills it only while it is
   * null, and $$robo$getData returns it unchanged.
   */
  public Object __robo_data__;

  @Override
  public UserData createFromParcel(Parcel in) {
    // The site in cell 5 is linked with a handle to the private body below, which builds new
    // UserData(in). The bootstrap method's returned site decides which target actually runs.
    return invokeCreateFromParcel(this, in);
  }

  @Override
  public UserData[] newArray(int size) {
    return invokeNewArray(this, size);
  }

  UserData$1() {
    // This must come before invokeConstructor, so that __robo_data__ is already set when the
    // constructor site's target runs.
    $$robo$init();
    invokeConstructor(this);
  }

  private void __constructor__() {
    $$robo$$android_ondevicepersonalization_UserData_1$__constructor__();
  }

  /**
   * Empty constructor body that constructorHandle binds as the target handed to the constructor
   * call site.
   */
  private void $$robo$$android_ondevicepersonalization_UserData_1$__constructor__() {
  }

  private static void invokeConstructor(UserData$1 $robo_this) {
    // Cell 0 stays null until the first call links the site, and later calls reuse the stored
    // Linkage. A stored error is rethrown by get() on every call, so a failed link is never
    // retried.
    Linkage linked = Linkage.cells.get(0);
    if (linked == null) {
      try {
        // Arguments follow bootstrapType in order: lookup, name, constructorType(), the body
        // handle and 0. site() then checks the returned target against constructorType().
        linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0), null);
      } catch (LinkageError $linkageError) {
        // Storing the error rather than throwing it here makes get() below throw it now and on all
        // later calls.
        linked = Linkage.keep(0, null, $linkageError);
      }
    }
    // invokeExact takes its type from the call expression: a statement taking one UserData$1 is
    // (UserData$1)void, which matches constructorType(). Any other shape would throw
    // WrongMethodTypeException.
    try {
      ((CallSite) linked.get()).getTarget().invokeExact($robo_this);
    } catch (final Throwable $throwable) {
      // pass rethrows any Throwable, checked ones included, without wrapping. Its RuntimeException
      // return type only lets this line be written as a throw.
      throw Linkage.pass($throwable);
    }
  }

  private static MethodHandle bootstrapHandle() {
    Linkage linked = Linkage.cells.get(1);
    if (linked == null) {
      try {
        // Looked up once and shared through cell 1 by every helper here that links a site with
        // bootstrap.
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
    // Parameter order matches the array site() hands to invokeWithArguments: Lookup, name,
    // MethodType, handle, int. That is why site() finds the expected type at args[2].
    return MethodType.methodType(CallSite.class, new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, int.class });
  }

  private static MethodType constructorType() {
    return MethodType.methodType(void.class, new Class<?>[] { UserData$1.class });
  }

  private static MethodHandle constructorHandle() {
    Linkage linked = Linkage.cells.get(2);
    if (linked == null) {
      try {
        // findSpecial with UserData$1 as special caller binds exactly this private method and adds
        // the receiver as a leading parameter. The ()void body therefore yields (UserData$1)void,
        // equal to constructorType().
        linked = Linkage.keep(2, MethodHandles.lookup().findSpecial(UserData$1.class, "$$robo$$android_ondevicepersonalization_UserData_1$__constructor__", noArgsVoidType(), UserData$1.class), null);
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

  private final UserData[] $$robo$$android_ondevicepersonalization_UserData_1$newArray(int size) {
    // A negative size throws NegativeArraySizeException, and size 0 yields an empty array.
    return new UserData[size];
  }

  private static UserData[] invokeNewArray(UserData$1 $robo_this, int size) {
    Linkage linked = Linkage.cells.get(3);
    if (linked == null) {
      try {
        linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "newArray", newArrayType(), newArrayHandle(), 0), null);
      } catch (LinkageError $linkageError) {
        linked = Linkage.keep(3, null, $linkageError);
      }
    }
    try {
      // The (UserData[]) cast is part of the exact call type (UserData$1,int)UserData[]. Without
      // it the return type would be Object and invokeExact would throw.
      return (UserData[]) ((CallSite) linked.get()).getTarget().invokeExact($robo_this, size);
    } catch (final Throwable $throwable) {
      throw Linkage.pass($throwable);
    }
  }

  private static MethodType newArrayType() {
    return MethodType.methodType(UserData[].class, new Class<?>[] { UserData$1.class, int.class });
  }

  private static MethodHandle newArrayHandle() {
    Linkage linked = Linkage.cells.get(4);
    if (linked == null) {
      try {
        // Body type (int)UserData[] plus the receiver added by findSpecial gives
        // (UserData$1,int)UserData[], equal to newArrayType(), so site() accepts it.
        linked = Linkage.keep(4, MethodHandles.lookup().findSpecial(UserData$1.class, "$$robo$$android_ondevicepersonalization_UserData_1$newArray", newArrayBodyType(), UserData$1.class), null);
      } catch (final ReflectiveOperationException $readFieldException) {
        linked = Linkage.keep(4, null, Linkage.failure($readFieldException));
      } catch (final LinkageError $readFieldError) {
        linked = Linkage.keep(4, null, $readFieldError);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType newArrayBodyType() {
    return MethodType.methodType(UserData[].class, new Class<?>[] { int.class });
  }

  private final UserData $$robo$$android_ondevicepersonalization_UserData_1$createFromParcel(Parcel in) {
    return new UserData(in);
  }

  private static UserData invokeCreateFromParcel(UserData$1 $robo_this, Parcel param1) {
    Linkage linked = Linkage.cells.get(5);
    if (linked == null) {
      try {
        linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "createFromParcel", createFromParcelType(), createFromParcelHandle(), 0), null);
      } catch (LinkageError $linkageError) {
        linked = Linkage.keep(5, null, $linkageError);
      }
    }
    try {
      // The (UserData) cast and the Parcel argument make the call type
      // (UserData$1,Parcel)UserData, matching createFromParcelType().
      return (UserData) ((CallSite) linked.get()).getTarget().invokeExact($robo_this, param1);
    } catch (final Throwable $throwable) {
      throw Linkage.pass($throwable);
    }
  }

  private static MethodType createFromParcelType() {
    return MethodType.methodType(UserData.class, new Class<?>[] { UserData$1.class, Parcel.class });
  }

  private static MethodHandle createFromParcelHandle() {
    Linkage linked = Linkage.cells.get(6);
    if (linked == null) {
      try {
        linked = Linkage.keep(6, MethodHandles.lookup().findSpecial(UserData$1.class, "$$robo$$android_ondevicepersonalization_UserData_1$createFromParcel", createFromParcelBodyType(), UserData$1.class), null);
      } catch (final ReflectiveOperationException $readFieldException) {
        linked = Linkage.keep(6, null, Linkage.failure($readFieldException));
      } catch (final LinkageError $readFieldError) {
        linked = Linkage.keep(6, null, $readFieldError);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType createFromParcelBodyType() {
    return MethodType.methodType(UserData.class, new Class<?>[] { Parcel.class });
  }

  protected void $$robo$init() {
    // The null check keeps a data object that is already set, so a second call does not replace
    // it.
    if (__robo_data__ == null) {
      __robo_data__ = invokeInitializing(this);
    }
  }

  public Object $$robo$getData() {
    return __robo_data__;
  }

  private static Object invokeInitializing(UserData$1 $robo_this) {
    Linkage linked = Linkage.cells.get(7);
    if (linked == null) {
      try {
        // bootstrapInit takes only lookup, name and type, the three parameters of
        // initBootstrapType, so no body handle or int is passed.
        linked = Linkage.keep(7, Linkage.site(initHandle(), MethodHandles.lookup(), "initializing", initializingType()), null);
      } catch (LinkageError $linkageError) {
        linked = Linkage.keep(7, null, $linkageError);
      }
    }
    try {
      return (Object) ((CallSite) linked.get()).getTarget().invokeExact($robo_this);
    } catch (final Throwable $throwable) {
      throw Linkage.pass($throwable);
    }
  }

  private static MethodHandle initHandle() {
    Linkage linked = Linkage.cells.get(8);
    if (linked == null) {
      try {
        linked = Linkage.keep(8, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", initBootstrapType()), null);
      } catch (final ReflectiveOperationException $readFieldException) {
        linked = Linkage.keep(8, null, Linkage.failure($readFieldException));
      } catch (final LinkageError $readFieldError) {
        linked = Linkage.keep(8, null, $readFieldError);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType initBootstrapType() {
    return MethodType.methodType(CallSite.class, new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class });
  }

  private static MethodType initializingType() {
    return MethodType.methodType(Object.class, new Class<?>[] { UserData$1.class });
  }

  // Lazily linked call sites and method handles, each kept with the error its linking failed with.
  private static final class Linkage {
    /**
     * get() returns this only when error is null.
     */
    final Object value;

    final LinkageError error;

    Linkage(final Object v, final LinkageError e) {
      value = v;
      error = e;
    }

    /**
     * Nine slots, indexed 0 to 8 by the helpers above. Each slot is filled at most once.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(9);

    static Linkage keep(int i, Object v, LinkageError e) {
      // compareAndSet writes only into an empty slot. If two threads link the same slot at once,
      // the first write wins and both return that stored Linkage.
      cells.compareAndSet(i, null, new Linkage(v, e));
      return cells.get(i);
    }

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
        // args[2] is the MethodType that follows the Lookup and the name. A target of any other
        // type would make the later invokeExact fail, so it is rejected here.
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
     * A LinkageError cause is returned as it is. Otherwise IllegalAccessException,
     * NoSuchMethodException and NoSuchFieldException map to the matching Error, and anything else
     * maps to IncompatibleClassChangeError. For example, a NoSuchMethodException with no cause
     * becomes a NoSuchMethodError whose cause is that exception.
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
     * T is inferred as RuntimeException at each call, so the unchecked cast lets checked
     * throwables escape with no throws clause.
     */
    static <T extends Throwable> RuntimeException pass(final Throwable throwable) throws T {
      throw (T) throwable;
    }
  }
}
