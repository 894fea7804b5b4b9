/*
 * Defines a DynamicAnimation.ViewProperty that reads and writes a view's scaleX. Every public
 * entry point goes through a java.lang.invoke call site linked lazily with Robolectric's
 * InvokeDynamicSupport. setValue, get and the name constructor each call a static *Site helper. On
 * first use that helper builds a call site from a bootstrap handle and a findSpecial handle to a
 * private implementation method, caches it in a Linkage cell, and then invokes its target.
 * __robo_data__ is filled once per instance by an init call site before the constructor body is
 * dispatched. Link results and link failures are cached per slot in Linkage.cells, and only the
 * first stored entry for a slot is kept.
 */
package com.android.internal.dynamicanimation.animation;

import static java.lang.invoke.MethodHandles.lookup;
import static java.lang.invoke.MethodType.methodType;

import android.view.View;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodHandles.Lookup;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

/**
 * The private method here is the real setter: it writes value into the view's scaleX.
 * setValueHandle finds it by its exact name, so renaming it makes findSpecial throw
 * NoSuchMethodException, which failure maps to a NoSuchMethodError cached in slot 4.
 */
public class DynamicAnimation$4 extends DynamicAnimation.ViewProperty implements ShadowedObject {final private void $$robo$$com_android_internal_dynamicanimation_animation_DynamicAnimation_4$setValue(android.view.View view, float value) {
        view.setScaleX(value);
    }

    /**
     * Real getter reached through getHandle; the float from getScaleX is autoboxed to Float to
     * match getImplType's return type.
     */
    final private java.lang.Float $$robo$$com_android_internal_dynamicanimation_animation_DynamicAnimation_4$get(android.view.View view) {
        return view.getScaleX();
    }

    private void $$robo$$com_android_internal_dynamicanimation_animation_DynamicAnimation_4$__constructor__(java.lang.String name) {
    }



    private void __constructor__(java.lang.String name) {
        $$robo$$com_android_internal_dynamicanimation_animation_DynamicAnimation_4$__constructor__(name);
    }

    /**
     * super(name) must come first, as Java requires. $$robo$init then fills __robo_data__ before
     * constructorSite dispatches the constructor body through its call site.
     */
    DynamicAnimation$4(java.lang.String name) {
        super(name);
        $$robo$init();
        constructorSite(this, name);
    }

    /**
     * Does not set scaleX itself; the call site's target decides what runs, and its linked handle
     * points at the private setter above.
     */
    public void setValue(android.view.View view, float value) {
        setValueSite(this, view, value);
    }

    /**
     * Returns whatever the getter site's target returns; with the linked handle that is the boxed
     * scaleX.
     */
    public java.lang.Float get(android.view.View view) {
        return $$getterSite(this, view);
    }

    /**
     * Runs only the init step; this path skips constructorSite.
     */
    public DynamicAnimation$4() {
        $$robo$init();
    }

    @Override
    protected void $$robo$init() {
        if (__robo_data__ == null) {
            __robo_data__ = initSite(this);
        }
    }

    @Override
    public Object $$robo$getData() {
        return __robo_data__;
    }

    public Object __robo_data__;

    // Slots in Linkage.cells for the lazily linked call sites and handles
    private static final int $$robo$$constructorCS = 0;

    /**
     * Slot for the bootstrap handle shared by the constructor, setValue and get sites.
     */
    private static final int $$robo$$bootstrapHandleC = 1;


    private static final int $$robo$$constructorImplHandle = 2;

    private static final int $$robo$$setValueCS = 3;


    private static final int $$robo$$setValueImplHandle = 4;

    private static final int $$getterCallSite = 5;


    private static final int $$getterHandle = 6;

    private static final int $$robo$$initSiteC = 7;


    /**
     * Slot 8 is the highest index, so all slot constants must stay under the array length 9 used
     * for Linkage.cells.
     */
    private static final int $$robo$$bootstrapInitHandleC = 8;


    /**
     * Checks slot 0, links the constructor site on a miss, then calls its target with the exact
     * (DynamicAnimation$4, String) shape declared by constructorType.
     */
    private static void constructorSite(DynamicAnimation$4 instance, String name) {
        Linkage site$$$$ = Linkage.cells.get($$robo$$constructorCS);
        if (site$$$$ == null) {
            try {
                site$$$$ = Linkage.keep(
                    $$robo$$constructorCS,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0),
                    null
                );
            } catch (LinkageError ex$$) {
                // The failure is cached as the slot's error so later calls rethrow it without
                // trying to link again.
                site$$$$ = Linkage.keep($$robo$$constructorCS, null, ex$$);
            }
        }

        MethodHandle target$$;
        try {
            // get rethrows a cached LinkageError, which then leaves unchanged through pass.
            CallSite callSite$$ = (CallSite) site$$$$.get();
            target$$ = callSite$$.getTarget();
        } catch (Throwable thrown$$) {
            throw Linkage.pass(thrown$$);
        }
        try {
            // invokeExact needs exact static types; Linkage.site has already verified that the
            // target's type equals constructorType.
            target$$.invokeExact(instance, name);
        } catch (Throwable thrown$$) {
            throw Linkage.pass(thrown$$);
        }


    }

    /**
     * Looks up InvokeDynamicSupport.bootstrap once into slot 1. A ReflectiveOperationException is
     * turned into a LinkageError by failure and cached, so later callers get that error from get.
     */
    private static MethodHandle bootstrapHandle() {

        Linkage site$$$$ = Linkage.cells.get($$robo$$bootstrapHandleC);
        if (site$$$$ == null) {
            try {
                site$$$$ = Linkage.keep($$robo$$bootstrapHandleC, lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException ex$$) {
                site$$$$ = Linkage.keep($$robo$$bootstrapHandleC, null, Linkage.failure(ex$$));
            } catch (LinkageError ex$$) {
                site$$$$ = Linkage.keep($$robo$$bootstrapHandleC, null, ex$$);
            }
        }

        return (MethodHandle) site$$$$.get();


    }


    /**
     * Lines up with what callers pass to Linkage.site after the bootstrap handle: lookup, name,
     * site type, implementation handle and 0.
     */
    private static MethodType bootstrapType() {
        return methodType(CallSite.class, new Class[] {Lookup.class, String.class, MethodType.class, MethodHandle.class, int.class});
    }

    /**
     * Site type includes the receiver; constructorImplType omits it because findSpecial prepends
     * the receiver to the handle type.
     */
    private static MethodType constructorType() {
        return methodType(void.class, new Class[] {DynamicAnimation$4.class, String.class});
    }

    /**
     * findSpecial with this class as the special caller binds the private hook directly; the
     * handle type becomes (DynamicAnimation$4, String)void.
     */
    private static MethodHandle constructorHandle() {        Linkage site$$$$ = Linkage.cells.get($$robo$$constructorImplHandle);
        if (site$$$$ == null) {
            try {
                site$$$$ = Linkage.keep($$robo$$constructorImplHandle, lookup().findSpecial(DynamicAnimation$4.class, "$$robo$$com_android_internal_dynamicanimation_animation_DynamicAnimation_4$__constructor__", constructorImplType(), DynamicAnimation$4.class), null);
            } catch (ReflectiveOperationException ex$$) {
                site$$$$ = Linkage.keep($$robo$$constructorImplHandle, null, Linkage.failure(ex$$));
            } catch (LinkageError ex$$) {
                site$$$$ = Linkage.keep($$robo$$constructorImplHandle, null, ex$$);
            }
        }

        return (MethodHandle) site$$$$.get();

    }

    private static MethodType constructorImplType() {
        return methodType(void.class, new Class[] {String.class});
    }

    /**
     * Same link-then-invoke flow as constructorSite, using slot 3 for the setValue site.
     */
    private static void setValueSite(DynamicAnimation$4 instance, android.view.View view, float value) {        Linkage site$$$$ = Linkage.cells.get($$robo$$setValueCS);
        if (site$$$$ == null) {
            try {
                site$$$$ = Linkage.keep(
                    $$robo$$setValueCS,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "setValue", setValueSiteType(), setValueHandle(), 0),
                    null
                );
            } catch (LinkageError ex$$) {
                site$$$$ = Linkage.keep($$robo$$setValueCS, null, ex$$);
            }
        }

        MethodHandle target$$;
        try {
            CallSite callSite$$ = (CallSite) site$$$$.get();
            target$$ = callSite$$.getTarget();
        } catch (Throwable thrown$$) {
            throw Linkage.pass(thrown$$);
        }
        try {
            // value must stay a primitive float, because a boxed argument would not match the site
            // type under invokeExact.
            target$$.invokeExact(instance, view, value);
        } catch (Throwable thrown$$) {
            throw Linkage.pass(thrown$$);
        }


    }

    private static MethodType setValueSiteType() {
        return methodType(void.class, new Class[] {DynamicAnimation$4.class, android.view.View.class, float.class});
    }

    /**
     * Handle to the private scaleX setter, cached in slot 4; its bound type (DynamicAnimation$4,
     * View, float)void equals setValueSiteType.
     */
    private static MethodHandle setValueHandle() {        Linkage site$$$$ = Linkage.cells.get($$robo$$setValueImplHandle);
        if (site$$$$ == null) {
            try {
                site$$$$ = Linkage.keep($$robo$$setValueImplHandle, lookup().findSpecial(DynamicAnimation$4.class, "$$robo$$com_android_internal_dynamicanimation_animation_DynamicAnimation_4$setValue", setValueImplType(), DynamicAnimation$4.class), null);
            } catch (ReflectiveOperationException ex$$) {
                site$$$$ = Linkage.keep($$robo$$setValueImplHandle, null, Linkage.failure(ex$$));
            } catch (LinkageError ex$$) {
                site$$$$ = Linkage.keep($$robo$$setValueImplHandle, null, ex$$);
            }
        }

        return (MethodHandle) site$$$$.get();

    }

    private static MethodType setValueImplType() {
        return methodType(void.class, new Class[] {android.view.View.class, float.class});
    }

    /**
     * Getter site in slot 5, linked and invoked like setValueSite.
     */
    private static java.lang.Float $$getterSite(DynamicAnimation$4 instance, android.view.View view) {        Linkage site$$$$ = Linkage.cells.get($$getterCallSite);
        if (site$$$$ == null) {
            try {
                site$$$$ = Linkage.keep(
                    $$getterCallSite,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "get", getSiteType(), getHandle(), 0),
                    null
                );
            } catch (LinkageError ex$$) {
                site$$$$ = Linkage.keep($$getterCallSite, null, ex$$);
            }
        }

        MethodHandle target$$;
        try {
            CallSite callSite$$ = (CallSite) site$$$$.get();
            target$$ = callSite$$.getTarget();
        } catch (Throwable thrown$$) {
            throw Linkage.pass(thrown$$);
        }
        try {
            // The (Float) cast gives invokeExact a Float return type, matching getSiteType;
            // without it the call type would return Object and not match.
            return (Float) target$$.invokeExact(instance, view);
        } catch (Throwable thrown$$) {
            throw Linkage.pass(thrown$$);
        }


    }

    private static MethodType getSiteType() {
        return methodType(java.lang.Float.class, new Class[] {DynamicAnimation$4.class, android.view.View.class});
    }

    private static MethodHandle getHandle() {        Linkage site$$$$ = Linkage.cells.get($$getterHandle);
        if (site$$$$ == null) {
            try {
                site$$$$ = Linkage.keep($$getterHandle, lookup().findSpecial(DynamicAnimation$4.class, "$$robo$$com_android_internal_dynamicanimation_animation_DynamicAnimation_4$get", getImplType(), DynamicAnimation$4.class), null);
            } catch (ReflectiveOperationException ex$$) {
                site$$$$ = Linkage.keep($$getterHandle, null, Linkage.failure(ex$$));
            } catch (LinkageError ex$$) {
                site$$$$ = Linkage.keep($$getterHandle, null, ex$$);
            }
        }

        return (MethodHandle) site$$$$.get();

    }

    private static MethodType getImplType() {
        return methodType(java.lang.Float.class, new Class[] {android.view.View.class});
    }

    /**
     * Init site in slot 7, built with the three-argument bootstrapInit and no implementation
     * handle; the call passes only the instance.
     */
    private static Object initSite(DynamicAnimation$4 instance) {
        Linkage site$$$$ = Linkage.cells.get($$robo$$initSiteC);
        if (site$$$$ == null) {
            try {
                site$$$$ = Linkage.keep($$robo$$initSiteC, Linkage.site(bootstrapInitHandle(), MethodHandles.lookup(), "initializing", initSiteType()), null);
            } catch (LinkageError ex$$) {
                site$$$$ = Linkage.keep($$robo$$initSiteC, null, ex$$);
            }
        }

        MethodHandle target$$;
        try {
            // Target lookup and invocation share one try here, so both link and call failures are
            // rethrown through pass.
            target$$ = ((CallSite) site$$$$.get()).getTarget();
            return (Object) target$$.invokeExact(instance);
        } catch (Throwable thrown$$) {
            throw Linkage.pass(thrown$$);
        }


    }

    /**
     * Resolves InvokeDynamicSupport.bootstrapInit once into slot 8, with the same failure caching
     * as bootstrapHandle.
     */
    private static MethodHandle bootstrapInitHandle() {

        Linkage site$$$$ = Linkage.cells.get($$robo$$bootstrapInitHandleC);
        if (site$$$$ == null) {
            try {
                site$$$$ = Linkage.keep($$robo$$bootstrapInitHandleC, lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", bootstrapInitType()), null);
            } catch (ReflectiveOperationException ex$$) {
                site$$$$ = Linkage.keep($$robo$$bootstrapInitHandleC, null, Linkage.failure(ex$$));
            } catch (LinkageError ex$$) {
                site$$$$ = Linkage.keep($$robo$$bootstrapInitHandleC, null, ex$$);
            }
        }

        return (MethodHandle) site$$$$.get();


    }


    private static MethodType bootstrapInitType() {
        return methodType(CallSite.class, new Class[] {Lookup.class, String.class, MethodType.class});
    }

    private static MethodType initSiteType() {
        return methodType(Object.class, new Class[] {DynamicAnimation$4.class});
    }


    /**
     * Cache of link outcomes, one cell per slot constant. Cells are written only by compareAndSet
     * from null, so a filled cell keeps its first value.
     */
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells =
            new AtomicReferenceArray<>(9);
        final Object value;
        /**
         * Non-null only for failed links; keep receives either a value and null, or null and an
         * error.
         */
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * If threads race on an empty slot, the first compareAndSet wins and the other caller's
         * result is dropped. For example, when A stores X before B tries Y, both get X back.
         */
        static Linkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new DynamicAnimation$4.Linkage(value, error));
            return cells.get(index);
        }

        /**
         * A failed slot rethrows the same LinkageError on each call.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }
    /**
     * args[2] is the requested site type; for get the args are (lookup, "get", getSiteType(),
     * handle, 0), so the target must have exactly getSiteType. The non-Error exceptions thrown
     * inside are wrapped in BootstrapMethodError, while Errors are rethrown as they are.
     */
    static Object site(MethodHandle bootstrap, Object... args) {
        try {
            Object site = bootstrap.invokeWithArguments(args);
            if (!(site instanceof CallSite)) {
                throw new ClassCastException();
            }
            if (!((CallSite) site).getTarget().type().equals(args[2])) {
                throw new WrongMethodTypeException();
            }
            return site;
        } catch (Error error) {
            throw error;
        } catch (Throwable cause) {
            throw new BootstrapMethodError(cause);
        }
    }

    /**
     * Rejects a bootstrap that does not take Lookup first or has fewer than two parameters. It
     * then passes the bootstrap's result through an identity handle for the Class in args[2].
     */
    static Object constant(MethodHandle bootstrap, Object... args) {
        try {
            if (bootstrap.type().parameterCount() < 2
                || bootstrap.type().parameterType(0) != Lookup.class) {
                throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
        } catch (Error error) {
            throw error;
        } catch (Throwable cause) {
            throw new BootstrapMethodError(cause);
        }
    }

    /**
     * IllegalAccessException becomes IllegalAccessError, NoSuchMethodException becomes
     * NoSuchMethodError, NoSuchFieldException becomes NoSuchFieldError, and any other cause
     * becomes IncompatibleClassChangeError. A wrapped LinkageError cause is returned as is.
     */
    static LinkageError failure(ReflectiveOperationException cause) {
        if (cause.getCause() instanceof LinkageError) {
            return (LinkageError) cause.getCause();
        }
        LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
        if (cause instanceof IllegalAccessException) {
            error = new IllegalAccessError(cause.getMessage());
        }
        if (cause instanceof NoSuchMethodException) {
            error = new NoSuchMethodError(cause.getMessage());
        }
        if (cause instanceof NoSuchFieldException) {
            error = new NoSuchFieldError(cause.getMessage());
        }
        // Attaches the wrapped cause when there is one, otherwise the reflective exception itself.
        error.initCause(cause.getCause() == null ? cause : cause.getCause());
        return error;
    }

    /**
     * The cast to erased T has no run-time effect, so any Throwable, checked or not, is thrown
     * unwrapped. The RuntimeException return type exists so callers can write throw pass(...).
     */
    static <T extends Throwable> RuntimeException pass(Throwable error) throws T {
        throw (T) error;
    }

    }


}
