/*
 * Wraps a ScheduledExecutorService so that tasks given to either wrapTask hook come back as the
 * result of Callables.threadRenaming, built from the task and the nameSupplier kept at
 * construction. Construction, wrapping and per-instance setup do not run inline. Each goes through
 * a Robolectric call site that a static helper links once with InvokeDynamicSupport, stores in a
 * Linkage cell and then invokes. Each site gets a handle to a private $$robo$$ method holding the
 * real body, though the code actually run is the target the bootstrap returns. The cells are
 * static, so all instances share the first linked site or cached error.
 */
package android.media.internal.guava_common.util.concurrent;

import android.media.internal.guava_common.base.Supplier;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class MoreExecutors$4 extends WrappingScheduledExecutorService implements ShadowedObject {

    /**
     * Filled once by the init call site during $$robo$init and returned unchanged by
     * $$robo$getData.
     */
    public Object __robo_data__;

    /**
     * The supplier that both private wrapTask bodies hand to Callables.threadRenaming; only the
     * constructor assigns it.
     */
    Supplier nameSupplier;

    /**
     * Target that constructorHandle finds by name with findSpecial, so renaming it or changing its
     * (ScheduledExecutorService, Supplier) parameters breaks linking of cell 2.
     */
    private void $$robo$$android_media_internal_guava_common_util_concurrent_MoreExecutors_4$__constructor__(ScheduledExecutorService delegate, Supplier supplier) {
    }

    /**
     * Reached by the Callable call site via wrapCallableHandle; it returns the wrapper
     * Callables.threadRenaming builds from the task and nameSupplier.
     */
    private final <T> Callable<T> $$robo$$android_media_internal_guava_common_util_concurrent_MoreExecutors_4$wrapTask(Callable<T> callable) {
        return Callables.threadRenaming(callable, this.nameSupplier);
    }

    /**
     * Has the same name as the Callable body, so wrapRunnableHandle picks it out only by the
     * Runnable parameter type.
     */
    private final Runnable $$robo$$android_media_internal_guava_common_util_concurrent_MoreExecutors_4$wrapTask(Runnable command) {
        return Callables.threadRenaming(command, this.nameSupplier);
    }

    /**
     * Passes both arguments straight to the private hook.
     */
    private void __constructor__(ScheduledExecutorService service, Supplier supplier) {
        $$robo$$android_media_internal_guava_common_util_concurrent_MoreExecutors_4$__constructor__(service, supplier);
    }

    /**
     * nameSupplier is set before the superclass receives the delegate, $$robo$init then sets
     * __robo_data__, and the constructor call site runs last, so its target sees a fully set field
     * and the per-instance data.
     */
    MoreExecutors$4(ScheduledExecutorService service, Supplier supplier) {
        this.nameSupplier = supplier;
        super(service);
        this.$$robo$init();
        MoreExecutors$4.constructorSite(this, service, supplier);
    }

    /**
     * Delegates to the cell 3 call site; wrapCallableSite casts whatever its target returns to
     * Callable.
     */
    @Override // android.media.internal.guava_common.util.concurrent.WrappingScheduledExecutorService
    protected <T> Callable<T> wrapTask(Callable<T> callable) {
        return MoreExecutors$4.wrapCallableSite(this, callable);
    }

    /**
     * Delegates Runnable tasks to the cell 5 call site in the same way.
     */
    @Override // android.media.internal.guava_common.util.concurrent.WrappingScheduledExecutorService
    protected Runnable wrapTask(Runnable runnable) {
        return MoreExecutors$4.wrapRunnableSite(this, runnable);
    }

    /**
     * Calling this again once __robo_data__ is set does nothing, so the init site runs only while
     * the field is still null.
     */
    protected void $$robo$init() {
        if (this.__robo_data__ == null) {
            this.__robo_data__ = MoreExecutors$4.initSite(this);
        }
    }

    @Override
    public Object $$robo$getData() {
        return this.__robo_data__;
    }

    /**
     * On first use it links cell 0 through bootstrap with the name __constructor__, the type
     * (MoreExecutors$4, ScheduledExecutorService, Supplier)void, the private hook's handle and 0,
     * then invokes the site's target with the instance, service and supplier.
     */
    private static void constructorSite(MoreExecutors$4 instance, ScheduledExecutorService service, Supplier supplier) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(MoreExecutors$4.bootstrapHandle(), MethodHandles.lookup(), "__constructor__", MoreExecutors$4.constructorType(), MoreExecutors$4.constructorHandle(), 0), null);
            } catch (LinkageError error) {
                // Caching the LinkageError means every later construction rethrows the same error
                // instead of trying to link again; other Errors are not caught and leave cell 0
                // empty.
                linked = Linkage.keep(0, null, error);
            }
        }

        // invokeExact fails unless the static types match the site type exactly; whatever it
        // throws, including a cached error from get, passes out unchanged through pass.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance, service, supplier);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 holds the handle to InvokeDynamicSupport.bootstrap that the constructor, Callable and
     * Runnable sites all link through.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", MoreExecutors$4.bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // failure converts the lookup exception to a LinkageError; an
                // IllegalAccessException with no cause, for example, becomes an IllegalAccessError
                // caused by it.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }

        // When the lookup failed, the stored error is thrown here instead of a handle being
        // returned.
        return (MethodHandle) linked.get();
    }

    /**
     * findStatic only resolves a method whose signature equals this type exactly.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, int.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType constructorType() {
        Class<?>[] parameters = {MoreExecutors$4.class, ScheduledExecutorService.class, Supplier.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * findSpecial called from this class yields a non-virtual handle to the private hook, with the
     * receiver added in front: (MoreExecutors$4, ScheduledExecutorService, Supplier)void, the same
     * as constructorType.
     */
    private static MethodHandle constructorHandle() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, MethodHandles.lookup().findSpecial(MoreExecutors$4.class, "$$robo$$android_media_internal_guava_common_util_concurrent_MoreExecutors_4$__constructor__", MoreExecutors$4.constructorTargetType(), MoreExecutors$4.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(2, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    private static MethodType constructorTargetType() {
        Class<?>[] parameters = {ScheduledExecutorService.class, Supplier.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Links cell 3 with the name wrapTask and the type (MoreExecutors$4, Callable)Callable, then
     * returns its target's result for this instance and task.
     */
    private static Callable wrapCallableSite(MoreExecutors$4 instance, Callable callable) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(MoreExecutors$4.bootstrapHandle(), MethodHandles.lookup(), "wrapTask", MoreExecutors$4.wrapCallableType(), MoreExecutors$4.wrapCallableHandle(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }

        try {
            return (Callable) ((CallSite) linked.get()).getTarget().invokeExact(instance, callable);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType wrapCallableType() {
        Class<?>[] parameters = {MoreExecutors$4.class, Callable.class};
        return MethodType.methodType(Callable.class, parameters);
    }

    /**
     * Cell 4 holds the private Callable body's handle; with the receiver added its type matches
     * wrapCallableType.
     */
    private static MethodHandle wrapCallableHandle() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, MethodHandles.lookup().findSpecial(MoreExecutors$4.class, "$$robo$$android_media_internal_guava_common_util_concurrent_MoreExecutors_4$wrapTask", MoreExecutors$4.wrapCallableTargetType(), MoreExecutors$4.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(4, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    private static MethodType wrapCallableTargetType() {
        Class<?>[] parameters = {Callable.class};
        return MethodType.methodType(Callable.class, parameters);
    }

    /**
     * Mirrors wrapCallableSite with cells 5 and 6 and the type (MoreExecutors$4,
     * Runnable)Runnable.
     */
    private static Runnable wrapRunnableSite(MoreExecutors$4 instance, Runnable runnable) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(MoreExecutors$4.bootstrapHandle(), MethodHandles.lookup(), "wrapTask", MoreExecutors$4.wrapRunnableType(), MoreExecutors$4.wrapRunnableHandle(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }

        try {
            return (Runnable) ((CallSite) linked.get()).getTarget().invokeExact(instance, runnable);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType wrapRunnableType() {
        Class<?>[] parameters = {MoreExecutors$4.class, Runnable.class};
        return MethodType.methodType(Runnable.class, parameters);
    }

    /**
     * Cell 6 holds the private Runnable body's handle; with the receiver added its type matches
     * wrapRunnableType.
     */
    private static MethodHandle wrapRunnableHandle() {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, MethodHandles.lookup().findSpecial(MoreExecutors$4.class, "$$robo$$android_media_internal_guava_common_util_concurrent_MoreExecutors_4$wrapTask", MoreExecutors$4.wrapRunnableTargetType(), MoreExecutors$4.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(6, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    private static MethodType wrapRunnableTargetType() {
        Class<?>[] parameters = {Runnable.class};
        return MethodType.methodType(Runnable.class, parameters);
    }

    /**
     * Links with bootstrapInit instead of bootstrap, passing only the lookup, the name
     * initializing and the type (MoreExecutors$4)Object, with no target handle.
     */
    private static Object initSite(MoreExecutors$4 instance) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(MoreExecutors$4.initBootstrapHandle(), MethodHandles.lookup(), "initializing", MoreExecutors$4.initType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }

        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 8 holds the handle to bootstrapInit; a lookup failure is cached just as in
     * bootstrapHandle.
     */
    private static MethodHandle initBootstrapHandle() {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", MoreExecutors$4.initBootstrapType()), null);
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

    private static MethodType initType() {
        Class<?>[] parameters = {MoreExecutors$4.class};
        return MethodType.methodType(Object.class, parameters);
    }

    // Caches each linked call site or method handle, or the error that linking it raised, in its own cell.
    private static final class Linkage {
        /**
         * Nine static slots shared by all instances: 0 constructor site, 1 bootstrap handle, 2
         * constructor hook handle, 3 and 4 the Callable site and handle, 5 and 6 the Runnable site
         * and handle, 7 the init site, 8 the init bootstrap handle.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(9);
        /**
         * Callers of keep set either value with a null error, or error with a null value.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        // The first result stored in a cell wins.
        static Linkage keep(int cell, Object value, LinkageError error) {
            // When two threads link the same cell at once, only the first compare-and-set
            // succeeds; the loser gets the winner's Linkage back, and its own result is discarded.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // Once a cell holds an error, every later get throws that same error instance.
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap and insists on a CallSite whose target type equals arguments[2],
         * the MethodType each caller supplies after the lookup and name. An Error is rethrown as
         * it stands. Any other throwable, including the ClassCastException or
         * WrongMethodTypeException raised here, becomes a BootstrapMethodError, which callers
         * catch as a LinkageError and cache.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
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

        /**
         * Rejects a bootstrap with fewer than two parameters or without a leading Lookup, then
         * converts its result to the class in arguments[2] through an identity handle of that
         * class. Errors are handled the same way as in site.
         */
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
         * A LinkageError cause is returned directly. Otherwise the message is kept in the matching
         * error: NoSuchMethodError for NoSuchMethodException, NoSuchFieldError for
         * NoSuchFieldException, IllegalAccessError for IllegalAccessException, and
         * IncompatibleClassChangeError for any other.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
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
            // The new error's cause is the exception's cause if there is one, otherwise the
            // exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        // Rethrows any throwable without declaring it.
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // Because T is erased, this throws the original throwable unchanged; declaring a
            // RuntimeException return lets callers write throw pass(...) to end the branch.
            throw (T) thrown;
        }
    }
}
