/*
 * Maps an iterator of multiset entries to an iterator of their elements: each value from the
 * wrapped iterator is cast to Multiset.Entry and becomes entry.getElement(). The constructor body
 * and the transform body do not run directly. Each is reached through a CallSite that
 * Robolectric's InvokeDynamicSupport bootstraps on first use, with the private $$robo$$ method as
 * its target. Call sites, bootstrap handles and linking failures are each cached once in a static
 * Linkage cell array that every instance shares. Construction runs superclass setup first, then
 * the per-instance data site, then the constructor-body site.
 */
package android.media.internal.guava_common.collect;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class Multisets$5 extends TransformedIterator implements ShadowedObject {
    /**
     * Filled from the "initializing" call site by $$robo$init and handed out unchanged by
     * $$robo$getData.
     */
    public Object __robo_data__;

    /**
     * Order matters: the wrapped iterator goes to the superclass first, then __robo_data__ is set,
     * then the empty constructor body is dispatched through site 0 with the same iterator.
     */
    Multisets$5(Iterator iterator) {
        super(iterator);
        $$robo$init();
        site$0(this, iterator);
    }

    private void $$robo$$android_media_internal_guava_common_collect_Multisets_5$__constructor__(Iterator iterator) {
    }

    @ParametricNullness
    Object transform(Multiset.Entry entry) {
        // Dispatches through the call site in cell 3, which is linked with the private getElement
        // body below as its target handle.
        return site$1(this, entry);
    }

    @ParametricNullness
    private final Object $$robo$$android_media_internal_guava_common_collect_Multisets_5$transform(Multiset.Entry entry) {
        return entry.getElement();
    }

    private void __constructor__(Iterator iterator) {
        $$robo$$android_media_internal_guava_common_collect_Multisets_5$__constructor__(iterator);
    }

    @Override
    @ParametricNullness
    Object transform(Object obj) {
        // Generic entry point used by TransformedIterator; the cast throws ClassCastException if
        // the wrapped iterator yields something other than a Multiset.Entry.
        return transform((Multiset.Entry) obj);
    }

    protected void $$robo$init() {
        // Only a null field is assigned, so a repeated call keeps the first data.
        if (__robo_data__ == null) {
            __robo_data__ = site$2(this);
        }
    }

    @Override
    public Object $$robo$getData() {
        return __robo_data__;
    }

    /**
     * On first use, links the constructor-body site with the lookup, the name "__constructor__",
     * the type (Multisets$5, Iterator)void, the body handle from cell 2 and an int 0. A
     * LinkageError is cached in cell 0 as well, so later constructions rethrow it instead of
     * relinking.
     */
    private static void site$0(Multisets$5 p0, Iterator p1) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0,
                        Linkage.site(handle$0(), MethodHandles.lookup(), "__constructor__", type$1(), handle$1(), 0),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        // invokeExact needs the call type to equal the target type exactly; Linkage.site already
        // compared the target type with type$1 when linking.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle handle$0() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", type$0()), null);
            } catch (ReflectiveOperationException error) {
                // Turns the reflective failure into the matching LinkageError so it can be cached
                // and rethrown like the other linking errors.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType type$0() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class,
                int.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType type$1() {
        Class<?>[] parameters = {Multisets$5.class, Iterator.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * findSpecial with Multisets$5 as special caller binds the private body without virtual
     * dispatch and prepends the receiver, so (Iterator)void becomes (Multisets$5, Iterator)void,
     * equal to type$1.
     */
    private static MethodHandle handle$1() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2,
                        MethodHandles.lookup()
                        .findSpecial(Multisets$5.class,
                        "$$robo$$android_media_internal_guava_common_collect_Multisets_5$__constructor__", type$2(),
                        Multisets$5.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(2, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType type$2() {
        Class<?>[] parameters = {Iterator.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static Object site$1(Multisets$5 p0, Multiset.Entry p1) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3,
                        Linkage.site(handle$0(), MethodHandles.lookup(), "transform", type$3(), handle$2(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            // The (Object) cast sets the return type of the invokeExact call to Object, which must
            // match type$3 or the call throws WrongMethodTypeException.
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$3() {
        Class<?>[] parameters = {Multisets$5.class, Multiset.Entry.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodHandle handle$2() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4,
                        MethodHandles.lookup()
                        .findSpecial(Multisets$5.class,
                        "$$robo$$android_media_internal_guava_common_collect_Multisets_5$transform", type$4(),
                        Multisets$5.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(4, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType type$4() {
        Class<?>[] parameters = {Multiset.Entry.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * This site uses bootstrapInit from cell 6 and passes only the lookup, the name "initializing"
     * and the type (Multisets$5)Object, matching the three-parameter type$5.
     */
    private static Object site$2(Multisets$5 p0) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(handle$3(), MethodHandles.lookup(), "initializing", type$6()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle handle$3() {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6,
                        MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", type$5()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(6, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType type$5() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType type$6() {
        Class<?>[] parameters = {Multisets$5.class};
        return MethodType.methodType(Object.class, parameters);
    }

    // Lazily linked call sites and method handles, one cell per linked value.
    private static final class Linkage {
        /**
         * Slots 0 to 6 hold: constructor site, bootstrap handle, constructor body, transform site,
         * transform body, init site, bootstrapInit handle.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);
        final LinkageError error;
        final Object value;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet writes only into a null slot, so when two threads link the same slot
         * together the first stored Linkage wins and both get it back from cells.get.
         */
        static Linkage keep(int i, Object value, LinkageError error) {
            cells.compareAndSet(i, null, new Linkage(value, error));
            return cells.get(i);
        }

        Object get() {
            if (this.error == null) {
                return this.value;
            }
            throw this.error;
        }

        /**
         * arguments[2] is the expected MethodType from each caller. The ClassCastException and
         * WrongMethodTypeException thrown here are not Errors, so the second catch wraps them in
         * BootstrapMethodError, a LinkageError the callers catch and cache.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Example: a NoSuchMethodException without a cause first yields an
         * IncompatibleClassChangeError, which is then replaced by a NoSuchMethodError with the
         * same message and the exception itself as cause. A LinkageError cause is returned
         * unchanged.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            IncompatibleClassChangeError err;
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            if (e instanceof IllegalAccessException) {
                err = new IllegalAccessError(e.getMessage());
            } else {
                err = new IncompatibleClassChangeError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                err = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                err = new NoSuchFieldError(e.getMessage());
            }
            err.initCause(e.getCause() == null ? e : e.getCause());
            return err;
        }

        // Rethrows any throwable without declaring it as checked.
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // The RuntimeException return type lets callers write throw Linkage.pass(...) so the
            // branch ends for the compiler; the method never returns normally.
            throw (T) thrown;
        }
    }
}
