/*
 * Supplies VirtualMachineAppConfig.Payload instances read from a Parcel, and Payload arrays, as a
 * Parcelable.Creator whose every public entry point goes through a call site bootstrapped by
 * Robolectric's InvokeDynamicSupport. The constructor, createFromParcel and newArray each pass
 * this instance to a static link method. That method fetches or builds the site in the class-wide
 * Linkage.cells table and invokes its target with exactly matching types. The private $$robo$$
 * methods hold the default bodies and are handed to the bootstrap as direct method handles. The
 * constructor first fills __robo_data__ through the "initializing" site, and a link failure, once
 * stored, is rethrown on every later call.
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

public class VirtualMachineAppConfig$Payload$1 implements Parcelable.Creator<VirtualMachineAppConfig.Payload>, ShadowedObject {
    /**
     * Holds what the initializing call site returned for this instance; it is null until
     * $$robo$init has run.
     */
    public Object __robo_data__;

    private void $$robo$$android_system_virtualizationservice_VirtualMachineAppConfig_Payload_1$__constructor__() {
    }

    private final VirtualMachineAppConfig.Payload $$robo$$android_system_virtualizationservice_VirtualMachineAppConfig_Payload_1$createFromParcel(Parcel _aidl_source) {
        // ReflectionHelpers calls Payload's constructor that takes a single Parcel, so all reading
        // of the parcel happens inside that constructor.
        VirtualMachineAppConfig.Payload _aidl_out = org.robolectric.util.ReflectionHelpers.callConstructor(VirtualMachineAppConfig.Payload.class, org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.os.Parcel.class, _aidl_source));
        return _aidl_out;
    }

    private final VirtualMachineAppConfig.Payload[] $$robo$$android_system_virtualizationservice_VirtualMachineAppConfig_Payload_1$newArray(int _aidl_size) {
        // A size of 0 gives an empty array; entries are null until the caller fills them.
        return new VirtualMachineAppConfig.Payload[_aidl_size];
    }

    private void __constructor__() {
        // Runs the constructor body straight away, skipping call-site linkage.
        $$robo$$android_system_virtualizationservice_VirtualMachineAppConfig_Payload_1$__constructor__();
    }

    VirtualMachineAppConfig$Payload$1() {
        // Order matters: the data object must be in place before linkConstructor hands this
        // instance to the constructor site.
        $$robo$init();
        linkConstructor(this);
    }

    @Override
    public VirtualMachineAppConfig.Payload createFromParcel(Parcel parcel) {
        // The result comes from the target of the slot 3 call site, which by default is the
        // reflective Parcel constructor call.
        return linkCreateFromParcel(this, parcel);
    }

    @Override
    public VirtualMachineAppConfig.Payload[] newArray(int i) {
        // Goes through the slot 5 call site rather than allocating here.
        return linkNewArray(this, i);
    }

    protected void $$robo$init() {
        // Only a null field triggers linkInit, so repeated calls after a non-null result do
        // nothing.
        if (__robo_data__ == null) {
            __robo_data__ = linkInit(this);
        }
    }

    public Object $$robo$getData() {
        return __robo_data__;
    }

    // __constructor__() -> $$robo$$android_system_virtualizationservice_VirtualMachineAppConfig_Payload_1$__constructor__();
    private static void linkConstructor(VirtualMachineAppConfig$Payload$1 creator) {
        // Reads the cached constructor site; null means no thread has stored a result in slot 0
        // yet.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The bootstrap arguments, in order, are the lookup with private access, the name
                // "__constructor__", the site type (VirtualMachineAppConfig$Payload$1)void, the
                // direct body handle and the int 0.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorSiteType(), constructorHandle(), 0), null);
            } catch (LinkageError e) {
                // Caching the error means the bootstrap is not attempted again for this slot.
                linked = Linkage.keep(0, null, e);
            }
        }
        // invokeExact compares the call's static type with the target type exactly, so the
        // receiver cast must stay; a stored LinkageError is thrown from get before any invocation.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact((VirtualMachineAppConfig$Payload$1) creator);
        } catch (Throwable e) {
            // Any Throwable, checked or not, escapes unwrapped through pass.
            throw (RuntimeException) Linkage.pass(e);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 holds the handle to InvokeDynamicSupport.bootstrap, which the three non-init
        // sites reuse.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                // failure maps the reflective exception to a LinkageError before it is stored.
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
        // void __constructor__(VirtualMachineAppConfig$Payload$1 this);
        Class<?>[] args = {
                VirtualMachineAppConfig$Payload$1.class,
        };
        return MethodType.methodType(void.class, args);
    }

    private static MethodHandle constructorHandle() {
        // Slot 2 holds a direct handle to the private constructor body.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                // Because findSpecial adds the receiver type, ()void from noArgsType becomes
                // (VirtualMachineAppConfig$Payload$1)void and so equals constructorSiteType, which
                // site checks.
                linked = Linkage.keep(2, MethodHandles.lookup().findSpecial(VirtualMachineAppConfig$Payload$1.class, "$$robo$$android_system_virtualizationservice_VirtualMachineAppConfig_Payload_1$__constructor__", noArgsType(), VirtualMachineAppConfig$Payload$1.class), null);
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

    // createFromParcel(Parcel _aidl_source) -> $$robo$$android_system_virtualizationservice_VirtualMachineAppConfig_Payload_1$createFromParcel(Parcel _aidl_source);
    private static VirtualMachineAppConfig.Payload linkCreateFromParcel(VirtualMachineAppConfig$Payload$1 creator, Parcel _aidl_source) {
        // Slot 3 caches the createFromParcel site; building it may also fill slots 1 and 4.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "createFromParcel", createFromParcelSiteType(), createFromParcelHandle(), 0), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(3, null, e);
            }
        }
        try {
            // The casts give the exact call type (VirtualMachineAppConfig$Payload$1,
            // Parcel)VirtualMachineAppConfig.Payload that the target must have.
            return (VirtualMachineAppConfig.Payload) ((CallSite) linked.get()).getTarget().invokeExact((VirtualMachineAppConfig$Payload$1) creator, (Parcel) _aidl_source);
        } catch (Throwable e) {
            throw (RuntimeException) Linkage.pass(e);
        }
    }

    private static MethodType createFromParcelSiteType() {
        // android.system.virtualizationservice.VirtualMachineAppConfig.Payload createFromParcel(
        //     VirtualMachineAppConfig$Payload$1 this, Parcel _aidl_source);
        Class<?>[] args = {
                VirtualMachineAppConfig$Payload$1.class,
                Parcel.class,
        };
        return MethodType.methodType(VirtualMachineAppConfig.Payload.class, args);
    }

    private static MethodHandle createFromParcelHandle() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                // The (Parcel)Payload type from createFromParcelType gains the receiver, giving
                // the same type as createFromParcelSiteType.
                linked = Linkage.keep(4, MethodHandles.lookup().findSpecial(VirtualMachineAppConfig$Payload$1.class, "$$robo$$android_system_virtualizationservice_VirtualMachineAppConfig_Payload_1$createFromParcel", createFromParcelType(), VirtualMachineAppConfig$Payload$1.class), null);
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
        return MethodType.methodType(VirtualMachineAppConfig.Payload.class, args);
    }

    // newArray(int _aidl_size) -> $$robo$$android_system_virtualizationservice_VirtualMachineAppConfig_Payload_1$newArray(int _aidl_size);
    private static VirtualMachineAppConfig.Payload[] linkNewArray(VirtualMachineAppConfig$Payload$1 creator, int _aidl_size) {
        // Slot 5 caches the newArray site, which depends on slots 1 and 6.
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "newArray", newArraySiteType(), newArrayHandle(), 0), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(5, null, e);
            }
        }
        try {
            // The call type is (VirtualMachineAppConfig$Payload$1,
            // int)VirtualMachineAppConfig.Payload[], matching newArraySiteType.
            return (VirtualMachineAppConfig.Payload[]) ((CallSite) linked.get()).getTarget().invokeExact((VirtualMachineAppConfig$Payload$1) creator, (int) _aidl_size);
        } catch (Throwable e) {
            throw (RuntimeException) Linkage.pass(e);
        }
    }

    private static MethodType newArraySiteType() {
        // android.system.virtualizationservice.VirtualMachineAppConfig.Payload[] newArray(
        //     VirtualMachineAppConfig$Payload$1 this, int _aidl_size);
        Class<?>[] args = {
                VirtualMachineAppConfig$Payload$1.class,
                int.class,
        };
        return MethodType.methodType(VirtualMachineAppConfig.Payload[].class, args);
    }

    private static MethodHandle newArrayHandle() {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                // newArrayType (int)Payload[] plus the receiver gives the newArray site type.
                linked = Linkage.keep(6, MethodHandles.lookup().findSpecial(VirtualMachineAppConfig$Payload$1.class, "$$robo$$android_system_virtualizationservice_VirtualMachineAppConfig_Payload_1$newArray", newArrayType(), VirtualMachineAppConfig$Payload$1.class), null);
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
        return MethodType.methodType(VirtualMachineAppConfig.Payload[].class, args);
    }

    // Links the "initializing" call site that produces the shadow data object.
    private static Object linkInit(VirtualMachineAppConfig$Payload$1 creator) {
        // Slot 7 caches the initializing site, made by bootstrapInit with no target handle and no
        // int argument.
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(initBootstrapHandle(), MethodHandles.lookup(), "initializing", initSiteType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(7, null, e);
            }
        }
        try {
            // The target yields the per-instance data object that $$robo$init stores.
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact((VirtualMachineAppConfig$Payload$1) creator);
        } catch (Throwable e) {
            throw (RuntimeException) Linkage.pass(e);
        }
    }

    private static MethodHandle initBootstrapHandle() {
        // Slot 8 holds the handle to InvokeDynamicSupport.bootstrapInit, which only linkInit uses
        // here.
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
        // Object initializing(VirtualMachineAppConfig$Payload$1 this);
        Class<?>[] args = {
                VirtualMachineAppConfig$Payload$1.class,
        };
        return MethodType.methodType(Object.class, args);
    }

    private static final class Linkage {
        /**
         * Static table of nine slots shared by every instance; each slot holds one Linkage and is
         * written at most once.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(9);
        final Object value;
        /**
         * When this is non-null, value is ignored and get throws this error.
         */
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // A losing compareAndSet does no harm: the caller drops its own entry and returns
            // whatever the winner stored.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                // Rethrows the same stored error each time.
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                // invokeWithArguments spreads the array, so the bootstrap sees lookup, name and
                // type followed by any extras; args[2] is therefore the expected site type checked
                // below.
                Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!(((CallSite) site).getTarget().type().equals(args[2]))) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error e) {
                // Errors propagate as they are, and other throwables become BootstrapMethodError,
                // a LinkageError, so the link methods' LinkageError handlers catch and store them.
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                // A bootstrap must accept a Lookup first and at least one more parameter.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // The identity handle for the type in args[2] checks the bootstrap's result and
                // converts it to that type.
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        static LinkageError failure(ReflectiveOperationException e) {
            {
                // An existing LinkageError cause is used instead of building a new error.
                if (e.getCause() instanceof LinkageError) {
                    return (LinkageError) e.getCause();
                }
            }
            // This is the default mapping, and later checks override it; for example,
            // IllegalAccessException becomes IllegalAccessError and NoSuchFieldException becomes
            // NoSuchFieldError.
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
            // The new error's cause is the original cause when there is one, else the reflective
            // exception itself.
            error.initCause((e.getCause() == null) ? e : e.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
            // The unchecked cast to an inferred T lets checked exceptions be thrown without
            // declaring them; this method never returns normally.
            throw (T) e;
        }
    }
}
