/*
 * PermissionSyncRequestCreator is the Parcelable.Creator placed in PermissionSyncRequest.CREATOR.
 * createFromParcel builds a request through the package-private Parcel constructor, and newArray
 * allocates an array of the requested length. The constructor and both creator methods go through
 * static invoke helpers. Each helper links a CallSite once through Robolectric's
 * InvokeDynamicSupport, caches it in this class's own CallSiteLinkage.cells, and invokes the
 * target. The constructor runs $$robo$init before its constructor site, so __robo_data__ exists
 * before any intercepted body runs.
 */
package android.companion.datatransfer;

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

public class PermissionSyncRequestCreator implements Parcelable.Creator<PermissionSyncRequest>, ShadowedObject {

    /**
     * Set at most once by $$robo$init from the cell-7 init site and read back through
     * $$robo$getData.
     */
    public Object __robo_data__;

    /**
     * Empty default target for the constructor site; cell 2 binds it.
     */
    private void $$robo$$android_companion_datatransfer_PermissionSyncRequest_1$__constructor__() {
    }

    /**
     * Default target behind createFromParcel; all reading of the parcel happens in the
     * PermissionSyncRequest constructor.
     */
    private final PermissionSyncRequest $$robo$$android_companion_datatransfer_PermissionSyncRequest_1$createFromParcel(
            Parcel in) {
        return new PermissionSyncRequest(in);
    }

    /**
     * Returns an array of nulls, empty for size 0. A negative size throws
     * NegativeArraySizeException.
     */
    private final PermissionSyncRequest[] $$robo$$android_companion_datatransfer_PermissionSyncRequest_1$newArray(
            int size) {
        return new PermissionSyncRequest[size];
    }

    private void __constructor__() {
        $$robo$$android_companion_datatransfer_PermissionSyncRequest_1$__constructor__();
    }

    /**
     * There is no superclass constructor to run, so init comes first and then the cell-0
     * constructor site.
     */
    PermissionSyncRequestCreator() {
        $$robo$init();
        invokeConstructor(this);
    }

  @Override
  public PermissionSyncRequest createFromParcel(Parcel parcel) {
      // Routed through the cell-3 site, so an interceptor can replace the object returned.
      return invokeCreateFromParcel(this,parcel);
  }

  @Override
  public PermissionSyncRequest[] newArray(int i) {
      // Routed through the cell-5 site; by default it returns the freshly allocated array.
      return invokeNewArray(this,i);
  }

    protected void $$robo$init() {
        // The guard keeps repeated calls from replacing existing instance data.
        if (__robo_data__ == null) {
            __robo_data__ = invokeInit(this);
        }
    }

    public Object $$robo$getData() {
        return __robo_data__;
    }

    /**
     * Separate from PermissionSyncRequest's cache, so the same slot numbers here hold different
     * entries. Slots: 0 constructor site, 1 bootstrap handle, 2 constructor handle, 3
     * createFromParcel site, 4 its handle, 5 newArray site, 6 its handle, 7 init site, 8 init
     * bootstrap.
     */
    private static final class CallSiteLinkage {

    static final AtomicReferenceArray<CallSiteLinkage> cells =
                               new AtomicReferenceArray<>(9);

    final Object value;

    final LinkageError error;

    CallSiteLinkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
       // The first entry stored wins a race; every caller reads back that one entry.
       cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
       return cells.get(cell);
    }

    Object get() {
        // A failure stored for a slot is rethrown on each access rather than retried.
        if (error != null) {
          throw error;
        }
        return value;
    }

    /**
     * args[2] is the expected site type. A mismatched target type or a non-CallSite result is
     * wrapped into BootstrapMethodError, while Errors pass through untouched.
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
     * Rejects a bootstrap with fewer than two parameters or without a leading Lookup, then
     * converts the bootstrap result to the class given in args[2].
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
     * Maps each reflective exception to its matching LinkageError. A LinkageError cause is reused
     * as is; otherwise the cause is carried over, or the exception itself when there is none.
     */
    static LinkageError failure(ReflectiveOperationException roe) {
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

    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
      throw (T) throwable;
    }
  }
    /**
     * Site type (PermissionSyncRequestCreator)void; the bootstrap also receives the cell-2 handle
     * and extra 0.
     */
    private static void invokeConstructor(PermissionSyncRequestCreator $receiver) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        if (linkage == null) {
            try {
            linkage = CallSiteLinkage.keep(0,
              CallSiteLinkage.site(bootstrapHandle(),
                                     MethodHandles.lookup(),
                                     "__constructor__",
                                     constructorSiteType(),
                                     constructorHandle(),
                                     0),
                                      null);
            } catch (LinkageError ex) {
               linkage = CallSiteLinkage.keep(0, null, ex);
            }
        }
        // invokeExact requires exactly the receiver type from constructorSiteType; anything thrown
        // is passed on as is.
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact($receiver);
        } catch (Throwable ex) {
            throw CallSiteLinkage.pass(ex);
        }
    }

    /**
     * One lookup of InvokeDynamicSupport.bootstrap serves the constructor, createFromParcel and
     * newArray sites, so a failure in cell 1 breaks all three.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(1,
                    MethodHandles.lookup().findStatic(InvokeDynamicSupport.class,
                                                          "bootstrap",
                                                          bootstrapType()),
                    null);
            } catch (ReflectiveOperationException ex) {
                linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(ex));
            } catch (LinkageError ex) {
                linkage = CallSiteLinkage.keep(1, null, ex);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * Same five parameters as the values handed to site after the handle.
     */
    private static MethodType bootstrapType() {
      Class[] parameterTypes;
      parameterTypes = new Class[]{MethodHandles.Lookup.class,
                                           String.class,
                                           MethodType.class,
                                           MethodHandle.class,
                                           int.class};

      return MethodType.methodType(CallSite.class, parameterTypes);
    }

    /**
     * Includes the receiver, whereas constructorHandleType does not; findSpecial prepends it, so
     * the two line up when site checks the types.
     */
    private static MethodType constructorSiteType() {
      Class[] parameterTypes;
      parameterTypes = new Class[]{PermissionSyncRequestCreator.class};

      return MethodType.methodType(void.class, parameterTypes);
    }

    /**
     * Binds the private constructor body with no virtual dispatch, using this class as the special
     * caller.
     */
    private static MethodHandle constructorHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(2,
                    MethodHandles.lookup().findSpecial(PermissionSyncRequestCreator.class,
                                                           "$$robo$$android_companion_datatransfer_PermissionSyncRequest_1$__constructor__",
                                                           constructorHandleType(),
                                                           PermissionSyncRequestCreator.class),
                    null);
            } catch (ReflectiveOperationException ex) {
                linkage = CallSiteLinkage.keep(2, null, CallSiteLinkage.failure(ex));
            } catch (LinkageError ex) {
                linkage = CallSiteLinkage.keep(2, null, ex);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType constructorHandleType() {
      Class[] parameterTypes;
      parameterTypes = new Class[]{};

      return MethodType.methodType(void.class, parameterTypes);
    }

    /**
     * First use links the site named "createFromParcel" with the cell-4 handle. Later calls reuse
     * cell 3 directly.
     */
    private static PermissionSyncRequest invokeCreateFromParcel(PermissionSyncRequestCreator
     $receiver, Parcel in) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
        if (linkage == null) {
            try {
            linkage = CallSiteLinkage.keep(3,
              CallSiteLinkage.site(bootstrapHandle(),
                                     MethodHandles.lookup(),
                                     "createFromParcel",
                                     createFromParcelSiteType(),
                                     createFromParcelHandle(),
                                     0),
                                      null);
            } catch (LinkageError ex) {
               linkage = CallSiteLinkage.keep(3, null, ex);
            }
        }
        try {
            // The cast is needed because invokeExact must see the exact return type
            // PermissionSyncRequest declared by the site type.
            return (PermissionSyncRequest)((CallSite) linkage.get()).getTarget()
                .invokeExact($receiver, in);
        } catch (Throwable ex) {
            throw CallSiteLinkage.pass(ex);
        }
    }

    /**
     * Example of the receiver rule: (PermissionSyncRequestCreator, Parcel) returning
     * PermissionSyncRequest, which equals the cell-4 handle type once findSpecial adds the
     * receiver.
     */
    private static MethodType createFromParcelSiteType() {
      Class[] parameterTypes;
      parameterTypes = new Class[]{PermissionSyncRequestCreator.class,
                                           Parcel.class};

      return MethodType.methodType(PermissionSyncRequest.class, parameterTypes);
    }

    /**
     * Cell 4 holds the handle, or the error from looking up the private createFromParcel body.
     */
    private static MethodHandle createFromParcelHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(4,
                    MethodHandles.lookup().findSpecial(PermissionSyncRequestCreator.class,
                                                           "$$robo$$android_companion_datatransfer_PermissionSyncRequest_1$createFromParcel",
                                                           createFromParcelHandleType(),
                                                           PermissionSyncRequestCreator.class),
                    null);
            } catch (ReflectiveOperationException ex) {
                linkage = CallSiteLinkage.keep(4, null, CallSiteLinkage.failure(ex));
            } catch (LinkageError ex) {
                linkage = CallSiteLinkage.keep(4, null, ex);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * Omits the receiver; findSpecial supplies it as the first parameter.
     */
    private static MethodType createFromParcelHandleType() {
      Class[] parameterTypes;
      parameterTypes = new Class[]{Parcel.class};

      return MethodType.methodType(PermissionSyncRequest.class, parameterTypes);
    }

    /**
     * Same pattern with name "newArray", using cells 5 and 6; size goes to the target unchanged.
     */
    private static PermissionSyncRequest[] invokeNewArray(PermissionSyncRequestCreator $receiver,
     int size) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
        if (linkage == null) {
            try {
            linkage = CallSiteLinkage.keep(5,
              CallSiteLinkage.site(bootstrapHandle(),
                                     MethodHandles.lookup(),
                                     "newArray",
                                     newArraySiteType(),
                                     newArrayHandle(),
                                     0),
                                      null);
            } catch (LinkageError ex) {
               linkage = CallSiteLinkage.keep(5, null, ex);
            }
        }
        try {
            // The array cast matches the return type in newArraySiteType, which invokeExact
            // requires.
            return (PermissionSyncRequest[])((CallSite) linkage.get()).getTarget()
                .invokeExact($receiver, size);
        } catch (Throwable ex) {
            throw CallSiteLinkage.pass(ex);
        }
    }

    /**
     * Receiver first, then the int size, returning PermissionSyncRequest[].
     */
    private static MethodType newArraySiteType() {
      Class[] parameterTypes;
      parameterTypes = new Class[]{PermissionSyncRequestCreator.class,
                                           int.class};

      return MethodType.methodType(PermissionSyncRequest[].class, parameterTypes);
    }

    /**
     * Cell 6 holds the handle to the private newArray body or its lookup failure.
     */
    private static MethodHandle newArrayHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(6,
                    MethodHandles.lookup().findSpecial(PermissionSyncRequestCreator.class,
                                                           "$$robo$$android_companion_datatransfer_PermissionSyncRequest_1$newArray",
                                                           newArrayHandleType(),
                                                           PermissionSyncRequestCreator.class),
                    null);
            } catch (ReflectiveOperationException ex) {
                linkage = CallSiteLinkage.keep(6, null, CallSiteLinkage.failure(ex));
            } catch (LinkageError ex) {
                linkage = CallSiteLinkage.keep(6, null, ex);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * An int parameter and an array return type, without the receiver.
     */
    private static MethodType newArrayHandleType() {
      Class[] parameterTypes;
      parameterTypes = new Class[]{int.class};

      return MethodType.methodType(PermissionSyncRequest[].class, parameterTypes);
    }

    /**
     * Bootstraps through bootstrapInit with only lookup, name "initializing" and site type
     * (PermissionSyncRequestCreator)Object, with no target handle. Its result becomes
     * __robo_data__.
     */
    private static Object invokeInit(PermissionSyncRequestCreator $receiver) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(7);
        if (linkage == null) {
            try {
            linkage = CallSiteLinkage.keep(7,
              CallSiteLinkage.site(initBootstrapHandle(),
                                     MethodHandles.lookup(),
                                     "initializing",
                                     initSiteType()),
                                      null);
            } catch (LinkageError ex) {
               linkage = CallSiteLinkage.keep(7, null, ex);
            }
        }
        try {
            return (Object)((CallSite) linkage.get()).getTarget()
                .invokeExact($receiver);
        } catch (Throwable ex) {
            throw CallSiteLinkage.pass(ex);
        }
    }

    /**
     * Cell 8 caches the bootstrapInit handle, whose three-parameter type differs from the one in
     * cell 1.
     */
    private static MethodHandle initBootstrapHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(8,
                    MethodHandles.lookup().findStatic(InvokeDynamicSupport.class,
                                                          "bootstrapInit",
                                                          initBootstrapType()),
                    null);
            } catch (ReflectiveOperationException ex) {
                linkage = CallSiteLinkage.keep(8, null, CallSiteLinkage.failure(ex));
            } catch (LinkageError ex) {
                linkage = CallSiteLinkage.keep(8, null, ex);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * Lookup, name and site type only, matching the three values invokeInit passes to site.
     */
    private static MethodType initBootstrapType() {
      Class[] parameterTypes;
      parameterTypes = new Class[]{MethodHandles.Lookup.class,
                                           String.class,
                                           MethodType.class};

      return MethodType.methodType(CallSite.class, parameterTypes);
    }

    /**
     * Must equal the type of the CallSite that bootstrapInit returns, or site throws
     * WrongMethodTypeException wrapped in BootstrapMethodError.
     */
    private static MethodType initSiteType() {
      Class[] parameterTypes;
      parameterTypes = new Class[]{PermissionSyncRequestCreator.class};

      return MethodType.methodType(Object.class, parameterTypes);
    }
}
