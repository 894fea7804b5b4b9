/*
 * Builds Voice objects from a Parcel and makes Voice arrays for the Parcelable.Creator contract.
 * Each public method hands its arguments to a call site that is linked on first use and then
 * cached. createFromParcel and newArray go through invokeCreateFromParcel and invokeNewArray,
 * which ask InvokeDynamicSupport.bootstrap for a CallSite and pass it a handle to the matching
 * private body method, then invoke the site's target with exact types. The constructor first fills
 * __robo_data__ through a separate bootstrapInit call site, then runs its empty body the same way.
 * Linked sites, handles and link failures are shared by all instances through the nine cells of
 * Linkage.cells.
 */
package android.speech.tts;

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

public class Voice$1 implements Parcelable.Creator<Voice>, ShadowedObject {
    /**
     * Per-instance data returned by $$robo$getData. $$robo$init sets it from the initializing call
     * site and leaves it alone once it is non-null.
     */
    public Object __robo_data__;

    /**
     * Empty constructor body. constructorHandle looks it up by this exact name and a no-argument
     * void type, so renaming it or changing its signature makes linking fail with
     * NoSuchMethodError.
     */
    private void $$robo$$android_speech_tts_Voice_1$__constructor__() {
    }

    private final Voice $$robo$$android_speech_tts_Voice_1$createFromParcel(Parcel in) {
        // Builds the Voice by calling its constructor that takes one Parcel, reached reflectively
        // through ReflectionHelpers. The parcel is passed on as it is, and nothing is read from it
        // here.
        return org.robolectric.util.ReflectionHelpers.callConstructor(Voice.class, org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.os.Parcel.class, in));
    }

    private final Voice[] $$robo$$android_speech_tts_Voice_1$newArray(int size) {
        // A negative size throws NegativeArraySizeException, and zero gives an empty array.
        // Elements start as null.
        return new Voice[size];
    }

    private void __constructor__() {
        $$robo$$android_speech_tts_Voice_1$__constructor__();
    }

    Voice$1() {
        // $$robo$init runs before invokeConstructor, so __robo_data__ is already set when the
        // constructor body runs through its call site.
        $$robo$init();
        invokeConstructor(this);
    }

    @Override
    public Voice createFromParcel(Parcel parcel) {
        // Uses the cached call site in cell 3. Any throwable from the target, checked or not,
        // reaches the caller unchanged.
        return invokeCreateFromParcel(this, parcel);
    }

    @Override
    public Voice[] newArray(int size) {
        // Uses the call site in cell 5. A negative size still fails inside the private body.
        return invokeNewArray(this, size);
    }

    protected void $$robo$init() {
        // The null check keeps a value that is already present, so a second call does not run the
        // initializing call site again.
        if (__robo_data__ == null) {
            __robo_data__ = invokeInitializing(this);
        }
    }

    public Object $$robo$getData() {
        return __robo_data__;
    }

    /**
     * Links cell 0 on first use. Bootstrap receives the lookup, the name, the site type
     * (Voice$1)void, the handle to the private constructor body and 0, and must return a CallSite
     * of exactly that type. Only LinkageError is stored, but Linkage.site turns other non-Error
     * throwables into BootstrapMethodError, which is one, so a failed link is rethrown on every
     * later construction.
     */
    private static void invokeConstructor(Voice$1 self) {
        Linkage linked = Linkage.cells.get(0);
        // Two threads may both see null and both link. keep stores only the first result, and both
        // threads then use that one.
        if (linked == null) {
            try {
                linked = Linkage.keep(0,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__",
                                constructorSiteType(), constructorHandle(), 0),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(self);
        } catch (Throwable throwable) {
            // pass rethrows the throwable as it is. The throw in front lets the compiler treat
            // this path as ending the method.
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Looked up once with findStatic and kept in cell 1, then shared by the three sites in cells
     * 0, 3 and 5. A lookup failure is turned into a LinkageError by failure and stored, and get
     * throws it on this call and every later one.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Must match bootstrap's declared type exactly, because findStatic matches the full type:
     * (Lookup, String, MethodType, MethodHandle, int)CallSite.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class,
                int.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * The receiver is an explicit first parameter, which gives (Voice$1)void. Linkage.site
     * compares this with the type of the returned target.
     */
    private static MethodType constructorSiteType() {
        Class<?>[] parameters = {Voice$1.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Using findSpecial with Voice$1 as the caller gives a handle that calls the private body
     * directly on the receiver passed as its first argument, so its type becomes (Voice$1)void and
     * matches the site type. Kept in cell 2.
     */
    private static MethodHandle constructorHandle() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2,
                        MethodHandles.lookup().findSpecial(Voice$1.class,
                                "$$robo$$android_speech_tts_Voice_1$__constructor__", constructorType(),
                                Voice$1.class),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(2, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType constructorType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 3 holds the createFromParcel site, of type (Voice$1, Parcel)Voice.
     */
    private static Voice invokeCreateFromParcel(Voice$1 self, Parcel parcel) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "createFromParcel",
                                createFromParcelSiteType(), createFromParcelHandle(), 0),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            // The (Voice) cast is part of the exact call type. Without it, invokeExact would be
            // called as returning Object and would throw WrongMethodTypeException against the
            // (Voice$1, Parcel)Voice target.
            return (Voice) ((CallSite) linked.get()).getTarget().invokeExact(self, parcel);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType createFromParcelSiteType() {
        Class<?>[] parameters = {Voice$1.class, Parcel.class};
        return MethodType.methodType(Voice.class, parameters);
    }

    /**
     * Cell 4. Once findSpecial adds the receiver, the handle's type is (Voice$1, Parcel)Voice.
     */
    private static MethodHandle createFromParcelHandle() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4,
                        MethodHandles.lookup().findSpecial(Voice$1.class,
                                "$$robo$$android_speech_tts_Voice_1$createFromParcel", createFromParcelType(),
                                Voice$1.class),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(4, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType createFromParcelType() {
        Class<?>[] parameters = {Parcel.class};
        return MethodType.methodType(Voice.class, parameters);
    }

    /**
     * Cell 5 links newArray the same way, with site type (Voice$1, int)Voice[]. size stays a
     * primitive int, so it matches the int parameter exactly.
     */
    private static Voice[] invokeNewArray(Voice$1 self, int size) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "newArray", newArraySiteType(),
                                newArrayHandle(), 0),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (Voice[]) ((CallSite) linked.get()).getTarget().invokeExact(self, size);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType newArraySiteType() {
        Class<?>[] parameters = {Voice$1.class, int.class};
        return MethodType.methodType(Voice[].class, parameters);
    }

    /**
     * Cell 6. Its type (Voice$1, int)Voice[] must equal newArraySiteType for Linkage.site to
     * accept the site.
     */
    private static MethodHandle newArrayHandle() {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6,
                        MethodHandles.lookup().findSpecial(Voice$1.class,
                                "$$robo$$android_speech_tts_Voice_1$newArray", newArrayType(), Voice$1.class),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(6, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType newArrayType() {
        Class<?>[] parameters = {int.class};
        return MethodType.methodType(Voice[].class, parameters);
    }

    /**
     * Cell 7 uses a different bootstrap, bootstrapInit, with only lookup, name and site type
     * (Voice$1)Object. arguments[2] in Linkage.site is still the site type.
     */
    private static Object invokeInitializing(Voice$1 self) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7,
                        Linkage.site(initBootstrapHandle(), MethodHandles.lookup(), "initializing",
                                initializingSiteType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(self);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 8. bootstrapInit must have the type (Lookup, String, MethodType)CallSite that
     * initBootstrapType builds.
     */
    private static MethodHandle initBootstrapHandle() {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8,
                        MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit",
                                initBootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(8, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType initBootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType initializingSiteType() {
        Class<?>[] parameters = {Voice$1.class};
        return MethodType.methodType(Object.class, parameters);
    }

    // Lazily linked call sites and handles, one cell each; a link failure is kept and rethrown on every use.
    private static final class Linkage {
        /**
         * Nine cells, indexes 0 to 8, each written at most once by keep. A null cell means it has
         * not been linked yet.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(9);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet writes only into an empty cell, so the first result wins, whether it
            // is a success or a failure. Reading the cell back returns that winner, even to a
            // thread whose own result was dropped.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // Throws the same stored error object every time, so a failure from the first link
            // attempt repeats without any retry.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // The arguments are spread into the bootstrap call in order. For bootstrap that is
                // lookup, name, site type, target handle and 0.
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the site type. For example, a site whose target is
                // (Voice$1)Object, returned for the type (Voice$1, Parcel)Voice, fails here.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective lookup failure to the matching LinkageError. For example,
         * NoSuchMethodException "m" becomes NoSuchMethodError "m" with the exception as its cause.
         * Any type not named below becomes IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            // A cause that is already a LinkageError is returned as it is, without wrapping.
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
            // The cause is the underlying cause if there is one, and otherwise the reflective
            // exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        // Rethrows any throwable unchanged, checked ones included.
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // Never returns. The RuntimeException return type only lets callers write throw
            // Linkage.pass(t). The cast to T is unchecked and not tested at run time, so a checked
            // exception leaves as itself.
            throw (T) thrown;
        }
    }
}
