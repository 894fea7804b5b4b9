/*
 * Implements a Parcelable.Creator for NotificationHistory in which the constructor,
 * createFromParcel and newArray do no work themselves. Each one invokes a CallSite built by
 * InvokeDynamicSupport, and that CallSite is handed a direct handle to the matching private
 * $$robo$$ method. Every call site, bootstrap handle and target handle is resolved on first use
 * and cached in the nine static Linkage cells, so all instances share one resolution and a failed
 * resolution keeps failing with the same error. The constructor runs $$robo$init before its own
 * call site, so __robo_data__ is filled first. The private methods carry the actual behavior:
 * building a NotificationHistory through its Parcel constructor, and allocating a typed array.
 */
package android.app;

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

public class NotificationHistory$1 implements Parcelable.Creator<NotificationHistory>, ShadowedObject {
    /**
     * Per-instance value produced by the initializing call site; it is set in $$robo$init and read
     * back through $$robo$getData.
     */
    public Object __robo_data__;

    /**
     * Empty body, reached from the constructor only through the call site cached in cell 0.
     */
    private void $$robo$$android_app_NotificationHistory_1$__constructor__() {
    }

    /**
     * Target of the createFromParcel call site. ReflectionHelpers finds the NotificationHistory
     * constructor declared with a single Parcel parameter and invokes it with in, so all reading
     * of the parcel happens inside that constructor.
     */
    private final NotificationHistory $$robo$$android_app_NotificationHistory_1$createFromParcel(Parcel in) {
        return org.robolectric.util.ReflectionHelpers.callConstructor(NotificationHistory.class, org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.os.Parcel.class, in));
    }

    private final NotificationHistory[] $$robo$$android_app_NotificationHistory_1$newArray(int size) {
        // Returns an array of nulls of the requested length; a size of 0 gives an empty array, and
        // a negative size throws NegativeArraySizeException.
        return new NotificationHistory[size];
    }

    private void __constructor__() {
        $$robo$$android_app_NotificationHistory_1$__constructor__();
    }

    NotificationHistory$1() {
        // This must come before callConstructor so that __robo_data__ already holds the
        // initializing result when the constructor call site runs.
        $$robo$init();
        callConstructor(this);
    }

    @Override
    public NotificationHistory createFromParcel(Parcel parcel) {
        // Exceptions thrown by the site's target reach the caller unchanged, because Linkage.pass
        // rethrows them without wrapping.
        return callCreateFromParcel(this, parcel);
    }

    @Override
    public NotificationHistory[] newArray(int size) {
        return callNewArray(this, size);
    }

    protected void $$robo$init() {
        // The null check keeps the first non-null result if this runs again; a null result leaves
        // the field open to another initializing call.
        if (__robo_data__ == null) {
            __robo_data__ = callInitializing(this);
        }
    }

    @Override
    public Object $$robo$getData() {
        return __robo_data__;
    }

    /**
     * On first use, resolves cell 0 by running the bootstrap with the name __constructor__, the
     * type (NotificationHistory$1)void and the private constructor handle. It then invokes the
     * site's current target with this instance.
     */
    private static void callConstructor(NotificationHistory$1 callingClass) {
        Linkage linked = Linkage.cells.get(0);
        // Two threads can both see null here and both bootstrap; keep stores only the first
        // result, and both threads continue with that stored entry.
        if (linked == null) {
            try {
                linked = Linkage.keep(0,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(),
                                constructorHandle(), 0),
                        null);
            } catch (LinkageError e) {
                // A bootstrap failure is cached here instead of being thrown, and linked.get()
                // below throws it on this call and on every later one.
                linked = Linkage.keep(0, null, e);
            }
        }
        // invokeExact needs the call's types to match the target's type exactly; Linkage.site has
        // already checked that the target type equals constructorType().
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(callingClass);
        } catch (Throwable t) {
            // pass always throws, so this throw never completes; it only lets the catch block end
            // in a throw statement.
            throw Linkage.pass(t);
        }
    }

    /**
     * Looks up InvokeDynamicSupport.bootstrap once and keeps it in cell 1; the constructor,
     * createFromParcel and newArray sites all reuse this one handle.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException e) {
                // The lookup exception is turned into the matching LinkageError, so every cached
                // failure is an Error that get() can throw without declaring it.
                linked = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linked = Linkage.keep(1, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Five parameters, one for each argument that every Linkage.site call here passes: the
        // lookup, the name, the call type, the target handle and an int.
        return MethodType.methodType(
            CallSite.class,
            MethodHandles.Lookup.class,
            String.class,
            MethodType.class,
            MethodHandle.class,
            int.class);
    }

    private static MethodType constructorType() {
        return MethodType.methodType(void.class, NotificationHistory$1.class);
    }

    /**
     * findSpecial with this class as caller binds the private method without virtual dispatch and
     * adds the receiver as the first parameter. So noArgsVoidType() ()void becomes
     * (NotificationHistory$1)void, which equals constructorType().
     */
    private static MethodHandle constructorHandle() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2,
                        MethodHandles.lookup().findSpecial(NotificationHistory$1.class,
                                "$$robo$$android_app_NotificationHistory_1$__constructor__", noArgsVoidType(),
                                NotificationHistory$1.class),
                        null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage.keep(2, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linked = Linkage.keep(2, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType noArgsVoidType() {
        return MethodType.methodType(void.class);
    }

    /**
     * Follows the same lazy pattern as callConstructor, using cells 3 and 4. The cast to
     * NotificationHistory on the result is part of the exact call type that invokeExact checks.
     */
    private static NotificationHistory callCreateFromParcel(NotificationHistory$1 callingClass, Parcel parcel) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "createFromParcel",
                                createFromParcelType(), createFromParcelHandle(), 0),
                        null);
            } catch (LinkageError e) {
                linked = Linkage.keep(3, null, e);
            }
        }
        try {
            return (NotificationHistory) ((CallSite) linked.get()).getTarget().invokeExact(callingClass, parcel);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType createFromParcelType() {
        return MethodType.methodType(
            NotificationHistory.class, NotificationHistory$1.class, Parcel.class);
    }

    /**
     * The handle's type is parcelToHistoryType() with the receiver added in front,
     * (NotificationHistory$1, Parcel)NotificationHistory, which equals createFromParcelType().
     */
    private static MethodHandle createFromParcelHandle() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4,
                        MethodHandles.lookup().findSpecial(NotificationHistory$1.class,
                                "$$robo$$android_app_NotificationHistory_1$createFromParcel", parcelToHistoryType(),
                                NotificationHistory$1.class),
                        null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage.keep(4, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linked = Linkage.keep(4, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType parcelToHistoryType() {
        return MethodType.methodType(NotificationHistory.class, Parcel.class);
    }

    /**
     * Uses cells 5 and 6. size is passed as a primitive, so the call type (NotificationHistory$1,
     * int)NotificationHistory[] must keep int rather than Integer for invokeExact to match.
     */
    private static NotificationHistory[] callNewArray(NotificationHistory$1 callingClass, int size) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "newArray", newArrayType(),
                                newArrayHandle(), 0),
                        null);
            } catch (LinkageError e) {
                linked = Linkage.keep(5, null, e);
            }
        }
        try {
            return (NotificationHistory[]) ((CallSite) linked.get()).getTarget().invokeExact(callingClass, size);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType newArrayType() {
        return MethodType.methodType(NotificationHistory[].class, NotificationHistory$1.class, int.class);
    }

    private static MethodHandle newArrayHandle() {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6,
                        MethodHandles.lookup().findSpecial(NotificationHistory$1.class,
                                "$$robo$$android_app_NotificationHistory_1$newArray", intToArrayType(),
                                NotificationHistory$1.class),
                        null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage.keep(6, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linked = Linkage.keep(6, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType intToArrayType() {
        return MethodType.methodType(NotificationHistory[].class, int.class);
    }

    /**
     * Unlike the other sites, this one uses bootstrapInit, which takes only the lookup, name and
     * type, so no target handle is built. The result is whatever Object the site's target returns
     * for this instance.
     */
    private static Object callInitializing(NotificationHistory$1 callingClass) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7,
                        Linkage.site(bootstrapInitHandle(), MethodHandles.lookup(), "initializing", initType()),
                        null);
            } catch (LinkageError e) {
                linked = Linkage.keep(7, null, e);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(callingClass);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 8 is resolved the first time any instance is constructed, because $$robo$init runs
     * inside the constructor.
     */
    private static MethodHandle bootstrapInitHandle() {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8,
                        MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit",
                                bootstrapInitType()),
                        null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage.keep(8, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linked = Linkage.keep(8, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapInitType() {
        return MethodType.methodType(
            CallSite.class,
            MethodHandles.Lookup.class,
            String.class,
            MethodType.class);
    }

    private static MethodType initType() {
        return MethodType.methodType(Object.class, NotificationHistory$1.class);
    }

    // Caches each resolved call site or handle, or the error raised while resolving it.
    private static final class Linkage {
        /**
         * Only one of the two fields carries meaning: each keep call in this class passes either a
         * result with a null error, or a null value with an error.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet fills only an empty slot, so the first entry stored wins and later calls
         * get that entry back instead of their own; a cell never changes once it is set.
         */
        static Linkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        /**
         * Throws the same cached error instance every time, so a failed link is never retried for
         * the life of the class.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * args follow the bootstrap parameter order, so args[2] is the expected MethodType. For
         * example, a site whose target is (NotificationHistory$1)void would be rejected when
         * createFromParcelType() was requested.
         */
        static Object site(
            MethodHandle bootstrap, Object...
            args) {
            try {
                Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                // Errors pass through as they are. Any other Throwable, including the
                // ClassCastException and WrongMethodTypeException above, becomes a
                // BootstrapMethodError, which is a LinkageError and is therefore cached by the
                // callers' catch blocks.
                throw new BootstrapMethodError(e);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2
                    || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2])
                    .invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Example: a NoSuchMethodException from findSpecial with no cause becomes a
         * NoSuchMethodError with the same message, and the original exception becomes its cause.
         * Exception types not matched below fall back to IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            // A cause that is already a LinkageError is returned directly, so it keeps its own
            // type and stack trace.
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
         * The cast to T is erased, so t is thrown as it is; checked exceptions escape from the
         * invokeExact calls without being declared or wrapped.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }

        /**
         * Nine slots: 0 constructor site, 1 bootstrap handle, 2 constructor target, 3 and 4
         * createFromParcel site and target, 5 and 6 newArray site and target, 7 initializing site,
         * 8 bootstrapInit handle. The array is static, so every instance shares it.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(9);
    }
}
