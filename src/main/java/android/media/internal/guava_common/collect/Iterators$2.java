/*
 * Cycles over an Iterable without end. next reads from a current iterator and, when that one is
 * exhausted, takes a fresh iterator from the Iterable; it throws NoSuchElementException only when
 * the fresh one is empty too. hasNext is true while either the current iterator or a fresh one has
 * an element, and remove acts on the current iterator. The constructor and each public method go
 * through static *Site helpers that link a CallSite once, from Robolectric's InvokeDynamicSupport
 * bootstrap, and invoke it; the default targets are the private $$robo$$ methods. Links are cached
 * in Linkage.cells, eleven slots here.
 */
package android.media.internal.guava_common.collect;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.robolectric.internal.bytecode.ShadowedObject;

/**
 * An iterator that cycles through the elements of an iterable, taking a fresh iterator from it
 * whenever the current one is exhausted.
 */
public class Iterators$2 implements Iterator, ShadowedObject {

    /**
     * The iterator being drained. The constructor body sets it to whatever
     * Iterators.emptyModifiableIterator returns, and next replaces it whenever it reports no next
     * element.
     */
    Iterator iterator;
    /**
     * Per-instance data from the initializing call site; set once by $$robo$init.
     */
    public Object __robo_data__;

    /**
     * Source of fresh iterators. A new one is requested whenever next finds the current one
     * exhausted, and on each hasNext call that finds the same.
     */
    Iterable iterable;
    /**
     * Default target of the constructor call site in cell 0. It sets only the starting iterator,
     * because the constructor assigns iterable before this runs.
     */
    private void $$robo$$android_media_internal_guava_common_collect_Iterators_2$__constructor__(Iterable iterable) {
        this.iterator = Iterators.emptyModifiableIterator();
    }
    /**
     * Checks the current iterator first and only then asks the iterable for an extra iterator.
     * That iterator is discarded, so hasNext never changes which iterator next reads. Example over
     * [a, b] after a and b were returned: the current iterator is empty but a fresh one has a, so
     * the result is true. An empty iterable gives false.
     */
    private final boolean $$robo$$android_media_internal_guava_common_collect_Iterators_2$hasNext () {
        return iterator.hasNext() || iterable.iterator().hasNext();
    }
    /**
     * Swaps in a fresh iterator only when the current one is exhausted, then reads from it.
     * Example with [a, b]: calls return a, then b, then the swap happens and a, b repeat. If the
     * fresh iterator is also empty, as with an empty iterable, NoSuchElementException is thrown
     * and that empty iterator stays current.
     */
    @ParametricNullness
    private final Object $$robo$$android_media_internal_guava_common_collect_Iterators_2$next () {
        if (!iterator.hasNext()) {
            iterator = iterable.iterator();
            if (!iterator.hasNext()) {
                throw new NoSuchElementException();
            }
        }
        return iterator.next();
    }
    /**
     * Removes through the current iterator, so the iterable's own remove rules apply, including
     * any exception it throws when removal is unsupported or not preceded by next. The removal
     * changes the iterable itself, so later cycles see fewer elements.
     */
    private final void $$robo$$android_media_internal_guava_common_collect_Iterators_2$remove () {
        iterator.remove();
    }

    private void __constructor__(Iterable iterable) {
        $$robo$$android_media_internal_guava_common_collect_Iterators_2$__constructor__(iterable);
    }

    /**
     * The order matters: iterable is assigned before $$robo$init and the constructor call site
     * run, so the linked constructor body and the instance data both see it.
     */
    Iterators$2(Iterable iterable) {
        this.iterable = iterable;
        $$robo$init();
        constructorSite(this, iterable);
    }


    /**
     * Passes this instance to the call site in cell 3, whose default target is the hasNext body in
     * cell 4.
     */
    @Override
    public boolean hasNext() {
        return ((boolean)hasNextSite(this));
    }

    /**
     * Passes this instance to the call site in cell 5. Exceptions from the target, such as
     * NoSuchElementException, reach the caller unchanged.
     */
    @ParametricNullness
    @Override
    public Object next() {
        return nextSite(this);
    }

    /**
     * Goes through the call site in cell 7, whose default target is the remove body in cell 8.
     */
    @Override
    public void remove() {
        removeSite(this);
    }

/**
 * Sets up only the instance data. Both iterator fields stay null and the constructor call site is
 * not run.
 */
public Iterators$2() {
    $$robo$init();
}


    /**
     * Runs the initializing call site only while __robo_data__ is null, so a repeated call keeps
     * the first value. A null result means the next call tries again.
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
     * of type (Iterators$2, Iterable)void, passing the private constructor body as the default
     * target and a trailing int 0. A LinkageError raised while linking is kept in the cell and
     * rethrown by every later call. Throwables from the target are rethrown unwrapped.
     */
    private static void constructorSite(Iterators$2 self, java.lang.Iterable iterable) {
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
            target.invokeExact(self, iterable);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Resolves InvokeDynamicSupport.bootstrap once into cell 1, where it is shared by the four
     * call sites that take a default target. A failed lookup is stored as a LinkageError and
     * thrown again by get() on each later use.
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
     * helper.
     */
    private static java.lang.invoke.MethodType constructorType() {
        java.lang.Class[] parameters = new java.lang.Class[] {Iterators$2.class, java.lang.Iterable.class};
        return java.lang.invoke.MethodType.methodType(void.class, parameters);
    }

    /**
     * findSpecial with this class as the caller binds the private method without virtual dispatch.
     * The receiver is added as a leading parameter, so (Iterable)void becomes (Iterators$2,
     * Iterable)void, which is the type that Linkage.site checks against.
     */
    private static java.lang.invoke.MethodHandle constructorHandle() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, java.lang.invoke.MethodHandles.lookup().findSpecial(Iterators$2.class, "$$robo$$android_media_internal_guava_common_collect_Iterators_2$__constructor__", constructorImplType(), Iterators$2.class), null);
            } catch (java.lang.ReflectiveOperationException error) {
                linked = Linkage.keep(2, null, Linkage.failure(error));
            } catch (java.lang.LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        return (java.lang.invoke.MethodHandle) linked.get();
    }

    private static java.lang.invoke.MethodType constructorImplType() {
        java.lang.Class[] parameters = new java.lang.Class[] {java.lang.Iterable.class};
        return java.lang.invoke.MethodType.methodType(void.class, parameters);
    }

    /**
     * Links the hasNext call site into cell 3 on first use, then invokes it with this instance as
     * the only argument.
     */
    private static boolean hasNextSite(Iterators$2 self) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "hasNext", hasNextSiteType(), hasNextHandle(), 0), null);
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

    private static java.lang.invoke.MethodType hasNextSiteType() {
        java.lang.Class[] parameters = new java.lang.Class[] {Iterators$2.class};
        return java.lang.invoke.MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Caches the handle to the private hasNext body in cell 4. Its type, ()boolean plus the
     * receiver, matches hasNextSiteType.
     */
    private static java.lang.invoke.MethodHandle hasNextHandle() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, java.lang.invoke.MethodHandles.lookup().findSpecial(Iterators$2.class, "$$robo$$android_media_internal_guava_common_collect_Iterators_2$hasNext", hasNextImplType(), Iterators$2.class), null);
            } catch (java.lang.ReflectiveOperationException error) {
                linked = Linkage.keep(4, null, Linkage.failure(error));
            } catch (java.lang.LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        return (java.lang.invoke.MethodHandle) linked.get();
    }

    private static java.lang.invoke.MethodType hasNextImplType() {
        java.lang.Class[] parameters = new java.lang.Class[] {};
        return java.lang.invoke.MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Links the next call site into cell 5 with the handle from cell 6. Its type
     * (Iterators$2)Object is shared with the initializing site.
     */
    private static java.lang.Object nextSite(Iterators$2 self) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "next", selfObjectType(), nextHandle(), 0), null);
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
        java.lang.Class[] parameters = new java.lang.Class[] {Iterators$2.class};
        return java.lang.invoke.MethodType.methodType(java.lang.Object.class, parameters);
    }

    private static java.lang.invoke.MethodHandle nextHandle() {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, java.lang.invoke.MethodHandles.lookup().findSpecial(Iterators$2.class, "$$robo$$android_media_internal_guava_common_collect_Iterators_2$next", nextImplType(), Iterators$2.class), null);
            } catch (java.lang.ReflectiveOperationException error) {
                linked = Linkage.keep(6, null, Linkage.failure(error));
            } catch (java.lang.LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        return (java.lang.invoke.MethodHandle) linked.get();
    }

    private static java.lang.invoke.MethodType nextImplType() {
        java.lang.Class[] parameters = new java.lang.Class[] {};
        return java.lang.invoke.MethodType.methodType(java.lang.Object.class, parameters);
    }

    /**
     * Links the remove call site into cell 7 with the handle from cell 8, then invokes it for its
     * side effect alone.
     */
    private static void removeSite(Iterators$2 self) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "remove", removeSiteType(), removeHandle(), 0), null);
            } catch (java.lang.LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            java.lang.invoke.MethodHandle target = ((java.lang.invoke.CallSite) linked.get()).getTarget();
            target.invokeExact(self);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static java.lang.invoke.MethodType removeSiteType() {
        java.lang.Class[] parameters = new java.lang.Class[] {Iterators$2.class};
        return java.lang.invoke.MethodType.methodType(void.class, parameters);
    }

    private static java.lang.invoke.MethodHandle removeHandle() {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, java.lang.invoke.MethodHandles.lookup().findSpecial(Iterators$2.class, "$$robo$$android_media_internal_guava_common_collect_Iterators_2$remove", removeImplType(), Iterators$2.class), null);
            } catch (java.lang.ReflectiveOperationException error) {
                linked = Linkage.keep(8, null, Linkage.failure(error));
            } catch (java.lang.LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        return (java.lang.invoke.MethodHandle) linked.get();
    }

    private static java.lang.invoke.MethodType removeImplType() {
        java.lang.Class[] parameters = new java.lang.Class[] {};
        return java.lang.invoke.MethodType.methodType(void.class, parameters);
    }

    /**
     * Links cell 9 through bootstrapInit, which takes no default target. The object returned by
     * the site becomes __robo_data__.
     */
    private static java.lang.Object initDataSite(Iterators$2 self) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(initBootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "initializing", selfObjectType()), null);
            } catch (java.lang.LinkageError error) {
                linked = Linkage.keep(9, null, error);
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
     * Resolves InvokeDynamicSupport.bootstrapInit once into cell 10, for use only by initDataSite.
     */
    private static java.lang.invoke.MethodHandle initBootstrapHandle() {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, java.lang.invoke.MethodHandles.lookup().findStatic(org.robolectric.internal.bytecode.InvokeDynamicSupport.class, "bootstrapInit", initBootstrapType()), null);
            } catch (java.lang.ReflectiveOperationException error) {
                linked = Linkage.keep(10, null, Linkage.failure(error));
            } catch (java.lang.LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        return (java.lang.invoke.MethodHandle) linked.get();
    }

    /**
     * The signature bootstrapInit must have: lookup, name and call-site type, returning a
     * CallSite.
     */
    private static java.lang.invoke.MethodType initBootstrapType() {
        java.lang.Class[] parameters = new java.lang.Class[] {
            java.lang.invoke.MethodHandles.Lookup.class, java.lang.String.class, java.lang.invoke.MethodType.class
        };
        return java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class, parameters);
    }

    /** Lazily links and caches the call sites and method handles used above, one cell per link. */
    private static final class Linkage {
        /**
         * Eleven slots, indexed 0 to 10 by the helpers above. Each slot stays null until its first
         * link attempt finishes. The atomic array lets threads that link at the same moment agree
         * on one entry.
         */
        static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells = new java.util.concurrent.atomic.AtomicReferenceArray<Linkage>(11);
        final java.lang.Object value;
        final java.lang.LinkageError error;

        Linkage(java.lang.Object value, java.lang.LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs the entry only while the slot is empty, and the slot is then read
         * back. Every racing thread therefore gets the winning entry, error or value. For example,
         * a thread that loses the race for cell 5 drops its own CallSite and uses the stored one.
         */
        static Linkage keep(int cell, java.lang.Object value, java.lang.LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Throws the stored link error on each access, so a failed link keeps failing the same way
         * instead of linking again.
         */
        java.lang.Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs the bootstrap, then requires a CallSite whose target type equals arguments[2], the
         * requested call-site type. Errors pass through unchanged. Any other Throwable, including
         * the ClassCastException or WrongMethodTypeException from those checks, is wrapped in
         * BootstrapMethodError, which the callers store as the cell's error.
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
         * Requires at least two bootstrap parameters with Lookup first. It then runs the bootstrap
         * and casts the result through an identity handle for the class in arguments[2]. Failures
         * are wrapped as in site.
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
         * Maps a reflective lookup failure to a LinkageError. A LinkageError cause is returned
         * directly. Otherwise the access, missing-method and missing-field exceptions map to the
         * matching errors and anything else to IncompatibleClassChangeError, with the cause set to
         * the original cause, or to the exception when it has none.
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
         * Rethrows the Throwable as is, through an unchecked cast to an inferred type parameter.
         * The return type only lets callers write throw; the method never returns.
         */
        static <T extends java.lang.Throwable> java.lang.RuntimeException pass(java.lang.Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
