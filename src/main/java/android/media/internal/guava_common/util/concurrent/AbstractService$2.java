/*
 * Carries one listener notification: when replayed to a Service.Listener it calls running(), and
 * its text form is "running()". Each entry point, the constructor, call and toString, invokes the
 * target of a CallSite linked on first use through Robolectric's InvokeDynamicSupport, with the
 * handle to the matching private $$robo$$ body given to the bootstrap. All instances share the
 * static Linkage.cells array, which keeps each linked site, handle or link failure once. The
 * constructor calls $$robo$init before the constructor site, so __robo_data__ is set first.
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

public class AbstractService$2 implements ListenerCallQueue.Event<Service.Listener>, ShadowedObject {
    /**
     * Null until $$robo$init stores the Object that the "initializing" site returns for this
     * instance.
     */
    public Object __robo_data__;

    private void __constructor__() {
        $$robo$$android_media_internal_guava_common_util_concurrent_AbstractService_2$__constructor__();
    }

    @Override // android.media.internal.guava_common.util.concurrent.ListenerCallQueue.Event
    public void call(Service.Listener listener) {
        // The listener is notified only by way of cell 3's linked target. Exceptions from it,
        // checked ones included, surface to the caller without wrapping.
        invokeCall(this, listener);
    }

    @Override
    public String toString() {
        // The string comes from cell 5's site; the private body linked there returns "running()".
        return invokeToString(this);
    }

    protected void $$robo$init() {
        // Later calls leave the first stored value as it is and do not invoke the init site again.
        if (__robo_data__ == null) {
            __robo_data__ = invokeInit(this);
        }
    }

    public Object $$robo$getData() {
        return this.__robo_data__;
    }

    private static void invokeConstructor(AbstractService$2 __robo_this__) {
        // A cell already holding a site or an error is used as is; linking runs only while the
        // cell is empty.
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // The expected type (AbstractService$2)void is args[2] for site, which refuses a
                // target of any other type.
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0), null);
            } catch (LinkageError error) {
                // The failure stays in cell 0, so each later construction throws the same error
                // without retrying the bootstrap.
                linkage = Linkage.keep(0, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(__robo_this__);
        } catch (Throwable thrown) {
            // Rethrows the target's own throwable, checked or not, unwrapped.
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                // Must match bootstrap exactly: (Lookup, String, MethodType, MethodHandle, int)
                // returning CallSite.
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Converted to the matching LinkageError subtype, so the caller's LinkageError
                // handling covers reflective failures too.
                linkage = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linkage = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, Integer.TYPE);
    }

    private static MethodType constructorType() {
        return MethodType.methodType(Void.TYPE, AbstractService$2.class);
    }

    /**
     * Cached in cell 2, so the private body is looked up at most until one result is stored.
     */
    private static MethodHandle constructorHandle() {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                // findSpecial with this class as caller gives a direct, non-virtual handle to the
                // private body, typed (AbstractService$2)void once the receiver is prepended.
                linkage = Linkage.keep(2, MethodHandles.lookup().findSpecial(AbstractService$2.class, "$$robo$$android_media_internal_guava_common_util_concurrent_AbstractService_2$__constructor__", noArgVoidType(), AbstractService$2.class), null);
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

    private static void invokeCall(AbstractService$2 __robo_this__, Service.Listener listener) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                // The expected type (AbstractService$2, Service.Listener)void must equal the
                // linked target's type, which the later invokeExact relies on.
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
        return MethodType.methodType(Void.TYPE, AbstractService$2.class, Service.Listener.class);
    }

    private static MethodHandle callHandle() {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, MethodHandles.lookup().findSpecial(AbstractService$2.class, "$$robo$$android_media_internal_guava_common_util_concurrent_AbstractService_2$call", listenerVoidType(), AbstractService$2.class), null);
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

    private static String invokeToString(AbstractService$2 __robo_this__) {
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
        return MethodType.methodType(String.class, AbstractService$2.class);
    }

    private static MethodHandle toStringHandle() {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, MethodHandles.lookup().findSpecial(AbstractService$2.class, "$$robo$$android_media_internal_guava_common_util_concurrent_AbstractService_2$toString", noArgStringType(), AbstractService$2.class), null);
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
     * Its bootstrap is bootstrapInit, which gets no implementation handle, only lookup,
     * "initializing" and the type (AbstractService$2)Object.
     */
    private static Object invokeInit(AbstractService$2 __robo_this__) {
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
                // This three-parameter type is distinct from the bootstrap in cell 1.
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
        return MethodType.methodType(Object.class, AbstractService$2.class);
    }

    AbstractService$2() {
        // Init comes first so that __robo_data__ already holds the init site's result when the
        // constructor target runs.
        $$robo$init();
        invokeConstructor(this);
    }

    private void $$robo$$android_media_internal_guava_common_util_concurrent_AbstractService_2$__constructor__() {
    }

    private final void $$robo$$android_media_internal_guava_common_util_concurrent_AbstractService_2$call(Service.Listener listener) {
        // The notification itself, reached only through the site in cell 3.
        listener.running();
    }

    private final String $$robo$$android_media_internal_guava_common_util_concurrent_AbstractService_2$toString() {
        return "running()";
    }

    /** Lazily linked call sites and handles, one cell each; a failed link is kept and rethrown on every use. */
    private static final class Linkage {
        /**
         * Nine cells: sites at 0, 3, 5 and 7; bootstrap handles at 1 and 8; private body handles
         * at 2, 4 and 6.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(9);
        final LinkageError error;
        final Object value;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet from null lets only the first entry stick; the read-back returns the
            // winner, so racing threads all end up with one shared result.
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
                // The bootstrap is called with the spread varargs; for bootstrap these are lookup,
                // name, type, handle and 0.
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // Compares the target's type with args[2], the expected MethodType, so a mismatch
                // fails at link time instead of at invokeExact.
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
            // A LinkageError cause is returned directly, not wrapped.
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            // Starts from IncompatibleClassChangeError, and a more specific error replaces it,
            // e.g. IllegalAccessException gives IllegalAccessError.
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
            // Chains the deepest known cause, or the reflective exception itself when it has none.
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
