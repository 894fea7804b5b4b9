/*
 * Rebuilds an ExerciseRoute from a Parcel and allocates ExerciseRoute arrays, as a
 * Parcelable.Creator. Neither public method runs its body directly. Each public method, and the
 * constructor, calls a static *Site helper. That helper links a CallSite once through
 * Robolectric's InvokeDynamicSupport bootstrap, handing it a handle to the matching private
 * $$robo$$ method, and then invokes the site's target. Linked sites, handles and linking errors
 * live in the nine slots of Linkage.cells, which all instances share. The constructor fills
 * __robo_data__ through $$robo$init before it invokes its own constructor site.
 */
package android.health.connect.datatypes;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class ExerciseRoute$1 implements Parcelable.Creator<ExerciseRoute>, ShadowedObject {

    /**
     * Empty body whose handle is passed to the bootstrap as the target for the "__constructor__"
     * site linked in constructorSite.
     */
    private void $$robo$$android_health_connect_datatypes_ExerciseRoute_1$__constructor__() {
    }

    /**
     * Reads an int count, then that many Location records through Location.CREATOR, in stream
     * order. The parcel must hold the count followed by exactly that many locations. Example: a
     * count of 2 consumes the int plus two Location records and yields a two-element list.
     */
    private final ExerciseRoute $$robo$$android_health_connect_datatypes_ExerciseRoute_1$createFromParcel(Parcel in) {
        // A negative count makes the ArrayList constructor throw IllegalArgumentException. A count
        // of zero gives an empty list, which is still passed to ExerciseRoute.
        int size = in.readInt();
        List<ExerciseRoute.Location> listLocations = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            // Inserting at index i is the same as appending, because the list holds exactly i
            // elements at this point.
            listLocations.add(i, ExerciseRoute.Location.CREATOR.createFromParcel(in));
        }
        return new ExerciseRoute(listLocations);

    }

    /**
     * Plain allocation; a negative size throws NegativeArraySizeException.
     */
    private final ExerciseRoute[] $$robo$$android_health_connect_datatypes_ExerciseRoute_1$newArray(int size) {
        return new ExerciseRoute[size];

    }

    /**
     * Calls the private constructor body directly, bypassing every call site.
     */
    private void __constructor__() {
        $$robo$$android_health_connect_datatypes_ExerciseRoute_1$__constructor__();
    }

    /**
     * Runs $$robo$init first, so __robo_data__ is set before the linked "__constructor__" site is
     * invoked on this object.
     */
    ExerciseRoute$1() {$$robo$init();constructorSite(this);}

    @Override
    public ExerciseRoute createFromParcel(android.os.Parcel p0) {
        // Goes through the call site cached in slot 3 rather than calling the private body.
        return createFromParcelSite(this, p0);
    }

    @Override
    public ExerciseRoute[] newArray(int p0) {
        // Goes through the call site cached in slot 5.
        return newArraySite(this, p0);
    }

    protected void $$robo$init() {
        // Only a call that finds the field null asks initSite for data, so repeated calls keep the
        // first object.
        if (__robo_data__ == null) {
            __robo_data__ = initSite(this);
        }
    }

    public Object $$robo$getData() {
        // Null until $$robo$init has stored the value from the init site.
        return __robo_data__;
    }

    public Object __robo_data__;

    /**
     * Links slot 0 on first use. The bootstrap receives the name "__constructor__", the site type
     * (receiver in, void out) and the handle to the private constructor body. A LinkageError is
     * cached in the slot, so every later construction rethrows that same error instead of linking
     * again.
     */
    private static void constructorSite(final ExerciseRoute$1 owner) {
        Linkage localLinkage = Linkage.cells.get(0);
        if (localLinkage == null)
            try {
                localLinkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorSiteType(), constructorHandle(), 0), null);
            } catch (LinkageError localLinkageError) {
                localLinkage = Linkage.keep(0, null, localLinkageError);
            }
        // invokeExact needs the static argument and return types to match constructorSiteType
        // exactly, here one ExerciseRoute$1 and void. Anything the target throws is rethrown
        // unchanged by Linkage.pass.
        try {
            ((CallSite) localLinkage.get()).getTarget().invokeExact(owner);
        } catch (Throwable localThrowable) {
            throw Linkage.<RuntimeException>pass(localThrowable);
        }
    }

    /**
     * Resolves InvokeDynamicSupport.bootstrap once into slot 1. Linkage.failure turns a reflective
     * failure into the matching LinkageError, so get() throws that error on every later call.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage localLinkage = Linkage.cells.get(1);
        if (localLinkage == null)
            try {
                localLinkage = Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException localReflectiveOperationException) {
                localLinkage = Linkage.keep(1, null, Linkage.failure(localReflectiveOperationException));
            } catch (LinkageError localLinkageError) {
                localLinkage = Linkage.keep(1, null, localLinkageError);
            }
        return (MethodHandle) localLinkage.get();
    }

    private static MethodType bootstrapType() {
        // Lookup, name, site type, target handle and an int: the same five values, in this order,
        // that each *Site method passes to Linkage.site.
        Class<?>[] arrayOfClass = {MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, Integer.TYPE};
        return MethodType.methodType(CallSite.class, arrayOfClass);
    }

    private static MethodType constructorSiteType() {
        // Site types put the receiver first, because a findSpecial handle on an instance method
        // takes the receiver ahead of the declared parameters.
        return MethodType.methodType(Void.TYPE, ExerciseRoute$1.class);
    }

    private static MethodHandle constructorHandle() {
        Linkage localLinkage = Linkage.cells.get(2);
        if (localLinkage == null)
            try {
                // Using ExerciseRoute$1 as the special caller binds this exact private method
                // without virtual dispatch.
                localLinkage = Linkage.keep(2, MethodHandles.lookup().findSpecial(ExerciseRoute$1.class, "$$robo$$android_health_connect_datatypes_ExerciseRoute_1$__constructor__", constructorHandleType(), ExerciseRoute$1.class), null);
            } catch (ReflectiveOperationException localReflectiveOperationException) {
                localLinkage = Linkage.keep(2, null, Linkage.failure(localReflectiveOperationException));
            } catch (LinkageError localLinkageError) {
                localLinkage = Linkage.keep(2, null, localLinkageError);
            }
        return (MethodHandle) localLinkage.get();
    }

    private static MethodType constructorHandleType() {
        // Handle types leave out the receiver, since findSpecial prepends it. The resulting handle
        // type therefore equals constructorSiteType.
        return MethodType.methodType(Void.TYPE);
    }

   /**
    * Same link-then-invoke pattern on slot 3, with the target handle from slot 4.
    */
   private static ExerciseRoute createFromParcelSite(final ExerciseRoute$1 owner, final android.os.Parcel p0) {Linkage localLinkage = Linkage.cells.get(3);
        if (localLinkage == null)
            try {
                localLinkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "createFromParcel", createFromParcelSiteType(), createFromParcelHandle(), 0), null);
            } catch (LinkageError localLinkageError) {
                localLinkage = Linkage.keep(3, null, localLinkageError);
            }
        try {
            // The cast to ExerciseRoute makes the call's return type match
            // createFromParcelSiteType, which invokeExact requires.
            return (ExerciseRoute) ((CallSite) localLinkage.get()).getTarget().invokeExact(owner, p0);
        } catch (Throwable localThrowable) {
            throw Linkage.<RuntimeException>pass(localThrowable);
        }
    }

    private static MethodType createFromParcelSiteType() {
        return MethodType.methodType(ExerciseRoute.class, ExerciseRoute$1.class, android.os.Parcel.class);
    }

    private static MethodHandle createFromParcelHandle() {
        Linkage localLinkage = Linkage.cells.get(4);
        if (localLinkage == null)
            try {
                localLinkage = Linkage.keep(4, MethodHandles.lookup().findSpecial(ExerciseRoute$1.class, "$$robo$$android_health_connect_datatypes_ExerciseRoute_1$createFromParcel", createFromParcelHandleType(), ExerciseRoute$1.class), null);
            } catch (ReflectiveOperationException localReflectiveOperationException) {
                localLinkage = Linkage.keep(4, null, Linkage.failure(localReflectiveOperationException));
            } catch (LinkageError localLinkageError) {
                localLinkage = Linkage.keep(4, null, localLinkageError);
            }
        return (MethodHandle) localLinkage.get();
    }

    private static MethodType createFromParcelHandleType() {
        // No receiver here; the handle from findSpecial becomes (ExerciseRoute$1, Parcel)
        // returning ExerciseRoute, which equals the site type.
        return MethodType.methodType(ExerciseRoute.class, android.os.Parcel.class);
    }

    /**
     * Links slot 5 with the handle from slot 6. The int is passed as a primitive, so invokeExact
     * sees (ExerciseRoute$1, int) returning ExerciseRoute[].
     */
    private static ExerciseRoute[] newArraySite(final ExerciseRoute$1 owner, final int p0) {
        Linkage localLinkage = Linkage.cells.get(5);
        if (localLinkage == null)
            try {
                localLinkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "newArray", newArraySiteType(), newArrayHandle(), 0), null);
            } catch (LinkageError localLinkageError) {
                localLinkage = Linkage.keep(5, null, localLinkageError);
            }
        try {
            return (ExerciseRoute[]) ((CallSite) localLinkage.get()).getTarget().invokeExact(owner, p0);
        } catch (Throwable localThrowable) {
            throw Linkage.<RuntimeException>pass(localThrowable);
        }
    }

    private static MethodType newArraySiteType() {
        return MethodType.methodType(ExerciseRoute[].class, ExerciseRoute$1.class, Integer.TYPE);
    }

    private static MethodHandle newArrayHandle() {
        Linkage localLinkage = Linkage.cells.get(6);
        if (localLinkage == null)
            try {
                localLinkage = Linkage.keep(6, MethodHandles.lookup().findSpecial(ExerciseRoute$1.class, "$$robo$$android_health_connect_datatypes_ExerciseRoute_1$newArray", newArrayHandleType(), ExerciseRoute$1.class), null);
            } catch (ReflectiveOperationException localReflectiveOperationException) {
                localLinkage = Linkage.keep(6, null, Linkage.failure(localReflectiveOperationException));
            } catch (LinkageError localLinkageError) {
                localLinkage = Linkage.keep(6, null, localLinkageError);
            }
        return (MethodHandle) localLinkage.get();
    }

    private static MethodType newArrayHandleType() {
        return MethodType.methodType(ExerciseRoute[].class, Integer.TYPE);
    }

    /**
     * Slot 7 links through bootstrapInit, which takes only lookup, name and type, so no target
     * handle or int is passed. The target's result becomes __robo_data__.
     */
    private static Object initSite(final ExerciseRoute$1 owner) {
        Linkage localLinkage = Linkage.cells.get(7);
        if (localLinkage == null)
            try {
                localLinkage = Linkage.keep(7, Linkage.site(bootstrapInitHandle(), MethodHandles.lookup(), "initializing", initSiteType()), null);
            } catch (LinkageError localLinkageError) {
                localLinkage = Linkage.keep(7, null, localLinkageError);
            }
        try {
            return (Object) ((CallSite) localLinkage.get()).getTarget().invokeExact(owner);
        } catch (Throwable localThrowable) {
            throw Linkage.<RuntimeException>pass(localThrowable);
        }
    }

    private static MethodHandle bootstrapInitHandle() {
        Linkage localLinkage = Linkage.cells.get(8);
        if (localLinkage == null)
            try {
                // Cached in slot 8, separate from the five-argument bootstrap in slot 1.
                localLinkage = Linkage.keep(8, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", bootstrapInitType()), null);
            } catch (ReflectiveOperationException localReflectiveOperationException) {
                localLinkage = Linkage.keep(8, null, Linkage.failure(localReflectiveOperationException));
            } catch (LinkageError localLinkageError) {
                localLinkage = Linkage.keep(8, null, localLinkageError);
            }
        return (MethodHandle) localLinkage.get();
    }

    private static MethodType bootstrapInitType() {
        Class<?>[] arrayOfClass = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, arrayOfClass);
    }

    private static MethodType initSiteType() {
        return MethodType.methodType(Object.class, ExerciseRoute$1.class);
    }

    // Per-slot cache of a linked call site or method handle, or of the error raised while linking it.
    private static final class Linkage {

        /**
         * One slot per cached item: 0 constructor site, 1 bootstrap handle, 2 constructor handle,
         * 3 and 4 createFromParcel site and handle, 5 and 6 newArray site and handle, 7 init site,
         * 8 bootstrapInit handle.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(9);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int i, Object value, LinkageError error) {
            // compareAndSet keeps only the first entry stored in a slot. If two threads link at
            // once, both get back the winner, and the loser's result or error is dropped.
            cells.compareAndSet(i, null, new Linkage(value, error));
            return cells.get(i);
        }

        Object get() {
            // A cached failure is thrown again on every access, so a failed slot never retries
            // linking.
            if (error != null) throw error;
            return value;
        }

        /**
         * args[2] is the site MethodType. A result that is not a CallSite, or whose target type
         * differs, raises a RuntimeException. That exception is wrapped in BootstrapMethodError, a
         * LinkageError, which the calling *Site method then caches. Errors pass through unwrapped.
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

        /**
         * Requires a bootstrap whose first parameter is a Lookup and which takes at least two
         * parameters. It then passes the bootstrap's result through an identity handle of the
         * class in args[2], so the value is converted to that type. Non-Error failures become
         * BootstrapMethodError.
         */
        static Object constant(MethodHandle bsm, Object... args) {
            try {
                if (bsm.type().parameterCount() < 2 || bsm.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)args[2]).invoke(bsm.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * A LinkageError cause is returned as is. Otherwise IllegalAccessException maps to
         * IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to
         * NoSuchFieldError, and anything else to IncompatibleClassChangeError.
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

            // The new error's cause is the original cause, or the exception itself when it has
            // none.
            err.initCause(e.getCause() == null ? e : e.getCause());
            return err;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
