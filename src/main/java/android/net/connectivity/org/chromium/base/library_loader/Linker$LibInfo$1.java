/*
 * Gives Robolectric a Parcelable.Creator for Linker.LibInfo in which each Creator method, the
 * constructor body and the per-instance data setup runs through a CallSite that Robolectric's
 * InvokeDynamicSupport bootstraps. The real work sits in the private $$robo$$ methods, which
 * either rebuild a LibInfo from a Parcel or allocate an array. Each call site and method handle is
 * linked on first use and stored in a slot of the shared static Linkage.cells array, so later
 * calls reuse it. A failed link is stored too, and every later use of that slot rethrows the same
 * error.
 */
package android.net.connectivity.org.chromium.base.library_loader;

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
 * Objects of this type are built only through the package-private constructor, which sets the
 * shadow data before the constructor body runs.
 */
public class Linker$LibInfo$1 implements Parcelable.Creator<Linker.LibInfo>, ShadowedObject {
    /**
     * Holds what the initializing call site returned; it stays null until $$robo$init runs, and
     * $$robo$getData returns it unchanged.
     */
    public Object __robo_data__;

    @Override  // android.os.Parcelable$Creator
    public Linker.LibInfo createFromParcel(Parcel source) {
        // The result comes from whatever target the bootstrap linked for slot 3, not from a direct
        // call to the private body below.
        return callCreateFromParcel(this, source);
    }

    @Override  // android.os.Parcelable$Creator
    public Linker.LibInfo[] newArray(int size) {
        return callNewArray(this, size);
    }

    private final Linker.LibInfo $$robo$$android_net_connectivity_org_chromium_base_library_loader_Linker_LibInfo_1$createFromParcel(Parcel source) {
        // Reads the fields in the order LibInfo's Parcel constructor expects, so it must match the
        // order in which they were written.
        return new Linker.LibInfo(source);
    }

    private final Linker.LibInfo[] $$robo$$android_net_connectivity_org_chromium_base_library_loader_Linker_LibInfo_1$newArray(int size) {
        // A negative size throws NegativeArraySizeException here, and that exception reaches the
        // caller unchanged through Linkage.pass.
        return new Linker.LibInfo[size];
    }

    protected void $$robo$init() {
        // The null check keeps a second call from replacing data that the initializing call site
        // has already produced.
        if (this.__robo_data__ == null) {
            this.__robo_data__ = callInitializing(this);
        }
    }

    public Object $$robo$getData() {
        return this.__robo_data__;
    }

    private void $$robo$$android_net_connectivity_org_chromium_base_library_loader_Linker_LibInfo_1$__constructor__() {
    }

    private void __constructor__() {
        $$robo$$android_net_connectivity_org_chromium_base_library_loader_Linker_LibInfo_1$__constructor__();
    }

    private static void runConstructor(Linker$LibInfo$1 thiz) {
        // Slot 0 holds the constructor's call site; the bootstrap receives the name
        // "__constructor__", the type (Linker$LibInfo$1)void and the handle from slot 2.
        Linkage cell = Linkage.cells.get(0);
        if (cell == null) {
            try {
                cell = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0), null);
            } catch (LinkageError error) {
                // Only LinkageError is caught here because Linkage.site wraps every non-Error
                // failure in BootstrapMethodError, so the failure is cached for later calls.
                cell = Linkage.keep(0, null, error);
            }
        }
        // invokeExact requires the call site type to match exactly, which Linkage.site has already
        // checked against constructorType.
        try {
            ((CallSite) cell.get()).getTarget().invokeExact(thiz);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage cell = Linkage.cells.get(1);
        if (cell == null) {
            try {
                // The lookup must match bootstrapType, which is a CallSite return plus Lookup,
                // String, MethodType, MethodHandle and int parameters; any other signature fails
                // and is cached as a LinkageError.
                cell = Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                cell = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                cell = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) cell.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, Integer.TYPE);
    }

    private static MethodType constructorType() {
        return MethodType.methodType(Void.TYPE, Linker$LibInfo$1.class);
    }

    private static MethodHandle constructorHandle() {
        Linkage cell = Linkage.cells.get(2);
        if (cell == null) {
            try {
                // findSpecial with this class as the caller binds the private method without
                // virtual dispatch and puts the receiver first, giving the type
                // (Linker$LibInfo$1)void.
                cell = Linkage.keep(2, MethodHandles.lookup().findSpecial(Linker$LibInfo$1.class, "$$robo$$android_net_connectivity_org_chromium_base_library_loader_Linker_LibInfo_1$__constructor__", noArgsType(), Linker$LibInfo$1.class), null);
            } catch (ReflectiveOperationException error) {
                cell = Linkage.keep(2, null, Linkage.failure(error));
            } catch (LinkageError error) {
                cell = Linkage.keep(2, null, error);
            }
        }
        return (MethodHandle) cell.get();
    }

    private static MethodType noArgsType() {
        return MethodType.methodType(Void.TYPE, new Class[0]);
    }

    private static Linker.LibInfo callCreateFromParcel(Linker$LibInfo$1 thiz, Parcel source) {
        Linkage cell = Linkage.cells.get(3);
        if (cell == null) {
            try {
                // The trailing 0 is the int that bootstrapType expects after the implementation
                // handle.
                cell = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "createFromParcel", createFromParcelType(), createFromParcelHandle(), 0), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(3, null, error);
            }
        }
        try {
            // The site's type is (Linker$LibInfo$1, Parcel)LibInfo, so thiz and source are passed
            // in that order and the result is cast back.
            return (Linker.LibInfo) ((CallSite) cell.get()).getTarget().invokeExact(thiz, source);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle createFromParcelHandle() {
        Linkage cell = Linkage.cells.get(4);
        if (cell == null) {
            try {
                // The handle type is (Parcel)LibInfo plus the receiver added by findSpecial, which
                // matches createFromParcelType exactly.
                cell = Linkage.keep(4, MethodHandles.lookup().findSpecial(Linker$LibInfo$1.class, "$$robo$$android_net_connectivity_org_chromium_base_library_loader_Linker_LibInfo_1$createFromParcel", createFromParcelImplType(), Linker$LibInfo$1.class), null);
            } catch (ReflectiveOperationException error) {
                cell = Linkage.keep(4, null, Linkage.failure(error));
            } catch (LinkageError error) {
                cell = Linkage.keep(4, null, error);
            }
        }
        return (MethodHandle) cell.get();
    }

    private static MethodType createFromParcelType() {
        return MethodType.methodType(Linker.LibInfo.class, Linker$LibInfo$1.class, Parcel.class);
    }

    private static MethodType createFromParcelImplType() {
        return MethodType.methodType(Linker.LibInfo.class, Parcel.class);
    }

    private static Linker.LibInfo[] callNewArray(Linker$LibInfo$1 thiz, int size) {
        Linkage cell = Linkage.cells.get(5);
        if (cell == null) {
            try {
                // newArray follows the same linking path as createFromParcel, using slot 5 for the
                // site and slot 6 for the handle.
                cell = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "newArray", newArrayType(), newArrayHandle(), 0), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(5, null, error);
            }
        }
        try {
            return (Linker.LibInfo[]) ((CallSite) cell.get()).getTarget().invokeExact(thiz, size);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle newArrayHandle() {
        Linkage cell = Linkage.cells.get(6);
        if (cell == null) {
            try {
                cell = Linkage.keep(6, MethodHandles.lookup().findSpecial(Linker$LibInfo$1.class, "$$robo$$android_net_connectivity_org_chromium_base_library_loader_Linker_LibInfo_1$newArray", newArrayImplType(), Linker$LibInfo$1.class), null);
            } catch (ReflectiveOperationException error) {
                cell = Linkage.keep(6, null, Linkage.failure(error));
            } catch (LinkageError error) {
                cell = Linkage.keep(6, null, error);
            }
        }
        return (MethodHandle) cell.get();
    }

    private static MethodType newArrayType() {
        return MethodType.methodType(Linker.LibInfo[].class, Linker$LibInfo$1.class, Integer.TYPE);
    }

    private static MethodType newArrayImplType() {
        return MethodType.methodType(Linker.LibInfo[].class, Integer.TYPE);
    }

    private static Object callInitializing(Linker$LibInfo$1 thiz) {
        Linkage cell = Linkage.cells.get(7);
        if (cell == null) {
            try {
                // Unlike the other sites, this one uses bootstrapInit with only Lookup, name and
                // type, and passes no implementation handle or int.
                cell = Linkage.keep(7, Linkage.site(bootstrapInitHandle(), MethodHandles.lookup(), "initializing", initializingType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(7, null, error);
            }
        }
        try {
            return (Object) ((CallSite) cell.get()).getTarget().invokeExact(thiz);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapInitHandle() {
        Linkage cell = Linkage.cells.get(8);
        if (cell == null) {
            try {
                cell = Linkage.keep(8, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", bootstrapInitType()), null);
            } catch (ReflectiveOperationException error) {
                cell = Linkage.keep(8, null, Linkage.failure(error));
            } catch (LinkageError error) {
                cell = Linkage.keep(8, null, error);
            }
        }
        return (MethodHandle) cell.get();
    }

    private static MethodType bootstrapInitType() {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    private static MethodType initializingType() {
        return MethodType.methodType(Object.class, Linker$LibInfo$1.class);
    }

    Linker$LibInfo$1() {
        // Initialization has to come first so the shadow data exists before the linked constructor
        // target can see the instance.
        $$robo$init();
        runConstructor(this);
    }

    // Lazily linked call sites and method handles, one slot per cell index.
    private static final class Linkage {
        /**
         * The nine slots are indices 0 to 8, used by this class's call sites and handles; a null
         * slot means it has not been linked yet.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(9);
        final LinkageError error;
        final Object value;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet lets only the first racing thread store its result, and every thread
            // then returns the stored one, so all callers share one handle or one error.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A cached error is thrown again on each call, so a slot that failed to link never
            // retries.
            if (this.error == null) {
                return this.value;
            }
            throw this.error;
        }

        static Object site(MethodHandle bootstrapMethod, Object... args) {
            try {
                // args are laid out as lookup, name, type and then extras, so args[2] below is the
                // expected MethodType.
                Object made = bootstrapMethod.invokeWithArguments(args);
                if (made instanceof CallSite) {
                    // A CallSite whose target type differs, for example one returning Object
                    // instead of LibInfo, is rejected so that invokeExact in the callers cannot
                    // fail later with a mismatch.
                    if (((CallSite) made).getTarget().type().equals(args[2])) {
                        return made;
                    }
                    throw new WrongMethodTypeException();
                }
                throw new ClassCastException();
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrapMethod, Object... args) {
            try {
                if (bootstrapMethod.type().parameterCount() < 2 || bootstrapMethod.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrapMethod.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A cause that is already a LinkageError is returned as is. Otherwise the exception
            // type picks the error, for example NoSuchMethodException becomes NoSuchMethodError,
            // and IncompatibleClassChangeError is the default.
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
            // The cause is the original exception's cause when there is one and the exception
            // itself otherwise, so the stack trace is kept.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        // Rethrows any throwable without the caller having to declare it.
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // The cast to T is unchecked and is not verified at runtime, so any Throwable leaves
            // unwrapped; the RuntimeException return type lets callers write throw before the
            // call.
            throw (T) thrown;
        }
    }
}
