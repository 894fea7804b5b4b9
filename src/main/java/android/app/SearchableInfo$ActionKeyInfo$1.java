/*
 * Provides the Parcelable.Creator for SearchableInfo.ActionKeyInfo. Its constructor and both
 * Creator methods forward through cached CallSites from InvokeDynamicSupport rather than running
 * their logic directly. Each site is bootstrapped once with a handle to a private $$robo$$ method
 * holding the real work: reflective construction from a Parcel, or array allocation. Sites,
 * bootstrap handles, target handles and any resolution errors live in the nine static Linkage
 * cells, shared by every instance, and are filled on first demand. The constructor fills
 * __robo_data__ through the initializing site before it invokes the constructor site.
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

/**
 * Each instance holds only __robo_data__; all linkage state is static, so creating many instances
 * bootstraps each site at most once after the first success.
 */
public class SearchableInfo$ActionKeyInfo$1 implements Parcelable.Creator<SearchableInfo.ActionKeyInfo>, ShadowedObject {
    /**
     * Set once by $$robo$init from the initializing call site and returned by $$robo$getData.
     */
    public Object __robo_data__;

    /**
     * Has no body; the constructor reaches it only through the call site in cell 0.
     */
    private void $$robo$$android_app_SearchableInfo_ActionKeyInfo_1$__constructor__() {
    }

    /**
     * Invoked through the createFromParcel call site. ReflectionHelpers locates the ActionKeyInfo
     * constructor whose only parameter type is Parcel and calls it with in, so reading the parcel
     * is entirely that constructor's job.
     */
    private final SearchableInfo.ActionKeyInfo $$robo$$android_app_SearchableInfo_ActionKeyInfo_1$createFromParcel(Parcel in) {
        return org.robolectric.util.ReflectionHelpers.callConstructor(SearchableInfo.ActionKeyInfo.class, org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.os.Parcel.class, in));
    }

    private final SearchableInfo.ActionKeyInfo[] $$robo$$android_app_SearchableInfo_ActionKeyInfo_1$newArray(int size) {
        // For size 3 this returns an array of three nulls; a size of 0 gives an empty array, and a
        // negative size throws NegativeArraySizeException.
        return new SearchableInfo.ActionKeyInfo[size];
    }

    private void __constructor__() {
        $$robo$$android_app_SearchableInfo_ActionKeyInfo_1$__constructor__();
    }

    SearchableInfo$ActionKeyInfo$1() {
        // The order matters: the initializing call site must fill __robo_data__ before the
        // constructor call site is invoked.
        $$robo$init();
        callConstructor(this);
    }

    @Override
    public SearchableInfo.ActionKeyInfo createFromParcel(Parcel parcel) {
        // Any exception from the target, checked or not, surfaces here as it was thrown, because
        // Linkage.pass rethrows without wrapping.
        return callCreateFromParcel(this, parcel);
    }

    @Override
    public SearchableInfo.ActionKeyInfo[] newArray(int size) {
        // Forwards size unchanged to the call site in cell 5.
        return callNewArray(this, size);
    }

    protected void $$robo$init() {
        // Only a null field triggers initialization, so a second call keeps the existing value; if
        // the site returned null, a later call would try again.
        if (__robo_data__ == null) {
            __robo_data__ = callInitializing(this);
        }
    }

    @Override
    public Object $$robo$getData() {
        return __robo_data__;
    }

    /**
     * The first call builds cell 0 from the bootstrap handle, the name __constructor__,
     * constructorType() and the constructor target handle. Every call then runs the site's current
     * target on callingClass.
     */
    private static void callConstructor(SearchableInfo$ActionKeyInfo$1 callingClass) {
        Linkage linked = Linkage.cells.get(0);
        // If two threads race past this check, each bootstraps a site, but keep stores only one of
        // them and both threads use that stored entry.
        if (linked == null) {
            try {
                linked = Linkage.keep(0,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(),
                                constructorHandle(), 0),
                        null);
            } catch (LinkageError e) {
                // The failure is stored in cell 0 rather than thrown, so linked.get() raises it
                // now and on every later construction.
                linked = Linkage.keep(0, null, e);
            }
        }
        // The target's type was checked in Linkage.site to equal
        // (SearchableInfo$ActionKeyInfo$1)void, which is the exact shape this invokeExact call
        // uses.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(callingClass);
        } catch (Throwable t) {
            // pass never returns normally; the throw keyword only lets the catch block end in a
            // throw statement.
            throw Linkage.pass(t);
        }
    }

    /**
     * Resolves InvokeDynamicSupport.bootstrap into cell 1 once; the constructor, createFromParcel
     * and newArray sites share this handle.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException e) {
                // Lookup failures become LinkageErrors through Linkage.failure, so get() can
                // rethrow them without a throws clause.
                linked = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linked = Linkage.keep(1, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Matches the five arguments passed to each Linkage.site call that uses this handle: the
     * lookup, the name, the call type, the target handle and an int.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(
            CallSite.class,
            MethodHandles.Lookup.class,
            String.class,
            MethodType.class,
            MethodHandle.class,
            int.class);
    }

    /**
     * The single parameter is the receiver, because the target handle from findSpecial takes the
     * instance first.
     */
    private static MethodType constructorType() {
        return MethodType.methodType(void.class, SearchableInfo$ActionKeyInfo$1.class);
    }

    /**
     * findSpecial with this class as its own special caller reaches the private method directly.
     * The handle's type becomes (SearchableInfo$ActionKeyInfo$1)void, the receiver added in front
     * of ()void, and that equals constructorType().
     */
    private static MethodHandle constructorHandle() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2,
                        MethodHandles.lookup().findSpecial(SearchableInfo$ActionKeyInfo$1.class,
                                "$$robo$$android_app_SearchableInfo_ActionKeyInfo_1$__constructor__",
                                noArgsVoidType(), SearchableInfo$ActionKeyInfo$1.class),
                        null);
            } catch (ReflectiveOperationException e) {
                // For example, an IllegalAccessException from findSpecial is cached as an
                // IllegalAccessError carrying the same message.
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
     * Uses cells 3 and 4 in the same lazy resolve, cache and invoke pattern as callConstructor.
     */
    private static SearchableInfo.ActionKeyInfo callCreateFromParcel(SearchableInfo$ActionKeyInfo$1 callingClass, Parcel parcel) {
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
            // The cast is part of the exact call type, so it must stay
            // SearchableInfo.ActionKeyInfo to match createFromParcelType() when invokeExact runs.
            return (SearchableInfo.ActionKeyInfo) ((CallSite) linked.get()).getTarget().invokeExact(callingClass, parcel);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType createFromParcelType() {
        return MethodType.methodType(
            SearchableInfo.ActionKeyInfo.class, SearchableInfo$ActionKeyInfo$1.class, Parcel.class);
    }

    /**
     * The resulting handle has type (SearchableInfo$ActionKeyInfo$1,
     * Parcel)SearchableInfo.ActionKeyInfo: parcelToKeyInfoType() with the receiver added in front.
     */
    private static MethodHandle createFromParcelHandle() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4,
                        MethodHandles.lookup().findSpecial(SearchableInfo$ActionKeyInfo$1.class,
                                "$$robo$$android_app_SearchableInfo_ActionKeyInfo_1$createFromParcel",
                                parcelToKeyInfoType(), SearchableInfo$ActionKeyInfo$1.class),
                        null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage.keep(4, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linked = Linkage.keep(4, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType parcelToKeyInfoType() {
        return MethodType.methodType(SearchableInfo.ActionKeyInfo.class, Parcel.class);
    }

    /**
     * Uses cells 5 and 6. The int is passed unboxed, so the exact type
     * (SearchableInfo$ActionKeyInfo$1, int)SearchableInfo.ActionKeyInfo[] must keep int.
     */
    private static SearchableInfo.ActionKeyInfo[] callNewArray(SearchableInfo$ActionKeyInfo$1 callingClass, int size) {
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
            return (SearchableInfo.ActionKeyInfo[]) ((CallSite) linked.get()).getTarget().invokeExact(callingClass, size);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType newArrayType() {
        return MethodType.methodType(
            SearchableInfo.ActionKeyInfo[].class, SearchableInfo$ActionKeyInfo$1.class, int.class);
    }

    private static MethodHandle newArrayHandle() {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6,
                        MethodHandles.lookup().findSpecial(SearchableInfo$ActionKeyInfo$1.class,
                                "$$robo$$android_app_SearchableInfo_ActionKeyInfo_1$newArray", intToArrayType(),
                                SearchableInfo$ActionKeyInfo$1.class),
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
        return MethodType.methodType(SearchableInfo.ActionKeyInfo[].class, int.class);
    }

    /**
     * Built with bootstrapInit, which takes only the lookup, name and type, so unlike the other
     * sites it gets no target handle. Its target maps the instance to the Object stored in
     * __robo_data__.
     */
    private static Object callInitializing(SearchableInfo$ActionKeyInfo$1 callingClass) {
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
     * Cell 8 is first needed during the first construction of any instance, because $$robo$init
     * runs inside the constructor.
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

    /**
     * Three parameters, matching the three arguments that callInitializing passes to Linkage.site.
     */
    private static MethodType bootstrapInitType() {
        return MethodType.methodType(
            CallSite.class,
            MethodHandles.Lookup.class,
            String.class,
            MethodType.class);
    }

    private static MethodType initType() {
        return MethodType.methodType(Object.class, SearchableInfo$ActionKeyInfo$1.class);
    }

    // Caches each resolved call site or handle, or the error raised while resolving it.
    private static final class Linkage {
        /**
         * The two fields are never both meaningful: each keep call in this class passes either a
         * value with a null error, or a null value with an error.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet writes only into an empty slot, so the first stored entry is final and
         * every caller, including a losing racer, gets that same entry back.
         */
        static Linkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        /**
         * Returns the cached value, or throws the cached error each time; a cell that failed stays
         * failed.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * args[2] is the requested MethodType, because args follow the bootstrap parameter order.
         * A returned site that is not a CallSite, or whose target type differs, is rejected before
         * it can be cached.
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
                // Errors propagate as they are; every other Throwable, including the
                // ClassCastException and WrongMethodTypeException above, becomes a
                // BootstrapMethodError, a LinkageError that the callers store in the cell.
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
         * Maps a reflective lookup failure to a LinkageError. IllegalAccessException,
         * NoSuchMethodException and NoSuchFieldException each get their Error counterpart, and any
         * other type gets IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            // An existing LinkageError cause is reused as it is, so its original type and stack
            // trace survive.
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
            // The cause is the exception's own cause when it has one, and otherwise the exception
            // itself, so the reflective detail is not lost.
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        /**
         * T is erased, so the cast does nothing at run time and t is thrown as it is, letting
         * checked exceptions through without declaring or wrapping them.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }

        /**
         * Slots 0 to 8 in order: constructor site, bootstrap handle, constructor target,
         * createFromParcel site, createFromParcel target, newArray site, newArray target,
         * initializing site and bootstrapInit handle. The array is shared by all instances.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(9);
    }
}
