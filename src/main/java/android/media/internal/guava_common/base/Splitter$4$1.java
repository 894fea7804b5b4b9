/*
 * Iterates a character sequence in fixed-size pieces for the strategy that created it: each
 * separator sits outer.length characters past the current start and takes up no characters. The
 * public separatorStart, separatorEnd and constructor, and $$robo$init, do no work themselves.
 * Each forwards through a static helper that lazily builds a CallSite with a bootstrap method from
 * Robolectric's InvokeDynamicSupport, handing it the matching private $$robo$$ method as a handle,
 * and then invokes the site's target. Call sites, handles and link errors are cached per class in
 * Linkage.cells, and only the first result stored for each slot is ever used. Construction runs
 * super, stores outer, fills __robo_data__, then runs the constructor site.
 */
package android.media.internal.guava_common.base;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class Splitter$4$1 extends Splitter.SplittingIterator implements ShadowedObject {
    /**
     * The strategy that created this iterator; its length sets the piece size. The no-argument
     * constructor leaves it null.
     */
    Splitter$4 outer;
    /**
     * Per-instance data from the initializing call site; it stays null until $$robo$init runs.
     */
    public Object __robo_data__;

    /**
     * Places the next separator outer.length characters after start, or returns -1 when that point
     * is not before the end of toSplit. Example with outer.length 3 and an 8-character toSplit:
     * start 0 gives 3, start 3 gives 6, and start 6 gives 9, which is not below 8, so the result
     * is -1.
     */
    private final int $$robo$$android_media_internal_guava_common_base_Splitter_4_1$separatorStart(int start) {
        int length = start + this.outer.length;
        if (length < this.toSplit.length()) {
            return length;
        }
        return -1;
    }

    /**
     * Returns its argument, so each separator is zero-width and ends where it starts.
     */
    private final int $$robo$$android_media_internal_guava_common_base_Splitter_4_1$separatorEnd(int separatorPosition) {
        return separatorPosition;
    }

    /**
     * Forwards to the $$robo$$ constructor body, which is empty.
     */
    private void __constructor__(Splitter$4 strategy, Splitter splitter, CharSequence charSequence) {
        $$robo$$android_media_internal_guava_common_base_Splitter_4_1$__constructor__(strategy, splitter, charSequence);
    }

    /**
     * outer is stored before $$robo$init and the constructor call site run, so any dispatched code
     * that receives this instance already sees the strategy.
     */
    Splitter$4$1(Splitter$4 strategy, Splitter splitter, CharSequence charSequence) {
        super(splitter, charSequence);
        this.outer = strategy;
        $$robo$init();
        callConstructor(this, strategy, splitter, charSequence);
    }

    @Override
    public int separatorStart(int start) {
        // Goes through the cached call site rather than the private body, so the target installed
        // by the bootstrap decides the result.
        return callSeparatorStart(this, start);
    }

    @Override
    public int separatorEnd(int separatorPosition) {
        return callSeparatorEnd(this, separatorPosition);
    }

    /**
     * Runs only the data initialization and leaves outer null.
     */
    public Splitter$4$1() {
        $$robo$init();
    }

    @Override
    protected void $$robo$init() {
        // Both constructors call this, and the null check limits initialization to one run per
        // instance.
        if (this.__robo_data__ == null) {
            this.__robo_data__ = callInitializing(this);
        }
    }

    @Override
    public Object $$robo$getData() {
        return this.__robo_data__;
    }

    /**
     * Empty body, reached through the handle cached in cell 2.
     */
    private void $$robo$$android_media_internal_guava_common_base_Splitter_4_1$__constructor__(Splitter$4 strategy, Splitter splitter, CharSequence charSequence) {
    }

    /**
     * Cell 0 caches the constructor site. A LinkageError raised while building it is stored in the
     * cell, so later constructions rethrow it instead of linking again. This covers a cached error
     * rethrown by bootstrapHandle or constructorHandle and a BootstrapMethodError from site.
     */
    private static void callConstructor(Splitter$4$1 self, Splitter$4 strategy, Splitter splitter, CharSequence sequence) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorSiteType(), constructorHandle(), 0),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        // invokeExact needs the static argument and return types here to match constructorSiteType
        // exactly, or it throws WrongMethodTypeException.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(self, strategy, splitter, sequence);
        } catch (Throwable thrown) {
            // pass rethrows whatever the target threw, checked or not, without wrapping it.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 holds InvokeDynamicSupport.bootstrap. A failed lookup is turned into a LinkageError
     * by failure and cached, so each later call rethrows it from get.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Bootstrap signature is lookup, name, site type, implementation handle and an int, returning
     * a CallSite; site passes 0 as the int.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class,
                int.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * The receiver comes first, matching the type findSpecial gives to the private constructor
     * body.
     */
    private static MethodType constructorSiteType() {
        Class<?>[] parameters = {Splitter$4$1.class, Splitter$4.class, Splitter.class, CharSequence.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * findSpecial with this class as caller binds the private method without virtual dispatch and
     * prepends the receiver, giving (Splitter$4$1, Splitter$4, Splitter, CharSequence)void.
     */
    private static MethodHandle constructorHandle() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2,
                        MethodHandles.lookup()
                        .findSpecial(Splitter$4$1.class,
                        "$$robo$$android_media_internal_guava_common_base_Splitter_4_1$__constructor__", constructorType(),
                        Splitter$4$1.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(2, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType constructorType() {
        Class<?>[] parameters = {Splitter$4.class, Splitter.class, CharSequence.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Follows the same pattern with cells 3 and 4. The (int) cast makes invokeExact expect
     * (Splitter$4$1, int)int, which matches separatorSiteType.
     */
    private static int callSeparatorStart(Splitter$4$1 self, int start) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "separatorStart", separatorSiteType(), separatorStartHandle(), 0),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(self, start);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by the separatorStart and separatorEnd sites, since both take the receiver and an int
     * and return an int.
     */
    private static MethodType separatorSiteType() {
        Class<?>[] parameters = {Splitter$4$1.class, int.class};
        return MethodType.methodType(int.class, parameters);
    }

    private static MethodHandle separatorStartHandle() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4,
                        MethodHandles.lookup()
                        .findSpecial(Splitter$4$1.class,
                        "$$robo$$android_media_internal_guava_common_base_Splitter_4_1$separatorStart", separatorType(),
                        Splitter$4$1.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(4, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType separatorType() {
        Class<?>[] parameters = {int.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Cells 5 and 6 hold the separatorEnd site and the handle for its private body.
     */
    private static int callSeparatorEnd(Splitter$4$1 self, int separatorPosition) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "separatorEnd", separatorSiteType(), separatorEndHandle(), 0),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(self, separatorPosition);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle separatorEndHandle() {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6,
                        MethodHandles.lookup()
                        .findSpecial(Splitter$4$1.class,
                        "$$robo$$android_media_internal_guava_common_base_Splitter_4_1$separatorEnd", separatorType(),
                        Splitter$4$1.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(6, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Cell 7 caches the initializing site. It is built from the three-argument bootstrapInit in
     * cell 8 and gets no implementation handle. Its result becomes __robo_data__.
     */
    private static Object callInitializing(Splitter$4$1 self) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapInitHandle(), MethodHandles.lookup(), "initializing", initializingType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(self);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapInitHandle() {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8,
                        MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", bootstrapInitType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(8, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapInitType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType initializingType() {
        Class<?>[] parameters = {Splitter$4$1.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /** Lazily links and caches the call sites and handles used for Robolectric dispatch. */
    private static final class Linkage {
        /**
         * Has one slot per cached item, indices 0 to 8 as used above. Each slot stays null until
         * its first link attempt ends.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(9);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps only the first entry stored, and every racing caller reads back that
         * one, so all threads share one call site per slot.
         */
        static Linkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        /**
         * Rethrows a cached LinkageError on every use, so a failed link fails the same way each
         * time.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * args are lookup, name, site type and extra bootstrap arguments. The result must be a
         * CallSite whose target type equals args[2]. Any non-Error throwable is wrapped in
         * BootstrapMethodError, which callers cache as a LinkageError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = (Object) bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error err) {
                throw err;
            } catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        /**
         * Needs a bootstrap whose first of at least two parameters is a Lookup, then casts its
         * result to the class in args[2] through an identity handle.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error err) {
                throw err;
            } catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        /**
         * Maps a reflective lookup failure to a LinkageError: NoSuchMethodException becomes
         * NoSuchMethodError, and IllegalAccessException becomes IllegalAccessError. Other failures
         * become IncompatibleClassChangeError, and a LinkageError that is already the cause is
         * returned as is.
         */
        static LinkageError failure(ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError) cause.getCause();
            }
            LinkageError result = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
                result = new IllegalAccessError(cause.getMessage());
            }
            if (cause instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(cause.getMessage());
            }
            if (cause instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(cause.getMessage());
            }
            // Uses the inner cause if there is one, otherwise the reflective exception itself.
            result.initCause(cause.getCause() == null ? cause : cause.getCause());
            return result;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable ex) throws T {
            throw (T) ex;
        }
    }
}
