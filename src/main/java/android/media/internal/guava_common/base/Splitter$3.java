/*
 * Produces a splitting iterator by creating a fresh matcher for separatorPattern over each input
 * and handing it to a new Splitter$3$1. Both iterator and the one-argument constructor forward to
 * call sites that InvokeDynamicSupport.bootstrap builds once from private handles to their real
 * bodies. Those call sites, the handles behind them and any linking failure are cached in the
 * nested Linkage cells, which are separate from Splitter$3$1's own cells. Each iterator call gets
 * its own matcher, so iterators over different inputs never share match state.
 */
package android.media.internal.guava_common.base;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

/** Splitting strategy that splits on matches of a separator pattern. */
public class Splitter$3 implements Splitter.Strategy, ShadowedObject {
    /**
     * Set before data set-up; each iterator call reads it to build a new matcher.
     */
    CommonPattern separatorPattern;

    /**
     * Empty body: the field is already assigned in the constructor before this runs through the
     * call site.
     */
    private void $$robo$$android_media_internal_guava_common_base_Splitter_3$__constructor__(CommonPattern separatorPattern) {
    }

    /**
     * A new matcher for each input keeps one iterator's find calls from moving another iterator's
     * position.
     */
    private final Splitter.SplittingIterator $$robo$$android_media_internal_guava_common_base_Splitter_3$iterator(Splitter splitter, CharSequence toSplit) {
        CommonMatcher matcher = separatorPattern.matcher(toSplit);
        return new Splitter$3$1(this, splitter, toSplit, matcher);
    }

    @Override
    public Splitter.SplittingIterator iterator(Splitter splitter, CharSequence toSplit) {
        return invokeIterator(this, splitter, toSplit);
    }

    private void __constructor__(CommonPattern separatorPattern) {
        $$robo$$android_media_internal_guava_common_base_Splitter_3$__constructor__(separatorPattern);
    }

    /**
     * The field is assigned before data set-up, and the routed body runs last.
     */
    Splitter$3(CommonPattern separatorPattern) {
        this.separatorPattern = separatorPattern;
        $$robo$init();
        invokeConstructor(this, separatorPattern);
    }

    /**
     * Sets up only the data; separatorPattern stays null, so iterator would fail on this instance.
     */
    public Splitter$3() {
        $$robo$init();
    }

    protected void $$robo$init() {
        // Runs set-up at most once per instance, even though both constructors call this method.
        if (__robo_data__ == null) {
            __robo_data__ = initializeData(this);
        }
    }

    @Override
    public Object $$robo$getData() {
        return __robo_data__;
    }

    public Object __robo_data__;

    /**
     * Cell 0 holds the constructor call site. The first caller links it, and a linking failure is
     * stored so that later constructions rethrow it.
     */
    private static void invokeConstructor(Splitter$3 instance, CommonPattern separatorPattern) {
        Linkage out = Linkage.cells.get(0);

        if (out == null) {
            try {
                out = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0), null);
            } catch (LinkageError e) {
                out = Linkage.keep(0, null, e);
            }
        }
        // invokeExact needs the static types (Splitter$3, CommonPattern)void to match
        // constructorType exactly.
        try {
            ((CallSite) out.get()).getTarget().invokeExact(instance, separatorPattern);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 1 caches the bootstrap handle that the call sites in cells 0 and 3 share.
     */
    private static java.lang.invoke.MethodHandle bootstrapHandle() {
        Linkage out = Linkage.cells.get(1);

        if (out == null) {
            try {
                out = Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                out = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                out = Linkage.keep(1, null, e);
            }
        }
        return (java.lang.invoke.MethodHandle) out.get();
    }

    private static java.lang.invoke.MethodType bootstrapType() {
        Class<?>[] ptypes = { MethodHandles.Lookup.class, String.class, MethodType.class, java.lang.invoke.MethodHandle.class, int.class };
        return MethodType.methodType(CallSite.class, ptypes);
    }

    private static java.lang.invoke.MethodType constructorType() {
        Class<?>[] ptypes = { Splitter$3.class, CommonPattern.class };
        return MethodType.methodType(void.class, ptypes);
    }

    /**
     * findSpecial turns constructorImplType's (CommonPattern)void into (Splitter$3,
     * CommonPattern)void, which equals constructorType, so Linkage.site's type check passes.
     */
    private static java.lang.invoke.MethodHandle constructorHandle() {
        Linkage out = Linkage.cells.get(2);

        if (out == null) {
            try {
                out = Linkage.keep(2, MethodHandles.lookup().findSpecial(Splitter$3.class, "$$robo$$android_media_internal_guava_common_base_Splitter_3$__constructor__", constructorImplType(), Splitter$3.class), null);
            } catch (ReflectiveOperationException e) {
                out = Linkage.keep(2, null, Linkage.failure(e));
            } catch (LinkageError e) {
                out = Linkage.keep(2, null, e);
            }
        }
        return (java.lang.invoke.MethodHandle) out.get();
    }

    private static java.lang.invoke.MethodType constructorImplType() {
        Class<?>[] ptypes = { CommonPattern.class };
        return MethodType.methodType(void.class, ptypes);
    }

    /**
     * Routes iterator through cell 3. The cast to Splitter.SplittingIterator matches the return
     * type that iteratorType declares, as invokeExact requires.
     */
    private static Splitter.SplittingIterator invokeIterator(Splitter$3 instance, Splitter splitter, CharSequence toSplit) {
        Linkage out = Linkage.cells.get(3);

        if (out == null) {
            try {
                out = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "iterator", iteratorType(), iteratorHandle(), 0), null);
            } catch (LinkageError e) {
                out = Linkage.keep(3, null, e);
            }
        }
        try {
            return (Splitter.SplittingIterator) ((CallSite) out.get()).getTarget().invokeExact(instance, splitter, toSplit);
        } catch (Throwable e) {
            // Rethrows the original throwable without wrapping it.
            throw Linkage.pass(e);
        }
    }

    /**
     * The receiver comes first, followed by the two parameters of iteratorImplType.
     */
    private static java.lang.invoke.MethodType iteratorType() {
        Class<?>[] ptypes = { Splitter$3.class, Splitter.class, CharSequence.class };
        return MethodType.methodType(Splitter.SplittingIterator.class, ptypes);
    }

    private static java.lang.invoke.MethodHandle iteratorHandle() {
        Linkage out = Linkage.cells.get(4);

        if (out == null) {
            try {
                // The non-virtual binding to the private body means an override of iterator in a
                // subclass does not change what this handle runs.
                out = Linkage.keep(4, MethodHandles.lookup().findSpecial(Splitter$3.class, "$$robo$$android_media_internal_guava_common_base_Splitter_3$iterator", iteratorImplType(), Splitter$3.class), null);
            } catch (ReflectiveOperationException e) {
                out = Linkage.keep(4, null, Linkage.failure(e));
            } catch (LinkageError e) {
                out = Linkage.keep(4, null, e);
            }
        }
        return (java.lang.invoke.MethodHandle) out.get();
    }

    private static java.lang.invoke.MethodType iteratorImplType() {
        Class<?>[] ptypes = { Splitter.class, CharSequence.class };
        return MethodType.methodType(Splitter.SplittingIterator.class, ptypes);
    }

    /**
     * Cell 5 holds the data set-up call site, which bootstrapInit links with only lookup, name and
     * type.
     */
    private static Object initializeData(Splitter$3 instance) {
        Linkage out = Linkage.cells.get(5);

        if (out == null) {
            try {
                out = Linkage.keep(5, Linkage.site(initHandle(), MethodHandles.lookup(), "initializing", initType()), null);
            } catch (LinkageError e) {
                out = Linkage.keep(5, null, e);
            }
        }
        try {
            return (Object) ((CallSite) out.get()).getTarget().invokeExact(instance);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static java.lang.invoke.MethodHandle initHandle() {
        Linkage out = Linkage.cells.get(6);

        if (out == null) {
            try {
                out = Linkage.keep(6, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", bootstrapInitType()), null);
            } catch (ReflectiveOperationException e) {
                out = Linkage.keep(6, null, Linkage.failure(e));
            } catch (LinkageError e) {
                out = Linkage.keep(6, null, e);
            }
        }
        return (java.lang.invoke.MethodHandle) out.get();
    }

    private static java.lang.invoke.MethodType bootstrapInitType() {
        Class<?>[] ptypes = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, ptypes);
    }

    private static java.lang.invoke.MethodType initType() {
        Class<?>[] ptypes = { Splitter$3.class };
        return MethodType.methodType(Object.class, ptypes);
    }

    /** Lazily linked call sites and method handles, each kept once in its own cell. */
    private static final class Linkage {
        /**
         * Seven slots, numbered 0 to 6, one for each linking method in this class.
         */
        final static java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells = new java.util.concurrent.atomic.AtomicReferenceArray<>(7);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Only the first value stored in a slot is kept, and every caller gets that stored cell
         * back.
         */
        static Linkage keep(int slot, Object value, LinkageError error) {
            cells.compareAndSet(slot, null, new Linkage(value, error));
            return cells.get(slot);
        }

        /**
         * A cached linking failure is rethrown on every use.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Checks that the bootstrap returned a CallSite whose target type equals the requested
         * type in args[2].
         */
        static Object site(java.lang.invoke.MethodHandle bootstrap, Object... args) {
            try {
                Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite callSite)) {
                    throw new ClassCastException();
                }
                if (!callSite.getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(java.lang.invoke.MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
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
         * Maps a reflective lookup failure to the matching LinkageError subclass, and keeps the
         * original cause, or the exception itself, as its cause.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError kind = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                 kind = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                 kind = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                 kind = new NoSuchFieldError(e.getMessage());
            }
            kind.initCause(e.getCause() == null ? e : e.getCause());
            return kind;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
