/*
 * Builds AuthenticateReason.Vendor objects from a Parcel and Vendor arrays of a given length.
 * Construction and both Creator methods run through Robolectric call sites, not as direct calls.
 * The public methods forward to static invoke helpers. On first use each helper links a CallSite
 * via InvokeDynamicSupport, with a findSpecial handle on the matching private $$robo$$ method as
 * its target, then calls it through invokeExact. CallSiteLinkage shares nine cells that store each
 * linked site, handle or linking error once and hand it to every later caller.
 */
package android.hardware.biometrics.common;

import android.os.Parcel;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

/**
 * Both Creator methods and construction reach the private $$robo$$ methods only through the cached
 * call sites, so behavior changes belong in those private methods.
 */
public class AuthenticateReason$Vendor$1 implements android.os.Parcelable.Creator<AuthenticateReason.Vendor>, ShadowedObject {
/**
 * The body is empty; the cell 2 handle binds to this method for the constructor call site.
 */
private void $$robo$$android_hardware_biometrics_common_AuthenticateReason_Vendor_1$__constructor__() {
}

/**
 * Creates an empty Vendor and lets readFromParcel fill it from the parcel, so the result holds
 * exactly what that method reads.
 */
private final android.hardware.biometrics.common.AuthenticateReason.Vendor $$robo$$android_hardware_biometrics_common_AuthenticateReason_Vendor_1$createFromParcel(Parcel _aidl_source) {
  AuthenticateReason.Vendor _aidl_out = new AuthenticateReason.Vendor();
  _aidl_out.readFromParcel(_aidl_source);
  return _aidl_out;
}

/**
 * Returns an array of nulls; a length of 0 gives an empty array and a negative length throws
 * NegativeArraySizeException.
 */
private final android.hardware.biometrics.common.AuthenticateReason.Vendor[] $$robo$$android_hardware_biometrics_common_AuthenticateReason_Vendor_1$newArray(int _aidl_size) {
  return new AuthenticateReason.Vendor[_aidl_size];
}

@Override
public android.hardware.biometrics.common.AuthenticateReason.Vendor createFromParcel(Parcel parcel){ return invokeCreateFromParcel(this,parcel); }
@Override
public android.hardware.biometrics.common.AuthenticateReason.Vendor[] newArray(int size){ return invokeNewArray(this,size); }

@Override
public Object $$robo$getData() {
  return __robo_data__;
}

/**
 * Runs the initializing call site only while __robo_data__ is null, so repeated calls leave the
 * first value in place.
 */
protected void $$robo$init() {
  if (__robo_data__ == null) {
    __robo_data__ = invokeInitializing(this);
  }
}

/**
 * Stays null until $$robo$init stores the initializing call site's result; $$robo$getData hands
 * back this field.
 */
public Object __robo_data__;
private void __constructor__(){
 $$robo$$android_hardware_biometrics_common_AuthenticateReason_Vendor_1$__constructor__();
}

/**
 * Because $$robo$init runs first, the data field is already set when the constructor call site is
 * invoked.
 */
AuthenticateReason$Vendor$1(){
 $$robo$init();invokeConstructor(this);
}


/**
 * On first use, links cell 0 from the bootstrap in cell 1, giving it the name "__constructor__",
 * the type (AuthenticateReason$Vendor$1)void, the cell 2 handle and 0. A LinkageError, including
 * one thrown as BootstrapMethodError by site, is stored so every later call rethrows it.
 */
private static void invokeConstructor(AuthenticateReason$Vendor$1 obj){
 if(CallSiteLinkage.cells.get(0)==null){
  try{CallSiteLinkage.keep(0,CallSiteLinkage.site(bootstrapHandle(),MethodHandles.lookup(),"__constructor__",constructorType(),constructorHandle(),0),null);}
  catch (LinkageError e) { CallSiteLinkage.keep(0, null, e); }
 }
 // Anything the target throws leaves through pass unchanged, checked exceptions included.
 try{((CallSite)CallSiteLinkage.cells.get(0).get()).getTarget().invokeExact(obj);}catch(Throwable th){throw CallSiteLinkage.pass(th);}
}
/**
 * Finds InvokeDynamicSupport.bootstrap once for cell 1; a ReflectiveOperationException is mapped
 * by failure to a LinkageError, which is cached in its place.
 */
private static MethodHandle bootstrapHandle(){
 if(CallSiteLinkage.cells.get(1)==null){
  try{CallSiteLinkage.keep(1,MethodHandles.lookup().findStatic(InvokeDynamicSupport.class,"bootstrap",bootstrapType()),null);}
  catch(ReflectiveOperationException e){CallSiteLinkage.keep(1,null,CallSiteLinkage.failure(e));} catch (LinkageError e) { CallSiteLinkage.keep(1, null, e); }
 }
 return (MethodHandle)CallSiteLinkage.cells.get(1).get();
}
private static MethodType bootstrapType(){
 // Matches what site passes to the bootstrap: a lookup, a name, a MethodType, a target
 // MethodHandle and the int 0.
 final Class<?>[] ptypes={MethodHandles.Lookup.class,String.class,MethodType.class,MethodHandle.class,int.class};
 return MethodType.methodType(CallSite.class,ptypes);
}
/**
 * site checks that the linked target has exactly this type and otherwise fails linking with
 * WrongMethodTypeException inside a BootstrapMethodError.
 */
private static MethodType constructorType(){
 final Class<?>[] ptypes={AuthenticateReason$Vendor$1.class};
 return MethodType.methodType(void.class,ptypes);
}
private static MethodHandle constructorHandle(){
 if(CallSiteLinkage.cells.get(2)==null){
  // findSpecial binds this private method directly and prepends the receiver. The no-arg type
  // therefore becomes (AuthenticateReason$Vendor$1)void, matching constructorType.
  try{CallSiteLinkage.keep(2,MethodHandles.lookup().findSpecial(AuthenticateReason$Vendor$1.class,"$$robo$$android_hardware_biometrics_common_AuthenticateReason_Vendor_1$__constructor__",noArgVoidType(),AuthenticateReason$Vendor$1.class),null);}
  catch(ReflectiveOperationException e){CallSiteLinkage.keep(2,null,CallSiteLinkage.failure(e));} catch (LinkageError e) { CallSiteLinkage.keep(2, null, e); }
 }
 return (MethodHandle)CallSiteLinkage.cells.get(2).get();
}
private static MethodType noArgVoidType(){
 final Class<?>[] ptypes={};
 return MethodType.methodType(void.class,ptypes);
}
/**
 * Uses the same steps as invokeConstructor, with cell 3, the cell 4 handle and the name
 * "createFromParcel".
 */
private static android.hardware.biometrics.common.AuthenticateReason.Vendor invokeCreateFromParcel(AuthenticateReason$Vendor$1 obj,Parcel parcel){
 if(CallSiteLinkage.cells.get(3)==null){
  try{CallSiteLinkage.keep(3,CallSiteLinkage.site(bootstrapHandle(),MethodHandles.lookup(),"createFromParcel",createFromParcelType(),createFromParcelHandle(),0),null);}
  catch (LinkageError e) { CallSiteLinkage.keep(3, null, e); }
 }
 // The cast fixes the exact call type at (AuthenticateReason$Vendor$1,
 // Parcel)AuthenticateReason.Vendor. Dropping it makes invokeExact throw WrongMethodTypeException.
 try{return (android.hardware.biometrics.common.AuthenticateReason.Vendor)((CallSite)CallSiteLinkage.cells.get(3).get()).getTarget().invokeExact(obj,parcel);}catch(Throwable th){throw CallSiteLinkage.pass(th);}
}
private static MethodType createFromParcelType(){
 final Class<?>[] ptypes={AuthenticateReason$Vendor$1.class,Parcel.class};
 return MethodType.methodType(android.hardware.biometrics.common.AuthenticateReason.Vendor.class,ptypes);
}
/**
 * findSpecial adds the receiver in front, turning (Parcel)AuthenticateReason.Vendor into
 * (AuthenticateReason$Vendor$1, Parcel)AuthenticateReason.Vendor, which equals
 * createFromParcelType.
 */
private static MethodHandle createFromParcelHandle(){
 if(CallSiteLinkage.cells.get(4)==null){
  try{CallSiteLinkage.keep(4,MethodHandles.lookup().findSpecial(AuthenticateReason$Vendor$1.class,"$$robo$$android_hardware_biometrics_common_AuthenticateReason_Vendor_1$createFromParcel",createFromParcelHandleType(),AuthenticateReason$Vendor$1.class),null);}
  catch(ReflectiveOperationException e){CallSiteLinkage.keep(4,null,CallSiteLinkage.failure(e));} catch (LinkageError e) { CallSiteLinkage.keep(4, null, e); }
 }
 return (MethodHandle)CallSiteLinkage.cells.get(4).get();
}
private static MethodType createFromParcelHandleType(){
 final Class<?>[] ptypes={Parcel.class};
 return MethodType.methodType(android.hardware.biometrics.common.AuthenticateReason.Vendor.class,ptypes);
}
/**
 * Links cell 5 with the cell 6 handle; the cast on the result keeps invokeExact at
 * (AuthenticateReason$Vendor$1, int)AuthenticateReason.Vendor[].
 */
private static android.hardware.biometrics.common.AuthenticateReason.Vendor[] invokeNewArray(AuthenticateReason$Vendor$1 obj,int size){
 if(CallSiteLinkage.cells.get(5)==null){
  try{CallSiteLinkage.keep(5,CallSiteLinkage.site(bootstrapHandle(),MethodHandles.lookup(),"newArray",newArrayType(),newArrayHandle(),0),null);}
  catch (LinkageError e) { CallSiteLinkage.keep(5, null, e); }
 }
 try{return (android.hardware.biometrics.common.AuthenticateReason.Vendor[])((CallSite)CallSiteLinkage.cells.get(5).get()).getTarget().invokeExact(obj,size);}catch(Throwable th){throw CallSiteLinkage.pass(th);}
}
private static MethodType newArrayType(){
 final Class<?>[] ptypes={AuthenticateReason$Vendor$1.class,int.class};
 return MethodType.methodType(android.hardware.biometrics.common.AuthenticateReason.Vendor[].class,ptypes);
}
/**
 * Like createFromParcelHandle, the receiver is added to (int)AuthenticateReason.Vendor[] so that
 * the type matches newArrayType.
 */
private static MethodHandle newArrayHandle(){
 if(CallSiteLinkage.cells.get(6)==null){
  try{CallSiteLinkage.keep(6,MethodHandles.lookup().findSpecial(AuthenticateReason$Vendor$1.class,"$$robo$$android_hardware_biometrics_common_AuthenticateReason_Vendor_1$newArray",newArrayHandleType(),AuthenticateReason$Vendor$1.class),null);}
  catch(ReflectiveOperationException e){CallSiteLinkage.keep(6,null,CallSiteLinkage.failure(e));} catch (LinkageError e) { CallSiteLinkage.keep(6, null, e); }
 }
 return (MethodHandle)CallSiteLinkage.cells.get(6).get();
}
private static MethodType newArrayHandleType(){
 final Class<?>[] ptypes={int.class};
 return MethodType.methodType(android.hardware.biometrics.common.AuthenticateReason.Vendor[].class,ptypes);
}
/**
 * Links cell 7 through bootstrapInit from cell 8, passing only a lookup, the name "initializing"
 * and (AuthenticateReason$Vendor$1)Object, with no target handle.
 */
private static Object invokeInitializing(AuthenticateReason$Vendor$1 obj){
 if(CallSiteLinkage.cells.get(7)==null){
  try{CallSiteLinkage.keep(7,CallSiteLinkage.site(bootstrapInitHandle(),MethodHandles.lookup(),"initializing",initializingType()),null);}
  catch (LinkageError e) { CallSiteLinkage.keep(7, null, e); }
 }
 // Assigning to an Object variable fixes the invokeExact return type as Object, as
 // initializingType requires.
 final Object cs;try{cs=((CallSite)CallSiteLinkage.cells.get(7).get()).getTarget().invokeExact(obj);}catch(Throwable th){throw CallSiteLinkage.pass(th);}
 return (Object)cs;
}
private static MethodHandle bootstrapInitHandle(){
 if(CallSiteLinkage.cells.get(8)==null){
  try{CallSiteLinkage.keep(8,MethodHandles.lookup().findStatic(InvokeDynamicSupport.class,"bootstrapInit",bootstrapInitType()),null);}
  catch(ReflectiveOperationException e){CallSiteLinkage.keep(8,null,CallSiteLinkage.failure(e));} catch (LinkageError e) { CallSiteLinkage.keep(8, null, e); }
 }
 return (MethodHandle)CallSiteLinkage.cells.get(8).get();
}
private static MethodType bootstrapInitType(){
 final Class<?>[] ptypes={MethodHandles.Lookup.class,String.class,MethodType.class};
 return MethodType.methodType(CallSite.class,ptypes);
}
private static MethodType initializingType(){
 final Class<?>[] ptypes={AuthenticateReason$Vendor$1.class};
 return MethodType.methodType(Object.class,ptypes);
}
// Caches each linked call site or method handle, or the error that linking it raised.
private static final class CallSiteLinkage {
   /**
    * Holds nine entries, indexed 0 to 8: call sites at 0, 3, 5 and 7 and method handles at 1, 2,
    * 4, 6 and 8. An empty entry means that slot is not linked yet.
    */
   static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(9);
   final Object value;
   final LinkageError error;

   CallSiteLinkage(Object value, LinkageError error) {
      super();
      this.value = value;
      this.error = error;
   }

    /**
     * Only an empty cell is written, so when threads race on the same cell, all of them return the
     * entry that landed first and the other results are discarded.
     */
    static CallSiteLinkage keep(int cell,Object value,LinkageError err) {
      cells.compareAndSet(cell, null, new CallSiteLinkage(value,err));
      return (CallSiteLinkage)cells.get(cell);
    }

   /**
    * Returns the stored value or throws the stored error. Because errors are kept, a failed cell
    * keeps failing with the same instance and is never relinked.
    */
   Object get() {
      if (this.error != null) {
         throw this.error;
      } else {
         return this.value;
      }
   }

   /**
    * A LinkageError cause is returned directly. Otherwise the error type follows the exception:
    * IllegalAccessException gives IllegalAccessError, NoSuchMethodException gives
    * NoSuchMethodError, NoSuchFieldException gives NoSuchFieldError, and any other gives
    * IncompatibleClassChangeError. The cause becomes the original cause, or the exception itself
    * when it has none.
    */
   static LinkageError failure(ReflectiveOperationException thrown) {
      if (!(thrown.getCause() instanceof LinkageError)) {
         LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
         if (thrown instanceof IllegalAccessException) {
            error = new IllegalAccessError(thrown.getMessage());
         }

         if (thrown instanceof NoSuchMethodException) {
            error = new NoSuchMethodError(thrown.getMessage());
         }

         if (thrown instanceof NoSuchFieldException) {
            error = new NoSuchFieldError(thrown.getMessage());
         }

         error.initCause((Throwable)(thrown.getCause() == null ? thrown : thrown.getCause()));
         return (LinkageError)error;
      } else {
         return (LinkageError)thrown.getCause();
      }
   }

   /**
    * Callers always pass lookup, name and type first, so arguments[2] is the expected MethodType.
    * Non-Error throwables, including the ClassCastException and WrongMethodTypeException thrown
    * here, are wrapped in BootstrapMethodError, while Errors are rethrown as they are.
    */
   static Object site(MethodHandle bootstrap, Object... arguments) {
      try {
         Object made = bootstrap.invokeWithArguments(arguments);
         if (!(made instanceof CallSite)) {
            throw new ClassCastException();
         } else if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
            throw new WrongMethodTypeException();
         } else {
            return made;
         }
      } catch (Error error) {
         throw error;
      } catch (Throwable thrown) {
         throw new BootstrapMethodError(thrown);
      }
   }

   /**
    * Rejects a bootstrap with fewer than two parameters or without Lookup first. Otherwise it
    * converts the bootstrap result through an identity handle for the class in arguments[2], and
    * any failure is reported as a BootstrapMethodError.
    */
   static Object constant(MethodHandle bootstrap, Object... arguments) {
      try {
         if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
            throw new BootstrapMethodError();
         } else {
            return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         }
      } catch (Error error) {
         throw error;
      } catch (Throwable thrown) {
         throw new BootstrapMethodError(thrown);
      }
   }

   /**
    * The unchecked cast to T lets checked throwables leave undeclared. The RuntimeException return
    * type lets callers write throw pass(th), although the method always throws.
    */
   static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
}
