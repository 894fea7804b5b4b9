/*
 * Pairs an input value with its non-null formatted result. The two-argument constructor and the
 * getInput, getFormattedValue and toString accessors do not run their bodies directly: each calls
 * a static site helper, which links a CallSite once through InvokeDynamicSupport.bootstrap,
 * handing it a method handle to the matching private $$robo$$ body, and then invokes that site's
 * target with the receiver. Linked sites, handles and link failures are cached in eleven static
 * Linkage cells shared by all instances, so linking happens at most once per cell. Both
 * constructors first run $$robo$init, which stores a per-instance object from the bootstrapInit
 * site in __robo_data__.
 */
package android.icu.message2;

import android.icu.text.FormattedValue;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

/**
 * Class representing an input value that has been formatted for a specific
 * context, for inclusion in a formatted message.
 */
@Deprecated
public class FormattedPlaceholder implements ShadowedObject {
    /**
     * Null until $$robo$init stores the init site's result; $$robo$getData returns it as is.
     */
    public Object __robo_data__;
    /**
     * Assigned only by the private constructor body, which leaves it unchecked, so it may be null.
     */
    private Object inputValue;
    /**
     * Assigned only by the private constructor body, which rejects null; an object built with the
     * no-arg constructor keeps it null.
     */
    private FormattedValue formattedValue;

    @Deprecated
    private void $$robo$$android_icu_message2_FormattedPlaceholder$__constructor__(Object inputValue,
            FormattedValue formattedValue) {
        // The check runs before either field is assigned, so a rejected call leaves both fields
        // unset; the failure is an Error rather than an exception.
        if (formattedValue == null) {
            throw new IllegalAccessError("Should not try to wrap a null formatted value");
        }
        this.inputValue = inputValue;
        this.formattedValue = formattedValue;
    }

    /**
     * Plain forwarder that shares its parameter list with the renamed body below.
     */
    private void __constructor__(Object inputValue, FormattedValue formattedValue) {
        $$robo$$android_icu_message2_FormattedPlaceholder$__constructor__(inputValue, formattedValue);
    }

    /**
     * $$robo$init runs before the constructor site, so __robo_data__ is already set when the body
     * is reached through constructorSite.
     */
    public FormattedPlaceholder(Object inputValue, FormattedValue formattedValue) {
        $$robo$init();
        constructorSite(this, inputValue, formattedValue);
    }

    @Deprecated
    public Object getInput() {
        return getInputSite(this);
    }

    @Deprecated
    public FormattedValue getFormattedValue() {
        return getFormattedValueSite(this);
    }

    @Override
    @Deprecated
    public String toString() {
        return toStringSite(this);
    }

    @Deprecated
    private final Object $$robo$$android_icu_message2_FormattedPlaceholder$getInput() {
        return this.inputValue;
    }

    @Deprecated
    private final FormattedValue $$robo$$android_icu_message2_FormattedPlaceholder$getFormattedValue() {
        return this.formattedValue;
    }

    @Deprecated
    private final String $$robo$$android_icu_message2_FormattedPlaceholder$toString() {
        // Delegates to the wrapped value, so the text equals formattedValue.toString().
        return this.formattedValue.toString();
    }

    public FormattedPlaceholder() {
        $$robo$init();
    }

    protected void $$robo$init() {
        // The null guard keeps the first stored object if $$robo$init is called again, for example
        // from a subclass constructor.
        if (this.__robo_data__ == null) {
            this.__robo_data__ = initSite(this);
        }
    }

    @Override
    public Object $$robo$getData() {
        return this.__robo_data__;
    }

    // Lazily linked call sites and method handles, one cell per index.
    private static final class Linkage {
        /**
         * Cell use: 0 constructor site, 1 bootstrap handle, 2 constructor body handle, 3 and 4
         * getInput site and handle, 5 and 6 getFormattedValue site and handle, 7 and 8 toString
         * site and handle, 9 init site, 10 bootstrapInit handle.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(11);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet lets only the first writer fill a cell; a thread that loses a race
            // drops its own Linkage and returns the stored one, so every caller sees the same
            // CallSite or the same error.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A cached link failure is rethrown on every later call; linking is not retried.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                // args is laid out as lookup, name, site type, then any extra bootstrap arguments,
                // so args[2] is the MethodType the target must match exactly.
                Object made = bootstrap.invokeWithArguments(args);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || !bootstrap.type().parameterType(0).equals(MethodHandles.Lookup.class)) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective lookup failure to a LinkageError: a LinkageError cause is returned
         * itself; otherwise IllegalAccessException gives IllegalAccessError, NoSuchMethodException
         * gives NoSuchMethodError, NoSuchFieldException gives NoSuchFieldError and anything else
         * IncompatibleClassChangeError. For example, a findSpecial that cannot find the named body
         * yields a NoSuchMethodError whose cause is that exception.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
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
            error.initCause(e.getCause() != null ? e.getCause() : e);
            return error;
        }

        /**
         * The unchecked cast lets any throwable, checked ones included, be rethrown unwrapped; it
         * never returns, and the RuntimeException return type only lets callers write throw
         * Linkage.pass(...).
         */
        static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
            throw (T) e;
        }
    }

    private static void constructorSite(FormattedPlaceholder robo$receiver, Object inputValue, FormattedValue formattedValue) {
        try {
            Linkage cs = Linkage.cells.get(0);
            if (cs == null) {
                try {
                    // The five arguments after the handle match bootstrapType: lookup, site name,
                    // site type, body handle and the int 0.
                    cs = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0), null);
                } catch (LinkageError error) {
                    cs = Linkage.keep(0, null, error);
                }
            }
            ((CallSite) cs.get()).getTarget().invokeExact(robo$receiver, inputValue, formattedValue);
        } catch (Throwable thrown) {
            // Everything thrown by linking or by the body itself leaves unchanged through pass.
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage mh = Linkage.cells.get(1);
        if (mh == null) {
            try {
                // Looks up the static bootstrap whose signature is bootstrapType; a failure here
                // is cached in cell 1 and also makes every site that needs it fail.
                mh = Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                mh = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError error) {
                mh = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) mh.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, (Class<?>[]) new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, Integer.TYPE});
    }

    private static MethodType constructorType() {
        return MethodType.methodType(Void.TYPE, (Class<?>[]) new Class[]{FormattedPlaceholder.class, Object.class, FormattedValue.class});
    }

    private static MethodHandle constructorHandle() {
        Linkage mh = Linkage.cells.get(2);
        if (mh == null) {
            try {
                // findSpecial with this class as caller is what allows a handle to a private
                // method; the handle takes the receiver first, so constructorImplType (Object,
                // FormattedValue)void becomes (FormattedPlaceholder, Object, FormattedValue)void,
                // equal to constructorType.
                mh = Linkage.keep(2, MethodHandles.lookup().findSpecial(FormattedPlaceholder.class, "$$robo$$android_icu_message2_FormattedPlaceholder$__constructor__", constructorImplType(), FormattedPlaceholder.class), null);
            } catch (ReflectiveOperationException e) {
                mh = Linkage.keep(2, null, Linkage.failure(e));
            } catch (LinkageError error) {
                mh = Linkage.keep(2, null, error);
            }
        }
        return (MethodHandle) mh.get();
    }

    private static MethodType constructorImplType() {
        // Omits the receiver because findSpecial prepends it to the handle's type.
        return MethodType.methodType(Void.TYPE, (Class<?>[]) new Class[]{Object.class, FormattedValue.class});
    }

    private static Object getInputSite(FormattedPlaceholder robo$receiver) {
        try {
            Linkage cs = Linkage.cells.get(3);
            if (cs == null) {
                try {
                    cs = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "getInput", inputSiteType(), getInputHandle(), 0), null);
                } catch (LinkageError error) {
                    cs = Linkage.keep(3, null, error);
                }
            }
            // The (Object) cast is part of the call shape; invokeExact would throw
            // WrongMethodTypeException if it differed from the target's
            // (FormattedPlaceholder)Object.
            return (Object) ((CallSite) cs.get()).getTarget().invokeExact(robo$receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType inputSiteType() {
        return MethodType.methodType(Object.class, (Class<?>[]) new Class[]{FormattedPlaceholder.class});
    }

    private static MethodHandle getInputHandle() {
        Linkage mh = Linkage.cells.get(4);
        if (mh == null) {
            try {
                // With the prepended receiver, noArgObjectType gives (FormattedPlaceholder)Object,
                // which equals inputSiteType.
                mh = Linkage.keep(4, MethodHandles.lookup().findSpecial(FormattedPlaceholder.class, "$$robo$$android_icu_message2_FormattedPlaceholder$getInput", noArgObjectType(), FormattedPlaceholder.class), null);
            } catch (ReflectiveOperationException e) {
                mh = Linkage.keep(4, null, Linkage.failure(e));
            } catch (LinkageError error) {
                mh = Linkage.keep(4, null, error);
            }
        }
        return (MethodHandle) mh.get();
    }

    private static MethodType noArgObjectType() {
        return MethodType.methodType(Object.class, (Class<?>[]) new Class[0]);
    }

    private static FormattedValue getFormattedValueSite(FormattedPlaceholder robo$receiver) {
        try {
            Linkage cs = Linkage.cells.get(5);
            if (cs == null) {
                try {
                    cs = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "getFormattedValue", formattedValueSiteType(), getFormattedValueHandle(), 0), null);
                } catch (LinkageError error) {
                    cs = Linkage.keep(5, null, error);
                }
            }
            // The cast to FormattedValue must match formattedValueSiteType's return type for
            // invokeExact to accept the call.
            return (FormattedValue) ((CallSite) cs.get()).getTarget().invokeExact(robo$receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType formattedValueSiteType() {
        return MethodType.methodType(FormattedValue.class, (Class<?>[]) new Class[]{FormattedPlaceholder.class});
    }

    private static MethodHandle getFormattedValueHandle() {
        Linkage mh = Linkage.cells.get(6);
        if (mh == null) {
            try {
                // Receiver plus noArgFormattedValueType gives
                // (FormattedPlaceholder)FormattedValue, matching formattedValueSiteType.
                mh = Linkage.keep(6, MethodHandles.lookup().findSpecial(FormattedPlaceholder.class, "$$robo$$android_icu_message2_FormattedPlaceholder$getFormattedValue", noArgFormattedValueType(), FormattedPlaceholder.class), null);
            } catch (ReflectiveOperationException e) {
                mh = Linkage.keep(6, null, Linkage.failure(e));
            } catch (LinkageError error) {
                mh = Linkage.keep(6, null, error);
            }
        }
        return (MethodHandle) mh.get();
    }

    private static MethodType noArgFormattedValueType() {
        return MethodType.methodType(FormattedValue.class, (Class<?>[]) new Class[0]);
    }

    private static String toStringSite(FormattedPlaceholder robo$receiver) {
        try {
            Linkage cs = Linkage.cells.get(7);
            if (cs == null) {
                try {
                    cs = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "toString", stringSiteType(), toStringHandle(), 0), null);
                } catch (LinkageError error) {
                    cs = Linkage.keep(7, null, error);
                }
            }
            // The String cast must match stringSiteType's return type exactly.
            return (String) ((CallSite) cs.get()).getTarget().invokeExact(robo$receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType stringSiteType() {
        return MethodType.methodType(String.class, (Class<?>[]) new Class[]{FormattedPlaceholder.class});
    }

    private static MethodHandle toStringHandle() {
        Linkage mh = Linkage.cells.get(8);
        if (mh == null) {
            try {
                // Receiver plus noArgStringType gives (FormattedPlaceholder)String, matching
                // stringSiteType.
                mh = Linkage.keep(8, MethodHandles.lookup().findSpecial(FormattedPlaceholder.class, "$$robo$$android_icu_message2_FormattedPlaceholder$toString", noArgStringType(), FormattedPlaceholder.class), null);
            } catch (ReflectiveOperationException e) {
                mh = Linkage.keep(8, null, Linkage.failure(e));
            } catch (LinkageError error) {
                mh = Linkage.keep(8, null, error);
            }
        }
        return (MethodHandle) mh.get();
    }

    private static MethodType noArgStringType() {
        return MethodType.methodType(String.class, (Class<?>[]) new Class[0]);
    }

    private static Object initSite(FormattedPlaceholder robo$receiver) {
        try {
            Linkage cs = Linkage.cells.get(9);
            if (cs == null) {
                try {
                    // Unlike the other sites, this one passes no body handle and no int, matching
                    // the three-parameter initBootstrapType; it reuses inputSiteType because the
                    // target also maps a FormattedPlaceholder to an Object.
                    cs = Linkage.keep(9, Linkage.site(initBootstrapHandle(), MethodHandles.lookup(), "initializing", inputSiteType()), null);
                } catch (LinkageError error) {
                    cs = Linkage.keep(9, null, error);
                }
            }
            // The Object returned here is what $$robo$init stores in __robo_data__.
            return (Object) ((CallSite) cs.get()).getTarget().invokeExact(robo$receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle initBootstrapHandle() {
        Linkage mh = Linkage.cells.get(10);
        if (mh == null) {
            try {
                // Same caching as cell 1, but for the bootstrapInit method used only by the init
                // site.
                mh = Linkage.keep(10, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", initBootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                mh = Linkage.keep(10, null, Linkage.failure(e));
            } catch (LinkageError error) {
                mh = Linkage.keep(10, null, error);
            }
        }
        return (MethodHandle) mh.get();
    }

    private static MethodType initBootstrapType() {
        return MethodType.methodType(CallSite.class, (Class<?>[]) new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }
}
