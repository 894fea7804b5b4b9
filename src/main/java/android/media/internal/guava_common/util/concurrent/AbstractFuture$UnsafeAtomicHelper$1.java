/*
 * A PrivilegedExceptionAction whose run returns the sun.misc.Unsafe instance, found by
 * reflectively reading the declared fields of the Unsafe class. Its constructor body and run are
 * dispatched through call sites linked by Robolectric's InvokeDynamicSupport.bootstrap. The
 * private $$robo$$ bodies are passed to the bootstrap as findSpecial handles, together with 0.
 * Construction sets __robo_data__ through the "initializing" site, then calls site$0 for the empty
 * constructor body; run calls site$1, which reaches the field scan. Seven Linkage$ cells cache the
 * handles and call sites, or the LinkageError hit while linking each one, so each is linked at
 * most once per class.
 */
package android.media.internal.guava_common.util.concurrent;

import java.security.PrivilegedExceptionAction;

import org.robolectric.internal.bytecode.ShadowedObject;

@SuppressWarnings({
  "unchecked",
  "deprecation",
  "all"
})
public class AbstractFuture$UnsafeAtomicHelper$1 implements PrivilegedExceptionAction<sun.misc.Unsafe>, ShadowedObject
{
    // The private constructor body does nothing; handle$1 looks it up and passes it to the
    // "__constructor__" site.
    public java.lang.Object __robo_data__; private void $$robo$$android_media_internal_guava_common_util_concurrent_AbstractFuture_UnsafeAtomicHelper_1$__constructor__() {}
    // Checks each declared field of Unsafe in the order getDeclaredFields returns them: makes the
    // field accessible, reads it with a null receiver, and returns the first value that is an
    // Unsafe. A null receiver works only for static fields; reading a non-static field this way
    // makes get throw NullPointerException, which leaves run as its exception. If no field holds
    // an Unsafe, NoSuchFieldError is thrown.
    private final sun.misc.Unsafe $$robo$$android_media_internal_guava_common_util_concurrent_AbstractFuture_UnsafeAtomicHelper_1$run() throws java.lang.Exception { final java.lang.Class<sun.misc.Unsafe> k = sun.misc.Unsafe.class; for (final java.lang.reflect.Field f : k.getDeclaredFields()) { f.setAccessible(true); final java.lang.Object x = f.get(null); if (k.isInstance(x)) return k.cast(x); } throw new java.lang.NoSuchFieldError("the Unsafe"); }
    private void __constructor__() { { $$robo$$android_media_internal_guava_common_util_concurrent_AbstractFuture_UnsafeAtomicHelper_1$__constructor__(); } }
    // $$robo$init runs before site$0, so the data object already exists when the constructor body
    // is dispatched. Unlike the other classes here, this class has no public no-argument
    // constructor; this is its only one.
    AbstractFuture$UnsafeAtomicHelper$1() { { $$robo$init(); } site$0(this); }
    // Whatever the field scan throws, checked or not, reaches the caller unwrapped through
    // Linkage$.pass, which fits run's throws Exception clause.
    @java.lang.Override
    public sun.misc.Unsafe run() throws java.lang.Exception { return site$1(this); }
    // Fills __robo_data__ from the cell 5 site only while it is null.
    protected void $$robo$init() { if (__robo_data__ == null) __robo_data__ = site$2(this); }

    public java.lang.Object $$robo$getData() { return __robo_data__; }
    // On first use, links cell 0 with (lookup, "__constructor__",
    // (AbstractFuture$UnsafeAtomicHelper$1)void, handle$1(), 0). The target takes only the
    // receiver and returns nothing, so no cast is needed around invokeExact.
    private static void site$0(final AbstractFuture$UnsafeAtomicHelper$1 instance) { android.media.internal.guava_common.util.concurrent.AbstractFuture$UnsafeAtomicHelper$1.Linkage$ linked = android.media.internal.guava_common.util.concurrent.AbstractFuture$UnsafeAtomicHelper$1.Linkage$.cells.get(0); if (linked == null) { try { linked = android.media.internal.guava_common.util.concurrent.AbstractFuture$UnsafeAtomicHelper$1.Linkage$.keep(0, android.media.internal.guava_common.util.concurrent.AbstractFuture$UnsafeAtomicHelper$1.Linkage$.site(handle$0(), java.lang.invoke.MethodHandles.lookup(), "__constructor__", type$1(), handle$1(), 0), null); } catch (LinkageError ex) { linked = android.media.internal.guava_common.util.concurrent.AbstractFuture$UnsafeAtomicHelper$1.Linkage$.keep(0, null, ex); } } try { ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(instance); } catch (java.lang.Throwable t0) { throw android.media.internal.guava_common.util.concurrent.AbstractFuture$UnsafeAtomicHelper$1.Linkage$.pass(t0); } }
    // Cell 1 caches the five-parameter bootstrap handle that site$0 and site$1 share. A failed
    // findStatic is cached as a LinkageError and rethrown by linked.get().
    private static java.lang.invoke.MethodHandle handle$0() { android.media.internal.guava_common.util.concurrent.AbstractFuture$UnsafeAtomicHelper$1.Linkage$ linked = android.media.internal.guava_common.util.concurrent.AbstractFuture$UnsafeAtomicHelper$1.Linkage$.cells.get(1); if (linked == null) { try { linked = android.media.internal.guava_common.util.concurrent.AbstractFuture$UnsafeAtomicHelper$1.Linkage$.keep(1, java.lang.invoke.MethodHandles.lookup().findStatic(org.robolectric.internal.bytecode.InvokeDynamicSupport.class, "bootstrap", type$0()), null); } catch (java.lang.ReflectiveOperationException ex) { linked = android.media.internal.guava_common.util.concurrent.AbstractFuture$UnsafeAtomicHelper$1.Linkage$.keep(1, null, android.media.internal.guava_common.util.concurrent.AbstractFuture$UnsafeAtomicHelper$1.Linkage$.failure(ex)); } catch (java.lang.LinkageError ex) { linked = android.media.internal.guava_common.util.concurrent.AbstractFuture$UnsafeAtomicHelper$1.Linkage$.keep(1, null, ex); } } return (java.lang.invoke.MethodHandle) linked.get(); }
    // The trailing MethodHandle and int match the body handle and the 0 that each site passes.
    private static java.lang.invoke.MethodType type$0() { return java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class, java.lang.invoke.MethodHandles.Lookup.class, java.lang.String.class, java.lang.invoke.MethodType.class, java.lang.invoke.MethodHandle.class, int.class); }
    // The receiver only, returning void; Linkage$.site rejects a target of any other type.
    private static java.lang.invoke.MethodType type$1() { return java.lang.invoke.MethodType.methodType(void.class, android.media.internal.guava_common.util.concurrent.AbstractFuture$UnsafeAtomicHelper$1.class); }
    // findSpecial with this class as the special caller binds the private constructor body
    // directly. Its lookup type ()void becomes (AbstractFuture$UnsafeAtomicHelper$1)void once the
    // receiver is added, matching type$1.
    private static java.lang.invoke.MethodHandle handle$1() { android.media.internal.guava_common.util.concurrent.AbstractFuture$UnsafeAtomicHelper$1.Linkage$ linked = android.media.internal.guava_common.util.concurrent.AbstractFuture$UnsafeAtomicHelper$1.Linkage$.cells.get(2); if (linked == null) { try { linked = android.media.internal.guava_common.util.concurrent.AbstractFuture$UnsafeAtomicHelper$1.Linkage$.keep(2, java.lang.invoke.MethodHandles.lookup().findSpecial(android.media.internal.guava_common.util.concurrent.AbstractFuture$UnsafeAtomicHelper$1.class, "$$robo$$android_media_internal_guava_common_util_concurrent_AbstractFuture_UnsafeAtomicHelper_1$__constructor__", type$2(), android.media.internal.guava_common.util.concurrent.AbstractFuture$UnsafeAtomicHelper$1.class), null); } catch (java.lang.ReflectiveOperationException ex) { linked = android.media.internal.guava_common.util.concurrent.AbstractFuture$UnsafeAtomicHelper$1.Linkage$.keep(2, null, android.media.internal.guava_common.util.concurrent.AbstractFuture$UnsafeAtomicHelper$1.Linkage$.failure(ex)); } catch (java.lang.LinkageError le) { linked = android.media.internal.guava_common.util.concurrent.AbstractFuture$UnsafeAtomicHelper$1.Linkage$.keep(2, null, le); } } return ((java.lang.invoke.MethodHandle) linked.get()); }
    // The lookup type excludes the receiver; findSpecial adds it.
    private static java.lang.invoke.MethodType type$2() { return java.lang.invoke.MethodType.methodType(void.class); }
    // Cell 3 links "run" with handle$2 and 0. The cast to Unsafe gives invokeExact the exact
    // (AbstractFuture$UnsafeAtomicHelper$1)Unsafe shape.
    private static sun.misc.Unsafe site$1(final AbstractFuture$UnsafeAtomicHelper$1 instance) { android.media.internal.guava_common.util.concurrent.AbstractFuture$UnsafeAtomicHelper$1.Linkage$ linked = android.media.internal.guava_common.util.concurrent.AbstractFuture$UnsafeAtomicHelper$1.Linkage$.cells.get(3); if (linked == null) { try { linked = android.media.internal.guava_common.util.concurrent.AbstractFuture$UnsafeAtomicHelper$1.Linkage$.keep(3, android.media.internal.guava_common.util.concurrent.AbstractFuture$UnsafeAtomicHelper$1.Linkage$.site(handle$0(), java.lang.invoke.MethodHandles.lookup(), "run", type$3(), handle$2(), 0), null); } catch (LinkageError ex) { linked = android.media.internal.guava_common.util.concurrent.AbstractFuture$UnsafeAtomicHelper$1.Linkage$.keep(3, null, ex); } } try { return (sun.misc.Unsafe) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(instance); } catch (java.lang.Throwable t0) { throw android.media.internal.guava_common.util.concurrent.AbstractFuture$UnsafeAtomicHelper$1.Linkage$.pass(t0); } }
    // The declared return type must match the Unsafe cast in site$1 exactly, or invokeExact throws
    // WrongMethodTypeException.
    private static java.lang.invoke.MethodType type$3() { return java.lang.invoke.MethodType.methodType(sun.misc.Unsafe.class, android.media.internal.guava_common.util.concurrent.AbstractFuture$UnsafeAtomicHelper$1.class); }
    // Cell 4 holds the handle to the private field-scan body, looked up as ()Unsafe. A missing
    // method becomes a NoSuchMethodError through failure, and that error is cached.
    private static java.lang.invoke.MethodHandle handle$2() { android.media.internal.guava_common.util.concurrent.AbstractFuture$UnsafeAtomicHelper$1.Linkage$ linked = android.media.internal.guava_common.util.concurrent.AbstractFuture$UnsafeAtomicHelper$1.Linkage$.cells.get(4); if (linked == null) { try { linked = android.media.internal.guava_common.util.concurrent.AbstractFuture$UnsafeAtomicHelper$1.Linkage$.keep(4, java.lang.invoke.MethodHandles.lookup().findSpecial(android.media.internal.guava_common.util.concurrent.AbstractFuture$UnsafeAtomicHelper$1.class, "$$robo$$android_media_internal_guava_common_util_concurrent_AbstractFuture_UnsafeAtomicHelper_1$run", type$4(), android.media.internal.guava_common.util.concurrent.AbstractFuture$UnsafeAtomicHelper$1.class), null); } catch (java.lang.ReflectiveOperationException ex) { linked = android.media.internal.guava_common.util.concurrent.AbstractFuture$UnsafeAtomicHelper$1.Linkage$.keep(4, null, android.media.internal.guava_common.util.concurrent.AbstractFuture$UnsafeAtomicHelper$1.Linkage$.failure(ex)); } catch (java.lang.LinkageError le) { linked = android.media.internal.guava_common.util.concurrent.AbstractFuture$UnsafeAtomicHelper$1.Linkage$.keep(4, null, le); } } return ((java.lang.invoke.MethodHandle) linked.get()); }
    private static java.lang.invoke.MethodType type$4() { return java.lang.invoke.MethodType.methodType(sun.misc.Unsafe.class); }
    // Cell 5 holds the "initializing" site. It is linked through the three-parameter bootstrapInit
    // handle from handle$3 with no extra arguments, and its target returns the data object.
    private static java.lang.Object site$2(final AbstractFuture$UnsafeAtomicHelper$1 instance) { android.media.internal.guava_common.util.concurrent.AbstractFuture$UnsafeAtomicHelper$1.Linkage$ linked = android.media.internal.guava_common.util.concurrent.AbstractFuture$UnsafeAtomicHelper$1.Linkage$.cells.get(5); if (linked == null) { try { linked = android.media.internal.guava_common.util.concurrent.AbstractFuture$UnsafeAtomicHelper$1.Linkage$.keep(5, android.media.internal.guava_common.util.concurrent.AbstractFuture$UnsafeAtomicHelper$1.Linkage$.site(handle$3(), java.lang.invoke.MethodHandles.lookup(), "initializing", type$6()), null); } catch (LinkageError ex) { linked = android.media.internal.guava_common.util.concurrent.AbstractFuture$UnsafeAtomicHelper$1.Linkage$.keep(5, null, ex); } } try { return (java.lang.Object) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(instance); } catch (java.lang.Throwable t0) { throw android.media.internal.guava_common.util.concurrent.AbstractFuture$UnsafeAtomicHelper$1.Linkage$.pass(t0); } }
    // Cell 6 caches bootstrapInit. It is kept apart from cell 1 because it has the shorter type$5
    // signature.
    private static java.lang.invoke.MethodHandle handle$3() { android.media.internal.guava_common.util.concurrent.AbstractFuture$UnsafeAtomicHelper$1.Linkage$ linked = android.media.internal.guava_common.util.concurrent.AbstractFuture$UnsafeAtomicHelper$1.Linkage$.cells.get(6); if (linked == null) { try { linked = android.media.internal.guava_common.util.concurrent.AbstractFuture$UnsafeAtomicHelper$1.Linkage$.keep(6, java.lang.invoke.MethodHandles.lookup().findStatic(org.robolectric.internal.bytecode.InvokeDynamicSupport.class, "bootstrapInit", type$5()), null); } catch (java.lang.ReflectiveOperationException ex) { linked = android.media.internal.guava_common.util.concurrent.AbstractFuture$UnsafeAtomicHelper$1.Linkage$.keep(6, null, android.media.internal.guava_common.util.concurrent.AbstractFuture$UnsafeAtomicHelper$1.Linkage$.failure(ex)); } catch (java.lang.LinkageError ex) { linked = android.media.internal.guava_common.util.concurrent.AbstractFuture$UnsafeAtomicHelper$1.Linkage$.keep(6, null, ex); } } return (java.lang.invoke.MethodHandle) linked.get(); }
    private static java.lang.invoke.MethodType type$5() { return java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class, java.lang.invoke.MethodHandles.Lookup.class, java.lang.String.class, java.lang.invoke.MethodType.class); }
    private static java.lang.invoke.MethodType type$6() { return java.lang.invoke.MethodType.methodType(java.lang.Object.class, android.media.internal.guava_common.util.concurrent.AbstractFuture$UnsafeAtomicHelper$1.class); }
    // Lazily linked call sites and method handles, each cached once in its cell.
    private static final class Linkage$
    {
        /**
         * Cell layout: 0 constructor site, 1 bootstrap handle, 2 constructor body handle, 3 run
         * site, 4 run body handle, 5 initializing site, 6 bootstrapInit handle.
         */
        static final java.util.concurrent.atomic.AtomicReferenceArray<android.media.internal.guava_common.util.concurrent.AbstractFuture$UnsafeAtomicHelper$1.Linkage$> cells;
        final java.lang.Object value; final java.lang.LinkageError error;
        Linkage$(final java.lang.Object value, final java.lang.LinkageError error) { this.value = value; this.error = error; }
        static { cells = new java.util.concurrent.atomic.AtomicReferenceArray<Linkage$>(7); }
        /**
         * The first keep for a cell wins. Any later keep, whether carrying a value or an error,
         * leaves the cell as it is and returns the entry already stored.
         */
        static Linkage$ keep(final int cell, final java.lang.Object value, final java.lang.LinkageError error) { android.media.internal.guava_common.util.concurrent.AbstractFuture$UnsafeAtomicHelper$1.Linkage$.cells.compareAndSet(cell, null, new android.media.internal.guava_common.util.concurrent.AbstractFuture$UnsafeAtomicHelper$1.Linkage$(value, error)); return android.media.internal.guava_common.util.concurrent.AbstractFuture$UnsafeAtomicHelper$1.Linkage$.cells.get(cell); }
        /**
         * A cached LinkageError is thrown on each call, so after a failed link every later run
         * fails the same way without trying to relink.
         */
        java.lang.Object get() { if (this.error != null) throw this.error; return this.value; }
        /**
         * arguments[2] is the requested MethodType at every site in this class, so the check
         * compares the target's type to it. Errors propagate unchanged; any other throwable, such
         * as a failing bootstrap, becomes a BootstrapMethodError.
         */
        static java.lang.Object site(final java.lang.invoke.MethodHandle bootstrap, final java.lang.Object... arguments) { try { final java.lang.Object result = bootstrap.invokeWithArguments(arguments); if (!(result instanceof java.lang.invoke.CallSite)) throw new java.lang.ClassCastException(); if (!((java.lang.invoke.CallSite) result).getTarget().type().equals(arguments[2])) throw new java.lang.invoke.WrongMethodTypeException(); return result; } catch (java.lang.Error ex) { throw ex; } catch (java.lang.Throwable base) { throw new java.lang.BootstrapMethodError(base); } }
        static java.lang.Object constant(final java.lang.invoke.MethodHandle bootstrap, final java.lang.Object... arguments) { try { if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class) throw new java.lang.BootstrapMethodError(); return java.lang.invoke.MethodHandles.identity((java.lang.Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments)); } catch (java.lang.Error ex) { throw ex; } catch (java.lang.Throwable t) { throw new java.lang.BootstrapMethodError(t); } }
        /**
         * The result keeps the reflective exception's message and has its cause, or the exception
         * itself, attached. An exception that fits none of the three specific types becomes an
         * IncompatibleClassChangeError.
         */
        static java.lang.LinkageError failure(final java.lang.ReflectiveOperationException ex) { if (ex.getCause() instanceof java.lang.LinkageError) return (java.lang.LinkageError) ex.getCause(); java.lang.LinkageError ret = new java.lang.IncompatibleClassChangeError(ex.getMessage()); if (ex instanceof java.lang.IllegalAccessException) { ret = new java.lang.IllegalAccessError(ex.getMessage()); } if (ex instanceof java.lang.NoSuchMethodException) { ret = new java.lang.NoSuchMethodError(ex.getMessage()); } if (ex instanceof java.lang.NoSuchFieldException) { ret = new java.lang.NoSuchFieldError(ex.getMessage()); } ret.initCause(ex.getCause() == null ? ex : ex.getCause()); return ret; }
        /**
         * The unchecked cast to T is erased, so t leaves exactly as caught even when it is a
         * checked exception that the site method does not declare.
         */
        @SuppressWarnings("unchecked") static <T extends java.lang.Throwable> java.lang.RuntimeException pass(final java.lang.Throwable t) throws T { throw (T) t; }
    }
}
