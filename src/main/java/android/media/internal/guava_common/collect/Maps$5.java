/*
 * Presents a wrapped SortedSet as one that refuses additions: reads forward to the stored set, add
 * and addAll throw UnsupportedOperationException, and head, sub and tail views are wrapped again
 * through Maps.removeOnlySortedSet. The constructor, delegate() and the five overridden set
 * methods each forward to a static link helper, which builds a CallSite once through Robolectric's
 * InvokeDynamicSupport bootstrap and points it at the matching private $$robo$$ method found with
 * findSpecial. Each helper then calls the site's target with invokeExact. Every linked site and
 * handle is cached in one static slot of Linkage.cells shared by all instances, and so is any
 * LinkageError raised while linking it. A failure is therefore rethrown the same way on each later
 * call rather than being retried.
 */
package android.media.internal.guava_common.collect;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Collection;
import java.util.SortedSet;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

/**
 * Methods this class does not override reach delegate() through ForwardingSortedSet, so they run
 * against the stored set. ShadowedObject lets Robolectric read the per-instance data through
 * $$robo$getData.
 */
public class Maps$5 extends ForwardingSortedSet implements ShadowedObject {
    /**
     * The order matters here. The set field is filled before $$robo$init and before the linked
     * constructor runs. The linked constructor body is empty, so this assignment is the only thing
     * that gives delegate() its value.
     */
    Maps$5(SortedSet sortedSet) {
        super();
        this.set = sortedSet;
        // The per-instance data is created before the constructor call site fires, so whatever
        // that site targets can already see __robo_data__.
        $$robo$init();
        linkConstructor(this, sortedSet);
    }
    /**
     * Starts out null and is filled once by $$robo$init from the "initializing" call site.
     */
    public java.lang.Object __robo_data__;
    /**
     * The backing set. delegate() returns it as-is, and nothing in this class copies it or
     * replaces it after construction.
     */
    SortedSet set;

    @Override
    protected SortedSet delegate() {
        // Uses cells 3 and 4. The implementation returns the set field directly.
        return linkDelegate(this);
    }

    @Override
    public boolean add(Object e) {
        // Uses cells 5 and 6. The linked implementation rejects every element.
        return linkAdd(this, e);
    }

    @Override
    public boolean addAll(Collection collection) {
        // Uses cells 7 and 8. The linked implementation rejects every collection.
        return linkAddAll(this, collection);
    }

    @Override
    public SortedSet headSet(Object e) {
        // The linked implementation wraps the superclass view, so elements can be removed from the
        // returned view but not added to it.
        return linkHeadSet(this, e);
    }

    @Override
    public SortedSet subSet(Object e, Object e2) {
        return linkSubSet(this, e, e2);
    }

    @Override
    public SortedSet tailSet(Object e) {
        return linkTailSet(this, e);
    }

    // The real implementations below are resolved by name through the linked call sites.
    private void $$robo$$android_media_internal_guava_common_collect_Maps_5$__constructor__(SortedSet sortedSet) {
    }

    /**
     * Returns the same reference that was stored, without copying it, so changes to the backing
     * set show up through this view.
     */
    private final SortedSet $$robo$$android_media_internal_guava_common_collect_Maps_5$delegate() {
        return this.set;
    }

    /**
     * Throws unconditionally, whatever the element is, including null, before the backing set is
     * touched.
     */
    private final boolean $$robo$$android_media_internal_guava_common_collect_Maps_5$add(@ParametricNullness Object element) {
        throw new UnsupportedOperationException();
    }

    /**
     * Throws even for an empty collection, because the argument is never inspected.
     */
    private final boolean $$robo$$android_media_internal_guava_common_collect_Maps_5$addAll(Collection elements) {
        throw new UnsupportedOperationException();
    }

    private final SortedSet $$robo$$android_media_internal_guava_common_collect_Maps_5$headSet(@ParametricNullness Object toElement) {
        // super.headSet runs the ForwardingSortedSet version rather than this class's override;
        // going through the override would loop back into linkHeadSet. Maps.removeOnlySortedSet is
        // called reflectively, and the argument is typed as SortedSet so the lookup matches that
        // parameter type.
        return org.robolectric.util.ReflectionHelpers.callStaticMethod(Maps.class, "removeOnlySortedSet", org.robolectric.util.ReflectionHelpers.ClassParameter.from(java.util.SortedSet.class, super.headSet(toElement)));
    }

    private final SortedSet $$robo$$android_media_internal_guava_common_collect_Maps_5$subSet(@ParametricNullness Object fromElement,
            @ParametricNullness Object toElement) {
        // Works like headSet: the superclass subSet view is wrapped by removeOnlySortedSet, so
        // that view cannot grow either.
        return org.robolectric.util.ReflectionHelpers.callStaticMethod(Maps.class, "removeOnlySortedSet", org.robolectric.util.ReflectionHelpers.ClassParameter.from(java.util.SortedSet.class, super.subSet(fromElement, toElement)));
    }

    private final SortedSet $$robo$$android_media_internal_guava_common_collect_Maps_5$tailSet(@ParametricNullness Object fromElement) {
        // Works like headSet: the superclass tailSet view is wrapped by removeOnlySortedSet.
        return org.robolectric.util.ReflectionHelpers.callStaticMethod(Maps.class, "removeOnlySortedSet", org.robolectric.util.ReflectionHelpers.ClassParameter.from(java.util.SortedSet.class, super.tailSet(fromElement)));
    }

    /**
     * Does nothing beyond calling the empty $$robo$$ constructor body, so it has no effect on the
     * set field.
     */
    private void __constructor__(SortedSet sortedSet) {
        $$robo$$android_media_internal_guava_common_collect_Maps_5$__constructor__(sortedSet);
    }

    /**
     * This constructor never assigns the set field, so delegate() returns null for an instance
     * built this way.
     */
    public Maps$5() {
        $$robo$init();
    }

    /**
     * The null check makes the method idempotent: it links and stores the data only on the first
     * call for each instance.
     */
    protected void $$robo$init() {
        if (this.__robo_data__ == null) {
            this.__robo_data__ = linkInitializing(this);
        }
    }

    @Override
    public java.lang.Object $$robo$getData() {
        return this.__robo_data__;
    }

    /**
     * This pattern repeats in every link helper. The first caller builds the site and stores it in
     * cell 0. Threads that race may each build one, but keep stores only the first, so all later
     * calls share that one site.
     */
    private static void linkConstructor(Maps$5 receiver, SortedSet sortedSet) {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // The bootstrap receives, in order: this class's lookup, the method name, the site
                // type (receiver first), the implementation handle, and the int 0.
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorSiteType(), constructorImpl(), 0), null);
            } catch (LinkageError error) {
                // The error is kept in the cell, so every later construction rethrows it without
                // linking again.
                linkage = Linkage.keep(0, null, error);
            }
        }
        // invokeExact requires the static types to match constructorSiteType exactly, which is
        // (Maps$5, SortedSet) returning void.
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(receiver, sortedSet);
        } catch (Throwable thrown) {
            // Linkage.pass rethrows whatever the target threw, checked exceptions included,
            // without wrapping it.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 holds the one bootstrap handle shared by the seven method sites in cells 0, 3, 5, 7,
     * 9, 11 and 13.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException exception) {
                // failure turns a reflective exception into the matching LinkageError, so the cell
                // stores the same kind of error the JVM would raise.
                linkage = Linkage.keep(1, null, Linkage.failure(exception));
            } catch (LinkageError error) {
                linkage = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapType() {
        // The parameter order must match the argument list passed to Linkage.site: Lookup, String,
        // MethodType, MethodHandle, int.
        return MethodType.methodType(CallSite.class, (Class<?>[]) new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, Integer.TYPE});
    }

    private static MethodType constructorSiteType() {
        // The site type includes the receiver as its first parameter. The matching implementation
        // type leaves it out, because findSpecial adds the receiver itself.
        return MethodType.methodType(Void.TYPE, (Class<?>[]) new Class[]{Maps$5.class, SortedSet.class});
    }

    private static MethodHandle constructorImpl() {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                // findSpecial binds directly to this private method with no virtual dispatch. The
                // resulting handle type is (Maps$5, SortedSet) returning void, which matches
                // constructorSiteType.
                linkage = Linkage.keep(2, MethodHandles.lookup().findSpecial(Maps$5.class, "$$robo$$android_media_internal_guava_common_collect_Maps_5$__constructor__", constructorImplType(), Maps$5.class), null);
            } catch (ReflectiveOperationException exception) {
                linkage = Linkage.keep(2, null, Linkage.failure(exception));
            } catch (LinkageError error) {
                linkage = Linkage.keep(2, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType constructorImplType() {
        return MethodType.methodType(Void.TYPE, (Class<?>[]) new Class[]{SortedSet.class});
    }

    private static SortedSet linkDelegate(Maps$5 receiver) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "delegate", delegateSiteType(), delegateImpl(), 0), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(3, null, error);
            }
        }
        try {
            // The cast to SortedSet makes the call's return type match the site type exactly, as
            // invokeExact requires.
            return (SortedSet) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType delegateSiteType() {
        return MethodType.methodType(SortedSet.class, (Class<?>[]) new Class[]{Maps$5.class});
    }

    private static MethodHandle delegateImpl() {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                // The implementation type has no parameters, so the handle becomes (Maps$5)
                // returning SortedSet, equal to delegateSiteType.
                linkage = Linkage.keep(4, MethodHandles.lookup().findSpecial(Maps$5.class, "$$robo$$android_media_internal_guava_common_collect_Maps_5$delegate", delegateImplType(), Maps$5.class), null);
            } catch (ReflectiveOperationException exception) {
                linkage = Linkage.keep(4, null, Linkage.failure(exception));
            } catch (LinkageError error) {
                linkage = Linkage.keep(4, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType delegateImplType() {
        return MethodType.methodType(SortedSet.class, (Class<?>[]) new Class[0]);
    }

    private static boolean linkAdd(Maps$5 receiver, Object element) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "add", addSiteType(), addImpl(), 0), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(5, null, error);
            }
        }
        try {
            // The primitive boolean cast is required. Casting to Boolean would change the expected
            // signature, and invokeExact would throw WrongMethodTypeException.
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(receiver, element);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType addSiteType() {
        return MethodType.methodType(Boolean.TYPE, (Class<?>[]) new Class[]{Maps$5.class, Object.class});
    }

    private static MethodHandle addImpl() {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, MethodHandles.lookup().findSpecial(Maps$5.class, "$$robo$$android_media_internal_guava_common_collect_Maps_5$add", addImplType(), Maps$5.class), null);
            } catch (ReflectiveOperationException exception) {
                linkage = Linkage.keep(6, null, Linkage.failure(exception));
            } catch (LinkageError error) {
                linkage = Linkage.keep(6, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType addImplType() {
        return MethodType.methodType(Boolean.TYPE, (Class<?>[]) new Class[]{Object.class});
    }

    private static boolean linkAddAll(Maps$5 receiver, Collection collection) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                // Cells 7 and 8 hold the addAll site and its implementation handle.
                linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "addAll", addAllSiteType(), addAllImpl(), 0), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(7, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(receiver, collection);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType addAllSiteType() {
        return MethodType.methodType(Boolean.TYPE, (Class<?>[]) new Class[]{Maps$5.class, Collection.class});
    }

    private static MethodHandle addAllImpl() {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, MethodHandles.lookup().findSpecial(Maps$5.class, "$$robo$$android_media_internal_guava_common_collect_Maps_5$addAll", addAllImplType(), Maps$5.class), null);
            } catch (ReflectiveOperationException exception) {
                linkage = Linkage.keep(8, null, Linkage.failure(exception));
            } catch (LinkageError error) {
                linkage = Linkage.keep(8, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType addAllImplType() {
        return MethodType.methodType(Boolean.TYPE, (Class<?>[]) new Class[]{Collection.class});
    }

    private static SortedSet linkHeadSet(Maps$5 receiver, Object toElement) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                // headSet and tailSet share this site type because each takes one Object and
                // returns a SortedSet.
                linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "headSet", elementToSetSiteType(), headSetImpl(), 0), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(9, null, error);
            }
        }
        try {
            return (SortedSet) ((CallSite) linkage.get()).getTarget().invokeExact(receiver, toElement);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The receiver comes first, followed by the single bound element; the result is the wrapped
     * view.
     */
    private static MethodType elementToSetSiteType() {
        return MethodType.methodType(SortedSet.class, (Class<?>[]) new Class[]{Maps$5.class, Object.class});
    }

    private static MethodHandle headSetImpl() {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, MethodHandles.lookup().findSpecial(Maps$5.class, "$$robo$$android_media_internal_guava_common_collect_Maps_5$headSet", elementToSetImplType(), Maps$5.class), null);
            } catch (ReflectiveOperationException exception) {
                linkage = Linkage.keep(10, null, Linkage.failure(exception));
            } catch (LinkageError error) {
                linkage = Linkage.keep(10, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * This is the implementation type for both headSet and tailSet, which reuse it.
     */
    private static MethodType elementToSetImplType() {
        return MethodType.methodType(SortedSet.class, (Class<?>[]) new Class[]{Object.class});
    }

    private static SortedSet linkSubSet(Maps$5 receiver, Object fromElement, Object toElement) {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                // Cells 11 and 12 hold the subSet site. Its type has two Object parameters after
                // the receiver, for the lower and upper bounds in that order.
                linkage = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "subSet", subSetSiteType(), subSetImpl(), 0), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(11, null, error);
            }
        }
        try {
            return (SortedSet) ((CallSite) linkage.get()).getTarget().invokeExact(receiver, fromElement, toElement);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType subSetSiteType() {
        return MethodType.methodType(SortedSet.class, (Class<?>[]) new Class[]{Maps$5.class, Object.class, Object.class});
    }

    private static MethodHandle subSetImpl() {
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(12, MethodHandles.lookup().findSpecial(Maps$5.class, "$$robo$$android_media_internal_guava_common_collect_Maps_5$subSet", subSetImplType(), Maps$5.class), null);
            } catch (ReflectiveOperationException exception) {
                linkage = Linkage.keep(12, null, Linkage.failure(exception));
            } catch (LinkageError error) {
                linkage = Linkage.keep(12, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType subSetImplType() {
        return MethodType.methodType(SortedSet.class, (Class<?>[]) new Class[]{Object.class, Object.class});
    }

    private static SortedSet linkTailSet(Maps$5 receiver, Object fromElement) {
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                // Cells 13 and 14 hold the tailSet site, which reuses the element-to-set site and
                // implementation types.
                linkage = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "tailSet", elementToSetSiteType(), tailSetImpl(), 0), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(13, null, error);
            }
        }
        try {
            return (SortedSet) ((CallSite) linkage.get()).getTarget().invokeExact(receiver, fromElement);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle tailSetImpl() {
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(14, MethodHandles.lookup().findSpecial(Maps$5.class, "$$robo$$android_media_internal_guava_common_collect_Maps_5$tailSet", elementToSetImplType(), Maps$5.class), null);
            } catch (ReflectiveOperationException exception) {
                linkage = Linkage.keep(14, null, Linkage.failure(exception));
            } catch (LinkageError error) {
                linkage = Linkage.keep(14, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static Object linkInitializing(Maps$5 receiver) {
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                // Unlike the method sites, this one passes only the lookup, name and type. The
                // bootstrap receives no implementation handle, so InvokeDynamicSupport supplies
                // the target itself.
                linkage = Linkage.keep(15, Linkage.site(initializingBootstrap(), MethodHandles.lookup(), "initializing", initializingSiteType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(15, null, error);
            }
        }
        try {
            return ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle initializingBootstrap() {
        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                // bootstrapInit takes three arguments, unlike the five-argument bootstrap used for
                // the method sites, so it needs its own cell, 16.
                linkage = Linkage.keep(16, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", initializingBootstrapType()), null);
            } catch (ReflectiveOperationException exception) {
                linkage = Linkage.keep(16, null, Linkage.failure(exception));
            } catch (LinkageError error) {
                linkage = Linkage.keep(16, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType initializingBootstrapType() {
        return MethodType.methodType(CallSite.class, (Class<?>[]) new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodType initializingSiteType() {
        // The site takes the receiver and returns the object that is stored in __robo_data__.
        return MethodType.methodType(Object.class, (Class<?>[]) new Class[]{Maps$5.class});
    }

    // Caches each lazily linked call site or handle, or the error raised while linking it.
    private static final class Linkage {
        /**
         * There are 17 slots, indexes 0 through 16, one for each site or handle above. Every index
         * is used exactly once, so a new link needs a new index and a larger array. The array is
         * static and shared by all instances.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(17);
        final LinkageError error;
        final Object value;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet against null means only the first store wins. Afterwards the caller reads
         * the slot back, so a thread that loses the race discards its own result and uses the
         * winner's. For example, if thread A stores a site while thread B fails, B still gets A's
         * site.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A cached error is thrown again on every call, so a failed link keeps failing the same
         * way.
         */
        Object get() {
            LinkageError linkageError = this.error;
            if (linkageError != null) {
                throw linkageError;
            }
            return this.value;
        }

        /**
         * The bootstrap is called with the arguments as given, and arguments[2] must be the site
         * MethodType. A result that is not a CallSite, or whose target has a different type,
         * raises a RuntimeException. That exception is wrapped in a BootstrapMethodError, which is
         * itself a LinkageError that callers can store.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (made instanceof CallSite) {
                    if (((CallSite) made).getTarget().type().equals(arguments[2])) {
                        return (CallSite) made;
                    }
                    throw new WrongMethodTypeException();
                }
                throw new ClassCastException();
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * The bootstrap must take at least two parameters, the first being a Lookup. Otherwise a
         * BootstrapMethodError is thrown.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() >= 2) {
                    if (bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                        // The identity handle for the class in arguments[2] converts the
                        // bootstrap's result to that class. If the result is incompatible, the
                        // failure is wrapped as a BootstrapMethodError.
                        return MethodHandles.identity((Class) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                    }
                }
                throw new BootstrapMethodError();
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * A LinkageError cause is returned directly. Otherwise the exception maps as follows:
         * IllegalAccessException becomes IllegalAccessError, NoSuchMethodException becomes
         * NoSuchMethodError, NoSuchFieldException becomes NoSuchFieldError, and anything else
         * becomes IncompatibleClassChangeError. Those three exception types are disjoint, so at
         * most one branch replaces the default.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            IncompatibleClassChangeError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // The error was just built with a message only, so its cause is still unset and
            // initCause cannot fail. The cause chain points at the deepest known cause.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        // Rethrows any throwable unchecked; the return type only lets callers write "throw pass(...)".
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // The cast is unchecked and erased, so any Throwable escapes. Callers see T inferred
            // as RuntimeException, which needs no throws clause.
            throw (T) thrown;
        }
    }
}
