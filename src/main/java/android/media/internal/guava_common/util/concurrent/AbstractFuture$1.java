/*
 * Gives each AbstractFuture$1 instance a data object built by a call site that Robolectric links
 * on first use. The constructor calls $$robo$init, which fills __robo_data__ through site$0. On
 * first use, site$0 links an "initializing" call site of type (AbstractFuture$1)Object using the
 * InvokeDynamicSupport.bootstrapInit handle from handle$0, then invokes its target on the
 * instance. Both the call site and the bootstrap handle, or the LinkageError hit while linking
 * them, are cached in Linkage$ cells, so each is resolved at most once per class.
 */
package android.media.internal.guava_common.util.concurrent;

import org.robolectric.internal.bytecode.ShadowedObject;

@SuppressWarnings({
  "unchecked",
  "deprecation",
  "all"
})
public class AbstractFuture$1 implements ShadowedObject
{
    // Set by $$robo$init from the "initializing" call site; $$robo$getData returns it as stored.
    public java.lang.Object __robo_data__; public AbstractFuture$1() { { $$robo$init(); } }
    // The null check means a second call keeps the object already stored instead of invoking the
    // call site again.
    protected void $$robo$init() { if (__robo_data__ == null) __robo_data__ = site$0(this); }

    public java.lang.Object $$robo$getData() { return __robo_data__; }
    // Cell 0 is read first; if it is empty, the call site is built and cached, or the link error
    // is cached so that linked.get() throws that same error on every later call. The (Object) cast
    // gives invokeExact the exact (AbstractFuture$1)Object shape, and any throwable from the
    // target is rethrown unwrapped through pass.
    private static java.lang.Object site$0(final AbstractFuture$1 instance) { android.media.internal.guava_common.util.concurrent.AbstractFuture$1.Linkage$ linked = android.media.internal.guava_common.util.concurrent.AbstractFuture$1.Linkage$.cells.get(0); if (linked == null) { try { linked = android.media.internal.guava_common.util.concurrent.AbstractFuture$1.Linkage$.keep(0, android.media.internal.guava_common.util.concurrent.AbstractFuture$1.Linkage$.site(handle$0(), java.lang.invoke.MethodHandles.lookup(), "initializing", type$1()), null); } catch (LinkageError ex) { linked = android.media.internal.guava_common.util.concurrent.AbstractFuture$1.Linkage$.keep(0, null, ex); } } try { return (java.lang.Object) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(instance); } catch (java.lang.Throwable t0) { throw android.media.internal.guava_common.util.concurrent.AbstractFuture$1.Linkage$.pass(t0); } }
    // Cell 1 caches the bootstrap handle; a ReflectiveOperationException from findStatic is turned
    // into a LinkageError by failure, so callers only ever see an Error.
    private static java.lang.invoke.MethodHandle handle$0() { android.media.internal.guava_common.util.concurrent.AbstractFuture$1.Linkage$ linked = android.media.internal.guava_common.util.concurrent.AbstractFuture$1.Linkage$.cells.get(1); if (linked == null) { try { linked = android.media.internal.guava_common.util.concurrent.AbstractFuture$1.Linkage$.keep(1, java.lang.invoke.MethodHandles.lookup().findStatic(org.robolectric.internal.bytecode.InvokeDynamicSupport.class, "bootstrapInit", type$0()), null); } catch (java.lang.ReflectiveOperationException ex) { linked = android.media.internal.guava_common.util.concurrent.AbstractFuture$1.Linkage$.keep(1, null, android.media.internal.guava_common.util.concurrent.AbstractFuture$1.Linkage$.failure(ex)); } catch (java.lang.LinkageError ex) { linked = android.media.internal.guava_common.util.concurrent.AbstractFuture$1.Linkage$.keep(1, null, ex); } } return (java.lang.invoke.MethodHandle) linked.get(); }
    // (Lookup, String, MethodType) returning CallSite; bootstrapInit must have exactly this
    // signature or findStatic fails.
    private static java.lang.invoke.MethodType type$0() { return java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class, java.lang.invoke.MethodHandles.Lookup.class, java.lang.String.class, java.lang.invoke.MethodType.class); }
    private static java.lang.invoke.MethodType type$1() { return java.lang.invoke.MethodType.methodType(java.lang.Object.class, android.media.internal.guava_common.util.concurrent.AbstractFuture$1.class); }
    // Lazily linked call sites and method handles, each cached once in its cell.
    private static final class Linkage$
    {
        /**
         * Cell 0 holds the initializing call site and cell 1 the bootstrap handle, so the array
         * needs length 2.
         */
        static final java.util.concurrent.atomic.AtomicReferenceArray<android.media.internal.guava_common.util.concurrent.AbstractFuture$1.Linkage$> cells;
        /**
         * When error is non-null it takes precedence in get and value is ignored.
         */
        final java.lang.Object value; final java.lang.LinkageError error;
        Linkage$(final java.lang.Object value, final java.lang.LinkageError error) { this.value = value; this.error = error; }
        static { cells = new java.util.concurrent.atomic.AtomicReferenceArray<Linkage$>(2); }
        /**
         * compareAndSet only fills an empty cell. If two threads link at once, the loser's entry
         * is dropped and both get the winner's entry back, so a cell never changes once it is set.
         */
        static Linkage$ keep(final int cell, final java.lang.Object value, final java.lang.LinkageError error) { android.media.internal.guava_common.util.concurrent.AbstractFuture$1.Linkage$.cells.compareAndSet(cell, null, new android.media.internal.guava_common.util.concurrent.AbstractFuture$1.Linkage$(value, error)); return android.media.internal.guava_common.util.concurrent.AbstractFuture$1.Linkage$.cells.get(cell); }
        /**
         * A cached failure is thrown as the same LinkageError instance on each call.
         */
        java.lang.Object get() { if (this.error != null) throw this.error; return this.value; }
        /**
         * The bootstrap's result must be a CallSite whose target type equals arguments[2], the
         * requested MethodType; for example, the "initializing" site must be
         * (AbstractFuture$1)Object. Errors pass through as they are, and any other throwable is
         * wrapped in BootstrapMethodError.
         */
        static java.lang.Object site(final java.lang.invoke.MethodHandle bootstrap, final java.lang.Object... arguments) { try { final java.lang.Object result = bootstrap.invokeWithArguments(arguments); if (!(result instanceof java.lang.invoke.CallSite)) throw new java.lang.ClassCastException(); if (!((java.lang.invoke.CallSite) result).getTarget().type().equals(arguments[2])) throw new java.lang.invoke.WrongMethodTypeException(); return result; } catch (java.lang.Error ex) { throw ex; } catch (java.lang.Throwable base) { throw new java.lang.BootstrapMethodError(base); } }
        static java.lang.Object constant(final java.lang.invoke.MethodHandle bootstrap, final java.lang.Object... arguments) { try { if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class) throw new java.lang.BootstrapMethodError(); return java.lang.invoke.MethodHandles.identity((java.lang.Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments)); } catch (java.lang.Error ex) { throw ex; } catch (java.lang.Throwable t) { throw new java.lang.BootstrapMethodError(t); } }
        /**
         * A cause that is already a LinkageError is returned as it is. Otherwise
         * NoSuchMethodException maps to NoSuchMethodError, NoSuchFieldException to
         * NoSuchFieldError, IllegalAccessException to IllegalAccessError, and anything else to
         * IncompatibleClassChangeError, with the cause, or the exception itself, attached.
         */
        static java.lang.LinkageError failure(final java.lang.ReflectiveOperationException ex) { if (ex.getCause() instanceof java.lang.LinkageError) return (java.lang.LinkageError) ex.getCause(); java.lang.LinkageError ret = new java.lang.IncompatibleClassChangeError(ex.getMessage()); if (ex instanceof java.lang.IllegalAccessException) { ret = new java.lang.IllegalAccessError(ex.getMessage()); } if (ex instanceof java.lang.NoSuchMethodException) { ret = new java.lang.NoSuchMethodError(ex.getMessage()); } if (ex instanceof java.lang.NoSuchFieldException) { ret = new java.lang.NoSuchFieldError(ex.getMessage()); } ret.initCause(ex.getCause() == null ? ex : ex.getCause()); return ret; }
        /**
         * Throws t unchanged; because of the unchecked cast to T, checked exceptions escape
         * without being declared, and the RuntimeException return type lets callers write throw
         * pass(t).
         */
        @SuppressWarnings("unchecked") static <T extends java.lang.Throwable> java.lang.RuntimeException pass(final java.lang.Throwable t) throws T { throw (T) t; }
    }
}
