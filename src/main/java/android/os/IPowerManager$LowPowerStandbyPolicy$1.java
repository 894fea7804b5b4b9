/*
 * Acts as the parcel creator for IPowerManager.LowPowerStandbyPolicy, with each public entry point
 * and the constructor routed through a Robolectric call site instead of calling its body directly.
 * Each site method links a CallSite on first use through InvokeDynamicSupport, pointing it at the
 * matching private $$robo$$ body, then invokes its target with the receiver and arguments. Linked
 * sites, resolved handles and any linkage failure are cached in the shared static Linkage slots,
 * so linking happens once per slot. Construction first fills __robo_data__ through the init site,
 * then runs the constructor site.
 */
package android.os;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class IPowerManager$LowPowerStandbyPolicy$1 implements Parcelable.Creator<IPowerManager.LowPowerStandbyPolicy>, ShadowedObject {
    /**
     * Holds the object returned by initSite; $$robo$init sets it once per instance and
     * $$robo$getData exposes it.
     */
    public Object __robo_data__;

    private void $$robo$$android_os_IPowerManager_LowPowerStandbyPolicy_1$__constructor__() {
    }

    /**
     * Builds a fresh policy and lets it read its own fields, so the parcel's read position
     * advances by whatever readFromParcel consumes.
     */
    private final IPowerManager.LowPowerStandbyPolicy $$robo$$android_os_IPowerManager_LowPowerStandbyPolicy_1$createFromParcel(Parcel _aidl_source) {
        IPowerManager.LowPowerStandbyPolicy _aidl_out = new IPowerManager.LowPowerStandbyPolicy();
        _aidl_out.readFromParcel(_aidl_source);
        return _aidl_out;
    }

    /**
     * Returns an array of null slots of the requested length; a negative size throws
     * NegativeArraySizeException.
     */
    private final IPowerManager.LowPowerStandbyPolicy[] $$robo$$android_os_IPowerManager_LowPowerStandbyPolicy_1$newArray(int _aidl_size) {
        return new IPowerManager.LowPowerStandbyPolicy[_aidl_size];
    }

    private void __constructor__() {
        $$robo$$android_os_IPowerManager_LowPowerStandbyPolicy_1$__constructor__();
    }

    /**
     * Order matters: __robo_data__ is filled by $$robo$init before the constructor call site is
     * linked and invoked.
     */
    IPowerManager$LowPowerStandbyPolicy$1(){
		$$robo$init();
		constructorSite(this);
	}

    @Override
    public IPowerManager.LowPowerStandbyPolicy createFromParcel(Parcel parcel) {
		// The site's target receives this instance plus the parcel and ends in the private
		// createFromParcel body.
		return createFromParcelSite(this, parcel);
	}

    @Override
    public IPowerManager.LowPowerStandbyPolicy[] newArray(int size) {
		return newArraySite(this, size);
	}

    protected void $$robo$init() {
        // Repeat calls keep the first value; initSite runs only while the field is still null.
        if (__robo_data__ == null) {
            __robo_data__ = initSite(this);
        }
    }

    public Object $$robo$getData() {
        return __robo_data__;
    }

    private static void constructorSite(IPowerManager$LowPowerStandbyPolicy$1 recv) {
        // Slot 0 is empty only before the first link; after that every call reuses the cached
        // site, or rethrows the cached failure through get().
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Bootstrap arguments are the lookup, the site name, the site type, a handle to
                // the private body and the flag 0.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0), null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(0, null, failure);
            }
        }
        // invokeExact needs the exact type (IPowerManager$LowPowerStandbyPolicy$1)void, which
        // site() has already checked; anything the target throws is rethrown unchanged through
        // pass.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(recv);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // Reflective lookup failures are turned into the matching LinkageError by
                // failure() before being cached.
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException err) {
                linked = Linkage.keep(1, null, Linkage.failure(err));
            } catch (LinkageError failure) {
                linked = Linkage.keep(1, null, failure);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Matches InvokeDynamicSupport.bootstrap: lookup, name, site type, target handle and an
        // int flag, returning a CallSite.
        final Class[] types = {MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, int.class};
        return MethodType.methodType(CallSite.class, types);
    }

    private static MethodType constructorType() {
        final Class[] types = {IPowerManager$LowPowerStandbyPolicy$1.class};
        return MethodType.methodType(void.class, types);
    }

    private static MethodHandle constructorHandle() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                // findSpecial with this class as caller binds the private method without virtual
                // dispatch and prepends the receiver, so ()void becomes
                // (IPowerManager$LowPowerStandbyPolicy$1)void, equal to constructorType.
                linked = Linkage.keep(2, MethodHandles.lookup().findSpecial(IPowerManager$LowPowerStandbyPolicy$1.class, "$$robo$$android_os_IPowerManager_LowPowerStandbyPolicy_1$__constructor__", constructorMethodType(), IPowerManager$LowPowerStandbyPolicy$1.class), null);
            } catch (ReflectiveOperationException err) {
                linked = Linkage.keep(2, null, Linkage.failure(err));
            } catch (LinkageError failure) {
                linked = Linkage.keep(2, null, failure);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType constructorMethodType() {
        final Class[] types = {};
        return MethodType.methodType(void.class, types);
    }

    private static IPowerManager.LowPowerStandbyPolicy createFromParcelSite(IPowerManager$LowPowerStandbyPolicy$1 recv, Parcel parcel) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "createFromParcel", createFromParcelSiteType(), createFromParcelHandle(), 0), null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(3, null, failure);
            }
        }
        // The cast to LowPowerStandbyPolicy is part of the exact type invokeExact checks; without
        // it the call fails with WrongMethodTypeException.
        try {
            return (IPowerManager.LowPowerStandbyPolicy) ((CallSite) linked.get()).getTarget().invokeExact(recv, parcel);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType createFromParcelSiteType() {
        final Class[] types = {IPowerManager$LowPowerStandbyPolicy$1.class, Parcel.class};
        return MethodType.methodType(IPowerManager.LowPowerStandbyPolicy.class, types);
    }

    private static MethodHandle createFromParcelHandle() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                // Example: createFromParcelType is (Parcel)LowPowerStandbyPolicy; with the
                // prepended receiver the handle becomes (IPowerManager$LowPowerStandbyPolicy$1,
                // Parcel)LowPowerStandbyPolicy, which is createFromParcelSiteType.
                linked = Linkage.keep(4, MethodHandles.lookup().findSpecial(IPowerManager$LowPowerStandbyPolicy$1.class, "$$robo$$android_os_IPowerManager_LowPowerStandbyPolicy_1$createFromParcel", createFromParcelType(), IPowerManager$LowPowerStandbyPolicy$1.class), null);
            } catch (ReflectiveOperationException err) {
                linked = Linkage.keep(4, null, Linkage.failure(err));
            } catch (LinkageError failure) {
                linked = Linkage.keep(4, null, failure);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType createFromParcelType() {
        final Class[] types = {Parcel.class};
        return MethodType.methodType(IPowerManager.LowPowerStandbyPolicy.class, types);
    }

    private static IPowerManager.LowPowerStandbyPolicy[] newArraySite(IPowerManager$LowPowerStandbyPolicy$1 recv, int size) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "newArray", newArraySiteType(), newArrayHandle(), 0), null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(5, null, failure);
            }
        }
        // The int size is passed unboxed and the result cast to the array type, matching
        // (IPowerManager$LowPowerStandbyPolicy$1, int)LowPowerStandbyPolicy[] exactly.
        try {
            return (IPowerManager.LowPowerStandbyPolicy[]) ((CallSite) linked.get()).getTarget().invokeExact(recv, size);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType newArraySiteType() {
        final Class[] types = {IPowerManager$LowPowerStandbyPolicy$1.class, int.class};
        return MethodType.methodType(IPowerManager.LowPowerStandbyPolicy[].class, types);
    }

    private static MethodHandle newArrayHandle() {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, MethodHandles.lookup().findSpecial(IPowerManager$LowPowerStandbyPolicy$1.class, "$$robo$$android_os_IPowerManager_LowPowerStandbyPolicy_1$newArray", newArrayType(), IPowerManager$LowPowerStandbyPolicy$1.class), null);
            } catch (ReflectiveOperationException err) {
                linked = Linkage.keep(6, null, Linkage.failure(err));
            } catch (LinkageError failure) {
                linked = Linkage.keep(6, null, failure);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType newArrayType() {
        final Class[] types = {int.class};
        return MethodType.methodType(IPowerManager.LowPowerStandbyPolicy[].class, types);
    }

    private static Object initSite(IPowerManager$LowPowerStandbyPolicy$1 recv) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                // The init site uses bootstrapInit with only lookup, name and type, no target
                // handle or flag; args[2] is still the site type, so site() checks against
                // initSiteType.
                linked = Linkage.keep(7, Linkage.site(initHandle(), MethodHandles.lookup(), "initializing", initSiteType()), null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(7, null, failure);
            }
        }
        try {
            return (java.lang.Object) ((CallSite) linked.get()).getTarget().invokeExact(recv);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle initHandle() {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", bootstrapInitType()), null);
            } catch (ReflectiveOperationException err) {
                linked = Linkage.keep(8, null, Linkage.failure(err));
            } catch (LinkageError failure) {
                linked = Linkage.keep(8, null, failure);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapInitType() {
        final Class[] types = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, types);
    }

    private static MethodType initSiteType() {
        final Class[] types = {IPowerManager$LowPowerStandbyPolicy$1.class};
        return MethodType.methodType(Object.class, types);
    }

    // Caches each linked call site or handle (or its linkage failure) in a fixed slot, first writer wins.
    private static final class Linkage {
        /**
         * Nine slots, indices 0 to 8 used by the methods above; each slot is written at most once.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(9);

        final Object value;

        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int name, Object value, LinkageError error) {
            // compareAndSet keeps the first stored Linkage; a thread that loses a race reads back
            // the winner, so all callers share one site or one error.
            cells.compareAndSet(name, null, new Linkage(value, error));
            return cells.get(name);
        }

        Object get() {
            // A cached failure is thrown again on every use, so a failed link is never retried.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle boot, Object... args) {
            try {
                // args[0] is the lookup, args[1] the name and args[2] the expected MethodType.
                Object r = boot.invokeWithArguments(args);
                if (!(r instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // A target whose type differs from args[2] is rejected here, at link time, instead
                // of failing later inside invokeExact.
                if (!((CallSite) r).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return r;
            } catch (Error err) {
                throw err;
            } catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        static Object constant(MethodHandle boot, Object... args) {
            try {
                // Requires a bootstrap taking at least two parameters with a Lookup first.
                if (boot.type().parameterCount() < 2 || boot.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // Passing the result through identity with invoke adapts it to the class in
                // args[2], so a value of the wrong type fails with ClassCastException, wrapped
                // below.
                MethodHandle identity = MethodHandles.identity((Class) args[2]);
                Object value = boot.invokeWithArguments(args);
                return identity.invoke(value);
            } catch (Error err) {
                throw err;
            } catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        static LinkageError failure(ReflectiveOperationException err) {
            // A LinkageError cause is reused as it is.
            if (err.getCause() instanceof LinkageError) {
                return (LinkageError) err.getCause();
            }
            // Starts from IncompatibleClassChangeError and narrows it for three subtypes; for
            // example, NoSuchMethodException("x") becomes NoSuchMethodError("x").
            LinkageError e = new IncompatibleClassChangeError(err.getMessage());
            if (err instanceof IllegalAccessException) {
                e = new IllegalAccessError(err.getMessage());
            }
            if (err instanceof NoSuchMethodException) {
                e = new NoSuchMethodError(err.getMessage());
            }
            if (err instanceof NoSuchFieldException) {
                e = new NoSuchFieldError(err.getMessage());
            }
            // The cause is the exception's own cause when present, otherwise the exception itself.
            e.initCause(err.getCause() == null ? err : err.getCause());
            return e;
        }

        // Rethrows any throwable unchecked; the return type only lets callers write "throw pass(...)".
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
