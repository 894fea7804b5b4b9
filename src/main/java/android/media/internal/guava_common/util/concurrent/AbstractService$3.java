/*
 * Builds the event that tells a Service.Listener a service has terminated, passing along the state
 * it left. Construction, call and toString each hand off to a static site helper. The helper links
 * a CallSite once through InvokeDynamicSupport.bootstrap, using a findSpecial handle to the
 * matching private $$robo$$ body, and then invokes the site's current target. Link results live in
 * the nested Linkage's nine-slot static array, shared by every instance, so later calls skip
 * linking. Each constructor runs $$robo$init first, which fills __robo_data__ through a separate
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
 * Implements ListenerCallQueue.Event over Service.Listener and ShadowedObject, the latter through
 * $$robo$getData.
 */
public class AbstractService$3 implements ListenerCallQueue.Event<Service.Listener>,ShadowedObject{
/**
 * Per-instance value produced by initSite; it stays null until $$robo$init runs, and a null result
 * leaves it open to be filled by a later $$robo$init call.
 */
public Object __robo_data__;
     /**
      * Target of the constructor call site (cell 0, bound through cell 2); its body is empty, so
      * the field assignment in the constructor is the only use made of the state argument.
      */
     private void $$robo$$android_media_internal_guava_common_util_concurrent_AbstractService_3$__constructor__(Service.State state){
     }

     /**
      * Body behind the call site in cell 3: forwards the stored from state to listener.terminated,
      * so a null listener raises NullPointerException, which callSite rethrows unchanged through
      * Linkage.pass.
      */
     private final void $$robo$$android_media_internal_guava_common_util_concurrent_AbstractService_3$call(Service.Listener listener){
         {
             listener.terminated(this.from);
         }
     }

     /**
      * Body behind the toString site in cell 5; with a state printing as X the result is
      * "terminated({from = X})", and after the no-arg constructor it reads "terminated({from =
      * null})".
      */
     private final String $$robo$$android_media_internal_guava_common_util_concurrent_AbstractService_3$toString(){
         {
             return "terminated({from = " + this.from + "})";
         }
     }

     /**
      * Direct, unlinked route to the same empty body that constructorSite reaches through cell 0.
      */
     private void __constructor__(Service.State state){
         $$robo$$android_media_internal_guava_common_util_concurrent_AbstractService_3$__constructor__( state);
     }


     /**
      * Assigned only by the state constructor and not reassigned afterwards; null when the no-arg
      * constructor is used.
      */
     Service.State from;

     /**
      * from is stored before $$robo$init and constructorSite run, so both the init site and the
      * linked constructor body see the state already in place.
      */
     AbstractService$3(Service.State state){this.from=state;
     
     
         $$robo$init();
// Links the constructor site once per class and runs it; any failure, including a kept
// LinkageError, leaves the constructor as a thrown error.
constructorSite(this, state);    }

 /**
  * Goes through the linked site instead of calling the private body, so whatever target the
  * bootstrap installed is what runs.
  */
 @Override
 public void call(final Service.Listener listener){callSite(this, listener);}

 /**
  * Same routing for toString, through cells 5 and 6.
  */
 @Override
 public String toString(){return toStringSite(this);}


     /**
      * Runs only $$robo$init: from stays null and the constructor call site is never touched.
      */
     public AbstractService$3(){
         $$robo$init();
     }

    /**
     * Calls initSite only while __robo_data__ is null, so once it holds a value, repeated calls do
     * nothing.
     */
    protected void $$robo$init(){
        if(__robo_data__ == null){
            __robo_data__ = initSite(this);
        }
    }

    /**
     * ShadowedObject accessor; returns null until $$robo$init has produced a value.
     */
    public Object $$robo$getData(){
        return __robo_data__;
    }

/**
 * Pattern shared by every site helper: read the cell, and if it is empty, build the site with
 * Linkage.site and store it with keep. If linking fails, the error is stored instead, so every
 * later call rethrows it without relinking.
 */
private static void constructorSite(AbstractService$3 _this, Service.State from)     {
        Linkage linked = Linkage.cells.get(0);
        if(linked == null) {
            try {
                // Bootstrap arguments are (lookup, name, site type, implementation handle, 0);
                // Linkage.site checks the target type against the third of these, constructorType.
                linked = Linkage.keep(0,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0),
                    null);
            } catch(LinkageError problem) {
                // Linkage.site turns every non-Error throwable into BootstrapMethodError, a
                // LinkageError, so those failures are caught and kept here; other Errors escape
                // without being stored.
                linked = Linkage.keep(0, null, problem);
            }
        }
        // invokeExact needs the static types to match the target exactly, (AbstractService$3,
        // Service.State)void, which Linkage.site already verified.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(_this, from);
        } catch(Throwable fail) {
            // pass rethrows the original throwable as is, checked or not; the throw keyword only
            // lets the compiler treat this path as ending.
            throw Linkage.<RuntimeException>pass(fail);
        }
    }

    /**
     * Cell 1 holds the static handle to InvokeDynamicSupport.bootstrap. The constructor, call and
     * toString sites all share it, so a failure kept here breaks all three.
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
                // failure maps reflection exceptions to a LinkageError, so cells hold only
                // LinkageErrors and never checked exceptions.
                linked = Linkage.keep(1, null, Linkage.failure(checked));
            } catch(LinkageError problem) {
                linked = Linkage.keep(1, null, problem);
            }
        }
        // A kept failure is thrown here instead of a null handle being returned.
        return (MethodHandle) linked.get();
    }

    /**
     * Must match bootstrap's declared signature exactly, or findStatic throws
     * NoSuchMethodException, which failure turns into NoSuchMethodError.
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
     * findSpecial on an instance method prepends the receiver, so this equals the type of the
     * handle in cell 2: constructorImplType with AbstractService$3 in front.
     */
    private static MethodType constructorType() {
        Class<?>[] parameters = {
            AbstractService$3.class,
            Service.State.class
        };
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 2: findSpecial with this class as the special caller binds the private body with no
     * virtual dispatch.
     */
    private static MethodHandle constructorHandle() {
        Linkage linked = Linkage.cells.get(2);
        if(linked == null) {
            try {
                linked = Linkage.keep(2,
                    MethodHandles.lookup().
                    findSpecial(AbstractService$3.class, "$$robo$$android_media_internal_guava_common_util_concurrent_AbstractService_3$__constructor__", constructorImplType(), AbstractService$3.class),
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
     * Declared type of the private constructor body, without the receiver.
     */
    private static MethodType constructorImplType() {
        Class<?>[] parameters = {
            Service.State.class
        };
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Same pattern as constructorSite, using cells 3 and 4; exceptions from listener.terminated
     * come back through pass unchanged.
     */
    private static void callSite(AbstractService$3 _this, Service.Listener listener) {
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
     * Site type for call: receiver plus listener, returning void.
     */
    private static MethodType callType() {
        Class<?>[] parameters = {
            AbstractService$3.class,
            Service.Listener.class
        };
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 4: handle to the private call body, typed as callType once the receiver is prepended.
     */
    private static MethodHandle callHandle() {
        Linkage linked = Linkage.cells.get(4);
        if(linked == null) {
            try {
                linked = Linkage.keep(4,
                    MethodHandles.lookup().
                    findSpecial(AbstractService$3.class, "$$robo$$android_media_internal_guava_common_util_concurrent_AbstractService_3$call", callImplType(), AbstractService$3.class),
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
     * Uses cells 5 and 6; the String cast matches the return type that Linkage.site verified
     * against toStringType.
     */
    private static String toStringSite(AbstractService$3 _this) {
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
            AbstractService$3.class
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
                    findSpecial(AbstractService$3.class, "$$robo$$android_media_internal_guava_common_util_concurrent_AbstractService_3$toString", toStringImplType(), AbstractService$3.class),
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
     * Empty parameter list, because the toString body takes only the receiver, which findSpecial
     * adds.
     */
    private static MethodType toStringImplType() {
        Class<?>[] parameters = {
            
        };
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 7 uses the three-argument bootstrapInit, with no implementation handle or int, under
     * the name "initializing" and the type (AbstractService$3)Object.
     */
    private static Object initSite(AbstractService$3 _this) {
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
     * Kept in its own cell, 8, apart from cell 1, because bootstrapInit has a different signature
     * from bootstrap.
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
            AbstractService$3.class
        };
        return MethodType.methodType(Object.class, parameters);
    }

// Lazily linked call sites and handles, one cell per site; a link failure is kept and rethrown on each use.
private static final class Linkage {

    /**
     * Sites sit at 0, 3, 5 and 7, handles at 1, 2, 4, 6 and 8. Being static, each cell is linked
     * once for the class and shared by every instance; it goes from null to a Linkage once and
     * then stays.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(9);

    /**
     * keep receives either a value with a null error or a null value with an error.
     */
    final Object value;
    final LinkageError error;

    Linkage(Object value, LinkageError error) {
        this.value = value;
        this.error = error;
    }

    /**
     * compareAndSet installs only into a still-empty cell. If two threads race on cell 3, both
     * build a site, only the first store succeeds, and both return that first Linkage.
     */
    static Linkage keep(int index, Object value, LinkageError error) {
        cells.compareAndSet(index, null, new Linkage(value, error));
        return cells.get(index);
    }

    /**
     * A kept failure is rethrown as the same error object on every call.
     */
    Object get() {
        if(error != null) {
            throw error;
        }
        return value;
    }

    /**
     * For callSite, arguments[2] is (AbstractService$3, Service.Listener)void, so a bootstrap
     * returning a site of any other type gets WrongMethodTypeException, wrapped below into
     * BootstrapMethodError.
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
     * Requires at least two bootstrap parameters with Lookup first. It then runs the bootstrap and
     * passes the result through identity of arguments[2] as a Class, so a value of another type
     * fails and is wrapped as BootstrapMethodError.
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
     * An already wrapped LinkageError is returned as is. Otherwise IllegalAccessException,
     * NoSuchMethodException and NoSuchFieldException map to their matching errors, and any other
     * reflection exception becomes IncompatibleClassChangeError.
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
        // The cause is the original cause when there is one, else the reflection exception itself,
        // so the root failure stays on the chain.
        error.initCause(checked.getCause() == null ? checked : checked.getCause());
        return error;
    }

    // Rethrows any throwable without declaring it.
    static <T extends Throwable> RuntimeException pass(Throwable unchecked) throws T {
        // The cast to T is erased at runtime, so no check runs and the throwable keeps its real
        // type.
        throw (T) unchecked;
    }
}
}
