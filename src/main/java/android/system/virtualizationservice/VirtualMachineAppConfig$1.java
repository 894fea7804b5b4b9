/*
 * Creates VirtualMachineAppConfig objects from a Parcel, and arrays of them, for the Parcelable
 * machinery, but sends each public entry point through a call site obtained from Robolectric's
 * InvokeDynamicSupport instead of doing the work inline. The constructor, createFromParcel and
 * newArray each call a static link method. That method builds a call site once, stores it in the
 * shared Linkage.cells table and invokes its target with exactly typed arguments. The default
 * bodies are the private $$robo$$ methods, whose direct handles are handed to the bootstrap.
 * Before the constructor site runs, $$robo$init fills __robo_data__ through a separate
 * "initializing" site, and each slot keeps only the first stored success or failure.
 */
package android.system.virtualizationservice;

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

public class VirtualMachineAppConfig$1 implements Parcelable.Creator<VirtualMachineAppConfig>, ShadowedObject {
    /**
     * Per-instance object returned by the "initializing" call site; it stays null until
     * $$robo$init runs and is read back through $$robo$getData.
     */
    public Object __robo_data__;

    private void $$robo$$android_system_virtualizationservice_VirtualMachineAppConfig_1$__constructor__() {
    }

    private final VirtualMachineAppConfig $$robo$$android_system_virtualizationservice_VirtualMachineAppConfig_1$createFromParcel(Parcel _aidl_source) {
        // Builds an empty config and lets readFromParcel fill its fields from the parcel's current
        // read position; this is the body whose direct handle the createFromParcel call site is
        // given.
        VirtualMachineAppConfig _aidl_out = new VirtualMachineAppConfig();
        _aidl_out.readFromParcel(_aidl_source);
        return _aidl_out;
    }

    private final VirtualMachineAppConfig[] $$robo$$android_system_virtualizationservice_VirtualMachineAppConfig_1$newArray(int _aidl_size) {
        // Elements start as null; a negative size throws NegativeArraySizeException.
        return new VirtualMachineAppConfig[_aidl_size];
    }

    private void __constructor__() {
        // Calls the constructor body directly, without going through the linked call site.
        $$robo$$android_system_virtualizationservice_VirtualMachineAppConfig_1$__constructor__();
    }

    VirtualMachineAppConfig$1() {
        // The data object is set up first, so __robo_data__ already exists when the constructor
        // call site runs its target on this instance.
        $$robo$init();
        linkConstructor(this);
    }

    @Override
    public VirtualMachineAppConfig createFromParcel(Parcel parcel) {
        // The result is whatever the target of the linked call site returns; by default that is
        // the private $$robo$$ createFromParcel body.
        return linkCreateFromParcel(this, parcel);
    }

    @Override
    public VirtualMachineAppConfig[] newArray(int i) {
        // Takes the same route as createFromParcel, through slot 5 of the linkage table.
        return linkNewArray(this, i);
    }

    protected void $$robo$init() {
        // The null check makes this run once per instance; if the site ever returns null, the site
        // is invoked again on the next call.
        if (__robo_data__ == null) {
            __robo_data__ = linkInit(this);
        }
    }

    public Object $$robo$getData() {
        return __robo_data__;
    }

    // __constructor__() -> $$robo$$android_system_virtualizationservice_VirtualMachineAppConfig_1$__constructor__();
    private static void linkConstructor(VirtualMachineAppConfig$1 creator) {
        // Slot 0 caches the constructor call site; a null slot means nothing is stored yet, and if
        // two threads both bootstrap, keep stores only the first result.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The bootstrap arguments are the lookup, the site name, the site type, the direct
                // target handle and the int 0; site checks that the returned target has exactly
                // the (VirtualMachineAppConfig$1)void type.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorSiteType(), constructorHandle(), 0), null);
            } catch (LinkageError e) {
                // A linkage failure is stored too, so later calls rethrow the same error instead
                // of bootstrapping again.
                linked = Linkage.keep(0, null, e);
            }
        }
        // get rethrows a cached LinkageError; invokeExact needs the static argument types to match
        // the site type exactly, which is why creator is cast even though it already has that
        // type.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact((VirtualMachineAppConfig$1) creator);
        } catch (Throwable e) {
            // pass rethrows any Throwable unchanged, checked ones included, so callers see the
            // target's own exception rather than a wrapper.
            throw (RuntimeException) Linkage.pass(e);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 holds the handle to InvokeDynamicSupport.bootstrap, which the constructor,
        // createFromParcel and newArray sites share.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                // Reflective lookup failures are turned into the matching LinkageError, so every
                // cached failure has one type.
                linked = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e2) {
                linked = Linkage.keep(1, null, e2);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // CallSite bootstrap(MethodHandles.Lookup, String, MethodType, MethodHandle, int);
        Class<?>[] args = {
                MethodHandles.Lookup.class,
                String.class,
                MethodType.class,
                MethodHandle.class,
                int.class,
        };
        return MethodType.methodType(CallSite.class, args);
    }

    private static MethodType constructorSiteType() {
        // void __constructor__(VirtualMachineAppConfig$1 this);
        Class<?>[] args = {
                VirtualMachineAppConfig$1.class,
        };
        return MethodType.methodType(void.class, args);
    }

    private static MethodHandle constructorHandle() {
        // Slot 2 holds a non-virtual handle to the private constructor body.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                // findSpecial with this class as special caller prepends the receiver, so the
                // ()void type from noArgsType becomes (VirtualMachineAppConfig$1)void and matches
                // constructorSiteType; the lookup made here has the private access this needs.
                linked = Linkage.keep(2, MethodHandles.lookup().findSpecial(VirtualMachineAppConfig$1.class, "$$robo$$android_system_virtualizationservice_VirtualMachineAppConfig_1$__constructor__", noArgsType(), VirtualMachineAppConfig$1.class), null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage.keep(2, null, Linkage.failure(e));
            } catch (LinkageError e2) {
                linked = Linkage.keep(2, null, e2);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType noArgsType() {
        Class<?>[] args = {
        };
        return MethodType.methodType(void.class, args);
    }

    // createFromParcel(Parcel _aidl_source) -> $$robo$$android_system_virtualizationservice_VirtualMachineAppConfig_1$createFromParcel(Parcel _aidl_source);
    private static VirtualMachineAppConfig linkCreateFromParcel(VirtualMachineAppConfig$1 creator, Parcel _aidl_source) {
        // Slot 3 caches the createFromParcel site; its handle comes from slot 4 and the bootstrap
        // from slot 1, so a first call may fill all three slots.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "createFromParcel", createFromParcelSiteType(), createFromParcelHandle(), 0), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(3, null, e);
            }
        }
        try {
            // The casts make the invokeExact call type (VirtualMachineAppConfig$1,
            // Parcel)VirtualMachineAppConfig, the same as createFromParcelSiteType; any mismatch
            // would throw WrongMethodTypeException.
            return (VirtualMachineAppConfig) ((CallSite) linked.get()).getTarget().invokeExact((VirtualMachineAppConfig$1) creator, (Parcel) _aidl_source);
        } catch (Throwable e) {
            throw (RuntimeException) Linkage.pass(e);
        }
    }

    private static MethodType createFromParcelSiteType() {
        // android.system.virtualizationservice.VirtualMachineAppConfig createFromParcel(
        //     VirtualMachineAppConfig$1 this, Parcel _aidl_source);
        Class<?>[] args = {
                VirtualMachineAppConfig$1.class,
                Parcel.class,
        };
        return MethodType.methodType(VirtualMachineAppConfig.class, args);
    }

    private static MethodHandle createFromParcelHandle() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                // With the receiver prepended, createFromParcelType
                // (Parcel)VirtualMachineAppConfig becomes (VirtualMachineAppConfig$1,
                // Parcel)VirtualMachineAppConfig, the type site expects.
                linked = Linkage.keep(4, MethodHandles.lookup().findSpecial(VirtualMachineAppConfig$1.class, "$$robo$$android_system_virtualizationservice_VirtualMachineAppConfig_1$createFromParcel", createFromParcelType(), VirtualMachineAppConfig$1.class), null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage.keep(4, null, Linkage.failure(e));
            } catch (LinkageError e2) {
                linked = Linkage.keep(4, null, e2);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType createFromParcelType() {
        Class<?>[] args = {
                Parcel.class,
        };
        return MethodType.methodType(VirtualMachineAppConfig.class, args);
    }

    // newArray(int _aidl_size) -> $$robo$$android_system_virtualizationservice_VirtualMachineAppConfig_1$newArray(int _aidl_size);
    private static VirtualMachineAppConfig[] linkNewArray(VirtualMachineAppConfig$1 creator, int _aidl_size) {
        // Slot 5 caches the newArray site, built from the slot 1 bootstrap and the slot 6 handle.
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "newArray", newArraySiteType(), newArrayHandle(), 0), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(5, null, e);
            }
        }
        try {
            // The casts fix the exact call type (VirtualMachineAppConfig$1,
            // int)VirtualMachineAppConfig[] that invokeExact compares against the target.
            return (VirtualMachineAppConfig[]) ((CallSite) linked.get()).getTarget().invokeExact((VirtualMachineAppConfig$1) creator, (int) _aidl_size);
        } catch (Throwable e) {
            throw (RuntimeException) Linkage.pass(e);
        }
    }

    private static MethodType newArraySiteType() {
        // android.system.virtualizationservice.VirtualMachineAppConfig[] newArray(
        //     VirtualMachineAppConfig$1 this, int _aidl_size);
        Class<?>[] args = {
                VirtualMachineAppConfig$1.class,
                int.class,
        };
        return MethodType.methodType(VirtualMachineAppConfig[].class, args);
    }

    private static MethodHandle newArrayHandle() {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, MethodHandles.lookup().findSpecial(VirtualMachineAppConfig$1.class, "$$robo$$android_system_virtualizationservice_VirtualMachineAppConfig_1$newArray", newArrayType(), VirtualMachineAppConfig$1.class), null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage.keep(6, null, Linkage.failure(e));
            } catch (LinkageError e2) {
                linked = Linkage.keep(6, null, e2);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType newArrayType() {
        Class<?>[] args = {
                int.class,
        };
        return MethodType.methodType(VirtualMachineAppConfig[].class, args);
    }

    // Links the "initializing" call site that produces the shadow data object.
    private static Object linkInit(VirtualMachineAppConfig$1 creator) {
        // Slot 7 caches the initializing site; unlike the other sites, it is built by
        // bootstrapInit with only a lookup, a name and a type, and no direct target handle.
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                // site compares the returned target's type with initSiteType, which is
                // (VirtualMachineAppConfig$1)Object.
                linked = Linkage.keep(7, Linkage.site(initBootstrapHandle(), MethodHandles.lookup(), "initializing", initSiteType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(7, null, e);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact((VirtualMachineAppConfig$1) creator);
        } catch (Throwable e) {
            throw (RuntimeException) Linkage.pass(e);
        }
    }

    private static MethodHandle initBootstrapHandle() {
        // Slot 8 holds the handle to InvokeDynamicSupport.bootstrapInit, which only linkInit uses.
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", initBootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage.keep(8, null, Linkage.failure(e));
            } catch (LinkageError e2) {
                linked = Linkage.keep(8, null, e2);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType initBootstrapType() {
        // CallSite bootstrapInit(MethodHandles.Lookup, String, MethodType);
        Class<?>[] args = {
                MethodHandles.Lookup.class,
                String.class,
                MethodType.class,
        };
        return MethodType.methodType(CallSite.class, args);
    }

    private static MethodType initSiteType() {
        // Object initializing(VirtualMachineAppConfig$1 this);
        Class<?>[] args = {
                VirtualMachineAppConfig$1.class,
        };
        return MethodType.methodType(Object.class, args);
    }

    private static final class Linkage {
        /**
         * Nine slots, indexed 0 to 8: site and handle pairs for the constructor (0, 2),
         * createFromParcel (3, 4) and newArray (5, 6), the shared bootstrap handle (1), the init
         * site (7) and its bootstrap handle (8); the table is static, so all instances share it.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(9);
        final Object value;
        /**
         * A non-null error means linking failed and value is ignored; otherwise value holds the
         * call site or handle.
         */
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet replaces only a null slot, so the first stored entry wins and every
            // caller returns that same entry, even one that lost a race with a different result.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                // Throws the cached error on every access, so a failed link is never retried.
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                // args[2] is the call site type, because the arguments run lookup, name and type,
                // followed by any extra bootstrap arguments.
                Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!(((CallSite) site).getTarget().type().equals(args[2]))) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error e) {
                // Errors such as LinkageError pass through unchanged; other throwables, including
                // the ClassCastException and WrongMethodTypeException thrown above, are wrapped in
                // BootstrapMethodError.
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                // Rejects a bootstrap that cannot take a Lookup and at least one more value as its
                // first parameters.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // The identity handle for the class in args[2] converts the bootstrap result to
                // that type; a reference of another type fails with ClassCastException, which is
                // then wrapped in BootstrapMethodError.
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        static LinkageError failure(ReflectiveOperationException e) {
            {
                // A cause that is already a LinkageError is returned as is, without a new wrapper.
                if (e.getCause() instanceof LinkageError) {
                    return (LinkageError) e.getCause();
                }
            }
            // IncompatibleClassChangeError is the default, and the checks below replace it for
            // access, missing method and missing field cases; for example, a wrong name in
            // findSpecial gives NoSuchMethodException and so NoSuchMethodError.
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            {
                if (e instanceof IllegalAccessException) {
                    error = new IllegalAccessError(e.getMessage());
                }
            }
            {
                if (e instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(e.getMessage());
                }
            }
            {
                if (e instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(e.getMessage());
                }
            }
            // The new error's cause is the exception's own cause if it has one, otherwise the
            // exception itself.
            error.initCause((e.getCause() == null) ? e : e.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
            // The cast to T is unchecked and erased, so any Throwable leaves unchanged; no
            // RuntimeException is ever returned, and the return type only lets callers write
            // throw.
            throw (T) e;
        }
    }
}
