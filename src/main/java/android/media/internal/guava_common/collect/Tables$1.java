/*
 * Wraps a map in Collections.unmodifiableMap as a Function. The constructor and apply do not call
 * their bodies directly: they go through call sites that Robolectric's InvokeDynamicSupport
 * bootstrap methods build, and each site is given a special handle to the matching $$robo$$
 * method. Before the constructor site runs, $$robo$init fills __robo_data__ through a separate
 * bootstrapInit site. Each site and handle is linked on first use and cached in one of seven
 * static Linkage cells. A linking error is cached the same way and rethrown on every later use.
 */
package android.media.internal.guava_common.collect;

import android.media.internal.guava_common.base.Function;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

/**
 * Function that returns a read-only view of its input; as a ShadowedObject it exposes
 * __robo_data__ through $$robo$getData.
 */
public class Tables$1 implements Function<Map<Object, Object>, Map<Object, Object>>, ShadowedObject {

    /**
     * Empty body passed to the bootstrap as the constructor site's default target.
     */
    private void $$robo$$android_media_internal_guava_common_collect_Tables_1$__constructor__() {
    }

    /**
     * Body passed as apply's default target. The view reads through to backingMap, so later
     * changes to backingMap show in it, while writes through the view throw
     * UnsupportedOperationException.
     */
    private final Map<Object, Object> $$robo$$android_media_internal_guava_common_collect_Tables_1$apply(Map<Object, Object> backingMap) {
        return Collections.unmodifiableMap(backingMap);
    }

    private void __constructor__() {
        $$robo$$android_media_internal_guava_common_collect_Tables_1$__constructor__();
    }

    /**
     * __robo_data__ is filled before the constructor call site runs, so whatever target is linked
     * sees an instance that is already initialized.
     */
    Tables$1() {
        $$robo$init();
        invokeConstructor(this);
    }

    @Override
    public Map<Object, Object> apply(Map<Object, Object> input) {
        // Each call goes through the apply call site, and the bootstrap decides what target runs.
        return invokeApply(this, input);
    }

    /**
     * Per-instance data returned by the initializing call site; it stays null until $$robo$init
     * succeeds.
     */
    public Object __robo_data__;

    protected void $$robo$init() {
        // The null check makes init run at most once per instance; if the site returns null, the
        // next call tries again.
        if (__robo_data__ == null) {
            __robo_data__ = invokeInitializing(this);
        }
    }

    public Object $$robo$getData() {
        return __robo_data__;
    }

    // Emulated invokedynamic call sites, linked lazily through Robolectric's bootstrap methods.
    private static void invokeConstructor(Tables$1 self) {
        // Cell 0 holds the constructor call site. Two threads may both link it, but keep stores
        // only the first result, so every caller ends up using the same site.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The bootstrap gets lookup, name, site type, the default handle and 0, and site
                // checks that the returned target has type (Tables$1)void.
                linked = Linkage.keep(0,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorSiteType(),
                                constructorHandle(), 0),
                        null);
            } catch (LinkageError error) {
                // A failed link is cached as an error, so every later construction rethrows that
                // same error without trying to link again.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(self);
        } catch (Throwable thrown) {
            // pass rethrows the target's throwable unchanged, checked ones included, so callers
            // see exactly what the target threw.
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 holds the handle to InvokeDynamicSupport.bootstrap, which the constructor and
        // apply sites share.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // A lookup exception is turned into the matching LinkageError before caching; a
                // missing method, for example, becomes NoSuchMethodError.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // These types must match bootstrap's declared signature exactly, or findStatic fails with
        // NoSuchMethodException.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class,
                int.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType constructorSiteType() {
        Class<?>[] parameters = {Tables$1.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static MethodHandle constructorHandle() {
        // Cell 2: findSpecial binds to this class's own private body, so no virtual dispatch
        // happens.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2,
                        MethodHandles.lookup()
                        .findSpecial(Tables$1.class,
                        "$$robo$$android_media_internal_guava_common_collect_Tables_1$__constructor__",
                        constructorType(), Tables$1.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(2, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType constructorType() {
        // The list is empty because findSpecial adds the receiver, which gives (Tables$1)void, the
        // same as constructorSiteType.
        Class<?>[] parameters = {};
        return MethodType.methodType(void.class, parameters);
    }

    private static Map invokeApply(Tables$1 self, Map map) {
        // Cell 3 holds the apply site, linked the same way as the constructor site, with type
        // (Tables$1, Map)Map.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "apply", applySiteType(),
                                applyHandle(), 0),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            // The (Map) cast sets the return type that invokeExact checks; without it the call
            // would expect Object and fail with WrongMethodTypeException.
            return (Map) ((CallSite) linked.get()).getTarget().invokeExact(self, map);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType applySiteType() {
        Class<?>[] parameters = {Tables$1.class, Map.class};
        return MethodType.methodType(Map.class, parameters);
    }

    private static MethodHandle applyHandle() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4,
                        MethodHandles.lookup()
                        .findSpecial(Tables$1.class,
                        "$$robo$$android_media_internal_guava_common_collect_Tables_1$apply", applyType(),
                        Tables$1.class),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(4, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType applyType() {
        Class<?>[] parameters = {Map.class};
        return MethodType.methodType(Map.class, parameters);
    }

    private static Object invokeInitializing(Tables$1 self) {
        // Cell 5 holds the initializing site. bootstrapInit takes only lookup, name and type, so
        // no default handle is passed.
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5,
                        Linkage.site(initBootstrapHandle(), MethodHandles.lookup(), "initializing",
                                initializingSiteType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            // The (Object) cast keeps the expected return type at Object, as initializingSiteType
            // requires.
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(self);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle initBootstrapHandle() {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6,
                        MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit",
                                initBootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(6, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType initBootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType initializingSiteType() {
        Class<?>[] parameters = {Tables$1.class};
        return MethodType.methodType(Object.class, parameters);
    }

    // Caches each linked call site or handle, or the error raised while linking it.
    private static final class Linkage {
        /**
         * Seven cells, indexes 0 to 6; each is written once, while it is still null, and never
         * changes afterwards.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet keeps the first stored result. A thread that loses the race drops its
            // own result and returns the winner's, even when one of the two is an error and the
            // other a value.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                // The cached error object itself is rethrown, so every failure for a cell shares
                // one error.
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                // The bootstrap must return a CallSite whose target type equals the site type in
                // arguments[2]; otherwise the exception is wrapped below.
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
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
                // The bootstrap needs at least two parameters with Lookup first. Its result then
                // passes through an identity handle for the class in arguments[2], which converts
                // it to that type or throws ClassCastException.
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

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A cause that is already a LinkageError is returned as it is; otherwise the
            // exception's type picks the error, and IncompatibleClassChangeError is used for any
            // other type.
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
            // The cause is the exception's own cause when it has one, else the exception itself,
            // so the first stack trace stays reachable.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        // Rethrows any throwable without declaring it.
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // T is inferred as RuntimeException where this is called, so checked throwables escape
            // without a throws clause; the return type only lets callers write throw pass(...).
            throw (T) thrown;
        }
    }
}
