/*
 * A FluentIterable whose iterator passes the captured Iterable's iterator and captured Function to
 * Iterators.transform, with construction, iteration and per-instance data dispatched through call
 * sites from Robolectric's InvokeDynamicSupport bootstraps. The constructor saves both values,
 * runs callInit to fill __robo_data__, then callConstructor to reach the empty constructor body.
 * iterator() reaches the private transforming body through callIterator. Every call helper links
 * on first use, stores the site or its linkage error in one of seven static Linkage cells shared
 * by all instances, and later calls reuse it.
 */
package android.media.internal.guava_common.collect;

import android.media.internal.guava_common.base.Function;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

/**
 * ShadowedObject exposes __robo_data__ through $$robo$getData.
 */
public class Iterables$5 extends FluentIterable implements ShadowedObject {

    /**
     * Written only by $$robo$init, and only while still null.
     */
    public Object __robo_data__;

    /**
     * Empty body reached through the cell 2 handle after the constructor has stored the captured
     * values.
     */
    private void $$robo$$android_media_internal_guava_common_collect_Iterables_5$__constructor__(Iterable fromIterable, Function function) {}

    /**
     * Bound in cell 4; it needs both val$fromIterable and val$function, set only by the
     * two-argument constructor.
     */
    private final Iterator $$robo$$android_media_internal_guava_common_collect_Iterables_5$iterator() {
        return Iterators.transform(val$fromIterable.iterator(), val$function);
    }

    private void __constructor__(Iterable fromIterable, Function function) { $$robo$$android_media_internal_guava_common_collect_Iterables_5$__constructor__(fromIterable, function); }

    Iterables$5(Iterable fromIterable, Function function) {
    super();
    // Storing the captured values first means code reached through the init and constructor sites
    // already sees them.
    val$fromIterable = fromIterable;
    val$function = function;
    // Order matters: callInit fills __robo_data__ before callConstructor dispatches to the empty
    // body with the same Iterable and Function.
    $$robo$init();callConstructor(this, fromIterable, function);
    }

    /**
     * Dispatches through the cached iterator site, so the site's target chooses the body that
     * runs.
     */
    @Override 
    public Iterator iterator() { return callIterator(this); }

    /**
     * Both captured fields stay null here; only the init step runs.
     */
    public Iterables$5() {
    super();
    $$robo$init();
    }

    /**
     * Repeat calls do nothing once data is set; a null result from callInit makes a later call
     * query the linked site again.
     */
    protected void $$robo$init() {
    if (__robo_data__ == null) {
    __robo_data__ = callInit(this);
    }
    }

    @Override
    public java.lang.Object $$robo$getData() {
    return __robo_data__;
    }

    /**
     * On first use, builds cell 0 from the bootstrap with lookup, name "__constructor__", site
     * type (Iterables$5, Iterable, Function)void, the body handle and the int 0. A linking error
     * is stored too, so later calls rethrow it rather than link again.
     */
    private static void callConstructor(Iterables$5 instance, Iterable fromIterable, Function function) {
    Linkage link = Linkage.cells.get(0);
    if (link == null) {
    try {
    link = Linkage.keep(
    0,
    Linkage.site(
    bootstrapHandle(),
    java.lang.invoke.MethodHandles.lookup(),
    "__constructor__",
    constructorType(),
    constructorHandle(),
    0),
    null);
    } catch (LinkageError failure) {
    link = Linkage.keep(0, null, failure);
    }
    }
    // invokeExact needs the argument types to match constructorType exactly; a Throwable from the
    // target is rethrown unchanged via Linkage.pass.
    try {
    java.lang.invoke.CallSite site = (java.lang.invoke.CallSite) link.get();
    site.getTarget().invokeExact(instance, fromIterable, function);
    } catch (Throwable t) {
    throw Linkage.pass(t);
    }
    }

    /**
     * Looks up InvokeDynamicSupport.bootstrap once for cell 1; a reflective failure becomes a
     * LinkageError through Linkage.failure, is cached, and is thrown on each later call.
     */
    private static java.lang.invoke.MethodHandle bootstrapHandle() {
    Linkage link = Linkage.cells.get(1);
    if (link == null) {
    try {
    link = Linkage.keep(
    1,
    java.lang.invoke.MethodHandles.lookup().findStatic(
    InvokeDynamicSupport.class,
    "bootstrap",
    bootstrapType()),
    null);
    } catch (ReflectiveOperationException failure) {
    link = Linkage.keep(1, null, Linkage.failure(failure));
    } catch (LinkageError failure) {
    link = Linkage.keep(1, null, failure);
    }
    }
    return (java.lang.invoke.MethodHandle) link.get();
    }

    private static java.lang.invoke.MethodType bootstrapType() {
    // The first three parameters are what Linkage.site passes first; the handle and int flag come
    // last.
    return java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class, new Class[] { java.lang.invoke.MethodHandles.Lookup.class, java.lang.String.class, java.lang.invoke.MethodType.class, java.lang.invoke.MethodHandle.class, int.class });
    }

    private static java.lang.invoke.MethodType constructorType() {
    return java.lang.invoke.MethodType.methodType(void.class, new Class[] { Iterables$5.class, Iterable.class, Function.class });
    }

    /**
     * findSpecial binds the private body for this class without virtual dispatch and prepends the
     * receiver, so (Iterable, Function)void becomes constructorType.
     */
    private static java.lang.invoke.MethodHandle constructorHandle() {
    Linkage link = Linkage.cells.get(2);
    if (link == null) {
    try {
    link = Linkage.keep(
    2,
    java.lang.invoke.MethodHandles.lookup().findSpecial(
    Iterables$5.class,
    "$$robo$$android_media_internal_guava_common_collect_Iterables_5$__constructor__",
    constructorImplType(),
    Iterables$5.class),
    null);
    } catch (ReflectiveOperationException failure) {
    link = Linkage.keep(2, null, Linkage.failure(failure));
    } catch (LinkageError failure) {
    link = Linkage.keep(2, null, failure);
    }
    }
    return (java.lang.invoke.MethodHandle) link.get();
    }

    private static java.lang.invoke.MethodType constructorImplType() {
    return java.lang.invoke.MethodType.methodType(void.class, new Class[] { Iterable.class, Function.class });
    }

    /**
     * Follows callConstructor's pattern on cell 3, with site type (Iterables$5)Iterator.
     */
    private static Iterator callIterator(Iterables$5 instance) {
    Linkage link = Linkage.cells.get(3);
    if (link == null) {
    try {
    link = Linkage.keep(
    3,
    Linkage.site(
    bootstrapHandle(),
    java.lang.invoke.MethodHandles.lookup(),
    "iterator",
    iteratorSiteType(),
    iteratorHandle(),
    0),
    null);
    } catch (LinkageError failure) {
    link = Linkage.keep(3, null, failure);
    }
    }
    try {
    java.lang.invoke.CallSite site = (java.lang.invoke.CallSite) link.get();
    return (Iterator) site.getTarget().invokeExact(instance);
    } catch (Throwable t) {
    throw Linkage.pass(t);
    }
    }

    private static java.lang.invoke.MethodType iteratorSiteType() {
    return java.lang.invoke.MethodType.methodType(Iterator.class, new Class[] { Iterables$5.class });
    }

    /**
     * Stores the private transforming body handle in cell 4, with the same error mapping as the
     * other handles.
     */
    private static java.lang.invoke.MethodHandle iteratorHandle() {
    Linkage link = Linkage.cells.get(4);
    if (link == null) {
    try {
    link = Linkage.keep(
    4,
    java.lang.invoke.MethodHandles.lookup().findSpecial(
    Iterables$5.class,
    "$$robo$$android_media_internal_guava_common_collect_Iterables_5$iterator",
    iteratorImplType(),
    Iterables$5.class),
    null);
    } catch (ReflectiveOperationException failure) {
    link = Linkage.keep(4, null, Linkage.failure(failure));
    } catch (LinkageError failure) {
    link = Linkage.keep(4, null, failure);
    }
    }
    return (java.lang.invoke.MethodHandle) link.get();
    }

    private static java.lang.invoke.MethodType iteratorImplType() {
    // With the receiver added by findSpecial this becomes (Iterables$5)Iterator, the type
    // Linkage.site compares against.
    return java.lang.invoke.MethodType.methodType(Iterator.class, new Class[] {  });
    }

    /**
     * Cell 5 links through bootstrapInit with just lookup, name "initializing" and site type
     * (Iterables$5)Object; no handle or flag is passed.
     */
    private static java.lang.Object callInit(Iterables$5 instance) {
    Linkage link = Linkage.cells.get(5);
    if (link == null) {
    try {
    link = Linkage.keep(
    5,
    Linkage.site(
    initBootstrapHandle(),
    java.lang.invoke.MethodHandles.lookup(),
    "initializing",
    initSiteType()),
    null);
    } catch (LinkageError failure) {
    link = Linkage.keep(5, null, failure);
    }
    }
    try {
    java.lang.invoke.CallSite site = (java.lang.invoke.CallSite) link.get();
    return (java.lang.Object) site.getTarget().invokeExact(instance);
    } catch (Throwable t) {
    throw Linkage.pass(t);
    }
    }

    private static java.lang.invoke.MethodHandle initBootstrapHandle() {
    Linkage link = Linkage.cells.get(6);
    if (link == null) {
    try {
    link = Linkage.keep(
    6,
    java.lang.invoke.MethodHandles.lookup().findStatic(
    InvokeDynamicSupport.class,
    "bootstrapInit",
    initBootstrapType()),
    null);
    } catch (ReflectiveOperationException failure) {
    link = Linkage.keep(6, null, Linkage.failure(failure));
    } catch (LinkageError failure) {
    link = Linkage.keep(6, null, failure);
    }
    }
    return (java.lang.invoke.MethodHandle) link.get();
    }

    private static java.lang.invoke.MethodType initBootstrapType() {
    return java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class, new Class[] { java.lang.invoke.MethodHandles.Lookup.class, java.lang.String.class, java.lang.invoke.MethodType.class });
    }

    private static java.lang.invoke.MethodType initSiteType() {
    return java.lang.invoke.MethodType.methodType(java.lang.Object.class, new Class[] { Iterables$5.class });
    }

    /**
     * Set by the two-argument constructor and read by the transforming body.
     */
    Iterable val$fromIterable;
    Function val$function;

    // Caches each linked call site or method handle (or the linkage error) in its own cell.
    private static final class Linkage {
        /**
         * Each slot starts null and holds the first Linkage that keep stores there.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * If another thread already filled the cell, this new Linkage is dropped and the stored
         * one is returned.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A cached error is thrown on every call, never cleared.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Rejects a result that is not a CallSite, or whose target type differs from arguments[2],
         * the site type; non-Error throwables become BootstrapMethodError.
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

        /**
         * Checks the bootstrap takes at least two parameters with a Lookup first, then adapts its
         * result to the class in arguments[2].
         */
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
         * Keeps a LinkageError cause as is; otherwise picks the Error matching the exception type,
         * defaulting to IncompatibleClassChangeError, and sets its cause to the original cause or,
         * if none, the exception itself.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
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
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Erasure makes the cast a no-op, so any Throwable propagates as is while callers can
         * still write throw.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
