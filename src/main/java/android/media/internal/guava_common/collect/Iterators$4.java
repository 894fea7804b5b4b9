/*
 * Splits another iterator's elements into consecutive unmodifiable lists of size elements each,
 * either padding the last list with nulls or shortening it, depending on pad. The public
 * constructor, hasNext and next only call static site methods. Each of these links a call site
 * once through Robolectric's InvokeDynamicSupport bootstrap, which is given a handle to the
 * private $$robo$$ body holding the logic. Cached call sites, handles and any linkage error are
 * kept in the shared Linkage$ cells, nine in all, so linking happens at most once per site for
 * every instance of the class.
 */
package android.media.internal.guava_common.collect;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

/**
 * An iterator that splits the elements of another iterator into unmodifiable
 * lists of a fixed size. The last list is either padded with nulls or cut
 * short, depending on {@code pad}.
 */
public class Iterators$4 extends UnmodifiableIterator implements ShadowedObject {
    /**
     * The object produced by the "initializing" call site, stored by $$robo$init and returned by
     * $$robo$getData.
     */
    public Object __robo_data__;
    /**
     * The source iterator, read directly and not copied. Each next call advances it by up to size
     * elements.
     */
    Iterator iterator;
    /**
     * The number of slots in each chunk and the length of the array allocated on every next call.
     * A negative value makes next throw NegativeArraySizeException.
     */
    int size;
    /**
     * When true, a short final chunk keeps its trailing null slots. When false, it is cut down to
     * the elements actually read.
     */
    boolean pad;

    /**
     * This body is empty, so the constructor hook only gives the call site a target. The fields
     * are assigned in the Java constructor before the hook runs.
     */
    private void $$robo$$android_media_internal_guava_common_collect_Iterators_4$__constructor__(Iterator iterator,
            int size, boolean pad) {}

    private final boolean $$robo$$android_media_internal_guava_common_collect_Iterators_4$hasNext() {
        // A chunk is available exactly when the source has at least one more element. For example,
        // a source with one element left still yields one last chunk.
        return iterator.hasNext();
    }

    private final List $$robo$$android_media_internal_guava_common_collect_Iterators_4$next() {
        // The check goes through the public hasNext and its call site. With an exhausted source it
        // throws NoSuchElementException before any array is allocated.
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        Object[] array = new Object[size];
        int i = 0;
        // Copies elements until the array is full or the source runs out. Afterwards i is the
        // count actually read, from 1 up to size once hasNext has passed.
        while (i < size && iterator.hasNext()) {
            array[i++] = iterator.next();
        }
        // Slots from i onward hold null, and these are what a padded final chunk shows.
        for (int j = i; j < size; j++) {
            array[j] = null;
        }
        // The unmodifiable list is a view over the array, which is never exposed elsewhere, so the
        // chunk cannot be changed.
        List list = Collections.unmodifiableList(Arrays.asList(array));
        // With size 3 and five source elements, the first call reads a, b and c, so i is 3 and the
        // full list is returned. The second call reads d and e, so i is 2. With pad false it
        // returns subList(0, 2), giving [d, e]. With pad true it returns [d, e, null]. A subList
        // of an unmodifiable list is itself unmodifiable.
        return (pad || i == size) ? list : list.subList(0, i);
    }

    /**
     * A private entry point that forwards all three constructor arguments to the $$robo$$ body.
     */
    private void __constructor__(Iterator iterator, int size, boolean pad) {
        $$robo$$android_media_internal_guava_common_collect_Iterators_4$__constructor__(iterator, size, pad);
    }

    Iterators$4(Iterator iterator, int size, boolean pad) {
        super();
        // The three fields are set before $$robo$init and site$0 run, so any body reached through
        // the hooks already sees the source, size and pad.
        this.iterator = iterator;
        this.size = size;
        this.pad = pad;
        $$robo$init();
        // Runs the (empty) constructor body through call site 0, passing the instance and all
        // three arguments.
        site$0(this, iterator, size, pad);
    }

    @Override
    public boolean hasNext() {
        return site$1(this);
    }

    @Override
    public List next() {
        return site$2(this);
    }

    /**
     * Leaves iterator null, size 0 and pad false, and does not run the constructor hook.
     */
    public Iterators$4() {
        $$robo$init();
    }

    @Override
    protected void $$robo$init() {
        // Only the first call reaches call site 3's partner, the init site. A repeated call keeps
        // the stored object.
        if (__robo_data__ == null) {
            __robo_data__ = site$3(this);
        }
    }

    @Override
    public Object $$robo$getData() {
        return __robo_data__;
    }

    private static void site$0(Iterators$4 p0, Iterator p1, int p2, boolean p3) {
        // Cell 0 is the constructor site. The other cells follow the same numbering in every site
        // and handle method: 1 bootstrap, 2 constructor body, 3 hasNext site, 4 hasNext body, 5
        // next site, 6 next body, 7 init site, 8 bootstrapInit.
        Linkage$ linked = Linkage$.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage$.keep(0,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "__constructor__", type$1(), handle$1(), 0),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(0, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2, p3);
        } catch (Throwable thrown) {
            // Any throwable from the target, checked or not, propagates unchanged through pass.
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodHandle handle$0() {
        // A single bootstrap handle is shared by the constructor, hasNext and next sites. A failed
        // lookup is cached as a LinkageError and rethrown on every later use.
        Linkage$ linked = Linkage$.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage$.keep(1,
                        MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", type$0()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage$.keep(1, null, Linkage$.failure(error));
            } catch (LinkageError error) {
                linked = Linkage$.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType type$0() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class,
                int.class};
        // The parameter list mirrors the arguments given to Linkage$.site: lookup, name, call
        // type, body handle and the trailing int 0.
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType type$1() {
        // The receiver comes first because the call site target takes the instance as an ordinary
        // leading argument.
        Class<?>[] parameters = {Iterators$4.class, Iterator.class, int.class, boolean.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static MethodHandle handle$1() {
        Linkage$ linked = Linkage$.cells.get(2);
        if (linked == null) {
            try {
                // findSpecial with Iterators$4 as the special caller binds this exact private
                // method. The returned handle gains the receiver as its first parameter.
                linked = Linkage$.keep(2,
                        MethodHandles.lookup()
                        .findSpecial(Iterators$4.class,
                        "$$robo$$android_media_internal_guava_common_collect_Iterators_4$__constructor__", type$2(),
                        Iterators$4.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage$.keep(2, null, Linkage$.failure(error));
            } catch (LinkageError error) {
                linked = Linkage$.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType type$2() {
        // Leaves out the receiver, which findSpecial adds, so the bound handle has the type given
        // by type$1.
        Class<?>[] parameters = {Iterator.class, int.class, boolean.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static boolean site$1(Iterators$4 p0) {
        Linkage$ linked = Linkage$.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage$.keep(3,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "hasNext", type$3(), handle$2(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(3, null, error);
            }
        }
        try {
            // The result is cast to boolean so the call's static type matches the site type
            // (Iterators$4)boolean, which invokeExact requires.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$3() {
        Class<?>[] parameters = {Iterators$4.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    private static MethodHandle handle$2() {
        Linkage$ linked = Linkage$.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage$.keep(4,
                        MethodHandles.lookup()
                        .findSpecial(Iterators$4.class,
                        "$$robo$$android_media_internal_guava_common_collect_Iterators_4$hasNext", type$4(),
                        Iterators$4.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage$.keep(4, null, Linkage$.failure(error));
            } catch (LinkageError error) {
                linked = Linkage$.keep(4, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType type$4() {
        Class<?>[] parameters = {};
        return MethodType.methodType(boolean.class, parameters);
    }

    private static List site$2(Iterators$4 p0) {
        Linkage$ linked = Linkage$.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage$.keep(5,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "next", type$5(), handle$3(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(5, null, error);
            }
        }
        try {
            // Cast to List because the site type from type$5 returns List. A different static
            // return type would not match under invokeExact.
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$5() {
        Class<?>[] parameters = {Iterators$4.class};
        return MethodType.methodType(List.class, parameters);
    }

    private static MethodHandle handle$3() {
        Linkage$ linked = Linkage$.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage$.keep(6,
                        MethodHandles.lookup()
                        .findSpecial(Iterators$4.class,
                        "$$robo$$android_media_internal_guava_common_collect_Iterators_4$next", type$6(),
                        Iterators$4.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage$.keep(6, null, Linkage$.failure(error));
            } catch (LinkageError error) {
                linked = Linkage$.keep(6, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType type$6() {
        Class<?>[] parameters = {};
        // With the receiver added by findSpecial, this becomes (Iterators$4)List, the same type as
        // type$5.
        return MethodType.methodType(List.class, parameters);
    }

    private static Object site$3(Iterators$4 p0) {
        Linkage$ linked = Linkage$.cells.get(7);
        if (linked == null) {
            try {
                // The init site is linked with bootstrapInit and only three arguments. Its target
                // maps the instance to the data object.
                linked = Linkage$.keep(7, Linkage$.site(handle$4(), MethodHandles.lookup(), "initializing", type$8()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(7, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodHandle handle$4() {
        Linkage$ linked = Linkage$.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage$.keep(8,
                        MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", type$7()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage$.keep(8, null, Linkage$.failure(error));
            } catch (LinkageError error) {
                linked = Linkage$.keep(8, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType type$7() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType type$8() {
        Class<?>[] parameters = {Iterators$4.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /** Lazily linked call sites and method handles, kept per cell together with any linkage failure. */
    private static final class Linkage$ {
        /**
         * One slot per fixed cell number. A slot is filled on its first link attempt, whether that
         * attempt succeeds or fails.
         */
        static final AtomicReferenceArray<Linkage$> cells = new AtomicReferenceArray<>(9);
        final Object value;
        final LinkageError error;

        Linkage$(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage$ keep(int cell, Object value, LinkageError error) {
            // If another thread stored this cell first, compareAndSet leaves that entry in place
            // and the stored winner is returned. All callers therefore share one result.
            cells.compareAndSet(cell, null, new Linkage$(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A cached failure is thrown again each time get is called. The value is returned only
            // for successful links.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // The arguments are passed positionally to the bootstrap, so their order must
                // match type$0 or type$7.
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // The site target must have exactly the requested MethodType from arguments[2].
                // Any mismatch fails here with WrongMethodTypeException, which is then rethrown as
                // an Error.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                // Only non-Error throwables are wrapped. The checks above throw an Error and a
                // RuntimeException, so only the ClassCastException is wrapped in
                // BootstrapMethodError.
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // A bootstrap that does not take a Lookup first, or takes fewer than two
                // parameters, is rejected before it is invoked.
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // The identity handle on the class in arguments[2] returns the bootstrap's result
                // as that type. invoke applies any needed conversion or throws if none fits.
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is passed through as it is, with no new error created.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // Defaults to IncompatibleClassChangeError and is then narrowed. For example, an
            // IllegalAccessException from findSpecial becomes an IllegalAccessError with the same
            // message.
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // Keeps the underlying cause if there is one, otherwise the reflective exception
            // itself, so the original failure stays in the chain.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /** Rethrows any throwable without the compiler requiring it to be declared. */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // The cast to the type parameter is unchecked, so any throwable leaves as it is. The
            // declared RuntimeException return lets callers write throw pass(...).
            throw (T) thrown;
        }
    }
}
