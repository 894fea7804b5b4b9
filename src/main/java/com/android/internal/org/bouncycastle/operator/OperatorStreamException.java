/*
 * An IOException that keeps its own cause field, with its constructor body and getCause reached
 * through lazily linked call sites instead of direct calls. The public two-argument constructor
 * passes the message to IOException and then calls $$robo$init. That call fills __robo_data__
 * once, through a site bound by InvokeDynamicSupport.bootstrapInit. Next, invokeConstructor runs a
 * site built by InvokeDynamicSupport.bootstrap, whose target is the private body that stores the
 * cause. getCause goes the same way through invokeGetCause to the private getter. Each resolved
 * handle or site, or the LinkageError from resolving it, lives in one cell of Linkage.cells, which
 * every instance shares.
 */
package com.android.internal.org.bouncycastle.operator;

import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class OperatorStreamException
    extends IOException
    implements ShadowedObject {

    /**
     * Holds the object returned by the initializing site; written only while null by $$robo$init
     * and read back by $$robo$getData.
     */
    public Object __robo_data__;
    /**
     * Throwable's own cause is never set here, because super(s) passes only the message; this
     * field is written by the private constructor body and read by the private getter.
     */
    private Throwable cause;

    // Lazily linked call sites and handles, one cell per site; a link failure is kept and rethrown on every use.
    private static final class Linkage { static final AtomicReferenceArray<OperatorStreamException.Linkage> cells = new AtomicReferenceArray(7); final Object value; final LinkageError error; Linkage(Object value, LinkageError error) { this.value = value; this.error = error; } static OperatorStreamException.Linkage keep(int cell, Object value, LinkageError error) { cells.compareAndSet(cell, null, new OperatorStreamException.Linkage(value, error)); return cells.get(cell); } Object get() { if(error !=null) { throw error; } else { return this.value; } } static LinkageError failure(ReflectiveOperationException exception) { if(exception.getCause() instanceof LinkageError) { return (LinkageError)exception.getCause(); } else { LinkageError failure = new IncompatibleClassChangeError(exception.getMessage()); if(exception instanceof IllegalAccessException) { failure = new IllegalAccessError(exception.getMessage()); } if(exception instanceof NoSuchMethodException) { failure = new NoSuchMethodError(exception.getMessage()); } if(exception instanceof NoSuchFieldException) { failure = new NoSuchFieldError(exception.getMessage()); } failure.initCause(exception.getCause() == null ?exception:exception.getCause()); return failure; } } static Object site(MethodHandle boot, Object... args) { try { Object result = boot.invokeWithArguments(args); if(!(result instanceof CallSite)) { throw new ClassCastException(); } else if(!((CallSite)result).getTarget().type().equals(args[2])) { throw new WrongMethodTypeException(); } else { return result; } } catch (Error fatal) { throw fatal; } catch (Throwable thrown) { throw new BootstrapMethodError(thrown); } } static Object constant(MethodHandle boot, Object... args) { try { if(boot.type().parameterCount() >= 2 && boot.type().parameterType(0) == MethodHandles.Lookup.class) { return MethodHandles.identity((Class)args[2]).invoke(boot.invokeWithArguments(args)); } else { throw new BootstrapMethodError(); } } catch (Error fatal) { throw fatal; } catch (Throwable thrown) { throw new BootstrapMethodError(thrown); } } /* Rethrows any throwable without wrapping it. */ static <T extends Throwable> RuntimeException pass(Throwable t) throws T { throw (T)t; } }
    /**
     * Target of the constructor call site: it stores the cause and ignores msg, since the message
     * already reached IOException through super(s).
     */
    private void $$robo$$com_android_internal_org_bouncycastle_operator_OperatorStreamException$__constructor__(String msg, Throwable cause) {
        this.cause = cause;
    }

    /**
     * Target of the getCause call site; getCauseTarget finds it by this exact name and the type
     * ()Throwable, so renaming it or changing its signature makes linking fail.
     */
    private final Throwable $$robo$$com_android_internal_org_bouncycastle_operator_OperatorStreamException$getCause() {
        return this.cause;
    }

    /**
     * Delegates to the cause-storing body; invokeConstructor does not reach this method, because
     * constructorTarget binds the long-named body directly.
     */
    private void __constructor__(String s, Throwable e) {
        this.$$robo$$com_android_internal_org_bouncycastle_operator_OperatorStreamException$__constructor__(s, e);
    }

    /**
     * Order matters: super(s) sets the message, then $$robo$init fills __robo_data__, and only
     * then does the constructor site store e. A LinkageError kept in cell 0 is thrown from every
     * construction.
     */
    public OperatorStreamException(String s, Throwable e) {
        super(s);
        this.$$robo$init();
        invokeConstructor(this, s, e);
    }

    /**
     * Cell 3 is linked on the first call; after that each call reads the cell and invokes the
     * site's current target with this instance.
     */
    public Throwable getCause() {
        return invokeGetCause(this);
    }

    /**
     * Runs only the data setup, so both the message and the cause field stay null.
     */
    public OperatorStreamException() {
        this.$$robo$init();
    }

    /**
     * The null check keeps the first data object on repeated calls; if initializeData returns
     * null, a later call tries again.
     */
    protected void $$robo$init() {
        if(this.__robo_data__ == null) {
            this.__robo_data__ = initializeData(this);
        }

    }

    public Object $$robo$getData() {
        return this.__robo_data__;
    }

    /**
     * Cell 0 holds the constructor site. Linkage.site rejects a result that is not a CallSite, or
     * one whose target type differs from constructorSiteType (args[2]), by throwing a
     * BootstrapMethodError that is then kept here.
     */
    private static void invokeConstructor(OperatorStreamException v, String s, Throwable e) {
        OperatorStreamException.Linkage __robo_method_object = OperatorStreamException.Linkage.cells.get(0);
        if(__robo_method_object == null) {
            try {
                // The trailing Integer 0 fills the int parameter in bootstrapType. bootstrapHandle
                // and constructorTarget are resolved first, so an error kept in either of their
                // cells is also kept in cell 0.
                __robo_method_object = OperatorStreamException.Linkage.keep(0, OperatorStreamException.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorSiteType(), constructorTarget(), Integer.valueOf(0)), null);
            } catch (LinkageError error) {
                // keep stores with compareAndSet, so when two threads race, both go on with
                // whichever entry was stored first.
                __robo_method_object = OperatorStreamException.Linkage.keep(0, null, error);
            }
        }

        try {
            ((CallSite)__robo_method_object.get()).getTarget().invokeExact(v, s, e);
        } catch (Throwable thrown) {
            // pass rethrows the Throwable that invokeExact declares without wrapping it, so the
            // target's exceptions reach the caller as they are.
            throw OperatorStreamException.Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1: a static handle to InvokeDynamicSupport.bootstrap, shared by the constructor site
     * and the getCause site.
     */
    private static MethodHandle bootstrapHandle() {
        OperatorStreamException.Linkage __robo_handle_object = OperatorStreamException.Linkage.cells.get(1);
        if(__robo_handle_object == null) {
            try {
                __robo_handle_object = OperatorStreamException.Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // failure maps the reflective exception to a LinkageError; for example,
                // NoSuchMethodException becomes NoSuchMethodError. If the exception already wraps
                // a LinkageError, that cause is returned instead.
                __robo_handle_object = OperatorStreamException.Linkage.keep(1, null, OperatorStreamException.Linkage.failure(error));
            } catch (LinkageError error) {
                __robo_handle_object = OperatorStreamException.Linkage.keep(1, null, error);
            }
        }

        return (MethodHandle)__robo_handle_object.get();
    }

    /**
     * Must match bootstrap's parameters exactly for findStatic: lookup, name, site type, target
     * handle and an int.
     */
    private static MethodType bootstrapType() {
        Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, Integer.TYPE};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * The receiver comes first because a findSpecial handle on an instance method takes the
     * instance as its first argument; Linkage.site compares this type with the returned target's
     * type.
     */
    private static MethodType constructorSiteType() {
        Class[] parameters = new Class[]{OperatorStreamException.class, String.class, Throwable.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Cell 2: findSpecial binds the private cause-storing body. Its lookup type omits the
     * receiver, and the returned handle adds it as the first parameter.
     */
    private static MethodHandle constructorTarget() {
        OperatorStreamException.Linkage __robo_target_object = OperatorStreamException.Linkage.cells.get(2);
        if(__robo_target_object == null) {
            try {
                __robo_target_object = OperatorStreamException.Linkage.keep(2, MethodHandles.lookup().findSpecial(OperatorStreamException.class, "$$robo$$com_android_internal_org_bouncycastle_operator_OperatorStreamException$__constructor__", constructorTargetType(), OperatorStreamException.class), null);
            } catch (ReflectiveOperationException error) {
                __robo_target_object = OperatorStreamException.Linkage.keep(2, null, OperatorStreamException.Linkage.failure(error));
            } catch (LinkageError error) {
                __robo_target_object = OperatorStreamException.Linkage.keep(2, null, error);
            }
        }

        return (MethodHandle)__robo_target_object.get();
    }

    private static MethodType constructorTargetType() {
        Class[] parameters = new Class[]{String.class, Throwable.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Cell 3 holds the getCause site, linked on first use from the cell-1 bootstrap handle and the
     * cell-4 target.
     */
    private static Throwable invokeGetCause(OperatorStreamException v) {
        OperatorStreamException.Linkage __robo_method_object = OperatorStreamException.Linkage.cells.get(3);
        if(__robo_method_object == null) {
            try {
                __robo_method_object = OperatorStreamException.Linkage.keep(3, OperatorStreamException.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "getCause", getCauseSiteType(), getCauseTarget(), Integer.valueOf(0)), null);
            } catch (LinkageError error) {
                __robo_method_object = OperatorStreamException.Linkage.keep(3, null, error);
            }
        }

        try {
            // invokeExact needs the call's type to be (OperatorStreamException)Throwable exactly,
            // hence the cast on the result.
            return (Throwable)((CallSite)__robo_method_object.get()).getTarget().invokeExact(v);
        } catch (Throwable thrown) {
            throw OperatorStreamException.Linkage.pass(thrown);
        }
    }

    private static MethodType getCauseSiteType() {
        Class[] parameters = new Class[]{OperatorStreamException.class};
        return MethodType.methodType(Throwable.class, parameters);
    }

    /**
     * Cell 4: the private getter, looked up with type ()Throwable, to which the handle prepends
     * the receiver.
     */
    private static MethodHandle getCauseTarget() {
        OperatorStreamException.Linkage __robo_target_object = OperatorStreamException.Linkage.cells.get(4);
        if(__robo_target_object == null) {
            try {
                __robo_target_object = OperatorStreamException.Linkage.keep(4, MethodHandles.lookup().findSpecial(OperatorStreamException.class, "$$robo$$com_android_internal_org_bouncycastle_operator_OperatorStreamException$getCause", getCauseTargetType(), OperatorStreamException.class), null);
            } catch (ReflectiveOperationException error) {
                __robo_target_object = OperatorStreamException.Linkage.keep(4, null, OperatorStreamException.Linkage.failure(error));
            } catch (LinkageError error) {
                __robo_target_object = OperatorStreamException.Linkage.keep(4, null, error);
            }
        }

        return (MethodHandle)__robo_target_object.get();
    }

    private static MethodType getCauseTargetType() {
        return MethodType.methodType(Throwable.class);
    }

    /**
     * Cell 5: the initializing site. It is bound by bootstrapInit with only lookup, name and type,
     * so Linkage.site gets three arguments and args[2] is initSiteType.
     */
    private static Object initializeData(OperatorStreamException v) {
        OperatorStreamException.Linkage __robo_method_object = OperatorStreamException.Linkage.cells.get(5);
        if(__robo_method_object == null) {
            try {
                __robo_method_object = OperatorStreamException.Linkage.keep(5, OperatorStreamException.Linkage.site(initBootstrapHandle(), MethodHandles.lookup(), "initializing", initSiteType()), null);
            } catch (LinkageError error) {
                __robo_method_object = OperatorStreamException.Linkage.keep(5, null, error);
            }
        }

        try {
            return (Object)((CallSite)__robo_method_object.get()).getTarget().invokeExact(v);
        } catch (Throwable thrown) {
            throw OperatorStreamException.Linkage.pass(thrown);
        }
    }

    /**
     * Cell 6: a handle to InvokeDynamicSupport.bootstrapInit, kept apart from cell 1 because its
     * signature has no target handle or int.
     */
    private static MethodHandle initBootstrapHandle() {
        OperatorStreamException.Linkage __robo_handle_object = OperatorStreamException.Linkage.cells.get(6);
        if(__robo_handle_object == null) {
            try {
                __robo_handle_object = OperatorStreamException.Linkage.keep(6, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", initBootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                __robo_handle_object = OperatorStreamException.Linkage.keep(6, null, OperatorStreamException.Linkage.failure(error));
            } catch (LinkageError error) {
                __robo_handle_object = OperatorStreamException.Linkage.keep(6, null, error);
            }
        }

        return (MethodHandle)__robo_handle_object.get();
    }

    private static MethodType initBootstrapType() {
        Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType initSiteType() {
        Class[] parameters = new Class[]{OperatorStreamException.class};
        return MethodType.methodType(Object.class, parameters);
    }
}
