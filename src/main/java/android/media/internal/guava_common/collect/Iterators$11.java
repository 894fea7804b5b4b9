/*
 * Adapts a java.util.Iterator to the Enumeration interface: hasMoreElements and nextElement report
 * on and advance the wrapped iterator. The constructor and both public methods do not run their
 * logic inline; each calls a static *Site helper that links a CallSite once, from Robolectric's
 * InvokeDynamicSupport bootstrap, and invokes its target with this instance. The default target of
 * each site is the private $$robo$$ method that holds the plain logic. Linked call sites and
 * method handles are cached in the static Linkage.cells array, one slot per link, so later calls
 * skip the lookups. $$robo$init fills __robo_data__ before the constructor call site runs.
 */
package android.media.internal.guava_common.collect;

import java.util.Enumeration;
import java.util.Iterator;

import org.robolectric.internal.bytecode.ShadowedObject;

/** Enumeration backed by an iterator. */
public class Iterators$11 implements Enumeration, ShadowedObject {

    /**
     * The wrapped source, assigned by the one-argument constructor before any call site runs and
     * read by both element methods. Elements come out in this iterator's own order.
     */
    Iterator iterator;
    /**
     * Per-instance data returned by the initializing call site; set once by $$robo$init and
     * returned by $$robo$getData.
     */
    public Object __robo_data__;

    /**
     * Default target of the constructor call site in cell 0. It has no body because the
     * constructor assigns the iterator field itself before the call site runs.
     */
    private void $$robo$$android_media_internal_guava_common_collect_Iterators_11$__constructor__(Iterator iterator) {
    }

    /**
     * Default target of the hasMoreElements call site, reached through the handle in cell 4. It
     * returns true exactly while the wrapped iterator has a next element.
     */
    private final boolean $$robo$$android_media_internal_guava_common_collect_Iterators_11$hasMoreElements() {
        return iterator.hasNext();
    }

    /**
     * Default target of the nextElement call site, reached through the handle in cell 6. It
     * advances the wrapped iterator, so a NoSuchElementException from an exhausted iterator
     * reaches the caller unchanged through Linkage.pass.
     */
    @ParametricNullness
    private final Object $$robo$$android_media_internal_guava_common_collect_Iterators_11$nextElement() {
        return iterator.next();
    }

    private void __constructor__(Iterator iterator) {
        $$robo$$android_media_internal_guava_common_collect_Iterators_11$__constructor__(iterator);
    }

    /**
     * The order matters: the field is set first, then $$robo$init stores the instance data, then
     * the constructor call site runs. Whatever the bootstrap links can therefore already see both
     * the iterator and __robo_data__.
     */
    Iterators$11(Iterator iterator) {
        this.iterator = iterator;
        $$robo$init();
        constructorSite(this, iterator);
    }


    /**
     * Passes this instance as the only argument to the call site in cell 3 and returns its
     * boolean.
     */
    @Override
    public boolean hasMoreElements() {
        return ((boolean)hasMoreElementsSite(this));
    }

    @ParametricNullness
    @Override
    public Object nextElement() {
        return nextElementSite(this);
    }

/**
 * Sets up only the instance data. The iterator field stays null and the constructor call site is
 * not run.
 */
public Iterators$11() {
    $$robo$init();
}


    /**
     * Runs the initializing call site only while __robo_data__ is null, so a second call keeps the
     * first value. If the site returns null, the next call tries again.
     */
    protected void $$robo$init() {
        if (__robo_data__ == null) {
            __robo_data__ = initDataSite(this);
        }
    }

    public Object $$robo$getData() {
        return __robo_data__;
    }

    /**
     * On first use this links cell 0. It asks the bootstrap for a CallSite named __constructor__
     * of type (Iterators$11, Iterator)void, passing the private constructor body as the default
     * target and a trailing int 0. A LinkageError raised while linking is stored in the cell, so
     * each later call rethrows that same error instead of linking again.
     */
    private static void constructorSite(Iterators$11 self, java.util.Iterator iterator) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0), null);
            } catch (java.lang.LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            java.lang.invoke.MethodHandle target = ((java.lang.invoke.CallSite) linked.get()).getTarget();
            target.invokeExact(self, iterator);
        } catch (Throwable throwable) {
            // Linkage.pass rethrows any Throwable from the target, checked or not, without
            // wrapping it.
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Resolves InvokeDynamicSupport.bootstrap once into cell 1, where it is shared by the three
     * call sites that take a default target. A failed lookup is turned into a LinkageError and
     * kept in the cell, so get() throws it on every later call.
     */
    private static java.lang.invoke.MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, java.lang.invoke.MethodHandles.lookup().findStatic(org.robolectric.internal.bytecode.InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
            } catch (java.lang.ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (java.lang.LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (java.lang.invoke.MethodHandle) linked.get();
    }

    /**
     * The bootstrap signature the lookup requires: lookup, name, call-site type, default target
     * handle and an int, returning a CallSite.
     */
    private static java.lang.invoke.MethodType bootstrapType() {
        java.lang.Class[] parameters = new java.lang.Class[] {
            java.lang.invoke.MethodHandles.Lookup.class,
            java.lang.String.class, java.lang.invoke.MethodType.class, java.lang.invoke.MethodHandle.class, int.class
        };
        return java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class, parameters);
    }

    /**
     * The receiver is an explicit first parameter because the site is invoked from a static
     * helper, not as an instance method.
     */
    private static java.lang.invoke.MethodType constructorType() {
        java.lang.Class[] parameters = new java.lang.Class[] {Iterators$11.class, java.util.Iterator.class};
        return java.lang.invoke.MethodType.methodType(void.class, parameters);
    }

    /**
     * findSpecial with this class as the caller gives a handle to the private method without
     * virtual dispatch. Its lookup type, ()void plus the Iterator parameter, gains the receiver as
     * a leading parameter, so the handle's type equals constructorType.
     */
    private static java.lang.invoke.MethodHandle constructorHandle() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, java.lang.invoke.MethodHandles.lookup().findSpecial(Iterators$11.class, "$$robo$$android_media_internal_guava_common_collect_Iterators_11$__constructor__", constructorImplType(), Iterators$11.class), null);
            } catch (java.lang.ReflectiveOperationException error) {
                linked = Linkage.keep(2, null, Linkage.failure(error));
            } catch (java.lang.LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        return (java.lang.invoke.MethodHandle) linked.get();
    }

    private static java.lang.invoke.MethodType constructorImplType() {
        java.lang.Class[] parameters = new java.lang.Class[] {java.util.Iterator.class};
        return java.lang.invoke.MethodType.methodType(void.class, parameters);
    }

    /**
     * Uses the same lazy link-then-invoke steps as constructorSite. The call site is kept in cell
     * 3 and its default target in cell 4.
     */
    private static boolean hasMoreElementsSite(Iterators$11 self) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "hasMoreElements", hasMoreElementsSiteType(), hasMoreElementsHandle(), 0), null);
            } catch (java.lang.LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            java.lang.invoke.MethodHandle target = ((java.lang.invoke.CallSite) linked.get()).getTarget();
            return (boolean) target.invokeExact(self);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static java.lang.invoke.MethodType hasMoreElementsSiteType() {
        java.lang.Class[] parameters = new java.lang.Class[] {Iterators$11.class};
        return java.lang.invoke.MethodType.methodType(boolean.class, parameters);
    }

    private static java.lang.invoke.MethodHandle hasMoreElementsHandle() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, java.lang.invoke.MethodHandles.lookup().findSpecial(Iterators$11.class, "$$robo$$android_media_internal_guava_common_collect_Iterators_11$hasMoreElements", hasMoreElementsImplType(), Iterators$11.class), null);
            } catch (java.lang.ReflectiveOperationException error) {
                linked = Linkage.keep(4, null, Linkage.failure(error));
            } catch (java.lang.LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        return (java.lang.invoke.MethodHandle) linked.get();
    }

    private static java.lang.invoke.MethodType hasMoreElementsImplType() {
        java.lang.Class[] parameters = new java.lang.Class[] {};
        return java.lang.invoke.MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Call site in cell 5 with its default target in cell 6. The call-site type
     * (Iterators$11)Object is also the type of the initializing site.
     */
    private static java.lang.Object nextElementSite(Iterators$11 self) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "nextElement", selfObjectType(), nextElementHandle(), 0), null);
            } catch (java.lang.LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            java.lang.invoke.MethodHandle target = ((java.lang.invoke.CallSite) linked.get()).getTarget();
            return (java.lang.Object) target.invokeExact(self);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static java.lang.invoke.MethodType selfObjectType() {
        java.lang.Class[] parameters = new java.lang.Class[] {Iterators$11.class};
        return java.lang.invoke.MethodType.methodType(java.lang.Object.class, parameters);
    }

    private static java.lang.invoke.MethodHandle nextElementHandle() {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, java.lang.invoke.MethodHandles.lookup().findSpecial(Iterators$11.class, "$$robo$$android_media_internal_guava_common_collect_Iterators_11$nextElement", nextElementImplType(), Iterators$11.class), null);
            } catch (java.lang.ReflectiveOperationException error) {
                linked = Linkage.keep(6, null, Linkage.failure(error));
            } catch (java.lang.LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        return (java.lang.invoke.MethodHandle) linked.get();
    }

    private static java.lang.invoke.MethodType nextElementImplType() {
        java.lang.Class[] parameters = new java.lang.Class[] {};
        return java.lang.invoke.MethodType.methodType(java.lang.Object.class, parameters);
    }

    /**
     * Links cell 7 through bootstrapInit, which takes only lookup, name and type and no default
     * target. The object its site returns becomes __robo_data__.
     */
    private static java.lang.Object initDataSite(Iterators$11 self) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(initBootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "initializing", selfObjectType()), null);
            } catch (java.lang.LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            java.lang.invoke.MethodHandle target = ((java.lang.invoke.CallSite) linked.get()).getTarget();
            return (java.lang.Object) target.invokeExact(self);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Resolves InvokeDynamicSupport.bootstrapInit once into cell 8, for use only by initDataSite.
     */
    private static java.lang.invoke.MethodHandle initBootstrapHandle() {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, java.lang.invoke.MethodHandles.lookup().findStatic(org.robolectric.internal.bytecode.InvokeDynamicSupport.class, "bootstrapInit", initBootstrapType()), null);
            } catch (java.lang.ReflectiveOperationException error) {
                linked = Linkage.keep(8, null, Linkage.failure(error));
            } catch (java.lang.LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        return (java.lang.invoke.MethodHandle) linked.get();
    }

    private static java.lang.invoke.MethodType initBootstrapType() {
        java.lang.Class[] parameters = new java.lang.Class[] {
            java.lang.invoke.MethodHandles.Lookup.class, java.lang.String.class, java.lang.invoke.MethodType.class
        };
        return java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class, parameters);
    }

    /** Lazily links and caches the call sites and method handles used above, one cell per link. */
    private static final class Linkage {
        /**
         * Nine slots, indexed 0 to 8 by the helpers above. Each slot stays null until its first
         * link attempt finishes. The atomic array lets threads that link at the same moment agree
         * on one entry.
         */
        static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells = new java.util.concurrent.atomic.AtomicReferenceArray<Linkage>(9);
        /**
         * Each caller of keep sets only one of the two: the linked object, or the failure.
         */
        final java.lang.Object value;
        final java.lang.LinkageError error;

        Linkage(java.lang.Object value, java.lang.LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs the new entry only while the slot is still empty, and the slot is
         * then read back. Racing threads therefore all use the entry that won, even a stored
         * error. For example, if two threads link cell 3 together, the second discards its own
         * CallSite and returns the first.
         */
        static Linkage keep(int cell, java.lang.Object value, java.lang.LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows a stored link error on every access, so a failed link fails each later call in
         * the same way.
         */
        java.lang.Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs the bootstrap with the given arguments, then checks the result. It must be a
         * CallSite whose target type equals arguments[2], the requested call-site type. Errors
         * pass through unchanged. Any other Throwable, including the ClassCastException or
         * WrongMethodTypeException from those checks, is wrapped in BootstrapMethodError, a
         * LinkageError that the callers store.
         */
        static java.lang.Object site(java.lang.invoke.MethodHandle bootstrap, java.lang.Object... arguments) {
            try {
                java.lang.Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof java.lang.invoke.CallSite)) {
                    throw new java.lang.ClassCastException();
                }
                if (!((java.lang.invoke.CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new java.lang.invoke.WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new java.lang.BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters and Lookup first. It then runs the
         * bootstrap and passes the result through an identity handle for the class in
         * arguments[2], which casts it to that class. Failures are wrapped as in site.
         */
        static java.lang.Object constant(java.lang.invoke.MethodHandle bootstrap, java.lang.Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class) {
                    throw new java.lang.BootstrapMethodError();
                }
                java.lang.invoke.MethodHandle identity = java.lang.invoke.MethodHandles.identity((java.lang.Class) arguments[2]);
                return identity.invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new java.lang.BootstrapMethodError(throwable);
            }
        }

        /**
         * Maps a reflective lookup failure to a LinkageError. A LinkageError cause is returned as
         * is. Otherwise IllegalAccessException becomes IllegalAccessError, NoSuchMethodException
         * becomes NoSuchMethodError, NoSuchFieldException becomes NoSuchFieldError, and anything
         * else becomes IncompatibleClassChangeError, with the cause set to the original cause, or
         * to the exception itself when it has none.
         */
        static java.lang.LinkageError failure(java.lang.ReflectiveOperationException exception) {
            if (exception.getCause() instanceof java.lang.LinkageError) {
                return (java.lang.LinkageError) exception.getCause();
            }
            java.lang.LinkageError error = new java.lang.IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof java.lang.IllegalAccessException) {
                error = new java.lang.IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof java.lang.NoSuchMethodException) {
                error = new java.lang.NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof java.lang.NoSuchFieldException) {
                error = new java.lang.NoSuchFieldError(exception.getMessage());
            }
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        /**
         * Throws the given Throwable unwrapped by casting it to an inferred type parameter, which
         * skips checked-exception rules. The RuntimeException return type exists only so callers
         * can write throw; the method never returns.
         */
        static <T extends java.lang.Throwable> java.lang.RuntimeException pass(java.lang.Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
