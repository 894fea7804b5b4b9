/*
 * Produces an iterator over exactly one value, which may be null: hasNext is true until next has
 * run once, and after that next throws NoSuchElementException. The done flag is the only state
 * shared between hasNext and next. Calls reach the private $$robo$$ implementations through call
 * sites that each site$N helper links on first use via InvokeDynamicSupport. The call sites and
 * handles are cached per class in Linkage$.cells. Construction stores the value, fills the
 * instance data through $$robo$init, and then invokes the __constructor__ site.
 */
package android.media.internal.guava_common.collect;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class Iterators$9 extends UnmodifiableIterator<Object> implements ShadowedObject {
    /**
     * Starts false and only next sets it to true, so it changes at most once per instance.
     */
    boolean done;
    /**
     * The single element to return. Only the one-argument constructor assigns it, so the
     * no-argument constructor leaves it null.
     */
    Object value;

    /**
     * Written once by $$robo$init from the "initializing" site and returned by $$robo$getData.
     */
    public Object __robo_data__;

    /**
     * Its body is empty, so the constructor site does nothing with obj, and value is already set
     * by the constructor.
     */
    private void $$robo$$android_media_internal_guava_common_collect_Iterators_9$__constructor__(Object obj) {}

    private final boolean $$robo$$android_media_internal_guava_common_collect_Iterators_9$hasNext() {
        return !this.done;
    }

    // Yields the single value once.
    @ParametricNullness
    private final Object $$robo$$android_media_internal_guava_common_collect_Iterators_9$next() {
        // A second next call throws here, which keeps the value from being returned twice.
        if (this.done) {
            throw new NoSuchElementException();
        }
        // The flag is set before returning, so hasNext reports false as soon as the value has been
        // handed out.
        this.done = true;
        return this.value;
    }

    private void __constructor__(Object obj) {
        $$robo$$android_media_internal_guava_common_collect_Iterators_9$__constructor__(obj);
    }

    /**
     * value is assigned before super(), and $$robo$init runs before site$0, so both are ready when
     * the constructor site runs.
     */
    Iterators$9(Object obj) {
        this.value = obj;
        super();
        $$robo$init();
        site$0(this, obj);
    }

    @Override // java.util.Iterator
    public boolean hasNext() {
        // Routed through the call site in cell 3, whose target is the private hasNext, which
        // returns !done.
        return site$1(this);
    }

    @Override // java.util.Iterator
    @ParametricNullness
    public Object next() {
        // Routed through cell 5 to the private next implementation.
        return site$2(this);
    }

    /**
     * Does not set value, so iteration yields a single null.
     */
    public Iterators$9() {
        $$robo$init();
    }

    @Override
    protected void $$robo$init() {
        // The guard keeps the first result if $$robo$init is called again.
        if (this.__robo_data__ == null) {
            this.__robo_data__ = site$3(this);
        }
    }

    @Override // org.robolectric.internal.bytecode.ShadowedObject
    public Object $$robo$getData() {
        return this.__robo_data__;
    }

    /**
     * Links "__constructor__" once into cell 0 and invokes it with the receiver and obj. A linking
     * failure is cached and rethrown on every later call.
     */
    private static void site$0(Iterators$9 receiver, Object argument) {
        Linkage$ linked = Linkage$.cells.get(0);
        if (linked == null) {
            try {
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
            // Exceptions thrown by the target propagate unchanged through pass.
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 1 caches the bootstrap handle shared by the __constructor__, hasNext and next sites.
     */
    private static MethodHandle handle$0() {
        Linkage$ linked = Linkage$.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage$.keep(1,
                        MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", type$0()), null);
            } catch (ReflectiveOperationException error) {
                // A reflective failure is mapped to a LinkageError by Linkage$.failure and then
                // cached like any other linking error.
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
     * The expected call site type: the receiver first, then the Object argument, returning void.
     */
    private static MethodType type$1() {
        Class<?>[] parameters = {Iterators$9.class, Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * findSpecial prepends Iterators$9 as a parameter, so (Object)void from type$2 becomes
     * (Iterators$9, Object)void, which matches type$1.
     */
    private static MethodHandle handle$1() {
        Linkage$ linked = Linkage$.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage$.keep(2,
                        MethodHandles.lookup()
                        .findSpecial(Iterators$9.class,
                        "$$robo$$android_media_internal_guava_common_collect_Iterators_9$__constructor__", type$2(),
                        Iterators$9.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage$.keep(2, null, Linkage$.failure(error));
            } catch (LinkageError error) {
                linked = Linkage$.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType type$2() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 3 holds the linked hasNext site and cell 4 its target handle.
     */
    private static boolean site$1(Iterators$9 receiver) {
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
        Class<?>[] parameters = {Iterators$9.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * type$4 is ()boolean. findSpecial adds the receiver, which gives (Iterators$9)boolean, the
     * same as type$3.
     */
    private static MethodHandle handle$2() {
        Linkage$ linked = Linkage$.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage$.keep(4,
                        MethodHandles.lookup()
                        .findSpecial(Iterators$9.class,
                        "$$robo$$android_media_internal_guava_common_collect_Iterators_9$hasNext", type$4(),
                        Iterators$9.class), null);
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
     * Cell 5 holds the linked next site and cell 6 its target handle.
     */
    private static Object site$2(Iterators$9 receiver) {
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
        Class<?>[] parameters = {Iterators$9.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodHandle handle$3() {
        Linkage$ linked = Linkage$.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage$.keep(6,
                        MethodHandles.lookup()
                        .findSpecial(Iterators$9.class,
                        "$$robo$$android_media_internal_guava_common_collect_Iterators_9$next", type$6(),
                        Iterators$9.class), null);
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
     * Links the init site in cell 7 through bootstrapInit, reusing type$5, (Iterators$9)Object, as
     * the site type.
     */
    private static Object site$3(Iterators$9 receiver) {
        Linkage$ linked = Linkage$.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage$.keep(7, Linkage$.site(handle$4(), MethodHandles.lookup(), "initializing", type$5()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(7, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Cell 8 holds the init bootstrap handle. Its type is the three-parameter type$7, not the
     * five-parameter type$0.
     */
    private static MethodHandle handle$4() {
        Linkage$ linked = Linkage$.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage$.keep(8,
                        MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", type$7()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage$.keep(8, null, Linkage$.failure(error));
            } catch (LinkageError error) {
                linked = Linkage$.keep(8, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType type$7() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    // Caches each linked call site or handle (or the error from linking it) once per cell.
    private static final class Linkage$ {
        /**
         * There are nine slots: sites in slots 0, 3, 5 and 7, target handles in slots 2, 4 and 6,
         * and bootstrap handles in slots 1 and 8.
         */
        static final AtomicReferenceArray<Linkage$> cells = new AtomicReferenceArray<>(9);
        final Object value;
        final LinkageError error;

        Linkage$(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Any later keep on a filled cell is ignored, so concurrent first calls all end up with
         * the same stored entry.
         */
        static Linkage$ keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage$(value, error));
            return cells.get(cell);
        }

        /**
         * When linking has failed, every use throws the stored error.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Checks that the bootstrap returned a CallSite whose target type equals the MethodType
         * passed as arguments[2], throwing otherwise. A checked failure is wrapped in
         * BootstrapMethodError.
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
         * Fails fast unless the bootstrap's first parameter is a Lookup. Its result is then
         * adapted to the class given in arguments[2].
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
         * Maps IllegalAccessException, NoSuchMethodException and NoSuchFieldException to the
         * matching Error. Any other exception becomes IncompatibleClassChangeError, and an
         * existing LinkageError cause is returned directly.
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
            // The cause chain points at the underlying cause if there is one, otherwise at the
            // reflective exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        // Rethrows any throwable without declaring it.
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
