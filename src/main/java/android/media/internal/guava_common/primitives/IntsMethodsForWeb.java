/*
 * Runs the construction of the abstract IntsMethodsForWeb through two lazily linked call sites
 * from Robolectric's InvokeDynamicSupport. The constructor first calls $$robo$init, which fills
 * __robo_data__ from an "initializing" site bootstrapped by bootstrapInit. It then calls
 * invokeConstructorSite, which links a "__constructor__" site via bootstrap, passing a handle to
 * the class's empty constructor body and the int 0, and invokes its target with the new instance.
 * CallSiteLinkage.cells holds five shared slots, each linked at most once, and a stored failure is
 * rethrown on every later use.
 */
package android.media.internal.guava_common.primitives;

import android.media.internal.guava_common.annotations.GwtCompatible;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

/**
 * The constructor is package-private, so instances come only from subclasses in this package.
 */
@ElementTypesAreNonnullByDefault
@GwtCompatible(emulated = true)
public abstract class IntsMethodsForWeb implements ShadowedObject {
    /**
     * Filled by $$robo$init and returned by $$robo$getData.
     */
    public Object __robo_data__;

    IntsMethodsForWeb() {
        // Runs first, so the data slot is set before the constructor call site is invoked.
        $$robo$init();
        // Any throwable from the site's target propagates out of the constructor unchanged.
        invokeConstructorSite(this);
    }

    /**
     * The constructor's own body, empty here; constructorHandle binds to it in slot 2 and hands it
     * to the bootstrap.
     */
    private void $$robo$$android_media_internal_guava_common_primitives_IntsMethodsForWeb$__constructor__() {
    }

    private void __constructor__() {
        // Runs the same empty body directly, without the call site.
        $$robo$$android_media_internal_guava_common_primitives_IntsMethodsForWeb$__constructor__();
    }

    protected void $$robo$init() {
        // Keeps a value already present; a repeated call does nothing.
        if (__robo_data__ == null) {
            __robo_data__ = initializeData(this);
        }
    }

    public Object $$robo$getData() {
        return __robo_data__;
    }

    private static void invokeConstructorSite(IntsMethodsForWeb receiver) {
        // A non-null cell, even one holding a cached error, skips linking.
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(0);
        if (callSiteLinkage == null) {
            try {
                // Bootstrap arguments are the lookup, "__constructor__", the type
                // (IntsMethodsForWeb)void, the body handle and the int 0; site() checks the target
                // against that type, as invokeExact below requires.
                callSiteLinkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0), null);
            } catch (LinkageError linkageError) {
                // The failure is stored so each later construction throws it again instead of
                // relinking.
                callSiteLinkage = CallSiteLinkage.keep(0, null, linkageError);
            }
        }
        try {
            ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable throwable) {
            // pass rethrows checked throwables undeclared; the throw is there only because pass
            // declares a return type.
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(1);
        if (callSiteLinkage == null) {
            try {
                // Slot 1 holds the handle to InvokeDynamicSupport.bootstrap, looked up once.
                callSiteLinkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                // Reflective lookup failures become the matching LinkageError before storing.
                callSiteLinkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) callSiteLinkage.get();
    }

    private static MethodType bootstrapType() {
        // The three standard bootstrap parameters followed by a MethodHandle and a primitive int,
        // matching the extra arguments passed for slot 0.
        Class<?>[] parameterTypes = { MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, Integer.TYPE };
        return MethodType.methodType(CallSite.class, parameterTypes);
    }

    private static MethodType constructorType() {
        Class<?>[] parameterTypes = { IntsMethodsForWeb.class };
        return MethodType.methodType(Void.TYPE, parameterTypes);
    }

    private static MethodHandle constructorHandle() {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(2);
        if (callSiteLinkage == null) {
            try {
                // findSpecial with this class as caller gives a non-virtual handle to the private
                // method, whose type becomes (IntsMethodsForWeb)void once the receiver is
                // prepended.
                callSiteLinkage = CallSiteLinkage.keep(2, MethodHandles.lookup().findSpecial(IntsMethodsForWeb.class, "$$robo$$android_media_internal_guava_common_primitives_IntsMethodsForWeb$__constructor__", noArgVoidType(), IntsMethodsForWeb.class), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                callSiteLinkage = CallSiteLinkage.keep(2, null, CallSiteLinkage.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(2, null, linkageError);
            }
        }
        return (MethodHandle) callSiteLinkage.get();
    }

    private static MethodType noArgVoidType() {
        return MethodType.methodType(Void.TYPE);
    }

    private static Object initializeData(IntsMethodsForWeb receiver) {
        // Slot 3 caches the init site, linked once and shared by all instances.
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(3);
        if (callSiteLinkage == null) {
            try {
                // Uses the name "initializing" and the type (IntsMethodsForWeb)Object; the cast
                // and receiver at invokeExact below must match that type exactly.
                callSiteLinkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(initBootstrapHandle(), MethodHandles.lookup(), "initializing", initDataType()), null);
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(3, null, linkageError);
            }
        }
        try {
            return (Object) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodHandle initBootstrapHandle() {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(4);
        if (callSiteLinkage == null) {
            try {
                // Slot 4 holds the handle to InvokeDynamicSupport.bootstrapInit, with the
                // three-parameter type from initBootstrapType.
                callSiteLinkage = CallSiteLinkage.keep(4, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", initBootstrapType()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                callSiteLinkage = CallSiteLinkage.keep(4, null, CallSiteLinkage.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(4, null, linkageError);
            }
        }
        return (MethodHandle) callSiteLinkage.get();
    }

    private static MethodType initBootstrapType() {
        Class<?>[] parameterTypes = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, parameterTypes);
    }

    private static MethodType initDataType() {
        Class<?>[] parameterTypes = { IntsMethodsForWeb.class };
        return MethodType.methodType(Object.class, parameterTypes);
    }

    // Caches each linked call site or method handle, or the error raised while linking it.
    private static final class CallSiteLinkage {
        /**
         * Sized 5 in the static block: 0 constructor site, 1 its bootstrap, 2 body handle, 3 init
         * site, 4 init bootstrap.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells;

        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            // If threads race, compareAndSet keeps the first entry and the re-read returns it, so
            // every caller sees one result.
            cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return cells.get(index);
        }

        Object get() {
            // A stored error is rethrown on each call rather than a value being returned.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrapMethod, Object... arguments) {
            Object result;
            try {
                result = bootstrapMethod.invokeWithArguments(arguments);
                // A non-CallSite result becomes ClassCastException, and a target type unequal to
                // arguments[2] becomes WrongMethodTypeException; both are wrapped in
                // BootstrapMethodError below.
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)result).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
            } catch (Error error) {
                // Errors, including LinkageErrors from the bootstrap, pass through unwrapped.
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
            return result;
        }

        static Object constant(MethodHandle bootstrapMethod, Object... arguments) {
            Object result;
            try {
                // Requires at least two bootstrap parameters with a Lookup first; the result is
                // adapted through an identity handle for the class in arguments[2], which casts or
                // unboxes it.
                if (bootstrapMethod.type().parameterCount() < 2 || bootstrapMethod.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Object bootstrapResult = bootstrapMethod.invokeWithArguments(arguments);
                result = MethodHandles.identity((Class) arguments[2]).invoke(bootstrapResult);
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
            return result;
        }

        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            // A LinkageError cause is reused as is; other failures map by exception kind,
            // defaulting to IncompatibleClassChangeError.
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError) reflectiveOperationException.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                error = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            // The new error's cause is the exception's own cause if present, else the exception.
            error.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return error;
        }

        // Rethrows any throwable without declaring it.
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            // The cast to type variable T is erased, so nothing is checked and a checked exception
            // escapes undeclared.
            throw (T) t;
        }

        static {
            cells = new AtomicReferenceArray<>(5);
        }
    }
}
