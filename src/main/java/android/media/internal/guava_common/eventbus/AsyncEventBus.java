/*
 * Builds an EventBus subclass whose constructors pass an executor, a name or "default", the
 * Dispatcher.legacyAsync() dispatcher and an exception handler to EventBus, and then hand control
 * to call sites built by Robolectric's InvokeDynamicSupport. Each argument-taking constructor runs
 * the superclass constructor, then $$robo$init to fill __robo_data__ once from an "initializing"
 * call site, then its own "__constructor__" call site. Call sites and method handles are built on
 * first use and kept in the nine slots of Linkage.cells. Every caller then uses the first value
 * stored in a slot, and a linkage failure stored there is rethrown to each later caller.
 */
package android.media.internal.guava_common.eventbus;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

@ElementTypesAreNonnullByDefault
public class AsyncEventBus extends EventBus implements ShadowedObject {
    /**
     * Links slot 0 on first use. A LinkageError rethrown by bootstrapHandle() or
     * constructorHandle1() from their own cached failures is also caught here and cached in slot
     * 0.
     */
    private static void constructorSite1(AsyncEventBus self, String identifier, Executor executor) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType1(), constructorHandle1(), 0),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        // invokeExact needs the exact type (AsyncEventBus, String, Executor)void; the statement
        // form gives the void return, matching constructorType1().
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(self, identifier, executor);
        } catch (Throwable t) {
            // pass rethrows the throwable unchanged, so checked exceptions from the target reach
            // the caller undeclared.
            throw Linkage.pass(t);
        }
    }

    /**
     * Shared by all three constructor sites through slot 1, so the bootstrap method is looked up
     * once and reused.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // If the lookup failed, get() throws the stored LinkageError instead of returning null.
        return (MethodHandle) linked.get();
    }

    /**
     * Matches bootstrap(Lookup, String, MethodType, MethodHandle, int) returning CallSite; the
     * trailing 0 passed by each site fills the int.
     */
    private static MethodType bootstrapType() {
        Class<?>[] classArr = {MethodHandles.Lookup.class, String.class, MethodType.class,
                MethodHandle.class, Integer.TYPE};
        return MethodType.methodType(CallSite.class, classArr);
    }

    private static MethodType constructorType1() {
        Class<?>[] classArr = {AsyncEventBus.class, String.class, Executor.class};
        return MethodType.methodType(Void.TYPE, classArr);
    }

    /**
     * findSpecial prepends the receiver, so the handle for the (String, Executor)void target has
     * type (AsyncEventBus, String, Executor)void, the same as constructorType1().
     */
    private static MethodHandle constructorHandle1() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2,
                        MethodHandles.lookup().findSpecial(AsyncEventBus.class,
                                "$$robo$$android_media_internal_guava_common_eventbus_AsyncEventBus$__constructor__",
                                constructorTargetType1(), AsyncEventBus.class), null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage.keep(2, null, Linkage.failure(e));
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Excludes the receiver; findSpecial adds it back.
     */
    private static MethodType constructorTargetType1() {
        Class<?>[] classArr = {String.class, Executor.class};
        return MethodType.methodType(Void.TYPE, classArr);
    }

    /**
     * Same pattern as constructorSite1, using slot 3 for the site and slot 4 for the handle.
     */
    private static void constructorSite2(AsyncEventBus self, Executor eventExecutor, SubscriberExceptionHandler subscriberExceptionHandler) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType2(), constructorHandle2(), 0),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(self, eventExecutor, subscriberExceptionHandler);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType constructorType2() {
        Class<?>[] classArr = {AsyncEventBus.class, Executor.class, SubscriberExceptionHandler.class};
        return MethodType.methodType(Void.TYPE, classArr);
    }

    private static MethodHandle constructorHandle2() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4,
                        MethodHandles.lookup().findSpecial(AsyncEventBus.class,
                                "$$robo$$android_media_internal_guava_common_eventbus_AsyncEventBus$__constructor__",
                                constructorTargetType2(), AsyncEventBus.class), null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage.keep(4, null, Linkage.failure(e));
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType constructorTargetType2() {
        Class<?>[] classArr = {Executor.class, SubscriberExceptionHandler.class};
        return MethodType.methodType(Void.TYPE, classArr);
    }

    /**
     * Same pattern again, using slots 5 and 6, for the executor-only constructor.
     */
    private static void constructorSite3(AsyncEventBus self, Executor executor) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType3(), constructorHandle3(), 0),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(self, executor);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType constructorType3() {
        Class<?>[] classArr = {AsyncEventBus.class, Executor.class};
        return MethodType.methodType(Void.TYPE, classArr);
    }

    private static MethodHandle constructorHandle3() {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6,
                        MethodHandles.lookup().findSpecial(AsyncEventBus.class,
                                "$$robo$$android_media_internal_guava_common_eventbus_AsyncEventBus$__constructor__",
                                constructorTargetType3(), AsyncEventBus.class), null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage.keep(6, null, Linkage.failure(e));
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType constructorTargetType3() {
        Class<?>[] classArr = {Executor.class};
        return MethodType.methodType(Void.TYPE, classArr);
    }

    /**
     * Empty-bodied targets whose handles are passed to the bootstrap; the three overloads differ
     * only in parameters, which findSpecial uses to pick one.
     */
    private void $$robo$$android_media_internal_guava_common_eventbus_AsyncEventBus$__constructor__(
            String identifier, Executor eventExecutor) {
    }

    private void $$robo$$android_media_internal_guava_common_eventbus_AsyncEventBus$__constructor__(
            Executor eventExecutor, SubscriberExceptionHandler subscriberExceptionHandler) {
    }

    private void $$robo$$android_media_internal_guava_common_eventbus_AsyncEventBus$__constructor__(
            Executor executor) {
    }

    /**
     * Forwards to the empty-bodied method with the same parameters.
     */
    private void __constructor__(String identifier, Executor eventExecutor) {
        $$robo$$android_media_internal_guava_common_eventbus_AsyncEventBus$__constructor__(
                identifier, eventExecutor);
    }

    public AsyncEventBus(String identifier, Executor eventExecutor) {
        // Uses the caller's identifier and EventBus.LoggingHandler.INSTANCE as the exception
        // handler.
        super(identifier, eventExecutor, Dispatcher.legacyAsync(), EventBus.LoggingHandler.INSTANCE);
        // Must run before the constructor site so __robo_data__ is set when the bootstrap's target
        // runs.
        $$robo$init();
        constructorSite1(this, identifier, eventExecutor);
    }

    private void __constructor__(Executor eventExecutor,
            SubscriberExceptionHandler subscriberExceptionHandler) {
        $$robo$$android_media_internal_guava_common_eventbus_AsyncEventBus$__constructor__(
                eventExecutor, subscriberExceptionHandler);
    }

    public AsyncEventBus(Executor eventExecutor,
            SubscriberExceptionHandler subscriberExceptionHandler) {
        // Names the bus "default" and uses the caller's handler in place of the logging handler.
        super("default", eventExecutor, Dispatcher.legacyAsync(), subscriberExceptionHandler);
        $$robo$init();
        constructorSite2(this, eventExecutor, subscriberExceptionHandler);
    }

    private void __constructor__(Executor executor) {
        $$robo$$android_media_internal_guava_common_eventbus_AsyncEventBus$__constructor__(
                executor);
    }

    public AsyncEventBus(Executor executor) {
        // Names the bus "default" and uses EventBus.LoggingHandler.INSTANCE.
        super("default", executor, Dispatcher.legacyAsync(), EventBus.LoggingHandler.INSTANCE);
        $$robo$init();
        constructorSite3(this, executor);
    }

    /**
     * Only sets __robo_data__; no constructor call site runs for this constructor.
     */
    public AsyncEventBus() {
        $$robo$init();
    }

    /**
     * Holds the value from the "initializing" call site; $$robo$getData returns it.
     */
    public Object __robo_data__;

    // Lazily linked call sites and method handles, one cell each; a linkage failure is kept and rethrown.
    private static final class Linkage {
        /**
         * Slots 0–8, one per site or handle: 0, 3 and 5 hold constructor sites, 2, 4 and 6 their
         * handles, 1 and 8 the bootstrap handles, 7 the init site.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(9);
        /**
         * Exactly one of value and error is meaningful: keep is called either with a value and a
         * null error or with a null value and an error.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value2, LinkageError error2) {
            this.value = value2;
            this.error = error2;
        }

        /**
         * compareAndSet from null means the first Linkage stored wins. A thread that loses a race
         * gets the winner's entry back, so all threads share one value or one failure.
         */
        static Linkage keep(int index, Object value2, LinkageError error2) {
            cells.compareAndSet(index, null, new Linkage(value2, error2));
            return cells.get(index);
        }

        /**
         * Rethrows the cached failure on every call, so a failed link is never retried.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Calls the bootstrap with (lookup, name, type, ...), so args[2] is the MethodType the
         * site must have; a result that is not a CallSite, or has another target type, is
         * rejected.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (((CallSite) result).getTarget().type().equals(args[2])) {
                    return result;
                } else {
                    throw new WrongMethodTypeException();
                }
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Runs a bootstrap that returns a plain value rather than a call site, and converts it to
         * the class in args[2].
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                // Requires at least two bootstrap parameters with Lookup first; otherwise the
                // bootstrap fails without being invoked.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type()
                        .parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // identity(type).invoke adapts the bootstrap's result to args[2], casting or
                // unboxing as invoke allows.
                return MethodHandles.identity((Class<?>) args[2])
                        .invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Turns a reflective lookup failure into the LinkageError that a failed link would throw,
         * so it can be cached and rethrown by get().
         */
        static LinkageError failure(ReflectiveOperationException e) {
            LinkageError linkageError;
            // A LinkageError cause is returned as it is, without wrapping.
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            // IncompatibleClassChangeError is the fallback; the checks below replace it for
            // access, method and field failures. For example, a NoSuchMethodException becomes a
            // NoSuchMethodError with the same message.
            LinkageError error2 = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                error2 = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                error2 = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(e.getMessage());
            } else {
                linkageError = error2;
            }
            // Chains the root cause when there is one, else the reflective exception itself.
            linkageError.initCause(e.getCause() == null ? e : e.getCause());
            return linkageError;
        }

        // Rethrows any throwable without declaring it as checked.
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            // The unchecked cast is erased, so t is thrown as it is. The RuntimeException return
            // type lets callers write "throw pass(t)" and still end the method, though it never
            // returns.
            throw (T) t;
        }
    }

    /**
     * The null check keeps the first value, so a repeated call does not run the init site again.
     */
    protected void $$robo$init() {
        if (this.__robo_data__ == null) {
            this.__robo_data__ = initSite(this);
        }
    }

    @Override // org.robolectric.internal.bytecode.ShadowedObject
    public Object $$robo$getData() {
        return this.__robo_data__;
    }

    /**
     * Links slot 7 through the bootstrapInit handle in slot 8; a failure in either is cached here.
     */
    private static Object initSite(AsyncEventBus self) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7,
                        Linkage.site(initBootstrapHandle(), MethodHandles.lookup(), "initializing", initSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            // The (Object) cast makes the call's type (AsyncEventBus)Object, exactly matching
            // initSiteType().
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(self);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Same lazy pattern as bootstrapHandle, but for bootstrapInit, whose signature lacks the
     * handle and int parameters.
     */
    private static MethodHandle initBootstrapHandle() {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8,
                        MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", initBootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage.keep(8, null, Linkage.failure(e));
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType initBootstrapType() {
        Class<?>[] classArr = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, classArr);
    }

    /**
     * One receiver parameter and an Object result, which becomes __robo_data__.
     */
    private static MethodType initSiteType() {
        Class<?>[] classArr = {AsyncEventBus.class};
        return MethodType.methodType(Object.class, classArr);
    }
}
