/*
 * Builds the event that tells a Service.Listener a service is stopping, carrying the state it was
 * in when the stop began. The public constructor, call and toString delegate to static site
 * helpers. Each helper links a CallSite once through InvokeDynamicSupport.bootstrap, using a
 * findSpecial handle to the matching private $$robo$$ body, and then invokes the site's target.
 * The nested Linkage keeps every link result or failure in a nine-slot static array shared by
 * every instance. Both constructors call $$robo$init, which fills __robo_data__ through a separate
 * bootstrapInit site.
 */
package android.media.internal.guava_common.util.concurrent;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

/**
 * Implements ListenerCallQueue.Event over Service.Listener, and ShadowedObject through
 * $$robo$getData.
 */
public class AbstractService$4 implements ListenerCallQueue.Event<Service.Listener>,ShadowedObject{
/**
 * Filled from initSite by $$robo$init and null before that; a null result leaves it open for a
 * later call to fill.
 */
public Object __robo_data__;
     /**
      * Linked target of the constructor site (cells 0 and 2); the body is empty, so storing from
      * in the constructor is all that is done with the state.
      */
     private void $$robo$$android_media_internal_guava_common_util_concurrent_AbstractService_4$__constructor__(Service.State state){
     }

     /**
      * Behind the call site in cell 3: hands the stored from state to listener.stopping, and a
      * null listener yields NullPointerException, rethrown as is through pass.
      */
     private final void $$robo$$android_media_internal_guava_common_util_concurrent_AbstractService_4$call(Service.Listener listener){
         {
             listener.stopping(this.from);
         }
     }

     /**
      * Behind the toString site in cell 5: a state printing as X gives "stopping({from = X})", and
      * an instance made with the no-arg constructor gives "stopping({from = null})".
      */
     private final String $$robo$$android_media_internal_guava_common_util_concurrent_AbstractService_4$toString(){
         {
             return "stopping({from = " + this.from + "})";
         }
     }

     /**
      * Unlinked direct route to the empty body that constructorSite reaches through cell 0.
      */
     private void __constructor__(Service.State state){
         $$robo$$android_media_internal_guava_common_util_concurrent_AbstractService_4$__constructor__( state);
     }


     /**
      * Set once by the state constructor and null after the no-arg constructor.
      */
     Service.State from;

     /**
      * from is stored first, so the init site and the linked constructor body both run with the
      * state already in place.
      */
     AbstractService$4(Service.State state){this.from=state;
     
     
         $$robo$init();
// Links the constructor site on first use for the class and runs it; any failure, kept or fresh,
// escapes the constructor.
constructorSite(this, state);    }

 /**
  * Routes through the linked site, so the bootstrap's chosen target runs instead of the private
  * body directly.
  */
 @Override
 public void call(final Service.Listener listener){callSite(this, listener);}

 /**
  * toString follows the same route through cells 5 and 6.
  */
 @Override
 public String toString(){return toStringSite(this);}


     /**
      * Only $$robo$init runs: from stays null and cell 0 is not used.
      */
     public AbstractService$4(){
         $$robo$init();
     }

    /**
     * initSite runs only while __robo_data__ is null; once it holds a value, further calls do
     * nothing.
     */
    protected void $$robo$init(){
        if(__robo_data__ == null){
            __robo_data__ = initSite(this);
        }
    }

    /**
     * Returns null until $$robo$init has stored a value.
     */
    public Object $$robo$getData(){
        return __robo_data__;
    }

/**
 * Reads cell 0 and, when it is empty, builds the site with Linkage.site and stores the result or
 * the LinkageError with keep. A stored error is rethrown on every later call without relinking.
 */
private static void constructorSite(AbstractService$4 _this, Service.State from)     {
        Linkage linked = Linkage.cells.get(0);
        if(linked == null) {
            try {
                // Bootstrap arguments are (lookup, name, site type, implementation handle, 0), and
                // Linkage.site compares the target type with the third, constructorType.
                linked = Linkage.keep(0,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0),
                    null);
            } catch(LinkageError problem) {
                // Non-Error throwables from the bootstrap arrive here as BootstrapMethodError,
                // which is a LinkageError, and are kept; other Errors propagate without being
                // stored.
                linked = Linkage.keep(0, null, problem);
            }
        }
        // invokeExact demands the exact type (AbstractService$4, Service.State)void, which
        // Linkage.site already confirmed.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(_this, from);
        } catch(Throwable fail) {
            // pass throws the original throwable unchanged; the throw keyword just marks the path
            // as ending for the compiler.
            throw Linkage.<RuntimeException>pass(fail);
        }
    }

    /**
     * Cell 1: handle to InvokeDynamicSupport.bootstrap, used by the constructor, call and toString
     * sites alike, so a failure kept here breaks all three.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if(linked == null) {
            try {
                linked = Linkage.keep(1,
                    MethodHandles.lookup().
                    findStatic(InvokeDynamicSupport.class,  "bootstrap", bootstrapType()),
                    null);
            } catch(ReflectiveOperationException checked) {
                // failure converts reflection exceptions into the corresponding LinkageError,
                // keeping every cell's error a LinkageError.
                linked = Linkage.keep(1, null, Linkage.failure(checked));
            } catch(LinkageError problem) {
                linked = Linkage.keep(1, null, problem);
            }
        }
        // Throws the kept error instead of handing back a null handle.
        return (MethodHandle) linked.get();
    }

    /**
     * Has to equal bootstrap's declared signature, or the lookup ends in NoSuchMethodError via
     * failure.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {
            MethodHandles.Lookup.class,
            String.class,
            MethodType.class,
            MethodHandle.class,
                int.class
        };
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * findSpecial prepends the receiver to constructorImplType, so the handle in cell 2 has
     * exactly this type.
     */
    private static MethodType constructorType() {
        Class<?>[] parameters = {
            AbstractService$4.class,
            Service.State.class
        };
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 2: findSpecial with this class as special caller binds the private body directly, with
     * no virtual dispatch.
     */
    private static MethodHandle constructorHandle() {
        Linkage linked = Linkage.cells.get(2);
        if(linked == null) {
            try {
                linked = Linkage.keep(2,
                    MethodHandles.lookup().
                    findSpecial(AbstractService$4.class, "$$robo$$android_media_internal_guava_common_util_concurrent_AbstractService_4$__constructor__", constructorImplType(), AbstractService$4.class),
                    null);
            } catch(ReflectiveOperationException checked) {
                linked = Linkage.keep(2, null, Linkage.failure(checked));
            } catch(LinkageError problem) {
                linked = Linkage.keep(2, null, problem);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Type of the private constructor body, without the receiver.
     */
    private static MethodType constructorImplType() {
        Class<?>[] parameters = {
            Service.State.class
        };
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Same pattern over cells 3 and 4; anything thrown by listener.stopping comes back unchanged
     * through pass.
     */
    private static void callSite(AbstractService$4 _this, Service.Listener listener) {
        Linkage linked = Linkage.cells.get(3);
        if(linked == null) {
            try {
                linked = Linkage.keep(3,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "call", callType(), callHandle(), 0),
                    null);
            } catch(LinkageError problem) {
                linked = Linkage.keep(3, null, problem);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(_this, listener);
        } catch(Throwable fail) {
            throw Linkage.<RuntimeException>pass(fail);
        }
    }

    /**
     * Site type for call: receiver and listener in, void out.
     */
    private static MethodType callType() {
        Class<?>[] parameters = {
            AbstractService$4.class,
            Service.Listener.class
        };
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 4: handle to the private call body, typed as callType once the receiver is added.
     */
    private static MethodHandle callHandle() {
        Linkage linked = Linkage.cells.get(4);
        if(linked == null) {
            try {
                linked = Linkage.keep(4,
                    MethodHandles.lookup().
                    findSpecial(AbstractService$4.class, "$$robo$$android_media_internal_guava_common_util_concurrent_AbstractService_4$call", callImplType(), AbstractService$4.class),
                    null);
            } catch(ReflectiveOperationException checked) {
                linked = Linkage.keep(4, null, Linkage.failure(checked));
            } catch(LinkageError problem) {
                linked = Linkage.keep(4, null, problem);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType callImplType() {
        Class<?>[] parameters = {
            Service.Listener.class
        };
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Uses cells 5 and 6; the String cast agrees with the return type Linkage.site checked.
     */
    private static String toStringSite(AbstractService$4 _this) {
        Linkage linked = Linkage.cells.get(5);
        if(linked == null) {
            try {
                linked = Linkage.keep(5,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "toString", toStringType(), toStringHandle(), 0),
                    null);
            } catch(LinkageError problem) {
                linked = Linkage.keep(5, null, problem);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(_this);
        } catch(Throwable fail) {
            throw Linkage.<RuntimeException>pass(fail);
        }
    }

    private static MethodType toStringType() {
        Class<?>[] parameters = {
            AbstractService$4.class
        };
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 6: handle to the private toString body.
     */
    private static MethodHandle toStringHandle() {
        Linkage linked = Linkage.cells.get(6);
        if(linked == null) {
            try {
                linked = Linkage.keep(6,
                    MethodHandles.lookup().
                    findSpecial(AbstractService$4.class, "$$robo$$android_media_internal_guava_common_util_concurrent_AbstractService_4$toString", toStringImplType(), AbstractService$4.class),
                    null);
            } catch(ReflectiveOperationException checked) {
                linked = Linkage.keep(6, null, Linkage.failure(checked));
            } catch(LinkageError problem) {
                linked = Linkage.keep(6, null, problem);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * No parameters, because the toString body needs only the receiver, which findSpecial
     * supplies.
     */
    private static MethodType toStringImplType() {
        Class<?>[] parameters = {
            
        };
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 7 links through bootstrapInit with three arguments only, under the name "initializing"
     * and the type (AbstractService$4)Object.
     */
    private static Object initSite(AbstractService$4 _this) {
        Linkage linked = Linkage.cells.get(7);
        if(linked == null) {
            try {
                linked = Linkage.keep(7,
                    Linkage.site(bootstrapInitHandle(), MethodHandles.lookup(), "initializing", initType()),
                    null);
            } catch(LinkageError problem) {
                linked = Linkage.keep(7, null, problem);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(_this);
        } catch(Throwable fail) {
            throw Linkage.<RuntimeException>pass(fail);
        }
    }

    /**
     * Cell 8 is separate from cell 1 because bootstrapInit has its own three-parameter signature.
     */
    private static MethodHandle bootstrapInitHandle() {
        Linkage linked = Linkage.cells.get(8);
        if(linked == null) {
            try {
                linked = Linkage.keep(8,
                    MethodHandles.lookup().
                    findStatic(InvokeDynamicSupport.class, "bootstrapInit", bootstrapInitType()),
                    null);
            } catch(ReflectiveOperationException checked) {
                linked = Linkage.keep(8, null, Linkage.failure(checked));
            } catch(LinkageError problem) {
                linked = Linkage.keep(8, null, problem);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapInitType() {
        Class<?>[] parameters = {
            MethodHandles.Lookup.class,
            String.class,
            MethodType.class
        };
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType initType() {
        Class<?>[] parameters = {
            AbstractService$4.class
        };
        return MethodType.methodType(Object.class, parameters);
    }

// Lazily linked call sites and handles, one cell per site; a link failure is kept and rethrown on each use.
private static final class Linkage {

    /**
     * Sites at 0, 3, 5 and 7, handles at 1, 2, 4, 6 and 8. The array is static, so each cell is
     * linked once per class and then never changes.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(9);

    /**
     * Either the value is set and error is null, or the value is null and error is set, as keep is
     * called.
     */
    final Object value;
    final LinkageError error;

    Linkage(Object value, LinkageError error) {
        this.value = value;
        this.error = error;
    }

    /**
     * compareAndSet stores only into an empty cell, so when two threads link the same cell
     * together, both return whichever Linkage landed first.
     */
    static Linkage keep(int index, Object value, LinkageError error) {
        cells.compareAndSet(index, null, new Linkage(value, error));
        return cells.get(index);
    }

    /**
     * Rethrows the same kept error object on each call.
     */
    Object get() {
        if(error != null) {
            throw error;
        }
        return value;
    }

    /**
     * For toStringSite, arguments[2] is (AbstractService$4)String. A target of another type raises
     * WrongMethodTypeException, and a result that is not a CallSite raises ClassCastException;
     * both are wrapped below.
     */
    static Object site(MethodHandle bootstrap, Object...arguments) {
        try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if(!(made instanceof CallSite)) {
                throw new ClassCastException();
            }
            if(!((CallSite) made).getTarget().type().equals(arguments[2])) {
                throw new WrongMethodTypeException();
            }
            return made;
        } catch(Error fail) {
            throw fail;
        } catch(Throwable unexpected) {
            throw new BootstrapMethodError(unexpected);
        }
    }

    /**
     * Rejects bootstraps with fewer than two parameters or without Lookup first. It then coerces
     * the bootstrap's result through identity of arguments[2] as a Class, wrapping any mismatch in
     * BootstrapMethodError.
     */
    static Object constant(MethodHandle bootstrap, Object...arguments) {
        try {
            if(bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class<?>) arguments[2]).
                invoke(bootstrap.invokeWithArguments(arguments));
        } catch(Error fail) {
            throw fail;
        } catch(Throwable unexpected) {
            throw new BootstrapMethodError(unexpected);
        }
    }

    /**
     * Returns a wrapped LinkageError directly. Otherwise it maps IllegalAccessException,
     * NoSuchMethodException and NoSuchFieldException to their errors and everything else to
     * IncompatibleClassChangeError.
     */
    static LinkageError failure(ReflectiveOperationException checked) {
        if(checked.getCause() instanceof LinkageError) {
            return (LinkageError) checked.getCause();
        }
        LinkageError error = new IncompatibleClassChangeError(checked.getMessage());
        if(checked instanceof IllegalAccessException) {
            error = new IllegalAccessError(checked.getMessage());
        }
        if(checked instanceof NoSuchMethodException) {
            error = new NoSuchMethodError(checked.getMessage());
        }
        if(checked instanceof NoSuchFieldException) {
            error = new NoSuchFieldError(checked.getMessage());
        }
        // The cause is the original cause if there is one, else the reflection exception itself.
        error.initCause(checked.getCause() == null ? checked : checked.getCause());
        return error;
    }

    // Rethrows any throwable without declaring it.
    static <T extends Throwable> RuntimeException pass(Throwable unchecked) throws T {
        // Erased cast: no runtime check runs, so the throwable keeps its real type.
        throw (T) unchecked;
    }
}
}
