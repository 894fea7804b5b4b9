/*
 * An abstract iterator whose remove reaches a private method that throws
 * UnsupportedOperationException, with construction and remove both routed through lazily linked
 * method-handle call sites. The constructor first fills __robo_data__ from an "initializing" call
 * site made by InvokeDynamicSupport.bootstrapInit, then runs the empty constructor body through a
 * site made by InvokeDynamicSupport.bootstrap; remove reaches the throwing method the same way.
 * Each site or handle is linked on first use and stored in the static Linkage.cells array, so
 * later calls reuse it. A failed link is stored too and rethrown on every later call.
 */
package android.media.internal.guava_common.collect;

import android.media.internal.guava_common.annotations.GwtCompatible;

import com.google.errorprone.annotations.DoNotCall;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

/**
 * An iterator that does not support {@link #remove}. {@code UnmodifiableIterator} provides no
 * support for modifying the underlying iterator, so {@link #remove} throws
 * {@link UnsupportedOperationException}.
 */
@ElementTypesAreNonnullByDefault
@GwtCompatible
public abstract class UnmodifiableIterator<E> implements Iterator<E>, ShadowedObject {
    /**
     * Per-instance data, null until $$robo$init fills it. A subclass that overrides $$robo$init
     * writes its own field instead, so for such instances nothing shown here writes this one.
     */
    public Object __robo_data__;

    /**
     * Dispatches through the call site in cell 3. The bootstrap receives a handle to the private
     * throwing method, so the outcome is whatever target that bootstrap installs for the site.
     */
    @Override
    @Deprecated
    public void remove() {

        invokeRemove(this);
    }

    /**
     * Runs first in the constructor, before the constructor site. The null check lets repeated
     * calls keep the first value. Since this method is overridable, a subclass constructor's
     * implicit super() runs the subclass version here.
     */
    protected void $$robo$init() {
        if (__robo_data__ == null) {
            __robo_data__ = invokeInitializing(this);
        }
    }

    public Object $$robo$getData() {
        return __robo_data__;
    }

    /**
     * Links cell 0 once: the site gets the bootstrap handle (cell 1), this class's lookup, the
     * name "__constructor__", the type (UnmodifiableIterator)void, the empty body's handle (cell
     * 2) and 0. A LinkageError, including the BootstrapMethodError from Linkage.site, is stored so
     * every later construction rethrows it.
     */
    private static void invokeConstructor(UnmodifiableIterator target) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__",
                                constructorType(), constructorHandle(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        // invokeExact needs the target type to be exactly (UnmodifiableIterator)void, which
        // Linkage.site has already checked.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            // pass rethrows the throwable unchanged, checked or not, instead of wrapping it.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 is shared by the constructor and remove sites. A ReflectiveOperationException from
     * the lookup is turned into a LinkageError before it is stored.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * (Lookup, String, MethodType, MethodHandle, int)CallSite, matching the five arguments that
     * invokeConstructor and invokeRemove pass to Linkage.site.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, int.class };
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Used for the remove site as well, since both targets take only the receiver and return
     * nothing.
     */
    private static MethodType constructorType() {
        Class<?>[] parameters = { UnmodifiableIterator.class };
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * findSpecial with this class as the special caller binds the private body without virtual
     * dispatch. The receiver is prepended, so ()void becomes (UnmodifiableIterator)void, matching
     * constructorType.
     */
    private static MethodHandle constructorHandle() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, MethodHandles.lookup().findSpecial(UnmodifiableIterator.class, "$$robo$$android_media_internal_guava_common_collect_UnmodifiableIterator$__constructor__", noArgsType(), UnmodifiableIterator.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(2, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType noArgsType() {
        Class<?>[] parameters = {  };
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Same pattern as invokeConstructor, using cell 3 for the site and cell 4 for the handle of
     * the throwing method.
     */
    private static void invokeRemove(UnmodifiableIterator target) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "remove", constructorType(), removeHandle(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle removeHandle() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, MethodHandles.lookup().findSpecial(UnmodifiableIterator.class, "$$robo$$android_media_internal_guava_common_collect_UnmodifiableIterator$remove", noArgsType(), UnmodifiableIterator.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(4, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Uses cell 5 and the three-argument bootstrapInit with no implementation handle. The site's
     * (UnmodifiableIterator)Object result becomes the instance data.
     */
    private static Object invokeInitializing(UnmodifiableIterator target) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(initBootstrapHandle(), MethodHandles.lookup(), "initializing", initializingType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 6. It is looked up only when the initializing site is first linked.
     */
    private static MethodHandle initBootstrapHandle() {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", initBootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(6, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType initBootstrapType() {
        Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType initializingType() {
        Class<?>[] parameters = { UnmodifiableIterator.class };
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Linkage state holds cached call sites and method handles, or the error
     * from an attempt to link them.
     */
    private static final class Linkage {
        /**
         * Seven slots: 0 constructor site, 1 bootstrap handle, 2 constructor handle, 3 remove
         * site, 4 remove handle, 5 initializing site, 6 init bootstrap handle. Being static, they
         * are shared by all instances and threads.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Cache either a value or the error thrown by an attempt,
         * keeping whichever was stored first.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet from null lets only the first Linkage stored in a cell stick. A thread
            // that loses a race drops its own result and returns the winner's, so all threads see
            // the same value or error.
            cells.compareAndSet(cell, (Linkage) null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Complete by returning the cached value, or throwing the cached error.
         */
        Object get() {
            // The same stored error instance is thrown again on each use.
            if (error != null) throw error;
            return value;
        }

        /**
         * Call a bootstrap method to create a call site.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // invokeWithArguments spreads the array. For remove, arguments are {lookup,
                // "remove", (UnmodifiableIterator)void, handle, 0}, so arguments[2] is the type
                // the returned site's target must equal.
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) throw new ClassCastException();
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
         * Call a bootstrap method to make a constant.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 ||
                        bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * When an attempt to create a call site fails via an invalid
         * reflection operation, transform the exception into an {@link LinkageError}.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is returned as it is. Otherwise the exception class picks the
            // error: a NoSuchMethodException with no cause becomes a NoSuchMethodError with its
            // message and itself as the cause. Any other kind stays IncompatibleClassChangeError.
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

        /**
         * Disguise and throw a throwable.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // The cast to T is erased and not checked, so the throwable leaves as it is. The
            // RuntimeException return type lets callers write throw Linkage.pass(...), so the
            // compiler sees that the method ends there.
            throw (T) thrown;
        }
    }

    private void __constructor__() {
        $$robo$$android_media_internal_guava_common_collect_UnmodifiableIterator$__constructor__();
    }

    private void $$robo$$android_media_internal_guava_common_collect_UnmodifiableIterator$__constructor__() {
    }

    /**
     * The data must be set before the constructor site runs, so $$robo$init comes first.
     */
    protected UnmodifiableIterator() {
        $$robo$init();
        invokeConstructor(this);
    }

    /**
     * Target of removeHandle, reached only through the remove call site.
     */
    @Deprecated
    @DoNotCall("Always throws UnsupportedOperationException")
    private final void $$robo$$android_media_internal_guava_common_collect_UnmodifiableIterator$remove() {
        throw new UnsupportedOperationException();
    }
}
