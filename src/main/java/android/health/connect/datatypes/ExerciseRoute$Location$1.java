/*
 * Rebuilds an ExerciseRoute.Location from a Parcel and allocates Location arrays, as a
 * Parcelable.Creator. The route creator calls it once per location. The wire layout read here is a
 * time, two doubles, and three flagged optional lengths. Both public methods and the constructor
 * call static *Site helpers. Each helper links a CallSite once through Robolectric's
 * InvokeDynamicSupport bootstrap, passing a handle to the matching private $$robo$$ method, and
 * then invokes that site's target. Linked sites, handles and linking errors sit in the nine-slot
 * Linkage.cells array, which all instances share. The constructor sets __robo_data__ through
 * $$robo$init before invoking the constructor site.
 */
package android.health.connect.datatypes;

import android.health.connect.datatypes.units.Length;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.time.Instant;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class ExerciseRoute$Location$1
          implements Parcelable.Creator<ExerciseRoute.Location>, ShadowedObject {

    /**
     * Value produced by the init call site. It is written at most once by $$robo$init, read
     * through $$robo$getData, and null before init has run.
     */
    public Object __robo_data__;

    /**
     * Empty body; the bootstrap gets a handle to it, cached in slot 2, as the target of the
     * "__constructor__" site.
     */
    private void $$robo$$android_health_connect_datatypes_ExerciseRoute_Location_1$__constructor__() {}

    /**
     * Reads, in fixed order, a long epoch-millisecond time, two doubles for the Builder, then
     * three optional lengths in meters, each preceded by a boolean presence flag: horizontal
     * accuracy, vertical accuracy, altitude. The writer must use the same order and flags, because
     * a missing or extra value shifts every later read.
     */
    private final ExerciseRoute.Location $$robo$$android_health_connect_datatypes_ExerciseRoute_Location_1$createFromParcel(Parcel in) {
        // Java evaluates constructor arguments left to right, so the long is read before the first
        // double and the first double before the second. Reordering these arguments would swap
        // which parcel value lands in which Builder parameter.
        ExerciseRoute.Location.Builder builder =
                new ExerciseRoute.Location.Builder(
                        Instant.ofEpochMilli(in.readLong()), in.readDouble(), in.readDouble());
        // Example: flags true, false, true give a horizontal accuracy and an altitude but no
        // vertical accuracy. After the first three values, that consumes three booleans and two
        // doubles.
        if (in.readBoolean()) {
            builder.setHorizontalAccuracy(Length.fromMeters((in.readDouble())));
        }
        if (in.readBoolean()) {
            builder.setVerticalAccuracy(Length.fromMeters(in.readDouble()));
        }
        if (in.readBoolean()) {
            builder.setAltitude(Length.fromMeters(in.readDouble()));
        }
        // Optional values whose flag was false are never set on the builder.
        return builder.build();
    }

    /**
     * Plain allocation; a negative size throws NegativeArraySizeException.
     */
    private final ExerciseRoute.Location[] $$robo$$android_health_connect_datatypes_ExerciseRoute_Location_1$newArray(
            int size) {
        return new ExerciseRoute.Location[size];
    }

    /**
     * Calls the private constructor body directly, bypassing every call site.
     */
    private void __constructor__() {
        $$robo$$android_health_connect_datatypes_ExerciseRoute_Location_1$__constructor__();
    }

    /**
     * $$robo$init runs first, so __robo_data__ is already set when the "__constructor__" site's
     * target receives this object.
     */
    ExerciseRoute$Location$1() {$$robo$init();constructorSite(this);}

    @Override
    public ExerciseRoute.Location createFromParcel(android.os.Parcel p0) {
        // Routed through the call site in slot 3 rather than calling the private body.
        return createFromParcelSite(this, p0);
    }

    @Override
    public ExerciseRoute.Location[] newArray(int p0) {
        // Routed through the call site in slot 5.
        return newArraySite(this, p0);
    }

    protected void $$robo$init() {
        // Only a call that finds the field null fetches data, so the first stored object is kept.
        if (__robo_data__ == null) {
            __robo_data__ = initSite(this);
        }
    }

    public Object $$robo$getData() {
        // Part of ShadowedObject; returns whatever $$robo$init stored, or null before it ran.
        return __robo_data__;
    }

    /**
     * Links slot 0 on first use. The bootstrap receives the name "__constructor__",
     * constructorSiteType and the slot-2 handle. A LinkageError is cached in the slot, so each
     * later construction throws the same error without linking again.
     */
    private static void constructorSite(final ExerciseRoute$Location$1 owner) {
        ExerciseRoute$Location$1.Linkage localLinkage = ExerciseRoute$Location$1.Linkage.cells.get(0);
        if (localLinkage == null)
            try {
                localLinkage = ExerciseRoute$Location$1.Linkage.keep(0, ExerciseRoute$Location$1.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorSiteType(), constructorHandle(), 0), null);
            } catch (LinkageError localLinkageError) {
                localLinkage = ExerciseRoute$Location$1.Linkage.keep(0, null, localLinkageError);
            }
        // invokeExact needs the static call type to be exactly (ExerciseRoute$Location$1)
        // returning void. Any throwable from the target is rethrown unchanged through
        // Linkage.pass.
        try {
            ((CallSite)localLinkage.get()).getTarget().invokeExact(owner);
        } catch (Throwable localThrowable) {
            throw ExerciseRoute$Location$1.Linkage.<RuntimeException>pass(localThrowable);
        }
    }

    /**
     * Resolves InvokeDynamicSupport.bootstrap into slot 1. A reflective failure becomes the
     * matching LinkageError through Linkage.failure, and get() then throws it on this and every
     * later call.
     */
    private static MethodHandle bootstrapHandle() {
        ExerciseRoute$Location$1.Linkage localLinkage = ExerciseRoute$Location$1.Linkage.cells.get(1);
        if (localLinkage == null)
            try {
                localLinkage = ExerciseRoute$Location$1.Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException localReflectiveOperationException) {
                localLinkage = ExerciseRoute$Location$1.Linkage.keep(1, null, ExerciseRoute$Location$1.Linkage.failure(localReflectiveOperationException));
            } catch (LinkageError localLinkageError) {
                localLinkage = ExerciseRoute$Location$1.Linkage.keep(1, null, localLinkageError);
            }
        return (MethodHandle)localLinkage.get();
    }

    private static MethodType bootstrapType() {
        // Matches the five values each *Site method passes to Linkage.site: lookup, name, site
        // type, target handle and an int.
        Class<?>[] arrayOfClass = {MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, Integer.TYPE};
        return MethodType.methodType(CallSite.class, arrayOfClass);
    }

    private static MethodType constructorSiteType() {
        // The receiver comes first, because the findSpecial handle for the instance method takes
        // it ahead of the declared parameters.
        return MethodType.methodType(Void.TYPE, ExerciseRoute$Location$1.class);
    }

    private static MethodHandle constructorHandle() {
        ExerciseRoute$Location$1.Linkage localLinkage = ExerciseRoute$Location$1.Linkage.cells.get(2);
        if (localLinkage == null)
            try {
                // findSpecial with this class as special caller binds the exact private method,
                // with no virtual dispatch.
                localLinkage = ExerciseRoute$Location$1.Linkage.keep(2, MethodHandles.lookup().findSpecial(ExerciseRoute$Location$1.class, "$$robo$$android_health_connect_datatypes_ExerciseRoute_Location_1$__constructor__", constructorHandleType(), ExerciseRoute$Location$1.class), null);
            } catch (ReflectiveOperationException localReflectiveOperationException) {
                localLinkage = ExerciseRoute$Location$1.Linkage.keep(2, null, ExerciseRoute$Location$1.Linkage.failure(localReflectiveOperationException));
            } catch (LinkageError localLinkageError) {
                localLinkage = ExerciseRoute$Location$1.Linkage.keep(2, null, localLinkageError);
            }
        return (MethodHandle)localLinkage.get();
    }

    private static MethodType constructorHandleType() {
        // Handle types omit the receiver; findSpecial prepends it, giving a handle whose type
        // equals constructorSiteType.
        return MethodType.methodType(Void.TYPE);
    }

    /**
     * Same link-then-invoke pattern on slot 3, with the target handle from slot 4. A linking
     * failure is cached in slot 3 and rethrown by get() on every call.
     */
    private static ExerciseRoute.Location createFromParcelSite(final ExerciseRoute$Location$1 owner, final android.os.Parcel p0) {ExerciseRoute$Location$1.Linkage localLinkage = ExerciseRoute$Location$1.Linkage.cells.get(3);
        if (localLinkage == null)
            try {
                localLinkage = ExerciseRoute$Location$1.Linkage.keep(3, ExerciseRoute$Location$1.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "createFromParcel", createFromParcelSiteType(), createFromParcelHandle(), 0), null);
            } catch (LinkageError localLinkageError) {
                localLinkage = ExerciseRoute$Location$1.Linkage.keep(3, null, localLinkageError);
            }
        try {
            // The cast to ExerciseRoute.Location makes the return type match
            // createFromParcelSiteType exactly, as invokeExact requires.
            return (ExerciseRoute.Location)((CallSite)localLinkage.get()).getTarget().invokeExact(owner, p0);
        } catch (Throwable localThrowable) {
            throw ExerciseRoute$Location$1.Linkage.<RuntimeException>pass(localThrowable);
        }
    }

    private static MethodType createFromParcelSiteType() {
        return MethodType.methodType(ExerciseRoute.Location.class, ExerciseRoute$Location$1.class, android.os.Parcel.class);
    }

    private static MethodHandle createFromParcelHandle() {
        ExerciseRoute$Location$1.Linkage localLinkage = ExerciseRoute$Location$1.Linkage.cells.get(4);
        if (localLinkage == null)
            try {
                localLinkage = ExerciseRoute$Location$1.Linkage.keep(4, MethodHandles.lookup().findSpecial(ExerciseRoute$Location$1.class, "$$robo$$android_health_connect_datatypes_ExerciseRoute_Location_1$createFromParcel", createFromParcelHandleType(), ExerciseRoute$Location$1.class), null);
            } catch (ReflectiveOperationException localReflectiveOperationException) {
                localLinkage = ExerciseRoute$Location$1.Linkage.keep(4, null, ExerciseRoute$Location$1.Linkage.failure(localReflectiveOperationException));
            } catch (LinkageError localLinkageError) {
                localLinkage = ExerciseRoute$Location$1.Linkage.keep(4, null, localLinkageError);
            }
        return (MethodHandle)localLinkage.get();
    }

    private static MethodType createFromParcelHandleType() {
        // Without the receiver; after findSpecial adds it, the handle type is
        // (ExerciseRoute$Location$1, Parcel) returning Location, equal to the site type.
        return MethodType.methodType(ExerciseRoute.Location.class, android.os.Parcel.class);
    }

    /**
     * Links slot 5 with the slot-6 handle. The primitive int keeps the call type at
     * (ExerciseRoute$Location$1, int) returning Location[].
     */
    private static ExerciseRoute.Location[] newArraySite(final ExerciseRoute$Location$1 owner, final int p0) {
        ExerciseRoute$Location$1.Linkage localLinkage = ExerciseRoute$Location$1.Linkage.cells.get(5);
        if (localLinkage == null)
            try {
                localLinkage = ExerciseRoute$Location$1.Linkage.keep(5, ExerciseRoute$Location$1.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "newArray", newArraySiteType(), newArrayHandle(), 0), null);
            } catch (LinkageError localLinkageError) {
                localLinkage = ExerciseRoute$Location$1.Linkage.keep(5, null, localLinkageError);
            }
        try {
            return (ExerciseRoute.Location[])((CallSite)localLinkage.get()).getTarget().invokeExact(owner, p0);
        } catch (Throwable localThrowable) {
            throw ExerciseRoute$Location$1.Linkage.<RuntimeException>pass(localThrowable);
        }
    }

    private static MethodType newArraySiteType() {
        // Uses Integer.TYPE, the primitive int, rather than Integer, so the type matches both the
        // handle and the int passed in newArraySite.
        return MethodType.methodType(ExerciseRoute.Location[].class, ExerciseRoute$Location$1.class, Integer.TYPE);
    }

    private static MethodHandle newArrayHandle() {
        ExerciseRoute$Location$1.Linkage localLinkage = ExerciseRoute$Location$1.Linkage.cells.get(6);
        if (localLinkage == null)
            try {
                localLinkage = ExerciseRoute$Location$1.Linkage.keep(6, MethodHandles.lookup().findSpecial(ExerciseRoute$Location$1.class, "$$robo$$android_health_connect_datatypes_ExerciseRoute_Location_1$newArray", newArrayHandleType(), ExerciseRoute$Location$1.class), null);
            } catch (ReflectiveOperationException localReflectiveOperationException) {
                localLinkage = ExerciseRoute$Location$1.Linkage.keep(6, null, ExerciseRoute$Location$1.Linkage.failure(localReflectiveOperationException));
            } catch (LinkageError localLinkageError) {
                localLinkage = ExerciseRoute$Location$1.Linkage.keep(6, null, localLinkageError);
            }
        return (MethodHandle)localLinkage.get();
    }

    private static MethodType newArrayHandleType() {
        return MethodType.methodType(ExerciseRoute.Location[].class, Integer.TYPE);
    }

    /**
     * Slot 7 uses bootstrapInit, which takes only lookup, name and type, so no target handle or
     * int is passed. The target's result becomes __robo_data__.
     */
    private static Object initSite(final ExerciseRoute$Location$1 owner) {
        ExerciseRoute$Location$1.Linkage localLinkage = ExerciseRoute$Location$1.Linkage.cells.get(7);
        if (localLinkage == null)
            try {
                localLinkage = ExerciseRoute$Location$1.Linkage.keep(7, ExerciseRoute$Location$1.Linkage.site(bootstrapInitHandle(), MethodHandles.lookup(), "initializing", initSiteType()), null);
            } catch (LinkageError localLinkageError) {
                localLinkage = ExerciseRoute$Location$1.Linkage.keep(7, null, localLinkageError);
            }
        try {
            return (Object)((CallSite)localLinkage.get()).getTarget().invokeExact(owner);
        } catch (Throwable localThrowable) {
            throw ExerciseRoute$Location$1.Linkage.<RuntimeException>pass(localThrowable);
        }
    }

    private static MethodHandle bootstrapInitHandle() {
        ExerciseRoute$Location$1.Linkage localLinkage = ExerciseRoute$Location$1.Linkage.cells.get(8);
        if (localLinkage == null)
            try {
                // Cached in slot 8, separate from the five-argument bootstrap in slot 1.
                localLinkage = ExerciseRoute$Location$1.Linkage.keep(8, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", bootstrapInitType()), null);
            } catch (ReflectiveOperationException localReflectiveOperationException) {
                localLinkage = ExerciseRoute$Location$1.Linkage.keep(8, null, ExerciseRoute$Location$1.Linkage.failure(localReflectiveOperationException));
            } catch (LinkageError localLinkageError) {
                localLinkage = ExerciseRoute$Location$1.Linkage.keep(8, null, localLinkageError);
            }
        return (MethodHandle)localLinkage.get();
    }

    private static MethodType bootstrapInitType() {
        // Three parameters, matching the lookup, name and type that initSite passes to
        // Linkage.site.
        Class<?>[] arrayOfClass = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, arrayOfClass);
    }

    private static MethodType initSiteType() {
        return MethodType.methodType(Object.class, ExerciseRoute$Location$1.class);
    }

    // Per-slot cache of a linked call site or method handle, or of the error raised while linking it.
    private static final class Linkage {

        /**
         * One slot per cached item: 0 constructor site, 1 bootstrap handle, 2 constructor handle,
         * 3 and 4 createFromParcel site and handle, 5 and 6 newArray site and handle, 7 init site,
         * 8 bootstrapInit handle.
         */
        static final AtomicReferenceArray<ExerciseRoute$Location$1.Linkage> cells = new AtomicReferenceArray<>(9);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static ExerciseRoute$Location$1.Linkage keep(int i, Object value, LinkageError error) {
            // compareAndSet only fills an empty slot. When two threads link the same slot, both
            // get back the first entry stored, and the other result or error is dropped.
            cells.compareAndSet(i, null, new ExerciseRoute$Location$1.Linkage(value, error));
            return cells.get(i);
        }

        Object get() {
            // A stored error is thrown on every access, so a slot that failed once keeps failing
            // the same way.
            if (error != null) throw error;
            return value;
        }

        /**
         * args[2] is the site MethodType. A result that is not a CallSite, or whose target type
         * differs from that type, raises a RuntimeException, which is wrapped in
         * BootstrapMethodError. Since that is a LinkageError, the calling *Site method caches it.
         * Errors pass through unwrapped.
         */
        static Object site(MethodHandle bsm, Object... args) {
            try {
                Object r = bsm.invokeWithArguments(args);
                if (!(r instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite)r).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return r;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bsm, Object... args) {
            try {
                // Requires a bootstrap whose first parameter is a Lookup and which takes at least
                // two parameters.
                if (bsm.type().parameterCount() < 2 || bsm.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // The identity handle for the class in args[2] converts the bootstrap's result to
                // that type.
                return MethodHandles.identity((Class<?>)args[2]).invoke(bsm.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * A LinkageError cause is returned unchanged. Otherwise the exception type picks the
         * error: IllegalAccessException maps to IllegalAccessError, NoSuchMethodException to
         * NoSuchMethodError, NoSuchFieldException to NoSuchFieldError, and anything else to
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }

            LinkageError err = new IncompatibleClassChangeError(e.getMessage());

            if (e instanceof IllegalAccessException) {
                err = new IllegalAccessError(e.getMessage());
            }

            if (e instanceof NoSuchMethodException) {
                err = new NoSuchMethodError(e.getMessage());
            }

            if (e instanceof NoSuchFieldException) {
                err = new NoSuchFieldError(e.getMessage());
            }

            // Chains the original cause, or the exception itself when it has no cause.
            err.initCause(e.getCause() == null ? e : e.getCause());
            return err;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
