/*
 * Supplies the Parcelable.Creator for TransitionInfo.Change: createFromParcel builds a Change by
 * reflectively calling its Parcel constructor, and newArray allocates a typed array. Neither
 * public method, nor the constructor, runs its body directly; each goes through a call site made
 * by Robolectric's InvokeDynamicSupport bootstrap, which receives the prefixed private method as a
 * target handle. The nested Linkage class caches every call site, method handle or linkage error
 * in one of nine static cells shared by all instances, so each is resolved once and a failure is
 * rethrown on later use. Construction first fills __robo_data__ through the "initializing" call
 * site, then runs the constructor call site.
 */
package android.window;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class TransitionInfo$Change$1
             implements Parcelable.Creator<TransitionInfo.Change>, ShadowedObject {
    /**
     * Empty constructor body, reached through the call site linked in invokeConstructor via the
     * handle from constructorHandle.
     */
    private void $$robo$$android_window_TransitionInfo_Change_1$__constructor__() {
    }

    /**
     * Calls Change's one-Parcel constructor through ReflectionHelpers rather than with new, and
     * passes the given parcel along; this is the target behind createFromParcelSite.
     */
    private final TransitionInfo.Change $$robo$$android_window_TransitionInfo_Change_1$createFromParcel(Parcel in) {
      return org.robolectric.util.ReflectionHelpers.callConstructor(TransitionInfo.Change.class, org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.os.Parcel.class, in));
    }

    /**
     * A negative size throws NegativeArraySizeException, and a size of zero gives an empty array;
     * the slots start as null.
     */
    private final TransitionInfo.Change[] $$robo$$android_window_TransitionInfo_Change_1$newArray(int size) {
      return new TransitionInfo.Change[size];
    }

    private void __constructor__() {
        $$robo$$android_window_TransitionInfo_Change_1$__constructor__();
    }

    /**
     * On first use, links cell 0 by passing the bootstrap the lookup, the name "__constructor__",
     * the type (TransitionInfo$Change$1)void, the direct handle to the empty body and the int 0. A
     * LinkageError from linking is stored in the cell, so every later construction rethrows it
     * instead of linking again.
     */
    private static void invokeConstructor(TransitionInfo$Change$1 __self) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(0, null, e);
            }
        }
        // invokeExact needs the argument types to match the call-site type exactly, hence the cast
        // of __self. Any throwable from the target leaves through Linkage.pass without being
        // wrapped.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact((TransitionInfo$Change$1) __self);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Resolves InvokeDynamicSupport.bootstrap once into cell 1; a ReflectiveOperationException is
     * converted by Linkage.failure and cached, so every later call throws it from get().
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), (LinkageError) null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linked = Linkage.keep(1, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * The five parameters line up with the five static arguments that the site methods hand to
     * Linkage.site: lookup, name, type, target handle and int.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, (Class<?>[]) new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, Integer.TYPE});
    }

    /**
     * Call-site type for construction, with the instance as the only argument; Linkage.site
     * rejects a call site whose target has any other type.
     */
    private static MethodType constructorType() {
        return MethodType.methodType(Void.TYPE, (Class<?>[]) new Class[]{TransitionInfo$Change$1.class});
    }

    /**
     * findSpecial with this class as caller binds the private body without virtual dispatch. The
     * handle gains the receiver as its first parameter, so ()void becomes
     * (TransitionInfo$Change$1)void, which equals constructorType. Cached in cell 2.
     */
    private static MethodHandle constructorHandle() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, MethodHandles.lookup().findSpecial(TransitionInfo$Change$1.class, "$$robo$$android_window_TransitionInfo_Change_1$__constructor__", constructorTargetType(), TransitionInfo$Change$1.class), (LinkageError) null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage.keep(2, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linked = Linkage.keep(2, null, e);
            }
        }
        return (MethodHandle) linked.get();
	}

    private static MethodType constructorTargetType() {
        return MethodType.methodType(Void.TYPE, (Class<?>[]) new Class[]{});
    }


    /**
     * Same lazy linking as invokeConstructor, using cell 3, with the creator as leading receiver
     * and the Parcel after it.
     */
    private static TransitionInfo.Change createFromParcelSite(TransitionInfo$Change$1 creator, Parcel parcel) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "createFromParcel", createFromParcelType(), createFromParcelHandle(), 0), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(3, null, e);
            }
        }
        // The cast on the result sets the return type that invokeExact expects; a target that
        // returns any other type fails with WrongMethodTypeException.
        try {
            return (TransitionInfo.Change) ((CallSite) linked.get()).getTarget().invokeExact((TransitionInfo$Change$1) creator, (Parcel) parcel);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
	}
	
    private static MethodType createFromParcelType() {
        return MethodType.methodType(TransitionInfo.Change.class, (Class<?>[]) new Class[]{TransitionInfo$Change$1.class, Parcel.class});
    }
    
    /**
     * Cell 4 holds the direct handle to the reflective builder. findSpecial on (Parcel)Change
     * yields (TransitionInfo$Change$1, Parcel)Change, the type built by createFromParcelType.
     */
    private static MethodHandle createFromParcelHandle() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, MethodHandles.lookup().findSpecial(TransitionInfo$Change$1.class, "$$robo$$android_window_TransitionInfo_Change_1$createFromParcel", createFromParcelTargetType(), TransitionInfo$Change$1.class), (LinkageError) null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage.keep(4, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linked = Linkage.keep(4, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType createFromParcelTargetType() {
        return MethodType.methodType(TransitionInfo.Change.class, (Class<?>[]) new Class[]{Parcel.class});
    }


    /**
     * Cell 5. size stays a primitive int, which matches Integer.TYPE in newArrayType, so
     * invokeExact needs no boxing.
     */
    private static TransitionInfo.Change[] newArraySite(TransitionInfo$Change$1 creator, int size) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "newArray", newArrayType(), newArrayHandle(), 0), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(5, null, e);
            }
        }
        try {
            return (TransitionInfo.Change[]) ((CallSite) linked.get()).getTarget().invokeExact((TransitionInfo$Change$1) creator, size);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static MethodType newArrayType() {
        return MethodType.methodType(TransitionInfo.Change[].class, (Class<?>[]) new Class[]{TransitionInfo$Change$1.class, Integer.TYPE});
    }
    
    private static MethodHandle newArrayHandle() {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, MethodHandles.lookup().findSpecial(TransitionInfo$Change$1.class, "$$robo$$android_window_TransitionInfo_Change_1$newArray", newArrayTargetType(), TransitionInfo$Change$1.class), (LinkageError) null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage.keep(6, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linked = Linkage.keep(6, null, e);
            }
        }
        return (MethodHandle) linked.get();
	}
	
    private static MethodType newArrayTargetType() {
        return MethodType.methodType(TransitionInfo.Change[].class, (Class<?>[]) new Class[]{Integer.TYPE});
    }


    /**
     * Cell 7 is linked through bootstrapInit with only three static arguments (lookup,
     * "initializing", type) and no target handle. The call site takes this instance and returns
     * the object that $$robo$init stores.
     */
    private Object initializingSite() {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandleForInit(), MethodHandles.lookup(), "initializing", initializingType()), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(7, null, e);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact((TransitionInfo$Change$1) this);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }


    /**
     * Cell 8 caches InvokeDynamicSupport.bootstrapInit, looked up with the three-parameter type
     * from initializingBootstrapType.
     */
    private static MethodHandle bootstrapHandleForInit() {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", initializingBootstrapType()), (LinkageError) null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage.keep(8, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linked = Linkage.keep(8, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType initializingBootstrapType() {
        return MethodType.methodType(CallSite.class, (Class<?>[]) new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodType initializingType() {
        return MethodType.methodType(Object.class, (Class<?>[]) new Class[]{TransitionInfo$Change$1.class});
    }


  public Object $$robo$getData(){
    return this.__robo_data__;
  }

  /**
   * Sets the field only while it is still null, so repeated calls keep the first value.
   */
  protected void $$robo$init(){
    if (this.__robo_data__ == null) {
      this.__robo_data__ = this.initializingSite();
    }
  }

   /**
    * Object returned by the initializing call site; null until $$robo$init sets it.
    */
   public Object __robo_data__;

  /**
   * The order matters: instance data is filled before the constructor body runs through its call
   * site.
   */
  TransitionInfo$Change$1(){
    	$$robo$init();
        invokeConstructor((TransitionInfo$Change$1) this);
  }

  @Override
  public TransitionInfo.Change createFromParcel(Parcel in){
    return createFromParcelSite(this, in);
  }

  @Override
  public TransitionInfo.Change[] newArray(int size){
    return newArraySite(this, size);
  }

  // Lazily linked call sites and method handles, one cell each; a linkage failure is kept and rethrown.
  private static final class Linkage {
        /**
         * Nine cells, indexed 0 to 8 as used above; each starts null and keeps the first entry
         * stored into it.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(9);

        /**
         * When non-null, get() throws this error; entries that record a failure carry a null
         * value.
         */
        final LinkageError error;

        final Object value;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores only into an empty cell, and the cell is then read again. If two
         * threads link at once, both get the entry that won, and the loser's freshly built object
         * is dropped.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            LinkageError linkageError = this.error;
            if (linkageError == null) {
                return this.value;
            }
            throw linkageError;
        }

        /**
         * staticArgs[2] is the expected MethodType. A result that is not a CallSite, or whose
         * target has another type, raises ClassCastException or WrongMethodTypeException; both are
         * wrapped in BootstrapMethodError, while Errors from the bootstrap pass through as they
         * are. Either way callers receive a LinkageError they can cache.
         */
        static Object site(MethodHandle bsm, Object... staticArgs) {
            try {
                Object result = bsm.invokeWithArguments(staticArgs);
                if (result instanceof CallSite) {
                    if (!((CallSite) result).getTarget().type().equals(staticArgs[2])) {
                        throw new WrongMethodTypeException();
                    }
                    return result;
                }
                throw new ClassCastException();
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters, the first a Lookup. It calls the
         * bootstrap with the static arguments and converts the result to the class in
         * staticArgs[2] through an identity handle, so a value that cannot be converted ends in
         * BootstrapMethodError.
         */
        static Object constant(MethodHandle bsm, Object... staticArgs) {
            try {
                if (bsm.type().parameterCount() < 2 || bsm.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) staticArgs[2]).invoke(bsm.invokeWithArguments(staticArgs));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * A LinkageError cause is returned as it is. Otherwise the exception maps by kind to
         * IllegalAccessError, NoSuchMethodError or NoSuchFieldError, and any other kind to
         * IncompatibleClassChangeError. For example, a NoSuchMethodException with no cause yields
         * a NoSuchMethodError with the same message, whose cause is that exception.
         */
        static LinkageError failure(ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            LinkageError err = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                err = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                err = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                err = new NoSuchFieldError(ex.getMessage());
            }
            err.initCause(ex.getCause() == null ? ex : ex.getCause());
            return err;
        }

        // Rethrows any throwable unchecked.
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            // T is inferred as RuntimeException at each call, so the unchecked cast lets checked
            // throwables escape. The declared return type lets callers write throw Linkage.pass(t)
            // to end the path.
            throw (T) t;
        }
    }

}
