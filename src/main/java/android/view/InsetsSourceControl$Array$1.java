/*
 * Builds InsetsSourceControl.Array instances from a Parcel and sizes arrays of them, with each
 * public entry point (constructor, createFromParcel, newArray) routed through a CallSite instead
 * of running its body directly. Each routed call gets its CallSite from Robolectric's
 * InvokeDynamicSupport bootstrap, which receives a direct handle to the matching private $$robo$$
 * method holding the plain body. Resolved sites, handles and linkage failures are cached in the
 * shared Linkage.cells table, so each is resolved at most once per class. The constructor must run
 * $$robo$init before invokeConstruct so that __robo_data__ is filled first.
 */
package android.view;

import android.os.Parcel;
import android.os.Parcelable;

import org.robolectric.internal.bytecode.ShadowedObject;

/**
 * Parcelable creator for {@link InsetsSourceControl.Array}.
 */
public class InsetsSourceControl$Array$1 implements Parcelable.Creator<InsetsSourceControl.Array>, ShadowedObject {

    /**
     * Caches the result of one lazy resolution: either a value (a CallSite or MethodHandle) or the
     * LinkageError that resolution produced.
     */
    private static final class Linkage {
        /**
         * One slot per resolved item: 0 constructor site, 1 bootstrap handle, 2 constructor
         * handle, 3 and 4 createFromParcel site and handle, 5 and 6 newArray site and handle, 7
         * initializing site, 8 init bootstrap handle.
         */
        static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells = new java.util.concurrent.atomic.AtomicReferenceArray<>(9);
        final Object value;
        final LinkageError error;
        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }
        /**
         * compareAndSet against null lets only the first writer win when threads race, and every
         * caller then reads back that winner, so all threads share one site or one cached error.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }
        /**
         * A cached failure is rethrown on every later call instead of resolution being retried.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }
        /**
         * Runs a bootstrap handle and checks that the result is a CallSite whose target type
         * matches the requested MethodType, which is always at arguments[2] after the lookup and
         * name.
         */
        static Object site(java.lang.invoke.MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof java.lang.invoke.CallSite)) {
                    throw new ClassCastException();
                }
                // A mismatch here would otherwise surface later as a WrongMethodTypeException from
                // invokeExact.
                if (!((java.lang.invoke.CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new java.lang.invoke.WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
        static Object constant(java.lang.invoke.MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return java.lang.invoke.MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
        /**
         * Turns a reflective lookup exception into the LinkageError the JVM would raise, for
         * example NoSuchMethodException into NoSuchMethodError; anything not matched becomes
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError already wrapped as the cause is returned as is, not wrapped again.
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
            // The cause points at the underlying cause when there is one, otherwise at the
            // reflective exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }
        /**
         * Rethrows any Throwable, checked ones included, without declaring them; the
         * RuntimeException return type only lets callers write "throw Linkage.pass(...)" so the
         * compiler sees the branch end.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
    /**
     * Runs the constructor body through call-site slot 0, passing the private constructor handle
     * as the bootstrap's default target.
     */
    private static void invokeConstruct(InsetsSourceControl$Array$1 receiver) {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // A LinkageError from the bootstrap is caught below and cached, so later
                // constructions fail with the same error.
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(0, null, error);
            }
        }
        // invokeExact needs the call's static type (InsetsSourceControl$Array$1)void to equal
        // constructorType exactly.
        try {
            ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Resolves and caches InvokeDynamicSupport.bootstrap in slot 1; the three site-building
     * methods share this handle.
     */
    private static java.lang.invoke.MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, java.lang.invoke.MethodHandles.lookup().findStatic(org.robolectric.internal.bytecode.InvokeDynamicSupport.class, "bootstrap",bootstrapType()), null);
            } catch (java.lang.ReflectiveOperationException ref) {
                linkage = Linkage.keep(1, null, Linkage.failure(ref));
            } catch (LinkageError error) {
                linkage = Linkage.keep(1, null, error);
            }
        }
        return (java.lang.invoke.MethodHandle) linkage.get();
    }
    private static java.lang.invoke.MethodType bootstrapType() {
        // Matches the argument list given to Linkage.site: lookup, name, site type, default handle
        // and an int.
        Class<?>[] parameters = {java.lang.invoke.MethodHandles.Lookup.class, java.lang.String.class, java.lang.invoke.MethodType.class, java.lang.invoke.MethodHandle.class, Integer.TYPE};
        return java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class, parameters);
    }
    private static java.lang.invoke.MethodType constructorType() {
        Class<?>[] parameters = {InsetsSourceControl$Array$1.class};
        return java.lang.invoke.MethodType.methodType(Void.TYPE, parameters);
    }
    /**
     * findSpecial with this class as the special caller binds the private method without virtual
     * dispatch and adds the receiver as the first parameter, giving
     * (InsetsSourceControl$Array$1)void to match constructorType.
     */
    private static java.lang.invoke.MethodHandle constructorHandle() {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, java.lang.invoke.MethodHandles.lookup().findSpecial(InsetsSourceControl$Array$1.class, "$$robo$$android_view_InsetsSourceControl_Array_1$__constructor__", voidNoArgsType(), InsetsSourceControl$Array$1.class), null);
            } catch (java.lang.ReflectiveOperationException ref) {
                linkage = Linkage.keep(2, null, Linkage.failure(ref));
            } catch (LinkageError error) {
                linkage = Linkage.keep(2, null, error);
            }
        }
        return (java.lang.invoke.MethodHandle) linkage.get();
    }
    private static java.lang.invoke.MethodType voidNoArgsType() {
        Class<?>[] parameters = {};
        return java.lang.invoke.MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Per-instance data returned by the initializing call site and exposed through $$robo$getData;
     * null until $$robo$init runs.
     */
    public Object __robo_data__;

    /**
     * Slot 3 holds the site and slot 4 the direct handle; the handle's receiver-first type equals
     * createFromParcelSiteType.
     */
    private static InsetsSourceControl.Array invokeCreateFromParcel(InsetsSourceControl$Array$1 receiver, android.os.Parcel parcel) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "createFromParcel", createFromParcelSiteType(), createFromParcelHandle(), 0), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(3, null, error);
            }
        }
        try {
            // The cast to InsetsSourceControl.Array makes the call's static return type match the
            // site type exactly, as invokeExact requires.
            return (InsetsSourceControl.Array) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(receiver, parcel);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static java.lang.invoke.MethodType createFromParcelSiteType() {
        Class<?>[] parameters = {InsetsSourceControl$Array$1.class, android.os.Parcel.class};
        return java.lang.invoke.MethodType.methodType(InsetsSourceControl.Array.class, parameters);
    }
    private static java.lang.invoke.MethodHandle createFromParcelHandle() {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, java.lang.invoke.MethodHandles.lookup().findSpecial(InsetsSourceControl$Array$1.class, "$$robo$$android_view_InsetsSourceControl_Array_1$createFromParcel", parcelType(), InsetsSourceControl$Array$1.class), null);
            } catch (java.lang.ReflectiveOperationException ref) {
                linkage = Linkage.keep(4, null, Linkage.failure(ref));
            } catch (LinkageError error) {
                linkage = Linkage.keep(4, null, error);
            }
        }
        return (java.lang.invoke.MethodHandle) linkage.get();
    }
    private static java.lang.invoke.MethodType parcelType() {
        Class<?>[] parameters = {android.os.Parcel.class};
        return java.lang.invoke.MethodType.methodType(InsetsSourceControl.Array.class, parameters);
    }

    /**
     * Same pattern with slots 5 and 6; a negative size makes the array creation throw
     * NegativeArraySizeException, which pass rethrows unchanged.
     */
    private static InsetsSourceControl.Array[] invokeNewArray(InsetsSourceControl$Array$1 receiver, int size) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "newArray", newArraySiteType(), newArrayHandle(), 0), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(5, null, error);
            }
        }
        try {
            // The int parameter stays primitive here; boxing it would break the exact type match
            // with newArraySiteType.
            return (InsetsSourceControl.Array[]) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(receiver, size);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static java.lang.invoke.MethodType newArraySiteType() {
        Class<?>[] parameters = {InsetsSourceControl$Array$1.class, Integer.TYPE};
        return java.lang.invoke.MethodType.methodType(InsetsSourceControl.Array[].class, parameters);
    }
    private static java.lang.invoke.MethodHandle newArrayHandle() {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, java.lang.invoke.MethodHandles.lookup().findSpecial(InsetsSourceControl$Array$1.class, "$$robo$$android_view_InsetsSourceControl_Array_1$newArray", sizeType(), InsetsSourceControl$Array$1.class), null);
            } catch (java.lang.ReflectiveOperationException ref) {
                linkage = Linkage.keep(6, null, Linkage.failure(ref));
            } catch (LinkageError error) {
                linkage = Linkage.keep(6, null, error);
            }
        }
        return (java.lang.invoke.MethodHandle) linkage.get();
    }
    private static java.lang.invoke.MethodType sizeType() {
        Class<?>[] parameters = {Integer.TYPE};
        return java.lang.invoke.MethodType.methodType(InsetsSourceControl.Array[].class, parameters);
    }

    /**
     * Slot 7 holds a site built by bootstrapInit, which takes only lookup, name and type, so no
     * default handle is passed.
     */
    private static Object invokeInitializing(InsetsSourceControl$Array$1 receiver) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.site(initHandle(), java.lang.invoke.MethodHandles.lookup(), "initializing", initializingType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(7, null, error);
            }
        }
        try {
            return (Object) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static java.lang.invoke.MethodHandle initHandle() {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                // Resolved separately from bootstrapHandle because its MethodType, from
                // bootstrapInitType, has no handle or int parameters.
                linkage = Linkage.keep(8, java.lang.invoke.MethodHandles.lookup().findStatic(org.robolectric.internal.bytecode.InvokeDynamicSupport.class, "bootstrapInit",bootstrapInitType()), null);
            } catch (java.lang.ReflectiveOperationException ref) {
                linkage = Linkage.keep(8, null, Linkage.failure(ref));
            } catch (LinkageError error) {
                linkage = Linkage.keep(8, null, error);
            }
        }
        return (java.lang.invoke.MethodHandle) linkage.get();
    }
    private static java.lang.invoke.MethodType bootstrapInitType() {
        Class<?>[] parameters = {java.lang.invoke.MethodHandles.Lookup.class, java.lang.String.class, java.lang.invoke.MethodType.class};
        return java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class, parameters);
    }
    private static java.lang.invoke.MethodType initializingType() {
        Class<?>[] parameters = {InsetsSourceControl$Array$1.class};
        return java.lang.invoke.MethodType.methodType(Object.class, parameters);
    }

    /**
     * Empty body reached through constructorHandle; it is what runs when the bootstrap keeps the
     * default target.
     */
    private void $$robo$$android_view_InsetsSourceControl_Array_1$__constructor__() {
    }

    private void __constructor__() {
        $$robo$$android_view_InsetsSourceControl_Array_1$__constructor__();
    }

    /**
     * The null check keeps the initializing site from running twice for one object, so data
     * already set is never replaced.
     */
    protected void $$robo$init() {
        if (__robo_data__ == null) {
            __robo_data__ = invokeInitializing(this);
        }
    }

    /**
     * Order matters: __robo_data__ is set before the constructor call site runs.
     */
    InsetsSourceControl$Array$1() {
        $$robo$init();
        invokeConstruct(this);
    }

    /**
     * Reached only through createFromParcelHandle; all reading of the Parcel is left to the
     * InsetsSourceControl.Array constructor.
     */
    private final InsetsSourceControl.Array $$robo$$android_view_InsetsSourceControl_Array_1$createFromParcel(Parcel in) {
        return new InsetsSourceControl.Array(in);
    }

    @Override
    public InsetsSourceControl.Array createFromParcel(Parcel in) {
        return invokeCreateFromParcel(this, in);
    }

    private final InsetsSourceControl.Array[] $$robo$$android_view_InsetsSourceControl_Array_1$newArray(int size) {
        // For example, size 3 yields an array of three null slots for the caller to fill; size 0
        // yields an empty array.
        return new InsetsSourceControl.Array[size];
    }

    @Override
    public InsetsSourceControl.Array[] newArray(int size) {
        return invokeNewArray(this, size);
    }

    @Override
    public java.lang.Object $$robo$getData() {
        return this.__robo_data__;
    }
}
