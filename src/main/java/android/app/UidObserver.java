/*
 * Dispatches every IUidObserver callback and the constructor of this observer through lazily
 * linked call sites, so that the code returned by Robolectric's InvokeDynamicSupport bootstrap
 * decides what each call does. Each public method forwards to a static invoke helper. The helper
 * reads a Linkage cell, builds the call site on first use from the bootstrap handle plus a handle
 * to this class's empty private body, and calls its target with invokeExact. Linkage cells are
 * shared static state. A cell is written once, so the first result of a link, success or error, is
 * reused by every later call.
 */
package android.app;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

/**
 * Only the call sites' targets decide what a callback does; the private bodies this class holds
 * for them are all empty.
 */
public class UidObserver extends IUidObserver.Stub implements ShadowedObject{
    /**
     * Construction runs in a fixed order: per-instance data is set up first, then the constructor
     * call site runs with this instance.
     */
    public UidObserver(){
        // Runs before invokeConstructor, so __robo_data__ is already filled when the constructor
        // call site's target receives the instance.
        $$robo$init();
        invokeConstructor(UidObserver.this);
    }

    /**
     * Each override below passes its arguments unchanged to a static helper, with the receiver
     * first; the helper's call-site type must list the same primitive types in the same order,
     * because invokeExact allows no conversion.
     */
    @java.lang.Override
    public void onUidStateChanged(int uid, int procState, long procStateSeq, int capability){
        invokeOnUidStateChanged(this, uid, procState, procStateSeq, capability);
    }

    @java.lang.Override
    public void onUidGone(int uid, boolean disabled){
        invokeOnUidGone(this, uid, disabled);
    }

    @java.lang.Override
    public void onUidActive(int uid){
        invokeOnUidActive(this, uid);
    }

    @java.lang.Override
    public void onUidIdle(int uid, boolean disabled){
        invokeOnUidIdle(this, uid, disabled);
    }

    @java.lang.Override
    public void onUidCachedChanged(int uid, boolean cached){
        invokeOnUidCachedChanged(this, uid, cached);
    }

    @java.lang.Override
    public void onUidProcAdjChanged(int uid, int adj){
        invokeOnUidProcAdjChanged(this, uid, adj);
    }

    /**
     * Fills __robo_data__ at most once per instance; a second call finds it non-null and keeps the
     * existing value.
     */
    protected void $$robo$init() {
        if (__robo_data__ == null) {
            // The value comes from the "initializing" call site (cell 15), whose target takes this
            // instance and returns an Object.
            __robo_data__ = invokeInitializing(this);
        }
    }

    /**
     * Returns whatever invokeInitializing produced, or null if $$robo$init has not run yet.
     */
    @Override
    public Object $$robo$getData() {
        return __robo_data__;
    }

    /**
     * Per-instance data returned through ShadowedObject; written only by $$robo$init in the shown
     * code.
     */
    public Object __robo_data__;

    /**
     * Links cell 0 on first use to a call site named "__constructor__" of type (UidObserver)void,
     * then invokes it; later calls reuse the cell.
     */
    private static void invokeConstructor(UidObserver instance) {
        // A null cell means no thread has linked it yet; two threads may both try, and keep makes
        // both use whichever result was stored first.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Arguments are evaluated left to right, so bootstrap() and impl0() run before
                // site(); a LinkageError thrown by either one, such as a failed handle lookup, is
                // caught below and becomes this cell's stored error as well.
                linked = Linkage.keep(0, Linkage.site(Linkage.bootstrap(), MethodHandles.lookup(), "__constructor__", Linkage.constructor(), impl0(), 0), null);
            } catch (LinkageError le) {
                // Storing the error means every later constructor call throws the same
                // LinkageError again without retrying the link.
                linked = Linkage.keep(0, null, le);
            }
        }
        // getOr throws the stored LinkageError, if there is one, before any target is called.
        try {
            ((CallSite) linked.getOr()).getTarget().invokeExact(instance);
        } catch (java.lang.Throwable t) {
            // Passes any throwable from the target through unchanged, checked ones included,
            // instead of wrapping it.
            throw Linkage.pass(t);
        }
    }

    /**
     * Empty default constructor body; impl0 hands a handle to this method to the bootstrap as the
     * implementation.
     */
    private void $$robo$$android_app_UidObserver$__constructor__() {
    }

    /**
     * Forwards to the empty body; the call site links to that body directly through impl0, not
     * through this method.
     */
    private void __constructor__() {
        $$robo$$android_app_UidObserver$__constructor__();
    }

    /**
     * Same scheme as invokeConstructor, using cell 13, the name "onUidStateChanged", the type
     * (UidObserver,int,int,long,int)void and impl1. The long procStateSeq must stay long, or
     * invokeExact throws WrongMethodTypeException.
     */
    private static void invokeOnUidStateChanged(UidObserver instance, int uid, int procState, long procStateSeq, int capability) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(Linkage.bootstrap(), MethodHandles.lookup(), "onUidStateChanged", Linkage.oiiji(), impl1(), 0), null);
            } catch (LinkageError le) {
                linked = Linkage.keep(13, null, le);
            }
        }
        try {
            ((CallSite) linked.getOr()).getTarget().invokeExact(instance, uid, procState, procStateSeq, capability);
        } catch (java.lang.Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Empty body handed to the bootstrap through impl1; if the call site's target delegates here,
     * the callback does nothing.
     */
    private final void $$robo$$android_app_UidObserver$onUidStateChanged(int uid, int procState, long procStateSeq, int capability) {
    }

    /**
     * Cell 7, name "onUidGone", type (UidObserver,int,boolean)void and implementation impl2;
     * otherwise the same as the other invoke helpers.
     */
    private static void invokeOnUidGone(UidObserver instance, int uid, boolean disabled) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(Linkage.bootstrap(), MethodHandles.lookup(), "onUidGone", Linkage.oib(), impl2(), 0), null);
            } catch (LinkageError le) {
                linked = Linkage.keep(7, null, le);
            }
        }
        try {
            ((CallSite) linked.getOr()).getTarget().invokeExact(instance, uid, disabled);
        } catch (java.lang.Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private final void $$robo$$android_app_UidObserver$onUidGone(int uid, boolean disabled) {
    }

    /**
     * Cell 3, name "onUidActive", type (UidObserver,int)void and implementation impl3.
     */
    private static void invokeOnUidActive(UidObserver instance, int uid) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(Linkage.bootstrap(), MethodHandles.lookup(), "onUidActive", Linkage.oi(), impl3(), 0), null);
            } catch (LinkageError le) {
                linked = Linkage.keep(3, null, le);
            }
        }
        try {
            ((CallSite) linked.getOr()).getTarget().invokeExact(instance, uid);
        } catch (java.lang.Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private final void $$robo$$android_app_UidObserver$onUidActive(int uid) {
    }

    /**
     * Cell 9, name "onUidIdle"; it shares the (UidObserver,int,boolean)void type with onUidGone
     * but has its own cell and its own handle, impl4.
     */
    private static void invokeOnUidIdle(UidObserver instance, int uid, boolean disabled) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(Linkage.bootstrap(), MethodHandles.lookup(), "onUidIdle", Linkage.oib(), impl4(), 0), null);
            } catch (LinkageError le) {
                linked = Linkage.keep(9, null, le);
            }
        }
        try {
            ((CallSite) linked.getOr()).getTarget().invokeExact(instance, uid, disabled);
        } catch (java.lang.Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private final void $$robo$$android_app_UidObserver$onUidIdle(int uid, boolean disabled) {
    }

    /**
     * Cell 5, name "onUidCachedChanged", type (UidObserver,int,boolean)void and implementation
     * impl5.
     */
    private static void invokeOnUidCachedChanged(UidObserver instance, int uid, boolean cached) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(Linkage.bootstrap(), MethodHandles.lookup(), "onUidCachedChanged", Linkage.oib(), impl5(), 0), null);
            } catch (LinkageError le) {
                linked = Linkage.keep(5, null, le);
            }
        }
        try {
            ((CallSite) linked.getOr()).getTarget().invokeExact(instance, uid, cached);
        } catch (java.lang.Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private final void $$robo$$android_app_UidObserver$onUidCachedChanged(int uid, boolean cached) {
    }

    /**
     * Cell 11, name "onUidProcAdjChanged", type (UidObserver,int,int)void and implementation
     * impl6.
     */
    private static void invokeOnUidProcAdjChanged(UidObserver instance, int uid, int adj) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(Linkage.bootstrap(), MethodHandles.lookup(), "onUidProcAdjChanged", Linkage.oii(), impl6(), 0), null);
            } catch (LinkageError le) {
                linked = Linkage.keep(11, null, le);
            }
        }
        try {
            ((CallSite) linked.getOr()).getTarget().invokeExact(instance, uid, adj);
        } catch (java.lang.Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private final void $$robo$$android_app_UidObserver$onUidProcAdjChanged(int uid, int adj) {
    }

    /**
     * Uses bootstrapInit rather than bootstrap, and passes only the lookup, name and type; no
     * implementation handle and no trailing int, matching the three-parameter bsmInit type.
     */
    private static Object invokeInitializing(UidObserver instance) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(Linkage.bootstrapInit(), MethodHandles.lookup(), "initializing", Linkage.initializing()), null);
            } catch (LinkageError le) {
                linked = Linkage.keep(15, null, le);
            }
        }
        try {
            // The cast to Object is needed because invokeExact takes its return type from the call
            // expression, and it must equal the Object return of the initializing() type.
            return (Object) ((CallSite) linked.getOr()).getTarget().invokeExact(instance);
        } catch (java.lang.Throwable t) {
            throw Linkage.pass(t);
        }
    }

    // Handles to the original bodies; findSpecial needs this class as lookup class.
    static MethodHandle impl0() {
        // Cell 2 caches the handle, so findSpecial runs at most once per successful link.
        Linkage l = Linkage.cells.get(2);
        if (l == null) {
            try {
                // The handle's type is (UidObserver)void: findSpecial adds the receiver in front
                // of the ()void constructorImpl type, which matches the constructor() call-site
                // type checked in site().
                l = Linkage.keep(2, MethodHandles.lookup().findSpecial(android.app.UidObserver.class, "$$robo$$android_app_UidObserver$__constructor__", Linkage.constructorImpl(), android.app.UidObserver.class), null);
            } catch (java.lang.ReflectiveOperationException e) {
                // Turns a reflective failure into a LinkageError, so callers only need to catch
                // LinkageError.
                Throwable cause = e.getCause();
                LinkageError err = null;
                // A cause that is already a LinkageError is kept as it is, with no wrapping.
                if (cause instanceof LinkageError) {
                    err = (LinkageError) cause;
                } else {
                    // The default is IncompatibleClassChangeError; the checks below replace it for
                    // access, missing-method and missing-field failures. For example, a
                    // NoSuchMethodException with message m becomes a NoSuchMethodError with
                    // message m.
                    err = new IncompatibleClassChangeError(e.getMessage());
                    if (e instanceof IllegalAccessException) {
                        err = new IllegalAccessError(e.getMessage());
                    }
                    if (e instanceof NoSuchMethodException) {
                        err = new NoSuchMethodError(e.getMessage());
                    }
                    if (e instanceof NoSuchFieldException) {
                        err = new NoSuchFieldError(e.getMessage());
                    }
                    // The cause chain keeps the original failure: the underlying cause if there is
                    // one, otherwise the reflective exception itself.
                    err.initCause(cause != null ? cause : e);
                }
                // A failed lookup is stored permanently; every later impl0() call and every
                // constructor call site built from it throw this error.
                l = Linkage.keep(2, null, err);
            } catch (LinkageError e) {
                // A LinkageError thrown by the lookup itself, for example while loading a class,
                // is stored in the same way.
                l = Linkage.keep(2, null, e);
            }
        }
        // Throws the stored error if the lookup failed; otherwise returns the cached handle.
        return (MethodHandle) l.getOr();
    }

    /**
     * Handle for the empty onUidStateChanged body, stored in cell 14, with type
     * (UidObserver,int,int,long,int)void once the receiver is added; error handling is the same as
     * in impl0.
     */
    static MethodHandle impl1() {
        Linkage l = Linkage.cells.get(14);
        if (l == null) {
            try {
                l = Linkage.keep(14, MethodHandles.lookup().findSpecial(android.app.UidObserver.class, "$$robo$$android_app_UidObserver$onUidStateChanged", Linkage.iiji(), android.app.UidObserver.class), null);
            } catch (java.lang.ReflectiveOperationException e) {
                Throwable cause = e.getCause();
                LinkageError err = null;
                if (cause instanceof LinkageError) {
                    err = (LinkageError) cause;
                } else {
                    err = new IncompatibleClassChangeError(e.getMessage());
                    if (e instanceof IllegalAccessException) {
                        err = new IllegalAccessError(e.getMessage());
                    }
                    if (e instanceof NoSuchMethodException) {
                        err = new NoSuchMethodError(e.getMessage());
                    }
                    if (e instanceof NoSuchFieldException) {
                        err = new NoSuchFieldError(e.getMessage());
                    }
                    err.initCause(cause != null ? cause : e);
                }
                l = Linkage.keep(14, null, err);
            } catch (LinkageError e) {
                l = Linkage.keep(14, null, e);
            }
        }
        return (MethodHandle) l.getOr();
    }

    /**
     * Handle for the empty onUidGone body in cell 8; the (int,boolean)void type becomes
     * (UidObserver,int,boolean)void.
     */
    static MethodHandle impl2() {
        Linkage l = Linkage.cells.get(8);
        if (l == null) {
            try {
                l = Linkage.keep(8, MethodHandles.lookup().findSpecial(android.app.UidObserver.class, "$$robo$$android_app_UidObserver$onUidGone", Linkage.ib(), android.app.UidObserver.class), null);
            } catch (java.lang.ReflectiveOperationException e) {
                Throwable cause = e.getCause();
                LinkageError err = null;
                if (cause instanceof LinkageError) {
                    err = (LinkageError) cause;
                } else {
                    err = new IncompatibleClassChangeError(e.getMessage());
                    if (e instanceof IllegalAccessException) {
                        err = new IllegalAccessError(e.getMessage());
                    }
                    if (e instanceof NoSuchMethodException) {
                        err = new NoSuchMethodError(e.getMessage());
                    }
                    if (e instanceof NoSuchFieldException) {
                        err = new NoSuchFieldError(e.getMessage());
                    }
                    err.initCause(cause != null ? cause : e);
                }
                l = Linkage.keep(8, null, err);
            } catch (LinkageError e) {
                l = Linkage.keep(8, null, e);
            }
        }
        return (MethodHandle) l.getOr();
    }

    /**
     * Handle for the empty onUidActive body in cell 4; the (int)void type from i() becomes
     * (UidObserver,int)void.
     */
    static MethodHandle impl3() {
        Linkage l = Linkage.cells.get(4);
        if (l == null) {
            try {
                l = Linkage.keep(4, MethodHandles.lookup().findSpecial(android.app.UidObserver.class, "$$robo$$android_app_UidObserver$onUidActive", Linkage.i(), android.app.UidObserver.class), null);
            } catch (java.lang.ReflectiveOperationException e) {
                Throwable cause = e.getCause();
                LinkageError err = null;
                if (cause instanceof LinkageError) {
                    err = (LinkageError) cause;
                } else {
                    err = new IncompatibleClassChangeError(e.getMessage());
                    if (e instanceof IllegalAccessException) {
                        err = new IllegalAccessError(e.getMessage());
                    }
                    if (e instanceof NoSuchMethodException) {
                        err = new NoSuchMethodError(e.getMessage());
                    }
                    if (e instanceof NoSuchFieldException) {
                        err = new NoSuchFieldError(e.getMessage());
                    }
                    err.initCause(cause != null ? cause : e);
                }
                l = Linkage.keep(4, null, err);
            } catch (LinkageError e) {
                l = Linkage.keep(4, null, e);
            }
        }
        return (MethodHandle) l.getOr();
    }

    /**
     * Handle for the empty onUidIdle body in cell 10; it is a separate cell from impl2 even though
     * the types are the same.
     */
    static MethodHandle impl4() {
        Linkage l = Linkage.cells.get(10);
        if (l == null) {
            try {
                l = Linkage.keep(10, MethodHandles.lookup().findSpecial(android.app.UidObserver.class, "$$robo$$android_app_UidObserver$onUidIdle", Linkage.ib(), android.app.UidObserver.class), null);
            } catch (java.lang.ReflectiveOperationException e) {
                Throwable cause = e.getCause();
                LinkageError err = null;
                if (cause instanceof LinkageError) {
                    err = (LinkageError) cause;
                } else {
                    err = new IncompatibleClassChangeError(e.getMessage());
                    if (e instanceof IllegalAccessException) {
                        err = new IllegalAccessError(e.getMessage());
                    }
                    if (e instanceof NoSuchMethodException) {
                        err = new NoSuchMethodError(e.getMessage());
                    }
                    if (e instanceof NoSuchFieldException) {
                        err = new NoSuchFieldError(e.getMessage());
                    }
                    err.initCause(cause != null ? cause : e);
                }
                l = Linkage.keep(10, null, err);
            } catch (LinkageError e) {
                l = Linkage.keep(10, null, e);
            }
        }
        return (MethodHandle) l.getOr();
    }

    /**
     * Handle for the empty onUidCachedChanged body in cell 6.
     */
    static MethodHandle impl5() {
        Linkage l = Linkage.cells.get(6);
        if (l == null) {
            try {
                l = Linkage.keep(6, MethodHandles.lookup().findSpecial(android.app.UidObserver.class, "$$robo$$android_app_UidObserver$onUidCachedChanged", Linkage.ib(), android.app.UidObserver.class), null);
            } catch (java.lang.ReflectiveOperationException e) {
                Throwable cause = e.getCause();
                LinkageError err = null;
                if (cause instanceof LinkageError) {
                    err = (LinkageError) cause;
                } else {
                    err = new IncompatibleClassChangeError(e.getMessage());
                    if (e instanceof IllegalAccessException) {
                        err = new IllegalAccessError(e.getMessage());
                    }
                    if (e instanceof NoSuchMethodException) {
                        err = new NoSuchMethodError(e.getMessage());
                    }
                    if (e instanceof NoSuchFieldException) {
                        err = new NoSuchFieldError(e.getMessage());
                    }
                    err.initCause(cause != null ? cause : e);
                }
                l = Linkage.keep(6, null, err);
            } catch (LinkageError e) {
                l = Linkage.keep(6, null, e);
            }
        }
        return (MethodHandle) l.getOr();
    }

    /**
     * Handle for the empty onUidProcAdjChanged body in cell 12; the (int,int)void type becomes
     * (UidObserver,int,int)void.
     */
    static MethodHandle impl6() {
        Linkage l = Linkage.cells.get(12);
        if (l == null) {
            try {
                l = Linkage.keep(12, MethodHandles.lookup().findSpecial(android.app.UidObserver.class, "$$robo$$android_app_UidObserver$onUidProcAdjChanged", Linkage.ii(), android.app.UidObserver.class), null);
            } catch (java.lang.ReflectiveOperationException e) {
                Throwable cause = e.getCause();
                LinkageError err = null;
                if (cause instanceof LinkageError) {
                    err = (LinkageError) cause;
                } else {
                    err = new IncompatibleClassChangeError(e.getMessage());
                    if (e instanceof IllegalAccessException) {
                        err = new IllegalAccessError(e.getMessage());
                    }
                    if (e instanceof NoSuchMethodException) {
                        err = new NoSuchMethodError(e.getMessage());
                    }
                    if (e instanceof NoSuchFieldException) {
                        err = new NoSuchFieldError(e.getMessage());
                    }
                    err.initCause(cause != null ? cause : e);
                }
                l = Linkage.keep(12, null, err);
            } catch (LinkageError e) {
                l = Linkage.keep(12, null, e);
            }
        }
        return (MethodHandle) l.getOr();
    }

    // Lazily linked call sites and handles, one cell each; a failed link keeps its error.
    private static final class Linkage {
        /**
         * Indices 0 through 16 are each used by exactly one getter in this class, so the length of
         * 17 has no spare slot; a new getter needs a larger array and an unused index.
         */
        private static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(17);
        /**
         * Either a CallSite or a MethodHandle, depending on the cell; null when error is set.
         */
        private final Object value;
        private final LinkageError error;

        Linkage(Object v, LinkageError e) {
            super();
            value = v;
            error = e;
        }

        /**
         * Rethrows the same stored error object on every call, so repeated failures report the
         * first cause.
         */
        Object getOr() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Publishes a result into cell i only if the cell is still empty, and returns the value
         * that actually sits in the cell.
         */
        static Linkage keep(int i, Object v, LinkageError e) {
            Linkage l = new Linkage(v, e);
            // compareAndExchange returns the value it found; null means this call's Linkage was
            // installed.
            Linkage p = Linkage.cells.compareAndExchange(i, null, l);
            // If another thread stored first, its Linkage wins and this one is dropped, so all
            // threads see one result per cell, even when an error and a success race.
            return p != null ? p : l;
        }

        /**
         * Calls bootstrap handle b with a, which holds the lookup, name, call-site type and any
         * further arguments, and checks the result before returning it.
         */
        private static Object site(MethodHandle b, Object... a) {
            try {
                // invokeWithArguments adapts the Object array to b's parameter types, for example
                // unboxing the Integer 0 to int for the bsm() type.
                Object made = b.invokeWithArguments(a);
                // A bootstrap that returns something other than a CallSite fails here; the
                // ClassCastException is then wrapped as a BootstrapMethodError below.
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                CallSite c = (CallSite) made;
                // a[2] is the requested MethodType; a target of any other type would make the
                // caller's invokeExact fail, so the mismatch is reported at link time instead.
                if (!c.getTarget().type().equals(a[2])) {
                    throw new WrongMethodTypeException();
                }
                return c;
            } catch (Error e) {
                // Errors, LinkageErrors included, pass through unchanged so the callers' catch
                // blocks can store them.
                throw e;
            } catch (Throwable t) {
                // Every other throwable becomes a BootstrapMethodError, which is a LinkageError
                // and is therefore stored by the caller's catch block.
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Calls bootstrap b and converts its result to the class held in a[2] through an identity
         * handle, failing if it is not of that type.
         */
        private static Object constant(MethodHandle b, Object... a) {
            try {
                // Requires at least two parameters and a Lookup as the first; otherwise it fails
                // with a BootstrapMethodError before b is called.
                if (b.type().parameterCount() < 2 || b.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // identity(type).invoke applies asType to the argument, so a result of the wrong
                // class throws ClassCastException, which is wrapped below.
                return MethodHandles.identity((Class<?>) a[2]).invoke(b.invokeWithArguments(a));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        // Rethrows any throwable without declaring it.
        static <T extends java.lang.Throwable>RuntimeException pass(Throwable t) throws T{
            // The unchecked cast to T is not checked at run time, so t is thrown as it is. The
            // RuntimeException return type lets callers write "throw pass(t)" so the catch branch
            // ends; the method itself never returns.
            throw (T) t;
        }

        /**
         * Resolves InvokeDynamicSupport.bootstrap once and caches it in cell 1; every callback and
         * the constructor share this handle.
         */
        static MethodHandle bootstrap() {
            Linkage l = cells.get(1);
            if (l == null) {
                try {
                    // The lookup needs the exact bsm() signature; a differing signature in
                    // InvokeDynamicSupport surfaces as a NoSuchMethodError stored in cell 1.
                    l = keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bsm()), null);
                } catch (java.lang.ReflectiveOperationException e) {
                    Throwable cause = e.getCause();
                    LinkageError err = null;
                    if (cause instanceof LinkageError) {
                        err = (LinkageError) cause;
                    } else {
                        err = new IncompatibleClassChangeError(e.getMessage());
                        if (e instanceof IllegalAccessException) {
                            err = new IllegalAccessError(e.getMessage());
                        }
                        if (e instanceof NoSuchMethodException) {
                            err = new NoSuchMethodError(e.getMessage());
                        }
                        if (e instanceof NoSuchFieldException) {
                            err = new NoSuchFieldError(e.getMessage());
                        }
                        err.initCause(cause != null ? cause : e);
                    }
                    l = keep(1, null, err);
                } catch (LinkageError e) {
                    l = keep(1, null, e);
                }
            }
            return (MethodHandle) l.getOr();
        }

        /**
         * Same as bootstrap(), but for InvokeDynamicSupport.bootstrapInit, cached in cell 16 and
         * used only by invokeInitializing.
         */
        static MethodHandle bootstrapInit() {
            Linkage l = cells.get(16);
            if (l == null) {
                try {
                    // Uses the three-parameter bsmInit() signature, matching the three arguments
                    // passed by invokeInitializing.
                    l = keep(16, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", bsmInit()), null);
                } catch (java.lang.ReflectiveOperationException e) {
                    Throwable cause = e.getCause();
                    LinkageError err = null;
                    if (cause instanceof LinkageError) {
                        err = (LinkageError) cause;
                    } else {
                        err = new IncompatibleClassChangeError(e.getMessage());
                        if (e instanceof IllegalAccessException) {
                            err = new IllegalAccessError(e.getMessage());
                        }
                        if (e instanceof NoSuchMethodException) {
                            err = new NoSuchMethodError(e.getMessage());
                        }
                        if (e instanceof NoSuchFieldException) {
                            err = new NoSuchFieldError(e.getMessage());
                        }
                        err.initCause(cause != null ? cause : e);
                    }
                    l = keep(16, null, err);
                } catch (LinkageError e) {
                    l = keep(16, null, e);
                }
            }
            return (MethodHandle) l.getOr();
        }

        /**
         * Call-site type for onUidStateChanged: (UidObserver,int,int,long,int)void, with the
         * receiver first as invokeExact requires.
         */
        static java.lang.invoke.MethodType oiiji() {
            java.lang.Class[] types = {android.app.UidObserver.class, int.class, int.class, long.class, int.class};
            return MethodType.methodType(void.class, types);
        }

        static java.lang.invoke.MethodType oib() {
            java.lang.Class[] types = {android.app.UidObserver.class, int.class, boolean.class};
            return MethodType.methodType(void.class, types);
        }

        static java.lang.invoke.MethodType oii() {
            java.lang.Class[] types = {android.app.UidObserver.class, int.class, int.class};
            return MethodType.methodType(void.class, types);
        }

        /**
         * Signature of the main bootstrap: a lookup, a name, a call-site type, an implementation
         * handle and an int, returning a CallSite; site() passes the arguments in that order.
         */
        static java.lang.invoke.MethodType bsm() {
            java.lang.Class[] types = {java.lang.invoke.MethodHandles.Lookup.class, java.lang.String.class, java.lang.invoke.MethodType.class, java.lang.invoke.MethodHandle.class, int.class};
            return MethodType.methodType(java.lang.invoke.CallSite.class, types);
        }

        /**
         * Signature of bootstrapInit: a lookup, a name and a call-site type, returning a CallSite.
         */
        static java.lang.invoke.MethodType bsmInit() {
            java.lang.Class[] types = {java.lang.invoke.MethodHandles.Lookup.class, java.lang.String.class, java.lang.invoke.MethodType.class};
            return MethodType.methodType(java.lang.invoke.CallSite.class, types);
        }

        /**
         * Receiver-less (int)void type used for the findSpecial lookup of the onUidActive body.
         */
        static java.lang.invoke.MethodType i() {
            java.lang.Class[] types = {int.class};
            return MethodType.methodType(void.class, types);
        }

        static java.lang.invoke.MethodType oi() {
            java.lang.Class[] types = {android.app.UidObserver.class, int.class};
            return MethodType.methodType(void.class, types);
        }

        /**
         * Receiver-less (int,boolean)void type shared by the lookups of the onUidGone, onUidIdle
         * and onUidCachedChanged bodies.
         */
        static java.lang.invoke.MethodType ib() {
            java.lang.Class[] types = {int.class, boolean.class};
            return MethodType.methodType(void.class, types);
        }

        static java.lang.invoke.MethodType ii() {
            java.lang.Class[] types = {int.class, int.class};
            return MethodType.methodType(void.class, types);
        }

        static java.lang.invoke.MethodType iiji() {
            java.lang.Class[] types = {int.class, int.class, long.class, int.class};
            return MethodType.methodType(void.class, types);
        }

        /**
         * Call-site type for the constructor: the new instance in, nothing out.
         */
        static java.lang.invoke.MethodType constructor() {
            java.lang.Class[] types = {android.app.UidObserver.class};
            return MethodType.methodType(void.class, types);
        }

        /**
         * Empty parameter list for the findSpecial lookup of the constructor body; the receiver is
         * added by findSpecial.
         */
        static java.lang.invoke.MethodType constructorImpl() {
            java.lang.Class[] types = {};
            return MethodType.methodType(void.class, types);
        }

        /**
         * Type of the initializing call site: the instance in, an Object out, which becomes
         * __robo_data__.
         */
        static java.lang.invoke.MethodType initializing() {
            java.lang.Class[] types = {android.app.UidObserver.class};
            return MethodType.methodType(Object.class, types);
        }
    }
}
