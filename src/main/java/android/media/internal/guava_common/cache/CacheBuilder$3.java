/*
 * Supplies a Ticker whose private read body returns 0L. The public read and the constructor route
 * through call sites that static helpers link once through Robolectric's
 * InvokeDynamicSupport.bootstrap, each given the name, the call type and a findSpecial handle to
 * the matching private body. The site's target is then called with invokeExact. Sites, resolved
 * bootstrap methods and linkage errors live in the nested Linkage's seven static atomic cells,
 * shared by all instances. Construction fills __robo_data__ through a bootstrapInit site before
 * the constructor site runs.
 */
package android.media.internal.guava_common.cache;

import android.media.internal.guava_common.base.Ticker;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class CacheBuilder$3 extends Ticker implements ShadowedObject {
    public Object __robo_data__;
    private void $$robo$$android_media_internal_guava_common_cache_CacheBuilder_3$__constructor__() {
    }
    /**
     * Returns the constant 0, so successive readings from this body never advance.
     */
    private final long $$robo$$android_media_internal_guava_common_cache_CacheBuilder_3$read() {
        return 0L;
    }
    private void __constructor__() {
        $$robo$$android_media_internal_guava_common_cache_CacheBuilder_3$__constructor__();
    }
    /**
     * __robo_data__ is set before the constructor site runs; a linkage error from either step is
     * thrown out of the constructor.
     */
    CacheBuilder$3() {
        this.$$robo$init();
        invokeConstructor(this);
    }
    @Override
    public long read() {
        return invokeRead(this);
    }
    /**
     * Only a null field triggers the initializing site, so calling this again keeps the first
     * value.
     */
    protected void $$robo$init() {
        if (__robo_data__ == null) {
            __robo_data__ = invokeInit(this);
        }
    }
    @Override
    public Object $$robo$getData() {
        return __robo_data__;
    }
    /**
     * Cell 0 caches the constructor site. A LinkageError while linking, including one from
     * bootstrapHandle, is stored instead, and later constructions rethrow it through get() without
     * relinking.
     */
    private static void invokeConstructor(final CacheBuilder$3 instance) {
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
     * Cell 1 holds InvokeDynamicSupport.bootstrap, resolved once; failure() maps reflective lookup
     * failures to LinkageErrors, which are cached like a success.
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
    private static MethodType bootstrapType() {
        // Matches the five values each site() call passes: lookup, name, call type, target handle
        // and the trailing 0.
        final Class<?>[] array = { MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, Integer.TYPE };
        return MethodType.methodType(CallSite.class, array);
    }
    private static MethodType instanceVoidType() {
        final Class<?>[] array = { CacheBuilder$3.class };
        return MethodType.methodType(Void.TYPE, array);
    }
    /**
     * findSpecial with this class as the caller reaches the private body directly; with the
     * receiver prepended, its type (CacheBuilder$3)void equals instanceVoidType.
     */
    private static MethodHandle constructorHandle() {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, MethodHandles.lookup().findSpecial(CacheBuilder$3.class, "$$robo$$android_media_internal_guava_common_cache_CacheBuilder_3$__constructor__", noArgVoidType(), CacheBuilder$3.class), null);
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
     * The cast to long fixes the symbolic return type of invokeExact as primitive long. It must
     * equal instanceLongType exactly; a boxed Long there would throw WrongMethodTypeException.
     */
    private static long invokeRead(final CacheBuilder$3 instance) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "read", instanceLongType(), readHandle(), 0), null);
            } catch (final LinkageError result) {
                linkage = Linkage.keep(3, null, result);
            }
        }
        try {
            return (long)((CallSite) linkage.get()).getTarget().invokeExact(instance);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static MethodType instanceLongType() {
        final Class<?>[] array = { CacheBuilder$3.class };
        return MethodType.methodType(Long.TYPE, array);
    }
    /**
     * noArgLongType ()long becomes (CacheBuilder$3)long once the receiver is prepended, matching
     * the call type in invokeRead.
     */
    private static MethodHandle readHandle() {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, MethodHandles.lookup().findSpecial(CacheBuilder$3.class, "$$robo$$android_media_internal_guava_common_cache_CacheBuilder_3$read", noArgLongType(), CacheBuilder$3.class), null);
            } catch (final ReflectiveOperationException exception) {
                linkage = Linkage.keep(4, null, Linkage.failure(exception));
            } catch (final LinkageError result) {
                linkage = Linkage.keep(4, null, result);
            }
        }
        return (MethodHandle) linkage.get();
    }
    private static MethodType noArgLongType() {
        final Class<?>[] array = {};
        return MethodType.methodType(Long.TYPE, array);
    }
    /**
     * bootstrapInit takes only lookup, name and call type, so no target handle is passed; the
     * Object it yields becomes __robo_data__.
     */
    private static Object invokeInit(final CacheBuilder$3 instance) {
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
        final Class<?>[] array = { CacheBuilder$3.class };
        return MethodType.methodType(Object.class, array);
    }
    // Lazily linked call sites and method handles, one cell each; a linkage failure is kept and rethrown.
    private static final class Linkage
    {
        /**
         * Seven slots for indices 0 to 6; an index beyond them makes get throw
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
         * compareAndSet fills only an empty cell, so racing linkers all return whichever Linkage
         * landed first.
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
         * arguments[2] is the call type that the returned target must match. Errors are rethrown
         * as they are, and other throwables, including the two raised here, are wrapped in
         * BootstrapMethodError.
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
         * Casts the bootstrap's result to the class in arguments[2] through an identity handle,
         * after checking that the bootstrap takes a Lookup first and at least two parameters.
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
         * For example, a NoSuchFieldException without a cause becomes a NoSuchFieldError with the
         * same message and that exception as its cause; unmatched types fall back to
         * IncompatibleClassChangeError.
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
            // The erased cast throws the original throwable unchanged; the return type exists only
            // so callers can write throw Linkage.pass(t).
            throw (T) throwable;
        }
    }
}
