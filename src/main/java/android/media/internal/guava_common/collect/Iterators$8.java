/*
 * Wraps a source iterator so that each element is removed from the source right after it is
 * returned, which leaves the source empty once it is fully read. The public hasNext, next and
 * toString methods do not run their logic directly. Each calls a static site$N helper that links a
 * call site once through Robolectric's InvokeDynamicSupport.bootstrap, then invokes its target.
 * That target is a handle to the matching private $$robo$$ method. The linked sites and handles
 * are kept in the shared Linkage$.cells array, so each is resolved at most once per class and
 * reused by every instance.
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

public class Iterators$8 extends UnmodifiableIterator<Object> implements ShadowedObject {

    /**
     * Filled once by $$robo$init from the "initializing" call site and handed out unchanged by
     * $$robo$getData.
     */
    public Object __robo_data__;
    /**
     * The wrapped iterator. Only the one-argument constructor sets it, and next removes from it,
     * so it must support remove for next to succeed.
     */
    Iterator source;

    /**
     * Empty body, so the constructor call site does no work beyond what the constructor itself did
     * before invoking it.
     */
    private void $$robo$$android_media_internal_guava_common_collect_Iterators_8$__constructor__(Iterator it) {}

    private final boolean $$robo$$android_media_internal_guava_common_collect_Iterators_8$hasNext() {
        return this.source.hasNext();
    }

    // Removes each element from the source right after returning it.
    @ParametricNullness
    private final Object $$robo$$android_media_internal_guava_common_collect_Iterators_8$next() {
        Object next = this.source.next();
        // The remove comes after next because remove applies to the element the source last
        // returned. If the source's remove throws, the exception reaches the caller after the
        // source has already advanced past that element.
        this.source.remove();
        return next;
    }

    private final String $$robo$$android_media_internal_guava_common_collect_Iterators_8$toString() {
        return "Iterators.consumingIterator(...)";
    }

    private void __constructor__(Iterator it) {
        $$robo$$android_media_internal_guava_common_collect_Iterators_8$__constructor__(it);
    }

    /**
     * The order is: store source, run the superclass constructor, fill __robo_data__ through
     * $$robo$init, then invoke the linked __constructor__ site with the same iterator.
     */
    Iterators$8(Iterator it) {
        this.source = it;
        super();
        $$robo$init();
        site$0(this, it);
    }

    @Override // java.util.Iterator
    public boolean hasNext() {
        // Dispatches through the call site in cell 3, whose target is the private hasNext
        // implementation, so the result is source.hasNext().
        return site$1(this);
    }

    @Override // java.util.Iterator
    @ParametricNullness
    public Object next() {
        return site$2(this);
    }

    @Override // java.lang.Object
    public String toString() {
        return site$3(this);
    }

    /**
     * Runs only $$robo$init, so source stays null here and hasNext or next would fail until it is
     * set.
     */
    public Iterators$8() {
        $$robo$init();
    }

    @Override
    protected void $$robo$init() {
        // The null check means a second call, for example from a subclass, keeps the data from the
        // first call instead of linking a new value.
        if (this.__robo_data__ == null) {
            this.__robo_data__ = site$4(this);
        }
    }

    @Override // org.robolectric.internal.bytecode.ShadowedObject
    public Object $$robo$getData() {
        return this.__robo_data__;
    }

    /**
     * The first call links the site and stores it in cell 0, and later calls reuse it. If linking
     * fails, the LinkageError is stored instead and rethrown by get on every later call.
     */
    private static void site$0(Iterators$8 receiver, Iterator argument) {
        Linkage$ linked = Linkage$.cells.get(0);
        if (linked == null) {
            try {
                // The bootstrap receives the lookup, the name "__constructor__", the expected type
                // (Iterators$8, Iterator)void, the target handle and 0.
                linked = Linkage$.keep(0,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "__constructor__", type$1(), handle$1(), 0),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(0, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
        } catch (Throwable thrown) {
            // Any throwable from the target, checked or not, reaches the caller unchanged and
            // unwrapped.
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 1 holds the handle to the static InvokeDynamicSupport.bootstrap method. All four method
     * call sites in this class share it.
     */
    private static MethodHandle handle$0() {
        Linkage$ linked = Linkage$.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage$.keep(1,
                        MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", type$0()), null);
            } catch (ReflectiveOperationException error) {
                // A reflective lookup failure is turned into the matching LinkageError and cached,
                // so it is reported the same way as a linking error.
                linked = Linkage$.keep(1, null, Linkage$.failure(error));
            } catch (LinkageError error) {
                linked = Linkage$.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType type$0() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class,
                int.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * The receiver is the first parameter because the call site is invoked statically with the
     * instance passed in.
     */
    private static MethodType type$1() {
        Class<?>[] parameters = {Iterators$8.class, Iterator.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * findSpecial binds the private method without virtual dispatch and adds Iterators$8 as a
     * leading parameter. For example, type$2 (Iterator)void becomes (Iterators$8, Iterator)void,
     * which equals type$1 as Linkage$.site requires.
     */
    private static MethodHandle handle$1() {
        Linkage$ linked = Linkage$.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage$.keep(2,
                        MethodHandles.lookup()
                        .findSpecial(Iterators$8.class,
                        "$$robo$$android_media_internal_guava_common_collect_Iterators_8$__constructor__", type$2(),
                        Iterators$8.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage$.keep(2, null, Linkage$.failure(error));
            } catch (LinkageError error) {
                linked = Linkage$.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType type$2() {
        Class<?>[] parameters = {Iterator.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Same caching pattern as site$0, using cell 3 for the site and cell 4 for its target.
     */
    private static boolean site$1(Iterators$8 receiver) {
        Linkage$ linked = Linkage$.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage$.keep(3,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "hasNext", type$3(), handle$2(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(3, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$3() {
        Class<?>[] parameters = {Iterators$8.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    private static MethodHandle handle$2() {
        Linkage$ linked = Linkage$.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage$.keep(4,
                        MethodHandles.lookup()
                        .findSpecial(Iterators$8.class,
                        "$$robo$$android_media_internal_guava_common_collect_Iterators_8$hasNext", type$4(),
                        Iterators$8.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage$.keep(4, null, Linkage$.failure(error));
            } catch (LinkageError error) {
                linked = Linkage$.keep(4, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType type$4() {
        Class<?>[] parameters = {};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Links "next" in cell 5 with target cell 6. Each call removes one element from source.
     */
    private static Object site$2(Iterators$8 receiver) {
        Linkage$ linked = Linkage$.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage$.keep(5,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "next", type$5(), handle$3(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(5, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$5() {
        Class<?>[] parameters = {Iterators$8.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodHandle handle$3() {
        Linkage$ linked = Linkage$.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage$.keep(6,
                        MethodHandles.lookup()
                        .findSpecial(Iterators$8.class,
                        "$$robo$$android_media_internal_guava_common_collect_Iterators_8$next", type$6(),
                        Iterators$8.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage$.keep(6, null, Linkage$.failure(error));
            } catch (LinkageError error) {
                linked = Linkage$.keep(6, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType type$6() {
        Class<?>[] parameters = {};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Links "toString" in cell 7 with target cell 8. The result is the fixed text from the private
     * implementation.
     */
    private static String site$3(Iterators$8 receiver) {
        Linkage$ linked = Linkage$.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage$.keep(7,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "toString", type$7(), handle$4(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$7() {
        Class<?>[] parameters = {Iterators$8.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static MethodHandle handle$4() {
        Linkage$ linked = Linkage$.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage$.keep(8,
                        MethodHandles.lookup()
                        .findSpecial(Iterators$8.class,
                        "$$robo$$android_media_internal_guava_common_collect_Iterators_8$toString", type$8(),
                        Iterators$8.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage$.keep(8, null, Linkage$.failure(error));
            } catch (LinkageError error) {
                linked = Linkage$.keep(8, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType type$8() {
        Class<?>[] parameters = {};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Uses the three-argument bootstrapInit without a target handle, and reuses type$5,
     * (Iterators$8)Object, as the site type.
     */
    private static Object site$4(Iterators$8 receiver) {
        Linkage$ linked = Linkage$.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage$.keep(9, Linkage$.site(handle$5(), MethodHandles.lookup(), "initializing", type$5()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(9, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 10 holds the init bootstrap handle. It is separate from cell 1 because its method type
     * is type$9, not type$0.
     */
    private static MethodHandle handle$5() {
        Linkage$ linked = Linkage$.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage$.keep(10,
                        MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", type$9()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage$.keep(10, null, Linkage$.failure(error));
            } catch (LinkageError error) {
                linked = Linkage$.keep(10, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType type$9() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    // Caches each linked call site or handle (or the error from linking it) once per cell.
    private static final class Linkage$ {
        /**
         * There are 11 slots. Slots 0, 3, 5, 7 and 9 hold call sites, slots 2, 4, 6 and 8 hold
         * target handles, and slots 1 and 10 hold bootstrap handles.
         */
        static final AtomicReferenceArray<Linkage$> cells = new AtomicReferenceArray<>(11);
        final Object value;
        final LinkageError error;

        Linkage$(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Only the first store into an empty cell wins. A thread that loses the race gets the
         * winner's entry back, so all callers share one value or one error.
         */
        static Linkage$ keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage$(value, error));
            return cells.get(cell);
        }

        /**
         * A cached failure is rethrown as the same error object each time, never retried.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Rejects a bootstrap result that is not a CallSite, or whose target type differs from the
         * requested type in arguments[2]. Errors pass through as is, and anything else is wrapped
         * in BootstrapMethodError.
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

        /**
         * Requires a bootstrap whose first parameter is a Lookup and which takes at least two
         * parameters. Its result goes through an identity handle of the class in arguments[2],
         * which casts or converts it to that type.
         */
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
         * A cause that is already a LinkageError is returned as is. Otherwise the exception type
         * picks the error, with IncompatibleClassChangeError as the fallback. For example, a
         * NoSuchMethodException with no cause becomes a NoSuchMethodError whose cause is that
         * exception.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        // Rethrows any throwable without declaring it.
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
