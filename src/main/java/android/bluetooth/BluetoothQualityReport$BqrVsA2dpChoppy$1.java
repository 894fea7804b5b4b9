/*
 * Implements the Parcelable.Creator for BluetoothQualityReport.BqrVsA2dpChoppy by sending the
 * constructor, createFromParcel and newArray through lazily built call sites. Robolectric's
 * InvokeDynamicSupport bootstrap methods create each site from its name, its expected MethodType
 * and a findSpecial handle to a private $$robo$$ body here, which either builds the object from a
 * Parcel reflectively, allocates an array, or does nothing for construction. The constructor first
 * obtains __robo_data__ from the init site and then runs the constructor site. Sites, handles and
 * linking errors sit in the nested Linkage class's static atomic cells, so each is produced once
 * and shared by every instance and thread.
 */
package android.bluetooth;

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
 * Parcelable creator as instrumented by Robolectric: each call is routed through a lazily linked call site
 * that dispatches to the original implementation.
 */
public class BluetoothQualityReport$BqrVsA2dpChoppy$1 implements Parcelable.Creator<BluetoothQualityReport.BqrVsA2dpChoppy>, ShadowedObject {
    /**
     * Per-creator data from the init site, set during construction before the constructor site
     * runs.
     */
    public Object __robo_data__;

    /**
     * Fetches the init data only while the field is still null.
     */
    protected void $$robo$init() {
        if (__robo_data__ == null) {
            __robo_data__ = linkInit(this);
        }
    }

    public Object $$robo$getData() {
        return __robo_data__;
    }

    /**
     * Invokes the cell 7 init site with this creator and returns its Object result; the site's
     * type is (BqrVsA2dpChoppy creator) -> Object.
     */
    private static Object linkInit(BluetoothQualityReport$BqrVsA2dpChoppy$1 creator) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapInitHandle(), MethodHandles.lookup(), "initializing", initType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }

        try {
            return (Object)((CallSite)linked.get()).getTarget().invokeExact(creator);
        } catch (Throwable thrown) {
            // Target failures leave unchanged through pass, whether checked or not.
            throw Linkage.pass(thrown);
        }
    }


    /**
     * Caches InvokeDynamicSupport.bootstrapInit in cell 8; once cached, an error from a failed
     * lookup is rethrown on each later call.
     */
    private static MethodHandle bootstrapInitHandle() {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", bootstrapInitType()), null);
            } catch (ReflectiveOperationException error) {
                // A reflective lookup failure is converted to a LinkageError so the cell always
                // holds either a handle or an Error to throw.
                linked = Linkage.keep(8, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }

        return (MethodHandle)linked.get();
    }

    private static MethodType bootstrapInitType() {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    /**
     * Type required of the init site's target: takes the creator, returns the per-instance data.
     */
    private static MethodType initType() {
        return MethodType.methodType(Object.class, BluetoothQualityReport$BqrVsA2dpChoppy$1.class);
    }

    /**
     * Body behind the cell 4 handle: reflectively calls the BqrVsA2dpChoppy constructor taking a
     * single Parcel with the given parcel.
     */
    private final BluetoothQualityReport.BqrVsA2dpChoppy $$robo$$android_bluetooth_BluetoothQualityReport_BqrVsA2dpChoppy_1$createFromParcel(Parcel in) {
        return org.robolectric.util.ReflectionHelpers.callConstructor(BluetoothQualityReport.BqrVsA2dpChoppy.class, org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.os.Parcel.class, in));
    }
    /**
     * Runs the cell 0 constructor site, bootstrapped with the shared handle, constructorSiteType,
     * the cell 2 empty-body handle and 0.
     */
    private static void linkConstructor(BluetoothQualityReport$BqrVsA2dpChoppy$1 creator) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorSiteType(), constructorHandle(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }

        try {
            ((CallSite)linked.get()).getTarget().invokeExact(creator);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Links cell 3 from the shared bootstrap, createFromParcelSiteType and the cell 4 handle, then
     * runs its target with this creator and parcel.
     */
    private static BluetoothQualityReport.BqrVsA2dpChoppy linkCreateFromParcel(BluetoothQualityReport$BqrVsA2dpChoppy$1 creator, Parcel parcel) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "createFromParcel", createFromParcelSiteType(), createFromParcelHandle(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }

        try {
            // The BqrVsA2dpChoppy cast sets the exact return type that invokeExact checks against
            // the site type.
            return (BluetoothQualityReport.BqrVsA2dpChoppy)((CallSite)linked.get()).getTarget().invokeExact(creator, parcel);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Init before constructor site; a linkage error from either step leaves this constructor as an
     * Error.
     */
    BluetoothQualityReport$BqrVsA2dpChoppy$1() {
        this.$$robo$init();
        linkConstructor(this);
    }

    @Override
    public BluetoothQualityReport.BqrVsA2dpChoppy createFromParcel(Parcel parcel) {
        return linkCreateFromParcel(this, parcel);
    }

    /**
     * Cell 6 handle to the private newArray body, looked up with this class as special caller so
     * its private access is permitted.
     */
    private static MethodHandle newArrayHandle() {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, MethodHandles.lookup().findSpecial(BluetoothQualityReport$BqrVsA2dpChoppy$1.class, "$$robo$$android_bluetooth_BluetoothQualityReport_BqrVsA2dpChoppy_1$newArray", newArrayType(), BluetoothQualityReport$BqrVsA2dpChoppy$1.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(6, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }

        return (MethodHandle)linked.get();
    }

    /**
     * Receiverless (int) -> array; findSpecial adds the creator in front to match
     * newArraySiteType.
     */
    private static MethodType newArrayType() {
        return MethodType.methodType(BluetoothQualityReport.BqrVsA2dpChoppy[].class, int.class);
    }

    private static MethodType constructorSiteType() {
        return MethodType.methodType(void.class, BluetoothQualityReport$BqrVsA2dpChoppy$1.class);
    }

    /**
     * Cached bootstrap handle in cell 1, shared by the constructor, createFromParcel and newArray
     * sites.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }

        return (MethodHandle)linked.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, int.class);
    }

    /**
     * Cell 4 handle to the private Parcel-reading body; reflective lookup failures are cached as
     * LinkageErrors through failure.
     */
    private static MethodHandle createFromParcelHandle() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, MethodHandles.lookup().findSpecial(BluetoothQualityReport$BqrVsA2dpChoppy$1.class, "$$robo$$android_bluetooth_BluetoothQualityReport_BqrVsA2dpChoppy_1$createFromParcel", createFromParcelType(), BluetoothQualityReport$BqrVsA2dpChoppy$1.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(4, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }

        return (MethodHandle)linked.get();
    }

    private static MethodType createFromParcelType() {
        return MethodType.methodType(BluetoothQualityReport.BqrVsA2dpChoppy.class, Parcel.class);
    }

    /**
     * Links cell 5 on first use and invokes the site's target with this creator and size.
     */
    private static BluetoothQualityReport.BqrVsA2dpChoppy[] linkNewArray(BluetoothQualityReport$BqrVsA2dpChoppy$1 creator, int size) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "newArray", newArraySiteType(), newArrayHandle(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }

        try {
            return (BluetoothQualityReport.BqrVsA2dpChoppy[])((CallSite)linked.get()).getTarget().invokeExact(creator, size);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * For size 5 this yields five null slots; 0 yields an empty array and a negative size throws
     * NegativeArraySizeException, which propagates unchanged.
     */
    private final BluetoothQualityReport.BqrVsA2dpChoppy[] $$robo$$android_bluetooth_BluetoothQualityReport_BqrVsA2dpChoppy_1$newArray(int size) {
        return new BluetoothQualityReport.BqrVsA2dpChoppy[size];
    }

    private void __constructor__() {
        $$robo$$android_bluetooth_BluetoothQualityReport_BqrVsA2dpChoppy_1$__constructor__();
    }

    /**
     * Handle to the empty constructor body, kept in cell 2 and supplied to the constructor site's
     * bootstrap as its target.
     */
    private static MethodHandle constructorHandle() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, MethodHandles.lookup().findSpecial(BluetoothQualityReport$BqrVsA2dpChoppy$1.class, "$$robo$$android_bluetooth_BluetoothQualityReport_BqrVsA2dpChoppy_1$__constructor__", noArgType(), BluetoothQualityReport$BqrVsA2dpChoppy$1.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(2, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }

        return (MethodHandle)linked.get();
    }

    private static MethodType noArgType() {
        return MethodType.methodType(void.class);
    }

    private void $$robo$$android_bluetooth_BluetoothQualityReport_BqrVsA2dpChoppy_1$__constructor__() {
    }
    /**
     * The array comes from the cell 5 site's target rather than from an allocation here.
     */
    @Override
    public BluetoothQualityReport.BqrVsA2dpChoppy[] newArray(int size) {
        return linkNewArray(this, size);
    }

    private static MethodType newArraySiteType() {
        return MethodType.methodType(BluetoothQualityReport.BqrVsA2dpChoppy[].class, BluetoothQualityReport$BqrVsA2dpChoppy$1.class, int.class);
    }

    private static MethodType createFromParcelSiteType() {
        return MethodType.methodType(BluetoothQualityReport.BqrVsA2dpChoppy.class, BluetoothQualityReport$BqrVsA2dpChoppy$1.class, Parcel.class);
    }

    /**
     * Holds one outcome, value or LinkageError, and the static nine-cell table every link and
     * handle method indexes with a fixed number from 0 to 8.
     */
    private static final class Linkage {
        /**
         * Each cell moves from null to a single outcome once and stays there.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(9);
        final Object value;
        final LinkageError error;

        /**
         * Picks the LinkageError for a failed reflective lookup: an existing LinkageError cause is
         * reused; otherwise NoSuchMethodException gives NoSuchMethodError, NoSuchFieldException
         * NoSuchFieldError, IllegalAccessException IllegalAccessError, anything else
         * IncompatibleClassChangeError, with the same message.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
            } else {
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

                error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                return error;
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Only the first outcome stored in a cell survives; the return value is that stored
         * outcome, not necessarily the one passed in.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Runs the bootstrap, refusing a non-CallSite result or one whose target type differs from
         * arguments[2]. Errors propagate as they are; anything else becomes BootstrapMethodError,
         * which callers cache.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return made;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Sneaky rethrow: the erased cast to T lets a checked throwable escape without being
         * declared; the method always throws.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T)thrown;
        }

        /**
         * Throws the stored error on every call if one exists, otherwise returns the stored value.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }
    }
}
