/*
 * A RuntimeException that keeps its own cause field, with both constructor bodies and getCause
 * reached through lazily linked call sites rather than direct calls. Each constructor that takes a
 * message passes it to RuntimeException and runs $$robo$init, which fills __robo_data__ once
 * through a site from InvokeDynamicSupport.bootstrapInit. It then invokes its own site, built by
 * InvokeDynamicSupport.bootstrap, whose target is the matching private body. The one-argument body
 * does nothing, so the cause field stays null; the two-argument body stores the cause that
 * getCause returns through its own site. Linkage.cells holds nine entries, each a resolved handle,
 * a site or the LinkageError from resolving it, shared by every instance.
 */
package com.android.internal.org.bouncycastle.operator;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class RuntimeOperatorException
    extends RuntimeException
    implements ShadowedObject {

    /**
     * Holds the object from the initializing site; written only while null by $$robo$init and read
     * by $$robo$getData.
     */
    public Object __robo_data__;
    /**
     * Stays null unless the two-argument body runs; getCause returns this field rather than
     * Throwable's own cause.
     */
    private Throwable cause;

    // Lazily linked call sites and handles, one cell per site; a link failure is kept and rethrown on every use.
    private static final class Linkage { static final AtomicReferenceArray<RuntimeOperatorException.Linkage> cells = new AtomicReferenceArray(9); final Object value; final LinkageError error; Linkage(Object value, LinkageError error) { this.value = value; this.error = error; } static RuntimeOperatorException.Linkage keep(int cell, Object value, LinkageError error) { cells.compareAndSet(cell, null, new RuntimeOperatorException.Linkage(value, error)); return cells.get(cell); } Object get() { if(error !=null) { throw error; } else { return this.value; } } static LinkageError failure(ReflectiveOperationException exception) { if(exception.getCause() instanceof LinkageError) { return (LinkageError)exception.getCause(); } else { LinkageError failure = new IncompatibleClassChangeError(exception.getMessage()); if(exception instanceof IllegalAccessException) { failure = new IllegalAccessError(exception.getMessage()); } if(exception instanceof NoSuchMethodException) { failure = new NoSuchMethodError(exception.getMessage()); } if(exception instanceof NoSuchFieldException) { failure = new NoSuchFieldError(exception.getMessage()); } failure.initCause(exception.getCause() == null ?exception:exception.getCause()); return failure; } } static Object site(MethodHandle boot, Object... args) { try { Object result = boot.invokeWithArguments(args); if(!(result instanceof CallSite)) { throw new ClassCastException(); } else if(!((CallSite)result).getTarget().type().equals(args[2])) { throw new WrongMethodTypeException(); } else { return result; } } catch (Error fatal) { throw fatal; } catch (Throwable thrown) { throw new BootstrapMethodError(thrown); } } static Object constant(MethodHandle boot, Object... args) { try { if(boot.type().parameterCount() >= 2 && boot.type().parameterType(0) == MethodHandles.Lookup.class) { return MethodHandles.identity((Class)args[2]).invoke(boot.invokeWithArguments(args)); } else { throw new BootstrapMethodError(); } } catch (Error fatal) { throw fatal; } catch (Throwable thrown) { throw new BootstrapMethodError(thrown); } } /* Rethrows any throwable without wrapping it. */ static <T extends Throwable> RuntimeException pass(Throwable t) throws T { throw (T)t; } }
    /**
     * Empty target of the message-only site; the message was already passed to RuntimeException by
     * super(msg).
     */
    private void $$robo$$com_android_internal_org_bouncycastle_operator_RuntimeOperatorException$__constructor__(String msg) {
    }

    /**
     * Target of the full constructor site. Both private bodies share a name, so
     * messageConstructorTarget and fullConstructorTarget tell them apart only by the MethodType
     * passed to findSpecial.
     */
    private void $$robo$$com_android_internal_org_bouncycastle_operator_RuntimeOperatorException$__constructor__(String msg, Throwable cause) {
        this.cause = cause;
    }

    /**
     * Target of the getCause site, found by this name and the type ()Throwable.
     */
    private final Throwable $$robo$$com_android_internal_org_bouncycastle_operator_RuntimeOperatorException$getCause() {
        return this.cause;
    }

    /**
     * Delegates to the empty body; the call sites bind the long-named bodies directly, not this
     * method.
     */
    private void __constructor__(String s) {
        this.$$robo$$com_android_internal_org_bouncycastle_operator_RuntimeOperatorException$__constructor__(s);
    }

    /**
     * super(msg) sets the message, $$robo$init fills __robo_data__, and then the cell-0 message
     * site runs; the cause field remains null.
     */
    public RuntimeOperatorException(String msg) {
        super(msg);
        this.$$robo$init();
        invokeMessageConstructor(this, msg);
    }

    /**
     * Delegates to the cause-storing body; fullConstructorTarget binds that body directly instead
     * of this method.
     */
    private void __constructor__(String s, Throwable e) {
        this.$$robo$$com_android_internal_org_bouncycastle_operator_RuntimeOperatorException$__constructor__(s, e);
    }

    /**
     * Same order as the one-argument constructor, but through cell 3, whose target stores e. A
     * LinkageError kept in that cell is thrown from every later call of this constructor.
     */
    public RuntimeOperatorException(String s, Throwable e) {
        super(s);
        this.$$robo$init();
        invokeFullConstructor(this, s, e);
    }

    /**
     * Goes through cell 5. The private getter that cell 6 binds returns x after new
     * RuntimeOperatorException("m", x), and null after the message-only or no-argument
     * constructor.
     */
    public Throwable getCause() {
        return invokeGetCause(this);
    }

    /**
     * Skips both constructor sites, so the message and the cause stay null.
     */
    public RuntimeOperatorException() {
        this.$$robo$init();
    }

    /**
     * Repeated calls keep the first non-null data object.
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
     * Cell 0 holds the message site, linked on first use from the cell-1 bootstrap handle and the
     * cell-2 target. Linkage.site turns a result that is not a CallSite, or a target type other
     * than messageConstructorSiteType, into a BootstrapMethodError.
     */
    private static void invokeMessageConstructor(RuntimeOperatorException v, String s) {
        RuntimeOperatorException.Linkage __robo_method_object = RuntimeOperatorException.Linkage.cells.get(0);
        if(__robo_method_object == null) {
            try {
                // Passes lookup, name, site type, target handle and 0, matching the five
                // parameters of bootstrapType; args[2] is the site type, so site can check it.
                __robo_method_object = RuntimeOperatorException.Linkage.keep(0, RuntimeOperatorException.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", messageConstructorSiteType(), messageConstructorTarget(), Integer.valueOf(0)), null);
            } catch (LinkageError error) {
                // Any LinkageError, including one that bootstrapHandle or messageConstructorTarget
                // rethrows from its own cell, is stored here, so later calls fail the same way
                // without retrying.
                __robo_method_object = RuntimeOperatorException.Linkage.keep(0, null, error);
            }
        }

        try {
            ((CallSite)__robo_method_object.get()).getTarget().invokeExact(v, s);
        } catch (Throwable thrown) {
            // pass throws the caught Throwable as it is; its declared RuntimeException return type
            // exists only so the throw statement compiles.
            throw RuntimeOperatorException.Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1: one bootstrap handle, reused by the message, full-constructor and getCause sites.
     */
    private static MethodHandle bootstrapHandle() {
        RuntimeOperatorException.Linkage __robo_handle_object = RuntimeOperatorException.Linkage.cells.get(1);
        if(__robo_handle_object == null) {
            try {
                __robo_handle_object = RuntimeOperatorException.Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // failure turns, for example, an IllegalAccessException into an IllegalAccessError
                // whose cause is that exception, unless the exception already wraps a
                // LinkageError, which is returned instead.
                __robo_handle_object = RuntimeOperatorException.Linkage.keep(1, null, RuntimeOperatorException.Linkage.failure(error));
            } catch (LinkageError error) {
                __robo_handle_object = RuntimeOperatorException.Linkage.keep(1, null, error);
            }
        }

        return (MethodHandle)__robo_handle_object.get();
    }

    /**
     * The parameter list must equal InvokeDynamicSupport.bootstrap's for findStatic to succeed.
     */
    private static MethodType bootstrapType() {
        Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, Integer.TYPE};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Receiver first, then the message, returning void; Linkage.site compares this with the type
     * of the returned site's target.
     */
    private static MethodType messageConstructorSiteType() {
        Class[] parameters = new Class[]{RuntimeOperatorException.class, String.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Cell 2: findSpecial with a type of one String selects the empty body out of the two private
     * methods of that name.
     */
    private static MethodHandle messageConstructorTarget() {
        RuntimeOperatorException.Linkage __robo_target_object = RuntimeOperatorException.Linkage.cells.get(2);
        if(__robo_target_object == null) {
            try {
                __robo_target_object = RuntimeOperatorException.Linkage.keep(2, MethodHandles.lookup().findSpecial(RuntimeOperatorException.class, "$$robo$$com_android_internal_org_bouncycastle_operator_RuntimeOperatorException$__constructor__", messageConstructorTargetType(), RuntimeOperatorException.class), null);
            } catch (ReflectiveOperationException error) {
                __robo_target_object = RuntimeOperatorException.Linkage.keep(2, null, RuntimeOperatorException.Linkage.failure(error));
            } catch (LinkageError error) {
                __robo_target_object = RuntimeOperatorException.Linkage.keep(2, null, error);
            }
        }

        return (MethodHandle)__robo_target_object.get();
    }

    private static MethodType messageConstructorTargetType() {
        Class[] parameters = new Class[]{String.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Cell 3 holds the full-constructor site, built the same way from cells 1 and 4. invokeExact
     * requires the argument types (RuntimeOperatorException, String, Throwable) to match
     * fullConstructorSiteType exactly.
     */
    private static void invokeFullConstructor(RuntimeOperatorException v, String s, Throwable e) {
        RuntimeOperatorException.Linkage __robo_method_object = RuntimeOperatorException.Linkage.cells.get(3);
        if(__robo_method_object == null) {
            try {
                __robo_method_object = RuntimeOperatorException.Linkage.keep(3, RuntimeOperatorException.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", fullConstructorSiteType(), fullConstructorTarget(), Integer.valueOf(0)), null);
            } catch (LinkageError error) {
                __robo_method_object = RuntimeOperatorException.Linkage.keep(3, null, error);
            }
        }

        try {
            ((CallSite)__robo_method_object.get()).getTarget().invokeExact(v, s, e);
        } catch (Throwable thrown) {
            throw RuntimeOperatorException.Linkage.pass(thrown);
        }
    }

    /**
     * Adds Throwable after the message, so this site's type differs from the message site's.
     */
    private static MethodType fullConstructorSiteType() {
        Class[] parameters = new Class[]{RuntimeOperatorException.class, String.class, Throwable.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Cell 4: the same private name as cell 2, but the (String, Throwable) type selects the body
     * that stores the cause.
     */
    private static MethodHandle fullConstructorTarget() {
        RuntimeOperatorException.Linkage __robo_target_object = RuntimeOperatorException.Linkage.cells.get(4);
        if(__robo_target_object == null) {
            try {
                __robo_target_object = RuntimeOperatorException.Linkage.keep(4, MethodHandles.lookup().findSpecial(RuntimeOperatorException.class, "$$robo$$com_android_internal_org_bouncycastle_operator_RuntimeOperatorException$__constructor__", fullConstructorTargetType(), RuntimeOperatorException.class), null);
            } catch (ReflectiveOperationException error) {
                __robo_target_object = RuntimeOperatorException.Linkage.keep(4, null, RuntimeOperatorException.Linkage.failure(error));
            } catch (LinkageError error) {
                __robo_target_object = RuntimeOperatorException.Linkage.keep(4, null, error);
            }
        }

        return (MethodHandle)__robo_target_object.get();
    }

    private static MethodType fullConstructorTargetType() {
        Class[] parameters = new Class[]{String.class, Throwable.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Cell 5 holds the getCause site, linked from cells 1 and 6 on the first getCause call.
     */
    private static Throwable invokeGetCause(RuntimeOperatorException v) {
        RuntimeOperatorException.Linkage __robo_method_object = RuntimeOperatorException.Linkage.cells.get(5);
        if(__robo_method_object == null) {
            try {
                __robo_method_object = RuntimeOperatorException.Linkage.keep(5, RuntimeOperatorException.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "getCause", getCauseSiteType(), getCauseTarget(), Integer.valueOf(0)), null);
            } catch (LinkageError error) {
                __robo_method_object = RuntimeOperatorException.Linkage.keep(5, null, error);
            }
        }

        try {
            // The cast to Throwable makes the call's type match getCauseSiteType, as invokeExact
            // requires.
            return (Throwable)((CallSite)__robo_method_object.get()).getTarget().invokeExact(v);
        } catch (Throwable thrown) {
            throw RuntimeOperatorException.Linkage.pass(thrown);
        }
    }

    private static MethodType getCauseSiteType() {
        Class[] parameters = new Class[]{RuntimeOperatorException.class};
        return MethodType.methodType(Throwable.class, parameters);
    }

    /**
     * Cell 6: the private final getter; the returned handle takes the instance as its first
     * argument.
     */
    private static MethodHandle getCauseTarget() {
        RuntimeOperatorException.Linkage __robo_target_object = RuntimeOperatorException.Linkage.cells.get(6);
        if(__robo_target_object == null) {
            try {
                __robo_target_object = RuntimeOperatorException.Linkage.keep(6, MethodHandles.lookup().findSpecial(RuntimeOperatorException.class, "$$robo$$com_android_internal_org_bouncycastle_operator_RuntimeOperatorException$getCause", getCauseTargetType(), RuntimeOperatorException.class), null);
            } catch (ReflectiveOperationException error) {
                __robo_target_object = RuntimeOperatorException.Linkage.keep(6, null, RuntimeOperatorException.Linkage.failure(error));
            } catch (LinkageError error) {
                __robo_target_object = RuntimeOperatorException.Linkage.keep(6, null, error);
            }
        }

        return (MethodHandle)__robo_target_object.get();
    }

    private static MethodType getCauseTargetType() {
        return MethodType.methodType(Throwable.class);
    }

    /**
     * Cell 7: the initializing site. It uses bootstrapInit and passes only lookup, name and type,
     * so no target handle is supplied.
     */
    private static Object initializeData(RuntimeOperatorException v) {
        RuntimeOperatorException.Linkage __robo_method_object = RuntimeOperatorException.Linkage.cells.get(7);
        if(__robo_method_object == null) {
            try {
                __robo_method_object = RuntimeOperatorException.Linkage.keep(7, RuntimeOperatorException.Linkage.site(initBootstrapHandle(), MethodHandles.lookup(), "initializing", initSiteType()), null);
            } catch (LinkageError error) {
                __robo_method_object = RuntimeOperatorException.Linkage.keep(7, null, error);
            }
        }

        try {
            return (Object)((CallSite)__robo_method_object.get()).getTarget().invokeExact(v);
        } catch (Throwable thrown) {
            throw RuntimeOperatorException.Linkage.pass(thrown);
        }
    }

    /**
     * Cell 8: a handle to bootstrapInit, whose three-parameter signature in initBootstrapType
     * differs from bootstrap's five.
     */
    private static MethodHandle initBootstrapHandle() {
        RuntimeOperatorException.Linkage __robo_handle_object = RuntimeOperatorException.Linkage.cells.get(8);
        if(__robo_handle_object == null) {
            try {
                __robo_handle_object = RuntimeOperatorException.Linkage.keep(8, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", initBootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                __robo_handle_object = RuntimeOperatorException.Linkage.keep(8, null, RuntimeOperatorException.Linkage.failure(error));
            } catch (LinkageError error) {
                __robo_handle_object = RuntimeOperatorException.Linkage.keep(8, null, error);
            }
        }

        return (MethodHandle)__robo_handle_object.get();
    }

    private static MethodType initBootstrapType() {
        Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * The site takes the instance and returns the object that $$robo$init stores in __robo_data__.
     */
    private static MethodType initSiteType() {
        Class[] parameters = new Class[]{RuntimeOperatorException.class};
        return MethodType.methodType(Object.class, parameters);
    }
}
