/*
 * Carries one listener notification: when replayed to a Service.Listener it calls starting(), and
 * its text form is "starting()". Neither the constructor, call nor toString runs its body
 * directly. Each goes through a CallSite built once by Robolectric's InvokeDynamicSupport and then
 * invokes that site's target; the bootstrap is handed a handle to the matching private $$robo$$
 * body. Every linked site, handle or link failure is kept in the static Linkage.cells array, which
 * all instances share. Construction first fills __robo_data__ through the "initializing" site and
 * only then runs the constructor site.
 */
package android.media.internal.guava_common.util.concurrent;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class AbstractService$1 implements ListenerCallQueue.Event<Service.Listener>, ShadowedObject {
    /**
     * Stays null until $$robo$init stores the result of the "initializing" call site, which the
     * constructor does before anything else.
     */
    public Object __robo_data__;

    private void __constructor__() {
        $$robo$$android_media_internal_guava_common_util_concurrent_AbstractService_1$__constructor__();
    }

    @Override // android.media.internal.guava_common.util.concurrent.ListenerCallQueue.Event
    public void call(Service.Listener listener) {
        // Routes through the site in cell 3, so the listener is notified only by whatever target
        // the bootstrap linked. Any throwable from that target, checked or not, reaches the caller
        // unchanged.
        invokeCall(this, listener);
    }

    @Override
    public String toString() {
        // Cell 5's site produces the text; the private body it is linked from returns
        // "starting()".
        return invokeToString(this);
    }

    protected void $$robo$init() {
        // The null check makes a repeated init keep the first value instead of linking or calling
        // the site again.
        if (__robo_data__ == null) {
            __robo_data__ = invokeInit(this);
        }
    }

    public Object $$robo$getData() {
        return this.__robo_data__;
    }

    private static void invokeConstructor(AbstractService$1 __robo_this__) {
        // A filled cell, whether it holds a site or a stored error, is reused, so linking is
        // attempted only until one result is stored.
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // Passes lookup, name, the expected type (AbstractService$1)void, the handle to
                // the private body and a trailing 0. site rejects a returned target whose type
                // differs from that expected type.
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0), null);
            } catch (LinkageError error) {
                // Storing the error makes every later construction rethrow the same LinkageError
                // rather than retry the bootstrap.
                linkage = Linkage.keep(0, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(__robo_this__);
        } catch (Throwable thrown) {
            // pass rethrows the original throwable as is, without wrapping it in an unchecked
            // exception.
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                // The lookup type must match the bootstrap's declared signature exactly, or
                // findStatic fails and cell 1 keeps that failure for good.
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // failure turns the reflective exception into the matching LinkageError, e.g.
                // NoSuchMethodException into NoSuchMethodError.
                linkage = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linkage = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapType() {
        // The five parameter types line up one to one with the arguments that the invoke methods
        // pass through Linkage.site, ending with the int 0.
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, Integer.TYPE);
    }

    private static MethodType constructorType() {
        return MethodType.methodType(Void.TYPE, AbstractService$1.class);
    }

    private static MethodHandle constructorHandle() {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                // findSpecial with this class as caller binds the private body directly with no
                // virtual dispatch. The receiver becomes the leading parameter, so the handle's
                // type is (AbstractService$1)void.
                linkage = Linkage.keep(2, MethodHandles.lookup().findSpecial(AbstractService$1.class, "$$robo$$android_media_internal_guava_common_util_concurrent_AbstractService_1$__constructor__", noArgVoidType(), AbstractService$1.class), null);
            } catch (ReflectiveOperationException error) {
                linkage = Linkage.keep(2, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linkage = Linkage.keep(2, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType noArgVoidType() {
        return MethodType.methodType(Void.TYPE);
    }

    private static void invokeCall(AbstractService$1 __robo_this__, Service.Listener listener) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                // Same linking as the constructor site, but the expected type (AbstractService$1,
                // Service.Listener)void also carries the listener.
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "call", callType(), callHandle(), 0), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(3, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(__robo_this__, listener);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType callType() {
        return MethodType.methodType(Void.TYPE, AbstractService$1.class, Service.Listener.class);
    }

    private static MethodHandle callHandle() {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, MethodHandles.lookup().findSpecial(AbstractService$1.class, "$$robo$$android_media_internal_guava_common_util_concurrent_AbstractService_1$call", listenerVoidType(), AbstractService$1.class), null);
            } catch (ReflectiveOperationException error) {
                linkage = Linkage.keep(4, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linkage = Linkage.keep(4, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType listenerVoidType() {
        return MethodType.methodType(Void.TYPE, Service.Listener.class);
    }

    private static String invokeToString(AbstractService$1 __robo_this__) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "toString", toStringType(), toStringHandle(), 0), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(__robo_this__);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType toStringType() {
        return MethodType.methodType(String.class, AbstractService$1.class);
    }

    private static MethodHandle toStringHandle() {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, MethodHandles.lookup().findSpecial(AbstractService$1.class, "$$robo$$android_media_internal_guava_common_util_concurrent_AbstractService_1$toString", noArgStringType(), AbstractService$1.class), null);
            } catch (ReflectiveOperationException error) {
                linkage = Linkage.keep(6, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linkage = Linkage.keep(6, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType noArgStringType() {
        return MethodType.methodType(String.class);
    }

    /**
     * Unlike the other sites, this one is bootstrapped by bootstrapInit with only lookup, name and
     * type and no implementation handle. Its target still has to take the instance and return an
     * Object.
     */
    private static Object invokeInit(AbstractService$1 __robo_this__) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.site(initHandle(), MethodHandles.lookup(), "initializing", initType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(7, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(__robo_this__);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle initHandle() {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                // bootstrapInit takes three arguments, so this lookup uses a shorter type than
                // bootstrapHandle's.
                linkage = Linkage.keep(8, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", bootstrapInitType()), null);
            } catch (ReflectiveOperationException error) {
                linkage = Linkage.keep(8, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linkage = Linkage.keep(8, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapInitType() {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    private static MethodType initType() {
        return MethodType.methodType(Object.class, AbstractService$1.class);
    }

    AbstractService$1() {
        // The order matters: data is filled before the constructor site runs, so that target
        // already sees __robo_data__ set.
        $$robo$init();
        invokeConstructor(this);
    }

    private void $$robo$$android_media_internal_guava_common_util_concurrent_AbstractService_1$__constructor__() {
    }

    private final void $$robo$$android_media_internal_guava_common_util_concurrent_AbstractService_1$call(Service.Listener listener) {
        // The event's real effect, reached only through the cell 3 call site.
        listener.starting();
    }

    private final String $$robo$$android_media_internal_guava_common_util_concurrent_AbstractService_1$toString() {
        return "starting()";
    }

    /** Lazily linked call sites and handles, one cell each; a failed link is kept and rethrown on every use. */
    private static final class Linkage {
        /**
         * Cells by index: 0 constructor site, 1 bootstrap handle, 2 constructor body handle, 3
         * call site, 4 call body handle, 5 toString site, 6 toString body handle, 7 init site, 8
         * bootstrapInit handle.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(9);
        final LinkageError error;
        final Object value;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // Only the first writer's entry lands; a thread that loses the race reads back and
            // uses the winner's entry, so all callers share one result even if the bootstrap ran
            // twice.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                // invokeWithArguments spreads the varargs array across the bootstrap's parameters
                // and adapts their types.
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // args[2] is the expected MethodType. A target of another type would make the
                // later invokeExact fail, so the mismatch is raised here, while linking.
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException e) {
            // A cause that is already a LinkageError is returned unchanged, keeping the original
            // error type.
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            // IncompatibleClassChangeError is the fallback; the checks below replace it with a
            // closer match for access, method and field failures.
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
            // The cause becomes the underlying cause if there is one, else the reflective
            // exception itself, so the trace keeps the real reason.
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        // Rethrows any throwable unchecked; the return type only lets callers write "throw pass(...)".
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable x) throws T {
            throw (T) x;
        }
    }
}
