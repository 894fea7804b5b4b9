/*
 * Splits input by asking a shared pattern matcher for the next separator match. The separatorStart
 * and separatorEnd overrides and the four-argument constructor do not run their bodies directly.
 * Each forwards to a call site that InvokeDynamicSupport.bootstrap builds once from a private
 * handle to the real body. The call sites and the handles that feed them are cached in the nested
 * Linkage cells, and a linking failure is cached and rethrown in the same way. separatorEnd reads
 * the match that the last separatorStart found, so the two must be called in that order.
 */
package android.media.internal.guava_common.base;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

/** Splitting iterator that locates separators with a pattern matcher. */
public class Splitter$3$1 extends Splitter.SplittingIterator implements ShadowedObject {
    /**
     * Shared with separatorStart and separatorEnd; it holds the position of the last match between
     * their calls.
     */
    CommonMatcher matcher;
    Splitter$3 outer;

    private void $$robo$$android_media_internal_guava_common_base_Splitter_3_1$__constructor__(Splitter$3 outer, Splitter splitter, CharSequence input, CommonMatcher matcher) {
    }

    /**
     * If no further match exists at or after start, this returns -1; otherwise it returns the
     * match's first index. For a matcher that behaves like java.util.regex, the pattern ",\s*" on
     * "a, b" from 0 gives 1.
     */
    private final int $$robo$$android_media_internal_guava_common_base_Splitter_3_1$separatorStart(int start) {
        return matcher.find(start) ? matcher.start() : -1;
    }

    @Override
    public int separatorStart(int start) {
        return invokeSeparatorStart(this, start);
    }

    /**
     * The argument is ignored, and the result comes from the last successful find. Continuing the
     * example ",\s*" on "a, b", the end is 3, so the next piece starts at "b".
     */
    private final int $$robo$$android_media_internal_guava_common_base_Splitter_3_1$separatorEnd(int separatorPosition) {
        return matcher.end();
    }

    @Override
    public int separatorEnd(int separatorPosition) {
        return invokeSeparatorEnd(this, separatorPosition);
    }

    private void __constructor__(Splitter$3 outer, Splitter splitter, CharSequence input, CommonMatcher matcher) {
        $$robo$$android_media_internal_guava_common_base_Splitter_3_1$__constructor__(outer, splitter, input, matcher);
    }

    /**
     * outer and matcher are assigned before the superclass constructor runs, so they already hold
     * their values while it executes. Data set-up must come next, and the routed constructor body
     * runs last.
     */
    Splitter$3$1(Splitter$3 outer, Splitter splitter, CharSequence input, CommonMatcher matcher) {
        this.outer = outer;
        this.matcher = matcher;
        super(splitter, input);
        $$robo$init();
        invokeConstructor(this, outer, splitter, input, matcher);
    }

    /**
     * Sets up only the per-instance data; matcher and outer stay null, so separatorStart would
     * fail on this instance.
     */
    public Splitter$3$1() {
        $$robo$init();
    }

    @Override
    protected void $$robo$init() {
        // The null check makes set-up happen once, even though both constructors call this method.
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
     * Routes the constructor body through cell 0. The first caller links the call site, and later
     * callers reuse it.
     */
    private static void invokeConstructor(Splitter$3$1 instance, Splitter$3 outer, Splitter splitter, CharSequence input, CommonMatcher matcher) {
        Linkage out = Linkage.cells.get(0);

        if (out == null) {
            try {
                // The five bootstrap arguments are lookup, name, type, target handle and 0, in the
                // order that bootstrapType declares.
                out = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0), null);
            } catch (LinkageError e) {
                // A failure is cached, so every later construction rethrows the same LinkageError
                // rather than retrying.
                out = Linkage.keep(0, null, e);
            }
        }
        // invokeExact requires the static argument types to equal constructorType exactly:
        // receiver, outer, splitter, input and matcher, with a void result.
        try {
            ((CallSite) out.get()).getTarget().invokeExact(instance, outer, splitter, input, matcher);
        } catch (Throwable e) {
            // Rethrows the original throwable unwrapped, including checked exceptions from the
            // target.
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 1 caches the static bootstrap handle that all three call sites in cells 0, 3 and 5 use.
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

    /**
     * Adds the receiver in front of the four parameters of constructorImplType, because a
     * findSpecial handle takes the receiver first.
     */
    private static java.lang.invoke.MethodType constructorType() {
        Class<?>[] ptypes = { Splitter$3$1.class, Splitter$3.class, Splitter.class, CharSequence.class, CommonMatcher.class };
        return MethodType.methodType(void.class, ptypes);
    }

    private static java.lang.invoke.MethodHandle constructorHandle() {
        Linkage out = Linkage.cells.get(2);

        if (out == null) {
            try {
                // findSpecial binds the private body non-virtually, with this class as the special
                // caller, so a subclass override cannot replace it.
                out = Linkage.keep(2, MethodHandles.lookup().findSpecial(Splitter$3$1.class, "$$robo$$android_media_internal_guava_common_base_Splitter_3_1$__constructor__", constructorImplType(), Splitter$3$1.class), null);
            } catch (ReflectiveOperationException e) {
                out = Linkage.keep(2, null, Linkage.failure(e));
            } catch (LinkageError e) {
                out = Linkage.keep(2, null, e);
            }
        }
        return (java.lang.invoke.MethodHandle) out.get();
    }

    private static java.lang.invoke.MethodType constructorImplType() {
        Class<?>[] ptypes = { Splitter$3.class, Splitter.class, CharSequence.class, CommonMatcher.class };
        return MethodType.methodType(void.class, ptypes);
    }

    /**
     * Works like invokeConstructor but uses cell 3. The (int) cast is needed so that invokeExact
     * sees the int return type.
     */
    private static int invokeSeparatorStart(Splitter$3$1 instance, int start) {
        Linkage out = Linkage.cells.get(3);

        if (out == null) {
            try {
                out = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "separatorStart", intSiteType(), separatorStartHandle(), 0), null);
            } catch (LinkageError e) {
                out = Linkage.keep(3, null, e);
            }
        }
        try {
            return (int) ((CallSite) out.get()).getTarget().invokeExact(instance, start);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Both separator call sites share this type. findSpecial turns intType's (int)int into
     * (Splitter$3$1,int)int, which Linkage.site then checks for equality.
     */
    private static java.lang.invoke.MethodType intSiteType() {
        Class<?>[] ptypes = { Splitter$3$1.class, int.class };
        return MethodType.methodType(int.class, ptypes);
    }

    private static java.lang.invoke.MethodHandle separatorStartHandle() {
        Linkage out = Linkage.cells.get(4);

        if (out == null) {
            try {
                out = Linkage.keep(4, MethodHandles.lookup().findSpecial(Splitter$3$1.class, "$$robo$$android_media_internal_guava_common_base_Splitter_3_1$separatorStart", intType(), Splitter$3$1.class), null);
            } catch (ReflectiveOperationException e) {
                out = Linkage.keep(4, null, Linkage.failure(e));
            } catch (LinkageError e) {
                out = Linkage.keep(4, null, e);
            }
        }
        return (java.lang.invoke.MethodHandle) out.get();
    }

    private static java.lang.invoke.MethodType intType() {
        Class<?>[] ptypes = { int.class };
        return MethodType.methodType(int.class, ptypes);
    }

    /**
     * The same pattern as invokeSeparatorStart, using cells 5 and 6.
     */
    private static int invokeSeparatorEnd(Splitter$3$1 instance, int separatorPosition) {
        Linkage out = Linkage.cells.get(5);

        if (out == null) {
            try {
                out = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "separatorEnd", intSiteType(), separatorEndHandle(), 0), null);
            } catch (LinkageError e) {
                out = Linkage.keep(5, null, e);
            }
        }
        try {
            return (int) ((CallSite) out.get()).getTarget().invokeExact(instance, separatorPosition);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static java.lang.invoke.MethodHandle separatorEndHandle() {
        Linkage out = Linkage.cells.get(6);

        if (out == null) {
            try {
                out = Linkage.keep(6, MethodHandles.lookup().findSpecial(Splitter$3$1.class, "$$robo$$android_media_internal_guava_common_base_Splitter_3_1$separatorEnd", intType(), Splitter$3$1.class), null);
            } catch (ReflectiveOperationException e) {
                out = Linkage.keep(6, null, Linkage.failure(e));
            } catch (LinkageError e) {
                out = Linkage.keep(6, null, e);
            }
        }
        return (java.lang.invoke.MethodHandle) out.get();
    }

    /**
     * Uses the three-argument bootstrapInit from cell 8, with no target handle and no trailing
     * int, because bootstrapInitType takes only lookup, name and type.
     */
    private static Object initializeData(Splitter$3$1 instance) {
        Linkage out = Linkage.cells.get(7);

        if (out == null) {
            try {
                out = Linkage.keep(7, Linkage.site(initHandle(), MethodHandles.lookup(), "initializing", initType()), null);
            } catch (LinkageError e) {
                out = Linkage.keep(7, null, e);
            }
        }
        try {
            return (Object) ((CallSite) out.get()).getTarget().invokeExact(instance);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static java.lang.invoke.MethodHandle initHandle() {
        Linkage out = Linkage.cells.get(8);

        if (out == null) {
            try {
                out = Linkage.keep(8, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", bootstrapInitType()), null);
            } catch (ReflectiveOperationException e) {
                out = Linkage.keep(8, null, Linkage.failure(e));
            } catch (LinkageError e) {
                out = Linkage.keep(8, null, e);
            }
        }
        return (java.lang.invoke.MethodHandle) out.get();
    }

    private static java.lang.invoke.MethodType bootstrapInitType() {
        Class<?>[] ptypes = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, ptypes);
    }

    private static java.lang.invoke.MethodType initType() {
        Class<?>[] ptypes = { Splitter$3$1.class };
        return MethodType.methodType(Object.class, ptypes);
    }

    /** Lazily linked call sites and method handles, each kept once in its own cell. */
    private static final class Linkage {
        /**
         * Nine slots, numbered 0 to 8, with each slot used by exactly one method above. A slot
         * stays null until it is first linked.
         */
        final static java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells = new java.util.concurrent.atomic.AtomicReferenceArray<>(9);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet lets the first stored value win. A thread that loses a race gets the
         * winner's cell back rather than its own, so every caller sees one value per slot.
         */
        static Linkage keep(int slot, Object value, LinkageError error) {
            cells.compareAndSet(slot, null, new Linkage(value, error));
            return cells.get(slot);
        }

        /**
         * Rethrows the cached error on each call, so a failed link fails the same way every time.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * The bootstrap result must be a CallSite whose target type equals args[2], the requested
         * MethodType. Otherwise invokeExact at the call would fail later and less clearly.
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
         * A cause that is already a LinkageError is returned as is. Otherwise the exception type
         * picks the error: IllegalAccessException gives IllegalAccessError, NoSuchMethodException
         * gives NoSuchMethodError, NoSuchFieldException gives NoSuchFieldError, and anything else
         * gives IncompatibleClassChangeError. For example, a cause-less NoSuchMethodException
         * becomes a NoSuchMethodError whose cause is that exception.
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
