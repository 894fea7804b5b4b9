/*
 * Supplies the Parcelable.Creator for TransitionInfo.Root: createFromParcel builds a Root by
 * reflectively calling its Parcel constructor, and newArray allocates a typed array. The
 * constructor and both public methods go through call sites built by Robolectric's
 * InvokeDynamicSupport bootstrap, each given a direct handle to the matching prefixed private
 * method. Call sites, handles and linkage errors are resolved once and kept in the nested Linkage
 * class's nine static cells, which all instances share. A new instance fills __robo_data__ through
 * the "initializing" call site before its constructor call site runs.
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

public class TransitionInfo$Root$1
             implements Parcelable.Creator<TransitionInfo.Root>, ShadowedObject {

    /**
     * Empty constructor body; invokeConstructor reaches it through call site 0 and the handle in
     * cell 2.
     */
    private void $$robo$$android_window_TransitionInfo_Root_1$__constructor__() {
    }

    /**
     * Reflectively calls Root's constructor taking one Parcel and passes the parcel unchanged;
     * this is the target behind createFromParcelSite.
     */
    private final TransitionInfo.Root $$robo$$android_window_TransitionInfo_Root_1$createFromParcel(Parcel in) {
      return org.robolectric.util.ReflectionHelpers.callConstructor(TransitionInfo.Root.class, org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.os.Parcel.class, in));
    }

    /**
     * A zero size yields an empty array and a negative one throws NegativeArraySizeException; the
     * slots start as null.
     */
    private final TransitionInfo.Root[] $$robo$$android_window_TransitionInfo_Root_1$newArray(int size) {
      return new TransitionInfo.Root[size];
    }
  
  private void __constructor__() {
        $$robo$$android_window_TransitionInfo_Root_1$__constructor__();
    }
    
    /**
     * Cell 0 is linked once with the static arguments lookup, "__constructor__",
     * (TransitionInfo$Root$1)void, the direct body handle and 0. If linking throws a LinkageError,
     * that error is cached, and every later construction throws it without linking again.
     */
    private static void invokeConstructor(TransitionInfo$Root$1 __self) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(0, null, e);
            }
        }
        // The cast keeps the invokeExact argument type identical to the call-site type; throwables
        // from the target are rethrown unwrapped through Linkage.pass.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact((TransitionInfo$Root$1) __self);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    /**
     * Cell 1 holds InvokeDynamicSupport.bootstrap; a failed lookup is converted to a LinkageError
     * by Linkage.failure and cached.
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
     * One parameter for each static argument given to Linkage.site: Lookup, name, type, target
     * handle and int.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, (Class<?>[]) new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, Integer.TYPE});
    }

    /**
     * Expected type of the constructor call site; Linkage.site compares the target against it.
     */
    private static MethodType constructorType() {
        return MethodType.methodType(Void.TYPE, (Class<?>[]) new Class[]{TransitionInfo$Root$1.class});
    }

    /**
     * findSpecial binds the exact private body and prepends the receiver, turning ()void into
     * (TransitionInfo$Root$1)void to match constructorType; the result is kept in cell 2.
     */
    private static MethodHandle constructorHandle() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, MethodHandles.lookup().findSpecial(TransitionInfo$Root$1.class, "$$robo$$android_window_TransitionInfo_Root_1$__constructor__", constructorTargetType(), TransitionInfo$Root$1.class), (LinkageError) null);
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
     * Cell 3, linked the same way as the constructor site, with the creator first and the Parcel
     * second.
     */
    private static TransitionInfo.Root createFromParcelSite(TransitionInfo$Root$1 creator, Parcel parcel) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "createFromParcel", createFromParcelType(), createFromParcelHandle(), 0), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(3, null, e);
            }
        }
        // The cast on the result supplies the return type that invokeExact checks; a target with a
        // different return type throws WrongMethodTypeException.
        try {
            return (TransitionInfo.Root) ((CallSite) linked.get()).getTarget().invokeExact((TransitionInfo$Root$1) creator, (Parcel) parcel);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static MethodType createFromParcelType() {
	    return MethodType.methodType(TransitionInfo.Root.class, (Class<?>[]) new Class[]{TransitionInfo$Root$1.class, Parcel.class});
    }
    
    /**
     * Cell 4. The handle found for (Parcel)Root has type (TransitionInfo$Root$1, Parcel)Root,
     * matching createFromParcelType.
     */
    private static MethodHandle createFromParcelHandle() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, MethodHandles.lookup().findSpecial(TransitionInfo$Root$1.class, "$$robo$$android_window_TransitionInfo_Root_1$createFromParcel", createFromParcelTargetType(), TransitionInfo$Root$1.class), (LinkageError) null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage.keep(4, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linked = Linkage.keep(4, null, e);
            }
        }
        return (MethodHandle) linked.get();
	}
	
    private static MethodType createFromParcelTargetType() {
        return MethodType.methodType(TransitionInfo.Root.class, (Class<?>[]) new Class[]{Parcel.class});
    }


    /**
     * Cell 5. The primitive int argument matches Integer.TYPE in newArrayType exactly, as
     * invokeExact requires.
     */
    private static TransitionInfo.Root[] newArraySite(TransitionInfo$Root$1 creator, int size) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "newArray", newArrayType(), newArrayHandle(), 0), (LinkageError) null);
            } catch (LinkageError e) {
                linked = Linkage.keep(5, null, e);
            }
        }
        try {
            return (TransitionInfo.Root[]) ((CallSite) linked.get()).getTarget().invokeExact((TransitionInfo$Root$1) creator, size);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static MethodType newArrayType() {
        return MethodType.methodType(TransitionInfo.Root[].class, (Class<?>[]) new Class[]{TransitionInfo$Root$1.class, Integer.TYPE});
    }
   
     /**
      * Cell 6 holds the direct handle to the array allocator; failures are cached like those of
      * the other handle cells.
      */
     private static MethodHandle newArrayHandle() {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, MethodHandles.lookup().findSpecial(TransitionInfo$Root$1.class, "$$robo$$android_window_TransitionInfo_Root_1$newArray", newArrayTargetType(), TransitionInfo$Root$1.class), (LinkageError) null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage.keep(6, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linked = Linkage.keep(6, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }
    
    private static MethodType newArrayTargetType() {
        return MethodType.methodType(TransitionInfo.Root[].class, (Class<?>[]) new Class[]{Integer.TYPE});
    }


    /**
     * Cell 7 is linked by bootstrapInit using only lookup, "initializing" and the type, with no
     * target handle. The call site takes this instance and produces the object kept in
     * __robo_data__.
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
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact((TransitionInfo$Root$1) this);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }


    /**
     * Cell 8 caches the bootstrapInit handle, resolved with the three-parameter type from
     * initializingBootstrapType.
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
        return MethodType.methodType(Object.class, (Class<?>[]) new Class[]{TransitionInfo$Root$1.class});
    }


  public Object $$robo$getData(){
    return this.__robo_data__;
  }

  /**
   * Runs the initializing call site only while the field is null, so the first stored value stays.
   */
  protected void $$robo$init(){
    if (this.__robo_data__ == null) {
      this.__robo_data__ = this.initializingSite();
    }
  }

   /**
    * Object produced by the initializing call site; null until $$robo$init assigns it.
    */
   public Object __robo_data__;
  /**
   * The instance data is set up first, then the constructor body runs through call site 0.
   */
  TransitionInfo$Root$1(){
	$$robo$init();
	invokeConstructor((TransitionInfo$Root$1) this);
  }

  @Override
  public TransitionInfo.Root createFromParcel(Parcel parcel){
    return createFromParcelSite(this, parcel);
  }

  @Override
  public TransitionInfo.Root[] newArray(int size){
    return newArraySite(this, size);
  }

  // Lazily linked call sites and method handles, one cell each; a linkage failure is kept and rethrown.
  private static final class Linkage {
        /**
         * One slot for each index 0 to 8 used above; a slot changes only from null to its first
         * entry.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(9);

        /**
         * A non-null error makes get() throw; failure entries store a null value beside it.
         */
        final LinkageError error;

        final Object value;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * The cell is written only if still empty and then read again, so threads that race to
         * link all end up with the single stored entry.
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
         * Checks the bootstrap result against the MethodType in staticArgs[2]. A wrong result kind
         * or target type becomes ClassCastException or WrongMethodTypeException, which is wrapped
         * in BootstrapMethodError, while Errors are rethrown unchanged, so callers always catch a
         * LinkageError.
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
         * Rejects a bootstrap without a leading Lookup parameter or with fewer than two
         * parameters, then converts the bootstrap's result to the class in staticArgs[2]; any
         * non-Error failure is wrapped in BootstrapMethodError.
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
         * Keeps a LinkageError cause; otherwise the exception maps by kind to IllegalAccessError,
         * NoSuchMethodError or NoSuchFieldError, and any other kind to
         * IncompatibleClassChangeError. For example, an IllegalAccessException without a cause
         * becomes an IllegalAccessError that carries its message and has it as the cause.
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
            // With T inferred as RuntimeException, the unchecked cast lets checked throwables
            // escape; callers write throw Linkage.pass(t) so the method ends there.
            throw (T) t;
        }
    }
}
