/*
 * Fixed-length splitting strategy that keeps the piece size in length. When asked for an iterator
 * it creates a Splitter$4$1 bound to itself, which reads that length to place separators. The
 * public constructor and iterator, and $$robo$init, forward through static helpers that lazily
 * build a CallSite via InvokeDynamicSupport's bootstrap methods, passing the matching private
 * $$robo$$ method as a handle, and then invoke its target. Sites, handles and link errors are
 * cached per class in Linkage.cells, and only the first result stored for each slot is used.
 * Construction stores length, fills __robo_data__, then runs the constructor site.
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

public class Splitter$4 implements Splitter.Strategy, ShadowedObject {
    /**
     * Piece size read by Splitter$4$1.separatorStart; it is 0 in an instance built by the
     * no-argument constructor.
     */
    int length;
    public Object __robo_data__;

    /**
     * Each call builds a new iterator tied to this strategy, so iterators over different inputs
     * share only length.
     */
    private final Splitter.SplittingIterator $$robo$$android_media_internal_guava_common_base_Splitter_4$iterator(Splitter splitter, CharSequence charSequence) {
        return new Splitter$4$1(this, splitter, charSequence);
    }

    private void __constructor__(int length) {
        $$robo$$android_media_internal_guava_common_base_Splitter_4$__constructor__(length);
    }

    /**
     * length is stored before $$robo$init and the constructor call site run, so dispatched code
     * receiving this instance sees it set.
     */
    Splitter$4(int length) {
        this.length = length;
        $$robo$init();
        callConstructor(this, length);
    }

    @Override
    public Splitter.SplittingIterator iterator(Splitter splitter, CharSequence charSequence) {
        // Goes through the cached iterator call site, so the target installed by the bootstrap
        // decides which iterator comes back.
        return callIterator(this, splitter, charSequence);
    }

    public Splitter$4() {
        $$robo$init();
    }

    /**
     * Both constructors call this, and the null check sets __robo_data__ only once per instance.
     */
    protected void $$robo$init() {
        if (this.__robo_data__ == null) {
            this.__robo_data__ = callInitializing(this);
        }
    }

    public Object $$robo$getData() {
        return this.__robo_data__;
    }

    /**
     * Empty body, reached through the handle in cell 2.
     */
    private void $$robo$$android_media_internal_guava_common_base_Splitter_4$__constructor__(int length) {
    }

    /**
     * Cell 0 caches the constructor site. A LinkageError from building it is cached, so later
     * constructions rethrow it rather than link again. The error may come from bootstrapHandle or
     * constructorHandle, or be a BootstrapMethodError from site.
     */
    private static void callConstructor(Splitter$4 self, int length) {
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
        // invokeExact needs the static types here to match constructorSiteType, (Splitter$4,
        // int)void, exactly.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(self, length);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 holds InvokeDynamicSupport.bootstrap; a failed lookup becomes a LinkageError via
     * failure and is cached.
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

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class,
                int.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * The receiver comes first, matching the type findSpecial gives the private constructor body.
     */
    private static MethodType constructorSiteType() {
        Class<?>[] parameters = {Splitter$4.class, int.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * findSpecial with this class as caller binds the private method directly and prepends the
     * receiver, giving (Splitter$4, int)void.
     */
    private static MethodHandle constructorHandle() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2,
                        MethodHandles.lookup()
                        .findSpecial(Splitter$4.class,
                        "$$robo$$android_media_internal_guava_common_base_Splitter_4$__constructor__", constructorType(),
                        Splitter$4.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(2, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType constructorType() {
        Class<?>[] parameters = {int.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cells 3 and 4 hold the iterator site and its private body handle. The cast fixes
     * invokeExact's return type to SplittingIterator so it matches iteratorSiteType.
     */
    private static Splitter.SplittingIterator callIterator(Splitter$4 self, Splitter splitter, CharSequence sequence) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "iterator", iteratorSiteType(), iteratorHandle(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (Splitter.SplittingIterator) ((CallSite) linked.get()).getTarget().invokeExact(self, splitter, sequence);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType iteratorSiteType() {
        Class<?>[] parameters = {Splitter$4.class, Splitter.class, CharSequence.class};
        return MethodType.methodType(Splitter.SplittingIterator.class, parameters);
    }

    private static MethodHandle iteratorHandle() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4,
                        MethodHandles.lookup()
                        .findSpecial(Splitter$4.class,
                        "$$robo$$android_media_internal_guava_common_base_Splitter_4$iterator", iteratorType(),
                        Splitter$4.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(4, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType iteratorType() {
        Class<?>[] parameters = {Splitter.class, CharSequence.class};
        return MethodType.methodType(Splitter.SplittingIterator.class, parameters);
    }

    /**
     * Cell 5 caches the initializing site, built from the three-argument bootstrapInit in cell 6;
     * its result becomes __robo_data__.
     */
    private static Object callInitializing(Splitter$4 self) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapInitHandle(), MethodHandles.lookup(), "initializing", initializingType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(self);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapInitHandle() {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6,
                        MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", bootstrapInitType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(6, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapInitType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType initializingType() {
        Class<?>[] parameters = {Splitter$4.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /** Lazily links and caches the call sites and handles used for Robolectric dispatch. */
    private static final class Linkage {
        /**
         * Has seven slots, indices 0 to 6 as used above. Each stays null until its first link
         * attempt ends.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps only the first stored entry, and every racing caller reads back that
         * one, so all threads share one call site per slot.
         */
        static Linkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        /**
         * A cached error is rethrown on each use rather than retried.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Checks that the bootstrap result is a CallSite whose target type equals the site type in
         * args[2]. Non-Error throwables become BootstrapMethodError, a LinkageError that callers
         * cache.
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
         * Needs a bootstrap with at least two parameters and a Lookup first, and casts its result
         * to the class in args[2] through an identity handle.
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
         * Turns a reflective lookup failure into the matching LinkageError subtype, falling back
         * to IncompatibleClassChangeError, unless its cause already is a LinkageError. Example: a
         * NoSuchMethodException with no cause becomes a NoSuchMethodError whose cause is that
         * exception.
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
            result.initCause(cause.getCause() == null ? cause : cause.getCause());
            return result;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable ex) throws T {
            throw (T) ex;
        }
    }
}
