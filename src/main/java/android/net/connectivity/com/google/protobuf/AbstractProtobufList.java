/*
 * Provides a List base for protobuf repeated fields that can be frozen: each mutator overridden
 * here checks a mutability flag first and throws UnsupportedOperationException once makeImmutable
 * has cleared it. The storage and the index-based get, size, add, set and remove come from
 * AbstractList and the subclass. Each public method does no work itself. It calls a static helper
 * that links, per slot, a CallSite from Robolectric's InvokeDynamicSupport.bootstrap, passing it a
 * handle to a private $$robo$$ method that holds the real logic, and then invokes that site's
 * target. The nested Linkage class caches each linked site or handle, or its linking error, in a
 * static array shared by every instance.
 */
package android.net.connectivity.com.google.protobuf;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.AbstractList;
import java.util.Collection;
import java.util.List;
import java.util.RandomAccess;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

/**
 * Implements Robolectric's ShadowedObject, so per-instance data lives in __robo_data__ and is read
 * back through $$robo$getData.
 */
public abstract class AbstractProtobufList<E> extends AbstractList<E> implements Internal.ProtobufList<E>,
        ShadowedObject {
    /**
     * Filled once by $$robo$init from the "initializing" call site. It stays null only until the
     * constructor's first step has run.
     */
    public Object __robo_data__;

    protected static int DEFAULT_CAPACITY = 10;
    /**
     * Starts false by Java default and becomes true only when the constructor body runs through
     * call site slot 0. After that, makeImmutable is the only shown code that changes it, and it
     * can only set it back to false.
     */
    private boolean isMutable;

    private void $$robo$$android_net_connectivity_com_google_protobuf_AbstractProtobufList$__constructor__() {
        this.isMutable = true;
    }

    private void __constructor__() {
        $$robo$$android_net_connectivity_com_google_protobuf_AbstractProtobufList$__constructor__();
    }

    /**
     * The order matters: $$robo$init runs first so __robo_data__ exists before the constructor
     * call site is linked and invoked, which is what finally sets isMutable to true.
     */
    AbstractProtobufList() {
        $$robo$init();
        callConstructor(this);
    }

    @Override
    public boolean equals(Object o) {
        // Routed through call site slot 3, whose fallback handle is the private equals below.
        return callEquals(this, o);
    }

    /**
     * Identity short-circuits first. A non-List is never equal. A List without RandomAccess is
     * left to AbstractList.equals, which walks both lists with iterators, because indexed get on
     * such a list may be slow.
     */
    private final boolean $$robo$$android_net_connectivity_com_google_protobuf_AbstractProtobufList$equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof List)) {
            return false;
        }
        if (!(o instanceof RandomAccess)) {
            return super.equals(o);
        }
        // From here on, the other list supports cheap indexed access, so elements are compared
        // pairwise by position after the sizes match. For example, [a, b] against [a, c] fails at
        // i = 1.
        List<?> other = (List<?>) o;
        int size = size();
        if (size != other.size()) {
            return false;
        }
        for (int i = 0; i < size; i++) {
            // Equality is decided by this list's element: get(i).equals is called on it with the
            // other list's element as the argument.
            if (!get(i).equals(other.get(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        return callHashCode(this);
    }

    /**
     * Uses the same formula as the List.hashCode contract, so it agrees with any other List
     * holding equal elements. For elements with hash codes 1 and 2, the loop gives 31*1+1 = 32,
     * then 31*32+2 = 994. An empty list hashes to 1.
     */
    private final int $$robo$$android_net_connectivity_com_google_protobuf_AbstractProtobufList$hashCode() {
        int size = size();
        int hashCode = 1;
        for (int i = 0; i < size; i++) {
            // Integer overflow simply wraps, as java.util lists do, so large lists still produce a
            // deterministic value.
            hashCode = (31 * hashCode) + get(i).hashCode();
        }
        return hashCode;
    }

    @Override
    public boolean add(E e) {
        return callAdd(this, e);
    }

    /**
     * The check runs before delegating. AbstractList.add(e) calls add(size(), e), which dispatches
     * back through add(int, E) and checks again there.
     */
    private final boolean $$robo$$android_net_connectivity_com_google_protobuf_AbstractProtobufList$add(E e) {
        ensureIsMutable();
        return super.add(e);
    }

    @Override
    public void add(int index, E element) {
        callAddAt(this, index, element);
    }

    /**
     * AbstractList.add(int, E) throws UnsupportedOperationException unless a subclass overrides
     * it, so a subclass supplies the real insertion. This method only adds the mutability gate in
     * front of it.
     */
    private final void $$robo$$android_net_connectivity_com_google_protobuf_AbstractProtobufList$add(int index, E element) {
        ensureIsMutable();
        super.add(index, element);
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        return callAddAll(this, c);
    }

    /**
     * A frozen list throws even when c is empty, because the check comes before AbstractList looks
     * at the collection.
     */
    private final boolean $$robo$$android_net_connectivity_com_google_protobuf_AbstractProtobufList$addAll(Collection<? extends E> c) {
        ensureIsMutable();
        return super.addAll(c);
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> c) {
        return callAddAllAt(this, index, c);
    }

    /**
     * The index is validated by AbstractList and the subclass, not here, so an out-of-range index
     * on a frozen list reports the mutability failure first.
     */
    private final boolean $$robo$$android_net_connectivity_com_google_protobuf_AbstractProtobufList$addAll(int index, Collection<? extends E> c) {
        ensureIsMutable();
        return super.addAll(index, c);
    }

    @Override
    public void clear() {
        callClear(this);
    }

    /**
     * AbstractList.clear removes the range 0 to size, which ends in index-based removals. Those go
     * back through the gated remove(int) for each element.
     */
    private final void $$robo$$android_net_connectivity_com_google_protobuf_AbstractProtobufList$clear() {
        ensureIsMutable();
        super.clear();
    }

    @Override
    public boolean isModifiable() {
        return callIsModifiable(this);
    }

    /**
     * Reports the flag directly, so it stays true from construction until makeImmutable runs.
     */
    private final boolean $$robo$$android_net_connectivity_com_google_protobuf_AbstractProtobufList$isModifiable() {
        return this.isMutable;
    }

    @Override
    public void makeImmutable() {
        callMakeImmutable(this);
    }

    /**
     * One-way within the shown code: nothing sets isMutable back to true. After this call, every
     * mutator gated by ensureIsMutable throws.
     */
    private final void $$robo$$android_net_connectivity_com_google_protobuf_AbstractProtobufList$makeImmutable() {
        this.isMutable = false;
    }

    @Override
    public E remove(int index) {
        // The call site returns Object to keep the invokeExact type fixed, so the result is cast
        // back to E without a check.
        return (E) callRemoveAt(this, index);
    }

    private final E $$robo$$android_net_connectivity_com_google_protobuf_AbstractProtobufList$remove(int index) {
        ensureIsMutable();
        return super.remove(index);
    }

    @Override
    public boolean remove(Object o) {
        return callRemove(this, o);
    }

    /**
     * Finds the first occurrence with indexOf, which uses equals and accepts null. It then removes
     * that index through the public remove(int), so the mutability check runs a second time on
     * that path. A missing element returns false and leaves the list unchanged.
     */
    private final boolean $$robo$$android_net_connectivity_com_google_protobuf_AbstractProtobufList$remove(Object o) {
        ensureIsMutable();
        int index = indexOf(o);
        if (index == -1) {
            return false;
        } else {
            remove(index);
            return true;
        }
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        return callRemoveAll(this, c);
    }

    /**
     * AbstractCollection.removeAll works through the iterator, whose remove ends in this class's
     * gated remove(int).
     */
    private final boolean $$robo$$android_net_connectivity_com_google_protobuf_AbstractProtobufList$removeAll(Collection<?> c) {
        ensureIsMutable();
        return super.removeAll(c);
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        return callRetainAll(this, c);
    }

    /**
     * The same iterator-based path as removeAll, keeping only the elements contained in c.
     */
    private final boolean $$robo$$android_net_connectivity_com_google_protobuf_AbstractProtobufList$retainAll(Collection<?> c) {
        ensureIsMutable();
        return super.retainAll(c);
    }

    @Override
    public E set(int index, E element) {
        return (E) callSet(this, index, element);
    }

    /**
     * AbstractList.set throws UnsupportedOperationException unless a subclass overrides it. This
     * method gates that call on the mutability flag.
     */
    private final E $$robo$$android_net_connectivity_com_google_protobuf_AbstractProtobufList$set(int index, E element) {
        ensureIsMutable();
        return super.set(index, element);
    }

    /**
     * Protected so that subclasses can apply the same gate to their own mutators. It is itself
     * routed through call site slot 31.
     */
    protected void ensureIsMutable() {
        callEnsureIsMutable(this);
    }

    /**
     * The exception carries no message, so callers see a bare UnsupportedOperationException.
     */
    private final void $$robo$$android_net_connectivity_com_google_protobuf_AbstractProtobufList$ensureIsMutable() {
        if (!this.isMutable) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Slot 0 caches the constructor's call site. If linking fails, the LinkageError is stored, so
     * every later construction rethrows that same error from linked.get() instead of trying to
     * link again.
     */
    private static void callConstructor(AbstractProtobufList instance) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The bootstrap arguments are the lookup, the name, the call site type, the
                // fallback handle and a flag of 0. Linkage.createCallSite requires the site's
                // target type to equal the third of these, (AbstractProtobufList)void.
                linked = Linkage.keep(0, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(),
                        "__constructor__", instanceVoidType(), constructorHandle(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch (Throwable t) {
            // Any throwable from the target, whether checked or not, is rethrown unchanged through
            // Linkage.pass. The mutability exception therefore reaches callers as is.
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 1 holds the static InvokeDynamicSupport.bootstrap handle. Every routed method shares
     * it, except the initializer, which uses slot 34.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class,
                        "bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup failures are turned into the matching LinkageError before
                // caching, so callers only ever see errors.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Bootstrap signature: Lookup, String, MethodType, MethodHandle and int, returning CallSite.
     * It has to match what findStatic locates, or the lookup in bootstrapHandle fails.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameterTypes = { MethodHandles.Lookup.class, String.class, MethodType.class,
                MethodHandle.class, int.class };
        return MethodType.methodType(CallSite.class, parameterTypes);
    }

    /**
     * Also used as the site type for clear, makeImmutable and ensureIsMutable, which all take just
     * the instance and return nothing.
     */
    private static MethodType instanceVoidType() {
        Class<?>[] parameterTypes = { AbstractProtobufList.class };
        return MethodType.methodType(void.class, parameterTypes);
    }

    /**
     * findSpecial with this class as caller binds directly to the private method, so the handle
     * never dispatches to a subclass. Its type leaves out the receiver, and findSpecial adds it
     * back as the first parameter.
     */
    private static MethodHandle constructorHandle() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                // The method name string must match the private method exactly. Renaming either
                // one without the other makes the lookup fail with NoSuchMethodError, which is
                // then cached in slot 2.
                linked = Linkage.keep(2, MethodHandles.lookup().findSpecial(AbstractProtobufList.class,
                        "$$robo$$android_net_connectivity_com_google_protobuf_AbstractProtobufList$__constructor__",
                        noArgVoidType(), AbstractProtobufList.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(2, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType noArgVoidType() {
        Class<?>[] parameterTypes = {};
        return MethodType.methodType(void.class, parameterTypes);
    }

    /**
     * Site slots and handle slots come in pairs: odd slots 3 to 31 hold call sites and the even
     * slot after each holds its fallback handle, ending with ensureIsMutable at 31 and 32.
     */
    private static boolean callEquals(AbstractProtobufList instance, Object arg1) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(),
                        "equals", instanceObjectBooleanType(), equalsHandle(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            // The boolean cast sets the return type invokeExact expects. Without it the call would
            // be typed as returning Object and would throw WrongMethodTypeException.
            return ((boolean) ((CallSite) linked.get()).getTarget().invokeExact(instance, arg1));
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Shared by equals, add(E) and remove(Object). All three take the instance and one Object and
     * return boolean.
     */
    private static MethodType instanceObjectBooleanType() {
        Class<?>[] parameterTypes = { AbstractProtobufList.class, Object.class };
        return MethodType.methodType(boolean.class, parameterTypes);
    }

    /**
     * Resolves the private equals(Object) for slot 4. The same objectBooleanType also picks out
     * the add and remove overloads in their own slots.
     */
    private static MethodHandle equalsHandle() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, MethodHandles.lookup().findSpecial(AbstractProtobufList.class,
                        "$$robo$$android_net_connectivity_com_google_protobuf_AbstractProtobufList$equals",
                        objectBooleanType(), AbstractProtobufList.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(4, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType objectBooleanType() {
        Class<?>[] parameterTypes = { Object.class };
        return MethodType.methodType(boolean.class, parameterTypes);
    }

    /**
     * Slot 5 caches this site. Its type, (AbstractProtobufList)int, must agree with the int cast
     * in the invokeExact call below.
     */
    private static int callHashCode(AbstractProtobufList instance) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(),
                        "hashCode", instanceIntType(), hashCodeHandle(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return ((int) ((CallSite) linked.get()).getTarget().invokeExact(instance));
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType instanceIntType() {
        Class<?>[] parameterTypes = { AbstractProtobufList.class };
        return MethodType.methodType(int.class, parameterTypes);
    }

    /**
     * noArgIntType plus the receiver that findSpecial adds gives (AbstractProtobufList)int, which
     * is the type createCallSite checks against.
     */
    private static MethodHandle hashCodeHandle() {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, MethodHandles.lookup().findSpecial(AbstractProtobufList.class,
                        "$$robo$$android_net_connectivity_com_google_protobuf_AbstractProtobufList$hashCode",
                        noArgIntType(), AbstractProtobufList.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(6, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType noArgIntType() {
        Class<?>[] parameterTypes = {};
        return MethodType.methodType(int.class, parameterTypes);
    }

    /**
     * The element arrives as Object, since the site type is erased to (AbstractProtobufList,
     * Object)boolean. The generic E exists only on the public method.
     */
    private static boolean callAdd(AbstractProtobufList instance, Object arg1) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(),
                        "add", instanceObjectBooleanType(), addHandle(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return ((boolean) ((CallSite) linked.get()).getTarget().invokeExact(instance, arg1));
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Two private methods share the add name. The Object-to-boolean type chosen here selects
     * add(E) rather than add(int, E).
     */
    private static MethodHandle addHandle() {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, MethodHandles.lookup().findSpecial(AbstractProtobufList.class,
                        "$$robo$$android_net_connectivity_com_google_protobuf_AbstractProtobufList$add",
                        objectBooleanType(), AbstractProtobufList.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(8, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Slot 9 serves add(int, E). It shares the "add" name passed to the bootstrap with slot 7 but
     * has a different type, so the two sites never mix.
     */
    private static void callAddAt(AbstractProtobufList instance, int arg1, Object arg2) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(),
                        "add", instanceIndexObjectVoidType(), addAtHandle(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance, arg1, arg2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType instanceIndexObjectVoidType() {
        Class<?>[] parameterTypes = { AbstractProtobufList.class, int.class, Object.class };
        return MethodType.methodType(void.class, parameterTypes);
    }

    /**
     * indexObjectVoidType selects the private add(int, E) overload for slot 10.
     */
    private static MethodHandle addAtHandle() {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, MethodHandles.lookup().findSpecial(AbstractProtobufList.class,
                        "$$robo$$android_net_connectivity_com_google_protobuf_AbstractProtobufList$add",
                        indexObjectVoidType(), AbstractProtobufList.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(10, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType indexObjectVoidType() {
        Class<?>[] parameterTypes = { int.class, Object.class };
        return MethodType.methodType(void.class, parameterTypes);
    }

    /**
     * The Collection is passed raw. Only the erased type Collection takes part in matching the
     * method type.
     */
    private static boolean callAddAll(AbstractProtobufList instance, Collection arg1) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(),
                        "addAll", instanceCollectionBooleanType(), addAllHandle(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return ((boolean) ((CallSite) linked.get()).getTarget().invokeExact(instance, arg1));
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType instanceCollectionBooleanType() {
        Class<?>[] parameterTypes = { AbstractProtobufList.class, Collection.class };
        return MethodType.methodType(boolean.class, parameterTypes);
    }

    /**
     * collectionBooleanType selects the single-argument addAll. removeAll and retainAll reuse it
     * under their own names in slots 26 and 28.
     */
    private static MethodHandle addAllHandle() {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, MethodHandles.lookup().findSpecial(AbstractProtobufList.class,
                        "$$robo$$android_net_connectivity_com_google_protobuf_AbstractProtobufList$addAll",
                        collectionBooleanType(), AbstractProtobufList.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(12, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType collectionBooleanType() {
        Class<?>[] parameterTypes = { Collection.class };
        return MethodType.methodType(boolean.class, parameterTypes);
    }

    /**
     * Slot 13 serves addAll(int, Collection). Its site type is (AbstractProtobufList, int,
     * Collection)boolean.
     */
    private static boolean callAddAllAt(AbstractProtobufList instance, int arg1, Collection arg2) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(),
                        "addAll", instanceIndexCollectionBooleanType(), addAllAtHandle(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return ((boolean) ((CallSite) linked.get()).getTarget().invokeExact(instance, arg1, arg2));
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType instanceIndexCollectionBooleanType() {
        Class<?>[] parameterTypes = { AbstractProtobufList.class, int.class, Collection.class };
        return MethodType.methodType(boolean.class, parameterTypes);
    }

    /**
     * The int-then-Collection type distinguishes this from the single-argument addAll handle in
     * slot 12.
     */
    private static MethodHandle addAllAtHandle() {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, MethodHandles.lookup().findSpecial(AbstractProtobufList.class,
                        "$$robo$$android_net_connectivity_com_google_protobuf_AbstractProtobufList$addAll",
                        indexCollectionBooleanType(), AbstractProtobufList.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(14, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType indexCollectionBooleanType() {
        Class<?>[] parameterTypes = { int.class, Collection.class };
        return MethodType.methodType(boolean.class, parameterTypes);
    }

    /**
     * Slot 15 holds the clear site, which is linked with the shared instance-only void type.
     */
    private static void callClear(AbstractProtobufList instance) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(),
                        "clear", instanceVoidType(), clearHandle(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodHandle clearHandle() {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, MethodHandles.lookup().findSpecial(AbstractProtobufList.class,
                        "$$robo$$android_net_connectivity_com_google_protobuf_AbstractProtobufList$clear",
                        noArgVoidType(), AbstractProtobufList.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(16, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * isModifiable is routed like the mutators, so even reading the flag passes through a linked
     * call site in slot 17.
     */
    private static boolean callIsModifiable(AbstractProtobufList instance) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(),
                        "isModifiable", instanceBooleanType(), isModifiableHandle(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return ((boolean) ((CallSite) linked.get()).getTarget().invokeExact(instance));
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType instanceBooleanType() {
        Class<?>[] parameterTypes = { AbstractProtobufList.class };
        return MethodType.methodType(boolean.class, parameterTypes);
    }

    /**
     * Resolves to the private method that returns isMutable, stored in slot 18.
     */
    private static MethodHandle isModifiableHandle() {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, MethodHandles.lookup().findSpecial(AbstractProtobufList.class,
                        "$$robo$$android_net_connectivity_com_google_protobuf_AbstractProtobufList$isModifiable",
                        noArgBooleanType(), AbstractProtobufList.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(18, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType noArgBooleanType() {
        Class<?>[] parameterTypes = {};
        return MethodType.methodType(boolean.class, parameterTypes);
    }

    /**
     * Slot 19 holds the makeImmutable site. The first call links it, and later calls reuse the
     * cached site.
     */
    private static void callMakeImmutable(AbstractProtobufList instance) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(),
                        "makeImmutable", instanceVoidType(), makeImmutableHandle(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Resolves the private method that clears isMutable. Slot 20 holds it.
     */
    private static MethodHandle makeImmutableHandle() {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, MethodHandles.lookup().findSpecial(AbstractProtobufList.class,
                        "$$robo$$android_net_connectivity_com_google_protobuf_AbstractProtobufList$makeImmutable",
                        noArgVoidType(), AbstractProtobufList.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(20, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * remove(int) and remove(Object) both use the name "remove". The int parameter and the Object
     * result keep this site, slot 21, apart from slot 23.
     */
    private static Object callRemoveAt(AbstractProtobufList instance, int arg1) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(),
                        "remove", instanceIndexObjectType(), removeAtHandle(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return ((Object) ((CallSite) linked.get()).getTarget().invokeExact(instance, arg1));
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType instanceIndexObjectType() {
        Class<?>[] parameterTypes = { AbstractProtobufList.class, int.class };
        return MethodType.methodType(Object.class, parameterTypes);
    }

    /**
     * indexObjectType, taking an int and returning Object, picks the private remove(int) rather
     * than remove(Object).
     */
    private static MethodHandle removeAtHandle() {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, MethodHandles.lookup().findSpecial(AbstractProtobufList.class,
                        "$$robo$$android_net_connectivity_com_google_protobuf_AbstractProtobufList$remove",
                        indexObjectType(), AbstractProtobufList.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(22, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType indexObjectType() {
        Class<?>[] parameterTypes = { int.class };
        return MethodType.methodType(Object.class, parameterTypes);
    }

    /**
     * Slot 23 serves remove(Object), which returns a boolean that says whether anything was
     * removed.
     */
    private static boolean callRemove(AbstractProtobufList instance, Object arg1) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(),
                        "remove", instanceObjectBooleanType(), removeHandle(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return ((boolean) ((CallSite) linked.get()).getTarget().invokeExact(instance, arg1));
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodHandle removeHandle() {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, MethodHandles.lookup().findSpecial(AbstractProtobufList.class,
                        "$$robo$$android_net_connectivity_com_google_protobuf_AbstractProtobufList$remove",
                        objectBooleanType(), AbstractProtobufList.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(24, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Slot 25 serves removeAll. It shares its site type with addAll and retainAll and differs only
     * by name and handle.
     */
    private static boolean callRemoveAll(AbstractProtobufList instance, Collection arg1) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(),
                        "removeAll", instanceCollectionBooleanType(), removeAllHandle(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return ((boolean) ((CallSite) linked.get()).getTarget().invokeExact(instance, arg1));
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodHandle removeAllHandle() {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, MethodHandles.lookup().findSpecial(AbstractProtobufList.class,
                        "$$robo$$android_net_connectivity_com_google_protobuf_AbstractProtobufList$removeAll",
                        collectionBooleanType(), AbstractProtobufList.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(26, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Slot 27 serves retainAll.
     */
    private static boolean callRetainAll(AbstractProtobufList instance, Collection arg1) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(),
                        "retainAll", instanceCollectionBooleanType(), retainAllHandle(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            return ((boolean) ((CallSite) linked.get()).getTarget().invokeExact(instance, arg1));
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodHandle retainAllHandle() {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, MethodHandles.lookup().findSpecial(AbstractProtobufList.class,
                        "$$robo$$android_net_connectivity_com_google_protobuf_AbstractProtobufList$retainAll",
                        collectionBooleanType(), AbstractProtobufList.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(28, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * The site type for set is (AbstractProtobufList, int, Object)Object, and the previous element
     * comes back as Object.
     */
    private static Object callSet(AbstractProtobufList instance, int arg1, Object arg2) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(),
                        "set", instanceIndexValueObjectType(), setHandle(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            return ((Object) ((CallSite) linked.get()).getTarget().invokeExact(instance, arg1, arg2));
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType instanceIndexValueObjectType() {
        Class<?>[] parameterTypes = { AbstractProtobufList.class, int.class, Object.class };
        return MethodType.methodType(Object.class, parameterTypes);
    }

    /**
     * indexValueObjectType, taking an int and an Object and returning Object, resolves the private
     * set for slot 30.
     */
    private static MethodHandle setHandle() {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, MethodHandles.lookup().findSpecial(AbstractProtobufList.class,
                        "$$robo$$android_net_connectivity_com_google_protobuf_AbstractProtobufList$set",
                        indexValueObjectType(), AbstractProtobufList.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(30, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType indexValueObjectType() {
        Class<?>[] parameterTypes = { int.class, Object.class };
        return MethodType.methodType(Object.class, parameterTypes);
    }

    /**
     * Every gated mutator passes through this site, slot 31, so one cached linking error here
     * would make every mutator fail with that error.
     */
    private static void callEnsureIsMutable(AbstractProtobufList instance) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(),
                        "ensureIsMutable", instanceVoidType(), ensureIsMutableHandle(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Resolves the private check that throws when the list has been frozen. Slot 32 is the last of
     * the paired slots.
     */
    private static MethodHandle ensureIsMutableHandle() {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, MethodHandles.lookup().findSpecial(AbstractProtobufList.class,
                        "$$robo$$android_net_connectivity_com_google_protobuf_AbstractProtobufList$ensureIsMutable",
                        noArgVoidType(), AbstractProtobufList.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(32, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Guarded by a null check, so repeated calls leave the data set the first time. The
     * constructor calls this before anything else.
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
     * Unlike the other sites, this one is linked through bootstrapInit with only the lookup, the
     * name and the type. No fallback handle is passed, and its target is expected to produce the
     * instance data.
     */
    private static Object callInitializing(AbstractProtobufList instance) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.createCallSite(bootstrapInitHandle(), MethodHandles.lookup(),
                        "initializing", instanceObjectType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(33, null, error);
            }
        }
        try {
            return ((Object) ((CallSite) linked.get()).getTarget().invokeExact(instance));
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 34, the last of the 35 slots, holds the bootstrapInit handle.
     */
    private static MethodHandle bootstrapInitHandle() {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class,
                        "bootstrapInit", bootstrapInitType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(34, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(34, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * The three-argument bootstrap signature: Lookup, String and MethodType, returning CallSite.
     */
    private static MethodType bootstrapInitType() {
        Class<?>[] parameterTypes = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, parameterTypes);
    }

    private static MethodType instanceObjectType() {
        Class<?>[] parameterTypes = { AbstractProtobufList.class };
        return MethodType.methodType(Object.class, parameterTypes);
    }

    // Caches each lazily linked call site or method handle, or the error from linking it, in a fixed slot.
    private static final class Linkage {
        /**
         * Holds 35 slots, 0 to 34, one per site or handle used above. A new routed method needs a
         * fresh index and a larger array.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(35);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores only into an empty slot, so when threads race, the first result
         * wins. Every caller then returns what is actually stored rather than its own copy.
         */
        static Linkage keep(int i, Object value, LinkageError error) {
            cells.compareAndSet(i, null, new Linkage(value, error));
            return cells.get(i);
        }

        /**
         * A cached failure is thrown again on every access, so a failed link is never retried.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * The bootstrap result is checked twice: it must be a CallSite, and its target type must
         * equal args[2], the requested MethodType. Errors pass through unchanged, and any other
         * throwable is wrapped in BootstrapMethodError.
         */
        static Object createCallSite(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return result;
                }
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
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
         * If the reflective exception wraps a LinkageError, that error is returned directly.
         * Otherwise IllegalAccessException maps to IllegalAccessError, NoSuchMethodException to
         * NoSuchMethodError, NoSuchFieldException to NoSuchFieldError, and anything else to
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError) cause.getCause();
            }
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
            // The cause is the inner cause when there is one, otherwise the reflective exception
            // itself, so the original detail stays in the stack trace.
            error.initCause(cause.getCause() == null ? cause : cause.getCause());
            return error;
        }

        // Rethrows any throwable without declaring it.
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            // T is inferred as RuntimeException at each call site, so checked throwables pass
            // through without a declaration. The RuntimeException return type lets callers write
            // throw Linkage.pass(t), which ends the method for Java's definite-return rules.
            throw (T) t;
        }
    }
}
