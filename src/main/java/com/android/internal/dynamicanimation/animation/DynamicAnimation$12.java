/*
 * Supplies an animatable view property that reads a View's alpha through getAlpha and writes it
 * through setAlpha, with each call routed through a dynamically linked call site. The String
 * constructor, setValue and get pass to static invoke helpers. On first use, each helper gets a
 * CallSite from InvokeDynamicSupport.bootstrap, bound to a private body found with findSpecial,
 * and then calls its target with invokeExact. Handles, sites and link errors are cached in the
 * nine slots of Linkage.cells, shared across all instances. Per-instance data from the
 * "initializing" site is stored in __robo_data__ before the linked constructor call.
 */
package com.android.internal.dynamicanimation.animation;

import android.view.View;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class DynamicAnimation$12
        extends DynamicAnimation.ViewProperty implements ShadowedObject {
    /**
     * Result of the "initializing" call site for this instance; it is null until $$robo$init
     * stores a non-null value.
     */
    public Object __robo_data__;

    /**
     * Goes straight to the empty implementation body, bypassing the linked constructor site.
     */
    private void __constructor__( String arg1 ) {
        $$robo$$com_android_internal_dynamicanimation_animation_DynamicAnimation_12$__constructor__( arg1 );
    }

    /**
     * Superclass construction comes first, then __robo_data__ is filled, and only after that is
     * the constructor dispatched through its call site.
     */
    DynamicAnimation$12(String arg1) {
        super(arg1);
        $$robo$init();
        invokeConstructor( this, arg1 );
    }

    /**
     * Empty body that the handle from constructorHandle points at, so the linked call adds nothing
     * beyond the superclass call and the init step.
     */
    private void $$robo$$com_android_internal_dynamicanimation_animation_DynamicAnimation_12$__constructor__(String arg1) {
    }

    /**
     * Hands this instance, the view and the value to invokeSetValue rather than setting alpha
     * here; the linked target decides what runs.
     */
    @Override
    public void setValue( View arg1, float arg2 ) {
        invokeSetValue( this, arg1, arg2 );
    }

    /**
     * Sets the view's alpha to the value; setValueHandle finds this method by its exact name and
     * the (View, float) void type, so both must stay as they are for linking to succeed.
     */
    private final void $$robo$$com_android_internal_dynamicanimation_animation_DynamicAnimation_12$setValue(View object, float arg3) {
        object.setAlpha( arg3 );
    }

    /**
     * Returns the Float produced by the linked "get" site's target for the view.
     */
    @Override
    public Float get( View arg1 ) {
        return invokeGet( this, arg1 );
    }

    /**
     * Boxes the current alpha with Float.valueOf so the return matches the Float in getImplType
     * and getSiteType.
     */
    private final Float $$robo$$com_android_internal_dynamicanimation_animation_DynamicAnimation_12$get(View object) {
        return Float.valueOf( object.getAlpha() );
    }

    /**
     * Fills __robo_data__ after the implicit superclass call, but makes no linked constructor
     * call.
     */
    public DynamicAnimation$12() {
        $$robo$init();
    }

    @Override
    protected void $$robo$init() {
        if( __robo_data__ == null ) {
            __robo_data__ = (java.lang.Object) invokeInit( this );
        }
    }

    @Override//ShadowedObject
    public java.lang.Object $$robo$getData() {
        return __robo_data__;
    }

    /**
     * Slot 0: the constructor site is linked from the bootstrap handle, this class's lookup,
     * "__constructor__", the (DynamicAnimation$12, String)void type, the body handle and 0. A
     * LinkageError during linking is cached so each later call rethrows it without relinking.
     */
    private static void invokeConstructor( DynamicAnimation$12 caller, String arg1 ) {
        Linkage handles = Linkage.cells.get(0);
        if (handles==null) {//Fill the cache
            try {
                handles = Linkage.keep( 0, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0 ), null );
            } catch (LinkageError e) {
                //prevent constant attempts when broken
                handles = Linkage.keep( 0, null, e );
            }
        }
        // The site's target is fetched on every call; invokeExact fails unless the argument and
        // return types exactly match constructorType.
        try {
            MethodHandle invoker = ((CallSite)handles.get()).getTarget();
            invoker.invokeExact( caller, arg1 );
        } catch (Throwable e) {
            // Rethrows the target's throwable unchanged, checked exceptions included.
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 1 caches the static bootstrap handle shared by the constructor, setValue and get sites;
     * a lookup failure is mapped by failure to a LinkageError and cached.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage handles = Linkage.cells.get(1);
        if (handles==null) {//Fill the cache
            try {
                handles = Linkage.keep( 1, MethodHandles.lookup().findStatic( InvokeDynamicSupport.class, "bootstrap", bootstrapType() ), null );
            } catch ( ReflectiveOperationException e) {
                handles = Linkage.keep( 1, null, Linkage.failure(e) );
            } catch (LinkageError e) {
                //prevent constant attempts when broken
                handles = Linkage.keep( 1, null, e );
            }
        }
        return (MethodHandle)handles.get();
    }

    /**
     * Lookup, name and call type, then the implementation handle and an int that each site here
     * passes as 0.
     */
    private static MethodType bootstrapType() {
        Class[] args = { MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, java.lang.Integer.TYPE };
        return MethodType.methodType(CallSite.class, args);
    }

    private static MethodType constructorType() {
        Class[] args = { DynamicAnimation$12.class, String.class };
        return MethodType.methodType(Void.TYPE, args);
    }

    /**
     * Slot 2: findSpecial with this class as special caller makes the private body callable
     * non-virtually and prepends the receiver, giving (DynamicAnimation$12, String)void to match
     * constructorType.
     */
    private static MethodHandle constructorHandle() {
        Linkage handles = Linkage.cells.get(2);
        if (handles==null) {//Fill the cache
            try {
                handles = Linkage.keep( 2, MethodHandles.lookup().findSpecial( DynamicAnimation$12.class, "$$robo$$com_android_internal_dynamicanimation_animation_DynamicAnimation_12$__constructor__", constructorImplType(), DynamicAnimation$12.class ), null );
            } catch ( ReflectiveOperationException e) {
                handles = Linkage.keep( 2, null, Linkage.failure(e) );
            } catch (LinkageError e) {
                //prevent constant attempts when broken
                handles = Linkage.keep( 2, null, e );
            }
        }
        return (MethodHandle)handles.get();
    }

    /**
     * Receiver-free type for findSpecial; adding the receiver turns it into constructorType.
     */
    private static MethodType constructorImplType() {
        Class[] args = { String.class };
        return MethodType.methodType(Void.TYPE, args);
    }

    /**
     * Slot 3 links the "setValue" site in the same way, with slot 4 holding its body handle; the
     * float stays primitive to match Float.TYPE in setValueSiteType.
     */
    private static void invokeSetValue( DynamicAnimation$12 caller, android.view.View arg1, float arg2 ) {
        Linkage handles = Linkage.cells.get(3);
        if (handles==null) {//Fill the cache
            try {
                handles = Linkage.keep( 3, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "setValue", setValueSiteType(), setValueHandle(), 0 ), null );
            } catch (LinkageError e) {
                //prevent constant attempts when broken
                handles = Linkage.keep( 3, null, e );
            }
        }
        try {
            MethodHandle invoker = ((CallSite)handles.get()).getTarget();
            invoker.invokeExact( caller, arg1, arg2 );
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static MethodType setValueSiteType() {
        Class[] args = { DynamicAnimation$12.class, android.view.View.class, Float.TYPE };
        return MethodType.methodType(Void.TYPE, args);
    }

    /**
     * Slot 4: non-virtual handle to the private alpha setter, typed (DynamicAnimation$12, View,
     * float)void after findSpecial adds the receiver.
     */
    private static MethodHandle setValueHandle() {
        Linkage handles = Linkage.cells.get(4);
        if (handles==null) {//Fill the cache
            try {
                handles = Linkage.keep( 4, MethodHandles.lookup().findSpecial( DynamicAnimation$12.class, "$$robo$$com_android_internal_dynamicanimation_animation_DynamicAnimation_12$setValue", setValueImplType(), DynamicAnimation$12.class ), null );
            } catch ( ReflectiveOperationException e) {
                handles = Linkage.keep( 4, null, Linkage.failure(e) );
            } catch (LinkageError e) {
                //prevent constant attempts when broken
                handles = Linkage.keep( 4, null, e );
            }
        }
        return (MethodHandle)handles.get();
    }

    private static MethodType setValueImplType() {
        Class[] args = { android.view.View.class, Float.TYPE };
        return MethodType.methodType(Void.TYPE, args);
    }

    /**
     * Slot 5 links the "get" site; the Float cast on invokeExact sets the call's return type,
     * which must equal the site type's Float.
     */
    private static Float invokeGet( DynamicAnimation$12 caller, android.view.View arg1 ) {
        Linkage handles = Linkage.cells.get(5);
        if (handles==null) {//Fill the cache
            try {
                handles = Linkage.keep( 5, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "get", getSiteType(), getHandle(), 0 ), null );
            } catch (LinkageError e) {
                //prevent constant attempts when broken
                handles = Linkage.keep( 5, null, e );
            }
        }
        try {
            MethodHandle invoker = ((CallSite)handles.get()).getTarget();
            return (java.lang.Float)invoker.invokeExact( caller, arg1 );
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static MethodType getSiteType() {
        Class[] args = { DynamicAnimation$12.class, android.view.View.class };
        return MethodType.methodType(java.lang.Float.class, args);
    }

    /**
     * Slot 6: non-virtual handle to the private alpha getter, typed (DynamicAnimation$12,
     * View)Float.
     */
    private static MethodHandle getHandle() {
        Linkage handles = Linkage.cells.get(6);
        if (handles==null) {//Fill the cache
            try {
                handles = Linkage.keep( 6, MethodHandles.lookup().findSpecial( DynamicAnimation$12.class, "$$robo$$com_android_internal_dynamicanimation_animation_DynamicAnimation_12$get", getImplType(), DynamicAnimation$12.class ), null );
            } catch ( ReflectiveOperationException e) {
                handles = Linkage.keep( 6, null, Linkage.failure(e) );
            } catch (LinkageError e) {
                //prevent constant attempts when broken
                handles = Linkage.keep( 6, null, e );
            }
        }
        return (MethodHandle)handles.get();
    }

    private static MethodType getImplType() {
        Class[] args = { android.view.View.class };
        return MethodType.methodType(java.lang.Float.class, args);
    }

    /**
     * Slot 7 links the "initializing" site through bootstrapInit, which takes only lookup, name
     * and type. Its target maps the instance to an Object, and the cast on invokeExact must match
     * that.
     */
    private static Object invokeInit( DynamicAnimation$12 caller ) {
        Linkage handles = Linkage.cells.get(7);
        if (handles==null) {//Fill the cache
            try {
                handles = Linkage.keep( 7, Linkage.site( bootstrapInitHandle(), MethodHandles.lookup(), "initializing", initSiteType() ), null );
            } catch (LinkageError e) {
                //prevent constant attempts when broken
                handles = Linkage.keep( 7, null, e );
            }
        }
        try {
            MethodHandle invoker = ((CallSite)handles.get()).getTarget();
            return (java.lang.Object)invoker.invokeExact( caller );
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 8 caches the bootstrapInit handle, with the same error mapping and caching as
     * bootstrapHandle.
     */
    private static MethodHandle bootstrapInitHandle() {
        Linkage handles = Linkage.cells.get(8);
        if (handles==null) {//Fill the cache
            try {
                handles = Linkage.keep( 8, MethodHandles.lookup().findStatic( InvokeDynamicSupport.class, "bootstrapInit", bootstrapInitType() ), null );
            } catch ( ReflectiveOperationException e) {
                handles = Linkage.keep( 8, null, Linkage.failure(e) );
            } catch (LinkageError e) {
                //prevent constant attempts when broken
                handles = Linkage.keep( 8, null, e );
            }
        }
        return (MethodHandle)handles.get();
    }

    private static MethodType bootstrapInitType() {
        Class[] args = {MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, args);
    }

    private static MethodType initSiteType() {
        Class[] args = { DynamicAnimation$12.class };
        return MethodType.methodType(Object.class, args);
    }

    /**
     * One cached link outcome, either a value or the LinkageError that linking raised. Slots 0 to
     * 8 of cells belong to this class, and each is written at most once, by keep.
     */
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(9);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value; this.error = error;
        }

        /**
         * compareAndSet only fills an empty slot, and the slot's content is then returned, so
         * racing threads both end up with the first entry stored.
         */
        static Linkage keep( int index, Object value, LinkageError error ) {
            cells.compareAndSet( index, null, new Linkage(value, error) );
            return cells.get(index);
        }

        /**
         * A cached error is rethrown on every use, so a broken link never retries.
         */
        Object get() {
            if (error!=null) throw error; return value;
        }

        /**
         * args[2] is the expected call type. A result that is not a CallSite, or whose target type
         * differs, raises an exception that is wrapped in BootstrapMethodError. Errors are
         * rethrown unchanged, so the callers' LinkageError handlers can cache them.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                //Match rules of indy handling for behavior
                if ( !(result instanceof CallSite) ) throw new ClassCastException();
                CallSite site = (CallSite)result;
                if ( !site.getTarget().type().equals(args[2]) ) throw new WrongMethodTypeException();
                return result;
            } catch ( Error e ) {
                throw e;
            } catch ( Throwable t ) {
                throw new BootstrapMethodError( t );
            }
        }

        /**
         * Requires a bootstrap with at least two parameters whose first is a Lookup, else
         * BootstrapMethodError; the result is converted to the class in args[2] through an
         * identity handle.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (
                     bootstrap.type().parameterCount()<2
                     ||
                     bootstrap.type().parameterType(0) != MethodHandles.Lookup.class
                ) throw new BootstrapMethodError();
                return MethodHandles.identity( (Class<?>) args[2] ).invoke( bootstrap.invokeWithArguments( args ) );
            } catch ( Error e ) {
                throw e;
            } catch ( Throwable t ) {
                throw new BootstrapMethodError( t );
            }
        }

        static LinkageError failure(ReflectiveOperationException e) {
            //If there's an underlying cause of the right type, bootstrap methods should see that first.
            if (e.getCause() instanceof LinkageError) return (LinkageError)e.getCause();
            //We want to default to IncompatibleClassChangeError
            LinkageError f = new IncompatibleClassChangeError( e.getMessage() );
            //but if it's an instance of particular reflective errors, that has a more-specific mapping:
            if (e instanceof IllegalAccessException) f = new IllegalAccessError( e.getMessage() );
            // Example: an IllegalAccessException with no cause becomes an IllegalAccessError with
            // the same message, and that exception is kept as its cause.
            if (e instanceof NoSuchMethodException) f = new NoSuchMethodError( e.getMessage() );
            if (e instanceof NoSuchFieldException) f = new NoSuchFieldError( e.getMessage() );
            //In all cases, keep the original error as the cause
            f.initCause( e.getCause()==null ? e : e.getCause() );
            return f;
        }

        /**
         * The erased cast lets any throwable, checked or not, escape unwrapped; returning
         * RuntimeException allows the form throw pass(e).
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T { throw (T)t; }
    }
}
