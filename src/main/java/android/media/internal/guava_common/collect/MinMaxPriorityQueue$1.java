/*
 * Gives each instance a per-object data value, got at construction by invoking a call site that
 * Robolectric's InvokeDynamicSupport.bootstrapInit builds for the name "initializing" with type
 * (MinMaxPriorityQueue$1)Object. The bootstrap handle and the call site are each resolved once and
 * stored in a shared two-slot Linkage table: slot 1 holds the handle and slot 0 holds the call
 * site. Later constructions reuse these entries. A LinkageError raised while linking is stored in
 * the slot and rethrown on every later use, with no retry.
 */
package android.media.internal.guava_common.collect;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class MinMaxPriorityQueue$1 implements ShadowedObject {

       /**
        * Stays null until $$robo$init stores the result of the initializing call.
        */
       public java.lang.Object __robo_data__;

       public MinMaxPriorityQueue$1() {
         $$robo$init();
       }

       protected void $$robo$init() {
         // The null check means a second call keeps the existing value instead of replacing it.
         if (__robo_data__ == null) {
           __robo_data__ = linkInitializing(this);
         }
       }

       @Override
       public java.lang.Object $$robo$getData() {
         return __robo_data__;
       }

        private static Object linkInitializing(final MinMaxPriorityQueue$1 obj) {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // Site rejects a call site whose target type differs from initializingType. Any
                // LinkageError raised here, including one cached in slot 1 and rethrown by
                // bootstrapHandle, is stored in slot 0.
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(), "initializing", initializingType()), null);
            } catch (final LinkageError ex) {
                linkage = Linkage.keep(0, null, ex);
            }
        }
        try {
            // invokeExact needs the target's type to be exactly (MinMaxPriorityQueue$1)Object,
            // which the argument and the Object cast supply.
            return (java.lang.Object)((CallSite) linkage.get())
                .getTarget().invokeExact(obj);
        } catch (Throwable e) {
            // Rethrows the target's throwable unchanged, so checked exceptions are not wrapped.
            throw Linkage.pass(e);
        }
    }
        private static java.lang.invoke.MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                final java.lang.invoke.MethodHandle mh = MethodHandles.lookup()
                    .findStatic(InvokeDynamicSupport.class, "bootstrapInit", bootstrapType());
                linkage = Linkage.keep(1, mh, null);
            } catch (final ReflectiveOperationException ex) {
                // Converts the reflective exception to the matching LinkageError subtype so that
                // it can be cached.
                linkage = Linkage.keep(1, null, Linkage.failure(ex));
            } catch (final LinkageError ex) {
                linkage = Linkage.keep(1, null, ex);
            }
        }
        return (java.lang.invoke.MethodHandle) linkage.get();
    }
        private static java.lang.invoke.MethodType bootstrapType() {
        // This is the standard invokedynamic bootstrap shape, (Lookup, String,
        // MethodType)CallSite.
        final Class<?>[] params = new Class[]{MethodHandles.Lookup.class, String.class, java.lang.invoke.MethodType.class};
        return java.lang.invoke.MethodType.methodType(CallSite.class, params);
    }

        private static java.lang.invoke.MethodType initializingType() {
        final Class<?>[] params = new Class[]{MinMaxPriorityQueue$1.class};
        return java.lang.invoke.MethodType.methodType(java.lang.Object.class, params);
    }





          // Caches per slot either the linked value or the error raised while linking it.
          private static final class Linkage {
            static final AtomicReferenceArray<Linkage> cells =
                new AtomicReferenceArray<>(2);
            final Object value;
            final LinkageError error;
            Linkage(final Object value, final LinkageError error) {
                this.value = value;
                this.error = error;
            }
            static Linkage keep(int index, final Object value, final LinkageError error) {
                // If two threads link at once, only the first entry is kept. Reading the slot back
                // gives every caller that same entry.
                cells.compareAndSet(index, null, new Linkage(value, error));
                return cells.get(index);
            }
            Object get() {
                if (error != null) {
                    throw error;
                }
                return value;
            }
            static Object site(final java.lang.invoke.MethodHandle bootstrap, final Object... args) {
                try {
                    final Object callSite = bootstrap.invokeWithArguments(args);
                    if (!(callSite instanceof CallSite)) {
                        throw new ClassCastException();
                    }
                    // args[2] is the MethodType that the caller passed to the bootstrap.
                    if (!((CallSite) callSite).getTarget().type().equals(args[2])) {
                        throw new WrongMethodTypeException();
                    }
                    return callSite;
                } catch (final Error e) {
                    throw e;
                } catch (final Throwable t) {
                    throw new BootstrapMethodError(t);
                }
            }

            static Object constant(final java.lang.invoke.MethodHandle bootstrap, final Object... args) {
                try {
                    // The bootstrap must take a Lookup first and at least one more parameter.
                    if (bootstrap.type().parameterCount() < 2
                        || (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)) {
                        throw new BootstrapMethodError();
                    }
                    // Passing the result through identity for the class in args[2] converts it to
                    // that type. A mismatch throws, and the throwable is then wrapped in
                    // BootstrapMethodError.
                    return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
                } catch (final Error e) {
                    throw e;
                } catch (final Throwable t) {
                    throw new BootstrapMethodError(t);
                }
            }

            static LinkageError failure(final ReflectiveOperationException ex) {
                // A cause that is already a LinkageError is returned as it is.
                if (ex.getCause() instanceof LinkageError) {
                    return (LinkageError) ex.getCause();
                }
                // The later checks replace this default, for example NoSuchMethodException becomes
                // NoSuchMethodError.
                LinkageError ret = new IncompatibleClassChangeError(ex.getMessage());
                if (ex instanceof IllegalAccessException) {
                    ret = new IllegalAccessError(ex.getMessage());
                }
                if (ex instanceof NoSuchMethodException) {
                    ret = new NoSuchMethodError(ex.getMessage());
                }
                if (ex instanceof NoSuchFieldException) {
                    ret = new NoSuchFieldError(ex.getMessage());
                }
                // The error keeps the underlying cause, or the exception itself when there is
                // none.
                ret.initCause((ex.getCause() == null ? ex : ex.getCause()));
                return ret;
            }

            // Rethrows any throwable unchecked; the return type only lets callers write "throw".
            static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
                throw (T) t;
            }
        }

    }
