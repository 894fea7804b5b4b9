/*
 * PermissionSyncRequest is a SystemDataTransferRequest whose two constructors, toString and
 * per-instance setup are routed through method-handle call sites obtained from Robolectric's
 * InvokeDynamicSupport, so the test runtime can intercept them. Each entry point calls a static
 * invoke helper. On first use the helper links a CallSite and caches it in a slot of
 * CallSiteLinkage.cells, then it invokes the site's target with the receiver and arguments. The
 * private $$robo$$ methods hold the default bodies those targets point at. Each constructor runs
 * super first, then $$robo$init, then its constructor site, so __robo_data__ is set before any
 * intercepted body runs.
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
import org.robolectric.internal.bytecode.RobolectricInternals;
import org.robolectric.internal.bytecode.ShadowedObject;

public class PermissionSyncRequest extends SystemDataTransferRequest implements Parcelable, ShadowedObject {

    /**
     * Per-instance data returned by invokeInit. $$robo$init fills it at most once, and
     * $$robo$getData exposes it.
     */
    public Object __robo_data__;
    /**
     * Stays null until __staticInitializer__ assigns a PermissionSyncRequestCreator, which
     * rebuilds instances through the Parcel constructor.
     */
    public static Parcelable.Creator<PermissionSyncRequest> CREATOR;

    static {
        // Class setup is handed to RobolectricInternals instead of running __staticInitializer__
        // here, so CREATOR is set only if that hand-off leads to __staticInitializer__.
        RobolectricInternals.classInitializing(PermissionSyncRequest.class);
    }

    /**
     * Empty because super(associationId, 1) already did the work. This is the default target that
     * constructorHandle binds for cell 2.
     */
    private void $$robo$$android_companion_datatransfer_PermissionSyncRequest$__constructor__(
            int associationId) {
    }

    /**
     * Reads the superclass fields. For associationId 5, userId 0 and no consent it yields
     * "SystemDataTransferRequest(associationId=5, userId=0, isUserConsented=false)"; the prefix is
     * the superclass name. This is the default target bound by toStringHandle.
     */
    private final String $$robo$$android_companion_datatransfer_PermissionSyncRequest$toString() {
        return new StringBuilder()
                .append("SystemDataTransferRequest(associationId=")
                .append(this.mAssociationId)
                .append(", userId=")
                .append(this.mUserId)
                .append(", isUserConsented=")
                .append(this.mUserConsented)
                .append(")")
                .toString();
    }

    /**
     * Empty because super(in) has already read the parcel. This is the default target bound by
     * parcelConstructorHandle for cell 6.
     */
    private void $$robo$$android_companion_datatransfer_PermissionSyncRequest$__constructor__(
            Parcel in) {
    }

    /**
     * Nothing in this class calls this method; CREATOR stays null until something does.
     */
    static void __staticInitializer__() {
        CREATOR = new PermissionSyncRequestCreator();
    }

    /**
     * Forwards to the private body directly, while invokeConstructor reaches that body through the
     * cell-2 handle instead.
     */
    private void __constructor__(int associationId) {
        $$robo$$android_companion_datatransfer_PermissionSyncRequest$__constructor__(associationId);
    }

    @Override
    public String toString() {
        // Goes through the cell-3 call site, so an interceptor can replace the text; by default
        // the result comes from the private toString body.
        return invokeToString(this);
    }

    public PermissionSyncRequest(int associationId) {

        // super must come first; the constant 1 is passed through to the superclass alongside the
        // association id.
        super(associationId, 1);
        // Instance data must exist before the constructor call site runs, so that whatever handles
        // the site sees an initialized object.
        $$robo$init();
        // Links on first use through cell 0; by default it ends in the empty private int body.
        invokeConstructor(this,associationId);
    }

    private void __constructor__(Parcel in) {
        $$robo$$android_companion_datatransfer_PermissionSyncRequest$__constructor__(in);
    }

    PermissionSyncRequest(Parcel in) {
        // Reached from PermissionSyncRequestCreator.createFromParcel; the superclass reads the
        // parcel, then the same init-then-site order as the int constructor follows, using cell 5.
        super(in);
        $$robo$init();
        invokeParcelConstructor(this,in);
    }

    // Redirect all creation through a new method so it can be intercepted by Robolectric
    protected void $$robo$init() {
        // The null check makes a second call a no-op, so invokeInit runs at most once per
        // instance.
        if (__robo_data__ == null) {
            __robo_data__ = invokeInit(this);
        }
    }

    @Override
    public Object $$robo$getData() {
        return __robo_data__;
    }

    /**
     * Per-class, lazily filled cache of linked call sites and handles. A slot stores either the
     * linked value or the LinkageError from linking it, so a failed link is rethrown on every
     * later use instead of being retried.
     */
    private static final class CallSiteLinkage {

    /**
     * Slots: 0 int-constructor site, 1 bootstrap handle, 2 int-constructor handle, 3 toString
     * site, 4 toString handle, 5 Parcel-constructor site, 6 Parcel-constructor handle, 7 init
     * site, 8 init bootstrap handle.
     */
    static final AtomicReferenceArray<CallSiteLinkage> cells =
                               new AtomicReferenceArray<>(9);

    final Object value;

    final LinkageError error;

    CallSiteLinkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
       // If two threads link the same slot at once, compareAndSet keeps whichever entry lands
       // first. Both then read it back, so all callers share one linkage and the loser's result is
       // discarded.
       cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
       return cells.get(cell);
    }

    Object get() {
        // A cached failure is thrown again on each access.
        if (error != null) {
          throw error;
        }
        return value;
    }

    /**
     * The arguments are lookup, name, site type and then bootstrap extras, so args[2] is the
     * expected MethodType. A non-CallSite result or a target of another type is rejected; because
     * those exceptions are not Errors, they leave wrapped in BootstrapMethodError.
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
     * Needs a bootstrap whose first of at least two parameters is a Lookup, and passes its result
     * through an identity handle for the class in args[2], converting it to that type.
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
     * Example: a NoSuchMethodException from findSpecial becomes a NoSuchMethodError with the same
     * message. A cause that is already a LinkageError is returned unchanged; otherwise the new
     * error's cause is the original cause, or the exception itself when it has none.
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
     * The first call bootstraps with name "__constructor__", site type
     * (PermissionSyncRequest,int)void, the cell-2 handle and extra argument 0. invokeExact then
     * needs exactly those static types.
     */
    private static void invokeConstructor(PermissionSyncRequest $receiver, int associationId) {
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
               // site turns every non-Error into BootstrapMethodError, a LinkageError, so
               // bootstrap failures land here and are cached.
               linkage = CallSiteLinkage.keep(0, null, ex);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact($receiver, associationId);
        } catch (Throwable ex) {
            // Anything the target throws, checked or not, reaches the constructor's caller as is.
            throw CallSiteLinkage.pass(ex);
        }
    }

    /**
     * Shared by the constructor, toString and Parcel-constructor sites, so a failed lookup in cell
     * 1 makes all three fail.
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
     * Must match the five values passed to site: Lookup, name, MethodType, target MethodHandle and
     * the int extra.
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
     * Has the receiver as a leading parameter, unlike constructorHandleType, because findSpecial
     * prepends the caller class; the cell-2 handle's full type therefore equals this site type,
     * which site checks.
     */
    private static MethodType constructorSiteType() {
      Class[] parameterTypes;
      parameterTypes = new Class[]{PermissionSyncRequest.class,
                                           int.class};

      return MethodType.methodType(void.class, parameterTypes);
    }

    /**
     * findSpecial with PermissionSyncRequest as the caller binds the private body directly without
     * virtual dispatch.
     */
    private static MethodHandle constructorHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(2,
                    MethodHandles.lookup().findSpecial(PermissionSyncRequest.class,
                                                           "$$robo$$android_companion_datatransfer_PermissionSyncRequest$__constructor__",
                                                           constructorHandleType(),
                                                           PermissionSyncRequest.class),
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
      parameterTypes = new Class[]{int.class};
      return MethodType.methodType(void.class, parameterTypes);
    }

    /**
     * Same linking pattern as invokeConstructor, using cell 3 for the site and cell 4 for its
     * target handle.
     */
    private static String invokeToString(PermissionSyncRequest $receiver) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
        if (linkage == null) {
            try {
            linkage = CallSiteLinkage.keep(3,
              CallSiteLinkage.site(bootstrapHandle(),
                                     MethodHandles.lookup(),
                                     "toString",
                                     toStringSiteType(),
                                     toStringHandle(),
                                     0),
                                      null);
            } catch (LinkageError ex) {
               linkage = CallSiteLinkage.keep(3, null, ex);
            }
        }
        try {
            return (String)((CallSite) linkage.get()).getTarget()
                .invokeExact($receiver);
        } catch (Throwable ex) {
            throw CallSiteLinkage.pass(ex);
        }
    }

    private static MethodType toStringSiteType() {
      Class[] parameterTypes;
      parameterTypes = new Class[]{PermissionSyncRequest.class};

      return MethodType.methodType(String.class, parameterTypes);
    }

    private static MethodHandle toStringHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(4,
                    MethodHandles.lookup().findSpecial(PermissionSyncRequest.class,
                                                           "$$robo$$android_companion_datatransfer_PermissionSyncRequest$toString",
                                                           toStringHandleType(),
                                                           PermissionSyncRequest.class),
                    null);
            } catch (ReflectiveOperationException ex) {
                linkage = CallSiteLinkage.keep(4, null, CallSiteLinkage.failure(ex));
            } catch (LinkageError ex) {
                linkage = CallSiteLinkage.keep(4, null, ex);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType toStringHandleType() {
      Class[] parameterTypes;
      parameterTypes = new Class[]{};

      return MethodType.methodType(String.class, parameterTypes);
    }

    /**
     * Same pattern for the Parcel constructor, using cells 5 and 6. Its site type differs from the
     * int constructor's only in the Parcel parameter.
     */
    private static void invokeParcelConstructor(PermissionSyncRequest $receiver, Parcel in) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
        if (linkage == null) {
            try {
            linkage = CallSiteLinkage.keep(5,
              CallSiteLinkage.site(bootstrapHandle(),
                                     MethodHandles.lookup(),
                                     "__constructor__",
                                     parcelConstructorSiteType(),
                                     parcelConstructorHandle(),
                                     0),
                                      null);
            } catch (LinkageError ex) {
               linkage = CallSiteLinkage.keep(5, null, ex);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact($receiver, in);
        } catch (Throwable ex) {
            throw CallSiteLinkage.pass(ex);
        }
    }

    private static MethodType parcelConstructorSiteType() {
      Class[] parameterTypes;
      parameterTypes = new Class[]{PermissionSyncRequest.class,
                                           Parcel.class};

      return MethodType.methodType(void.class, parameterTypes);
    }

    private static MethodHandle parcelConstructorHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(6,
                    MethodHandles.lookup().findSpecial(PermissionSyncRequest.class,
                                                           "$$robo$$android_companion_datatransfer_PermissionSyncRequest$__constructor__",
                                                           parcelConstructorHandleType(),
                                                           PermissionSyncRequest.class),
                    null);
            } catch (ReflectiveOperationException ex) {
                linkage = CallSiteLinkage.keep(6, null, CallSiteLinkage.failure(ex));
            } catch (LinkageError ex) {
                linkage = CallSiteLinkage.keep(6, null, ex);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType parcelConstructorHandleType() {
      Class[] parameterTypes;
      parameterTypes = new Class[]{Parcel.class};

      return MethodType.methodType(void.class, parameterTypes);
    }

    /**
     * Uses the separate bootstrapInit with only lookup, name "initializing" and site type
     * (PermissionSyncRequest)Object, with no target handle. The object returned becomes
     * __robo_data__.
     */
    private static Object invokeInit(PermissionSyncRequest $receiver) {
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
     * Cell 8; its three-parameter type comes from initBootstrapType, not bootstrapType.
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

    private static MethodType initBootstrapType() {
      Class[] parameterTypes;
      parameterTypes = new Class[]{MethodHandles.Lookup.class,
                                           String.class,
                                           MethodType.class};

      return MethodType.methodType(CallSite.class, parameterTypes);
    }

    private static MethodType initSiteType() {
      Class[] parameterTypes;
      parameterTypes = new Class[]{PermissionSyncRequest.class};

      return MethodType.methodType(Object.class, parameterTypes);
    }
}
