/*
 * Provides a cache statistics counter whose private bodies ignore every recorded hit, miss, load
 * and eviction, and whose snapshot body returns CacheBuilder.EMPTY_STATS. Each public method
 * passes its receiver and argument to a static helper. That helper links a CallSite once through
 * Robolectric's InvokeDynamicSupport.bootstrap, handing it the method name, the call type and a
 * handle to the matching private body, and then calls the site's target with invokeExact. Linked
 * sites, resolved bootstrap methods and linkage errors sit in the nested Linkage's static atomic
 * cells, so all instances reuse them. Construction must fill __robo_data__ through a separate
 * bootstrapInit site before the constructor site runs.
 */
package android.media.internal.guava_common.cache;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class CacheBuilder$1 implements AbstractCache.StatsCounter, ShadowedObject {
    /**
     * Per-instance value produced by the initializing call site; it stays null until $$robo$init
     * stores it, and $$robo$getData hands it out unchanged.
     */
    public Object __robo_data__;
    private void $$robo$$android_media_internal_guava_common_cache_CacheBuilder_1$__constructor__() {
    }
    private final void $$robo$$android_media_internal_guava_common_cache_CacheBuilder_1$recordHits(int count) {
    }
    private final void $$robo$$android_media_internal_guava_common_cache_CacheBuilder_1$recordMisses(int count) {
    }
    private final void $$robo$$android_media_internal_guava_common_cache_CacheBuilder_1$recordLoadSuccess(long loadTime) {
    }
    private final void $$robo$$android_media_internal_guava_common_cache_CacheBuilder_1$recordLoadException(long loadTime) {
    }
    private final void $$robo$$android_media_internal_guava_common_cache_CacheBuilder_1$recordEviction() {
    }
    /**
     * Hands back the shared CacheBuilder.EMPTY_STATS instead of building a CacheStats, since none
     * of these bodies keeps any counts.
     */
    private final CacheStats $$robo$$android_media_internal_guava_common_cache_CacheBuilder_1$snapshot() {
        return CacheBuilder.EMPTY_STATS;
    }
    /**
     * Runs the empty constructor body directly, without going through the call site that
     * invokeConstructor uses.
     */
    private void __constructor__() {
        $$robo$$android_media_internal_guava_common_cache_CacheBuilder_1$__constructor__();
    }
    /**
     * Order matters: $$robo$init fills __robo_data__ first, and only then does invokeConstructor
     * run the body through its call site; a linkage error in either step propagates and
     * construction fails.
     */
    CacheBuilder$1() {
        this.$$robo$init();
        invokeConstructor(this);
    }
    /**
     * Each override goes through a call site instead of calling its private body, so the target
     * the bootstrap installs decides what actually runs.
     */
    @Override
    public void recordHits(final int count) {
        invokeRecordHits(this, count);
    }
    @Override
    public void recordMisses(final int count) {
        invokeRecordMisses(this, count);
    }
    @Override
    public void recordLoadSuccess(final long loadTime) {
        invokeRecordLoadSuccess(this, loadTime);
    }
    @Override
    public void recordLoadException(final long loadTime) {
        invokeRecordLoadException(this, loadTime);
    }
    @Override
    public void recordEviction() {
        invokeRecordEviction(this);
    }
    @Override
    public CacheStats snapshot() {
        return invokeSnapshot(this);
    }
    /**
     * Only a null field triggers the initializing call site, so a second call leaves an existing
     * value in place.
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
     * Cell 0 caches the constructor site. On a miss it is linked through site(). A LinkageError,
     * including one rethrown from bootstrapHandle, is stored in its place, so every later
     * construction rethrows that same error through get() without a new attempt. The call type
     * (CacheBuilder$1)void comes from instanceVoidType, and site() checks the returned target
     * against it.
     */
    private static void invokeConstructor(final CacheBuilder$1 instance) {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(0,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", instanceVoidType(), constructorHandle(), 0),
                        null);
            } catch (final LinkageError result) {
                linkage = Linkage.keep(0, null, result);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(instance);
        } catch (final Throwable throwable) {
            // Any throwable from the target, checked or not, is rethrown as is through pass, so
            // callers see the body's own exception and not a wrapper.
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Resolves InvokeDynamicSupport.bootstrap once into cell 1, which every site-linking helper
     * here shares; failure() turns reflective failures into LinkageErrors, which are cached just
     * like a success.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
            } catch (final ReflectiveOperationException exception) {
                linkage = Linkage.keep(1, null, Linkage.failure(exception));
            } catch (final LinkageError result) {
                linkage = Linkage.keep(1, null, result);
            }
        }
        return (MethodHandle) linkage.get();
    }
    private static MethodType bootstrapType() {
        // The parameter order is lookup, name, call type, target handle and int; the trailing 0 in
        // each site() call fills the int slot.
        final Class<?>[] array = { MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, Integer.TYPE };
        return MethodType.methodType(CallSite.class, array);
    }
    /**
     * The type (CacheBuilder$1)void serves as the call type for both the constructor site and the
     * recordEviction site.
     */
    private static MethodType instanceVoidType() {
        final Class<?>[] array = { CacheBuilder$1.class };
        return MethodType.methodType(Void.TYPE, array);
    }
    /**
     * findSpecial with this class as the caller binds straight to the private body without virtual
     * dispatch. The handle's type gains the receiver, so noArgVoidType ()void becomes
     * (CacheBuilder$1)void and equals instanceVoidType, which site() requires.
     */
    private static MethodHandle constructorHandle() {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2,
                        MethodHandles.lookup().findSpecial(CacheBuilder$1.class, "$$robo$$android_media_internal_guava_common_cache_CacheBuilder_1$__constructor__", noArgVoidType(), CacheBuilder$1.class), null);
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
     * Follows the same pattern in cell 3. The call type (CacheBuilder$1,int)void must equal the
     * handle from recordHitsHandle, which is intVoidType (int)void with the receiver prepended.
     */
    private static void invokeRecordHits(final CacheBuilder$1 instance, final int count) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "recordHits", recordSiteType(), recordHitsHandle(), 0),
                        null);
            } catch (final LinkageError result) {
                linkage = Linkage.keep(3, null, result);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(instance, count);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static MethodType recordSiteType() {
        final Class<?>[] array = { CacheBuilder$1.class, Integer.TYPE };
        return MethodType.methodType(Void.TYPE, array);
    }
    private static MethodHandle recordHitsHandle() {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4,
                        MethodHandles.lookup().findSpecial(CacheBuilder$1.class, "$$robo$$android_media_internal_guava_common_cache_CacheBuilder_1$recordHits", intVoidType(), CacheBuilder$1.class), null);
            } catch (final ReflectiveOperationException exception) {
                linkage = Linkage.keep(4, null, Linkage.failure(exception));
            } catch (final LinkageError result) {
                linkage = Linkage.keep(4, null, result);
            }
        }
        return (MethodHandle) linkage.get();
    }
    private static MethodType intVoidType() {
        final Class<?>[] array = { Integer.TYPE };
        return MethodType.methodType(Void.TYPE, array);
    }
    /**
     * Shares recordSiteType with recordHits because both take one int; only the cells (5 and 6)
     * and the target body differ.
     */
    private static void invokeRecordMisses(final CacheBuilder$1 instance, final int count) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "recordMisses", recordSiteType(), recordMissesHandle(), 0),
                        null);
            } catch (final LinkageError result) {
                linkage = Linkage.keep(5, null, result);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(instance, count);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static MethodHandle recordMissesHandle() {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6,
                        MethodHandles.lookup().findSpecial(CacheBuilder$1.class, "$$robo$$android_media_internal_guava_common_cache_CacheBuilder_1$recordMisses", intVoidType(), CacheBuilder$1.class), null);
            } catch (final ReflectiveOperationException exception) {
                linkage = Linkage.keep(6, null, Linkage.failure(exception));
            } catch (final LinkageError result) {
                linkage = Linkage.keep(6, null, result);
            }
        }
        return (MethodHandle) linkage.get();
    }
    /**
     * The long-argument sites use longSiteType (CacheBuilder$1,long)void. Because invokeExact
     * passes loadTime as a long, the primitive in the site type must stay long; an int or Object
     * there would make the call throw WrongMethodTypeException.
     */
    private static void invokeRecordLoadSuccess(final CacheBuilder$1 instance, final long loadTime) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "recordLoadSuccess", longSiteType(), recordLoadSuccessHandle(), 0),
                        null);
            } catch (final LinkageError result) {
                linkage = Linkage.keep(7, null, result);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(instance, loadTime);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static MethodType longSiteType() {
        final Class<?>[] array = { CacheBuilder$1.class, Long.TYPE };
        return MethodType.methodType(Void.TYPE, array);
    }
    private static MethodHandle recordLoadSuccessHandle() {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8,
                        MethodHandles.lookup().findSpecial(CacheBuilder$1.class, "$$robo$$android_media_internal_guava_common_cache_CacheBuilder_1$recordLoadSuccess", longVoidType(), CacheBuilder$1.class), null);
            } catch (final ReflectiveOperationException exception) {
                linkage = Linkage.keep(8, null, Linkage.failure(exception));
            } catch (final LinkageError result) {
                linkage = Linkage.keep(8, null, result);
            }
        }
        return (MethodHandle) linkage.get();
    }
    private static MethodType longVoidType() {
        final Class<?>[] array = { Long.TYPE };
        return MethodType.methodType(Void.TYPE, array);
    }
    /**
     * Works like the load-success path but is linked in cells 9 and 10, so each counter method
     * keeps a site of its own.
     */
    private static void invokeRecordLoadException(final CacheBuilder$1 instance, final long loadTime) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "recordLoadException", longSiteType(), recordLoadExceptionHandle(), 0),
                        null);
            } catch (final LinkageError result) {
                linkage = Linkage.keep(9, null, result);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(instance, loadTime);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static MethodHandle recordLoadExceptionHandle() {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10,
                        MethodHandles.lookup().findSpecial(CacheBuilder$1.class, "$$robo$$android_media_internal_guava_common_cache_CacheBuilder_1$recordLoadException", longVoidType(), CacheBuilder$1.class), null);
            } catch (final ReflectiveOperationException exception) {
                linkage = Linkage.keep(10, null, Linkage.failure(exception));
            } catch (final LinkageError result) {
                linkage = Linkage.keep(10, null, result);
            }
        }
        return (MethodHandle) linkage.get();
    }
    /**
     * Reuses instanceVoidType, the constructor's call type, but links its own site in cell 11 with
     * the recordEviction body as target.
     */
    private static void invokeRecordEviction(final CacheBuilder$1 instance) {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "recordEviction", instanceVoidType(), recordEvictionHandle(), 0),
                        null);
            } catch (final LinkageError result) {
                linkage = Linkage.keep(11, null, result);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(instance);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static MethodHandle recordEvictionHandle() {
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(12,
                        MethodHandles.lookup().findSpecial(CacheBuilder$1.class, "$$robo$$android_media_internal_guava_common_cache_CacheBuilder_1$recordEviction", noArgVoidType(), CacheBuilder$1.class), null);
            } catch (final ReflectiveOperationException exception) {
                linkage = Linkage.keep(12, null, Linkage.failure(exception));
            } catch (final LinkageError result) {
                linkage = Linkage.keep(12, null, result);
            }
        }
        return (MethodHandle) linkage.get();
    }
    /**
     * Cell 13 holds the snapshot site. The cast below fixes the symbolic return type of
     * invokeExact to CacheStats, which must equal snapshotSiteType's return type exactly.
     */
    private static CacheStats invokeSnapshot(final CacheBuilder$1 instance) {
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(13,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "snapshot", snapshotSiteType(), snapshotHandle(), 0),
                        null);
            } catch (final LinkageError result) {
                linkage = Linkage.keep(13, null, result);
            }
        }
        try {
            return (CacheStats)((CallSite) linkage.get()).getTarget().invokeExact(instance);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static MethodType snapshotSiteType() {
        final Class<?>[] array = { CacheBuilder$1.class };
        return MethodType.methodType(CacheStats.class, array);
    }
    private static MethodHandle snapshotHandle() {
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(14,
                        MethodHandles.lookup().findSpecial(CacheBuilder$1.class, "$$robo$$android_media_internal_guava_common_cache_CacheBuilder_1$snapshot", noArgStatsType(), CacheBuilder$1.class), null);
            } catch (final ReflectiveOperationException exception) {
                linkage = Linkage.keep(14, null, Linkage.failure(exception));
            } catch (final LinkageError result) {
                linkage = Linkage.keep(14, null, result);
            }
        }
        return (MethodHandle) linkage.get();
    }
    private static MethodType noArgStatsType() {
        final Class<?>[] array = {};
        return MethodType.methodType(CacheStats.class, array);
    }
    /**
     * Links the per-instance data site in cell 15 through bootstrapInit. That method takes only
     * lookup, name and call type, so no target handle or int is passed; the Object returned
     * becomes __robo_data__.
     */
    private static Object invokeInit(final CacheBuilder$1 instance) {
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(15, Linkage.site(bootstrapInitHandle(), MethodHandles.lookup(), "initializing", instanceObjectType()), null);
            } catch (final LinkageError result) {
                linkage = Linkage.keep(15, null, result);
            }
        }
        try {
            return (Object)((CallSite) linkage.get()).getTarget().invokeExact(instance);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Resolved in its own cell 16 because bootstrapInit has the shorter three-parameter type from
     * bootstrapInitType.
     */
    private static MethodHandle bootstrapInitHandle() {
        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(16,
                        MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", bootstrapInitType()), null);
            } catch (final ReflectiveOperationException exception) {
                linkage = Linkage.keep(16, null, Linkage.failure(exception));
            } catch (final LinkageError result) {
                linkage = Linkage.keep(16, null, result);
            }
        }
        return (MethodHandle) linkage.get();
    }
    private static MethodType bootstrapInitType() {
        final Class<?>[] array = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, array);
    }
    private static MethodType instanceObjectType() {
        final Class<?>[] array = { CacheBuilder$1.class };
        return MethodType.methodType(Object.class, array);
    }
    // Lazily linked call sites and method handles, one cell each; a linkage failure is kept and rethrown.
    private static final class Linkage
    {
        /**
         * Holds one slot per cached item, indices 0 to 16; any index used above must stay below
         * this length, or get throws IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(17);
        /**
         * Holds either the linked object or the error; a Linkage with a non-null error never
         * yields its value.
         */
        final Object value;
        final LinkageError error;
        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        /**
         * compareAndSet stores only into an empty cell. When two threads link at once, the first
         * one wins and both get back the stored Linkage; the loser's freshly made value is
         * dropped.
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
         * The arguments are lookup, name, call type and any extras, so arguments[2] is the call
         * type that the returned target must match exactly. Errors pass through unchanged. Any
         * other throwable, including the ClassCastException and WrongMethodTypeException raised
         * here, is wrapped in BootstrapMethodError, so callers only need to catch LinkageError.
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
         * Calls the bootstrap and passes its result through an identity handle for the class in
         * arguments[2], which casts the result to that class. A bootstrap with fewer than two
         * parameters, or whose first parameter is not a Lookup, is rejected with a bare
         * BootstrapMethodError.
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
         * For example, a NoSuchMethodException with no cause yields a NoSuchMethodError with the
         * same message, whose cause is that exception. An exception whose cause is already a
         * LinkageError gets that cause back unchanged, and unmatched types fall back to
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
            // The cast to T is unchecked and erased, so the original throwable leaves unchanged;
            // the RuntimeException return type lets callers write throw Linkage.pass(t) so the
            // compiler sees that branch end.
            throw (T) throwable;
        }
    }
}
