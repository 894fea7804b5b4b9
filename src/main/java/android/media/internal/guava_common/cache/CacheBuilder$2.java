/*
 * Supplies statistics counters: the private get body builds a new AbstractCache.SimpleStatsCounter
 * on every call. The public get and the constructor do not run their bodies directly. Each static
 * helper links a CallSite once through Robolectric's InvokeDynamicSupport.bootstrap, giving it the
 * name, the call type and a findSpecial handle to the private body, and then calls the site's
 * target with invokeExact. Sites, resolved bootstrap methods and linkage errors are kept in the
 * nested Linkage's seven static atomic cells. Construction first fills __robo_data__ through a
 * bootstrapInit site and only then runs the constructor site.
 */
package android.media.internal.guava_common.cache;

import android.media.internal.guava_common.base.Supplier;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class CacheBuilder$2 implements Supplier<AbstractCache.StatsCounter>, ShadowedObject {
    public Object __robo_data__;
    private void $$robo$$android_media_internal_guava_common_cache_CacheBuilder_2$__constructor__() {
    }
    /**
     * Builds a new counter on each call of this body, so two results from it never share counts.
     */
    private final AbstractCache.StatsCounter $$robo$$android_media_internal_guava_common_cache_CacheBuilder_2$get() {
        return new AbstractCache.SimpleStatsCounter();
    }
    private void __constructor__() {
        $$robo$$android_media_internal_guava_common_cache_CacheBuilder_2$__constructor__();
    }
    /**
     * __robo_data__ is set before the constructor site runs; if either link fails, the stored
     * LinkageError is thrown and construction fails.
     */
    CacheBuilder$2() {
        this.$$robo$init();
        invokeConstructor(this);
    }
    @Override
    public AbstractCache.StatsCounter get() {
        return invokeGet(this);
    }
    /**
     * Leaves an existing value alone; only a null field triggers the initializing call site.
     */
    protected void $$robo$init() {
        if (__robo_data__ == null) {
            __robo_data__ = invokeInit(this);
        }
    }
    public Object $$robo$getData() {
        return __robo_data__;
    }
    /**
     * Cell 0 caches the constructor site. A LinkageError raised while linking, including one
     * rethrown from bootstrapHandle, is stored in its place, so later constructions rethrow it
     * without a new attempt.
     */
    private static void invokeConstructor(final CacheBuilder$2 instance) {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", instanceVoidType(), constructorHandle(), 0), null);
            } catch (final LinkageError result) {
                linkage = Linkage.keep(0, null, result);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(instance);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Cell 1 holds InvokeDynamicSupport.bootstrap, resolved once and shared by the constructor
     * site and the get site.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
            } catch (final ReflectiveOperationException exception) {
                linkage = Linkage.keep(1, null, Linkage.failure(exception));
            } catch (final LinkageError result) {
                linkage = Linkage.keep(1, null, result);
            }
        }
        return (MethodHandle) linkage.get();
    }
    /**
     * Matches the five arguments each site() call passes: lookup, name, call type, target handle
     * and the trailing 0.
     */
    private static MethodType bootstrapType() {
        final Class<?>[] array = { MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, Integer.TYPE };
        return MethodType.methodType(CallSite.class, array);
    }
    private static MethodType instanceVoidType() {
        final Class<?>[] array = { CacheBuilder$2.class };
        return MethodType.methodType(Void.TYPE, array);
    }
    /**
     * findSpecial with this class as the caller targets the private body itself. With the receiver
     * prepended, its type (CacheBuilder$2)void equals instanceVoidType, which site() requires.
     */
    private static MethodHandle constructorHandle() {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, MethodHandles.lookup().findSpecial(CacheBuilder$2.class, "$$robo$$android_media_internal_guava_common_cache_CacheBuilder_2$__constructor__", noArgVoidType(), CacheBuilder$2.class), null);
            } catch (final ReflectiveOperationException exception) {
                linkage = Linkage.keep(2, null, Linkage.failure(exception));
            } catch (final LinkageError result) {
                linkage = Linkage.keep(2, null, result);
            }
        }
        return (MethodHandle) linkage.get();
    }
    private static MethodType noArgVoidType() {
        final Class<?>[] array = {};
        return MethodType.methodType(Void.TYPE, array);
    }
    /**
     * The cast fixes the symbolic return type of invokeExact to AbstractCache.StatsCounter, which
     * must equal instanceStatsType's return type exactly or the call throws
     * WrongMethodTypeException. Any throwable from the target is rethrown unchanged through pass.
     */
    private static AbstractCache.StatsCounter invokeGet(final CacheBuilder$2 instance) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "get", instanceStatsType(), getHandle(), 0), null);
            } catch (final LinkageError result) {
                linkage = Linkage.keep(3, null, result);
            }
        }
        try {
            return (AbstractCache.StatsCounter)((CallSite) linkage.get()).getTarget().invokeExact(instance);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static MethodType instanceStatsType() {
        final Class<?>[] array = { CacheBuilder$2.class };
        return MethodType.methodType(AbstractCache.StatsCounter.class, array);
    }
    /**
     * noArgStatsType ()StatsCounter becomes (CacheBuilder$2)StatsCounter once the receiver is
     * prepended, so it matches the call type used in invokeGet.
     */
    private static MethodHandle getHandle() {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, MethodHandles.lookup().findSpecial(CacheBuilder$2.class, "$$robo$$android_media_internal_guava_common_cache_CacheBuilder_2$get", noArgStatsType(), CacheBuilder$2.class), null);
            } catch (final ReflectiveOperationException exception) {
                linkage = Linkage.keep(4, null, Linkage.failure(exception));
            } catch (final LinkageError result) {
                linkage = Linkage.keep(4, null, result);
            }
        }
        return (MethodHandle) linkage.get();
    }
    private static MethodType noArgStatsType() {
        final Class<?>[] array = {};
        return MethodType.methodType(AbstractCache.StatsCounter.class, array);
    }
    /**
     * bootstrapInit takes only lookup, name and call type, so this site gets no target handle; its
     * result becomes the per-instance data object.
     */
    private static Object invokeInit(final CacheBuilder$2 instance) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapInitHandle(), MethodHandles.lookup(), "initializing", instanceObjectType()), null);
            } catch (final LinkageError result) {
                linkage = Linkage.keep(5, null, result);
            }
        }
        try {
            return (Object)((CallSite) linkage.get()).getTarget().invokeExact(instance);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Kept in its own cell 6 because bootstrapInit's three-parameter type differs from
     * bootstrap's.
     */
    private static MethodHandle bootstrapInitHandle() {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", bootstrapInitType()), null);
            } catch (final ReflectiveOperationException exception) {
                linkage = Linkage.keep(6, null, Linkage.failure(exception));
            } catch (final LinkageError result) {
                linkage = Linkage.keep(6, null, result);
            }
        }
        return (MethodHandle) linkage.get();
    }
    private static MethodType bootstrapInitType() {
        final Class<?>[] array = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, array);
    }
    private static MethodType instanceObjectType() {
        final Class<?>[] array = { CacheBuilder$2.class };
        return MethodType.methodType(Object.class, array);
    }
    // Lazily linked call sites and method handles, one cell each; a linkage failure is kept and rethrown.
    private static final class Linkage
    {
        /**
         * Seven slots cover indices 0 to 6; an index outside that range makes get throw
         * IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);
        final Object value;
        final LinkageError error;
        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        /**
         * The first thread to compareAndSet into an empty cell wins and the others get back the
         * stored Linkage, so all callers agree on one site or one error.
         */
        static Linkage keep(final int cell, final Object value, final LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }
        /**
         * arguments[2] is the call type the target must match. Errors pass through, and any other
         * throwable, including the two raised here, becomes a BootstrapMethodError, so callers
         * only catch LinkageError.
         */
        static Object site(final MethodHandle bootstrap, final Object... arguments) {
            try {
                final Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (final Error error) {
                throw error;
            } catch (final Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }
        /**
         * Passes the bootstrap's result through an identity handle for the class in arguments[2],
         * casting it to that class; a bootstrap whose first parameter is not a Lookup is rejected.
         */
        static Object constant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (final Error error) {
                throw error;
            } catch (final Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }
        /**
         * For example, an IllegalAccessException without a cause gives an IllegalAccessError with
         * the same message and that exception as its cause; a cause that is already a LinkageError
         * is returned directly.
         */
        static LinkageError failure(final ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                error = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(exception.getMessage());
            }
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }
        // Rethrows any throwable unchecked.
        static <T extends Throwable> RuntimeException pass(final Throwable throwable) throws T {
            // The unchecked cast is erased, so the throwable leaves unchanged; the return type
            // only lets callers write throw Linkage.pass(t).
            throw (T) throwable;
        }
    }
}
