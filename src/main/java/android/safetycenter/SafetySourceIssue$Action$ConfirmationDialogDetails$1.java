/*
 * Rebuilds SafetySourceIssue.Action.ConfirmationDialogDetails objects from a Parcel and allocates
 * typed arrays of them, with Robolectric's InvokeDynamicSupport deciding what each call really
 * runs. The constructor, createFromParcel and newArray each forward to a static invoker. On first
 * use, that invoker builds a CallSite by calling a bootstrap and passing it a handle to the
 * private method that holds the real body, then calls the site's target. Every handle, call site
 * and linkage failure is kept in Linkage's static array shared by all instances, so linking
 * happens once per class. $$robo$init runs first in the constructor and fills __robo_data__ from a
 * separate init call site.
 */
package android.safetycenter;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

/**
 * Robolectric-instrumented creator; every call is dispatched through a lazily linked call site.
 */
public class SafetySourceIssue$Action$ConfirmationDialogDetails$1 implements Parcelable.Creator<SafetySourceIssue.Action.ConfirmationDialogDetails>, ShadowedObject {
    /**
     * Null until $$robo$init stores the value returned by the init call site. After that it keeps
     * the first value, because init only writes while the field is null.
     */
    public Object __robo_data__;

    SafetySourceIssue$Action$ConfirmationDialogDetails$1() {
        // Runs before invokeConstructor so that __robo_data__ is already set when the constructor
        // call site fires.
        $$robo$init();
        invokeConstructor(this);
    }

    @Override
    public SafetySourceIssue.Action.ConfirmationDialogDetails createFromParcel(Parcel in) {
        // Does not call the private reader directly. Its handle goes to the bootstrap, and the
        // bootstrap chooses the call site's target.
        return invokeCreateFromParcel(this, in);
    }

    @Override
    public SafetySourceIssue.Action.ConfirmationDialogDetails[] newArray(int size) {
        return invokeNewArray(this, size);
    }

    protected void $$robo$init() {
        if (this.__robo_data__ == null) {
            this.__robo_data__ = invokeInit(this);
        }
    }

    public Object $$robo$getData() {
        return this.__robo_data__;
    }

    /**
     * Empty body that the constructor call site reaches through a findSpecial handle kept in cell
     * 2.
     */
    private void $$robo$$android_safetycenter_SafetySourceIssue_Action_ConfirmationDialogDetails_1$__constructor__() {
    }

    private void __constructor__() {
        $$robo$$android_safetycenter_SafetySourceIssue_Action_ConfirmationDialogDetails_1$__constructor__();
    }

    private static void invokeConstructor(SafetySourceIssue$Action$ConfirmationDialogDetails$1 __robo_this__) {
        // Read the cell and link only if it is empty. Two threads may both link, but keep stores
        // only the first result, so all callers share it. A link failure is stored as well, so
        // later calls rethrow it instead of retrying.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The arguments follow bootstrapType in order: lookup, name, call type,
                // implementation handle and the int 0.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(0, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(__robo_this__);
        } catch (Throwable th) {
            // invokeExact declares Throwable, and pass rethrows it unchanged, without wrapping.
            throw Linkage.pass(th);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // One bootstrap handle, cached in cell 1, serves the constructor, createFromParcel
                // and newArray sites.
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                // Converted to a LinkageError so the failure fits in a Linkage cell.
                linked = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linked = Linkage.keep(1, null, e);
            }
        }
        // get rethrows the cached error on every call once linking has failed.
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, Integer.TYPE);
    }

    private static MethodType constructorType() {
        return MethodType.methodType(Void.TYPE, SafetySourceIssue$Action$ConfirmationDialogDetails$1.class);
    }

    private static MethodHandle constructorHandle() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                // findSpecial with this class as the caller binds to this exact private method,
                // with no virtual dispatch. The handle takes the receiver first, so the () -> void
                // impl type becomes (this class) -> void.
                linked = Linkage.keep(2, MethodHandles.lookup().findSpecial(SafetySourceIssue$Action$ConfirmationDialogDetails$1.class,
                        "$$robo$$android_safetycenter_SafetySourceIssue_Action_ConfirmationDialogDetails_1$__constructor__",
                        constructorImplType(), SafetySourceIssue$Action$ConfirmationDialogDetails$1.class), null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage.keep(2, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linked = Linkage.keep(2, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType constructorImplType() {
        return MethodType.methodType(Void.TYPE, new Class[0]);
    }

    private final SafetySourceIssue.Action.ConfirmationDialogDetails $$robo$$android_safetycenter_SafetySourceIssue_Action_ConfirmationDialogDetails_1$createFromParcel(Parcel in) {
        // Reads four CharSequences in a fixed order: title, text, accept button, deny button. The
        // parcel must have been written in the same order, or every field after a mismatch is
        // shifted.
        CharSequence title = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        CharSequence text = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        CharSequence acceptButtonText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        CharSequence denyButtonText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        return new SafetySourceIssue.Action.ConfirmationDialogDetails(title, text, acceptButtonText, denyButtonText);
    }

    private static SafetySourceIssue.Action.ConfirmationDialogDetails invokeCreateFromParcel(SafetySourceIssue$Action$ConfirmationDialogDetails$1 __robo_this__, Parcel in) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                // Same linking pattern as the constructor, using cell 3 for the site and cell 4
                // for the implementation handle.
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "createFromParcel", createFromParcelType(), createFromParcelHandle(), 0), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(3, null, e);
            }
        }
        try {
            // The cast fixes the return type that invokeExact sees at this call, so it matches
            // createFromParcelType exactly.
            return (SafetySourceIssue.Action.ConfirmationDialogDetails) ((CallSite) linked.get()).getTarget().invokeExact(__robo_this__, in);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static MethodType createFromParcelType() {
        return MethodType.methodType(SafetySourceIssue.Action.ConfirmationDialogDetails.class, SafetySourceIssue$Action$ConfirmationDialogDetails$1.class, Parcel.class);
    }

    private static MethodHandle createFromParcelHandle() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, MethodHandles.lookup().findSpecial(SafetySourceIssue$Action$ConfirmationDialogDetails$1.class,
                        "$$robo$$android_safetycenter_SafetySourceIssue_Action_ConfirmationDialogDetails_1$createFromParcel",
                        createFromParcelImplType(), SafetySourceIssue$Action$ConfirmationDialogDetails$1.class), null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage.keep(4, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linked = Linkage.keep(4, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType createFromParcelImplType() {
        // No receiver parameter here, because findSpecial adds it. This gives (this class, Parcel)
        // -> Details.
        return MethodType.methodType(SafetySourceIssue.Action.ConfirmationDialogDetails.class, Parcel.class);
    }

    private final SafetySourceIssue.Action.ConfirmationDialogDetails[] $$robo$$android_safetycenter_SafetySourceIssue_Action_ConfirmationDialogDetails_1$newArray(int size) {
        // A size of 0 gives an empty array, and a negative size throws NegativeArraySizeException.
        return new SafetySourceIssue.Action.ConfirmationDialogDetails[size];
    }

    private static SafetySourceIssue.Action.ConfirmationDialogDetails[] invokeNewArray(SafetySourceIssue$Action$ConfirmationDialogDetails$1 __robo_this__, int size) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "newArray", newArrayType(), newArrayHandle(), 0), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(5, null, e);
            }
        }
        try {
            // size is passed as a primitive int, matching Integer.TYPE in newArrayType, so
            // invokeExact accepts it without boxing.
            return (SafetySourceIssue.Action.ConfirmationDialogDetails[]) ((CallSite) linked.get()).getTarget().invokeExact(__robo_this__, size);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static MethodType newArrayType() {
        // The array class is taken from a zero-length instance.
        return MethodType.methodType(new SafetySourceIssue.Action.ConfirmationDialogDetails[0].getClass(), SafetySourceIssue$Action$ConfirmationDialogDetails$1.class, Integer.TYPE);
    }

    private static MethodHandle newArrayHandle() {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, MethodHandles.lookup().findSpecial(SafetySourceIssue$Action$ConfirmationDialogDetails$1.class,
                        "$$robo$$android_safetycenter_SafetySourceIssue_Action_ConfirmationDialogDetails_1$newArray",
                        newArrayImplType(), SafetySourceIssue$Action$ConfirmationDialogDetails$1.class), null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage.keep(6, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linked = Linkage.keep(6, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType newArrayImplType() {
        return MethodType.methodType(new SafetySourceIssue.Action.ConfirmationDialogDetails[0].getClass(), Integer.TYPE);
    }

    private static Object invokeInit(SafetySourceIssue$Action$ConfirmationDialogDetails$1 __robo_this__) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                // Uses the three-argument init bootstrap and passes no implementation handle,
                // unlike the other sites.
                linked = Linkage.keep(7, Linkage.site(initBootstrapHandle(), MethodHandles.lookup(), "initializing", initType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(7, null, e);
            }
        }
        try {
            return ((CallSite) linked.get()).getTarget().invokeExact(__robo_this__);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static MethodHandle initBootstrapHandle() {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", initBootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage.keep(8, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linked = Linkage.keep(8, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType initBootstrapType() {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    private static MethodType initType() {
        return MethodType.methodType(Object.class, SafetySourceIssue$Action$ConfirmationDialogDetails$1.class);
    }

    /** Caches each linked value, or the linkage error, in a fixed cell; the first stored result wins. */
    private static final class Linkage {
        /**
         * Cell layout: 0 is the constructor site, 1 the bootstrap, 2 the constructor handle, 3 and
         * 4 createFromParcel, 5 and 6 newArray, 7 the init site and 8 the init bootstrap.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(9);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // The compareAndSet succeeds only on an empty cell. A losing thread's Linkage is
            // discarded and the winner is returned, so everyone sees one result even if linking
            // ran twice.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object site = bootstrap.invokeWithArguments(args);
                // The bootstrap must return a CallSite whose target type equals args[2], the
                // requested MethodType. For example, a site typed (this class) -> Object for the
                // constructor call would fail here.
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error e) {
                throw e;
            } catch (Throwable e2) {
                throw new BootstrapMethodError(e2);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable e2) {
                throw new BootstrapMethodError(e2);
            }
        }

        static LinkageError failure(ReflectiveOperationException roe) {
            // A cause that is already a LinkageError is returned as it is.
            if (roe.getCause() instanceof LinkageError) {
                return (LinkageError) roe.getCause();
            }
            // IncompatibleClassChangeError is the default, and known subtypes replace it. For
            // example, a NoSuchMethodException from findSpecial becomes a NoSuchMethodError with
            // the same message.
            LinkageError le = new IncompatibleClassChangeError(roe.getMessage());
            if (roe instanceof IllegalAccessException) {
                le = new IllegalAccessError(roe.getMessage());
            }
            if (roe instanceof NoSuchMethodException) {
                le = new NoSuchMethodError(roe.getMessage());
            }
            if (roe instanceof NoSuchFieldException) {
                le = new NoSuchFieldError(roe.getMessage());
            }
            // The cause is set to the original cause, or to roe itself when it has none.
            le.initCause(roe.getCause() != null ? roe.getCause() : roe);
            return le;
        }

        /** Rethrows any throwable without declaring it. */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            // The cast to T is erased, so t escapes unwrapped even if it is checked. The
            // RuntimeException return type lets callers write throw pass(th), but the method never
            // returns.
            throw (T) t;
        }
    }
}
