/*
 * Serves as the entry-level predicate of a FilteredMultiset: an entry passes when the enclosing
 * multiset's predicate accepts the entry's element, so the count takes no part. apply(Object)
 * casts to Multiset.Entry and goes through a call site whose target is the private $$robo$$ apply
 * body. That site, the constructor-body site and the per-instance data site are each linked once
 * on first use through Robolectric's InvokeDynamicSupport. They are cached, failures included, in
 * a static Linkage cell array. The body reads the predicate from this$0, so this$0 must be set
 * before apply runs.
 */
package android.media.internal.guava_common.collect;

import android.media.internal.guava_common.base.Predicate;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class Multisets$FilteredMultiset$1 implements Predicate, ShadowedObject {
    /**
     * Holds the value from the "initializing" site, set in $$robo$init and returned by
     * $$robo$getData.
     */
    public Object __robo_data__;
    /**
     * Enclosing multiset whose predicate field is read on every apply call.
     */
    Multisets.FilteredMultiset this$0;

    /**
     * this$0 is stored first, then the per-instance data, then the empty constructor body is
     * dispatched through site 0.
     */
    Multisets$FilteredMultiset$1(Multisets.FilteredMultiset multiset) {
        this.this$0 = multiset;
        $$robo$init();
        site$0(this, multiset);
    }

    private void $$robo$$android_media_internal_guava_common_collect_Multisets_FilteredMultiset_1$__constructor__(Multisets.FilteredMultiset multiset) {
    }

    public boolean apply(Multiset.Entry entry) {
        // Goes through the call site in cell 3, whose target comes from cell 4 and is the private
        // apply body below.
        return site$1(this, entry);
    }

    private final boolean $$robo$$android_media_internal_guava_common_collect_Multisets_FilteredMultiset_1$apply(Multiset.Entry entry) {
        // Only the element is tested, so two entries for the same element with different counts
        // get the same answer.
        return ((Predicate) this.this$0.predicate).apply(entry.getElement());
    }

    private void __constructor__(Multisets.FilteredMultiset multiset) {
        $$robo$$android_media_internal_guava_common_collect_Multisets_FilteredMultiset_1$__constructor__(multiset);
    }

    @Override
    public boolean apply(Object obj) {
        // Bridge for Predicate.apply(Object); a non-entry argument fails the cast with
        // ClassCastException before site$1 is reached.
        return apply((Multiset.Entry) obj);
    }

    /**
     * Sets up only __robo_data__; this$0 stays null on this path.
     */
    public Multisets$FilteredMultiset$1() {
        $$robo$init();
    }

    protected void $$robo$init() {
        // The null check keeps the first value if this runs again.
        if (__robo_data__ == null) {
            __robo_data__ = site$2(this);
        }
    }

    public Object $$robo$getData() {
        return __robo_data__;
    }

    /**
     * Links the constructor-body site in cell 0 with the lookup, the name "__constructor__", the
     * type (Multisets$FilteredMultiset$1, Multisets.FilteredMultiset)void, the body handle from
     * cell 2 and an int 0.
     */
    private static void site$0(Multisets$FilteredMultiset$1 p0, Multisets.FilteredMultiset p1) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0,
                        Linkage.site(handle$0(), MethodHandles.lookup(), "__constructor__", type$1(), handle$1(), 0),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            // Whatever the target throws, checked or not, leaves unwrapped through pass.
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle handle$0() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", type$0()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType type$0() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class,
                int.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType type$1() {
        Class<?>[] parameters = {Multisets$FilteredMultiset$1.class, Multisets.FilteredMultiset.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * findSpecial prepends the receiver. The (FilteredMultiset)void of type$2 becomes
     * (Multisets$FilteredMultiset$1, FilteredMultiset)void, which equals type$1 and so passes the
     * type check in Linkage.site.
     */
    private static MethodHandle handle$1() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2,
                        MethodHandles.lookup()
                        .findSpecial(Multisets$FilteredMultiset$1.class,
                        "$$robo$$android_media_internal_guava_common_collect_Multisets_FilteredMultiset_1$__constructor__",
                        type$2(), Multisets$FilteredMultiset$1.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(2, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType type$2() {
        Class<?>[] parameters = {Multisets.FilteredMultiset.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Same linking pattern for "apply" over cells 3 and 4. Once a LinkageError is cached in cell
     * 3, every later apply call rethrows it without relinking.
     */
    private static boolean site$1(Multisets$FilteredMultiset$1 p0, Multiset.Entry p1) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3,
                        Linkage.site(handle$0(), MethodHandles.lookup(), "apply", type$3(), handle$2(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            // The (boolean) cast makes the invokeExact call type end in boolean, matching type$3
            // exactly as invokeExact demands.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$3() {
        Class<?>[] parameters = {Multisets$FilteredMultiset$1.class, Multiset.Entry.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    private static MethodHandle handle$2() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4,
                        MethodHandles.lookup()
                        .findSpecial(Multisets$FilteredMultiset$1.class,
                        "$$robo$$android_media_internal_guava_common_collect_Multisets_FilteredMultiset_1$apply",
                        type$4(), Multisets$FilteredMultiset$1.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(4, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType type$4() {
        Class<?>[] parameters = {Multiset.Entry.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Uses bootstrapInit from cell 6, whose three-parameter type$5 takes no target handle or int,
     * unlike the bootstrap in cell 1.
     */
    private static Object site$2(Multisets$FilteredMultiset$1 p0) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(handle$3(), MethodHandles.lookup(), "initializing", type$6()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle handle$3() {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6,
                        MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", type$5()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(6, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType type$5() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType type$6() {
        Class<?>[] parameters = {Multisets$FilteredMultiset$1.class};
        return MethodType.methodType(Object.class, parameters);
    }

    // Lazily linked call sites and method handles, one cell per linked value.
    private static final class Linkage {
        /**
         * Slots: 0 constructor site, 1 bootstrap, 2 constructor body, 3 apply site, 4 apply body,
         * 5 init site, 6 bootstrapInit. Being static, each slot is linked once for all instances.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);
        final LinkageError error;
        final Object value;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Only a null slot is written, so racing threads both read back the single Linkage that
         * landed first; a losing thread's result is dropped.
         */
        static Linkage keep(int i, Object value, LinkageError error) {
            cells.compareAndSet(i, null, new Linkage(value, error));
            return cells.get(i);
        }

        /**
         * Gives the linked value or throws the cached error, the same error object on every call.
         */
        Object get() {
            if (this.error == null) {
                return this.value;
            }
            throw this.error;
        }

        /**
         * The bootstrap result must be a CallSite whose target type equals arguments[2], the
         * expected type. Errors pass as they are, and any other throwable, including the two
         * thrown here, becomes a BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective lookup failure to the JVM error of the same kind:
         * IllegalAccessException to IllegalAccessError, NoSuchMethodException to
         * NoSuchMethodError, NoSuchFieldException to NoSuchFieldError, anything else to
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            IncompatibleClassChangeError err;
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            if (e instanceof IllegalAccessException) {
                err = new IllegalAccessError(e.getMessage());
            } else {
                err = new IncompatibleClassChangeError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                err = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                err = new NoSuchFieldError(e.getMessage());
            }
            // Example: a NoSuchFieldException with no cause yields a NoSuchFieldError whose cause
            // is that exception; with a cause, the cause is kept instead.
            err.initCause(e.getCause() == null ? e : e.getCause());
            return err;
        }

        // Rethrows any throwable without declaring it as checked.
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // Declared to return RuntimeException only so callers can write throw
            // Linkage.pass(...); it always throws.
            throw (T) thrown;
        }
    }
}
