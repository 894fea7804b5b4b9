/*
 * Adapts a two-argument entry transformer into a one-argument function over map entries: apply
 * hands an entry's key and value to the transformer and returns its result. Each public entry
 * point goes through a static helper that links a java.lang.invoke call site through Robolectric's
 * InvokeDynamicSupport bootstrap methods and then invokes that site's target with the receiver and
 * arguments. The actual logic lives in the private $$robo$$-prefixed methods, which the bootstrap
 * receives as findSpecial handles. Linked sites, handles and linking failures are stored per cell
 * in Linkage, and only the first value stored in a cell is kept.
 */
package android.media.internal.guava_common.collect;

import android.media.internal.guava_common.base.Function;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Map;

import org.robolectric.internal.bytecode.ShadowedObject;

/**
 * Holds the transformer as package-visible state, plus a per-instance data slot that is filled
 * during construction.
 */
public class Maps$11 implements Function, ShadowedObject {
    /**
     * Set by the one-argument constructor before any call site runs. The no-argument constructor
     * leaves it null.
     */
    Maps.EntryTransformer transformer;

    /**
     * The empty body is the target that constructorHandle binds for the constructor call site. The
     * field is already assigned in the constructor itself.
     */
    private void $$robo$$android_media_internal_guava_common_collect_Maps_11$__constructor__(Maps.EntryTransformer transformer) {
    }

    /**
     * Passes the entry's key and value, in that order, to transformEntry and returns the result
     * unchanged. A null entry throws NullPointerException at getKey.
     */
    @ParametricNullness
    private final Object $$robo$$android_media_internal_guava_common_collect_Maps_11$apply(Map.Entry entry) {
        return transformer.transformEntry(entry.getKey(), entry.getValue());
    }

    @Override
    @ParametricNullness
    public Object apply(Object o) {
        // Bridge for the raw Function interface. A non-entry argument fails the cast with
        // ClassCastException. After the cast, overload resolution picks the public
        // apply(Map.Entry) below, not this method.
        return apply((Map.Entry) o);
    }

    private void __constructor__(Maps.EntryTransformer transformer) {
        $$robo$$android_media_internal_guava_common_collect_Maps_11$__constructor__(transformer);
    }

    /**
     * The order matters. The field is set first, then $$robo$init fills the data slot, then
     * constructorSite runs the linked constructor target, so both steps already see the
     * transformer.
     */
    Maps$11(Maps.EntryTransformer transformer) {
        this.transformer = transformer;
        this.$$robo$init();
        constructorSite(this, transformer);
    }

    /**
     * Returned by $$robo$getData. It is written only while still null, by $$robo$init from
     * initSite.
     */
    public Object __robo_data__;

    @ParametricNullness
    public Object apply(Map.Entry entry) {
        // Goes through the cached call site in cell 3 rather than calling the private method
        // directly, so whatever target the bootstrap installed decides what runs.
        return applySite(this, entry);
    }

    /**
     * Only initialises the data slot. The transformer stays null and constructorSite is never
     * reached.
     */
    public Maps$11() {
        $$robo$init();
    }

    protected void $$robo$init() {
        // The null check keeps a second call from replacing the first value.
        if (this.__robo_data__ == null) {
            this.__robo_data__ = initSite(this);
        }
    }

    @Override
    public Object $$robo$getData() {
        return this.__robo_data__;
    }

    private static void constructorSite(android.media.internal.guava_common.collect.Maps$11 __self__, android.media.internal.guava_common.collect.Maps.EntryTransformer transformer) {
        // Cell 0 holds the constructor call site. A null here means nobody has linked it yet.
        android.media.internal.guava_common.collect.Maps$11.Linkage linkage = android.media.internal.guava_common.collect.Maps$11.Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // The bootstrap arguments are the lookup, the name "__constructor__", the site
                // type (Maps$11, EntryTransformer)void, the implementation handle and the int 0.
                // makeCallSite rejects any site whose target type differs from that site type.
                linkage = android.media.internal.guava_common.collect.Maps$11.Linkage.remember(0, android.media.internal.guava_common.collect.Maps$11.Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorSiteType(), constructorHandle(), 0), null);
            } catch (java.lang.LinkageError error) {
                // A linking failure is cached too. Every later construction rethrows the same
                // LinkageError through get instead of retrying.
                linkage = android.media.internal.guava_common.collect.Maps$11.Linkage.remember(0, null, error);
            }
        }
        // invokeExact needs the static argument types to match (Maps$11, EntryTransformer)void
        // exactly. rethrow lets any Throwable escape unwrapped.
        try {
            ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(__self__, transformer);
        } catch (java.lang.Throwable throwable) {
            throw android.media.internal.guava_common.collect.Maps$11.Linkage.rethrow(throwable);
        }
    }

    private static java.lang.invoke.MethodHandle bootstrapHandle() {
        // Cell 1 holds the static InvokeDynamicSupport.bootstrap handle, which the constructor
        // site and the apply site share.
        android.media.internal.guava_common.collect.Maps$11.Linkage linkage = android.media.internal.guava_common.collect.Maps$11.Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = android.media.internal.guava_common.collect.Maps$11.Linkage.remember(1, MethodHandles.lookup().findStatic(org.robolectric.internal.bytecode.InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
            } catch (java.lang.ReflectiveOperationException e) {
                // toLinkageError turns reflective lookup failures into errors, for example
                // NoSuchMethodException into NoSuchMethodError, so they fit the cache's error
                // slot.
                linkage = android.media.internal.guava_common.collect.Maps$11.Linkage.remember(1, null, android.media.internal.guava_common.collect.Maps$11.Linkage.toLinkageError(e));
            } catch (java.lang.LinkageError error) {
                linkage = android.media.internal.guava_common.collect.Maps$11.Linkage.remember(1, null, error);
            }
        }
        // get throws the cached error when the lookup failed, so callers see the identical error
        // every time.
        return (java.lang.invoke.MethodHandle) linkage.get();
    }

    private static java.lang.invoke.MethodType bootstrapType() {
        final java.lang.Class<?>[] L1;
        // The five parameters (Lookup, String, MethodType, MethodHandle, int), returning CallSite,
        // must match bootstrap's declared signature, or findStatic fails.
        L1 = new java.lang.Class<?>[] {java.lang.invoke.MethodHandles.Lookup.class, java.lang.String.class, java.lang.invoke.MethodType.class, java.lang.invoke.MethodHandle.class, int.class};
        return MethodType.methodType(java.lang.invoke.CallSite.class, L1);
    }

    private static java.lang.invoke.MethodType constructorSiteType() {
        final java.lang.Class<?>[] L1;
        // The receiver comes first, then the constructor argument. constructorImplType omits the
        // receiver because findSpecial prepends it.
        L1 = new java.lang.Class<?>[] {android.media.internal.guava_common.collect.Maps$11.class, android.media.internal.guava_common.collect.Maps.EntryTransformer.class};
        return MethodType.methodType(void.class, L1);
    }

    private static java.lang.invoke.MethodHandle constructorHandle() {
        // Cell 2 uses findSpecial with Maps$11 as the special caller, which binds the private body
        // without virtual dispatch. The resulting handle type is (Maps$11, EntryTransformer)void.
        android.media.internal.guava_common.collect.Maps$11.Linkage linkage = android.media.internal.guava_common.collect.Maps$11.Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = android.media.internal.guava_common.collect.Maps$11.Linkage.remember(2, MethodHandles.lookup().findSpecial(android.media.internal.guava_common.collect.Maps$11.class, "$$robo$$android_media_internal_guava_common_collect_Maps_11$__constructor__", constructorImplType(), android.media.internal.guava_common.collect.Maps$11.class), null);
            } catch (java.lang.ReflectiveOperationException e) {
                linkage = android.media.internal.guava_common.collect.Maps$11.Linkage.remember(2, null, android.media.internal.guava_common.collect.Maps$11.Linkage.toLinkageError(e));
            } catch (java.lang.LinkageError error) {
                linkage = android.media.internal.guava_common.collect.Maps$11.Linkage.remember(2, null, error);
            }
        }
        return (java.lang.invoke.MethodHandle) linkage.get();
    }

    private static java.lang.invoke.MethodType constructorImplType() {
        final java.lang.Class<?>[] L1;
        L1 = new java.lang.Class<?>[] {android.media.internal.guava_common.collect.Maps.EntryTransformer.class};
        return MethodType.methodType(void.class, L1);
    }

    /**
     * Follows the same link-once-then-invoke pattern as constructorSite, using cell 3, and returns
     * the target's Object result.
     */
    private static java.lang.Object applySite(android.media.internal.guava_common.collect.Maps$11 __self__, java.util.Map.Entry entry) {
        android.media.internal.guava_common.collect.Maps$11.Linkage linkage = android.media.internal.guava_common.collect.Maps$11.Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = android.media.internal.guava_common.collect.Maps$11.Linkage.remember(3, android.media.internal.guava_common.collect.Maps$11.Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "apply", applySiteType(), applyHandle(), 0), null);
            } catch (java.lang.LinkageError error) {
                linkage = android.media.internal.guava_common.collect.Maps$11.Linkage.remember(3, null, error);
            }
        }
        try {
            return (java.lang.Object) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(__self__, entry);
        } catch (java.lang.Throwable throwable) {
            throw android.media.internal.guava_common.collect.Maps$11.Linkage.rethrow(throwable);
        }
    }

    private static java.lang.invoke.MethodType applySiteType() {
        final java.lang.Class<?>[] L1;
        // The type is (Maps$11, Map.Entry)Object, which must match the argument types and the
        // Object cast of the invokeExact call in applySite.
        L1 = new java.lang.Class<?>[] {android.media.internal.guava_common.collect.Maps$11.class, java.util.Map.Entry.class};
        return MethodType.methodType(java.lang.Object.class, L1);
    }

    private static java.lang.invoke.MethodHandle applyHandle() {
        android.media.internal.guava_common.collect.Maps$11.Linkage linkage = android.media.internal.guava_common.collect.Maps$11.Linkage.cells.get(4);
        if (linkage == null) {
            try {
                // Cell 4 holds the handle to the private apply body. Once findSpecial adds the
                // receiver, its type is (Maps$11, Map.Entry)Object.
                linkage = android.media.internal.guava_common.collect.Maps$11.Linkage.remember(4, MethodHandles.lookup().findSpecial(android.media.internal.guava_common.collect.Maps$11.class, "$$robo$$android_media_internal_guava_common_collect_Maps_11$apply", applyImplType(), android.media.internal.guava_common.collect.Maps$11.class), null);
            } catch (java.lang.ReflectiveOperationException e) {
                linkage = android.media.internal.guava_common.collect.Maps$11.Linkage.remember(4, null, android.media.internal.guava_common.collect.Maps$11.Linkage.toLinkageError(e));
            } catch (java.lang.LinkageError error) {
                linkage = android.media.internal.guava_common.collect.Maps$11.Linkage.remember(4, null, error);
            }
        }
        return (java.lang.invoke.MethodHandle) linkage.get();
    }

    private static java.lang.invoke.MethodType applyImplType() {
        final java.lang.Class<?>[] L1;
        L1 = new java.lang.Class<?>[] {java.util.Map.Entry.class};
        return MethodType.methodType(java.lang.Object.class, L1);
    }

    /**
     * Cell 5 is bootstrapped by bootstrapInit with only a lookup, the name "initializing" and a
     * type, with no implementation handle. The target's result becomes __robo_data__.
     */
    private static java.lang.Object initSite(android.media.internal.guava_common.collect.Maps$11 __self__) {
        android.media.internal.guava_common.collect.Maps$11.Linkage linkage = android.media.internal.guava_common.collect.Maps$11.Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = android.media.internal.guava_common.collect.Maps$11.Linkage.remember(5, android.media.internal.guava_common.collect.Maps$11.Linkage.makeCallSite(initBootstrapHandle(), MethodHandles.lookup(), "initializing", initSiteType()), null);
            } catch (java.lang.LinkageError error) {
                linkage = android.media.internal.guava_common.collect.Maps$11.Linkage.remember(5, null, error);
            }
        }
        try {
            return (java.lang.Object) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(__self__);
        } catch (java.lang.Throwable throwable) {
            throw android.media.internal.guava_common.collect.Maps$11.Linkage.rethrow(throwable);
        }
    }

    private static java.lang.invoke.MethodHandle initBootstrapHandle() {
        // Cell 6 holds bootstrapInit, found with the three-parameter type from initBootstrapType.
        android.media.internal.guava_common.collect.Maps$11.Linkage linkage = android.media.internal.guava_common.collect.Maps$11.Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = android.media.internal.guava_common.collect.Maps$11.Linkage.remember(6, MethodHandles.lookup().findStatic(org.robolectric.internal.bytecode.InvokeDynamicSupport.class, "bootstrapInit", initBootstrapType()), null);
            } catch (java.lang.ReflectiveOperationException e) {
                linkage = android.media.internal.guava_common.collect.Maps$11.Linkage.remember(6, null, android.media.internal.guava_common.collect.Maps$11.Linkage.toLinkageError(e));
            } catch (java.lang.LinkageError error) {
                linkage = android.media.internal.guava_common.collect.Maps$11.Linkage.remember(6, null, error);
            }
        }
        return (java.lang.invoke.MethodHandle) linkage.get();
    }

    private static java.lang.invoke.MethodType initBootstrapType() {
        final java.lang.Class<?>[] L1;
        L1 = new java.lang.Class<?>[] {java.lang.invoke.MethodHandles.Lookup.class, java.lang.String.class, java.lang.invoke.MethodType.class};
        return MethodType.methodType(java.lang.invoke.CallSite.class, L1);
    }

    private static java.lang.invoke.MethodType initSiteType() {
        final java.lang.Class<?>[] L1;
        L1 = new java.lang.Class<?>[] {android.media.internal.guava_common.collect.Maps$11.class};
        return MethodType.methodType(java.lang.Object.class, L1);
    }

    /** Lazily linked call sites and handles, cached once per cell index. */
    private static final class Linkage {
        /**
         * Seven cells, indices 0 to 6, each owned by exactly one helper above. Adding a site means
         * growing this length.
         */
        static final java.util.concurrent.atomic.AtomicReferenceArray<android.media.internal.guava_common.collect.Maps$11.Linkage> cells = new java.util.concurrent.atomic.AtomicReferenceArray<>(7);

        final Object value;

        final java.lang.LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static android.media.internal.guava_common.collect.Maps$11.Linkage remember(int cell, Object result, java.lang.LinkageError failure) {
            // compareAndSet from null keeps whichever Linkage lands first. A thread that loses the
            // race drops its own and returns the winner read back from the cell, so all callers
            // share one outcome.
            android.media.internal.guava_common.collect.Maps$11.Linkage.cells.compareAndSet(cell, null, new android.media.internal.guava_common.collect.Maps$11.Linkage(result, failure));
            return android.media.internal.guava_common.collect.Maps$11.Linkage.cells.get(cell);
        }

        java.lang.Object get() {
            // The error takes precedence. When it is set, value is null.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static java.lang.Object makeCallSite(java.lang.invoke.MethodHandle bootstrapMethod, java.lang.Object... args) {
            try {
                java.lang.Object result = bootstrapMethod.invokeWithArguments(args);
                if (!(result instanceof java.lang.invoke.CallSite)) {
                    throw new ClassCastException();
                }
                // args[2] is the site MethodType that callers pass. A site of the wrong shape is
                // rejected before it can be cached.
                if (!((java.lang.invoke.CallSite) (result)).getTarget().type().equals(args[2])) {
                    throw new java.lang.invoke.WrongMethodTypeException();
                }
                return result;
            } catch (java.lang.Error err) {
                throw err;
            } catch (java.lang.Throwable t) {
                throw new java.lang.BootstrapMethodError(t);
            }
        }

        static java.lang.Object makeConstant(java.lang.invoke.MethodHandle bootstrapMethod, java.lang.Object... args) {
            try {
                // The bootstrap must take at least two parameters with Lookup first. The result is
                // then coerced to the Class found at args[2] through an identity handle.
                if ((bootstrapMethod.type().parameterCount() < 2) || (bootstrapMethod.type().parameterType(0) != MethodHandles.Lookup.class)) {
                    throw new java.lang.BootstrapMethodError();
                }
                java.lang.Object value = bootstrapMethod.invokeWithArguments(args);
                return MethodHandles.identity((java.lang.Class<?>) (args[2])).invoke(value);
            } catch (java.lang.Error err) {
                throw err;
            } catch (java.lang.Throwable t) {
                throw new java.lang.BootstrapMethodError(t);
            }
        }

        static java.lang.LinkageError toLinkageError(java.lang.ReflectiveOperationException e) {
            // A LinkageError that is already present as the cause is returned as it is.
            if (e.getCause() instanceof java.lang.LinkageError) {
                return ((java.lang.LinkageError) (e.getCause()));
            }
            // Starts from IncompatibleClassChangeError and swaps in a narrower subtype by
            // exception kind. For example, IllegalAccessException becomes IllegalAccessError with
            // the same message.
            java.lang.LinkageError error = new java.lang.IncompatibleClassChangeError(e.getMessage());
            if (e instanceof java.lang.IllegalAccessException) {
                error = new java.lang.IllegalAccessError(e.getMessage());
            }
            if (e instanceof java.lang.NoSuchMethodException) {
                error = new java.lang.NoSuchMethodError(e.getMessage());
            }
            if (e instanceof java.lang.NoSuchFieldException) {
                error = new java.lang.NoSuchFieldError(e.getMessage());
            }
            // The cause is the exception's own cause when present, otherwise the exception itself,
            // so the original trace survives.
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        @SuppressWarnings({ "unchecked", "TypeParameterUnusedInFormals" })
        static <T extends Throwable> java.lang.RuntimeException rethrow(java.lang.Throwable throwable) throws T {
            // Because the cast to T is unchecked, even a checked Throwable is thrown without
            // wrapping. The RuntimeException return type lets callers write throw rethrow(...) so
            // the compiler sees the branch end.
            throw ((T) (throwable));
        }
    }
}
