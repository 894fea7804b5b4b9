/*
 * Wraps a native EGL surface handle, routing its constructor body, equals and per-instance data
 * setup through call sites obtained from Robolectric's InvokeDynamicSupport bootstrap methods. The
 * constructor hands the handle to the superclass, sets __robo_data__ via the init call site, and
 * then invokes the constructor call site. That site is linked to a handle for the empty private
 * body. equals dispatches through a call site linked to the private handle-comparing method.
 * Bootstrap handles, target handles and call sites are looked up lazily and cached, with any
 * linkage error, in this class's own seven-slot static Linkage table.
 */
package android.opengl;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class EGLSurface extends EGLObjectHandle implements ShadowedObject {
    /**
     * Set through the init call site when $$robo$init finds it null, and exposed by
     * $$robo$getData.
     */
    public Object __robo_data__;
    private void $$robo$$android_opengl_EGLSurface$__constructor__(long handle) {
    }

    /**
     * Target of the equals call site. It returns true for the same reference and false for null or
     * any non-EGLSurface. Otherwise it compares native handles, so surfaces wrapping 7 and 7 are
     * equal while 7 and 8 are not.
     */
    private final boolean $$robo$$android_opengl_EGLSurface$equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof EGLSurface)) return false;

        return getNativeHandle() == ((EGLSurface) o).getNativeHandle();
    }

    private void __constructor__(long handle) {
        $$robo$$android_opengl_EGLSurface$__constructor__(handle);
    }

    /**
     * The superclass must receive the handle before the instance data is created. The constructor
     * call site then runs last, on a fully initialised receiver.
     */
    private EGLSurface(long handle) {
        super(handle);
        $$robo$init();
        linkConstructor(this, handle);
    }

    public boolean equals(Object o) {
        return linkEquals(this, o);
    }

    /**
     * linkInit runs only while __robo_data__ is still null, so repeated calls do not relink.
     */
    protected void $$robo$init() {
        if (__robo_data__ == null) {
            __robo_data__ = linkInit(this);
        }
    }

    @Override
    public Object $$robo$getData() {
        return __robo_data__;
    }

    /**
     * Slot 0 caches the constructor call site, linked from the shared bootstrap with the
     * constructor type and the body handle. A failed link is cached as an error and rethrown on
     * each construction.
     */
    private static void linkConstructor(EGLSurface receiver, long arg1) {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(0, null, e);
            }
        }
        // The call site target has already been checked to be exactly (EGLSurface,long)void, which
        // invokeExact requires. Throwables propagate unchanged via pass.
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(receiver, arg1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 1 caches the handle to InvokeDynamicSupport.bootstrap. A reflective failure such as a
     * missing method is stored as the corresponding LinkageError.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                linkage = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage.keep(1, null, e);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapType() {
        // The bootstrap signature takes a lookup, a name, an expected call type, a target handle
        // and an int, and returns a CallSite. findStatic fails if the real method differs.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, int.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType constructorType() {
        return MethodType.methodType(void.class, EGLSurface.class, long.class);
    }

    /**
     * Slot 2 caches a findSpecial handle, with EGLSurface as the special caller, for the empty
     * private body. This class's own lookup provides the private access.
     */
    private static MethodHandle constructorHandle() {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, MethodHandles.lookup().findSpecial(EGLSurface.class, "$$robo$$android_opengl_EGLSurface$__constructor__", constructorTargetType(), EGLSurface.class), null);
            } catch (ReflectiveOperationException e) {
                linkage = Linkage.keep(2, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage.keep(2, null, e);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * With the receiver added by findSpecial, this (long)void type becomes (EGLSurface,long)void,
     * the constructorType the site check expects.
     */
    private static MethodType constructorTargetType() {
        return MethodType.methodType(void.class, long.class);
    }

    /**
     * Slot 3 holds the equals call site, linked from slots 1 and 4 in the same way as the
     * constructor site. The boolean cast fixes the exact return type for invokeExact.
     */
    private static boolean linkEquals(EGLSurface receiver, Object arg1) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "equals", equalsType(), equalsHandle(), 0), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(3, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(receiver, arg1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType equalsType() {
        return MethodType.methodType(boolean.class, EGLSurface.class, Object.class);
    }

    private static MethodHandle equalsHandle() {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, MethodHandles.lookup().findSpecial(EGLSurface.class, "$$robo$$android_opengl_EGLSurface$equals", equalsTargetType(), EGLSurface.class), null);
            } catch (ReflectiveOperationException e) {
                linkage = Linkage.keep(4, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage.keep(4, null, e);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * With the receiver prepended, this becomes (EGLSurface,Object)boolean, matching equalsType.
     */
    private static MethodType equalsTargetType() {
        return MethodType.methodType(boolean.class, Object.class);
    }

    /**
     * Slot 5 links the init call site through the slot 6 bootstrap, passing only a lookup,
     * "initializing" and the (EGLSurface)Object type.
     */
    private static Object linkInit(EGLSurface receiver) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(initBootstrapHandle(), MethodHandles.lookup(), "initializing", initType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(5, null, e);
            }
        }
        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodHandle initBootstrapHandle() {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", initBootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                linkage = Linkage.keep(6, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage.keep(6, null, e);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType initBootstrapType() {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    private static MethodType initType() {
        return MethodType.methodType(Object.class, EGLSurface.class);
    }

    // Lazily linked values or linkage errors, cached per slot; the first stored result wins.
    private static final class Linkage {
        /**
         * Static cache indexed 0 to 6, one slot for each linked value, shared by every instance of
         * this class.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Only the first result stored in a slot is kept. A thread that loses a race discards its
         * own link and returns the stored one.
         */
        static Linkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        /**
         * A cached error is rethrown on every use, so a failed link is never retried.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Bootstrap arguments are lookup, name, type and extras, with args[2] as the required
         * type. A non-CallSite result or a target type mismatch fails, and checked throwables
         * become BootstrapMethodError.
         */
        static Object site(MethodHandle handle, Object... args) {
            try {
                Object result = handle.invokeWithArguments(args);
                if (!(result instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) result).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Checks that the handle takes a Lookup first and at least two parameters. Its result is
         * converted through an identity handle for the Class in args[2].
         */
        static Object constant(MethodHandle handle, Object... args) {
            try {
                if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(handle.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * An existing LinkageError cause is reused. Otherwise the reflective exception maps to its
         * error counterpart, with IncompatibleClassChangeError as the default and the original
         * cause attached.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
            LinkageError result = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) result = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) result = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) result = new NoSuchFieldError(e.getMessage());
            result.initCause(e.getCause() == null ? e : e.getCause());
            return result;
        }

        // Rethrows any throwable without declaring it.
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            // The unchecked cast lets any throwable escape undeclared. The declared return type
            // exists only so call sites can write "throw pass(t)".
            throw (T) t;
        }
    }
}
