/*
 * A Throwable subclass whose string constructor body and fillInStackTrace are each dispatched
 * through a call site linked by Robolectric's InvokeDynamicSupport.bootstrap. The real bodies live
 * in private $$robo$$ methods and reach the bootstrap as findSpecial handles, together with 0. The
 * string constructor runs super(s1), then $$robo$init, then site$0 for the constructor body.
 * fillInStackTrace goes through site$1 to a body that returns this without recording a stack
 * trace. Seven Linkage$ cells cache the two bootstrap handles, the two body handles and the three
 * call sites, or the LinkageError hit while linking each one, so each is resolved at most once per
 * class.
 */
package android.media.internal.guava_common.util.concurrent;

import org.robolectric.internal.bytecode.ShadowedObject;

@SuppressWarnings({
  "unchecked",
  "deprecation",
  "all"
})
public class AbstractFuture$Failure$1 extends Throwable implements ShadowedObject
{
    // The private string-constructor body is empty, so the message is whatever super(s1) stored in
    // Throwable.
    public java.lang.Object __robo_data__; private void $$robo$$android_media_internal_guava_common_util_concurrent_AbstractFuture_Failure_1$__constructor__(final java.lang.String s1) {}
    // Returns this without calling Throwable's own fillInStackTrace, so no stack trace is recorded
    // for this throwable.
    private final synchronized java.lang.Throwable $$robo$$android_media_internal_guava_common_util_concurrent_AbstractFuture_Failure_1$fillInStackTrace() { return this; }
    private void __constructor__(final java.lang.String s1) { { $$robo$$android_media_internal_guava_common_util_concurrent_AbstractFuture_Failure_1$__constructor__(s1); } }
    // Order matters here. super(s1) stores the message, and Throwable's constructor also calls
    // fillInStackTrace, which already goes through site$1. Then $$robo$init sets the data, and
    // only after that does site$0 run the constructor body.
    AbstractFuture$Failure$1(final java.lang.String s1) { super(s1); { $$robo$init(); } site$0(this, s1); }
    @java.lang.Override
    public synchronized java.lang.Throwable fillInStackTrace() { return site$1(this); }
    // Only sets up the data object; it does not pass through site$0, and Throwable's no-argument
    // constructor leaves the message null.
    public AbstractFuture$Failure$1() { { $$robo$init(); } }
    // Runs the "initializing" site in cell 5 only while __robo_data__ is null, so an existing
    // value is kept.
    protected void $$robo$init() { if (__robo_data__ == null) __robo_data__ = site$2(this); }

    public java.lang.Object $$robo$getData() { return __robo_data__; }
    // On first use, links cell 0 with bootstrap arguments (lookup, "__constructor__",
    // (AbstractFuture$Failure$1, String)void, handle$1(), 0). Because the site returns void,
    // invokeExact is called as a statement with no cast. A cached LinkageError is thrown by
    // linked.get() on every later call.
    private static void site$0(final AbstractFuture$Failure$1 instance, final java.lang.String s1) { android.media.internal.guava_common.util.concurrent.AbstractFuture$Failure$1.Linkage$ linked = android.media.internal.guava_common.util.concurrent.AbstractFuture$Failure$1.Linkage$.cells.get(0); if (linked == null) { try { linked = android.media.internal.guava_common.util.concurrent.AbstractFuture$Failure$1.Linkage$.keep(0, android.media.internal.guava_common.util.concurrent.AbstractFuture$Failure$1.Linkage$.site(handle$0(), java.lang.invoke.MethodHandles.lookup(), "__constructor__", type$1(), handle$1(), 0), null); } catch (LinkageError ex) { linked = android.media.internal.guava_common.util.concurrent.AbstractFuture$Failure$1.Linkage$.keep(0, null, ex); } } try { ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(instance, s1); } catch (java.lang.Throwable t0) { throw android.media.internal.guava_common.util.concurrent.AbstractFuture$Failure$1.Linkage$.pass(t0); } }
    // Cell 1 holds the five-parameter bootstrap handle that site$0 and site$1 share; it is
    // separate from the three-parameter bootstrapInit handle in cell 6.
    private static java.lang.invoke.MethodHandle handle$0() { android.media.internal.guava_common.util.concurrent.AbstractFuture$Failure$1.Linkage$ linked = android.media.internal.guava_common.util.concurrent.AbstractFuture$Failure$1.Linkage$.cells.get(1); if (linked == null) { try { linked = android.media.internal.guava_common.util.concurrent.AbstractFuture$Failure$1.Linkage$.keep(1, java.lang.invoke.MethodHandles.lookup().findStatic(org.robolectric.internal.bytecode.InvokeDynamicSupport.class, "bootstrap", type$0()), null); } catch (java.lang.ReflectiveOperationException ex) { linked = android.media.internal.guava_common.util.concurrent.AbstractFuture$Failure$1.Linkage$.keep(1, null, android.media.internal.guava_common.util.concurrent.AbstractFuture$Failure$1.Linkage$.failure(ex)); } catch (java.lang.LinkageError ex) { linked = android.media.internal.guava_common.util.concurrent.AbstractFuture$Failure$1.Linkage$.keep(1, null, ex); } } return (java.lang.invoke.MethodHandle) linked.get(); }
    // (Lookup, String, MethodType, MethodHandle, int) returning CallSite; the last two parameters
    // receive a body handle and 0 from each site.
    private static java.lang.invoke.MethodType type$0() { return java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class, java.lang.invoke.MethodHandles.Lookup.class, java.lang.String.class, java.lang.invoke.MethodType.class, java.lang.invoke.MethodHandle.class, int.class); }
    // The receiver plus the message. The linked target's type must equal this, or Linkage$.site
    // throws WrongMethodTypeException.
    private static java.lang.invoke.MethodType type$1() { return java.lang.invoke.MethodType.methodType(void.class, android.media.internal.guava_common.util.concurrent.AbstractFuture$Failure$1.class, java.lang.String.class); }
    // findSpecial, with this class as the special caller, gives a handle that calls the private
    // body without virtual dispatch. Its lookup type (String)void gains the receiver as a first
    // parameter, so the handle matches type$1.
    private static java.lang.invoke.MethodHandle handle$1() { android.media.internal.guava_common.util.concurrent.AbstractFuture$Failure$1.Linkage$ linked = android.media.internal.guava_common.util.concurrent.AbstractFuture$Failure$1.Linkage$.cells.get(2); if (linked == null) { try { linked = android.media.internal.guava_common.util.concurrent.AbstractFuture$Failure$1.Linkage$.keep(2, java.lang.invoke.MethodHandles.lookup().findSpecial(android.media.internal.guava_common.util.concurrent.AbstractFuture$Failure$1.class, "$$robo$$android_media_internal_guava_common_util_concurrent_AbstractFuture_Failure_1$__constructor__", type$2(), android.media.internal.guava_common.util.concurrent.AbstractFuture$Failure$1.class), null); } catch (java.lang.ReflectiveOperationException ex) { linked = android.media.internal.guava_common.util.concurrent.AbstractFuture$Failure$1.Linkage$.keep(2, null, android.media.internal.guava_common.util.concurrent.AbstractFuture$Failure$1.Linkage$.failure(ex)); } catch (java.lang.LinkageError le) { linked = android.media.internal.guava_common.util.concurrent.AbstractFuture$Failure$1.Linkage$.keep(2, null, le); } } return ((java.lang.invoke.MethodHandle) linked.get()); }
    // The lookup type excludes the receiver; findSpecial adds it.
    private static java.lang.invoke.MethodType type$2() { return java.lang.invoke.MethodType.methodType(void.class, java.lang.String.class); }
    // Cell 3 links "fillInStackTrace" with handle$2 and 0. The cast to Throwable matches the exact
    // (AbstractFuture$Failure$1)Throwable shape that invokeExact requires.
    private static java.lang.Throwable site$1(final AbstractFuture$Failure$1 instance) { android.media.internal.guava_common.util.concurrent.AbstractFuture$Failure$1.Linkage$ linked = android.media.internal.guava_common.util.concurrent.AbstractFuture$Failure$1.Linkage$.cells.get(3); if (linked == null) { try { linked = android.media.internal.guava_common.util.concurrent.AbstractFuture$Failure$1.Linkage$.keep(3, android.media.internal.guava_common.util.concurrent.AbstractFuture$Failure$1.Linkage$.site(handle$0(), java.lang.invoke.MethodHandles.lookup(), "fillInStackTrace", type$3(), handle$2(), 0), null); } catch (LinkageError ex) { linked = android.media.internal.guava_common.util.concurrent.AbstractFuture$Failure$1.Linkage$.keep(3, null, ex); } } try { return (java.lang.Throwable) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(instance); } catch (java.lang.Throwable t0) { throw android.media.internal.guava_common.util.concurrent.AbstractFuture$Failure$1.Linkage$.pass(t0); } }
    private static java.lang.invoke.MethodType type$3() { return java.lang.invoke.MethodType.methodType(java.lang.Throwable.class, android.media.internal.guava_common.util.concurrent.AbstractFuture$Failure$1.class); }
    // Cell 4 caches the handle to the private fillInStackTrace body, looked up as ()Throwable. If
    // the method is missing, failure turns the NoSuchMethodException into a NoSuchMethodError, and
    // that error is cached.
    private static java.lang.invoke.MethodHandle handle$2() { android.media.internal.guava_common.util.concurrent.AbstractFuture$Failure$1.Linkage$ linked = android.media.internal.guava_common.util.concurrent.AbstractFuture$Failure$1.Linkage$.cells.get(4); if (linked == null) { try { linked = android.media.internal.guava_common.util.concurrent.AbstractFuture$Failure$1.Linkage$.keep(4, java.lang.invoke.MethodHandles.lookup().findSpecial(android.media.internal.guava_common.util.concurrent.AbstractFuture$Failure$1.class, "$$robo$$android_media_internal_guava_common_util_concurrent_AbstractFuture_Failure_1$fillInStackTrace", type$4(), android.media.internal.guava_common.util.concurrent.AbstractFuture$Failure$1.class), null); } catch (java.lang.ReflectiveOperationException ex) { linked = android.media.internal.guava_common.util.concurrent.AbstractFuture$Failure$1.Linkage$.keep(4, null, android.media.internal.guava_common.util.concurrent.AbstractFuture$Failure$1.Linkage$.failure(ex)); } catch (java.lang.LinkageError le) { linked = android.media.internal.guava_common.util.concurrent.AbstractFuture$Failure$1.Linkage$.keep(4, null, le); } } return ((java.lang.invoke.MethodHandle) linked.get()); }
    private static java.lang.invoke.MethodType type$4() { return java.lang.invoke.MethodType.methodType(java.lang.Throwable.class); }
    // Cell 5 holds the "initializing" site. It is linked with the bootstrapInit handle from
    // handle$3 and no extra arguments, and its target returns the data object for the instance.
    private static java.lang.Object site$2(final AbstractFuture$Failure$1 instance) { android.media.internal.guava_common.util.concurrent.AbstractFuture$Failure$1.Linkage$ linked = android.media.internal.guava_common.util.concurrent.AbstractFuture$Failure$1.Linkage$.cells.get(5); if (linked == null) { try { linked = android.media.internal.guava_common.util.concurrent.AbstractFuture$Failure$1.Linkage$.keep(5, android.media.internal.guava_common.util.concurrent.AbstractFuture$Failure$1.Linkage$.site(handle$3(), java.lang.invoke.MethodHandles.lookup(), "initializing", type$6()), null); } catch (LinkageError ex) { linked = android.media.internal.guava_common.util.concurrent.AbstractFuture$Failure$1.Linkage$.keep(5, null, ex); } } try { return (java.lang.Object) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(instance); } catch (java.lang.Throwable t0) { throw android.media.internal.guava_common.util.concurrent.AbstractFuture$Failure$1.Linkage$.pass(t0); } }
    // Cell 6 caches bootstrapInit, whose three-parameter type$5 differs from the five-parameter
    // bootstrap in cell 1.
    private static java.lang.invoke.MethodHandle handle$3() { android.media.internal.guava_common.util.concurrent.AbstractFuture$Failure$1.Linkage$ linked = android.media.internal.guava_common.util.concurrent.AbstractFuture$Failure$1.Linkage$.cells.get(6); if (linked == null) { try { linked = android.media.internal.guava_common.util.concurrent.AbstractFuture$Failure$1.Linkage$.keep(6, java.lang.invoke.MethodHandles.lookup().findStatic(org.robolectric.internal.bytecode.InvokeDynamicSupport.class, "bootstrapInit", type$5()), null); } catch (java.lang.ReflectiveOperationException ex) { linked = android.media.internal.guava_common.util.concurrent.AbstractFuture$Failure$1.Linkage$.keep(6, null, android.media.internal.guava_common.util.concurrent.AbstractFuture$Failure$1.Linkage$.failure(ex)); } catch (java.lang.LinkageError ex) { linked = android.media.internal.guava_common.util.concurrent.AbstractFuture$Failure$1.Linkage$.keep(6, null, ex); } } return (java.lang.invoke.MethodHandle) linked.get(); }
    private static java.lang.invoke.MethodType type$5() { return java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class, java.lang.invoke.MethodHandles.Lookup.class, java.lang.String.class, java.lang.invoke.MethodType.class); }
    private static java.lang.invoke.MethodType type$6() { return java.lang.invoke.MethodType.methodType(java.lang.Object.class, android.media.internal.guava_common.util.concurrent.AbstractFuture$Failure$1.class); }
    // Lazily linked call sites and method handles, each cached once in its cell.
    private static final class Linkage$
    {
        /**
         * Cell layout: 0 constructor site, 1 bootstrap handle, 2 constructor body handle, 3
         * fillInStackTrace site, 4 its body handle, 5 initializing site, 6 bootstrapInit handle.
         */
        static final java.util.concurrent.atomic.AtomicReferenceArray<android.media.internal.guava_common.util.concurrent.AbstractFuture$Failure$1.Linkage$> cells;
        final java.lang.Object value; final java.lang.LinkageError error;
        Linkage$(final java.lang.Object value, final java.lang.LinkageError error) { this.value = value; this.error = error; }
        static { cells = new java.util.concurrent.atomic.AtomicReferenceArray<Linkage$>(7); }
        /**
         * Only the first entry stored in a cell survives. For example, if one thread stores a call
         * site and another then hits a LinkageError for the same cell, the second keep loses the
         * compareAndSet and returns the stored call site.
         */
        static Linkage$ keep(final int cell, final java.lang.Object value, final java.lang.LinkageError error) { android.media.internal.guava_common.util.concurrent.AbstractFuture$Failure$1.Linkage$.cells.compareAndSet(cell, null, new android.media.internal.guava_common.util.concurrent.AbstractFuture$Failure$1.Linkage$(value, error)); return android.media.internal.guava_common.util.concurrent.AbstractFuture$Failure$1.Linkage$.cells.get(cell); }
        /**
         * Once an error is cached here, every call through this cell fails with it.
         */
        java.lang.Object get() { if (this.error != null) throw this.error; return this.value; }
        /**
         * Every site in this class passes the requested MethodType at arguments[2]. A target whose
         * type differs, for example one returning Object where fillInStackTrace needs Throwable,
         * is rejected with WrongMethodTypeException.
         */
        static java.lang.Object site(final java.lang.invoke.MethodHandle bootstrap, final java.lang.Object... arguments) { try { final java.lang.Object result = bootstrap.invokeWithArguments(arguments); if (!(result instanceof java.lang.invoke.CallSite)) throw new java.lang.ClassCastException(); if (!((java.lang.invoke.CallSite) result).getTarget().type().equals(arguments[2])) throw new java.lang.invoke.WrongMethodTypeException(); return result; } catch (java.lang.Error ex) { throw ex; } catch (java.lang.Throwable base) { throw new java.lang.BootstrapMethodError(base); } }
        static java.lang.Object constant(final java.lang.invoke.MethodHandle bootstrap, final java.lang.Object... arguments) { try { if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class) throw new java.lang.BootstrapMethodError(); return java.lang.invoke.MethodHandles.identity((java.lang.Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments)); } catch (java.lang.Error ex) { throw ex; } catch (java.lang.Throwable t) { throw new java.lang.BootstrapMethodError(t); } }
        /**
         * For example, an IllegalAccessException from findSpecial with no cause becomes an
         * IllegalAccessError with the same message and that exception as its cause. If the
         * reflective exception already wraps a LinkageError, that error is returned instead.
         */
        static java.lang.LinkageError failure(final java.lang.ReflectiveOperationException ex) { if (ex.getCause() instanceof java.lang.LinkageError) return (java.lang.LinkageError) ex.getCause(); java.lang.LinkageError ret = new java.lang.IncompatibleClassChangeError(ex.getMessage()); if (ex instanceof java.lang.IllegalAccessException) { ret = new java.lang.IllegalAccessError(ex.getMessage()); } if (ex instanceof java.lang.NoSuchMethodException) { ret = new java.lang.NoSuchMethodError(ex.getMessage()); } if (ex instanceof java.lang.NoSuchFieldException) { ret = new java.lang.NoSuchFieldError(ex.getMessage()); } ret.initCause(ex.getCause() == null ? ex : ex.getCause()); return ret; }
        /**
         * Lets the Throwable caught around invokeExact, checked or not, leave the site methods
         * unchanged; callers write throw pass(t) to satisfy the compiler.
         */
        @SuppressWarnings("unchecked") static <T extends java.lang.Throwable> java.lang.RuntimeException pass(final java.lang.Throwable t) throws T { throw (T) t; }
    }
}
