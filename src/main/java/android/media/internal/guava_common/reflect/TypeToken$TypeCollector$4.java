/*
 * Orders keys by the values a map holds for them: compare looks up both keys in map and hands the
 * two values to valueComparator. The public compare and the two-argument constructor go through
 * call sites bound lazily by Robolectric's InvokeDynamicSupport.bootstrap, targeting the private
 * $$robo$$ methods. Bound objects and link failures are cached in the seven Linkage cells. The
 * two-argument constructor stores both fields before $$robo$init and the constructor call site
 * run, so the call-site target sees them already set.
 */
package android.media.internal.guava_common.reflect;

import android.media.internal.guava_common.collect.Ordering;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Comparator;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

/**
 * Orders keys by comparing the values they map to in a map.
 */
public class TypeToken$TypeCollector$4
    extends Ordering
    implements ShadowedObject
{
    /**
     * Data from the bootstrapInit call site; both constructors fill it through $$robo$init.
     */
    public Object __robo_data__;
    /**
     * Compares the mapped values, not the keys themselves.
     */
    Comparator valueComparator;
    /**
     * Key-to-value lookup used by compare; each key compared must map to a non-null value.
     */
    Map map;

    /**
     * Sets __robo_data__ only while it is still null, so calling it again keeps the first value.
     */
    protected void $$robo$init() {
        if (__robo_data__ == null) {
            __robo_data__ = invokeInitData(this);
        }
    }

    /**
     * Empty target of the __constructor__ call site; the constructor has already assigned both
     * fields before this is reached.
     */
    private void $$robo$$android_media_internal_guava_common_reflect_TypeToken_TypeCollector_4$__constructor__(
            Comparator valueComparator, Map map) {
    }

    /**
     * Example: with map {a=2, b=5} and natural ordering, compare(a, b) compares 2 with 5 and
     * returns a negative number. A key missing from map, or mapped to null, throws
     * NullPointerException from requireNonNull before valueComparator runs.
     */
    private final int $$robo$$android_media_internal_guava_common_reflect_TypeToken_TypeCollector_4$compare(Object left,
            Object right) {
        return valueComparator.compare(
                Objects.requireNonNull(map.get(left)), Objects.requireNonNull(map.get(right)));
    }

    private void __constructor__(final Comparator valueComparator,
            final Map map) {
        $$robo$$android_media_internal_guava_common_reflect_TypeToken_TypeCollector_4$__constructor__(valueComparator, map);
    }

    /**
     * The fields are assigned before $$robo$init and invokeConstructor, so any target bound to the
     * constructor site can already read them.
     */
    TypeToken$TypeCollector$4(final Comparator valueComparator, final Map map) {
        super();
        this.valueComparator = valueComparator;
        this.map = map;
        $$robo$init();
        invokeConstructor(this, valueComparator, map);
    }

    /**
     * Routes through the slot-3 call site; the result is whatever its target returns, which is the
     * value comparison in the private $$robo$$ compare when that handle is the target.
     */
    @Override
    public int compare(final Object arg0, final Object arg1) {
        return invokeCompare(this, arg0, arg1);
    }

    /**
     * Runs only $$robo$init and skips the constructor call site.
     */
    public TypeToken$TypeCollector$4() {
        $$robo$init();
    }

    @Override
    public Object $$robo$getData() {
        return __robo_data__;
    }

    /**
     * Binds slot 0 on first use with type (TypeToken$TypeCollector$4, Comparator, Map)void and the
     * handle on the private constructor body; a LinkageError from binding is cached and rethrown
     * on every later construction.
     */
    private static void invokeConstructor(final TypeToken$TypeCollector$4 i,
            final Comparator valueComparator, final Map map) {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = (Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0), null));
            } catch (LinkageError e) {
                linkage = (Linkage.keep(0, null, e));
            }
        }
        // The invocation is a bare statement, so invokeExact is typed with a void return matching
        // constructorType; throwables from the target are rethrown unchanged through pass.
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(i, valueComparator, map);
        } catch (Throwable throwable) {
            throw Linkage.<RuntimeException>pass(throwable);
        }
    }

    /**
     * Resolved once into slot 1 and shared by the constructor and compare sites.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = (Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null));
            } catch (ReflectiveOperationException e) {
                linkage = (Linkage.keep(1, null, Linkage.failure(e)));
            } catch (LinkageError e) {
                linkage = (Linkage.keep(1, null, e));
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] args = new Class<?>[]{
                MethodHandles.Lookup.class,
                String.class,
                MethodType.class,
                MethodHandle.class,
                int.class,
        };
        return MethodType.methodType(CallSite.class, args);
    }

    private static MethodType constructorType() {
        Class<?>[] args = new Class<?>[]{
                TypeToken$TypeCollector$4.class,
                Comparator.class,
                Map.class,
        };
        return MethodType.methodType(void.class, args);
    }

    /**
     * findSpecial adds the receiver in front of comparatorMapVoidType, giving
     * (TypeToken$TypeCollector$4, Comparator, Map)void, which equals constructorType as site
     * checks.
     */
    private static MethodHandle constructorHandle() {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = (Linkage.keep(2, MethodHandles.lookup().findSpecial(TypeToken$TypeCollector$4.class, "$$robo$$android_media_internal_guava_common_reflect_TypeToken_TypeCollector_4$__constructor__", comparatorMapVoidType(), TypeToken$TypeCollector$4.class), null));
            } catch (ReflectiveOperationException e) {
                linkage = (Linkage.keep(2, null, Linkage.failure(e)));
            } catch (LinkageError e) {
                linkage = (Linkage.keep(2, null, e));
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType comparatorMapVoidType() {
        Class<?>[] args = new Class<?>[]{
                Comparator.class,
                Map.class,
        };
        return MethodType.methodType(void.class, args);
    }

    private static int invokeCompare(final TypeToken$TypeCollector$4 i,
            final Object arg0, final Object arg1) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = (Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "compare", compareType(), compareHandle(), 0), null));
            } catch (LinkageError e) {
                linkage = (Linkage.keep(3, null, e));
            }
        }
        try {
            // The (int) cast gives invokeExact the int return type of compareType; a different
            // cast would not match the site type and would throw WrongMethodTypeException.
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(i, arg0, arg1);
        } catch (Throwable throwable) {
            throw Linkage.<RuntimeException>pass(throwable);
        }
    }

    private static MethodType compareType() {
        Class<?>[] args = new Class<?>[]{
                TypeToken$TypeCollector$4.class,
                Object.class,
                Object.class,
        };
        return MethodType.methodType(int.class, args);
    }

    /**
     * Slot 4 holds the handle on the private compare body: compareArgsType (Object, Object)int
     * plus the receiver equals compareType.
     */
    private static MethodHandle compareHandle() {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = (Linkage.keep(4, MethodHandles.lookup().findSpecial(TypeToken$TypeCollector$4.class, "$$robo$$android_media_internal_guava_common_reflect_TypeToken_TypeCollector_4$compare", compareArgsType(), TypeToken$TypeCollector$4.class), null));
            } catch (ReflectiveOperationException e) {
                linkage = (Linkage.keep(4, null, Linkage.failure(e)));
            } catch (LinkageError e) {
                linkage = (Linkage.keep(4, null, e));
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType compareArgsType() {
        Class<?>[] args = new Class<?>[]{
                Object.class,
                Object.class,
        };
        return MethodType.methodType(int.class, args);
    }

    /**
     * Binds slot 5 through bootstrapInit with only the lookup, the name "initializing" and type
     * (TypeToken$TypeCollector$4)Object; whatever the target returns becomes __robo_data__.
     */
    private static Object invokeInitData(final TypeToken$TypeCollector$4 i) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = (Linkage.keep(5, Linkage.site(bootstrapInitHandle(), MethodHandles.lookup(), "initializing", initDataType()), null));
            } catch (LinkageError e) {
                linkage = (Linkage.keep(5, null, e));
            }
        }
        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(i);
        } catch (Throwable throwable) {
            throw Linkage.<RuntimeException>pass(throwable);
        }
    }

    private static MethodHandle bootstrapInitHandle() {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = (Linkage.keep(6, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", bootstrapInitType()), null));
            } catch (ReflectiveOperationException e) {
                linkage = (Linkage.keep(6, null, Linkage.failure(e)));
            } catch (LinkageError e) {
                linkage = (Linkage.keep(6, null, e));
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapInitType() {
        Class<?>[] args = new Class<?>[]{
                MethodHandles.Lookup.class,
                String.class,
                MethodType.class,
        };
        return MethodType.methodType(CallSite.class, args);
    }

    private static MethodType initDataType() {
        Class<?>[] args = new Class<?>[]{
                TypeToken$TypeCollector$4.class,
        };
        return MethodType.methodType(Object.class, args);
    }

    /**
     * Caches one bound object or link error per slot: 0 constructor site, 1 bootstrap, 2
     * constructor handle, 3 and 4 compare site and handle, 5 init-data site, 6 bootstrapInit. The
     * size of 7 covers index 6.
     */
    private static final class Linkage {
        private static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<TypeToken$TypeCollector$4.Linkage>(7);
        private final Object value;
        private final LinkageError error;

        private Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Only the first Linkage stored for a slot survives; threads that lose the race read back
         * and use that one.
         */
        static TypeToken$TypeCollector$4.Linkage keep(final int cell,
                final Object value, final LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is rethrown on each use, so a failed lookup is never retried.
         */
        Object get() {
            if (error != null) {
                throw error;
            } else {
                return value;
            }
        }

        /**
         * Checks that the bootstrap result is a CallSite whose target type equals arguments[2],
         * the requested MethodType; throwables that are not Errors are wrapped in
         * BootstrapMethodError.
         */
        static Object site(final MethodHandle bootstrap, final Object... arguments) {
            try {
                final Object cs = bootstrap.invokeWithArguments(arguments);
                if (!(cs instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!(((CallSite) cs)).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return cs;
            } catch (Error e) {
                throw e;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Accepts only a bootstrap whose first of at least two parameters is Lookup, and returns
         * its result cast through an identity handle for the class in arguments[2].
         */
        static Object constant(final MethodHandle bootstrap,
                final Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                }
                throw new BootstrapMethodError();
            } catch (Error e) {
                throw e;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * A LinkageError cause is reused directly; otherwise the exception type selects
         * IllegalAccessError, NoSuchMethodError, NoSuchFieldError or, by default,
         * IncompatibleClassChangeError, keeping the message.
         */
        static LinkageError failure(final ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(e.getMessage());
            }
            linkageError.initCause(e.getCause() == null ? e : e.getCause());
            return linkageError;
        }

        /**
         * Erasure makes the cast to T a no-op, so a checked Throwable escapes without a throws
         * clause at the call sites.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(final Throwable t)
                throws T {
            throw (T) t;
        }
    }
}
