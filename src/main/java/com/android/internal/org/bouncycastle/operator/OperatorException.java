/*
 * Builds an exception that keeps its cause in a private field of its own, because the two-argument
 * constructor passes only the message to Exception. The stored cause is what getCause returns.
 * Storing the cause and reading it both run through lazily linked call sites built by the
 * InvokeDynamicSupport bootstrap. Each site gets a findSpecial handle to a private method: one
 * assigns the field, the other returns it. Every constructor first runs the per-instance data
 * initializer, then any body site. Resolved sites and handles share one Linkage array, and a
 * failed link is rethrown on each later use.
 */
package com.android.internal.org.bouncycastle.operator;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class OperatorException
        extends Exception implements ShadowedObject {
    /**
     * getCause is overridden to return this field. Throwable's own cause slot, which these
     * constructors leave unset, is therefore not what callers see.
     */
    private Throwable cause;
    
    /**
     * Reached through constructorWithCauseHandle. It copies param1 into cause, and a null cause is
     * stored as null. The message was already given to Exception by super(msg).
     */
    private void  $$robo$$com_android_internal_org_bouncycastle_operator_OperatorException$__constructor__(String param0, Throwable param1) {
        this.cause=param1;
    }
    
    /**
     * Reached through constructorHandle, with the type (String) void. Its body is empty, so a
     * one-argument construction leaves cause null.
     */
    private void  $$robo$$com_android_internal_org_bouncycastle_operator_OperatorException$__constructor__(String param0) {
    }
    
    /**
     * Found only by name and by the type () Throwable in getCauseHandle. Renaming it makes every
     * getCause call throw NoSuchMethodError.
     */
    private final Throwable $$robo$$com_android_internal_org_bouncycastle_operator_OperatorException$getCause() {
        return cause;
    }

    /**
     * OperatorCreationException overrides $$robo$init and $$robo$getData and uses its own field.
     * For its instances, this field stays null.
     */
    public Object __robo_data__;
    /**
     * On first use, cell 0 links "__constructor__" through the bootstrap in cell 1, using the site
     * type and the handle in cell 2. A failure is stored and rethrown on every later construction.
     */
    private static void constructorWithCauseSite(OperatorException target, String param0, Throwable param1) {
        
Linkage linked = Linkage.cells.get(0); if (linked == null) {try{ linked = Linkage.keep(0, Linkage.site(bootstrapHandle(),
                  MethodHandles.lookup(), "__constructor__", constructorWithCauseSiteType(), constructorWithCauseHandle(), 0), null); }catch (LinkageError error) { linked = Linkage.keep(0, null, error); }}
try {
 ((CallSite) linked.get()).getTarget().invokeExact(target, param0, param1); }catch (Throwable throwable) { throw Linkage.<RuntimeException>pass(throwable); }

    }

    private static MethodHandle bootstrapHandle() {
        
// Cell 1 is shared by all three call sites in this class: both constructor bodies and getCause.
Linkage linked = Linkage.cells.get(1); if (linked == null) {try{ linked = Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class,
                  "bootstrap", bootstrapType()), null); }catch (ReflectiveOperationException error) { linked = Linkage.keep(1, null, Linkage.failure(error)); }catch (LinkageError error) { linked = Linkage.keep(1, null, error); }}
try { return (MethodHandle) linked.get(); }catch (Throwable throwable) { throw Linkage.<RuntimeException>pass(throwable); }

    }

    /**
     * Matches the five arguments passed to site: lookup, name, site type, handle and 0.
     */
    private static MethodType bootstrapType() {
        
MethodType returnType;
Class<?> param0;
Class<?> param1;
Class<?> param2;
Class<?> param3;
Class<?> param4;
Class<?>[] paramArray;
param0 = MethodHandles.Lookup.class;
param1 = String.class;
param2 = MethodType.class;
param3 = MethodHandle.class;
param4 = int.class;
paramArray = new Class<?>[] {param0, param1, param2, param3, param4};
returnType = MethodType.methodType(CallSite.class, paramArray);

return returnType;

    }

    /**
     * The receiver comes first. This type must equal the linked target's type and the argument
     * types used with invokeExact.
     */
    private static MethodType constructorWithCauseSiteType() {
        
MethodType returnType;
Class<?> param0;
Class<?> param1;
Class<?> param2;
Class<?>[] paramArray;
param0 = OperatorException.class;
param1 = String.class;
param2 = Throwable.class;
paramArray = new Class<?>[] {param0, param1, param2};
returnType = MethodType.methodType(void.class, paramArray);

return returnType;

    }

    /**
     * findSpecial with this class as the caller adds the OperatorException receiver, which makes
     * this equal to constructorWithCauseSiteType.
     */
    private static MethodType constructorWithCauseHandleType() {
        
MethodType returnType;
Class<?> param0;
Class<?> param1;
Class<?>[] paramArray;
param0 = String.class;
param1 = Throwable.class;
paramArray = new Class<?>[] {param0, param1};
returnType = MethodType.methodType(void.class, paramArray);

return returnType;

    }
    
    private static MethodHandle constructorWithCauseHandle() {
        
// Cell 2 holds a non-virtual handle to the private method that stores the cause.
Linkage linked = Linkage.cells.get(2); if (linked == null) {try{ linked = Linkage.keep(2, MethodHandles.lookup().findSpecial( OperatorException.class,
                  "$$robo$$com_android_internal_org_bouncycastle_operator_OperatorException$__constructor__", constructorWithCauseHandleType(),
                  OperatorException.class), null); }catch (ReflectiveOperationException error) { linked = Linkage.keep(2, null, Linkage.failure(error)); }catch (LinkageError error) { linked = Linkage.keep(2, null, error); }}
try { return (MethodHandle) linked.get(); }catch (Throwable throwable) { throw Linkage.<RuntimeException>pass(throwable); }

    }

    // Lazily resolved call sites and method handles, one cell per link; a failed link keeps its error.
    private static final class Linkage {
      /**
       * There are nine slots. Slots 0 and 3 hold constructor sites, 1 the bootstrap, 2 and 4 the
       * constructor handles, 5 the getCause site, 6 its handle, 7 the initializing site and 8 the
       * init bootstrap.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(9);
      final Object value; final LinkageError error;

      Linkage(Object value, LinkageError error) {
        this.value = value;
        this.error = error;
      }
      
      /**
       * Only an empty slot is written, so threads that link at the same time all keep the first
       * Linkage stored.
       */
      static Linkage keep(int index, Object value, LinkageError error) {
        cells.compareAndSet(index, null, new Linkage(value, error));
        return cells.get(index);
      }

      Object get() { if (error != null) { throw error; } return value; }

      /**
       * The returned object must be a CallSite whose target type equals arguments[2]. Any
       * throwable that is not an Error becomes a BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
        try { Object made = bootstrap.invokeWithArguments(arguments);
              if (!(made instanceof CallSite)) throw new ClassCastException();
              if (!((CallSite) made).getTarget().type().equals(arguments[2])) { throw new WrongMethodTypeException(); } return made; }
        catch (Error error) { throw error; }
        catch (Throwable throwable) { throw new BootstrapMethodError(throwable); }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
        try { if (!((bootstrap.type().parameterCount() >= 2) && (bootstrap.type().parameterType(0) == MethodHandles.Lookup.class))) throw new BootstrapMethodError();
              return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments)); }
        catch (Error error) { throw error; }
        catch (Throwable throwable) { throw new BootstrapMethodError(throwable); }
      }

      /**
       * A lookup exception is mapped to the matching LinkageError, so that it can be stored and
       * rethrown. For example, NoSuchFieldException becomes NoSuchFieldError.
       */
      static LinkageError failure(ReflectiveOperationException cause) {
        if (cause.getCause() instanceof LinkageError) return (LinkageError) cause.getCause();
        LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
        if (cause instanceof IllegalAccessException)error = new IllegalAccessError(cause.getMessage());
        if (cause instanceof NoSuchMethodException)error = new NoSuchMethodError(cause.getMessage());
        if (cause instanceof NoSuchFieldException)error = new NoSuchFieldError(cause.getMessage());
        error.initCause((cause.getCause() != null) ? cause.getCause() : cause);
        return error; }

      // Rethrows any throwable without declaring it.
      static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T { throw (T) throwable; } }

    /**
     * Only the message goes to Exception. The cause reaches the object through the body site,
     * which runs after the data initializer.
     */
    public OperatorException(String msg, Throwable cause) {
        super(msg);$$robo$init();constructorWithCauseSite(this, msg, cause);
    }
    private void __constructor__(String msg, Throwable cause) {
        $$robo$$com_android_internal_org_bouncycastle_operator_OperatorException$__constructor__( msg,  cause);
    }
    public OperatorException(String msg) {
        super(msg);$$robo$init();constructorSite(this, msg);
    }
    private void __constructor__(String msg) {
        $$robo$$com_android_internal_org_bouncycastle_operator_OperatorException$__constructor__( msg);
    }
    /**
     * Links "__constructor__" in cell 3 with the one-argument handle from cell 4. It follows the
     * same pattern as constructorWithCauseSite.
     */
    private static void constructorSite( OperatorException target, String param0) {
        
Linkage linked = Linkage.cells.get(3); if (linked == null) {try{ linked = Linkage.keep(3, Linkage.site(bootstrapHandle(),
                  MethodHandles.lookup(), "__constructor__", constructorSiteType(), constructorHandle(), 0), null); }catch (LinkageError error) { linked = Linkage.keep(3, null, error); }}
try {
 ((CallSite) linked.get()).getTarget().invokeExact(target, param0); }catch (Throwable throwable) { throw Linkage.<RuntimeException>pass(throwable); }

    }

    private static MethodType constructorSiteType() {
        
MethodType returnType;
Class<?> param0;
Class<?> param1;
Class<?>[] paramArray;
param0 = OperatorException.class;
param1 = String.class;
paramArray = new Class<?>[] {param0, param1};
returnType = MethodType.methodType(void.class, paramArray);

return returnType;

    }

    /**
     * Cell 4 holds a non-virtual handle to the empty one-argument body method.
     */
    private static MethodHandle constructorHandle() {
        
Linkage linked = Linkage.cells.get(4); if (linked == null) {try{ linked = Linkage.keep(4, MethodHandles.lookup().findSpecial( OperatorException.class,
                  "$$robo$$com_android_internal_org_bouncycastle_operator_OperatorException$__constructor__", constructorHandleType(),
                  OperatorException.class), null); }catch (ReflectiveOperationException error) { linked = Linkage.keep(4, null, Linkage.failure(error)); }catch (LinkageError error) { linked = Linkage.keep(4, null, error); }}
try { return (MethodHandle) linked.get(); }catch (Throwable throwable) { throw Linkage.<RuntimeException>pass(throwable); }

    }
    
    private static MethodType constructorHandleType() {
        
MethodType returnType;
Class<?> param0;
Class<?>[] paramArray;
param0 = String.class;
paramArray = new Class<?>[] {param0};
returnType = MethodType.methodType(void.class, paramArray);

return returnType;

    }

    /**
     * For new OperatorException("m", e).getCause(), the call goes to the site in cell 5, then the
     * handle in cell 6, and returns e. After the one-argument or no-argument constructor, the
     * field was never set, so the result is null.
     */
    @Override
    public Throwable getCause() { return getCauseSite(this); }
    /**
     * Cell 5 links the name "getCause" with the type (OperatorException) Throwable and the handle
     * in cell 6. A link failure makes every getCause call throw.
     */
    private static Throwable getCauseSite( OperatorException target) {
        
Linkage linked = Linkage.cells.get(5); if (linked == null) {try{ linked = Linkage.keep(5, Linkage.site(bootstrapHandle(),
                  MethodHandles.lookup(), "getCause", getCauseSiteType(), getCauseHandle(), 0), null); }catch (LinkageError error) { linked = Linkage.keep(5, null, error); }}
try { return (Throwable) ((CallSite) linked.get()).getTarget().invokeExact(target); }catch (Throwable throwable) { throw Linkage.<RuntimeException>pass(throwable); }

    }

    private static MethodType getCauseSiteType() {
        
MethodType returnType;
Class<?> param0;
Class<?>[] paramArray;
param0 = OperatorException.class;
paramArray = new Class<?>[] {param0};
returnType = MethodType.methodType(Throwable.class, paramArray);

return returnType;

    }

    private static MethodHandle getCauseHandle() {
        
Linkage linked = Linkage.cells.get(6); if (linked == null) {try{ linked = Linkage.keep(6, MethodHandles.lookup().findSpecial( OperatorException.class,
                  "$$robo$$com_android_internal_org_bouncycastle_operator_OperatorException$getCause", getCauseHandleType(),
                  OperatorException.class), null); }catch (ReflectiveOperationException error) { linked = Linkage.keep(6, null, Linkage.failure(error)); }catch (LinkageError error) { linked = Linkage.keep(6, null, error); }}
try { return (MethodHandle) linked.get(); }catch (Throwable throwable) { throw Linkage.<RuntimeException>pass(throwable); }

    }

    /**
     * The parameter list is empty. findSpecial prepends the receiver, which gives
     * getCauseSiteType.
     */
    private static MethodType getCauseHandleType() {
        
MethodType returnType;
Class<?>[] paramArray;
paramArray = new Class<?>[] {};
returnType = MethodType.methodType(Throwable.class, paramArray);

return returnType;

    }

    /**
     * Runs no body site, so cause stays null and getCause returns null.
     */
    public OperatorException() {
        super();$$robo$init();
    }
    /**
     * OperatorCreationException overrides this method. When that subclass is constructed, the call
     * made in these constructors dispatches to the override instead.
     */
    protected void $$robo$init() {
        if (this.__robo_data__ == null) {
            this.__robo_data__ = initializingSite(this);
        }
    }
    public Object $$robo$getData() {
        return __robo_data__;
    }
    /**
     * Cell 7 holds the "initializing" call site from the bootstrap in cell 8. Its Object result
     * becomes __robo_data__.
     */
    private static Object initializingSite(OperatorException target) {
        
Linkage linked = Linkage.cells.get(7); if (linked == null) {try{ linked = Linkage.keep(7, Linkage.site(initBootstrapHandle(),
                  MethodHandles.lookup(), "initializing", initSiteType()), null); }catch (LinkageError error) { linked = Linkage.keep(7, null, error); }}
try { return (Object) ((CallSite) linked.get()).getTarget().invokeExact(target); }catch (Throwable throwable) { throw Linkage.<RuntimeException>pass(throwable); }

    }

    private static MethodHandle initBootstrapHandle() {
        
// Cell 8 holds the static bootstrapInit method, looked up with initBootstrapType.
Linkage linked = Linkage.cells.get(8); if (linked == null) {try{ linked = Linkage.keep(8, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class,
                  "bootstrapInit", initBootstrapType()), null); }catch (ReflectiveOperationException error) { linked = Linkage.keep(8, null, Linkage.failure(error)); }catch (LinkageError error) { linked = Linkage.keep(8, null, error); }}
try { return (MethodHandle) linked.get(); }catch (Throwable throwable) { throw Linkage.<RuntimeException>pass(throwable); }

    }

    private static MethodType initBootstrapType() {
        
MethodType returnType;
Class<?> param0;
Class<?> param1;
Class<?> param2;
Class<?>[] paramArray;
param0 = MethodHandles.Lookup.class;
param1 = String.class;
param2 = MethodType.class;
paramArray = new Class<?>[] {param0, param1, param2};
returnType = MethodType.methodType(CallSite.class, paramArray);

return returnType;

    }

    /**
     * The receiver is the only argument, and the site returns the per-instance data object.
     */
    private static MethodType initSiteType() {
        
MethodType returnType;
Class<?> param0;
Class<?>[] paramArray;
param0 = OperatorException.class;
paramArray = new Class<?>[] {param0};
returnType = MethodType.methodType(Object.class, paramArray);

return returnType;

    }
}
