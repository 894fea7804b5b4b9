/*
 * Returns val$set as the ForwardingSet delegate and refuses additions, since the add and addAll
 * bodies throw UnsupportedOperationException. The constructor, delegate, add and addAll each go
 * from the public method to a static link method, then to a call site's target, then to the
 * matching private $$robo$$ body. The sites come from Robolectric's InvokeDynamicSupport bootstrap
 * methods and are linked lazily. Each site and handle is cached in the static Linkage.cells array
 * shared by all instances, with failures cached and rethrown. The one-argument constructor stores
 * val$set, runs $$robo$init to fill __robo_data__, then calls the constructor site.
 */
package android.media.internal.guava_common.collect;

import java.util.Collection;
import java.util.Set;

import org.robolectric.internal.bytecode.ShadowedObject;

public class Maps$4 extends ForwardingSet implements ShadowedObject {
    /**
     * The set that the delegate body returns; the one-argument constructor stores it before any
     * linked step runs.
     */
    Set val$set;

    /**
     * The body is empty and is the target of the constructor call site; the field work is done in
     * the constructor itself.
     */
    private void $$robo$$android_media_internal_guava_common_collect_Maps_4$__constructor__(Set delegate) {
    }

    Maps$4(Set delegate) {
        // Assigned before $$robo$init and linkConstructor, so both linked steps see the delegate
        // already in place.
        this.val$set = delegate;
        // Links the initializing site and fills __robo_data__ if it is still null.
        $$robo$init();
        linkConstructor(this, delegate);
    }

    /**
     * Returns the stored set as it is; after the no-argument constructor this is null.
     */
    private final Set $$robo$$android_media_internal_guava_common_collect_Maps_4$delegate() {
        return this.val$set;
    }

    @Override
    protected Set delegate() {
        // Goes through the slot 3 call site instead of reading val$set directly.
        return linkDelegate(this);
    }

    /**
     * Refuses every element, including ones already in the set, and throws before the set is
     * consulted.
     */
    private final boolean $$robo$$android_media_internal_guava_common_collect_Maps_4$add(@ParametricNullness Object element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean add(Object element) {
        // The body's UnsupportedOperationException reaches the caller unchanged, because linkAdd
        // rethrows it through pass.
        return linkAdd(this, element);
    }

    /**
     * Throws for any argument, even an empty collection, and adds nothing.
     */
    private final boolean $$robo$$android_media_internal_guava_common_collect_Maps_4$addAll(Collection collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean addAll(Collection collection) {
        return linkAddAll(this, collection);
    }

    /**
     * Only runs the initializing link, so val$set stays null and linkConstructor is not called.
     */
    public Maps$4() {
        $$robo$init();
    }

    /**
     * Calls the empty body directly, skipping the constructor call site.
     */
    private void __constructor__(Set delegate) {
        $$robo$$android_media_internal_guava_common_collect_Maps_4$__constructor__(delegate);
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
         * Slots are 0 constructor site, 1 bootstrap handle, 2 constructor body, 3 delegate site, 4
         * delegate body, 5 add site, 6 add body, 7 addAll site, 8 addAll body, 9 initializing site
         * and 10 initializing bootstrap handle.
         */
        static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells = new java.util.concurrent.atomic.AtomicReferenceArray<>(11);

        final LinkageError error;
        final Object value;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet lets only the first store win, and a losing thread gets the stored Linkage
         * back, so all callers share one site or one cached error.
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
         * args[2] is the expected MethodType. A result that is not a CallSite, or whose target
         * type differs from it, is rejected. Errors pass through as they are, and any other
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
         * Requires a bootstrap with at least two parameters whose first is a Lookup. The result
         * goes through an identity handle for the class in args[2], which converts it to that type
         * or rejects it.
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
         * Maps a reflective failure to the matching LinkageError; for example,
         * IllegalAccessException becomes IllegalAccessError. A cause that is already a
         * LinkageError is returned as it is, and other kinds fall back to
         * IncompatibleClassChangeError.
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
         * Rethrows t unchanged, checked or not, through an unchecked cast to T. The
         * RuntimeException return type only lets callers write throw pass(t), and the method never
         * returns.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

    /**
     * On the first call this links slot 0 from the bootstrap handle and the constructor body
     * handle in slot 2, then invokes the target with the object and its set.
     */
    private static void linkConstructor(Maps$4 obj, Set delegate) {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(0, null, e);
            }
        }
        // invokeExact needs the static types (Maps$4, Set)void to match constructorType exactly,
        // and any Throwable from the target is rethrown unchanged.
        try {
            ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(obj, delegate);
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
        Class<?>[] p = new Class<?>[] { Maps$4.class, Set.class };
        return java.lang.invoke.MethodType.methodType(void.class, p);
    }

    /**
     * findSpecial with Maps$4 as caller reaches the private body and adds the receiver, turning
     * (Set)void into (Maps$4, Set)void to match constructorType.
     */
    private static java.lang.invoke.MethodHandle constructorHandle() {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                java.lang.invoke.MethodHandle mh = java.lang.invoke.MethodHandles.lookup().findSpecial(Maps$4.class, "$$robo$$android_media_internal_guava_common_collect_Maps_4$__constructor__", constructorImplType(), Maps$4.class);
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
        Class<?>[] p = new Class<?>[] { Set.class };
        return java.lang.invoke.MethodType.methodType(void.class, p);
    }

    /**
     * Uses slots 3 and 4. The (Set) cast fixes the exact return type, so the call has type
     * (Maps$4)Set, the same as delegateType and the target that site() checked.
     */
    private static Set linkDelegate(Maps$4 obj) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "delegate", delegateType(), delegateHandle(), 0), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(3, null, e);
            }
        }
        try {
            return (Set) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(obj);
        } catch (java.lang.Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static java.lang.invoke.MethodType delegateType() {
        Class<?>[] p = new Class<?>[] { Maps$4.class };
        return java.lang.invoke.MethodType.methodType(Set.class, p);
    }

    private static java.lang.invoke.MethodHandle delegateHandle() {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                java.lang.invoke.MethodHandle mh = java.lang.invoke.MethodHandles.lookup().findSpecial(Maps$4.class, "$$robo$$android_media_internal_guava_common_collect_Maps_4$delegate", delegateImplType(), Maps$4.class);
                linkage = Linkage.keep(4, mh, null);
            } catch (ReflectiveOperationException e) {
                linkage = Linkage.keep(4, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage.keep(4, null, e);
            }
        }
        return (java.lang.invoke.MethodHandle) linkage.get();
    }

    /**
     * The parameter list is empty because the receiver that findSpecial adds is the only argument.
     */
    private static java.lang.invoke.MethodType delegateImplType() {
        Class<?>[] p = new Class<?>[] {  };
        return java.lang.invoke.MethodType.methodType(Set.class, p);
    }

    /**
     * Uses slots 5 and 6. invokeExact takes its return type from the (boolean) cast, which must
     * equal addType's primitive boolean; with a mismatch the call fails with
     * WrongMethodTypeException.
     */
    private static boolean linkAdd(Maps$4 obj, Object element) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "add", addType(), addHandle(), 0), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(5, null, e);
            }
        }
        try {
            return (boolean) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(obj, element);
        } catch (java.lang.Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static java.lang.invoke.MethodType addType() {
        Class<?>[] p = new Class<?>[] { Maps$4.class, Object.class };
        return java.lang.invoke.MethodType.methodType(boolean.class, p);
    }

    private static java.lang.invoke.MethodHandle addHandle() {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                java.lang.invoke.MethodHandle mh = java.lang.invoke.MethodHandles.lookup().findSpecial(Maps$4.class, "$$robo$$android_media_internal_guava_common_collect_Maps_4$add", addImplType(), Maps$4.class);
                linkage = Linkage.keep(6, mh, null);
            } catch (ReflectiveOperationException e) {
                linkage = Linkage.keep(6, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage.keep(6, null, e);
            }
        }
        return (java.lang.invoke.MethodHandle) linkage.get();
    }

    private static java.lang.invoke.MethodType addImplType() {
        Class<?>[] p = new Class<?>[] { Object.class };
        return java.lang.invoke.MethodType.methodType(boolean.class, p);
    }

    /**
     * Uses slots 7 and 8 in the same way as linkAdd; the argument's static type must stay
     * Collection for invokeExact to match addAllType.
     */
    private static boolean linkAddAll(Maps$4 obj, Collection collection) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "addAll", addAllType(), addAllHandle(), 0), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(7, null, e);
            }
        }
        try {
            return (boolean) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(obj, collection);
        } catch (java.lang.Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static java.lang.invoke.MethodType addAllType() {
        Class<?>[] p = new Class<?>[] { Maps$4.class, Collection.class };
        return java.lang.invoke.MethodType.methodType(boolean.class, p);
    }

    private static java.lang.invoke.MethodHandle addAllHandle() {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                java.lang.invoke.MethodHandle mh = java.lang.invoke.MethodHandles.lookup().findSpecial(Maps$4.class, "$$robo$$android_media_internal_guava_common_collect_Maps_4$addAll", addAllImplType(), Maps$4.class);
                linkage = Linkage.keep(8, mh, null);
            } catch (ReflectiveOperationException e) {
                linkage = Linkage.keep(8, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage.keep(8, null, e);
            }
        }
        return (java.lang.invoke.MethodHandle) linkage.get();
    }

    private static java.lang.invoke.MethodType addAllImplType() {
        Class<?>[] p = new Class<?>[] { Collection.class };
        return java.lang.invoke.MethodType.methodType(boolean.class, p);
    }

    /**
     * Links slot 9 with bootstrapInit, which takes no body handle and no trailing int, and returns
     * whatever the site's target gives for obj.
     */
    private static Object linkInit(Maps$4 obj) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.site(initBootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "initializing", initType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(9, null, e);
            }
        }
        try {
            return (Object) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(obj);
        } catch (java.lang.Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Caches slot 10 the same way as bootstrapHandle, but looks up bootstrapInit.
     */
    private static java.lang.invoke.MethodHandle initBootstrapHandle() {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                java.lang.invoke.MethodHandle handle = java.lang.invoke.MethodHandles.lookup().findStatic(org.robolectric.internal.bytecode.InvokeDynamicSupport.class, "bootstrapInit", initBootstrapType());
                linkage = Linkage.keep(10, handle, null);
            } catch (ReflectiveOperationException e) {
                linkage = Linkage.keep(10, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage.keep(10, null, e);
            }
        }
        return (java.lang.invoke.MethodHandle) linkage.get();
    }

    /**
     * Has three parameters, without the MethodHandle and int that bootstrapType adds, matching the
     * shorter argument list that linkInit passes.
     */
    private static java.lang.invoke.MethodType initBootstrapType() {
        Class<?>[] p = new Class<?>[] { java.lang.invoke.MethodHandles.Lookup.class, String.class, java.lang.invoke.MethodType.class };
        return java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class, p);
    }

    private static java.lang.invoke.MethodType initType() {
        Class<?>[] p = new Class<?>[] { Maps$4.class };
        return java.lang.invoke.MethodType.methodType(Object.class, p);
    }
}
