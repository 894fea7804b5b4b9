/*
 * Creates IBinaryTransparencyService.AppInfo objects, and arrays of them, from a Parcel as the
 * Parcelable.Creator for that type, but routes each entry point through a lazily bound call site
 * instead of running its body directly. The constructor, createFromParcel and newArray each pass
 * the receiver to a static helper. On first use, that helper asks Robolectric's
 * InvokeDynamicSupport for a CallSite built around a handle to the matching private $$robo$$
 * method, then invokes the site's target. Handles, call sites and link failures are cached per
 * index in the shared static Linkage.cells array, so each is resolved once per class and reused by
 * every instance. The constructor fills __robo_data__ through $$robo$init before it routes its own
 * body.
 */
package com.android.internal.os;

import android.os.Parcelable;

import org.robolectric.internal.bytecode.ShadowedObject;

/**
 * Instances hold no AppInfo data; the only instance field is __robo_data__, and all lookup state
 * lives in the static Linkage cells.
 */
public class IBinaryTransparencyService$AppInfo$1 implements Parcelable.Creator<IBinaryTransparencyService.AppInfo>, ShadowedObject {

	/**
	 * The empty constructor body, found by exact name through constructorHandle's lookup; renaming
	 * it makes the lookup at index 2 fail with NoSuchMethodError.
	 */
	private void $$robo$$com_android_internal_os_IBinaryTransparencyService_AppInfo_1$__constructor__() {
	}

	/**
	 * Builds the result by creating an empty AppInfo and letting its readFromParcel fill it from
	 * the parcel's current position; createFromParcelHandle finds this method by this name and the
	 * (Parcel)AppInfo type.
	 */
	private final com.android.internal.os.IBinaryTransparencyService.AppInfo $$robo$$com_android_internal_os_IBinaryTransparencyService_AppInfo_1$createFromParcel(android.os.Parcel _aidl_source) {
		com.android.internal.os.IBinaryTransparencyService.AppInfo _aidl_out;
		_aidl_out = new IBinaryTransparencyService.AppInfo();
		{
			_aidl_out.readFromParcel(_aidl_source);
			return _aidl_out;
		}
	}

	/**
	 * Returns an array of the requested length with every slot null; a negative size throws
	 * NegativeArraySizeException, which reaches the caller unwrapped through Linkage.pass.
	 */
	private final com.android.internal.os.IBinaryTransparencyService.AppInfo[] $$robo$$com_android_internal_os_IBinaryTransparencyService_AppInfo_1$newArray(int _aidl_size) {
		return new IBinaryTransparencyService.AppInfo[_aidl_size];
	}

	private void __constructor__() {
		$$robo$$com_android_internal_os_IBinaryTransparencyService_AppInfo_1$__constructor__();
	}

	/**
	 * Order matters: $$robo$init sets __robo_data__ first, then invokeConstructor runs the
	 * constructor body through call site 0.
	 */
	IBinaryTransparencyService$AppInfo$1() {
		$$robo$init();
		invokeConstructor(this);
	}

	/**
	 * The AppInfo comes from whatever target call site 3 holds, not from a direct call to the
	 * private method.
	 */
	@java.lang.Override()
	public com.android.internal.os.IBinaryTransparencyService.AppInfo createFromParcel(android.os.Parcel arg0) {
		return callCreateFromParcel(this, arg0);
	}

	/**
	 * Sized arrays likewise come from the target bound at call site 5.
	 */
	@java.lang.Override()
	public com.android.internal.os.IBinaryTransparencyService.AppInfo[] newArray(int arg0) {
		return callNewArray(this, arg0);
	}

  /**
   * Calls callInitializing only while __robo_data__ is null, so later calls keep the first value;
   * a null result leaves the field open for the next call to retry.
   */
  protected void $$robo$init() {
    if (__robo_data__ == null) {
      __robo_data__ = callInitializing(this);
    }
  }

  public Object $$robo$getData() {
    return __robo_data__;
  }

  /**
   * Non-final because $$robo$init assigns it after construction starts; null serves as the
   * not-yet-initialized marker.
   */
  public Object __robo_data__;
  /**
   * On first use, binds call site 0 by passing the bootstrap handle, a lookup, the name
   * __constructor__, the (AppInfo$1)void call type, the private constructor handle and 0 to
   * Linkage.bindCallSite, then invokes the site's target with the new instance. A LinkageError
   * raised while binding is stored in the cell, so every later construction rethrows that same
   * error instead of retrying.
   */
  private static void invokeConstructor(IBinaryTransparencyService$AppInfo$1 caller) {
    final int callSiteIndex = 0;
    Linkage linkage;
    linkage = Linkage.cells.get(callSiteIndex);
    if (linkage == null) { try { Object callSite;
    callSite = Linkage.bindCallSite(bootstrapHandle(),
    java.lang.invoke.MethodHandles.lookup(),
    "__constructor__",
    constructorType(),
    constructorHandle(),
    0);
    linkage = Linkage.keep(callSiteIndex,
    callSite,
    null); } catch (LinkageError linkageError) {
    linkage = Linkage.keep(callSiteIndex,
    null,
    linkageError); } }
    try { java.lang.invoke.CallSite callSite;
    callSite = (java.lang.invoke.CallSite) linkage.get();
    // invokeExact needs the call's static type to match the target type exactly; any Throwable
    // from the target leaves through Linkage.pass unwrapped.
    callSite.getTarget().invokeExact(caller); } catch (Throwable throwable) { throw Linkage.pass(throwable); } }
  /**
   * Resolves InvokeDynamicSupport.bootstrap as a static handle once and caches it in cell 1;
   * invokeConstructor, callCreateFromParcel and callNewArray share it.
   */
  private static java.lang.invoke.MethodHandle bootstrapHandle() {
    final int callSiteIndex = 1;
    Linkage linkage;
    linkage = Linkage.cells.get(callSiteIndex);
    if (linkage == null) { try { java.lang.invoke.MethodHandle handle;
    handle = java.lang.invoke.MethodHandles
      .lookup()
      .findStatic(org.robolectric.internal.bytecode.InvokeDynamicSupport.class,
                  "bootstrap",
                  bootstrapType());
    linkage = Linkage.keep(callSiteIndex,
    handle,
    null); } catch (ReflectiveOperationException reflectiveOperationException) {
    // A reflective failure such as NoSuchMethodException is turned into a LinkageError by
    // Linkage.failure, so the cell can store it like any other link error.
    LinkageError linkageError;
    linkageError = Linkage.failure(reflectiveOperationException);
    linkage = Linkage.keep(callSiteIndex,
    null,
    linkageError); } catch (LinkageError linkageError) {
    linkage = Linkage.keep(callSiteIndex,
    null,
    linkageError); } }
    return (java.lang.invoke.MethodHandle) linkage.get(); }
  /**
   * The bootstrap signature (Lookup, String, MethodType, MethodHandle, int) returning CallSite
   * lines up one to one with the five arguments each bindCallSite call passes after the handle.
   */
  private static java.lang.invoke.MethodType bootstrapType() {
    Class<?> array[];
    java.lang.invoke.MethodType methodType;
    array = new Class<?>[5];
    array[0] = java.lang.invoke.MethodHandles.Lookup.class;
    array[1] = String.class;
    array[2] = java.lang.invoke.MethodType.class;
    array[3] = java.lang.invoke.MethodHandle.class;
    array[4] = Integer.TYPE;
    methodType = java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class, array);
    return methodType;
  }
  /**
   * Call type for site 0: void taking the instance, matching the invokeExact(caller) call.
   */
  private static java.lang.invoke.MethodType constructorType() {
    Class<?> array[];
    java.lang.invoke.MethodType methodType;
    array = new Class<?>[1];
    array[0] = IBinaryTransparencyService$AppInfo$1.class;
    methodType = java.lang.invoke.MethodType.methodType(Void.TYPE, array);
    return methodType;
  }
  /**
   * findSpecial with this class as special caller binds the private method without virtual
   * dispatch and prepends the receiver, so the handle's type becomes (AppInfo$1)void, the same as
   * constructorType.
   */
  private static java.lang.invoke.MethodHandle constructorHandle() {
    final int callSiteIndex = 2;
    Linkage linkage;
    java.lang.invoke.MethodHandle handle;
    linkage = Linkage.cells.get(callSiteIndex);
    if (linkage == null) { try { handle = java.lang.invoke.MethodHandles
      .lookup()
      .findSpecial(IBinaryTransparencyService$AppInfo$1.class,
                   "$$robo$$com_android_internal_os_IBinaryTransparencyService_AppInfo_1$__constructor__",
                   noArgVoidType(),
                   IBinaryTransparencyService$AppInfo$1.class);
    linkage = Linkage.keep(callSiteIndex,
    handle,
    null); } catch (ReflectiveOperationException reflectiveOperationException) {
    LinkageError linkageError;
    linkageError = Linkage.failure(reflectiveOperationException);
    linkage = Linkage.keep(callSiteIndex,
    null,
    linkageError); } catch (LinkageError linkageError) {
    linkage = Linkage.keep(callSiteIndex,
    null,
    linkageError); } }
    return (java.lang.invoke.MethodHandle) linkage.get(); }
  /**
   * Type of the private constructor body as findSpecial sees it, without the receiver.
   */
  private static java.lang.invoke.MethodType noArgVoidType() { Class<?> array[]; java.lang.invoke.MethodType methodType;
    array = new Class<?>[0];
    methodType = java.lang.invoke.MethodType.methodType(Void.TYPE, array);
    return methodType; }
  /**
   * Binds call site 3 the same way invokeConstructor binds site 0, using the createFromParcel name
   * and handle, then invokes it with the instance and parcel; the cast to AppInfo matches the call
   * type's return, as invokeExact requires.
   */
  private static com.android.internal.os.IBinaryTransparencyService.AppInfo callCreateFromParcel(IBinaryTransparencyService$AppInfo$1 caller, android.os.Parcel arg0) {
    final int callSiteIndex = 3;
    Linkage linkage;
    java.lang.invoke.CallSite callSite;
    linkage = Linkage.cells.get(callSiteIndex);
    if (linkage == null) { try { Object boundSite;
    boundSite = Linkage.bindCallSite(bootstrapHandle(),
    java.lang.invoke.MethodHandles.lookup(),
    "createFromParcel",
    createFromParcelCallType(),
    createFromParcelHandle(),
    0);
    linkage = Linkage.keep(callSiteIndex,
    boundSite,
    null); } catch (LinkageError linkageError) {
    linkage = Linkage.keep(callSiteIndex,
    null,
    linkageError); } }
    try { callSite = (java.lang.invoke.CallSite) linkage.get();
    return (com.android.internal.os.IBinaryTransparencyService.AppInfo) callSite.getTarget().invokeExact(caller, arg0); } catch (Throwable throwable) { throw Linkage.pass(throwable); } }
  /**
   * The receiver-first type (AppInfo$1, Parcel)AppInfo, which is also what createFromParcelHandle
   * yields once findSpecial adds the receiver to createFromParcelImplType.
   */
  private static java.lang.invoke.MethodType createFromParcelCallType() {
    Class<?> array[];
    java.lang.invoke.MethodType methodType;
    array = new Class<?>[2];
    array[0] = IBinaryTransparencyService$AppInfo$1.class;
    array[1] = android.os.Parcel.class;
    methodType = java.lang.invoke.MethodType.methodType(com.android.internal.os.IBinaryTransparencyService.AppInfo.class, array);
    return methodType;
  }
  /**
   * Caches in cell 4 a handle to the private createFromParcel body; renaming that method or
   * changing its signature makes the lookup throw NoSuchMethodException, which is stored here as
   * NoSuchMethodError.
   */
  private static java.lang.invoke.MethodHandle createFromParcelHandle() {
    final int callSiteIndex = 4;
    Linkage linkage;
    java.lang.invoke.MethodHandle handle;
    linkage = Linkage.cells.get(callSiteIndex);
    if (linkage == null) { try { handle = java.lang.invoke.MethodHandles
      .lookup()
      .findSpecial(IBinaryTransparencyService$AppInfo$1.class,
                   "$$robo$$com_android_internal_os_IBinaryTransparencyService_AppInfo_1$createFromParcel",
                   createFromParcelImplType(),
                   IBinaryTransparencyService$AppInfo$1.class);
    linkage = Linkage.keep(callSiteIndex,
    handle,
    null); } catch (ReflectiveOperationException reflectiveOperationException) {
    LinkageError linkageError;
    linkageError = Linkage.failure(reflectiveOperationException);
    linkage = Linkage.keep(callSiteIndex,
    null,
    linkageError); } catch (LinkageError linkageError) {
    linkage = Linkage.keep(callSiteIndex,
    null,
    linkageError); } }
    return (java.lang.invoke.MethodHandle) linkage.get(); }
  private static java.lang.invoke.MethodType createFromParcelImplType() { Class<?> array[]; java.lang.invoke.MethodType methodType;
    array = new Class<?>[1];
    array[0] = android.os.Parcel.class;
    methodType = java.lang.invoke.MethodType.methodType(com.android.internal.os.IBinaryTransparencyService.AppInfo.class, array);
    return methodType; }
  /**
   * Mirrors callCreateFromParcel at index 5 for newArray and passes the int size through
   * unchanged.
   */
  private static com.android.internal.os.IBinaryTransparencyService.AppInfo[] callNewArray(IBinaryTransparencyService$AppInfo$1 caller, int arg0) {
    final int callSiteIndex = 5;
    Linkage linkage;
    java.lang.invoke.CallSite callSite;
    linkage = Linkage.cells.get(callSiteIndex);
    if (linkage == null) { try { Object boundSite;
    boundSite = Linkage.bindCallSite(bootstrapHandle(),
    java.lang.invoke.MethodHandles.lookup(),
    "newArray",
    newArrayCallType(),
    newArrayHandle(),
    0);
    linkage = Linkage.keep(callSiteIndex,
    boundSite,
    null); } catch (LinkageError linkageError) {
    linkage = Linkage.keep(callSiteIndex,
    null,
    linkageError); } }
    try { callSite = (java.lang.invoke.CallSite) linkage.get();
    return (com.android.internal.os.IBinaryTransparencyService.AppInfo[]) callSite.getTarget().invokeExact(caller, arg0); } catch (Throwable throwable) { throw Linkage.pass(throwable); } }
  /**
   * Receiver-first (AppInfo$1, int)AppInfo[], which must equal the bound target's type or
   * bindCallSite throws WrongMethodTypeException.
   */
  private static java.lang.invoke.MethodType newArrayCallType() {
    Class<?> array[];
    java.lang.invoke.MethodType methodType;
    array = new Class<?>[2];
    array[0] = IBinaryTransparencyService$AppInfo$1.class;
    array[1] = Integer.TYPE;
    methodType = java.lang.invoke.MethodType.methodType(com.android.internal.os.IBinaryTransparencyService.AppInfo[].class, array);
    return methodType;
  }
  /**
   * Cell 6 holds the private newArray handle, typed (AppInfo$1, int)AppInfo[] once findSpecial
   * adds the receiver.
   */
  private static java.lang.invoke.MethodHandle newArrayHandle() {
    final int callSiteIndex = 6;
    Linkage linkage;
    java.lang.invoke.MethodHandle handle;
    linkage = Linkage.cells.get(callSiteIndex);
    if (linkage == null) { try { handle = java.lang.invoke.MethodHandles
      .lookup()
      .findSpecial(IBinaryTransparencyService$AppInfo$1.class,
                   "$$robo$$com_android_internal_os_IBinaryTransparencyService_AppInfo_1$newArray",
                   newArrayImplType(),
                   IBinaryTransparencyService$AppInfo$1.class);
    linkage = Linkage.keep(callSiteIndex,
    handle,
    null); } catch (ReflectiveOperationException reflectiveOperationException) {
    LinkageError linkageError;
    linkageError = Linkage.failure(reflectiveOperationException);
    linkage = Linkage.keep(callSiteIndex,
    null,
    linkageError); } catch (LinkageError linkageError) {
    linkage = Linkage.keep(callSiteIndex,
    null,
    linkageError); } }
    return (java.lang.invoke.MethodHandle) linkage.get(); }
  private static java.lang.invoke.MethodType newArrayImplType() { Class<?> array[]; java.lang.invoke.MethodType methodType;
    array = new Class<?>[1];
    array[0] = Integer.TYPE;
    methodType = java.lang.invoke.MethodType.methodType(com.android.internal.os.IBinaryTransparencyService.AppInfo[].class, array);
    return methodType; }
  /**
   * Binds call site 7 with the init bootstrap handle and three arguments: a lookup, the name
   * initializing and the (AppInfo$1)Object type, matching bootstrapInitType. It then returns
   * whatever the target yields for the instance, and that value becomes __robo_data__.
   */
  private static Object callInitializing(IBinaryTransparencyService$AppInfo$1 caller) {
    final int callSiteIndex = 7;
    Linkage linkage;
    java.lang.invoke.CallSite callSite;
    linkage = Linkage.cells.get(callSiteIndex);
    if (linkage == null) { try { Object boundSite;
    boundSite = Linkage.bindCallSite(bootstrapInitHandle(),
    java.lang.invoke.MethodHandles.lookup(),
    "initializing",
    initializingType());
    linkage = Linkage.keep(callSiteIndex,
    boundSite,
    null); } catch (LinkageError linkageError) {
    linkage = Linkage.keep(callSiteIndex,
    null,
    linkageError); } }
    try { callSite = (java.lang.invoke.CallSite) linkage.get();
    return (Object) callSite.getTarget().invokeExact(caller); } catch (Throwable throwable) { throw Linkage.pass(throwable); } }
  /**
   * Cell 8 caches InvokeDynamicSupport.bootstrapInit, which only callInitializing uses.
   */
  private static java.lang.invoke.MethodHandle bootstrapInitHandle() {
    final int callSiteIndex = 8;
    Linkage linkage;
    linkage = Linkage.cells.get(callSiteIndex);
    if (linkage == null) { try { java.lang.invoke.MethodHandle handle;
    handle = java.lang.invoke.MethodHandles
      .lookup()
      .findStatic(org.robolectric.internal.bytecode.InvokeDynamicSupport.class,
                  "bootstrapInit",
                  bootstrapInitType());
    linkage = Linkage.keep(callSiteIndex,
    handle,
    null); } catch (ReflectiveOperationException reflectiveOperationException) {
    LinkageError linkageError;
    linkageError = Linkage.failure(reflectiveOperationException);
    linkage = Linkage.keep(callSiteIndex,
    null,
    linkageError); } catch (LinkageError linkageError) {
    linkage = Linkage.keep(callSiteIndex,
    null,
    linkageError); } }
    return (java.lang.invoke.MethodHandle) linkage.get(); }
  /**
   * Three parameters, unlike bootstrapType's five, because callInitializing passes no target
   * handle and no int.
   */
  private static java.lang.invoke.MethodType bootstrapInitType() {
    Class<?> array[];
    java.lang.invoke.MethodType methodType;
    array = new Class<?>[3];
    array[0] = java.lang.invoke.MethodHandles.Lookup.class;
    array[1] = String.class;
    array[2] = java.lang.invoke.MethodType.class;
    methodType = java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class, array);
    return methodType;
  }
  private static java.lang.invoke.MethodType initializingType() {
    Class<?> array[];
    java.lang.invoke.MethodType methodType;
    array = new Class<?>[1];
    array[0] = IBinaryTransparencyService$AppInfo$1.class;
    methodType = java.lang.invoke.MethodType.methodType(Object.class, array);
    return methodType;
  }

  /**
   * Holds one resolved result per cell: either a value (a MethodHandle or CallSite) or the
   * LinkageError that resolving it raised; each keep call supplies exactly one of the two.
   */
  private static final class Linkage {
    final Object value;
    final LinkageError error;
    /**
     * Nine cells, indexed 0 to 8 by the callSiteIndex constants above; a new call site needs an
     * unused index below the size, or get and compareAndSet throw IndexOutOfBoundsException.
     */
    static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells = new java.util.concurrent.atomic.AtomicReferenceArray<Linkage>(9);
    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }
    static Object constant(java.lang.invoke.MethodHandle constantFunction, Object... args) {
      try {
        if (constantFunction.type().parameterCount() < 2 || constantFunction.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        return java.lang.invoke.MethodHandles.identity((Class<?>) args[2]).invoke(constantFunction.invokeWithArguments(args));
      } catch (Error error) {
        throw error;
      } catch (Throwable throwable) {
        throw new BootstrapMethodError(throwable);
      }
    }
    /**
     * Invokes the bootstrap with the given arguments and accepts the result only if it is a
     * CallSite whose target type equals args[2], the MethodType passed after the lookup and name.
     * For example, createFromParcel's site must have the target type (AppInfo$1, Parcel)AppInfo.
     * Errors pass through as they are; any other Throwable is wrapped in BootstrapMethodError.
     */
    static Object bindCallSite(java.lang.invoke.MethodHandle indyFunction, Object... args) {
      try {
        Object indyFactory = indyFunction.invokeWithArguments(args);
        if (!(indyFactory instanceof java.lang.invoke.CallSite)) {
          throw new ClassCastException();
        }
        if (!(((java.lang.invoke.CallSite) indyFactory).getTarget().type().equals(args[2]))) {
          throw new java.lang.invoke.WrongMethodTypeException();
        }
        return indyFactory;
      } catch (Error error) {
        throw error;
      } catch (Throwable throwable) {
        throw new BootstrapMethodError(throwable);
      }
    }
    /**
     * Maps a reflective exception to a LinkageError. A LinkageError cause is returned as is;
     * otherwise IllegalAccessException gives IllegalAccessError, NoSuchMethodException gives
     * NoSuchMethodError, NoSuchFieldException gives NoSuchFieldError, and anything else gives
     * IncompatibleClassChangeError. A NoSuchMethodException with no cause becomes a
     * NoSuchMethodError whose cause is that exception.
     */
    static LinkageError failure(ReflectiveOperationException roe) {
      if (roe.getCause() instanceof LinkageError) {
        return (LinkageError) roe.getCause();
      }
      LinkageError error = new IncompatibleClassChangeError(roe.getMessage());
      if (roe instanceof IllegalAccessException) {
        error = new IllegalAccessError(roe.getMessage());
      }
      if (roe instanceof NoSuchMethodException) {
        error = new NoSuchMethodError(roe.getMessage());
      }
      if (roe instanceof NoSuchFieldException) {
        error = new NoSuchFieldError(roe.getMessage());
      }
      error.initCause(roe.getCause() == null ? roe : roe.getCause());
      return error;
    }
    /**
     * compareAndSet writes only into an empty cell, so when two threads resolve the same index at
     * once, the first stored Linkage wins and both return it; the other thread's value or error is
     * dropped.
     */
    static Linkage keep(int index, Object value, LinkageError error) {
      cells.compareAndSet(index, null, new Linkage(value, error));
      return cells.get(index);
    }
    /**
     * Rethrows the cached error on every call, so a failed link fails the same way each time
     * instead of being retried.
     */
    Object get() {
      if (error != null) {
        throw error;
      }
      return value;
    }
    /**
     * Rethrows any Throwable, checked ones included, without wrapping, because the cast to T is
     * erased; it never returns, and the RuntimeException return type only lets callers write throw
     * Linkage.pass(...).
     */
    static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
      throw (T) throwable;
    }
  }
}
