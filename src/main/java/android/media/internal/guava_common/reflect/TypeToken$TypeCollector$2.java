/*
 * Supplies a type collector over plain Class objects: the raw type of a class is the class itself,
 * its interfaces come from Class.getInterfaces, and its superclass comes from Class.getSuperclass.
 * The package-visible overrides do no work themselves. Each calls a static invoke helper that
 * lazily binds a CallSite through Robolectric's InvokeDynamicSupport.bootstrap, passing a special
 * handle on the matching private $$robo$$ method, and then calls that site's target. Bound sites,
 * handles and link failures are cached per slot in the Linkage cell array, so each slot is bound
 * at most once and a failure is rethrown on every later call. The constructor fills __robo_data__
 * through $$robo$init before the constructor call site runs.
 */
package android.media.internal.guava_common.reflect;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.annotation.CheckForNull;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class TypeToken$TypeCollector$2
    extends TypeToken.TypeCollector<Class<?>>
    implements ShadowedObject
{
    /**
     * Per-instance data returned by the bootstrapInit call site; it stays null until $$robo$init
     * runs and is exposed through $$robo$getData.
     */
    public Object __robo_data__;

    /**
     * Fills __robo_data__ only while it is null, so repeated calls keep the first value instead of
     * binding new data.
     */
    @Override
    protected void $$robo$init() {
        if (__robo_data__ == null) {
            __robo_data__ = invokeInitData(this);
        }
    }

    /**
     * Target of the __constructor__ call site; its body is empty, so the default binding adds no
     * construction work.
     */
    private void $$robo$$android_media_internal_guava_common_reflect_TypeToken_TypeCollector_2$__constructor__() {
        // Does nothing.
    }

    /**
     * The raw type of a plain Class is the class itself, so the argument is returned unchanged.
     */
    private final Class<?> $$robo$$android_media_internal_guava_common_reflect_TypeToken_TypeCollector_2$getRawType(Class<?> type) {
        return type;
    }

    /**
     * Wraps the directly declared interfaces in a fixed-size list view; a class with none yields
     * an empty list, and interfaces inherited from superclasses or superinterfaces are not
     * included.
     */
    private final Iterable<? extends Class<?>> $$robo$$android_media_internal_guava_common_reflect_TypeToken_TypeCollector_2$getInterfaces(Class<?> type) {
        return Arrays.asList(type.getInterfaces());
    }

    /**
     * Returns the superclass of {@code type}.
     *
     * @param type The type to get the superclass of.
     *
     * @return The superclass of {@code type} or {@code null}.
     */
    @CheckForNull
    private final Class<?> $$robo$$android_media_internal_guava_common_reflect_TypeToken_TypeCollector_2$getSuperclass(Class<?> type) {
        // Following Class.getSuperclass, null comes back for Object, interfaces, primitives and
        // void, while an array class gives Object.
        return type.getSuperclass();
    }

    /**
     * super(null) runs first, then __robo_data__ is set, and only after that is the
     * __constructor__ call site invoked with this object.
     */
    TypeToken$TypeCollector$2() {
        super(null);
        $$robo$init();
        invokeConstructor(this);
    }

    /**
     * Forwards to the $$robo$$ constructor body; the call site does not bind to this method,
     * because constructorHandle looks up the $$robo$$ method directly.
     */
    private void __constructor__() {
        $$robo$$android_media_internal_guava_common_reflect_TypeToken_TypeCollector_2$__constructor__();
    }

    /**
     * Delegates to the cached call site in slot 3 rather than returning the argument, so whatever
     * target the bootstrap installed decides the result.
     */
    @Override
    Class<?> getRawType(Class<?> arg0) {
        return invokeGetRawType(this, arg0);
    }

    @Override
    Iterable<? extends Class<?>> getInterfaces(Class<?> arg0) {
        return invokeGetInterfaces(this, arg0);
    }

    @Override
    @CheckForNull
    Class<?> getSuperclass(Class<?> arg0) {
        return invokeGetSuperclass(this, arg0);
    }

    @Override
    public Object $$robo$getData() {
        return __robo_data__;
    }

    /**
     * Binds slot 0 on first use with the bootstrap handle, the caller's lookup, the name
     * "__constructor__", type (TypeToken$TypeCollector$2)void, the handle on the private
     * constructor body and a trailing 0; a LinkageError from binding is stored, so the same error
     * is thrown on each later call.
     */
    private static void invokeConstructor(final TypeToken$TypeCollector$2 i) {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = (Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0), null));
            } catch (LinkageError e) {
                linkage = (Linkage.keep(0, null, e));
            }
        }
        // The invocation is a bare statement, so invokeExact sees a void return type matching
        // constructorType; any throwable from the target, checked or not, is rethrown unchanged
        // through pass.
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(i);
        } catch (Throwable throwable) {
            throw Linkage.<RuntimeException>pass(throwable);
        }
    }

    /**
     * Looks up the static InvokeDynamicSupport.bootstrap once and caches it in slot 1; a missing
     * or inaccessible method becomes the matching LinkageError through failure.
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

    /**
     * The signature the bootstrap method must have, (Lookup, String, MethodType, MethodHandle,
     * int) returning CallSite; findStatic fails if the real method differs.
     */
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
                TypeToken$TypeCollector$2.class,
        };
        return MethodType.methodType(void.class, args);
    }

    /**
     * findSpecial yields a handle on the private method that takes the receiver as an extra first
     * parameter, so the no-arg void type becomes (TypeToken$TypeCollector$2)void, equal to
     * constructorType as site requires.
     */
    private static MethodHandle constructorHandle() {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = (Linkage.keep(2, MethodHandles.lookup().findSpecial(TypeToken$TypeCollector$2.class, "$$robo$$android_media_internal_guava_common_reflect_TypeToken_TypeCollector_2$__constructor__", voidNoArgsType(), TypeToken$TypeCollector$2.class), null));
            } catch (ReflectiveOperationException e) {
                linkage = (Linkage.keep(2, null, Linkage.failure(e)));
            } catch (LinkageError e) {
                linkage = (Linkage.keep(2, null, e));
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType voidNoArgsType() {
        Class<?>[] args = new Class<?>[]{

        };
        return MethodType.methodType(void.class, args);
    }

    private static Class invokeGetRawType(final TypeToken$TypeCollector$2 i,
            final Class arg0) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = (Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "getRawType", getRawTypeType(), getRawTypeHandle(), 0), null));
            } catch (LinkageError e) {
                linkage = (Linkage.keep(3, null, e));
            }
        }
        try {
            // The (Class) cast gives invokeExact the exact return type of getRawTypeType; without
            // it the call would be typed as returning Object and fail with
            // WrongMethodTypeException.
            return (Class) ((CallSite) linkage.get()).getTarget().invokeExact(i, arg0);
        } catch (Throwable throwable) {
            throw Linkage.<RuntimeException>pass(throwable);
        }
    }

    private static MethodType getRawTypeType() {
        Class<?>[] args = new Class<?>[]{
                TypeToken$TypeCollector$2.class,
                Class.class,
        };
        return MethodType.methodType(Class.class, args);
    }

    /**
     * Slot 4 holds the handle on the private getRawType body. For example, classToClassType
     * (Class)Class plus the receiver gives (TypeToken$TypeCollector$2, Class)Class, which equals
     * getRawTypeType.
     */
    private static MethodHandle getRawTypeHandle() {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = (Linkage.keep(4, MethodHandles.lookup().findSpecial(TypeToken$TypeCollector$2.class, "$$robo$$android_media_internal_guava_common_reflect_TypeToken_TypeCollector_2$getRawType", classToClassType(), TypeToken$TypeCollector$2.class), null));
            } catch (ReflectiveOperationException e) {
                linkage = (Linkage.keep(4, null, Linkage.failure(e)));
            } catch (LinkageError e) {
                linkage = (Linkage.keep(4, null, e));
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType classToClassType() {
        Class<?>[] args = new Class<?>[]{
                Class.class,
        };
        return MethodType.methodType(Class.class, args);
    }

    /**
     * Same lazy binding as invokeGetRawType, but in slot 5 with call type
     * (TypeToken$TypeCollector$2, Class)Iterable; the (Iterable) cast on the invocation must match
     * that return type.
     */
    private static Iterable invokeGetInterfaces(final TypeToken$TypeCollector$2 i,
            final Class arg0) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = (Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "getInterfaces", getInterfacesType(), getInterfacesHandle(), 0), null));
            } catch (LinkageError e) {
                linkage = (Linkage.keep(5, null, e));
            }
        }
        try {
            return (Iterable) ((CallSite) linkage.get()).getTarget().invokeExact(i, arg0);
        } catch (Throwable throwable) {
            throw Linkage.<RuntimeException>pass(throwable);
        }
    }

    private static MethodType getInterfacesType() {
        Class<?>[] args = new Class<?>[]{
                TypeToken$TypeCollector$2.class,
                Class.class,
        };
        return MethodType.methodType(Iterable.class, args);
    }

    private static MethodHandle getInterfacesHandle() {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = (Linkage.keep(6, MethodHandles.lookup().findSpecial(TypeToken$TypeCollector$2.class, "$$robo$$android_media_internal_guava_common_reflect_TypeToken_TypeCollector_2$getInterfaces", classToIterableType(), TypeToken$TypeCollector$2.class), null));
            } catch (ReflectiveOperationException e) {
                linkage = (Linkage.keep(6, null, Linkage.failure(e)));
            } catch (LinkageError e) {
                linkage = (Linkage.keep(6, null, e));
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType classToIterableType() {
        Class<?>[] args = new Class<?>[]{
                Class.class,
        };
        return MethodType.methodType(Iterable.class, args);
    }

    private static Class invokeGetSuperclass(final TypeToken$TypeCollector$2 i,
            final Class arg0) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                // Reuses getRawTypeType because getSuperclass has the same shape,
                // (TypeToken$TypeCollector$2, Class)Class; a null result from the target passes
                // through unchanged.
                linkage = (Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "getSuperclass", getRawTypeType(), getSuperclassHandle(), 0), null));
            } catch (LinkageError e) {
                linkage = (Linkage.keep(7, null, e));
            }
        }
        try {
            return (Class) ((CallSite) linkage.get()).getTarget().invokeExact(i, arg0);
        } catch (Throwable throwable) {
            throw Linkage.<RuntimeException>pass(throwable);
        }
    }

    private static MethodHandle getSuperclassHandle() {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = (Linkage.keep(8, MethodHandles.lookup().findSpecial(TypeToken$TypeCollector$2.class, "$$robo$$android_media_internal_guava_common_reflect_TypeToken_TypeCollector_2$getSuperclass", classToClassType(), TypeToken$TypeCollector$2.class), null));
            } catch (ReflectiveOperationException e) {
                linkage = (Linkage.keep(8, null, Linkage.failure(e)));
            } catch (LinkageError e) {
                linkage = (Linkage.keep(8, null, e));
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * Binds slot 9 through bootstrapInit with only the lookup, the name "initializing" and type
     * (TypeToken$TypeCollector$2)Object, with no target handle or int; the target's return value
     * becomes __robo_data__.
     */
    private static Object invokeInitData(final TypeToken$TypeCollector$2 i) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = (Linkage.keep(9, Linkage.site(bootstrapInitHandle(), MethodHandles.lookup(), "initializing", initDataType()), null));
            } catch (LinkageError e) {
                linkage = (Linkage.keep(9, null, e));
            }
        }
        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(i);
        } catch (Throwable throwable) {
            throw Linkage.<RuntimeException>pass(throwable);
        }
    }

    /**
     * Cached in slot 10, separate from the plain bootstrap in slot 1, because bootstrapInit has
     * the shorter three-argument signature from bootstrapInitType.
     */
    private static MethodHandle bootstrapInitHandle() {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = (Linkage.keep(10, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", bootstrapInitType()), null));
            } catch (ReflectiveOperationException e) {
                linkage = (Linkage.keep(10, null, Linkage.failure(e)));
            } catch (LinkageError e) {
                linkage = (Linkage.keep(10, null, e));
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
                TypeToken$TypeCollector$2.class,
        };
        return MethodType.methodType(Object.class, args);
    }

    /**
     * Per-slot cache of a bound value or a link error. Slots: 0 constructor site, 1 bootstrap, 2
     * constructor handle, 3 and 4 getRawType site and handle, 5 and 6 getInterfaces, 7 and 8
     * getSuperclass, 9 init-data site, 10 bootstrapInit. The array size of 11 must cover the
     * highest index.
     */
    private static final class Linkage {
        private static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<TypeToken$TypeCollector$2.Linkage>(11);
        private final Object value;
        private final LinkageError error;

        private Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores only into an empty slot and the slot is then re-read, so threads
         * racing on first use all end up with the single winning Linkage and drop their own.
         */
        static TypeToken$TypeCollector$2.Linkage keep(final int cell,
                final Object value, final LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Throws the stored error if linking failed, otherwise returns the value, so an error
         * repeats on every use instead of the lookup being retried.
         */
        Object get() {
            if (error != null) {
                throw error;
            } else {
                return value;
            }
        }

        /**
         * arguments[2] is always the expected MethodType, so a bootstrap that returns a
         * non-CallSite, or a site of another type, is rejected; Errors pass through unchanged and
         * other throwables are wrapped in BootstrapMethodError, which callers catch as a
         * LinkageError.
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
         * Requires a bootstrap with at least two parameters and Lookup first, then passes its
         * result through an identity handle for the class in arguments[2], which applies that
         * class's cast; any other bootstrap shape throws BootstrapMethodError.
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
         * Converts a reflective lookup exception to a LinkageError. A LinkageError cause is
         * returned as-is. Otherwise IllegalAccessException, NoSuchMethodException and
         * NoSuchFieldException give the like-named Error, and anything else gives
         * IncompatibleClassChangeError, with the cause, or the exception itself, attached.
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
         * Throws t unchanged whether it is checked or not, because the cast to T is erased; the
         * RuntimeException return type only lets callers write throw pass(...).
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(final Throwable t)
                throws T {
            throw (T) t;
        }
    }
}
