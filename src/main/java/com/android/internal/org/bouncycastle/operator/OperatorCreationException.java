/*
 * Builds an exception whose constructors, once the superclass constructor has run, call a
 * per-instance data initializer and then route their own body through a lazily linked call site.
 * For each call site, the InvokeDynamicSupport bootstrap is given a findSpecial handle to a
 * private method of this class, and that method's body is empty. Every resolved handle and call
 * site is kept in one slot of the shared Linkage array. A failed link is kept too, and it is
 * rethrown each time that slot is used again. The no-argument constructor only runs the data
 * initializer.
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

public class OperatorCreationException
        extends OperatorException implements ShadowedObject {
    
    /**
     * This body is empty. constructorWithCauseHandle looks it up by this exact name and by the
     * type (String, Throwable) void, so renaming it or changing its parameters makes every
     * two-argument construction fail with NoSuchMethodError.
     */
    private void  $$robo$$com_android_internal_org_bouncycastle_operator_OperatorCreationException$__constructor__(String param0, Throwable param1) {}
    
    /**
     * This empty body is found the same way by constructorHandle, with the type (String) void.
     */
    private void  $$robo$$com_android_internal_org_bouncycastle_operator_OperatorCreationException$__constructor__(String param0) {}

    /**
     * Set once per instance by $$robo$init. It shadows the field of the same name in
     * OperatorException, so for instances of this class the data lives here.
     */
    public Object __robo_data__;
    /**
     * On first use, cell 0 is filled by calling the bootstrap from cell 1 with the lookup, the
     * name "__constructor__", the site type, the handle from cell 2 and 0. A LinkageError is
     * stored instead, so later calls rethrow it without trying to link again. invokeExact needs
     * the static argument types to match the site type exactly.
     */
    private static void constructorWithCauseSite(OperatorCreationException target, String param0, Throwable param1) {
        
Linkage linked = Linkage.cells.get(0); if (linked == null) {try{ linked = Linkage.keep(0, Linkage.site(bootstrapHandle(),
                  MethodHandles.lookup(), "__constructor__", constructorWithCauseSiteType(), constructorWithCauseHandle(), 0), null); }catch (LinkageError error) { linked = Linkage.keep(0, null, error); }}
// pass rethrows any throwable from the target unchanged, so this method needs no throws clause.
try {
 ((CallSite) linked.get()).getTarget().invokeExact(target, param0, param1); }catch (Throwable throwable) { throw Linkage.<RuntimeException>pass(throwable); }

    }

    /**
     * Works like constructorWithCauseSite for the one-argument body, with cell 3 for the call site
     * and cell 4 for its handle.
     */
    private static void constructorSite( OperatorCreationException target, String param0) {
        
Linkage linked = Linkage.cells.get(3); if (linked == null) {try{ linked = Linkage.keep(3, Linkage.site(bootstrapHandle(),
                  MethodHandles.lookup(), "__constructor__", constructorSiteType(), constructorHandle(), 0), null); }catch (LinkageError error) { linked = Linkage.keep(3, null, error); }}
try {
 ((CallSite) linked.get()).getTarget().invokeExact(target, param0); }catch (Throwable throwable) { throw Linkage.<RuntimeException>pass(throwable); }

    }

    // Lazily resolved call sites and method handles, one cell per link; a failed link keeps its error.
    private static final class Linkage {
      /**
       * There are seven slots. Slots 0 and 3 hold constructor call sites, 1 the bootstrap handle,
       * 2 and 4 the constructor handles, 5 the initializing call site and 6 the init bootstrap
       * handle.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);
      final Object value; final LinkageError error;

      Linkage(Object value, LinkageError error) {
        this.value = value;
        this.error = error;
      }
      
      /**
       * compareAndSet stores only into an empty slot, so when two threads link at once the first
       * store wins and both get the same Linkage back.
       */
      static Linkage keep(int index, Object value, LinkageError error) {
        cells.compareAndSet(index, null, new Linkage(value, error));
        return cells.get(index);
      }

      /**
       * A stored failure is thrown again on every get, so a slot that failed to link fails the
       * same way for as long as the class is loaded.
       */
      Object get() { if (error != null) { throw error; } return value; }

      /**
       * arguments[2] must be the expected MethodType. The bootstrap must return a CallSite whose
       * target type equals it, or linking fails. Errors pass through unchanged, and any other
       * throwable is wrapped in BootstrapMethodError.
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
       * A NoSuchMethodException from findSpecial becomes a NoSuchMethodError with the same
       * message. Its cause is the exception's own cause if there is one, else the exception
       * itself. Unlisted types become IncompatibleClassChangeError, and a cause that is already a
       * LinkageError is returned as is.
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
     * Cell 1 holds the static bootstrap method of InvokeDynamicSupport. If that lookup fails, both
     * constructor sites fail to link.
     */
    private static MethodHandle bootstrapHandle() {
        
Linkage linked = Linkage.cells.get(1); if (linked == null) {try{ linked = Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class,
                  "bootstrap", bootstrapType()), null); }catch (ReflectiveOperationException error) { linked = Linkage.keep(1, null, Linkage.failure(error)); }catch (LinkageError error) { linked = Linkage.keep(1, null, error); }}
try { return (MethodHandle) linked.get(); }catch (Throwable throwable) { throw Linkage.<RuntimeException>pass(throwable); }

    }

    /**
     * Matches the five arguments the constructor sites pass to site: lookup, name, site type,
     * handle and the int 0.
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
     * The receiver comes first here. This type must equal both the call site's target type, which
     * site checks, and the argument types used with invokeExact.
     */
    private static MethodType constructorWithCauseSiteType() {
        
MethodType returnType;
Class<?> param0;
Class<?> param1;
Class<?> param2;
Class<?>[] paramArray;
param0 = OperatorCreationException.class;
param1 = String.class;
param2 = Throwable.class;
paramArray = new Class<?>[] {param0, param1, param2};
returnType = MethodType.methodType(void.class, paramArray);

return returnType;

    }

    /**
     * This type has no receiver. findSpecial with this class as the caller adds the receiver,
     * which turns it into the type given by constructorWithCauseSiteType.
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
    
    private static MethodType constructorSiteType() {
        
MethodType returnType;
Class<?> param0;
Class<?> param1;
Class<?>[] paramArray;
param0 = OperatorCreationException.class;
param1 = String.class;
paramArray = new Class<?>[] {param0, param1};
returnType = MethodType.methodType(void.class, paramArray);

return returnType;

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
     * Cell 2 binds the private two-argument method non-virtually through findSpecial.
     */
    private static MethodHandle constructorWithCauseHandle() {
        
Linkage linked = Linkage.cells.get(2); if (linked == null) {try{ linked = Linkage.keep(2, MethodHandles.lookup().findSpecial( OperatorCreationException.class,
                  "$$robo$$com_android_internal_org_bouncycastle_operator_OperatorCreationException$__constructor__", constructorWithCauseHandleType(),
                  OperatorCreationException.class), null); }catch (ReflectiveOperationException error) { linked = Linkage.keep(2, null, Linkage.failure(error)); }catch (LinkageError error) { linked = Linkage.keep(2, null, error); }}
try { return (MethodHandle) linked.get(); }catch (Throwable throwable) { throw Linkage.<RuntimeException>pass(throwable); }

    }

    private static MethodHandle constructorHandle() {
        
Linkage linked = Linkage.cells.get(4); if (linked == null) {try{ linked = Linkage.keep(4, MethodHandles.lookup().findSpecial( OperatorCreationException.class,
                  "$$robo$$com_android_internal_org_bouncycastle_operator_OperatorCreationException$__constructor__", constructorHandleType(),
                  OperatorCreationException.class), null); }catch (ReflectiveOperationException error) { linked = Linkage.keep(4, null, Linkage.failure(error)); }catch (LinkageError error) { linked = Linkage.keep(4, null, error); }}
try { return (MethodHandle) linked.get(); }catch (Throwable throwable) { throw Linkage.<RuntimeException>pass(throwable); }

    }

    /**
     * super(msg, cause) runs OperatorException's constructor, which stores the cause and calls
     * $$robo$init. That call dispatches to the override below and fills __robo_data__, so the
     * $$robo$init call here does nothing. Only then does this class's own body site run.
     */
    public OperatorCreationException(String msg, Throwable cause) {
        super(msg, cause);$$robo$init();constructorWithCauseSite(this, msg, cause);
    }
    private void __constructor__(String msg, Throwable cause) {
        $$robo$$com_android_internal_org_bouncycastle_operator_OperatorCreationException$__constructor__( msg,  cause);
    }
    public OperatorCreationException(String msg) {
        super(msg);$$robo$init();constructorSite(this, msg);
    }
    private void __constructor__(String msg) {
        $$robo$$com_android_internal_org_bouncycastle_operator_OperatorCreationException$__constructor__( msg);
    }
    /**
     * This constructor has no body call site, so only the per-instance data is set.
     */
    public OperatorCreationException() {
        super();$$robo$init();
    }
    /**
     * The null check keeps the initializing call to once per instance, although both this
     * constructor and the superclass constructor call this method.
     */
    @Override
    protected void $$robo$init() {
        if (this.__robo_data__ == null) {
            this.__robo_data__ = initializingSite(this);
        }
    }
    @Override
    public Object $$robo$getData() {
        return __robo_data__;
    }
    /**
     * Cell 5 holds a call site from bootstrapInit, given the lookup, the name "initializing" and
     * (OperatorCreationException) Object. Its result becomes __robo_data__, and a link failure
     * here fails every construction.
     */
    private static Object initializingSite(OperatorCreationException target) {
        
Linkage linked = Linkage.cells.get(5); if (linked == null) {try{ linked = Linkage.keep(5, Linkage.site(initBootstrapHandle(),
                  MethodHandles.lookup(), "initializing", initSiteType()), null); }catch (LinkageError error) { linked = Linkage.keep(5, null, error); }}
try { return (Object) ((CallSite) linked.get()).getTarget().invokeExact(target); }catch (Throwable throwable) { throw Linkage.<RuntimeException>pass(throwable); }

    }

    /**
     * Cell 6 holds the static bootstrapInit method, looked up with the three-argument type.
     */
    private static MethodHandle initBootstrapHandle() {
        
Linkage linked = Linkage.cells.get(6); if (linked == null) {try{ linked = Linkage.keep(6, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class,
                  "bootstrapInit", initBootstrapType()), null); }catch (ReflectiveOperationException error) { linked = Linkage.keep(6, null, Linkage.failure(error)); }catch (LinkageError error) { linked = Linkage.keep(6, null, error); }}
try { return (MethodHandle) linked.get(); }catch (Throwable throwable) { throw Linkage.<RuntimeException>pass(throwable); }

    }

    /**
     * Unlike bootstrapType, this type takes no target handle and no trailing int.
     */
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

    private static MethodType initSiteType() {
        
MethodType returnType;
Class<?> param0;
Class<?>[] paramArray;
param0 = OperatorCreationException.class;
paramArray = new Class<?>[] {param0};
returnType = MethodType.methodType(Object.class, paramArray);

return returnType;

    }
}
