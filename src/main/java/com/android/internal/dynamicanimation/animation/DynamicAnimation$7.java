/*
 * Animates a View's X-axis rotation: the float is written through View.setRotationX and read back
 * through View.getRotationX. Each public entry point, the String constructor included, reaches its
 * private implementation only through a CallSite that is linked lazily. That CallSite comes from
 * InvokeDynamicSupport.bootstrap, which is handed a findSpecial handle to the implementation.
 * Before the constructor body runs, __robo_data__ is filled from a second call site built by
 * bootstrapInit. Every linked handle and call site lives in the shared nine-cell Linkage table, so
 * once a cell is filled all instances of the class reuse it.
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

public class DynamicAnimation$7 extends DynamicAnimation.ViewProperty implements ShadowedObject {
    /**
     * Per-instance data, filled by $$robo$init from the initializing call site and returned by
     * $$robo$getData; null means it has not been set yet.
     */
    public Object __robo_data__;

    /**
     * Constructor body, reached through call site cell 0. It is empty, so every field this object
     * relies on is set up by the superclass constructor.
     */
    private void $$robo$$com_android_internal_dynamicanimation_animation_DynamicAnimation_7$__constructor__(final String name) {
    }
    
    /**
     * Implementation behind setValue, found by setValueHandle; a null view throws
     * NullPointerException here.
     */
    private final void $$robo$$com_android_internal_dynamicanimation_animation_DynamicAnimation_7$setValue(final View view, final float n) {
        view.setRotationX(n);
    }
    
    /**
     * Implementation behind get; the float from getRotationX is autoboxed to Float, the return
     * type that getType and getSpecialType both declare.
     */
    private final Float $$robo$$com_android_internal_dynamicanimation_animation_DynamicAnimation_7$get(final View view) {
        return view.getRotationX();
    }
    
    private void __constructor__(final String s) {
        $$robo$$com_android_internal_dynamicanimation_animation_DynamicAnimation_7$__constructor__(s);
    }
    
    /**
     * Order matters: the superclass is built first, then __robo_data__ is filled, and only then is
     * the constructor body dispatched. By the time the body runs, the instance already carries its
     * data.
     */
    DynamicAnimation$7(final String s) {
        super(s);
        $$robo$init();
        invokeConstructor(this, s);
    }

    // Caches linked call sites and method handles, one cell per site; a failed link is cached as its error.
    private static final class Linkage {
        /**
         * Cells are 0 constructor call site, 1 bootstrap handle, 2 constructor implementation
         * handle, 3 setValue call site, 4 its handle, 5 get call site, 6 its handle, 7
         * initializing call site, 8 bootstrapInit handle. A null cell means it has not been linked
         * yet.
         */
        static final AtomicReferenceArray<Linkage> cells;
        /**
         * The linked MethodHandle or CallSite; it is null whenever error is set.
         */
        final Object value;
        final LinkageError error;

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Stores only if the cell is still null, then rereads it. Two threads linking the same
         * cell at once therefore both get the first stored Linkage, and the later one is dropped.
         * A stored error is never replaced, so a failed link fails the same way on every later
         * call.
         */
        static Linkage keep(final int n, final Object o, final LinkageError error) {
            Linkage.cells.compareAndSet(n, null, new Linkage(o, error));
            return Linkage.cells.get(n);
        }

        /**
         * Rethrows the cached LinkageError instance rather than building a new one, so each failed
         * use reports the original cause.
         */
        Object get() {
            if (this.error != null) {
                throw error;
            }
            return this.value;
        }

        /**
         * array holds the bootstrap arguments in order (lookup, name, MethodType, ...), so
         * array[2] is the requested type. Checking the target's type against it means the later
         * invokeExact, which needs an exact match, cannot fail on type. Errors pass through
         * unchanged; any other throwable is wrapped in BootstrapMethodError.
         */
        static Object makeCallSite(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a handle whose first parameter is a Lookup and that has at least two
         * parameters. Its result is then passed through identity for the class in array[2], which
         * casts it to that type. A ClassCastException from that cast ends up wrapped in
         * BootstrapMethodError.
         */
        static Object makeConstant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<Object>)array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Turns a reflective lookup failure into the matching LinkageError. A cause that is
         * already a LinkageError is returned as it is. Otherwise, for example,
         * NoSuchMethodException("m") becomes NoSuchMethodError("m"), and any type not matched
         * below falls back to IncompatibleClassChangeError.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(ex.getMessage());
            }
            // Uses the exception's own cause when it has one, else the exception itself.
            linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkageError;
        }

        // Rethrows any throwable unchanged without declaring it.
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T)t;
        }

        static {
            // One slot per link point, indices 0 through 8, as listed on the cells field.
            cells = new AtomicReferenceArray<Linkage>(9);
        }
    }

    /**
     * Runs only $$robo$init; unlike the String constructor, it never dispatches the constructor
     * body.
     */
    public DynamicAnimation$7() {
        $$robo$init();
    }
    
    @Override
    public void setValue(final View view, final float n) {
        // Goes through call site cell 3; the View and float reach the private setValue
        // implementation unchanged.
        invokeSetValue(this, view, n);
    }
    
    @Override
    public Float get(final View view) {
        // Goes through call site cell 5 to the private get implementation.
        return invokeGet(this, view);
    }
    
    @Override
    protected void $$robo$init() {
        // The null check makes repeated calls keep the first data instead of linking and replacing
        // it.
        if (this.__robo_data__ == null) {
            this.__robo_data__ = initSite(this);
        }
    }
    
    @Override
    public Object $$robo$getData() {
        return this.__robo_data__;
    }
    
    private static void invokeConstructor(final DynamicAnimation$7 dynamicAnimation$7, final String s) {
        try {
            Object callSite = Linkage.cells.get(0);
            if (callSite == null) {
                try {
                    // Passes lookup, name, constructorType, the private constructor handle and 0
                    // to bootstrap. A LinkageError from bootstrapHandle or constructorHandle is
                    // caught below and cached in cell 0 as well.
                    callSite = Linkage.keep(0, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0), null);
                }
                catch (LinkageError linkageError) {
                    callSite = Linkage.keep(0, null, linkageError);
                }
            }
            ((CallSite)((Linkage)callSite).get()).getTarget().invokeExact(dynamicAnimation$7, s);
        }
        catch (Throwable t) {
            // Any throwable from linking or from the target, checked or not, leaves this method
            // unwrapped.
            throw Linkage.pass(t);
        }
    }
    
    private static MethodHandle bootstrapHandle() {
        Object value = Linkage.cells.get(1);
        if (value == null) {
            try {
                // The looked-up type must equal bootstrapType or findStatic fails, and that
                // failure is cached as the matching LinkageError.
                value = Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
            }
            catch (ReflectiveOperationException ex) {
                value = Linkage.keep(1, null, Linkage.failure(ex));
            }
            catch (LinkageError linkageError) {
                value = Linkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle)((Linkage)value).get();
    }
    
    private static MethodType bootstrapType() {
        // The parameter list mirrors the five arguments makeCallSite passes to bootstrap, ending
        // with the int 0.
        return MethodType.methodType(CallSite.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, Integer.TYPE });
    }
    
    private static MethodType constructorType() {
        // Receiver first, then the name; invokeConstructor's invokeExact call has exactly this
        // shape.
        return MethodType.methodType(Void.TYPE, new Class[] { DynamicAnimation$7.class, String.class });
    }
    
    private static MethodHandle constructorHandle() {
        Object value = Linkage.cells.get(2);
        if (value == null) {
            try {
                // findSpecial with this class as caller binds the private method without virtual
                // dispatch and puts the receiver first. So (String)void from
                // constructorSpecialType becomes (DynamicAnimation$7, String)void, which equals
                // constructorType.
                value = Linkage.keep(2, MethodHandles.lookup().findSpecial(DynamicAnimation$7.class, "$$robo$$com_android_internal_dynamicanimation_animation_DynamicAnimation_7$__constructor__", constructorSpecialType(), DynamicAnimation$7.class), (LinkageError)null);
            }
            catch (ReflectiveOperationException ex) {
                value = Linkage.keep(2, null, Linkage.failure(ex));
            }
            catch (LinkageError linkageError) {
                value = Linkage.keep(2, null, linkageError);
            }
        }
        return (MethodHandle)((Linkage)value).get();
    }
    
    private static MethodType constructorSpecialType() {
        return MethodType.methodType(Void.TYPE, new Class[] { String.class });
    }
    
    private static void invokeSetValue(final DynamicAnimation$7 dynamicAnimation$7, final View view, final float n) {
        try {
            Object callSite = Linkage.cells.get(3);
            if (callSite == null) {
                try {
                    // Linked the same way as the constructor, with setValueType, (receiver, View,
                    // float)void, as the type the target must have.
                    callSite = Linkage.keep(3, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "setValue", setValueType(), setValueHandle(), 0), null);
                }
                catch (LinkageError linkageError) {
                    callSite = Linkage.keep(3, null, linkageError);
                }
            }
            ((CallSite)((Linkage)callSite).get()).getTarget().invokeExact(dynamicAnimation$7, view, n);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static MethodType setValueType() {
        return MethodType.methodType(Void.TYPE, new Class[] { DynamicAnimation$7.class, View.class, Float.TYPE });
    }
    
    private static MethodHandle setValueHandle() {
        Object value = Linkage.cells.get(4);
        if (value == null) {
            try {
                // The resulting handle type, (DynamicAnimation$7, View, float)void, equals
                // setValueType.
                value = Linkage.keep(4, MethodHandles.lookup().findSpecial(DynamicAnimation$7.class, "$$robo$$com_android_internal_dynamicanimation_animation_DynamicAnimation_7$setValue", setValueSpecialType(), DynamicAnimation$7.class), (LinkageError)null);
            }
            catch (ReflectiveOperationException ex) {
                value = Linkage.keep(4, null, Linkage.failure(ex));
            }
            catch (LinkageError linkageError) {
                value = Linkage.keep(4, null, linkageError);
            }
        }
        return (MethodHandle)((Linkage)value).get();
    }
    
    private static MethodType setValueSpecialType() {
        return MethodType.methodType(Void.TYPE, new Class[] { View.class, Float.TYPE });
    }
    
    private static Float invokeGet(final DynamicAnimation$7 dynamicAnimation$7, final View view) {
        try {
            Object callSite = Linkage.cells.get(5);
            if (callSite == null) {
                try {
                    callSite = Linkage.keep(5, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "get", getType(), getHandle(), 0), null);
                }
                catch (LinkageError linkageError) {
                    callSite = Linkage.keep(5, null, linkageError);
                }
            }
            // The Float cast fixes the return type of invokeExact to Float, so the call's type
            // matches getType exactly.
            return (Float)((CallSite)((Linkage)callSite).get()).getTarget().invokeExact(dynamicAnimation$7, view);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static MethodType getType() {
        return MethodType.methodType(Float.class, new Class[] { DynamicAnimation$7.class, View.class });
    }
    
    private static MethodHandle getHandle() {
        Object value = Linkage.cells.get(6);
        if (value == null) {
            try {
                // Handle type becomes (DynamicAnimation$7, View)Float, equal to getType.
                value = Linkage.keep(6, MethodHandles.lookup().findSpecial(DynamicAnimation$7.class, "$$robo$$com_android_internal_dynamicanimation_animation_DynamicAnimation_7$get", getSpecialType(), DynamicAnimation$7.class), (LinkageError)null);
            }
            catch (ReflectiveOperationException ex) {
                value = Linkage.keep(6, null, Linkage.failure(ex));
            }
            catch (LinkageError linkageError) {
                value = Linkage.keep(6, null, linkageError);
            }
        }
        return (MethodHandle)((Linkage)value).get();
    }
    
    private static MethodType getSpecialType() {
        return MethodType.methodType(Float.class, new Class[] { View.class });
    }
    
    private static Object initSite(final DynamicAnimation$7 dynamicAnimation$7) {
        try {
            Object callSite = Linkage.cells.get(7);
            if (callSite == null) {
                try {
                    // Only three bootstrap arguments here, matching initBootstrapType; no
                    // implementation handle is passed.
                    callSite = Linkage.keep(7, Linkage.makeCallSite(initBootstrapHandle(), MethodHandles.lookup(), "initializing", initType()), null);
                }
                catch (LinkageError linkageError) {
                    callSite = Linkage.keep(7, null, linkageError);
                }
            }
            // The Object cast fixes the invokeExact return type to match initType; the result
            // becomes __robo_data__.
            return (Object)((CallSite)((Linkage)callSite).get()).getTarget().invokeExact(dynamicAnimation$7);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static MethodHandle initBootstrapHandle() {
        Object value = Linkage.cells.get(8);
        if (value == null) {
            try {
                // Cell 8 holds bootstrapInit separately from cell 1, since its type,
                // initBootstrapType, takes no handle or int.
                value = Linkage.keep(8, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", initBootstrapType()), null);
            }
            catch (ReflectiveOperationException ex) {
                value = Linkage.keep(8, null, Linkage.failure(ex));
            }
            catch (LinkageError linkageError) {
                value = Linkage.keep(8, null, linkageError);
            }
        }
        return (MethodHandle)((Linkage)value).get();
    }
    
    private static MethodType initBootstrapType() {
        return MethodType.methodType(CallSite.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
    }
    
    private static MethodType initType() {
        return MethodType.methodType(Object.class, new Class[] { DynamicAnimation$7.class });
    }
}
