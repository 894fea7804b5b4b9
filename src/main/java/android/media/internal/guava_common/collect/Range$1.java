/*
 * Fills a switch table that maps BoundType ordinals to case numbers (OPEN to 1, CLOSED to 2) and
 * gives each instance its Robolectric data. The static block only reports class initialization to
 * RobolectricInternals; the table is filled by __staticInitializer__. Each constructor stores
 * per-object data from a call site that is linked on first use and cached in Linkage, so later
 * instances skip the bootstrap step.
 */
package android.media.internal.guava_common.collect;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.RobolectricInternals;
import org.robolectric.internal.bytecode.ShadowedObject;

/**
 * Switch map from {@link BoundType} ordinals to case labels, initialized through Robolectric.
 */
public class Range$1 implements ShadowedObject {
    /**
     * Set once by $$robo$init and handed out by $$robo$getData.
     */
    public Object __robo_data__;
    /**
     * Indexed by BoundType ordinal; an entry still 0 has no case label.
     */
    static int[] $SwitchMap$com$google$common$collect$BoundType;

    static {
        RobolectricInternals.classInitializing(Range$1.class);
    }

    static void __staticInitializer__() {
        // Sized from the live enum, so every ordinal written below is in range.
        $SwitchMap$com$google$common$collect$BoundType = new int[BoundType.values().length];
        try {
            // Each entry has its own catch, so a missing constant leaves only its own slot at 0
            // and the other entry is still filled.
            $SwitchMap$com$google$common$collect$BoundType[BoundType.OPEN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$common$collect$BoundType[BoundType.CLOSED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
    }

    public Range$1() {
        $$robo$init();
    }

    protected void $$robo$init() {
        // The null check makes init run at most once per object; a repeat call keeps the first
        // data.
        if (__robo_data__ == null) {
            __robo_data__ = initData(this);
        }
    }

    public Object $$robo$getData() {
        return __robo_data__;
    }

    private static Object initData(Range$1 target) {
        // Slot 0 holds the linked call site or its linking error; the first caller links it and
        // later callers reuse it.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The bootstrap gets this class's lookup, the name "initializing" and the type
                // (Range$1)Object; site rejects any target of another type, which keeps the
                // invokeExact below valid.
                linked = Linkage.keep(0, Linkage.site(bootstrapInitHandle(), MethodHandles.lookup(), "initializing", initDataType()),
                        null);
            } catch (LinkageError error) {
                // A failed link is cached as well, so each later call rethrows the same error
                // instead of retrying.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            // pass rethrows the throwable unchanged, checked ones included, without wrapping it.
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapInitHandle() {
        // Slot 1 caches the handle to InvokeDynamicSupport.bootstrapInit, or the error from
        // finding it.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", bootstrapInitType()), null);
            } catch (ReflectiveOperationException error) {
                // A reflective exception is turned into the matching LinkageError by failure
                // before it is cached.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapInitType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType initDataType() {
        Class<?>[] parameters = {Range$1.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static final class Linkage {
        /**
         * Slot 0 is the instance-data call site, slot 1 the bootstrap handle; each slot is written
         * at most once.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(2);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // Only the first result lands; a thread that loses the race reads back the winner's
            // entry, so all callers share one outcome.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A cached failure is rethrown on every access, never replaced by a later attempt.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the MethodType the caller asked for; a mismatch would make
                // invokeExact fail later.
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

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // The bootstrap must take at least two parameters with a Lookup first; its result
                // is then cast through identity on the class in arguments[2].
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

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is returned as is; otherwise the type is chosen by exception
            // kind, e.g. NoSuchMethodException becomes NoSuchMethodError, and anything unmatched
            // becomes IncompatibleClassChangeError.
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
            // The new error's cause is the original cause, or the exception itself when it has
            // none.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // T is inferred as RuntimeException at each call, so checked throwables escape
            // undeclared; the return type lets callers write throw pass(...).
            throw (T) thrown;
        }
    }

}
