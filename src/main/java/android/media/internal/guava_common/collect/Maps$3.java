/*
 * Supplies a transform that pairs each key with val$function's result as an immutable map entry.
 * The constructor and transform do not run their bodies directly: they go through method-handle
 * call sites built by Robolectric's InvokeDynamicSupport bootstrap methods, which target the
 * private $$robo$$ bodies. Each site and handle is linked lazily on first use and cached in the
 * static Linkage.cells array, which all instances share; a linkage failure is cached and rethrown
 * on later calls. Construction sets the function field, then runs $$robo$init to fill
 * __robo_data__, then calls the constructor site, in that order.
 */
package android.media.internal.guava_common.collect;

import android.media.internal.guava_common.base.Function;

import java.util.Iterator;
import java.util.Map;

import org.robolectric.internal.bytecode.ShadowedObject;

public class Maps$3 extends TransformedIterator implements ShadowedObject {
    /**
     * The function applied by the transform body; it is set before $$robo$init or any linked call
     * runs, so the linked steps can already read it.
     */
    Function val$function;

    /**
     * The body is empty and is the target of the constructor call site, so running it through
     * linkConstructor adds no work beyond the real constructor.
     */
    private void $$robo$$android_media_internal_guava_common_collect_Maps_3$__constructor__(Iterator fromIterator, Function function) {
    }

    Maps$3(Iterator fromIterator, Function function) {
        super(fromIterator);
        this.val$function = function;
        // Runs after super and the field assignment but before linkConstructor; it links the
        // initializing site and stores its result if __robo_data__ is still null.
        $$robo$init();
        // Invokes the slot 0 call site, linking it first if this is the first construction.
        linkConstructor(this, fromIterator, function);
    }

    /**
     * Builds the entry from the key and the function's result; for example, key "a" with a
     * function returning its length gives the entry ("a", 1).
     */
    private final Map.Entry $$robo$$android_media_internal_guava_common_collect_Maps_3$transform(@ParametricNullness Object key) {
        return Maps.immutableEntry(key, this.val$function.apply(key));
    }

    /**
     * Goes through linkTransform's call site, whose target reaches the private body above through
     * the handle in slot 4.
     */
    Map.Entry transform(Object obj) {
        return linkTransform(this, obj);
    }

    /**
     * Calls the empty private body directly, bypassing the call site that the real constructor
     * uses.
     */
    private void __constructor__(Iterator fromIterator, Function function) {
        $$robo$$android_media_internal_guava_common_collect_Maps_3$__constructor__(fromIterator, function);
    }

    /**
     * Holds this instance's result from the initializing call site; it is null until $$robo$init
     * has run.
     */
    public Object __robo_data__;

    /**
     * The null check keeps the first result if this method is called again on the same instance.
     */
    protected void $$robo$init() {
        if (this.__robo_data__ == null) {
            this.__robo_data__ = linkInit(this);
        }
    }

    public Object $$robo$getData() {
        return this.__robo_data__;
    }

    // Caches the linked call sites and method handles once per slot, keeping a linkage failure to rethrow on later use.
    private static final class Linkage {
        /**
         * Slots are 0 constructor site, 1 bootstrap handle, 2 constructor body handle, 3 transform
         * site, 4 transform body handle, 5 initializing site and 6 initializing bootstrap handle.
         */
        static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells = new java.util.concurrent.atomic.AtomicReferenceArray<>(7);

        final LinkageError error;
        final Object value;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet lets only the first store win, and a thread that lost the race gets the
         * winner's Linkage back, so every caller sees the same site or the same cached error.
         */
        static Linkage keep(int i, Object obj, LinkageError error) {
            cells.compareAndSet(i, null, new Linkage(obj, error));
            return cells.get(i);
        }

        /**
         * Rethrows the cached LinkageError on each call instead of trying the lookup again.
         */
        Object get() {
            if (error != null) throw error;
            return value;
        }

        /**
         * args[2] is the expected MethodType. A bootstrap result that is not a CallSite, or whose
         * target type differs from it, is rejected. Errors pass through as they are, and any other
         * Throwable is wrapped in BootstrapMethodError.
         */
        static Object site(java.lang.invoke.MethodHandle bootstrap, Object... args) {
            try {
                Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof java.lang.invoke.CallSite)) throw new ClassCastException();
                if (!((java.lang.invoke.CallSite) site).getTarget().type().equals(args[2])) {
                    throw new java.lang.invoke.WrongMethodTypeException();
                }
                return site;
            } catch (java.lang.Error error) {
                throw error;
            } catch (java.lang.Throwable t) {
                throw new java.lang.BootstrapMethodError(t);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters whose first is a Lookup. The result is
         * passed through an identity handle for the class in args[2], which converts it to that
         * type or rejects it.
         */
        static Object constant(java.lang.invoke.MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class) {
                    throw new java.lang.BootstrapMethodError();
                }
                return java.lang.invoke.MethodHandles.identity((Class<?>) args[2])
                        .invoke(bootstrap.invokeWithArguments(args));
            } catch (java.lang.Error error) {
                throw error;
            } catch (java.lang.Throwable t) {
                throw new java.lang.BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective lookup failure to the matching LinkageError; for example,
         * NoSuchMethodException becomes NoSuchMethodError. A cause that is already a LinkageError
         * is returned unchanged, and other kinds fall back to IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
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
            // Uses the exception's own cause when it has one, otherwise the exception itself.
            error.initCause(e.getCause() != null ? e.getCause() : e);
            return error;
        }

        /**
         * Rethrows t unchanged, even a checked Throwable, through an unchecked cast to T. The
         * RuntimeException return type only lets callers write throw pass(t), and the method never
         * returns.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

    /**
     * On the first call this links slot 0 from the bootstrap and constructor body handles, then
     * invokes the site's target with the object and both arguments.
     */
    private static void linkConstructor(Maps$3 obj, Iterator fromIterator, Function function) {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // constructorType becomes args[2], and site() checks the returned target against
                // it.
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(0, null, e);
            }
        }
        // invokeExact needs the static types to match (Maps$3, Iterator, Function)void exactly,
        // and any Throwable from the target is rethrown unchanged through pass.
        try {
            ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(obj, fromIterator, function);
        } catch (java.lang.Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static java.lang.invoke.MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                java.lang.invoke.MethodHandle mh = java.lang.invoke.MethodHandles.lookup().findStatic(org.robolectric.internal.bytecode.InvokeDynamicSupport.class, "bootstrap", bootstrapType());
                linkage = Linkage.keep(1, mh, null);
            } catch (ReflectiveOperationException e) {
                linkage = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage.keep(1, null, e);
            }
        }
        return (java.lang.invoke.MethodHandle) linkage.get();
    }

    private static java.lang.invoke.MethodType bootstrapType() {
        Class<?>[] p = new Class<?>[] { java.lang.invoke.MethodHandles.Lookup.class, String.class, java.lang.invoke.MethodType.class, java.lang.invoke.MethodHandle.class, int.class };
        return java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class, p);
    }

    private static java.lang.invoke.MethodType constructorType() {
        Class<?>[] p = new Class<?>[] { Maps$3.class, Iterator.class, Function.class };
        return java.lang.invoke.MethodType.methodType(void.class, p);
    }

    /**
     * findSpecial with Maps$3 as caller reaches the private body and adds the receiver in front,
     * so the handle's type matches constructorType.
     */
    private static java.lang.invoke.MethodHandle constructorHandle() {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                java.lang.invoke.MethodHandle mh = java.lang.invoke.MethodHandles.lookup().findSpecial(Maps$3.class, "$$robo$$android_media_internal_guava_common_collect_Maps_3$__constructor__", constructorImplType(), Maps$3.class);
                linkage = Linkage.keep(2, mh, null);
            } catch (ReflectiveOperationException e) {
                linkage = Linkage.keep(2, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage.keep(2, null, e);
            }
        }
        return (java.lang.invoke.MethodHandle) linkage.get();
    }

    /**
     * Leaves out the receiver because findSpecial adds it.
     */
    private static java.lang.invoke.MethodType constructorImplType() {
        Class<?>[] p = new Class<?>[] { Iterator.class, Function.class };
        return java.lang.invoke.MethodType.methodType(void.class, p);
    }

    /**
     * Follows the same pattern as linkConstructor with slots 3 and 4; the (Map.Entry) cast fixes
     * the exact return type that invokeExact requires.
     */
    private static Map.Entry linkTransform(Maps$3 obj, Object key) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "transform", transformType(), transformHandle(), 0), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(3, null, e);
            }
        }
        try {
            return (Map.Entry) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(obj, key);
        } catch (java.lang.Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static java.lang.invoke.MethodType transformType() {
        Class<?>[] p = new Class<?>[] { Maps$3.class, Object.class };
        return java.lang.invoke.MethodType.methodType(Map.Entry.class, p);
    }

    private static java.lang.invoke.MethodHandle transformHandle() {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                java.lang.invoke.MethodHandle mh = java.lang.invoke.MethodHandles.lookup().findSpecial(Maps$3.class, "$$robo$$android_media_internal_guava_common_collect_Maps_3$transform", transformImplType(), Maps$3.class);
                linkage = Linkage.keep(4, mh, null);
            } catch (ReflectiveOperationException e) {
                linkage = Linkage.keep(4, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage.keep(4, null, e);
            }
        }
        return (java.lang.invoke.MethodHandle) linkage.get();
    }

    private static java.lang.invoke.MethodType transformImplType() {
        Class<?>[] p = new Class<?>[] { Object.class };
        return java.lang.invoke.MethodType.methodType(Map.Entry.class, p);
    }

    /**
     * Links slot 5 with bootstrapInit, which takes no body handle and no trailing int, and returns
     * whatever the site's target gives for obj.
     */
    private static Object linkInit(Maps$3 obj) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(initBootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "initializing", initType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(5, null, e);
            }
        }
        try {
            return (Object) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(obj);
        } catch (java.lang.Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Caches slot 6 the same way as bootstrapHandle, but looks up bootstrapInit with the
     * three-parameter initBootstrapType.
     */
    private static java.lang.invoke.MethodHandle initBootstrapHandle() {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                java.lang.invoke.MethodHandle handle = java.lang.invoke.MethodHandles.lookup().findStatic(org.robolectric.internal.bytecode.InvokeDynamicSupport.class, "bootstrapInit", initBootstrapType());
                linkage = Linkage.keep(6, handle, null);
            } catch (ReflectiveOperationException e) {
                linkage = Linkage.keep(6, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage.keep(6, null, e);
            }
        }
        return (java.lang.invoke.MethodHandle) linkage.get();
    }

    private static java.lang.invoke.MethodType initBootstrapType() {
        Class<?>[] p = new Class<?>[] { java.lang.invoke.MethodHandles.Lookup.class, String.class, java.lang.invoke.MethodType.class };
        return java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class, p);
    }

    private static java.lang.invoke.MethodType initType() {
        Class<?>[] p = new Class<?>[] { Maps$3.class };
        return java.lang.invoke.MethodType.methodType(Object.class, p);
    }
}
