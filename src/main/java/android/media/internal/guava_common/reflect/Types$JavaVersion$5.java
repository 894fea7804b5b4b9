/*
 * Declares a subclass of TypeCapture whose superclass type argument is Map.Entry<String, int[][]>,
 * adding only the ShadowedObject plumbing around an argument-free constructor. Construction first
 * fills __robo_data__ through an "initializing" call site linked via
 * InvokeDynamicSupport.bootstrapInit. It then runs the private $$robo$$ constructor body through a
 * "__constructor__" call site linked via InvokeDynamicSupport.bootstrap. Linkage$ stores each
 * site, handle or linking error in one of five cells of a shared atomic array, and later
 * constructions reuse what is stored.
 */
package android.media.internal.guava_common.reflect;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class Types$JavaVersion$5 extends TypeCapture<Map.Entry<String, int[][]>> implements ShadowedObject {
    /**
     * Set at most once by $$robo$init from the "initializing" call site and returned unchanged by
     * $$robo$getData.
     */
    public Object __robo_data__;

    private void $$robo$$android_media_internal_guava_common_reflect_Types_JavaVersion_5$__constructor__() {
    }

    private void __constructor__() {
        $$robo$$android_media_internal_guava_common_reflect_Types_JavaVersion_5$__constructor__();
    }

    /**
     * The order matters: __robo_data__ is filled before site$0 runs the constructor body.
     */
    Types$JavaVersion$5() {
        $$robo$init();
        site$0(this);
    }

    protected void $$robo$init() {
        // A second call leaves the existing value in place.
        if (__robo_data__ == null) {
            __robo_data__ = site$1(this);
        }
    }

    @Override
    public Object $$robo$getData() {
        return __robo_data__;
    }

    /**
     * Links cell 0 on first use from the bootstrap handle, this class's lookup, the name
     * "__constructor__", the call type, the body handle and the int 0. A LinkageError met while
     * linking is stored in place of the site and rethrown on every later call.
     */
    private static void site$0(Types$JavaVersion$5 self) {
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
        // The exact invocation needs argument types matching type$1; whatever the target throws is
        // rethrown unchanged through pass.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(self);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * Resolves InvokeDynamicSupport.bootstrap once into cell 1, turning reflective failures into
     * LinkageErrors with failure.
     */
    private static MethodHandle handle$0() {
        Linkage$ linked = Linkage$.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage$.keep(1,
                        MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", type$0()), null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage$.keep(1, null, Linkage$.failure(e));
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

    private static MethodType type$1() {
        Class<?>[] parameters = {Types$JavaVersion$5.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * findSpecial binds the private body without virtual dispatch and adds the receiver in front
     * of type$2, so the handle's type equals type$1.
     */
    private static MethodHandle handle$1() {
        Linkage$ linked = Linkage$.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage$.keep(2,
                        MethodHandles.lookup()
                        .findSpecial(Types$JavaVersion$5.class,
                        "$$robo$$android_media_internal_guava_common_reflect_Types_JavaVersion_5$__constructor__",
                        type$2(), Types$JavaVersion$5.class), null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage$.keep(2, null, Linkage$.failure(e));
            } catch (LinkageError error) {
                linked = Linkage$.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType type$2() {
        Class<?>[] parameters = {};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Links cell 3 through bootstrapInit, which receives lookup, name and type but no target
     * handle; the site returns the object kept in __robo_data__.
     */
    private static Object site$1(Types$JavaVersion$5 self) {
        Linkage$ linked = Linkage$.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage$.keep(3, Linkage$.site(handle$2(), MethodHandles.lookup(), "initializing", type$4()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(3, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(self);
        } catch (Throwable t) {
            throw Linkage$.pass(t);
        }
    }

    /**
     * Resolves InvokeDynamicSupport.bootstrapInit once into cell 4.
     */
    private static MethodHandle handle$2() {
        Linkage$ linked = Linkage$.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage$.keep(4,
                        MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", type$3()), null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage$.keep(4, null, Linkage$.failure(e));
            } catch (LinkageError error) {
                linked = Linkage$.keep(4, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType type$3() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType type$4() {
        Class<?>[] parameters = {Types$JavaVersion$5.class};
        return MethodType.methodType(Object.class, parameters);
    }

    // Caches each linked call site or method handle, or the error met while linking it, in its own cell.
    private static final class Linkage$ {

        /**
         * Five slots: sites at 0 and 3, handles at 1, 2 and 4.
         */
        static final AtomicReferenceArray<Linkage$> cells = new AtomicReferenceArray<>(5);

        final Object value;

        final LinkageError error;

        Linkage$(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage$ keep(int cell, Object value, LinkageError error) {
            // Only the first entry per cell is kept; a thread that loses the race receives the
            // entry that won.
            cells.compareAndSet(cell, null, new Linkage$(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Checks that the result is a CallSite whose target type equals arguments[2], the call
         * type. These checks throw inside the try, so they reach the caller wrapped in a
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
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Example: a NoSuchFieldException with no cause becomes a NoSuchFieldError with its
         * message and with it as cause. A LinkageError cause is returned directly, and other kinds
         * map to IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError linkage = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                linkage = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                linkage = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                linkage = new NoSuchFieldError(e.getMessage());
            }
            linkage.initCause(e.getCause() == null ? e : e.getCause());
            return linkage;
        }

        // Rethrows any throwable unchanged, checked or not.
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
