/*
 * Gives the abstract Range base type its Robolectric per-object data and routes its empty
 * constructor body through a call site. The constructor first stores data via $$robo$init, then
 * calls invokeConstructor, which links a call site through InvokeDynamicSupport.bootstrap with a
 * handle to the renamed private constructor body and invokes it with the new object. Five Linkage
 * slots cache the two call sites, the two bootstrap handles and the constructor handle; each is
 * resolved once and shared, failures included. Linking is lazy, so none of it happens until the
 * first instance is built.
 */
package android.media.internal.guava_common.collect;

import android.media.internal.guava_common.annotations.GwtCompatible;

import java.io.Serializable;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

@GwtCompatible(emulated = true)
@SuppressWarnings("rawtypes")
public abstract class RangeGwtSerializationDependencies<C extends Comparable> implements Serializable, ShadowedObject {
    /**
     * Set once by $$robo$init and handed out by $$robo$getData.
     */
    public Object __robo_data__;

    /**
     * The real constructor body, empty here; constructorHandle points at it under this exact name.
     */
    private void $$robo$$android_media_internal_guava_common_collect_RangeGwtSerializationDependencies$__constructor__() {
    }

    private void __constructor__() {
        $$robo$$android_media_internal_guava_common_collect_RangeGwtSerializationDependencies$__constructor__();
    }

    RangeGwtSerializationDependencies() {
        // Runs before invokeConstructor, so __robo_data__ is already set when the constructor call
        // site is invoked.
        $$robo$init();
        invokeConstructor(this);
    }

    protected void $$robo$init() {
        if (__robo_data__ == null) {
            __robo_data__ = initData(this);
        }
    }

    public Object $$robo$getData() {
        return __robo_data__;
    }

    private static void invokeConstructor(RangeGwtSerializationDependencies target) {
        // Slot 0 caches the constructor call site or the error raised while linking it.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The bootstrap gets the lookup, the name "__constructor__", the type
                // (RangeGwtSerializationDependencies)void, the body handle and 0. site checks the
                // target against that void type, which keeps invokeExact below valid.
                linked = Linkage.keep(0,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0),
                        null);
            } catch (LinkageError error) {
                // This also catches errors from bootstrapHandle or constructorHandle, since they
                // run while the arguments are built; the error is then cached here as well as in
                // their own slots.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            // pass rethrows the throwable unchanged, checked ones included.
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 caches the handle to InvokeDynamicSupport.bootstrap, or the error from finding
        // it.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // failure turns the reflective exception into the matching LinkageError before it
                // is cached.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Must match bootstrap's signature exactly; findStatic fails with NoSuchMethodException
        // otherwise.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class,
                int.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType constructorType() {
        Class<?>[] parameters = {RangeGwtSerializationDependencies.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static MethodHandle constructorHandle() {
        // Slot 2 caches a handle to the renamed constructor body, typed
        // (RangeGwtSerializationDependencies)void once the receiver is added.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2,
                        MethodHandles.lookup()
                        .findSpecial(RangeGwtSerializationDependencies.class,
                        "$$robo$$android_media_internal_guava_common_collect_RangeGwtSerializationDependencies$__constructor__",
                        noArgVoidType(), RangeGwtSerializationDependencies.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(2, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType noArgVoidType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(void.class, parameters);
    }

    private static Object initData(RangeGwtSerializationDependencies target) {
        // Slot 3 caches the instance-data call site, kept apart from slot 0 so that each site is
        // linked once.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                // The "initializing" bootstrap takes only lookup, name and type; site checks that
                // the target is (RangeGwtSerializationDependencies)Object.
                linked = Linkage.keep(3, Linkage.site(bootstrapInitHandle(), MethodHandles.lookup(), "initializing", initDataType()),
                        null);
            } catch (LinkageError error) {
                // A failed link is cached, so each later construction rethrows the same error.
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapInitHandle() {
        // Slot 4 caches the handle to InvokeDynamicSupport.bootstrapInit.
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4,
                        MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", bootstrapInitType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(4, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapInitType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType initDataType() {
        Class<?>[] parameters = {RangeGwtSerializationDependencies.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static final class Linkage {
        /**
         * Five slots: 0 constructor site, 1 bootstrap handle, 2 constructor body handle, 3 data
         * site, 4 init bootstrap handle.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(5);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // Only the first result lands; a thread that loses the race reads back the winner's
            // entry, so all callers share one outcome.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A cached failure is rethrown on every access, never replaced by a retry.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is always the requested MethodType; a different target type would
                // break the exact invoke done by callers.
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
                // The bootstrap must take at least two parameters with a Lookup first; its result
                // is then cast through identity on the class in arguments[2].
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
            // A LinkageError cause is returned as is; otherwise the exception kind picks the type,
            // e.g. IllegalAccessException becomes IllegalAccessError, and anything unmatched
            // becomes IncompatibleClassChangeError.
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
            // The new error's cause is the original cause, or the exception itself when it has
            // none.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // T is inferred as RuntimeException at each call, so checked throwables escape
            // undeclared; the return type lets callers write throw pass(...).
            throw (T) thrown;
        }
    }

}
