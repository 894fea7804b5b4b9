/*
 * Wraps an iterator so that at most limitSize elements are returned, and routes each Iterator call
 * through a dynamically linked call site before it reaches the private method that holds the real
 * logic. Each public method (hasNext, next, remove) and the two-argument constructor passes the
 * receiver to a static invoke helper. That helper lazily builds a CallSite from the
 * InvokeDynamicSupport bootstrap and a findSpecial handle to the matching private method, then
 * calls its target. Resolved handles, call sites and linkage failures are cached once per slot in
 * the shared Linkage.cells array, so later calls reuse the first result, including a cached error.
 */
package android.media.internal.guava_common.collect;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

/**
 * Iterator over at most {@code limitSize} elements of the wrapped {@code iterator}.
 *
 * <p>{@code remove()} is delegated to the wrapped iterator.
 */
public class Iterators$7 implements Iterator, ShadowedObject {
    /**
     * Number of elements already returned by next; it starts at 0 and only grows while below
     * limitSize, and remove does not lower it, so removed elements still count toward the limit.
     */
    private int count;
    /**
     * Maximum number of elements to return; zero or a negative value makes hasNext false from the
     * start without ever asking the wrapped iterator.
     */
    int limitSize;
    Iterator iterator;
    /**
     * Per-instance data returned by the initializing call site, assigned at most once by
     * $$robo$init.
     */
    public Object __robo_data__;

    /**
     * Empty target body reached through invokeConstructor; the constructor has already assigned
     * the fields before this runs.
     */
    private void $$robo$$android_media_internal_guava_common_collect_Iterators_7$__constructor__(int i, Iterator it) {
    }

    private final boolean $$robo$$android_media_internal_guava_common_collect_Iterators_7$hasNext() {
        // Checks the limit first, so once count reaches limitSize the wrapped iterator is not
        // queried; with limitSize 2 over a five-element source, the third call returns false
        // although the source has more.
        return count < limitSize && iterator.hasNext();
    }

    @ParametricNullness
    private final Object $$robo$$android_media_internal_guava_common_collect_Iterators_7$next() {
        // Goes through the public hasNext, so the check itself also passes through the linked call
        // site rather than calling the private body directly.
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // Counts the element before fetching it; with limitSize 3 the third call raises count to 3
        // and any further call throws NoSuchElementException.
        count++;
        return iterator.next();
    }

    private final void $$robo$$android_media_internal_guava_common_collect_Iterators_7$remove() {
        // Removes from the wrapped source without touching count; with limitSize 2, the sequence
        // next, remove, next leaves hasNext false.
        iterator.remove();
    }

    private void __constructor__(int i, Iterator it) {
        $$robo$$android_media_internal_guava_common_collect_Iterators_7$__constructor__(i, it);
    }

    Iterators$7(int i, Iterator it) {
        // The fields are set before $$robo$init and the dispatched constructor body, so they are
        // already in place when those call sites run.
        this.limitSize = i;
        this.iterator = it;
        $$robo$init();
        invokeConstructor(this, i, it);
    }

    @Override // java.util.Iterator
    public boolean hasNext() {
        // Dispatches through call site slot 3, whose target is the private hasNext holding the
        // limit check.
        return invokeHasNext(this);
    }

    @Override // java.util.Iterator
    @ParametricNullness
    public Object next() {
        return invokeNext(this);
    }

    @Override // java.util.Iterator
    public void remove() {
        invokeRemove(this);
    }

    /**
     * Leaves limitSize at 0, so hasNext returns false from the limit check alone and next throws
     * NoSuchElementException.
     */
    public Iterators$7() {
        $$robo$init();
    }

    protected void $$robo$init() {
        // Runs the initializing call site only while no data is stored, so repeated calls keep the
        // first result.
        if (__robo_data__ == null) {
            __robo_data__ = invokeInitializing(this);
        }
    }

    public Object $$robo$getData() {
        return __robo_data__;
    }

    private static void invokeConstructor(Iterators$7 self, int i, Iterator it) {
        // Slot 0 caches the constructor call site; each helper uses its own fixed slot from 0 to
        // 10, matching the array size of 11.
        int index = 0;
        String method = "__constructor__";
        MethodType type = constructorType();
        Linkage link = Linkage.cells.get(index);
        if (link == null) {
            try {
                // The bootstrap receives the lookup, name, exact type, target handle and the int
                // 0; Linkage.callSite checks that the resulting target type equals constructorType
                // before the site is kept.
                link = Linkage.keep(index, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), method, type, constructorHandle(), 0), null);
            } catch (LinkageError cause) {
                // A failed link is cached too, so every later construction rethrows the same error
                // from link.get().
                link = Linkage.keep(index, null, cause);
            }
        }
        try {
            ((CallSite) link.get()).getTarget().invokeExact(self, i, it);
        } catch (Throwable th) {
            // Rethrows whatever the target threw, checked or not, without wrapping it.
            throw Linkage.pass(th);
        }
    }

    private static MethodHandle bootstrapHandle() {
        int index = 1;
        Linkage link = Linkage.cells.get(index);
        if (link == null) {
            try {
                // Resolved once into slot 1 and shared by all four member call sites.
                link = Linkage.keep(index, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                link = Linkage.keep(index, null, Linkage.failure(e));
            } catch (LinkageError cause) {
                link = Linkage.keep(index, null, cause);
            }
        }
        return (MethodHandle) link.get();
    }

    private static MethodType bootstrapType() {
        // Must match the bootstrap signature: lookup, name, call-site type, target handle and an
        // int, returning CallSite.
        Class<?>[] types = {MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, Integer.TYPE};
        return MethodType.methodType(CallSite.class, types);
    }

    private static MethodType constructorType() {
        // The receiver is the leading parameter, so this equals the private body type plus the
        // receiver that findSpecial adds.
        Class<?>[] types = {Iterators$7.class, Integer.TYPE, Iterator.class};
        return MethodType.methodType(Void.TYPE, types);
    }

    private static MethodHandle constructorHandle() {
        int index = 2;
        Linkage link = Linkage.cells.get(index);
        if (link == null) {
            try {
                // findSpecial with this class as caller binds the private method non-virtually and
                // prepends the receiver, turning (int, Iterator)void into (Iterators$7, int,
                // Iterator)void to match constructorType.
                link = Linkage.keep(index, MethodHandles.lookup().findSpecial(Iterators$7.class, "$$robo$$android_media_internal_guava_common_collect_Iterators_7$__constructor__", constructorHandleType(), Iterators$7.class), null);
            } catch (ReflectiveOperationException e) {
                link = Linkage.keep(index, null, Linkage.failure(e));
            } catch (LinkageError cause) {
                link = Linkage.keep(index, null, cause);
            }
        }
        return (MethodHandle) link.get();
    }

    private static MethodType constructorHandleType() {
        Class<?>[] types = {Integer.TYPE, Iterator.class};
        return MethodType.methodType(Void.TYPE, types);
    }

    private static boolean invokeHasNext(Iterators$7 self) {
        int index = 3;
        String method = "hasNext";
        MethodType type = hasNextType();
        Linkage link = Linkage.cells.get(index);
        if (link == null) {
            try {
                link = Linkage.keep(index, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), method, type, hasNextHandle(), 0), null);
            } catch (LinkageError cause) {
                link = Linkage.keep(index, null, cause);
            }
        }
        try {
            // invokeExact needs the call shape to match exactly, so the (boolean) cast must agree
            // with hasNextType; a mismatch throws WrongMethodTypeException.
            return (boolean) ((CallSite) link.get()).getTarget().invokeExact(self);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static MethodType hasNextType() {
        Class<?>[] types = {Iterators$7.class};
        return MethodType.methodType(Boolean.TYPE, types);
    }

    private static MethodHandle hasNextHandle() {
        int index = 4;
        Linkage link = Linkage.cells.get(index);
        if (link == null) {
            try {
                link = Linkage.keep(index, MethodHandles.lookup().findSpecial(Iterators$7.class, "$$robo$$android_media_internal_guava_common_collect_Iterators_7$hasNext", hasNextHandleType(), Iterators$7.class), null);
            } catch (ReflectiveOperationException e) {
                link = Linkage.keep(index, null, Linkage.failure(e));
            } catch (LinkageError cause) {
                link = Linkage.keep(index, null, cause);
            }
        }
        return (MethodHandle) link.get();
    }

    private static MethodType hasNextHandleType() {
        return MethodType.methodType(Boolean.TYPE);
    }

    private static Object invokeNext(Iterators$7 self) {
        int index = 5;
        String method = "next";
        // selfToObjectType is shared with the initializing call site, since both take the receiver
        // and return Object.
        MethodType type = selfToObjectType();
        Linkage link = Linkage.cells.get(index);
        if (link == null) {
            try {
                link = Linkage.keep(index, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), method, type, nextHandle(), 0), null);
            } catch (LinkageError cause) {
                link = Linkage.keep(index, null, cause);
            }
        }
        try {
            return ((CallSite) link.get()).getTarget().invokeExact(self);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static MethodType selfToObjectType() {
        Class<?>[] types = {Iterators$7.class};
        return MethodType.methodType(Object.class, types);
    }

    private static MethodHandle nextHandle() {
        int index = 6;
        Linkage link = Linkage.cells.get(index);
        if (link == null) {
            try {
                link = Linkage.keep(index, MethodHandles.lookup().findSpecial(Iterators$7.class, "$$robo$$android_media_internal_guava_common_collect_Iterators_7$next", nextHandleType(), Iterators$7.class), null);
            } catch (ReflectiveOperationException e) {
                link = Linkage.keep(index, null, Linkage.failure(e));
            } catch (LinkageError cause) {
                link = Linkage.keep(index, null, cause);
            }
        }
        return (MethodHandle) link.get();
    }

    private static MethodType nextHandleType() {
        return MethodType.methodType(Object.class);
    }

    private static void invokeRemove(Iterators$7 self) {
        int index = 7;
        String method = "remove";
        MethodType type = removeType();
        Linkage link = Linkage.cells.get(index);
        if (link == null) {
            try {
                link = Linkage.keep(index, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), method, type, removeHandle(), 0), null);
            } catch (LinkageError cause) {
                link = Linkage.keep(index, null, cause);
            }
        }
        try {
            ((CallSite) link.get()).getTarget().invokeExact(self);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static MethodType removeType() {
        Class<?>[] types = {Iterators$7.class};
        return MethodType.methodType(Void.TYPE, types);
    }

    private static MethodHandle removeHandle() {
        int index = 8;
        Linkage link = Linkage.cells.get(index);
        if (link == null) {
            try {
                link = Linkage.keep(index, MethodHandles.lookup().findSpecial(Iterators$7.class, "$$robo$$android_media_internal_guava_common_collect_Iterators_7$remove", removeHandleType(), Iterators$7.class), null);
            } catch (ReflectiveOperationException e) {
                link = Linkage.keep(index, null, Linkage.failure(e));
            } catch (LinkageError cause) {
                link = Linkage.keep(index, null, cause);
            }
        }
        return (MethodHandle) link.get();
    }

    private static MethodType removeHandleType() {
        return MethodType.methodType(Void.TYPE);
    }

    private static Object invokeInitializing(Iterators$7 self) {
        int index = 9;
        String method = "initializing";
        MethodType type = selfToObjectType();
        Linkage link = Linkage.cells.get(index);
        if (link == null) {
            try {
                // Uses the three-argument init bootstrap with no target handle, so the bootstrap
                // alone determines the returned data object.
                link = Linkage.keep(index, Linkage.callSite(initBootstrapHandle(), MethodHandles.lookup(), method, type), null);
            } catch (LinkageError cause) {
                link = Linkage.keep(index, null, cause);
            }
        }
        try {
            return ((CallSite) link.get()).getTarget().invokeExact(self);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static MethodHandle initBootstrapHandle() {
        int index = 10;
        Linkage link = Linkage.cells.get(index);
        if (link == null) {
            try {
                // Slot 10 holds the bootstrapInit handle, used only by invokeInitializing.
                link = Linkage.keep(index, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", initBootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                link = Linkage.keep(index, null, Linkage.failure(e));
            } catch (LinkageError cause) {
                link = Linkage.keep(index, null, cause);
            }
        }
        return (MethodHandle) link.get();
    }

    private static MethodType initBootstrapType() {
        Class<?>[] types = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, types);
    }

    private static final class Linkage {
        /**
         * One slot per linked item: 0 constructor site, 1 bootstrap, 2 constructor handle, 3 and 4
         * hasNext, 5 and 6 next, 7 and 8 remove, 9 initializing site, 10 init bootstrap.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(11);
        final Object value;
        final LinkageError error;

        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            // The unchecked cast to the inferred type lets a checked Throwable escape undeclared;
            // the RuntimeException return type only lets callers write throw pass(th).
            throw (T) t;
        }

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int index, Object value, LinkageError error) {
            // compareAndSet from null means the first store wins; a racing thread discards its own
            // result and returns the stored one, so all callers see the same value or error.
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        Object get() {
            // A cached failure is thrown on every access instead of being retried.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object constant(MethodHandle handle, Object... args) {
            try {
                if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class) args[2]).invoke(handle.invokeWithArguments(args));
            } catch (Error rethrown) {
                throw rethrown;
            } catch (Throwable th) {
                throw new BootstrapMethodError(th);
            }
        }

        static Object callSite(MethodHandle handle, Object... args) {
            try {
                // In both argument shapes used here, args[2] is the requested MethodType.
                Object site = handle.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // A site whose target type differs, for example (Iterators$7)Object where
                // (Iterators$7)boolean was requested, is rejected because the caller's invokeExact
                // would fail.
                if (((CallSite) site).getTarget().type().equals(args[2])) {
                    return site;
                }
                // This exception and the ClassCastException above are not Errors, so the catch
                // below wraps them in BootstrapMethodError, which callers cache as a LinkageError.
                throw new WrongMethodTypeException();
            } catch (Error rethrown) {
                throw rethrown;
            } catch (Throwable th) {
                throw new BootstrapMethodError(th);
            }
        }

        static LinkageError failure(ReflectiveOperationException e) {
            // A LinkageError already carried as the cause is returned unchanged.
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            // Defaults to IncompatibleClassChangeError; the checks below swap in the matching
            // error, so NoSuchMethodException becomes NoSuchMethodError with the same message.
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                error = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(e.getMessage());
            }
            // The cause is the reflective exception's own cause when present, otherwise the
            // exception itself, so the failure detail is kept.
            error.initCause(e.getCause() != null ? e.getCause() : e);
            return error;
        }
    }
}
