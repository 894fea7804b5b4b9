/*
 * Parcelable creator that rebuilds SafetySourceIssue.Notification objects from a Parcel and
 * allocates arrays of them, with the constructor, createFromParcel and newArray each routed
 * through Robolectric's InvokeDynamicSupport. Each of these calls a static *Site helper that links
 * a CallSite once and then invokes that site's target. A site is linked from a bootstrap method
 * plus a handle to the matching private $$robo$$ method. Linked sites, handles and linking errors
 * are shared by all instances through the nine slots of Linkage.cells, so the first successful or
 * failed link of a slot is reused by later calls. The constructor fills __robo_data__ through
 * $$robo$init before it invokes the constructor site.
 */
package android.safetycenter;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class SafetySourceIssue$Notification$1 implements Parcelable.Creator<SafetySourceIssue.Notification>, ShadowedObject {
    /**
     * Reads two CharSequences and then a typed list of Actions, in that order, so the Parcel must
     * have been written in the same order. The first two go to the Builder constructor and the
     * list goes to addActions before build.
     */
    private final SafetySourceIssue.Notification $$robo$$android_safetycenter_SafetySourceIssue_Notification_1$createFromParcel(Parcel in) {
        return new SafetySourceIssue.Notification.Builder(
                TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in),
                TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in))
                .addActions(in.createTypedArrayList(SafetySourceIssue.Action.CREATOR))
                .build();
    }

    /**
     * Returns an array of nulls of the given length; a negative size throws
     * NegativeArraySizeException.
     */
    private final SafetySourceIssue.Notification[] $$robo$$android_safetycenter_SafetySourceIssue_Notification_1$newArray(int size) {
        return new SafetySourceIssue.Notification[size];
    }

    /**
     * Per-instance data returned by the initializing call site, set by $$robo$init only while
     * still null and read back through $$robo$getData.
     */
    public Object __robo_data__;

    private void $$robo$$android_safetycenter_SafetySourceIssue_Notification_1$__constructor__() {
    }

    private void __constructor__() {
        $$robo$$android_safetycenter_SafetySourceIssue_Notification_1$__constructor__();
    }

    /**
     * Runs $$robo$init first so __robo_data__ is in place before the constructor call site, which
     * is linked to the empty private constructor body, is invoked.
     */
    SafetySourceIssue$Notification$1() {
        $$robo$init();
        initConstructor(this);
    }

    @Override
    public SafetySourceIssue.Notification createFromParcel(Parcel parcel) {
        // Goes through the linked call site instead of calling the private reader directly; the
        // first call from any instance does the linking.
        return createFromParcelSite(this, parcel);
    }
    @Override
    public SafetySourceIssue.Notification[] newArray(int size) {
        return newArraySite(this, size);
    }
    protected void $$robo$init() {
        // The null check keeps existing data on a second call; if the init site returned null, a
        // later call asks it again.
        if (__robo_data__ == null) {
            __robo_data__ = initSite(this);
        }
    }

    public Object $$robo$getData() {
        return __robo_data__;
    }
    /**
     * Slot 0 holds the constructor call site. A LinkageError raised while linking is stored in the
     * slot, so every later construction rethrows that same error instead of linking again.
     */
    private static void initConstructor(SafetySourceIssue$Notification$1 $instance) {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(0, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact($instance);
        } catch (Throwable throwable) {
            // pass rethrows any Throwable unchanged, checked ones included, without wrapping it.
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 1 caches the static InvokeDynamicSupport.bootstrap handle shared by the constructor,
     * createFromParcel and newArray sites. A ReflectiveOperationException is turned into a
     * LinkageError by failure so that it can be cached like the other errors.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linkage = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linkage = Linkage.keep(1, null, error);
            }
        }
        // Throws the cached error if the lookup failed.
        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapType() {
        // Matches the arguments passed to Linkage.site: lookup, name, site type, target handle and
        // the trailing int 0.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, int.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType constructorType() {
        Class<?>[] parameters = {SafetySourceIssue$Notification$1.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static MethodHandle constructorHandle() {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                // findSpecial with this class as caller gives a handle that calls the private
                // method directly, with no virtual dispatch. The handle takes the instance as an
                // extra first argument that noArgsType lacks, which makes it match
                // constructorType.
                linkage = Linkage.keep(2, MethodHandles.lookup().findSpecial(SafetySourceIssue$Notification$1.class, "$$robo$$android_safetycenter_SafetySourceIssue_Notification_1$__constructor__", noArgsType(), SafetySourceIssue$Notification$1.class), null);
            } catch (ReflectiveOperationException error) {
                linkage = Linkage.keep(2, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linkage = Linkage.keep(2, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType noArgsType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(void.class, parameters);
    }

    private static SafetySourceIssue.Notification createFromParcelSite(SafetySourceIssue$Notification$1 $instance, Parcel parcel) {
        // Slot 3 is linked on first use from bootstrapHandle and createFromParcelHandle, and a
        // bootstrap failure is cached just as for the constructor site.
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "createFromParcel", createFromParcelSiteType(), createFromParcelHandle(), 0), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(3, null, error);
            }
        }
        try {
            // The cast makes the call's return type exactly Notification, as invokeExact requires;
            // exceptions from reading the Parcel surface here unwrapped.
            return (SafetySourceIssue.Notification) ((CallSite) linkage.get()).getTarget().invokeExact($instance, parcel);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType createFromParcelSiteType() {
        // Receiver-first form of createFromParcelType, since the findSpecial handle takes the
        // instance as its first argument.
        Class<?>[] parameters = {SafetySourceIssue$Notification$1.class, Parcel.class};
        return MethodType.methodType(SafetySourceIssue.Notification.class, parameters);
    }

    private static MethodHandle createFromParcelHandle() {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, MethodHandles.lookup().findSpecial(SafetySourceIssue$Notification$1.class, "$$robo$$android_safetycenter_SafetySourceIssue_Notification_1$createFromParcel", createFromParcelType(), SafetySourceIssue$Notification$1.class), null);
            } catch (ReflectiveOperationException error) {
                linkage = Linkage.keep(4, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linkage = Linkage.keep(4, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType createFromParcelType() {
        Class<?>[] parameters = {Parcel.class};
        return MethodType.methodType(SafetySourceIssue.Notification.class, parameters);
    }

    private static SafetySourceIssue.Notification[] newArraySite(SafetySourceIssue$Notification$1 $instance, int size) {
        // Slot 5 links the newArray site the same way slot 3 links createFromParcel.
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "newArray", newArraySiteType(), newArrayHandle(), 0), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(5, null, error);
            }
        }
        try {
            return (SafetySourceIssue.Notification[]) ((CallSite) linkage.get()).getTarget().invokeExact($instance, size);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType newArraySiteType() {
        Class<?>[] parameters = {SafetySourceIssue$Notification$1.class, int.class};
        return MethodType.methodType(SafetySourceIssue.Notification[].class, parameters);
    }

    private static MethodHandle newArrayHandle() {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, MethodHandles.lookup().findSpecial(SafetySourceIssue$Notification$1.class, "$$robo$$android_safetycenter_SafetySourceIssue_Notification_1$newArray", newArrayType(), SafetySourceIssue$Notification$1.class), null);
            } catch (ReflectiveOperationException error) {
                linkage = Linkage.keep(6, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linkage = Linkage.keep(6, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType newArrayType() {
        Class<?>[] parameters = {int.class};
        return MethodType.methodType(SafetySourceIssue.Notification[].class, parameters);
    }

    /**
     * Slot 7 links the init site through bootstrapInit with only lookup, name and type, so no
     * target handle is passed; the site's result is what $$robo$init stores in __robo_data__.
     */
    private static Object initSite(SafetySourceIssue$Notification$1 $instance) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.site(bootstrapInitHandle(), MethodHandles.lookup(), "initializing", initSiteType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(7, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact($instance);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodHandle bootstrapInitHandle() {
        // Slot 8 caches the bootstrapInit handle and converts reflective failures the same way
        // bootstrapHandle does.
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", bootstrapInitType()), null);
            } catch (ReflectiveOperationException error) {
                linkage = Linkage.keep(8, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linkage = Linkage.keep(8, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapInitType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType initSiteType() {
        Class<?>[] parameters = {SafetySourceIssue$Notification$1.class};
        return MethodType.methodType(Object.class, parameters);
    }

    // Caches, per slot, a linked call site or method handle, or the error raised while linking it.
    private static final class Linkage {
        /**
         * One slot per linked item, indexed 0 to 8 by the helpers above; a null slot means the
         * item is not linked yet.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(9);

        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int idx, Object value, LinkageError error) {
            // compareAndSet keeps only the first value stored in a slot. A thread that loses a
            // race drops its own Linkage and returns the winner, so all callers share one site or
            // one error.
            cells.compareAndSet(idx, null, new Linkage(value, error));
            return cells.get(idx);
        }

        Object get() {
            // A cached failure is rethrown on every access, so a slot that failed once never links
            // again.
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * args[2] is the MethodType given by the caller, as in (lookup, name, type, handle, 0),
         * and the returned site's target must have exactly that type. Errors pass through
         * unchanged; any other Throwable becomes a BootstrapMethodError, including the
         * ClassCastException thrown for a non-CallSite result and the WrongMethodTypeException
         * thrown for a type mismatch.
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

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type()
                        .parameterType(0) != MethodHandles.Lookup.class) {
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
         * A LinkageError wrapped as the cause is returned as it is. Otherwise the exception kind
         * picks the error, for example NoSuchMethodException becomes NoSuchMethodError with the
         * same message, and IncompatibleClassChangeError covers any other kind. The new error's
         * cause is the original cause, or the exception itself when it has none.
         */
        static LinkageError failure(ReflectiveOperationException t) {
            if (t.getCause() instanceof LinkageError) {
                return (LinkageError) t.getCause();
            }
            LinkageError le = new IncompatibleClassChangeError(t.getMessage());
            if (t instanceof IllegalAccessException) {
                le = new IllegalAccessError(t.getMessage());
            }
            if (t instanceof NoSuchMethodException) {
                le = new NoSuchMethodError(t.getMessage());
            }
            if (t instanceof NoSuchFieldException) {
                le = new NoSuchFieldError(t.getMessage());
            }
            le.initCause(t.getCause() == null ? t : t.getCause());
            return le;
        }

        /**
         * The unchecked cast to T lets a checked Throwable be thrown without being declared. The
         * method always throws, and its RuntimeException return type only lets callers write throw
         * pass(...).
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
