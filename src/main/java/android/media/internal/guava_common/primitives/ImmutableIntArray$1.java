/*
 * Gives each ImmutableIntArray$1 instance a data object, obtained once at construction through a
 * lazily linked call site. The instance initializer calls $$robo$init, which, while __robo_data__
 * is null, calls initializeData. That method links a CallSite from Robolectric's
 * InvokeDynamicSupport.bootstrapInit and invokes its target with the new instance.
 * CallSiteLinkage.cells keeps the linked site in slot 0 and the bootstrap handle in slot 1, shared
 * by all instances, so each slot is linked at most once and a failed link is rethrown on every
 * later call.
 */
package android.media.internal.guava_common.primitives;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class ImmutableIntArray$1 implements ShadowedObject {
    /**
     * Set by $$robo$init from the call site's result and returned unchanged by $$robo$getData.
     */
    public Object __robo_data__;

    {
        // Runs in every constructor before its body, so the slot is filled as soon as the object
        // exists.
        $$robo$init();
    }

    protected void $$robo$init() {
        // The null check keeps a value already present, so a repeated call does nothing.
        if (__robo_data__ == null) {
            __robo_data__ = initializeData(this);
        }
    }

    public Object $$robo$getData() {
        return __robo_data__;
    }

    private static Object initializeData(ImmutableIntArray$1 receiver) {
        // A non-null cell, even one holding a cached error, skips bootstrapping.
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(0);
        if (callSiteLinkage == null) {
            try {
                // The bootstrap gets the lookup, the name "initializing" and the type
                // (ImmutableIntArray$1)Object; site() rejects a target of any other type, and
                // invokeExact below needs that exact type.
                callSiteLinkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapInitHandle(), MethodHandles.lookup(), "initializing", initType()), null);
            } catch (LinkageError linkageError) {
                // Storing the failure makes every later call throw the same error rather than
                // bootstrap again.
                callSiteLinkage = CallSiteLinkage.keep(0, null, linkageError);
            }
        }
        try {
            return (Object) ((CallSite) callSiteLinkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable throwable) {
            // pass rethrows checked and unchecked throwables unchanged; the throw keyword is there
            // only because pass declares a return type.
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodHandle bootstrapInitHandle() {
        CallSiteLinkage callSiteLinkage = CallSiteLinkage.cells.get(1);
        if (callSiteLinkage == null) {
            try {
                callSiteLinkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", bootstrapInitType()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                // Reflective failures are converted to the matching LinkageError before storing.
                callSiteLinkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                callSiteLinkage = CallSiteLinkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) callSiteLinkage.get();
    }

    private static MethodType bootstrapInitType() {
        Class<?>[] parameterTypes = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, parameterTypes);
    }

    private static MethodType initType() {
        Class<?>[] parameterTypes = { ImmutableIntArray$1.class };
        return MethodType.methodType(Object.class, parameterTypes);
    }

    // Caches each linked call site or method handle, or the error raised while linking it.
    private static final class CallSiteLinkage {
        /**
         * Sized 2 in the static block: slot 0 for the call site, slot 1 for the bootstrap handle.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells;

        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            // When threads race, compareAndSet keeps the first entry and the re-read returns it,
            // so all callers share one result.
            cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return cells.get(index);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrapMethod, Object... arguments) {
            Object result;
            try {
                result = bootstrapMethod.invokeWithArguments(arguments);
                // A non-CallSite result, or a target whose type differs from arguments[2], raises
                // an exception that the catch below wraps in BootstrapMethodError; Errors pass
                // through unwrapped.
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)result).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
            return result;
        }

        static Object constant(MethodHandle bootstrapMethod, Object... arguments) {
            Object result;
            try {
                // Needs a bootstrap with at least two parameters and a Lookup first; its result
                // goes through an identity handle for the class in arguments[2], which casts or
                // unboxes it to that type.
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
            // A LinkageError cause is returned as is; otherwise IllegalAccessException,
            // NoSuchMethodException and NoSuchFieldException map to their Error counterparts, and
            // anything else to IncompatibleClassChangeError.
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
            // Chains the original cause when there is one, else the exception itself.
            error.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return error;
        }

        // Rethrows any throwable without declaring it.
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            // The cast to a type variable is erased and checks nothing, so a checked exception
            // escapes undeclared.
            throw (T) t;
        }

        static {
            cells = new AtomicReferenceArray<>(2);
        }
    }
}
