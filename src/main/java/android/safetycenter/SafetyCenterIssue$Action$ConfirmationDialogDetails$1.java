/*
 * A Parcelable.Creator for ConfirmationDialogDetails whose constructor, createFromParcel and
 * newArray don't run their bodies directly. Each one goes through a static invoke helper. On first
 * use, that helper links a CallSite from InvokeDynamicSupport.bootstrap, handing it a special
 * handle on the private $$robo$$ method that holds the real body, and then invokes the site's
 * target. All instances share the static Linkage cells, which cache every call site, handle or
 * linkage error at a fixed index from 0 to 8. The constructor fills __robo_data__ through the init
 * call site before it routes the constructor body.
 */
package android.safetycenter;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class SafetyCenterIssue$Action$ConfirmationDialogDetails$1 implements     Parcelable.Creator<android.safetycenter.SafetyCenterIssue.Action.ConfirmationDialogDetails>,ShadowedObject {

    /**
     * Holds whatever the init call site returned; $$robo$init sets it only while it is null, and
     * $$robo$getData exposes it for ShadowedObject.
     */
    public java.lang.Object __robo_data__;

    /**
     * Empty constructor body, reached through the special handle built in constructorHandle and
     * also called directly by __constructor__.
     */
    private void $$robo$$android_safetycenter_SafetyCenterIssue_Action_ConfirmationDialogDetails_1$__constructor__() {
    }

    /**
     * Holds the real creation logic, reached through createFromParcelHandle; each call moves the
     * parcel past four CharSequence values, so the parcel must sit at the first of them.
     */
    private final SafetyCenterIssue.Action.ConfirmationDialogDetails $$robo$$android_safetycenter_SafetyCenterIssue_Action_ConfirmationDialogDetails_1$createFromParcel(Parcel in) {
        // Reads title, text, accept button text and deny button text, in that order.
        return new SafetyCenterIssue.Action.ConfirmationDialogDetails(
                TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in),
                TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in),
                TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in),
                TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in));
    }

    /**
     * Holds the real array allocation: size 0 gives an empty array, a negative size throws
     * NegativeArraySizeException, and every element starts as null.
     */
    private final SafetyCenterIssue.Action.ConfirmationDialogDetails[] $$robo$$android_safetycenter_SafetyCenterIssue_Action_ConfirmationDialogDetails_1$newArray(int size) {
        return new SafetyCenterIssue.Action.ConfirmationDialogDetails[size];
    }

    /**
     * Runs the constructor body directly, skipping the call site linked in invokeConstructor.
     */
    private void __constructor__() {
        $$robo$$android_safetycenter_SafetyCenterIssue_Action_ConfirmationDialogDetails_1$__constructor__();
    }

    /**
     * Fills __robo_data__ first, then runs the constructor body through the linked call site.
     */
    SafetyCenterIssue$Action$ConfirmationDialogDetails$1() {
        $$robo$init();
        invokeConstructor(this);
    }

    
@Override
public SafetyCenterIssue.Action.ConfirmationDialogDetails createFromParcel(android.os.Parcel parcel){
// Passes this as the receiver, because the linked target type takes the instance as its first
// parameter.
return invokeCreateFromParcel(this,parcel);}


@Override
public SafetyCenterIssue.Action.ConfirmationDialogDetails[] newArray(int i){
return invokeNewArray(this,i);}


    
/**
 * If invokeInit returns null, the field stays null and the next call invokes the init site again.
 */
protected void $$robo$init() {if (__robo_data__ == null) {__robo_data__ = invokeInit(this);}}

    public java.lang.Object $$robo$getData() {
        return __robo_data__;
    }


    /**
     * Uses cell 0; the first call links a site named "__constructor__" whose target type must
     * equal constructorType, and later calls reuse the cached site.
     */
    private static void invokeConstructor(SafetyCenterIssue$Action$ConfirmationDialogDetails$1 self) {
        Linkage linked = Linkage.cells.get(0);
        if ( linked == null ) {
            try {
                // The five arguments after the bootstrap handle line up with bootstrapType:
                // lookup, name, method type, implementation handle and the int 0.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0), null);
            } catch ( LinkageError linkageError ) {
                // Caches the failure, so every later call rethrows the same error from get()
                // without trying to link again.
                linked = Linkage.keep(0, null, linkageError);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(self);
        } catch ( Throwable thrown ) {
            // pass rethrows the target's own exception unchanged, so callers see exactly what the
            // body threw.
            throw Linkage.pass(thrown);
        }
    }

    private static java.lang.invoke.MethodHandle bootstrapHandle() {
        // Cell 1 holds the bootstrap handle that all three routed methods share.
        Linkage linked = Linkage.cells.get(1);
        if ( linked == null ) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
            } catch ( ReflectiveOperationException reflective ) {
                // Turns a reflective lookup failure into the matching LinkageError so that it can
                // be cached like any other link failure.
                linked = Linkage.keep(1, null, Linkage.failure(reflective));
            } catch ( LinkageError linkageError ) {
                linked = Linkage.keep(1, null, linkageError);
            }
        }
        return (java.lang.invoke.MethodHandle) linked.get();
    }

    private static java.lang.invoke.MethodType bootstrapType() {
        // These five parameters must match the InvokeDynamicSupport.bootstrap signature, or
        // findStatic fails and cell 1 caches the error.
        Class<?>[] parameters = {java.lang.invoke.MethodHandles.Lookup.class, java.lang.String.class, java.lang.invoke.MethodType.class, java.lang.invoke.MethodHandle.class, int.class};
        return java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class, parameters);
    }

    private static java.lang.invoke.MethodType constructorType() {
        // The receiver is the only parameter, which matches invokeExact(self) in
        // invokeConstructor.
        Class<?>[] parameters = {SafetyCenterIssue$Action$ConfirmationDialogDetails$1.class};
        return java.lang.invoke.MethodType.methodType(void.class, parameters);
    }

    private static java.lang.invoke.MethodHandle constructorHandle() {
        Linkage linked = Linkage.cells.get(2);
        if ( linked == null ) {
            try {
                // findSpecial with this class as the special caller binds the private method
                // without virtual dispatch and adds the receiver, so the handle type becomes (this
                // class)void, which equals constructorType.
                linked = Linkage.keep(2, java.lang.invoke.MethodHandles.lookup().findSpecial(SafetyCenterIssue$Action$ConfirmationDialogDetails$1.class, "$$robo$$android_safetycenter_SafetyCenterIssue_Action_ConfirmationDialogDetails_1$__constructor__", noArgsType(), SafetyCenterIssue$Action$ConfirmationDialogDetails$1.class), null);
            } catch ( ReflectiveOperationException reflective ) {
                linked = Linkage.keep(2, null, Linkage.failure(reflective));
            } catch ( LinkageError linkageError ) {
                linked = Linkage.keep(2, null, linkageError);
            }
        }
        return (java.lang.invoke.MethodHandle) linked.get();
    }

    private static java.lang.invoke.MethodType noArgsType() {
        // findSpecial supplies the receiver, so the implementation types list only the explicit
        // arguments.
        Class<?>[] parameters = {};
        return java.lang.invoke.MethodType.methodType(void.class, parameters);
    }

    private static android.safetycenter.SafetyCenterIssue.Action.ConfirmationDialogDetails invokeCreateFromParcel(SafetyCenterIssue$Action$ConfirmationDialogDetails$1 self, Parcel parcel) {
        // Cell 3 caches the createFromParcel site; linking follows the same pattern as
        // invokeConstructor.
        Linkage linked = Linkage.cells.get(3);
        if ( linked == null ) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "createFromParcel", createFromParcelType(), createFromParcelHandle(), 0), null);
            } catch ( LinkageError linkageError ) {
                linked = Linkage.keep(3, null, linkageError);
            }
        }
        try {
            // invokeExact needs the static types (self, parcel) and a result cast that exactly
            // match createFromParcelType.
            return (android.safetycenter.SafetyCenterIssue.Action.ConfirmationDialogDetails) ((CallSite) linked.get()).getTarget().invokeExact(self, parcel);
        } catch ( Throwable thrown ) {
            throw Linkage.pass(thrown);
        }
    }

    private static java.lang.invoke.MethodType createFromParcelType() {
        Class<?>[] parameters = {SafetyCenterIssue$Action$ConfirmationDialogDetails$1.class, Parcel.class};
        return java.lang.invoke.MethodType.methodType(android.safetycenter.SafetyCenterIssue.Action.ConfirmationDialogDetails.class, parameters);
    }

    private static java.lang.invoke.MethodHandle createFromParcelHandle() {
        Linkage linked = Linkage.cells.get(4);
        if ( linked == null ) {
            try {
                // The handle type becomes (this class, Parcel) returning
                // ConfirmationDialogDetails, which is what site checks against
                // createFromParcelType.
                linked = Linkage.keep(4, java.lang.invoke.MethodHandles.lookup().findSpecial(SafetyCenterIssue$Action$ConfirmationDialogDetails$1.class, "$$robo$$android_safetycenter_SafetyCenterIssue_Action_ConfirmationDialogDetails_1$createFromParcel", createFromParcelImplType(), SafetyCenterIssue$Action$ConfirmationDialogDetails$1.class), null);
            } catch ( ReflectiveOperationException reflective ) {
                linked = Linkage.keep(4, null, Linkage.failure(reflective));
            } catch ( LinkageError linkageError ) {
                linked = Linkage.keep(4, null, linkageError);
            }
        }
        return (java.lang.invoke.MethodHandle) linked.get();
    }

    private static java.lang.invoke.MethodType createFromParcelImplType() {
        Class<?>[] parameters = {Parcel.class};
        return java.lang.invoke.MethodType.methodType(android.safetycenter.SafetyCenterIssue.Action.ConfirmationDialogDetails.class, parameters);
    }

    private static android.safetycenter.SafetyCenterIssue.Action.ConfirmationDialogDetails[] invokeNewArray(SafetyCenterIssue$Action$ConfirmationDialogDetails$1 self, int size) {
        // Cell 5 caches the newArray site.
        Linkage linked = Linkage.cells.get(5);
        if ( linked == null ) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "newArray", newArrayType(), newArrayHandle(), 0), null);
            } catch ( LinkageError linkageError ) {
                linked = Linkage.keep(5, null, linkageError);
            }
        }
        try {
            return (android.safetycenter.SafetyCenterIssue.Action.ConfirmationDialogDetails[]) ((CallSite) linked.get()).getTarget().invokeExact(self, size);
        } catch ( Throwable thrown ) {
            throw Linkage.pass(thrown);
        }
    }

    private static java.lang.invoke.MethodType newArrayType() {
        Class<?>[] parameters = {SafetyCenterIssue$Action$ConfirmationDialogDetails$1.class, int.class};
        return java.lang.invoke.MethodType.methodType(android.safetycenter.SafetyCenterIssue.Action.ConfirmationDialogDetails[].class, parameters);
    }

    private static java.lang.invoke.MethodHandle newArrayHandle() {
        Linkage linked = Linkage.cells.get(6);
        if ( linked == null ) {
            try {
                // Cell 6 caches the newArray handle; its type with the receiver added equals
                // newArrayType.
                linked = Linkage.keep(6, java.lang.invoke.MethodHandles.lookup().findSpecial(SafetyCenterIssue$Action$ConfirmationDialogDetails$1.class, "$$robo$$android_safetycenter_SafetyCenterIssue_Action_ConfirmationDialogDetails_1$newArray", newArrayImplType(), SafetyCenterIssue$Action$ConfirmationDialogDetails$1.class), null);
            } catch ( ReflectiveOperationException reflective ) {
                linked = Linkage.keep(6, null, Linkage.failure(reflective));
            } catch ( LinkageError linkageError ) {
                linked = Linkage.keep(6, null, linkageError);
            }
        }
        return (java.lang.invoke.MethodHandle) linked.get();
    }

    private static java.lang.invoke.MethodType newArrayImplType() {
        Class<?>[] parameters = {int.class};
        return java.lang.invoke.MethodType.methodType(android.safetycenter.SafetyCenterIssue.Action.ConfirmationDialogDetails[].class, parameters);
    }

    private static java.lang.Object invokeInit(SafetyCenterIssue$Action$ConfirmationDialogDetails$1 self) {
        // Cell 7 caches the init site, which gets only three arguments (lookup, "initializing",
        // initType), matching initBootstrapType rather than the five-argument bootstrap.
        Linkage linked = Linkage.cells.get(7);
        if ( linked == null ) {
            try {
                linked = Linkage.keep(7, Linkage.site(initHandle(), MethodHandles.lookup(), "initializing", initType()), null);
            } catch ( LinkageError linkageError ) {
                linked = Linkage.keep(7, null, linkageError);
            }
        }
        try {
            return (java.lang.Object) ((CallSite) linked.get()).getTarget().invokeExact(self);
        } catch ( Throwable thrown ) {
            throw Linkage.pass(thrown);
        }
    }

    private static java.lang.invoke.MethodHandle initHandle() {
        Linkage linked = Linkage.cells.get(8);
        if ( linked == null ) {
            try {
                // Cell 8 holds the separate bootstrapInit method that invokeInit uses.
                linked = Linkage.keep(8, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", initBootstrapType()), null);
            } catch ( ReflectiveOperationException reflective ) {
                linked = Linkage.keep(8, null, Linkage.failure(reflective));
            } catch ( LinkageError linkageError ) {
                linked = Linkage.keep(8, null, linkageError);
            }
        }
        return (java.lang.invoke.MethodHandle) linked.get();
    }

    private static java.lang.invoke.MethodType initBootstrapType() {
        Class<?>[] parameters = {java.lang.invoke.MethodHandles.Lookup.class, java.lang.String.class, java.lang.invoke.MethodType.class};
        return java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class, parameters);
    }

    private static java.lang.invoke.MethodType initType() {
        // The init target takes the instance and returns the Object stored in __robo_data__.
        Class<?>[] parameters = {SafetyCenterIssue$Action$ConfirmationDialogDetails$1.class};
        return java.lang.invoke.MethodType.methodType(java.lang.Object.class, parameters);
    }

    // Caches each linked call site or handle, or the error from linking it, once per cell.
    private static final class Linkage {

        /**
         * Nine slots, one for each cached item at indices 0 to 8; they are static, so all
         * instances and threads share them.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(9);

        final Object value;

        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores a value only into an empty slot. If two threads link cell 3 at the
         * same time, the loser's result is dropped and both return the winner's entry.
         */
        static Linkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        Object get() {
            // A cached error takes precedence over the value and is thrown again on every call.
            if ( error != null ) {
                throw error;
            } else {
                return value;
            }
        }

        /**
         * Expects arguments[2] to be the requested MethodType; that holds for both argument
         * layouts, since index 0 is the lookup and index 1 is the name.
         */
        static Object site(MethodHandle factory, Object ... arguments) {
            try {
                Object raw = factory.invokeWithArguments(arguments);
                if ( !(raw instanceof java.lang.invoke.CallSite) ) {
                    // This exception, like the WrongMethodTypeException below, is not an Error.
                    // The catch below therefore wraps it in a BootstrapMethodError, which callers
                    // catch as a LinkageError and cache.
                    throw new ClassCastException();
                }

                java.lang.invoke.CallSite site = (java.lang.invoke.CallSite) raw;
                if ( !site.getTarget().type().equals(arguments[2]) ) {
                    throw new WrongMethodTypeException();
                }

                return raw;
            } catch ( Error er ) {
                throw er;
            } catch ( Throwable any ) {
                throw new BootstrapMethodError(any);
            }
        }

        static Object constant(MethodHandle factory, Object ... arguments) {
            try {
                // Accepts only a factory whose first parameter is a Lookup and that takes at least
                // two parameters.
                if ( factory.type().parameterCount() < 2 || factory.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class ) {
                    throw new BootstrapMethodError();
                }

                // The identity handle for the class in arguments[2] converts the factory's result
                // to that type, so a mismatched reference fails with ClassCastException, which is
                // then wrapped.
                return java.lang.invoke.MethodHandles.identity((Class<?>) arguments[2]).invoke(factory.invokeWithArguments(arguments));
            } catch ( java.lang.Error er ) {
                throw er;
            } catch ( java.lang.Throwable any ) {
                throw new java.lang.BootstrapMethodError(any);
            }
        }

        static LinkageError failure(ReflectiveOperationException reflective) {
            // A cause that is already a LinkageError is returned as it is, with no new error
            // built.
            if ( reflective.getCause() instanceof LinkageError ) {
                return (LinkageError) reflective.getCause();
            }

            // IncompatibleClassChangeError is the default; a NoSuchMethodException, for example,
            // becomes a NoSuchMethodError whose cause is that exception when it has no cause of
            // its own.
            LinkageError linkageError = new IncompatibleClassChangeError(reflective.getMessage());
            if ( reflective instanceof IllegalAccessException ) {
                linkageError = new IllegalAccessError(reflective.getMessage());
            }

            if ( reflective instanceof NoSuchMethodException ) {
                linkageError = new NoSuchMethodError(reflective.getMessage());
            }

            if ( reflective instanceof NoSuchFieldException ) {
                linkageError = new NoSuchFieldError(reflective.getMessage());
            }

            linkageError.initCause(reflective.getCause() == null ? reflective : reflective.getCause());
            return linkageError;
        }

        // Rethrows any throwable without declaring it.
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable any) throws T {
            // The cast to T is erased, so nothing is checked and the throwable leaves unchanged;
            // the RuntimeException return type lets callers write throw Linkage.pass(thrown) and
            // need no return after the catch.
            throw (T) any;
        }
    }
}
