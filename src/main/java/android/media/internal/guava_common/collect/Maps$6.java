/*
 * A navigable-set view over a wrapped NavigableSet that rejects add and addAll with
 * UnsupportedOperationException, and hands every range or descending view from the superclass to
 * Maps' static removeOnlySortedSet or removeOnlyNavigableSet before returning it. None of the
 * public overrides does the work itself: each calls a static invoke helper that links a CallSite
 * once, through Robolectric's InvokeDynamicSupport.bootstrap, with a handle to the matching
 * private $$robo$$ method, and then calls that site's target. Linked sites, handles and any
 * linking error are cached in the 25-slot Linkage.cells array, which all instances share, so an
 * error from the first link is rethrown on every later call. Construction runs $$robo$init, which
 * fills __robo_data__ from an initializing call site, and then dispatches the constructor body
 * through the same kind of call site.
 */
package android.media.internal.guava_common.collect;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Collection;
import java.util.NavigableSet;
import java.util.SortedSet;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

/**
 * ShadowedObject is satisfied by $$robo$getData, which returns the per-instance data that
 * $$robo$init stores.
 */
public class Maps$6 extends ForwardingNavigableSet implements ShadowedObject {
    /**
     * Null until $$robo$init runs. After that it holds whatever the initializing call site
     * returned for this instance, and $$robo$init never replaces it.
     */
    public Object __robo_data__;

    /**
     * Target of the delegate call site (cells 3 and 4). It returns the wrapped set as stored,
     * which is null for an instance built with the no-arg constructor.
     */
    private final NavigableSet $$robo$$android_media_internal_guava_common_collect_Maps_6$delegate() {
        return set;
    }

    /**
     * Target of the add call site. It throws for every element, null or duplicate alike, so the
     * view cannot grow through add.
     */
    private final boolean $$robo$$android_media_internal_guava_common_collect_Maps_6$add(@ParametricNullness Object element) {
        throw new UnsupportedOperationException();
    }

    /**
     * Target of the addAll call site. It throws before looking at the collection, so even an empty
     * or null argument fails.
     */
    private final boolean $$robo$$android_media_internal_guava_common_collect_Maps_6$addAll(Collection es) {
        throw new UnsupportedOperationException();
    }

    private final SortedSet $$robo$$android_media_internal_guava_common_collect_Maps_6$headSet(@ParametricNullness Object toElement) {
        // The superclass's headSet result is passed to Maps' static removeOnlySortedSet by
        // reflection. ClassParameter.from pins the parameter type to SortedSet, so the lookup
        // finds the SortedSet overload instead of going by the runtime class of the view.
        return org.robolectric.util.ReflectionHelpers.callStaticMethod(Maps.class, "removeOnlySortedSet", org.robolectric.util.ReflectionHelpers.ClassParameter.from(java.util.SortedSet.class, super.headSet(toElement)));
    }

    private final NavigableSet $$robo$$android_media_internal_guava_common_collect_Maps_6$headSet(@ParametricNullness Object toElement, boolean inclusive) {
        // Same as the one-argument headSet, except the NavigableSet overload,
        // removeOnlyNavigableSet, is chosen, and the inclusive flag goes to the superclass
        // unchanged.
        return org.robolectric.util.ReflectionHelpers.callStaticMethod(Maps.class, "removeOnlyNavigableSet", org.robolectric.util.ReflectionHelpers.ClassParameter.from(java.util.NavigableSet.class, super.headSet(toElement, inclusive)));
    }

    private final SortedSet $$robo$$android_media_internal_guava_common_collect_Maps_6$subSet(@ParametricNullness Object fromElement, @ParametricNullness Object toElement) {
        // The half-open range is computed by the superclass and only then wrapped. An error for an
        // invalid range therefore comes from super.subSet, before reflection runs.
        return org.robolectric.util.ReflectionHelpers.callStaticMethod(Maps.class, "removeOnlySortedSet", org.robolectric.util.ReflectionHelpers.ClassParameter.from(java.util.SortedSet.class, super.subSet(fromElement, toElement)));
    }

    private final NavigableSet $$robo$$android_media_internal_guava_common_collect_Maps_6$subSet(@ParametricNullness Object fromElement, boolean fromInclusive, @ParametricNullness Object toElement, boolean toInclusive) {
        // The four-argument form keeps both inclusivity flags and uses the NavigableSet overload,
        // so the caller gets a NavigableSet back.
        return org.robolectric.util.ReflectionHelpers.callStaticMethod(Maps.class, "removeOnlyNavigableSet", org.robolectric.util.ReflectionHelpers.ClassParameter.from(java.util.NavigableSet.class, super.subSet(fromElement, fromInclusive, toElement, toInclusive)));
    }

    private final SortedSet $$robo$$android_media_internal_guava_common_collect_Maps_6$tailSet(@ParametricNullness Object fromElement) {
        // Tail view from fromElement onward, wrapped the same way as headSet.
        return org.robolectric.util.ReflectionHelpers.callStaticMethod(Maps.class, "removeOnlySortedSet", org.robolectric.util.ReflectionHelpers.ClassParameter.from(java.util.SortedSet.class, super.tailSet(fromElement)));
    }

    private final NavigableSet $$robo$$android_media_internal_guava_common_collect_Maps_6$tailSet(@ParametricNullness Object fromElement, boolean inclusive) {
        // Tail view with an explicit inclusive flag, wrapped with the NavigableSet overload.
        return org.robolectric.util.ReflectionHelpers.callStaticMethod(Maps.class, "removeOnlyNavigableSet", org.robolectric.util.ReflectionHelpers.ClassParameter.from(java.util.NavigableSet.class, super.tailSet(fromElement, inclusive)));
    }

    private final NavigableSet $$robo$$android_media_internal_guava_common_collect_Maps_6$descendingSet() {
        // The reversed view goes through the same wrapper, so a set obtained from descendingSet
        // gets the same treatment as the range views.
        return org.robolectric.util.ReflectionHelpers.callStaticMethod(Maps.class, "removeOnlyNavigableSet", org.robolectric.util.ReflectionHelpers.ClassParameter.from(java.util.NavigableSet.class, super.descendingSet()));
    }

    private void __constructor__(NavigableSet set2) {
        $$robo$$android_media_internal_guava_common_collect_Maps_6$__constructor__(set2);
    }

    /**
     * The constructor call site (cell 0) ends here. The body is empty because the constructor has
     * already stored set2 in the field.
     */
    private void $$robo$$android_media_internal_guava_common_collect_Maps_6$__constructor__(NavigableSet set2) {
    }

    /**
     * The wrapped set that delegate() returns. It is not final, and it stays null when the no-arg
     * constructor is used.
     */
    NavigableSet set;

    /**
     * The steps run in a fixed order: store the set, run the superclass constructor, fill
     * __robo_data__, then dispatch the constructor body through the call site in cell 0.
     */
    Maps$6(NavigableSet set2) {
        set = set2;
        super();
        $$robo$init();
        invokeConstructor(this, set2);
    }

    @Override
    protected NavigableSet delegate() {
        // Each override below forwards to a static helper with the receiver as first argument,
        // because every call site's type has the receiver as its first parameter.
        return invokeDelegate(this);
    }

    @Override
    public boolean add(Object element) {
        // Calls the target of the add call site, which was linked with the handle to the private
        // add implementation.
        return invokeAdd(this, element);
    }

    @Override
    public boolean addAll(Collection es) {
        return invokeAddAll(this, es);
    }

    @Override
    public SortedSet headSet(Object toElement) {
        return invokeHeadSet(this, toElement);
    }

    @Override
    public NavigableSet headSet(Object toElement, boolean inclusive) {
        return invokeHeadSetInclusive(this, toElement, inclusive);
    }

    @Override
    public SortedSet subSet(Object fromElement, Object toElement) {
        return invokeSubSet(this, fromElement, toElement);
    }

    @Override
    public NavigableSet subSet(Object fromElement, boolean fromInclusive, Object toElement, boolean toInclusive) {
        return invokeSubSetInclusive(this, fromElement, fromInclusive, toElement, toInclusive);
    }

    @Override
    public SortedSet tailSet(Object fromElement) {
        return invokeTailSet(this, fromElement);
    }

    @Override
    public NavigableSet tailSet(Object fromElement, boolean inclusive) {
        return invokeTailSetInclusive(this, fromElement, inclusive);
    }

    @Override
    public NavigableSet descendingSet() {
        return invokeDescendingSet(this);
    }

    /**
     * The no-arg constructor only sets up __robo_data__. It skips invokeConstructor, so set stays
     * null.
     */
    public Maps$6() {
        $$robo$init();
    }

    /**
     * This helper shows the pattern that every invoke helper follows: read the cached cell, link
     * and cache it if it is empty, then call the cached site's target with the exact argument
     * types of its MethodType.
     */
    private static void invokeConstructor(Maps$6 maps$6, NavigableSet set2) {
        // An already linked cell lets the call skip bootstrapping entirely. Cell 0 is reserved for
        // the constructor site.
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // The bootstrap receives the lookup, the name, the site type (Maps$6,
                // NavigableSet) returning void, the private implementation handle and 0.
                // Linkage.site then checks that the returned target has exactly that type.
                linkage = Linkage.keep(0, Linkage.site(Maps$6.bootstrapHandle(), MethodHandles.lookup(), "__constructor__", Maps$6.constructorType(), Maps$6.constructorHandle(), 0), null);
            } catch (LinkageError error) {
                // A failed link is cached as well, so later constructions rethrow the same error
                // instead of bootstrapping again.
                linkage = Linkage.keep(0, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(maps$6, set2);
        } catch (Throwable th) {
            // Whatever the target throws, checked exceptions included, is rethrown unchanged.
            // Writing throw in front of pass only satisfies the compiler, since pass never
            // returns.
            throw Linkage.pass(th);
        }
    }

    protected void $$robo$init() {
        // The null check makes init idempotent. A second call, from the no-arg constructor or from
        // a subclass, keeps the data that is already there.
        if (this.__robo_data__ == null) {
            this.__robo_data__ = invokeInitializing(this);
        }
    }

    @Override
    public Object $$robo$getData() {
        return this.__robo_data__;
    }

    /**
     * Cell 1 holds the single bootstrap handle, which every non-initializing call site in this
     * class shares.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                // findStatic needs the exact bootstrapType signature. A mismatch raises a
                // reflective exception that is turned into a cached LinkageError below.
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", Maps$6.bootstrapType()), null);
            } catch (ReflectiveOperationException cause) {
                // Linkage.failure turns the reflective exception into the matching LinkageError,
                // so callers only ever see errors.
                linkage = Linkage.keep(1, null, Linkage.failure(cause));
            } catch (LinkageError th) {
                linkage = Linkage.keep(1, null, th);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapType() {
        // The five parameters line up with the five arguments that each Linkage.site call passes
        // after the handle: lookup, name, type, implementation handle and the trailing 0, which
        // invokeWithArguments boxes and then unboxes to int.
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, Integer.TYPE);
    }

    private static MethodType constructorType() {
        // The site type for construction: the receiver followed by the constructor argument,
        // returning void.
        return MethodType.methodType(Void.TYPE, Maps$6.class, NavigableSet.class);
    }

    private static MethodHandle constructorHandle() {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                // findSpecial with Maps$6 as the special caller binds to the private method
                // without virtual dispatch, and it adds the receiver as a leading parameter.
                // initHandleType, (NavigableSet) returning void, thus becomes (Maps$6,
                // NavigableSet) returning void, which matches constructorType.
                linkage = Linkage.keep(2, MethodHandles.lookup().findSpecial(Maps$6.class, "$$robo$$android_media_internal_guava_common_collect_Maps_6$__constructor__", Maps$6.initHandleType(), Maps$6.class), null);
            } catch (ReflectiveOperationException cause) {
                linkage = Linkage.keep(2, null, Linkage.failure(cause));
            } catch (LinkageError th) {
                linkage = Linkage.keep(2, null, th);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType initHandleType() {
        return MethodType.methodType(Void.TYPE, NavigableSet.class);
    }

    private static NavigableSet invokeDelegate(Maps$6 maps$6) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(Maps$6.bootstrapHandle(), MethodHandles.lookup(), "delegate", Maps$6.selfToNavigableSetType(), Maps$6.delegateHandle(), 0), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(3, null, error);
            }
        }
        try {
            // The cast is part of the invokeExact call shape. Without it the symbolic return type
            // would be Object rather than NavigableSet, and the call would throw
            // WrongMethodTypeException.
            return (NavigableSet) ((CallSite) linkage.get()).getTarget().invokeExact(maps$6);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Both the delegate site and the descendingSet site reuse this type, since both take only the
     * receiver and return a NavigableSet.
     */
    private static MethodType selfToNavigableSetType() {
        return MethodType.methodType(NavigableSet.class, Maps$6.class);
    }

    private static MethodHandle delegateHandle() {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, MethodHandles.lookup().findSpecial(Maps$6.class, "$$robo$$android_media_internal_guava_common_collect_Maps_6$delegate", Maps$6.noArgsNavigableSetType(), Maps$6.class), null);
            } catch (ReflectiveOperationException cause) {
                linkage = Linkage.keep(4, null, Linkage.failure(cause));
            } catch (LinkageError th) {
                linkage = Linkage.keep(4, null, th);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * The receiver-less form that findSpecial takes for the delegate and descendingSet
     * implementations. findSpecial prepends Maps$6, which gives selfToNavigableSetType.
     */
    private static MethodType noArgsNavigableSetType() {
        return MethodType.methodType(NavigableSet.class);
    }

    private static boolean invokeAdd(Maps$6 maps$6, Object element) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(Maps$6.bootstrapHandle(), MethodHandles.lookup(), "add", Maps$6.addType(), Maps$6.addHandle(), 0), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(5, null, error);
            }
        }
        try {
            // The (boolean) cast fixes the symbolic return type to primitive boolean, matching
            // addType exactly.
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(maps$6, element);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static MethodType addType() {
        // The site type for add: the receiver and the element, returning primitive boolean.
        return MethodType.methodType(Boolean.TYPE, Maps$6.class, Object.class);
    }

    private static MethodHandle addHandle() {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, MethodHandles.lookup().findSpecial(Maps$6.class, "$$robo$$android_media_internal_guava_common_collect_Maps_6$add", Maps$6.objectToBooleanType(), Maps$6.class), null);
            } catch (ReflectiveOperationException cause) {
                linkage = Linkage.keep(6, null, Linkage.failure(cause));
            } catch (LinkageError th) {
                linkage = Linkage.keep(6, null, th);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType objectToBooleanType() {
        // The implementation type without a receiver. After findSpecial it becomes (Maps$6,
        // Object) returning boolean, which is addType.
        return MethodType.methodType(Boolean.TYPE, Object.class);
    }

    private static boolean invokeAddAll(Maps$6 maps$6, Collection collection) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.site(Maps$6.bootstrapHandle(), MethodHandles.lookup(), "addAll", Maps$6.addAllType(), Maps$6.addAllHandle(), 0), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(7, null, error);
            }
        }
        try {
            // Same exact-type rule as add. The argument is declared as Collection, matching
            // addAllType.
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(maps$6, collection);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static MethodType addAllType() {
        return MethodType.methodType(Boolean.TYPE, Maps$6.class, Collection.class);
    }

    private static MethodHandle addAllHandle() {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, MethodHandles.lookup().findSpecial(Maps$6.class, "$$robo$$android_media_internal_guava_common_collect_Maps_6$addAll", Maps$6.collectionToBooleanType(), Maps$6.class), null);
            } catch (ReflectiveOperationException cause) {
                linkage = Linkage.keep(8, null, Linkage.failure(cause));
            } catch (LinkageError th) {
                linkage = Linkage.keep(8, null, th);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType collectionToBooleanType() {
        return MethodType.methodType(Boolean.TYPE, Collection.class);
    }

    /**
     * Cell 9 holds the one-argument headSet site, and cell 10 holds its implementation handle. The
     * overloads of headSet, subSet and tailSet each have their own pair of cells, because their
     * types differ.
     */
    private static SortedSet invokeHeadSet(Maps$6 maps$6, Object toElement) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.site(Maps$6.bootstrapHandle(), MethodHandles.lookup(), "headSet", Maps$6.headSetType(), Maps$6.headSetHandle(), 0), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(9, null, error);
            }
        }
        try {
            return (SortedSet) ((CallSite) linkage.get()).getTarget().invokeExact(maps$6, toElement);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static MethodType headSetType() {
        return MethodType.methodType(SortedSet.class, Maps$6.class, Object.class);
    }

    private static MethodHandle headSetHandle() {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                // The name alone does not say which overload is meant. objectToSortedSetType
                // selects the (Object) version that returns SortedSet, not the (Object, boolean)
                // one.
                linkage = Linkage.keep(10, MethodHandles.lookup().findSpecial(Maps$6.class, "$$robo$$android_media_internal_guava_common_collect_Maps_6$headSet", Maps$6.objectToSortedSetType(), Maps$6.class), null);
            } catch (ReflectiveOperationException cause) {
                linkage = Linkage.keep(10, null, Linkage.failure(cause));
            } catch (LinkageError th) {
                linkage = Linkage.keep(10, null, th);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType objectToSortedSetType() {
        return MethodType.methodType(SortedSet.class, Object.class);
    }

    private static NavigableSet invokeHeadSetInclusive(Maps$6 maps$6, Object toElement, boolean inclusive) {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11, Linkage.site(Maps$6.bootstrapHandle(), MethodHandles.lookup(), "headSet", Maps$6.headSetInclusiveType(), Maps$6.headSetInclusiveHandle(), 0), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(11, null, error);
            }
        }
        try {
            return (NavigableSet) ((CallSite) linkage.get()).getTarget().invokeExact(maps$6, toElement, inclusive);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static MethodType headSetInclusiveType() {
        return MethodType.methodType(NavigableSet.class, Maps$6.class, Object.class, Boolean.TYPE);
    }

    private static MethodHandle headSetInclusiveHandle() {
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                // The same method name as cell 10, told apart by the (Object, boolean) type
                // returning NavigableSet.
                linkage = Linkage.keep(12, MethodHandles.lookup().findSpecial(Maps$6.class, "$$robo$$android_media_internal_guava_common_collect_Maps_6$headSet", Maps$6.objectBooleanToNavigableSetType(), Maps$6.class), null);
            } catch (ReflectiveOperationException cause) {
                linkage = Linkage.keep(12, null, Linkage.failure(cause));
            } catch (LinkageError th) {
                linkage = Linkage.keep(12, null, th);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType objectBooleanToNavigableSetType() {
        return MethodType.methodType(NavigableSet.class, Object.class, Boolean.TYPE);
    }

    /**
     * Arguments reach the target in declaration order, fromElement first. invokeExact does not
     * reorder them.
     */
    private static SortedSet invokeSubSet(Maps$6 maps$6, Object fromElement, Object toElement) {
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(13, Linkage.site(Maps$6.bootstrapHandle(), MethodHandles.lookup(), "subSet", Maps$6.subSetType(), Maps$6.subSetHandle(), 0), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(13, null, error);
            }
        }
        try {
            return (SortedSet) ((CallSite) linkage.get()).getTarget().invokeExact(maps$6, fromElement, toElement);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static MethodType subSetType() {
        return MethodType.methodType(SortedSet.class, Maps$6.class, Object.class, Object.class);
    }

    private static MethodHandle subSetHandle() {
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(14, MethodHandles.lookup().findSpecial(Maps$6.class, "$$robo$$android_media_internal_guava_common_collect_Maps_6$subSet", Maps$6.objectObjectToSortedSetType(), Maps$6.class), null);
            } catch (ReflectiveOperationException cause) {
                linkage = Linkage.keep(14, null, Linkage.failure(cause));
            } catch (LinkageError th) {
                linkage = Linkage.keep(14, null, th);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType objectObjectToSortedSetType() {
        return MethodType.methodType(SortedSet.class, Object.class, Object.class);
    }

    /**
     * The exact type interleaves each element with its flag: (Maps$6, Object, boolean, Object,
     * boolean) returning NavigableSet.
     */
    private static NavigableSet invokeSubSetInclusive(Maps$6 maps$6, Object fromElement, boolean fromInclusive, Object toElement, boolean toInclusive) {
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(15, Linkage.site(Maps$6.bootstrapHandle(), MethodHandles.lookup(), "subSet", Maps$6.subSetInclusiveType(), Maps$6.subSetInclusiveHandle(), 0), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(15, null, error);
            }
        }
        try {
            return (NavigableSet) ((CallSite) linkage.get()).getTarget().invokeExact(maps$6, fromElement, fromInclusive, toElement, toInclusive);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static MethodType subSetInclusiveType() {
        return MethodType.methodType(NavigableSet.class, Maps$6.class, Object.class, Boolean.TYPE, Object.class, Boolean.TYPE);
    }

    private static MethodHandle subSetInclusiveHandle() {
        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(16, MethodHandles.lookup().findSpecial(Maps$6.class, "$$robo$$android_media_internal_guava_common_collect_Maps_6$subSet", Maps$6.objectBooleanObjectBooleanToNavigableSetType(), Maps$6.class), null);
            } catch (ReflectiveOperationException cause) {
                linkage = Linkage.keep(16, null, Linkage.failure(cause));
            } catch (LinkageError th) {
                linkage = Linkage.keep(16, null, th);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType objectBooleanObjectBooleanToNavigableSetType() {
        return MethodType.methodType(NavigableSet.class, Object.class, Boolean.TYPE, Object.class, Boolean.TYPE);
    }

    private static SortedSet invokeTailSet(Maps$6 maps$6, Object fromElement) {
        Linkage linkage = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                // tailSet has the same shape as one-argument headSet, (Maps$6, Object) returning
                // SortedSet, so it reuses headSetType but gets its own cells, 17 and 18.
                linkage = Linkage.keep(17, Linkage.site(Maps$6.bootstrapHandle(), MethodHandles.lookup(), "tailSet", Maps$6.headSetType(), Maps$6.tailSetHandle(), 0), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(17, null, error);
            }
        }
        try {
            return (SortedSet) ((CallSite) linkage.get()).getTarget().invokeExact(maps$6, fromElement);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static MethodHandle tailSetHandle() {
        Linkage linkage = Linkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(18, MethodHandles.lookup().findSpecial(Maps$6.class, "$$robo$$android_media_internal_guava_common_collect_Maps_6$tailSet", Maps$6.objectToSortedSetType(), Maps$6.class), null);
            } catch (ReflectiveOperationException cause) {
                linkage = Linkage.keep(18, null, Linkage.failure(cause));
            } catch (LinkageError th) {
                linkage = Linkage.keep(18, null, th);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static NavigableSet invokeTailSetInclusive(Maps$6 maps$6, Object fromElement, boolean inclusive) {
        Linkage linkage = Linkage.cells.get(19);
        if (linkage == null) {
            try {
                // It likewise reuses headSetInclusiveType, since the inclusive tailSet shape is
                // (Maps$6, Object, boolean) returning NavigableSet.
                linkage = Linkage.keep(19, Linkage.site(Maps$6.bootstrapHandle(), MethodHandles.lookup(), "tailSet", Maps$6.headSetInclusiveType(), Maps$6.tailSetInclusiveHandle(), 0), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(19, null, error);
            }
        }
        try {
            return (NavigableSet) ((CallSite) linkage.get()).getTarget().invokeExact(maps$6, fromElement, inclusive);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static MethodHandle tailSetInclusiveHandle() {
        Linkage linkage = Linkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(20, MethodHandles.lookup().findSpecial(Maps$6.class, "$$robo$$android_media_internal_guava_common_collect_Maps_6$tailSet", Maps$6.objectBooleanToNavigableSetType(), Maps$6.class), null);
            } catch (ReflectiveOperationException cause) {
                linkage = Linkage.keep(20, null, Linkage.failure(cause));
            } catch (LinkageError th) {
                linkage = Linkage.keep(20, null, th);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * Cells 21 and 22 hold the descendingSet site and handle, linked like the delegate site with
     * the receiver-only type.
     */
    private static NavigableSet invokeDescendingSet(Maps$6 maps$6) {
        Linkage linkage = Linkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(21, Linkage.site(Maps$6.bootstrapHandle(), MethodHandles.lookup(), "descendingSet", Maps$6.selfToNavigableSetType(), Maps$6.descendingSetHandle(), 0), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(21, null, error);
            }
        }
        try {
            return (NavigableSet) ((CallSite) linkage.get()).getTarget().invokeExact(maps$6);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static MethodHandle descendingSetHandle() {
        Linkage linkage = Linkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(22, MethodHandles.lookup().findSpecial(Maps$6.class, "$$robo$$android_media_internal_guava_common_collect_Maps_6$descendingSet", Maps$6.noArgsNavigableSetType(), Maps$6.class), null);
            } catch (ReflectiveOperationException cause) {
                linkage = Linkage.keep(22, null, Linkage.failure(cause));
            } catch (LinkageError th) {
                linkage = Linkage.keep(22, null, th);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static Object invokeInitializing(Maps$6 maps$6) {
        Linkage linkage = Linkage.cells.get(23);
        if (linkage == null) {
            try {
                // This site is linked with bootstrapInit and only three arguments (lookup, name,
                // type), with no implementation handle. args[2] is therefore selfToObjectType, and
                // the check in Linkage.site is against it.
                linkage = Linkage.keep(23, Linkage.site(Maps$6.initHandle(), MethodHandles.lookup(), "initializing", Maps$6.selfToObjectType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(23, null, error);
            }
        }
        try {
            // It returns the per-instance Object that $$robo$init stores in __robo_data__.
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(maps$6);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static MethodHandle initHandle() {
        Linkage linkage = Linkage.cells.get(24);
        if (linkage == null) {
            try {
                // Cell 24 caches the init bootstrap separately from cell 1, because its signature
                // (initBootstrapType) has no handle or int parameter.
                linkage = Linkage.keep(24, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", Maps$6.initBootstrapType()), null);
            } catch (ReflectiveOperationException cause) {
                linkage = Linkage.keep(24, null, Linkage.failure(cause));
            } catch (LinkageError th) {
                linkage = Linkage.keep(24, null, th);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType initBootstrapType() {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    private static MethodType selfToObjectType() {
        return MethodType.methodType(Object.class, Maps$6.class);
    }

    /** Caches linked call sites and method handles, or the error that linking produced, per cell. */
    private static final class Linkage {
        /**
         * Slots are fixed by index: 0 for the constructor site, 1 for the shared bootstrap, 2 for
         * the constructor handle, odd-even pairs from 3 to 22 for each method's site and handle,
         * 23 for the initializing site and 24 for the init bootstrap. All 25 start null.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(25);
        /**
         * Non-null when linking failed. get() then rethrows it rather than returning value.
         */
        final LinkageError error;
        /**
         * A CallSite or MethodHandle, depending on the slot, or null when error is set.
         */
        final Object value;

        Linkage(Object obj, LinkageError linkageError) {
            this.value = obj;
            this.error = linkageError;
        }

        static Linkage keep(int i, Object obj, LinkageError linkageError) {
            // compareAndSet only succeeds on an empty slot, so the first thread to finish linking
            // wins. Reading the slot back makes every racing thread use that same winner, even one
            // whose own attempt gave a different result.
            cells.compareAndSet(i, null, new Linkage(obj, linkageError));
            return cells.get(i);
        }

        Object get() {
            // A cached error is thrown again on each access, so one bad link makes that method
            // fail permanently for all instances.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle handle, Object... args) {
            try {
                // invokeWithArguments spreads the array, so args[0] is the lookup, args[1] the
                // name and args[2] the MethodType, followed by any extra bootstrap arguments.
                Object callSite = handle.invokeWithArguments(args);
                if (!(callSite instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // The target must have exactly the requested type. A site whose target type
                // differs is rejected here rather than failing later at invokeExact.
                if (!((CallSite) callSite).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return callSite;
            } catch (Error th) {
                throw th;
            } catch (Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }

        static Object constant(MethodHandle handle, Object... args) {
            try {
                // A valid bootstrap handle takes at least two parameters, the first being a
                // Lookup. Anything else is rejected before it is called.
                if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // The bootstrap result goes through an identity handle for the class in args[2],
                // so it is checked against that class. A mismatch ends up as a
                // BootstrapMethodError through the catch below.
                return MethodHandles.identity((Class<?>) args[2]).invoke(handle.invokeWithArguments(args));
            } catch (Error th) {
                throw th;
            } catch (Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }

        /** Maps a reflective lookup failure to the matching linkage error. */
        static LinkageError failure(ReflectiveOperationException cause) {
            // When the reflective exception already wraps a LinkageError, that error is returned
            // as it is, without being wrapped again.
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError) cause.getCause();
            }
            // IncompatibleClassChangeError is the fallback, replaced by at most one of the
            // specific errors below. For example, a NoSuchMethodException with message m becomes a
            // NoSuchMethodError with message m.
            LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
                error = new IllegalAccessError(cause.getMessage());
            }
            if (cause instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(cause.getMessage());
            }
            if (cause instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(cause.getMessage());
            }
            // The cause becomes the inner cause if there is one, or else the reflective exception
            // itself, so the lookup failure stays visible in the stack trace.
            error.initCause(cause.getCause() == null ? cause : cause.getCause());
            return error;
        }

        /** Rethrows any throwable without requiring callers to declare it. */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable th) throws T {
            // The cast to T is erased, so this throws any Throwable without a throws clause at the
            // call. The RuntimeException return type exists only so callers can write throw
            // Linkage.pass(th).
            throw (T) th;
        }
    }
}
