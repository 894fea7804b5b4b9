/*
 * An abstract list iterator built on UnmodifiableIterator, whose add and set reach private methods
 * that throw UnsupportedOperationException, each routed through lazily linked call sites. It keeps
 * its own private Linkage with nine cells, separate from the superclass's, because the sites here
 * take the receiver plus one element. When an instance is built, the implicit super() runs first,
 * and the superclass constructor's call to $$robo$init dispatches to the override here, filling
 * this class's field through cell 7. After that, the superclass constructor site runs, then this
 * constructor's own $$robo$init (a no-op once the field is set) and its own constructor site.
 */
package android.media.internal.guava_common.collect;

import android.media.internal.guava_common.annotations.GwtCompatible;

import com.google.errorprone.annotations.DoNotCall;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ListIterator;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

/**
 * An iterator, which forbids {@link #set(Object)} and {@link #add(Object)} operations.
 */
@ElementTypesAreNonnullByDefault
@GwtCompatible
public abstract class UnmodifiableListIterator<E> extends UnmodifiableIterator<E>
  implements ListIterator<E>, ShadowedObject {
    /**
     * Hides the superclass field of the same name. It has no initializer, so the value written
     * during super() is not reset when this class's field initialization runs.
     */
    public Object __robo_data__;

    /**
     * @throws UnsupportedOperationException always
     */
    @Deprecated
    @Override
    public void add(E e) {

        // Dispatches through cell 3, whose site type (UnmodifiableListIterator, Object)void takes
        // the element as an erased Object.
        invokeAdd(this, e);
    }

    /**
     * @throws UnsupportedOperationException always
     */
    @Deprecated
    @Override
    public void set(E e) {

        // Same as add but through cell 5, with the handle from cell 6.
        invokeSet(this, e);
    }

    /**
     * Also runs from the superclass constructor through virtual dispatch, before this
     * constructor's body, so it must rely on nothing this class sets up during construction. The
     * null check makes the second call in this constructor keep the first value.
     */
    @Override
    protected void $$robo$init() {
        if (__robo_data__ == null) {
            __robo_data__ = invokeInitializing(this);
        }
    }

    /**
     * Returns this class's field, not the hidden superclass field, which nothing shown here sets
     * for these instances.
     */
    @Override
    public Object $$robo$getData() {
        return __robo_data__;
    }

    /**
     * Links cell 0 once from the bootstrap handle (cell 1), the name "__constructor__", the type
     * (UnmodifiableListIterator)void and the empty body handle (cell 2). A LinkageError is stored
     * so every later construction rethrows the same error.
     */
    private static void invokeConstructor(UnmodifiableListIterator target) {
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
        // invokeExact needs an exact (UnmodifiableListIterator)void target, which Linkage.site
        // checked while linking.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1, shared by the constructor, add and set sites. A failed lookup is stored as a
     * LinkageError through failure.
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
     * Five parameters, matching the lookup, name, type, implementation handle and int that each
     * site call passes.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, int.class };
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType constructorType() {
        Class<?>[] parameters = { UnmodifiableListIterator.class };
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * findSpecial binds the private empty body directly. The prepended receiver makes its type
     * (UnmodifiableListIterator)void.
     */
    private static MethodHandle constructorHandle() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, MethodHandles.lookup().findSpecial(UnmodifiableListIterator.class, "$$robo$$android_media_internal_guava_common_collect_UnmodifiableListIterator$__constructor__", noArgsType(), UnmodifiableListIterator.class), null);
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
     * Links cell 3 from the bootstrap handle, the name "add", elementType() and the handle in cell
     * 4. It then calls the target with the receiver and the element, so the target's type must
     * match exactly.
     */
    private static void invokeAdd(UnmodifiableListIterator target, Object element) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "add", elementType(), addHandle(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target, element);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Type shared by the add and set sites: receiver plus one Object, returning nothing. The
     * element is Object because E is erased.
     */
    private static MethodType elementType() {
        Class<?>[] parameters = { UnmodifiableListIterator.class, Object.class };
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Looks up the private add body as (Object)void, the erasure of its E parameter. Adding the
     * receiver yields elementType(), the type Linkage.site checks the site's target against.
     */
    private static MethodHandle addHandle() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, MethodHandles.lookup().findSpecial(UnmodifiableListIterator.class, "$$robo$$android_media_internal_guava_common_collect_UnmodifiableListIterator$add", objectArgType(), UnmodifiableListIterator.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(4, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Only the declared parameter. findSpecial prepends the receiver.
     */
    private static MethodType objectArgType() {
        Class<?>[] parameters = { Object.class };
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Same pattern as invokeAdd, using cell 5 for the site and the name "set".
     */
    private static void invokeSet(UnmodifiableListIterator target, Object element) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "set", elementType(), setHandle(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target, element);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 6 holds the handle to the private set body, also looked up with the erased (Object)void
     * type.
     */
    private static MethodHandle setHandle() {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, MethodHandles.lookup().findSpecial(UnmodifiableListIterator.class, "$$robo$$android_media_internal_guava_common_collect_UnmodifiableListIterator$set", objectArgType(), UnmodifiableListIterator.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(6, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Cell 7. Called from $$robo$init, which first runs during super(), so this is linked before
     * the constructor site in cell 0.
     */
    private static Object invokeInitializing(UnmodifiableListIterator target) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(initBootstrapHandle(), MethodHandles.lookup(), "initializing", initializingType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 8 holds the bootstrapInit handle, looked up with the three-parameter type.
     */
    private static MethodHandle initBootstrapHandle() {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", initBootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(8, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType initBootstrapType() {
        Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * The result is Object, stored directly into __robo_data__.
     */
    private static MethodType initializingType() {
        Class<?>[] parameters = { UnmodifiableListIterator.class };
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Linkage state holds cached call sites and method handles, or the error
     * from an attempt to link them.
     */
    private static final class Linkage {
        /**
         * Nine slots: 0 constructor site, 1 bootstrap handle, 2 constructor handle, 3 add site, 4
         * add handle, 5 set site, 6 set handle, 7 initializing site, 8 init bootstrap handle.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(9);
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
            // The first Linkage stored in a cell wins. Racing threads get that stored instance, so
            // a value and a later error never both apply to one cell.
            cells.compareAndSet(cell, (Linkage) null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Complete by returning the cached value, or throwing the cached error.
         */
        Object get() {
            // An error stored on the first attempt is rethrown on every call, without linking
            // again.
            if (error != null) throw error;
            return value;
        }

        /**
         * Call a bootstrap method to create a call site.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // For add, arguments are {lookup, "add", (UnmodifiableListIterator, Object)void,
                // handle, 0}. arguments[2] is the expected target type checked below.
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
            // The checks are on distinct exception classes, so at most one replaces the default
            // IncompatibleClassChangeError. An IllegalAccessException without a cause becomes an
            // IllegalAccessError caused by that exception.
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
            // The cast is erased, so a checked throwable from invokeExact is rethrown as it is,
            // without a throws clause at the call site.
            throw (T) thrown;
        }
    }

    private void __constructor__() {
        $$robo$$android_media_internal_guava_common_collect_UnmodifiableListIterator$__constructor__();
    }

    private void $$robo$$android_media_internal_guava_common_collect_UnmodifiableListIterator$__constructor__() {
    }

    /**
     * The implicit super() has already run the override of $$robo$init, so this call normally does
     * nothing. It then runs this class's constructor site.
     */
    protected UnmodifiableListIterator() {
        $$robo$init();
        invokeConstructor(this);
    }

    /**
     * Target of addHandle. It throws whatever element is passed, null included.
     */
    @Deprecated
    @DoNotCall("Always throws UnsupportedOperationException")
    private final void $$robo$$android_media_internal_guava_common_collect_UnmodifiableListIterator$add(@ParametricNullness E e) {
        throw new UnsupportedOperationException();
    }

    /**
     * Target of setHandle. Like add, it throws without looking at the element.
     */
    @Deprecated
    @DoNotCall("Always throws UnsupportedOperationException")
    private final void $$robo$$android_media_internal_guava_common_collect_UnmodifiableListIterator$set(@ParametricNullness E e) {
        throw new UnsupportedOperationException();
    }
}
