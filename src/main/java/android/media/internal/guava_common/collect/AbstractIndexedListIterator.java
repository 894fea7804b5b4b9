/*
 * Iterates both ways over a fixed number of elements addressed by index, with subclasses supplying
 * each element through get(int) and a single cursor, position, moving between 0 and size. The
 * public iterator methods and both int-taking constructors do not run their logic inline. Each
 * calls a static helper that links a CallSite once, through a bootstrap method looked up on
 * Robolectric's InvokeDynamicSupport, stores it in a slot of the shared Linkage.cells array, and
 * invokes its target. The targets are findSpecial handles on the private $$robo$$ methods that
 * hold the real logic. A linking failure is stored in its slot too, so later calls rethrow the
 * same error.
 */
package android.media.internal.guava_common.collect;

import android.media.internal.guava_common.annotations.GwtCompatible;
import android.media.internal.guava_common.base.Preconditions;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodHandles.Lookup;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

/**
 * This class provides a skeletal implementation of the {@link ListIterator} interface across a
 * fixed number of elements that may be retrieved by position. It does not support {@link
 * #remove()}, {@link #set(Object)}, or {@link #add(Object)}.
 */
 @ElementTypesAreNonnullByDefault
 @GwtCompatible public abstract class AbstractIndexedListIterator<E> extends UnmodifiableListIterator<E> implements ShadowedObject{

    /**
     * __robo_data__ holds whatever the "initializing" call site returns for this instance. This
     * no-arg constructor only fills it, leaving size and position at their default 0, so hasNext
     * and hasPrevious both report false.
     */
    public Object __robo_data__; public AbstractIndexedListIterator() {$$robo$init();}
    
    /**
     * Count of elements; the upper bound for position. It is assigned only by the two-int
     * constructor body.
     */
    private int size;
    /**
     * Index of the element next() returns; previous() returns the one at position - 1. It stays
     * within 0..size: the constructor checks the start value, and next and previous move it only
     * after their guards pass.
     */
    private int position;

    /**
     * Returns the element with the specified index. This method is called by this ListIterator's
     * implementation of the {@link #next} and {@link #previous} methods.
     */
    @ParametricNullness
    protected abstract E get(int index);

    /**
     * Constructs a <tt>AbstractIndexedListIterator</tt> of the given size with the specified initial
     * position. Calls to {@code next()} or {@code previous()} will next element at the provided
     * position or the one immediately following it.
     *
     * @param size the size of the iterator
     * @param position the position to start at
     * @throws IndexOutOfBoundsException if position is negative or is greater than size
     */
    protected AbstractIndexedListIterator(int size, int position) {
        // __robo_data__ is filled before the constructor logic is routed through its call site.
        $$robo$init();
        // Routes (size, position) through the call site in cell 3, whose target is the two-int
        // private body where validation and assignment happen.
        callConstructor2(this, size, position);
    }

    private void __constructor__(int size) {
        $$robo$$android_media_internal_guava_common_collect_AbstractIndexedListIterator$__constructor__(size);
    }

    private void __constructor__(int size, int position) {
        $$robo$$android_media_internal_guava_common_collect_AbstractIndexedListIterator$__constructor__(size, position);
    }

    /**
     * Empty because the one-int constructor already set its fields through this(size, 0), so the
     * linked call adds no state.
     */
    private void $$robo$$android_media_internal_guava_common_collect_AbstractIndexedListIterator$__constructor__(int size) {;}

    private void $$robo$$android_media_internal_guava_common_collect_AbstractIndexedListIterator$__constructor__(int size, int position) {
        // Accepts position == size, an iterator already at its end, and rejects negative or larger
        // values with IndexOutOfBoundsException. For example, size 3 accepts 0 through 3 but
        // rejects 4. The check runs before either field is written.
        Preconditions.checkPositionIndex(position, size);
        this.size = size;
        this.position = position;
    }

    /**
     * Constructs a <tt>AbstractIndexedListIterator</tt> of the given size.
     *
     * @param size the size of this iterator
     * @throws IllegalArgumentException if size is negative
     */
    	protected AbstractIndexedListIterator(int size) {
        // Runs the full two-arg path, validation included, which already fills __robo_data__. The
        // $$robo$init call after it therefore finds the field non-null and does nothing.
        // callConstructor1 then reaches the empty one-int body.
        this(size, 0);
        $$robo$init();
        callConstructor1(this, size);
    }


    private final boolean $$robo$$android_media_internal_guava_common_collect_AbstractIndexedListIterator$hasNext() {
        // With size 3, this is true for position 0, 1 and 2, and false once position reaches 3.
        return position < size;
    }

    	@Override
    	public  boolean hasNext(){;
    return callHasNext(this);}


    @ParametricNullness
    private final E $$robo$$android_media_internal_guava_common_collect_AbstractIndexedListIterator$next() {
        // The guard comes before the increment, so a call on an exhausted iterator throws without
        // moving the cursor.
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // Post-increment: get receives the old cursor, which then advances. At position 1, get(1)
        // is returned and position becomes 2.
        return get(position++);
    }

    	@Override
    	@ParametricNullness
    	public  E next(){;
    // The call site returns Object, so the result is cast back to E unchecked.
    return (E) callNext(this);}


    private final int $$robo$$android_media_internal_guava_common_collect_AbstractIndexedListIterator$nextIndex() {
        // Equals size after the last element has been returned, and 0 for a fresh iterator started
        // at 0.
        return position;
    }

    	@Override
    	public  int nextIndex(){;
    return callNextIndex(this);}


    private final boolean $$robo$$android_media_internal_guava_common_collect_AbstractIndexedListIterator$hasPrevious() {
        // False only at position 0, which makes previous() throw there.
        return position > 0;
    }

    	@Override
    	public  boolean hasPrevious(){;
    return callHasPrevious(this);}


    @ParametricNullness
    private final E $$robo$$android_media_internal_guava_common_collect_AbstractIndexedListIterator$previous() {
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }
        // Pre-decrement: at position 2, get(1) is returned and position becomes 1. A next()
        // followed by previous() therefore returns the same element twice.
        return get(--position);
    }

    	@Override
    	@ParametricNullness
    	public  E previous(){;
    return (E) callPrevious(this);}


    private final int $$robo$$android_media_internal_guava_common_collect_AbstractIndexedListIterator$previousIndex() {
        // Returns -1 when the cursor is at 0, and size - 1 at the end.
        return position - 1;
    }

    	@Override
    	public  int previousIndex(){;
    return callPreviousIndex(this);}

    @Override
    protected void $$robo$init() {
        // The null check makes repeated calls keep the first data. The one-int constructor path
        // relies on this, since it calls this method twice.
        if (__robo_data__ == null) {
            __robo_data__ = callInitializing(this);
        }
    }

    @Override
    public Object $$robo$getData() {
        return __robo_data__;
    }

    private static void callConstructor1(AbstractIndexedListIterator instance,int size) {
                MethodHandle methodHandle;
        // Cell 0 caches the call site for the one-int constructor body. Threads racing past this
        // null check may each link a site, but keep stores only the first.
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Lookup lookup = MethodHandles.lookup();
                String name = "__constructor__";
                MethodType type = constructorSiteType1();
                MethodHandle constructorHandle = constructorHandle1();
                // Passed as the trailing int argument that bootstrapType declares;
                // InvokeDynamicSupport decides its meaning.
                int kind = 0;
                // site checks both the result's class and its target type. A LinkageError,
                // including the BootstrapMethodError that site throws, is cached instead so every
                // later call rethrows it.
                linkage=Linkage.keep(0, Linkage.site(bootstrap, lookup, name, type, constructorHandle, kind), null);
            } catch (LinkageError e) {
                linkage=Linkage.keep(0, null, e);
            }
        }
        try {
            CallSite callSite = (CallSite) linkage.get();
            methodHandle = callSite.getTarget();
            // invokeExact needs the target type to be exactly (AbstractIndexedListIterator,
            // int)void; site has already verified that the target matches constructorSiteType1.
            methodHandle.invokeExact(instance,size);
        } catch (Throwable t) {
            // pass rethrows the throwable unchanged, checked or not, so errors from the target or
            // from the cached linkage reach the caller as they are.
            throw Linkage.<RuntimeException>pass(t);
        }
        
    }

    private static MethodHandle bootstrapHandle(){
                // Cell 1 caches the bootstrap handle shared by every call helper here except
                // callInitializing.
                Linkage linkage0 = Linkage.cells.get(1);
        if (linkage0 == null) {
            try {
                MethodHandle methodHandle = MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType());
                linkage0 = Linkage.keep(1, methodHandle, null);
            } catch (ReflectiveOperationException e) {
                // The reflective exception becomes a LinkageError so it fits the cache and
                // rethrows the same way as other link errors.
                linkage0=Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage0=Linkage.keep(1, null, e);
            }
        }
        // get throws the cached error if there is one; otherwise it returns the handle.
        return (MethodHandle) linkage0.get();
    }

    private static MethodType bootstrapType(){
        
        
        // The type must match InvokeDynamicSupport.bootstrap exactly, or findStatic fails: lookup,
        // name, site type, target handle and an int, returning a CallSite.
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, int.class);
    }

    private static MethodType constructorSiteType1(){
        // The receiver is the first parameter because the target is an instance method handle; its
        // type gains the receiver in front of the int.
        return MethodType.methodType(void.class, new Class[] { AbstractIndexedListIterator.class,int.class});
    }

    private static MethodHandle constructorHandle1(){
                Linkage linkage0 = Linkage.cells.get(2);
        if (linkage0 == null) {
            try {
                // findSpecial with this class as the special caller yields a handle that calls
                // this class's private body directly, with no virtual dispatch. Its type becomes
                // (AbstractIndexedListIterator, int)void.
                MethodHandle methodHandle = MethodHandles.lookup().findSpecial(AbstractIndexedListIterator.class, "$$robo$$android_media_internal_guava_common_collect_AbstractIndexedListIterator$__constructor__", intVoidType(), AbstractIndexedListIterator.class);
                linkage0 = Linkage.keep(2, methodHandle, null);
            } catch (ReflectiveOperationException e) {
                linkage0=Linkage.keep(2, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage0=Linkage.keep(2, null, e);
            }
        }
        return (MethodHandle) linkage0.get();
    }

    private static MethodType intVoidType(){
        
        
        // Declared type of the one-int private body, without the receiver that findSpecial adds.
        return MethodType.methodType(void.class, int.class);
    }

    private static void callConstructor2(AbstractIndexedListIterator instance,int size,int position) {
                MethodHandle methodHandle;
        // Cell 3 caches the two-int constructor site; the handle it needs is cached separately in
        // cell 4.
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Lookup lookup = MethodHandles.lookup();
                String name = "__constructor__";
                MethodType type = constructorSiteType2();
                MethodHandle constructorHandle = constructorHandle2();
                int kind = 0;
                linkage=Linkage.keep(3, Linkage.site(bootstrap, lookup, name, type, constructorHandle, kind), null);
            } catch (LinkageError e) {
                linkage=Linkage.keep(3, null, e);
            }
        }
        try {
            CallSite callSite = (CallSite) linkage.get();
            methodHandle = callSite.getTarget();
            // Arguments and their static types must match (AbstractIndexedListIterator, int,
            // int)void for invokeExact to succeed.
            methodHandle.invokeExact(instance,size,position);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
        
    }

    private static MethodType constructorSiteType2(){
        return MethodType.methodType(void.class, new Class[] { AbstractIndexedListIterator.class,int.class,int.class});
    }

    private static MethodHandle constructorHandle2(){
                Linkage linkage0 = Linkage.cells.get(4);
        if (linkage0 == null) {
            try {
                // Same lookup as constructorHandle1, but the two-int signature selects the
                // overload that validates and assigns the fields.
                MethodHandle methodHandle = MethodHandles.lookup().findSpecial(AbstractIndexedListIterator.class, "$$robo$$android_media_internal_guava_common_collect_AbstractIndexedListIterator$__constructor__", intIntVoidType(), AbstractIndexedListIterator.class);
                linkage0 = Linkage.keep(4, methodHandle, null);
            } catch (ReflectiveOperationException e) {
                linkage0=Linkage.keep(4, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage0=Linkage.keep(4, null, e);
            }
        }
        return (MethodHandle) linkage0.get();
    }

    private static MethodType intIntVoidType(){
        
        
        return MethodType.methodType(void.class, int.class, int.class);
    }

    private static boolean callHasNext(AbstractIndexedListIterator instance) {
                MethodHandle methodHandle;
        // Cell 5 caches the hasNext site. The local named constructorHandle here holds the hasNext
        // handle, not a constructor.
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Lookup lookup = MethodHandles.lookup();
                String name = "hasNext";
                MethodType type = booleanSiteType();
                MethodHandle constructorHandle = hasNextHandle();
                int kind = 0;
                linkage=Linkage.keep(5, Linkage.site(bootstrap, lookup, name, type, constructorHandle, kind), null);
            } catch (LinkageError e) {
                linkage=Linkage.keep(5, null, e);
            }
        }
        try {
            CallSite callSite = (CallSite) linkage.get();
            methodHandle = callSite.getTarget();
            // The cast to boolean is what makes the call's return type match the site type that
            // invokeExact requires.
            return   (boolean) methodHandle.invokeExact(instance);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
        
    }

    private static MethodType booleanSiteType(){
        // Shared by the hasNext and hasPrevious sites, since both take only the receiver and
        // return boolean.
        return MethodType.methodType(boolean.class, new Class[] { AbstractIndexedListIterator.class});
    }

    private static MethodHandle hasNextHandle(){
                Linkage linkage0 = Linkage.cells.get(6);
        if (linkage0 == null) {
            try {
                MethodHandle methodHandle = MethodHandles.lookup().findSpecial(AbstractIndexedListIterator.class, "$$robo$$android_media_internal_guava_common_collect_AbstractIndexedListIterator$hasNext", noArgBooleanType(), AbstractIndexedListIterator.class);
                linkage0 = Linkage.keep(6, methodHandle, null);
            } catch (ReflectiveOperationException e) {
                linkage0=Linkage.keep(6, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage0=Linkage.keep(6, null, e);
            }
        }
        return (MethodHandle) linkage0.get();
    }

    private static MethodType noArgBooleanType(){
        
        
        return MethodType.methodType(boolean.class);
    }

    private static Object callNext(AbstractIndexedListIterator instance) {
                MethodHandle methodHandle;
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Lookup lookup = MethodHandles.lookup();
                String name = "next";
                MethodType type = objectSiteType();
                MethodHandle constructorHandle = nextHandle();
                int kind = 0;
                linkage=Linkage.keep(7, Linkage.site(bootstrap, lookup, name, type, constructorHandle, kind), null);
            } catch (LinkageError e) {
                linkage=Linkage.keep(7, null, e);
            }
        }
        try {
            CallSite callSite = (CallSite) linkage.get();
            methodHandle = callSite.getTarget();
            // E erases to Object, so the next body's handle returns Object and the cast keeps
            // invokeExact's types exact.
            return   (Object) methodHandle.invokeExact(instance);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
        
    }

    private static MethodType objectSiteType(){
        // Shared by the next, previous and initializing sites.
        return MethodType.methodType(Object.class, new Class[] { AbstractIndexedListIterator.class});
    }

    private static MethodHandle nextHandle(){
                Linkage linkage0 = Linkage.cells.get(8);
        if (linkage0 == null) {
            try {
                MethodHandle methodHandle = MethodHandles.lookup().findSpecial(AbstractIndexedListIterator.class, "$$robo$$android_media_internal_guava_common_collect_AbstractIndexedListIterator$next", noArgObjectType(), AbstractIndexedListIterator.class);
                linkage0 = Linkage.keep(8, methodHandle, null);
            } catch (ReflectiveOperationException e) {
                linkage0=Linkage.keep(8, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage0=Linkage.keep(8, null, e);
            }
        }
        return (MethodHandle) linkage0.get();
    }

    private static MethodType noArgObjectType(){
        
        
        return MethodType.methodType(Object.class);
    }

    private static int callNextIndex(AbstractIndexedListIterator instance) {
                MethodHandle methodHandle;
        // Cell 9 caches the nextIndex site; its handle lives in cell 10.
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Lookup lookup = MethodHandles.lookup();
                String name = "nextIndex";
                MethodType type = intSiteType();
                MethodHandle constructorHandle = nextIndexHandle();
                int kind = 0;
                linkage=Linkage.keep(9, Linkage.site(bootstrap, lookup, name, type, constructorHandle, kind), null);
            } catch (LinkageError e) {
                linkage=Linkage.keep(9, null, e);
            }
        }
        try {
            CallSite callSite = (CallSite) linkage.get();
            methodHandle = callSite.getTarget();
            // The int cast matches intSiteType, as invokeExact requires.
            return   (int) methodHandle.invokeExact(instance);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
        
    }

    private static MethodType intSiteType(){
        return MethodType.methodType(int.class, new Class[] { AbstractIndexedListIterator.class});
    }

    private static MethodHandle nextIndexHandle(){
                Linkage linkage0 = Linkage.cells.get(10);
        if (linkage0 == null) {
            try {
                MethodHandle methodHandle = MethodHandles.lookup().findSpecial(AbstractIndexedListIterator.class, "$$robo$$android_media_internal_guava_common_collect_AbstractIndexedListIterator$nextIndex", noArgIntType(), AbstractIndexedListIterator.class);
                linkage0 = Linkage.keep(10, methodHandle, null);
            } catch (ReflectiveOperationException e) {
                linkage0=Linkage.keep(10, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage0=Linkage.keep(10, null, e);
            }
        }
        return (MethodHandle) linkage0.get();
    }

    private static MethodType noArgIntType(){
        
        
        return MethodType.methodType(int.class);
    }

    private static boolean callHasPrevious(AbstractIndexedListIterator instance) {
                MethodHandle methodHandle;
        // Cell 11 caches hasPrevious, reusing booleanSiteType; its handle lives in cell 12.
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Lookup lookup = MethodHandles.lookup();
                String name = "hasPrevious";
                MethodType type = booleanSiteType();
                MethodHandle constructorHandle = hasPreviousHandle();
                int kind = 0;
                linkage=Linkage.keep(11, Linkage.site(bootstrap, lookup, name, type, constructorHandle, kind), null);
            } catch (LinkageError e) {
                linkage=Linkage.keep(11, null, e);
            }
        }
        try {
            CallSite callSite = (CallSite) linkage.get();
            methodHandle = callSite.getTarget();
            return   (boolean) methodHandle.invokeExact(instance);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
        
    }

    private static MethodHandle hasPreviousHandle(){
                Linkage linkage0 = Linkage.cells.get(12);
        if (linkage0 == null) {
            try {
                MethodHandle methodHandle = MethodHandles.lookup().findSpecial(AbstractIndexedListIterator.class, "$$robo$$android_media_internal_guava_common_collect_AbstractIndexedListIterator$hasPrevious", noArgBooleanType(), AbstractIndexedListIterator.class);
                linkage0 = Linkage.keep(12, methodHandle, null);
            } catch (ReflectiveOperationException e) {
                linkage0=Linkage.keep(12, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage0=Linkage.keep(12, null, e);
            }
        }
        return (MethodHandle) linkage0.get();
    }

    private static Object callPrevious(AbstractIndexedListIterator instance) {
                MethodHandle methodHandle;
        // Cell 13 caches previous, reusing objectSiteType; its handle lives in cell 14.
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Lookup lookup = MethodHandles.lookup();
                String name = "previous";
                MethodType type = objectSiteType();
                MethodHandle constructorHandle = previousHandle();
                int kind = 0;
                linkage=Linkage.keep(13, Linkage.site(bootstrap, lookup, name, type, constructorHandle, kind), null);
            } catch (LinkageError e) {
                linkage=Linkage.keep(13, null, e);
            }
        }
        try {
            CallSite callSite = (CallSite) linkage.get();
            methodHandle = callSite.getTarget();
            return   (Object) methodHandle.invokeExact(instance);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
        
    }

    private static MethodHandle previousHandle(){
                Linkage linkage0 = Linkage.cells.get(14);
        if (linkage0 == null) {
            try {
                MethodHandle methodHandle = MethodHandles.lookup().findSpecial(AbstractIndexedListIterator.class, "$$robo$$android_media_internal_guava_common_collect_AbstractIndexedListIterator$previous", noArgObjectType(), AbstractIndexedListIterator.class);
                linkage0 = Linkage.keep(14, methodHandle, null);
            } catch (ReflectiveOperationException e) {
                linkage0=Linkage.keep(14, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage0=Linkage.keep(14, null, e);
            }
        }
        return (MethodHandle) linkage0.get();
    }

    private static int callPreviousIndex(AbstractIndexedListIterator instance) {
                MethodHandle methodHandle;
        // Cell 15 caches previousIndex, reusing intSiteType; its handle lives in cell 16.
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Lookup lookup = MethodHandles.lookup();
                String name = "previousIndex";
                MethodType type = intSiteType();
                MethodHandle constructorHandle = previousIndexHandle();
                int kind = 0;
                linkage=Linkage.keep(15, Linkage.site(bootstrap, lookup, name, type, constructorHandle, kind), null);
            } catch (LinkageError e) {
                linkage=Linkage.keep(15, null, e);
            }
        }
        try {
            CallSite callSite = (CallSite) linkage.get();
            methodHandle = callSite.getTarget();
            return   (int) methodHandle.invokeExact(instance);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
        
    }

    private static MethodHandle previousIndexHandle(){
                Linkage linkage0 = Linkage.cells.get(16);
        if (linkage0 == null) {
            try {
                MethodHandle methodHandle = MethodHandles.lookup().findSpecial(AbstractIndexedListIterator.class, "$$robo$$android_media_internal_guava_common_collect_AbstractIndexedListIterator$previousIndex", noArgIntType(), AbstractIndexedListIterator.class);
                linkage0 = Linkage.keep(16, methodHandle, null);
            } catch (ReflectiveOperationException e) {
                linkage0=Linkage.keep(16, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage0=Linkage.keep(16, null, e);
            }
        }
        return (MethodHandle) linkage0.get();
    }

    /**
     * Unlike the other helpers, this one links through bootstrapInit and passes no target handle,
     * only lookup, name and type.
     */
    private static Object callInitializing(AbstractIndexedListIterator instance){
                MethodHandle methodHandle;
        Linkage linkage = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = initHandle();
                Lookup lookup = MethodHandles.lookup();
                String name = "initializing";
                MethodType type = objectSiteType();
                // Here args are (lookup, name, type), so args[2] is still the MethodType that site
                // compares against.
                linkage=Linkage.keep(17, Linkage.site(bootstrap, lookup, name, type), null);
            } catch (LinkageError e) {
                linkage=Linkage.keep(17, null, e);
            }
        }
        try {
            CallSite callSite = (CallSite) linkage.get();
            methodHandle = callSite.getTarget();
            // Runs on each $$robo$init call that finds __robo_data__ null; the returned object
            // becomes that field.
            return   (Object) methodHandle.invokeExact(instance);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>pass(t);
        }
    }

    private static MethodHandle initHandle(){
                Linkage linkage0 = Linkage.cells.get(18);
        if (linkage0 == null) {
            try {
                // Cell 18 caches the bootstrapInit handle, resolved separately from the shared
                // bootstrap in cell 1.
                MethodHandle methodHandle = MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", initBootstrapType());
                linkage0 = Linkage.keep(18, methodHandle, null);
            } catch (ReflectiveOperationException e) {
                linkage0=Linkage.keep(18, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage0=Linkage.keep(18, null, e);
            }
        }
        return (MethodHandle) linkage0.get();
    }

    private static MethodType initBootstrapType(){
        
        
        
        // Must match bootstrapInit's signature: lookup, name and type in, a CallSite out.
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

/**
 * Immutable pair holding either a linked value or the LinkageError raised while linking it.
 */
private static final class Linkage {
        /**
         * One slot per cached item, indices 0 to 18 as used above. A slot goes from null to a
         * Linkage and is never replaced.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(19);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int index, Object value, LinkageError error) {
            // compareAndSet only succeeds on an empty slot, so the first writer wins. A thread
            // that loses the race drops its own result and returns the stored one, so all threads
            // share one site or error.
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        Object get() {
            // A stored error is thrown again on each get, so a failed link fails every call the
            // same way.
            if (error != null) {
                throw error;
            } else {
                return value;
            }
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                // invokeWithArguments spreads the varargs array into the bootstrap's parameters.
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // In every call here args[2] is the requested MethodType. Requiring the target
                // type to equal it guarantees that the callers' invokeExact cannot hit a mismatch.
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                // A bootstrap must take at least two parameters, the first a Lookup; otherwise it
                // fails before being invoked.
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // args[2] is a Class here. Invoking an identity handle of that class converts the
                // bootstrap's result to it, casting or unboxing as needed.
                return MethodHandles.identity((Class<?>) args[2])
                        .invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException e) {
            LinkageError err;
            // A LinkageError cause is reused as is, keeping the original error type.
            if (e.getCause() instanceof LinkageError) {
                err = (LinkageError)e.getCause();
            } else {
                // IncompatibleClassChangeError is the fallback, replaced by the matching subclass.
                // For example, a NoSuchMethodException becomes a NoSuchMethodError.
                err = new IncompatibleClassChangeError(e.getMessage());
                if (e instanceof IllegalAccessException) {
                    err = new IllegalAccessError(e.getMessage());
                }
                if (e instanceof NoSuchMethodException) {
                    err = new NoSuchMethodError(e.getMessage());
                }
                if (e instanceof NoSuchFieldException) {
                    err = new NoSuchFieldError(e.getMessage());
                }
                // Records the underlying cause, or the reflective exception itself when it has
                // none.
                err.initCause(e.getCause() == null ? e : e.getCause());
            }
            return err;
        }

        /**
         * T is inferred as RuntimeException at each call, so the cast and throw compile as
         * unchecked; because the cast is erased, checked throwables escape unchanged. The method
         * never returns; its return type only lets callers write throw pass(t).
         */
        static <T extends Throwable> RuntimeException pass(Throwable cause) throws T {
            throw (T) cause;
        }
    }
    


}
