/*
 * Presents a map entry whose key is taken from a wrapped entry and whose value is computed by an
 * entry transformer from that entry's key and value. getKey and getValue each go through a static
 * helper that links a java.lang.invoke call site once, using Robolectric's InvokeDynamicSupport,
 * and then invokes its target. The targets are the private $$robo$$-prefixed methods holding the
 * real logic. The value is not stored, so each getValue call runs the transformer again on the
 * wrapped entry's current key and value. Linkage caches the nine sites and handles, or their
 * linking errors, by cell index.
 */
package android.media.internal.guava_common.collect;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Map;

import org.robolectric.internal.bytecode.ShadowedObject;

/**
 * Extends AbstractMapEntry, so behaviour beyond getKey and getValue comes from that superclass and
 * is built on these two overrides.
 */
public class Maps$12 extends AbstractMapEntry implements ShadowedObject {
    /**
     * The wrapped source entry. It is read on every getKey and getValue call, so later changes to
     * it show through.
     */
    Map.Entry entry;

    /**
     * Receives the source key and value on each getValue call. Both fields are null after the
     * no-argument constructor.
     */
    Maps.EntryTransformer transformer;

    /**
     * The empty target that the constructor call site reaches. Both fields are already assigned by
     * the constructor before the site runs.
     */
    private void $$robo$$android_media_internal_guava_common_collect_Maps_12$__constructor__(Map.Entry entry, Maps.EntryTransformer transformer) {
    }

    /**
     * Returns the wrapped entry's key untouched, with no transformation.
     */
    @ParametricNullness
    private final Object $$robo$$android_media_internal_guava_common_collect_Maps_12$getKey() {
        return entry.getKey();
    }

    /**
     * Recomputes the value on every call by passing the source key and value, in that order, to
     * transformEntry. Two reads may differ if the source entry or the transformer changes between
     * them.
     */
    @ParametricNullness
    private final Object $$robo$$android_media_internal_guava_common_collect_Maps_12$getValue() {
        return transformer.transformEntry(entry.getKey(), entry.getValue());
    }

    private void __constructor__(Map.Entry entry, Maps.EntryTransformer transformer) {
        $$robo$$android_media_internal_guava_common_collect_Maps_12$__constructor__(entry, transformer);
    }

    /**
     * Assigns both fields, then fills the data slot, then invokes the linked constructor target.
     * Later steps therefore see entry and transformer.
     */
    Maps$12(Map.Entry entry, Maps.EntryTransformer transformer) {
        this.entry = entry;
        this.transformer = transformer;
        this.$$robo$init();
        constructorSite(this, entry, transformer);
    }

    /**
     * Per-instance slot read by $$robo$getData and written only while still null.
     */
    public Object __robo_data__;

    @Override
    @ParametricNullness
    public Object getKey() {
        // Routes through the call site cached in cell 3 rather than calling the private key method
        // directly.
        return getKeySite(this);
    }

    @Override
    @ParametricNullness
    public Object getValue() {
        // Routes through the call site in cell 5, whose target defaults to the recomputing value
        // method.
        return getValueSite(this);
    }

    /**
     * Only initialises the data slot. Entry and transformer remain null, and no constructor site
     * runs.
     */
    public Maps$12() {
        $$robo$init();
    }

    protected void $$robo$init() {
        // Repeated calls keep the first value that initSite produced.
        if (this.__robo_data__ == null) {
            this.__robo_data__ = initSite(this);
        }
    }

    @Override
    public Object $$robo$getData() {
        return this.__robo_data__;
    }

    private static void constructorSite(android.media.internal.guava_common.collect.Maps$12 __self__, java.util.Map.Entry entry, android.media.internal.guava_common.collect.Maps.EntryTransformer transformer) {
        // Cell 0 holds the constructor call site. It is linked on first construction and reused
        // afterwards.
        android.media.internal.guava_common.collect.Maps$12.Linkage linkage = android.media.internal.guava_common.collect.Maps$12.Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // The site type here is (Maps$12, Map.Entry, EntryTransformer)void. makeCallSite
                // compares the returned site's target type against it before the site is cached.
                linkage = android.media.internal.guava_common.collect.Maps$12.Linkage.remember(0, android.media.internal.guava_common.collect.Maps$12.Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorSiteType(), constructorHandle(), 0), null);
            } catch (java.lang.LinkageError error) {
                // A failed link is remembered, so each later construction throws the same
                // LinkageError instead of relinking.
                linkage = android.media.internal.guava_common.collect.Maps$12.Linkage.remember(0, null, error);
            }
        }
        // invokeExact requires exactly the three static argument types of the site type. rethrow
        // lets any Throwable escape unwrapped.
        try {
            ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(__self__, entry, transformer);
        } catch (java.lang.Throwable throwable) {
            throw android.media.internal.guava_common.collect.Maps$12.Linkage.rethrow(throwable);
        }
    }

    private static java.lang.invoke.MethodHandle bootstrapHandle() {
        // Cell 1 holds the bootstrap handle, which the constructor, getKey and getValue sites all
        // share.
        android.media.internal.guava_common.collect.Maps$12.Linkage linkage = android.media.internal.guava_common.collect.Maps$12.Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = android.media.internal.guava_common.collect.Maps$12.Linkage.remember(1, MethodHandles.lookup().findStatic(org.robolectric.internal.bytecode.InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
            } catch (java.lang.ReflectiveOperationException e) {
                // Turns a failed findStatic into the matching LinkageError subtype so the failure
                // can be cached.
                linkage = android.media.internal.guava_common.collect.Maps$12.Linkage.remember(1, null, android.media.internal.guava_common.collect.Maps$12.Linkage.toLinkageError(e));
            } catch (java.lang.LinkageError error) {
                linkage = android.media.internal.guava_common.collect.Maps$12.Linkage.remember(1, null, error);
            }
        }
        return (java.lang.invoke.MethodHandle) linkage.get();
    }

    private static java.lang.invoke.MethodType bootstrapType() {
        final java.lang.Class<?>[] L1;
        // Must match InvokeDynamicSupport.bootstrap's signature: Lookup, name, type,
        // implementation handle and int, returning CallSite.
        L1 = new java.lang.Class<?>[] {java.lang.invoke.MethodHandles.Lookup.class, java.lang.String.class, java.lang.invoke.MethodType.class, java.lang.invoke.MethodHandle.class, int.class};
        return MethodType.methodType(java.lang.invoke.CallSite.class, L1);
    }

    private static java.lang.invoke.MethodType constructorSiteType() {
        final java.lang.Class<?>[] L1;
        // The receiver comes first, then the two constructor arguments in declaration order.
        L1 = new java.lang.Class<?>[] {android.media.internal.guava_common.collect.Maps$12.class, java.util.Map.Entry.class, android.media.internal.guava_common.collect.Maps.EntryTransformer.class};
        return MethodType.methodType(void.class, L1);
    }

    private static java.lang.invoke.MethodHandle constructorHandle() {
        // Cell 2 holds a findSpecial handle to the private empty constructor body. Its type gains
        // the receiver, giving (Maps$12, Map.Entry, EntryTransformer)void.
        android.media.internal.guava_common.collect.Maps$12.Linkage linkage = android.media.internal.guava_common.collect.Maps$12.Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = android.media.internal.guava_common.collect.Maps$12.Linkage.remember(2, MethodHandles.lookup().findSpecial(android.media.internal.guava_common.collect.Maps$12.class, "$$robo$$android_media_internal_guava_common_collect_Maps_12$__constructor__", constructorImplType(), android.media.internal.guava_common.collect.Maps$12.class), null);
            } catch (java.lang.ReflectiveOperationException e) {
                linkage = android.media.internal.guava_common.collect.Maps$12.Linkage.remember(2, null, android.media.internal.guava_common.collect.Maps$12.Linkage.toLinkageError(e));
            } catch (java.lang.LinkageError error) {
                linkage = android.media.internal.guava_common.collect.Maps$12.Linkage.remember(2, null, error);
            }
        }
        return (java.lang.invoke.MethodHandle) linkage.get();
    }

    private static java.lang.invoke.MethodType constructorImplType() {
        final java.lang.Class<?>[] L1;
        L1 = new java.lang.Class<?>[] {java.util.Map.Entry.class, android.media.internal.guava_common.collect.Maps.EntryTransformer.class};
        return MethodType.methodType(void.class, L1);
    }

    private static java.lang.Object getKeySite(android.media.internal.guava_common.collect.Maps$12 __self__) {
        // Cell 3 holds the getKey site, linked with the name "getKey", the site type
        // (Maps$12)Object and the handle from cell 4.
        android.media.internal.guava_common.collect.Maps$12.Linkage linkage = android.media.internal.guava_common.collect.Maps$12.Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = android.media.internal.guava_common.collect.Maps$12.Linkage.remember(3, android.media.internal.guava_common.collect.Maps$12.Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "getKey", instanceToObjectType(), getKeyHandle(), 0), null);
            } catch (java.lang.LinkageError error) {
                linkage = android.media.internal.guava_common.collect.Maps$12.Linkage.remember(3, null, error);
            }
        }
        try {
            // The Object cast and the single receiver argument are required for invokeExact to
            // match (Maps$12)Object.
            return (java.lang.Object) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(__self__);
        } catch (java.lang.Throwable throwable) {
            throw android.media.internal.guava_common.collect.Maps$12.Linkage.rethrow(throwable);
        }
    }

    /**
     * Shared by the getKey, getValue and init sites, since all three take only the receiver and
     * return Object.
     */
    private static java.lang.invoke.MethodType instanceToObjectType() {
        final java.lang.Class<?>[] L1;
        L1 = new java.lang.Class<?>[] {android.media.internal.guava_common.collect.Maps$12.class};
        return MethodType.methodType(java.lang.Object.class, L1);
    }

    private static java.lang.invoke.MethodHandle getKeyHandle() {
        // Cell 4 holds the handle to the private key method. findSpecial turns the ()Object impl
        // type into (Maps$12)Object.
        android.media.internal.guava_common.collect.Maps$12.Linkage linkage = android.media.internal.guava_common.collect.Maps$12.Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = android.media.internal.guava_common.collect.Maps$12.Linkage.remember(4, MethodHandles.lookup().findSpecial(android.media.internal.guava_common.collect.Maps$12.class, "$$robo$$android_media_internal_guava_common_collect_Maps_12$getKey", noArgsObjectType(), android.media.internal.guava_common.collect.Maps$12.class), null);
            } catch (java.lang.ReflectiveOperationException e) {
                linkage = android.media.internal.guava_common.collect.Maps$12.Linkage.remember(4, null, android.media.internal.guava_common.collect.Maps$12.Linkage.toLinkageError(e));
            } catch (java.lang.LinkageError error) {
                linkage = android.media.internal.guava_common.collect.Maps$12.Linkage.remember(4, null, error);
            }
        }
        return (java.lang.invoke.MethodHandle) linkage.get();
    }

    /**
     * The impl type for both private accessor methods: no parameters, returning Object, with the
     * receiver left implicit.
     */
    private static java.lang.invoke.MethodType noArgsObjectType() {
        final java.lang.Class<?>[] L1;
        L1 = new java.lang.Class<?>[] {};
        return MethodType.methodType(java.lang.Object.class, L1);
    }

    private static java.lang.Object getValueSite(android.media.internal.guava_common.collect.Maps$12 __self__) {
        // Cell 5 holds the getValue site. It reuses the bootstrap from cell 1 and takes its handle
        // from cell 6.
        android.media.internal.guava_common.collect.Maps$12.Linkage linkage = android.media.internal.guava_common.collect.Maps$12.Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = android.media.internal.guava_common.collect.Maps$12.Linkage.remember(5, android.media.internal.guava_common.collect.Maps$12.Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "getValue", instanceToObjectType(), getValueHandle(), 0), null);
            } catch (java.lang.LinkageError error) {
                linkage = android.media.internal.guava_common.collect.Maps$12.Linkage.remember(5, null, error);
            }
        }
        try {
            return (java.lang.Object) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(__self__);
        } catch (java.lang.Throwable throwable) {
            throw android.media.internal.guava_common.collect.Maps$12.Linkage.rethrow(throwable);
        }
    }

    private static java.lang.invoke.MethodHandle getValueHandle() {
        // Cell 6 binds the private value method, so the default target recomputes through the
        // transformer.
        android.media.internal.guava_common.collect.Maps$12.Linkage linkage = android.media.internal.guava_common.collect.Maps$12.Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = android.media.internal.guava_common.collect.Maps$12.Linkage.remember(6, MethodHandles.lookup().findSpecial(android.media.internal.guava_common.collect.Maps$12.class, "$$robo$$android_media_internal_guava_common_collect_Maps_12$getValue", noArgsObjectType(), android.media.internal.guava_common.collect.Maps$12.class), null);
            } catch (java.lang.ReflectiveOperationException e) {
                linkage = android.media.internal.guava_common.collect.Maps$12.Linkage.remember(6, null, android.media.internal.guava_common.collect.Maps$12.Linkage.toLinkageError(e));
            } catch (java.lang.LinkageError error) {
                linkage = android.media.internal.guava_common.collect.Maps$12.Linkage.remember(6, null, error);
            }
        }
        return (java.lang.invoke.MethodHandle) linkage.get();
    }

    private static java.lang.Object initSite(android.media.internal.guava_common.collect.Maps$12 __self__) {
        // Cell 7 uses bootstrapInit instead of bootstrap and passes no implementation handle. The
        // target's result becomes __robo_data__.
        android.media.internal.guava_common.collect.Maps$12.Linkage linkage = android.media.internal.guava_common.collect.Maps$12.Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = android.media.internal.guava_common.collect.Maps$12.Linkage.remember(7, android.media.internal.guava_common.collect.Maps$12.Linkage.makeCallSite(initBootstrapHandle(), MethodHandles.lookup(), "initializing", instanceToObjectType()), null);
            } catch (java.lang.LinkageError error) {
                linkage = android.media.internal.guava_common.collect.Maps$12.Linkage.remember(7, null, error);
            }
        }
        try {
            return (java.lang.Object) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(__self__);
        } catch (java.lang.Throwable throwable) {
            throw android.media.internal.guava_common.collect.Maps$12.Linkage.rethrow(throwable);
        }
    }

    private static java.lang.invoke.MethodHandle initBootstrapHandle() {
        // Cell 8 holds the three-parameter bootstrapInit handle that initSite relies on.
        android.media.internal.guava_common.collect.Maps$12.Linkage linkage = android.media.internal.guava_common.collect.Maps$12.Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = android.media.internal.guava_common.collect.Maps$12.Linkage.remember(8, MethodHandles.lookup().findStatic(org.robolectric.internal.bytecode.InvokeDynamicSupport.class, "bootstrapInit", initBootstrapType()), null);
            } catch (java.lang.ReflectiveOperationException e) {
                linkage = android.media.internal.guava_common.collect.Maps$12.Linkage.remember(8, null, android.media.internal.guava_common.collect.Maps$12.Linkage.toLinkageError(e));
            } catch (java.lang.LinkageError error) {
                linkage = android.media.internal.guava_common.collect.Maps$12.Linkage.remember(8, null, error);
            }
        }
        return (java.lang.invoke.MethodHandle) linkage.get();
    }

    private static java.lang.invoke.MethodType initBootstrapType() {
        final java.lang.Class<?>[] L1;
        L1 = new java.lang.Class<?>[] {java.lang.invoke.MethodHandles.Lookup.class, java.lang.String.class, java.lang.invoke.MethodType.class};
        return MethodType.methodType(java.lang.invoke.CallSite.class, L1);
    }

    /** Lazily linked call sites and handles, cached once per cell index. */
    private static final class Linkage {
        /**
         * Nine cells, indices 0 to 8, one per helper above. A new site needs a new index and a
         * larger length here.
         */
        static final java.util.concurrent.atomic.AtomicReferenceArray<android.media.internal.guava_common.collect.Maps$12.Linkage> cells = new java.util.concurrent.atomic.AtomicReferenceArray<>(9);

        final Object value;

        final java.lang.LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static android.media.internal.guava_common.collect.Maps$12.Linkage remember(int cell, Object result, java.lang.LinkageError failure) {
            // Only the first Linkage written into a cell survives. A racing thread's result is
            // discarded, and every caller gets the stored one back.
            android.media.internal.guava_common.collect.Maps$12.Linkage.cells.compareAndSet(cell, null, new android.media.internal.guava_common.collect.Maps$12.Linkage(result, failure));
            return android.media.internal.guava_common.collect.Maps$12.Linkage.cells.get(cell);
        }

        java.lang.Object get() {
            // A cached error is thrown on every read, so a failed site never yields a value.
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
                // args[2] is the expected MethodType. A site with any other target type is
                // rejected with WrongMethodTypeException rather than cached.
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
                // Guards the bootstrap shape: at least two parameters, with Lookup first. The
                // value is then converted to the Class in args[2] through an identity handle.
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
            // A cause that is already a LinkageError is reused directly.
            if (e.getCause() instanceof java.lang.LinkageError) {
                return ((java.lang.LinkageError) (e.getCause()));
            }
            // IncompatibleClassChangeError is the fallback. Access, method and field lookup
            // failures map to IllegalAccessError, NoSuchMethodError and NoSuchFieldError, keeping
            // the message.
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
            // Attaches the underlying cause, or the reflective exception itself when it has none.
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        @SuppressWarnings({ "unchecked", "TypeParameterUnusedInFormals" })
        static <T extends Throwable> java.lang.RuntimeException rethrow(java.lang.Throwable throwable) throws T {
            // The unchecked cast erases to Throwable, so checked exceptions escape unwrapped. The
            // declared return type only lets call sites write throw rethrow(...).
            throw ((T) (throwable));
        }
    }
}
