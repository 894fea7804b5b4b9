/*
 * Holds a single float that starts at zero and can be set and read. Each constructor and accessor
 * is routed through a lazily linked CallSite instead of running its body directly. Every public
 * member calls a static helper that, on first use, gets a site from InvokeDynamicSupport.bootstrap
 * built around a handle to the matching private $$robo$$ body, then invokes the site's target.
 * Both constructors fill __robo_data__ through the initializing site before their routed body
 * runs. The eleven Linkage.cells slots, shared by all instances, cache each site, handle or
 * linkage failure, so each is resolved at most once.
 */
package com.android.internal.dynamicanimation.animation;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

/**
 * A data container that always keeps the latest float value.
 */
public class FloatValueHolder implements ShadowedObject {

  /**
   * Per-instance object produced by the initializing call site. It is null until $$robo$init fills
   * it and is returned by $$robo$getData.
   */
  public java.lang.Object __robo_data__;

  /**
   * The held value, written only by the private constructor and setValue bodies and read by the
   * private getValue body.
   */
  private float mValue;

  private void __constructor__() {
    $$robo$$com_android_internal_dynamicanimation_animation_FloatValueHolder$__constructor__();
  }

  /**
   * Fills __robo_data__ first, then routes to the no-arg body through slot 0, which sets the value
   * to 0.
   */
  public FloatValueHolder() {
    $$robo$init();
    invokeConstructor(this);
  }

  private void __constructor__(float value) {
    $$robo$$com_android_internal_dynamicanimation_animation_FloatValueHolder$__constructor__(value);
  }

  /**
   * Fills __robo_data__, then routes to the float body through slot 3. For example, new
   * FloatValueHolder(2.5f) runs that body, which zeroes mValue and then calls setValue(2.5f).
   */
  public FloatValueHolder(float value) {
    $$robo$init();
    invokeConstructorWithValue(this, value);
  }

  public void setValue(float value) { invokeSetValue(this, value); }

  public float getValue() { return invokeGetValue(this); }

  protected void $$robo$init() {
    // The null check keeps the first result, so a repeated call leaves the data unchanged.
    if(__robo_data__ == null) {
      __robo_data__ = invokeInit(this);
    }
  }

  public java.lang.Object $$robo$getData() {
    return __robo_data__;
  }

  private void $$robo$$com_android_internal_dynamicanimation_animation_FloatValueHolder$__constructor__() {
    mValue = 0;
  }

  /**
   * Calls the public setValue rather than assigning mValue, so constructing with a value also
   * links the setValue slots 5 and 6 on first use.
   */
  private void $$robo$$com_android_internal_dynamicanimation_animation_FloatValueHolder$__constructor__(float value) {
    mValue = 0;
    setValue(value);
  }

  private final void $$robo$$com_android_internal_dynamicanimation_animation_FloatValueHolder$setValue(float value) {
    mValue = value;
  }

  private final float $$robo$$com_android_internal_dynamicanimation_animation_FloatValueHolder$getValue() {
    return mValue;
  }

  /**
   * On first use, fills slot 0 with a call site built from the bootstrap handle, a lookup, the
   * name __constructor__, the type (FloatValueHolder)void, the no-arg body handle and 0. Later
   * calls reuse it. Any Throwable escapes unchecked through rethrow.
   */
  private static void invokeConstructor(FloatValueHolder instance) {
    try {
      Linkage linkage = Linkage.cells.get(0);
      if (linkage == null) {
        try {
          // A LinkageError rethrown from bootstrapHandle or roboConstructorHandle is caught below
          // and cached in slot 0 too, so construction keeps failing the same way.
          linkage = Linkage.retain(0, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), roboConstructorHandle(), 0), null);
        } catch (LinkageError ex) {
          linkage = Linkage.retain(0, null, ex);
        }
      }
      ((CallSite) linkage.get()).getTarget().invokeExact(instance);
    } catch (Throwable t) {
      throw Linkage.<RuntimeException>rethrow(t);
    }

  }

  /**
   * Resolves the static bootstrap method into slot 1 once. A reflective failure becomes a cached
   * LinkageError that get rethrows on every later call.
   */
  private static MethodHandle bootstrapHandle() {
    Linkage linkage = Linkage.cells.get(1);
    if (linkage == null) {
      try {
        linkage = Linkage.retain(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
      } catch (ReflectiveOperationException rox) {
        linkage = Linkage.retain(1, null, Linkage.toLinkageError(rox));
      } catch (LinkageError ex) {
        linkage = Linkage.retain(1, null, ex);
      }
    }
    return (MethodHandle) linkage.get();
  }

  private static MethodType bootstrapType() {
    Class<?>[] parameterTypes = {MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, int.class};
    return MethodType.methodType(CallSite.class, parameterTypes);
  }

  private static MethodType constructorType() {
    Class<?>[] parameterClasses = {FloatValueHolder.class};
    return MethodType.methodType(void.class, parameterClasses);
  }

  /**
   * findSpecial binds the private no-arg body without virtual dispatch. Because the handle takes
   * the receiver first, its type is (FloatValueHolder)void, which equals constructorType as
   * createCallSite requires.
   */
  private static MethodHandle roboConstructorHandle() {
    Linkage linkage = Linkage.cells.get(2);
    if (linkage == null) {
      try {
        linkage = Linkage.retain(2, MethodHandles.lookup().findSpecial(FloatValueHolder.class, "$$robo$$com_android_internal_dynamicanimation_animation_FloatValueHolder$__constructor__", roboNoArgType(), FloatValueHolder.class), null);
      } catch (ReflectiveOperationException rox) {
        linkage = Linkage.retain(2, null, Linkage.toLinkageError(rox));
      } catch (LinkageError ex) {
        linkage = Linkage.retain(2, null, ex);
      }
    }
    return (MethodHandle) linkage.get();
  }

  private static MethodType roboNoArgType() {
    Class<?>[] parameterClasses = {};
    return MethodType.methodType(void.class, parameterClasses);
  }

  /**
   * Shares the name __constructor__ with slot 0. The two sites differ only by their types and body
   * handles, and this one lives in slot 3 with its body in slot 4.
   */
  private static void invokeConstructorWithValue(FloatValueHolder instance, float value) {
    try {
      Linkage linkage = Linkage.cells.get(3);
      if (linkage == null) {
        try {
          linkage = Linkage.retain(3, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorWithValueType(), roboConstructorWithValueHandle(), 0), null);
        } catch (LinkageError ex) {
          linkage = Linkage.retain(3, null, ex);
        }
      }
      ((CallSite) linkage.get()).getTarget().invokeExact(instance, value);
    } catch (Throwable t) {
      throw Linkage.<RuntimeException>rethrow(t);
    }

  }

  private static MethodType constructorWithValueType() {
    Class<?>[] parameterClasses = {FloatValueHolder.class, Float.TYPE};
    return MethodType.methodType(void.class, parameterClasses);
  }

  /**
   * roboFloatType serves both this body and the setValue body, since each takes one float and
   * returns void.
   */
  private static MethodHandle roboConstructorWithValueHandle() {
    Linkage linkage = Linkage.cells.get(4);
    if (linkage == null) {
      try {
        linkage = Linkage.retain(4, MethodHandles.lookup().findSpecial(FloatValueHolder.class, "$$robo$$com_android_internal_dynamicanimation_animation_FloatValueHolder$__constructor__", roboFloatType(), FloatValueHolder.class), null);
      } catch (ReflectiveOperationException rox) {
        linkage = Linkage.retain(4, null, Linkage.toLinkageError(rox));
      } catch (LinkageError ex) {
        linkage = Linkage.retain(4, null, ex);
      }
    }
    return (MethodHandle) linkage.get();
  }

  private static MethodType roboFloatType() {
    Class<?>[] parameterClasses = {Float.TYPE};
    return MethodType.methodType(void.class, parameterClasses);
  }

  /**
   * Reuses constructorWithValueType because the setValue site type, (FloatValueHolder, float)void,
   * is the same.
   */
  private static void invokeSetValue(FloatValueHolder instance, float value) {
    try {
      Linkage linkage = Linkage.cells.get(5);
      if (linkage == null) {
        try {
          linkage = Linkage.retain(5, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "setValue", constructorWithValueType(), roboSetValueHandle(), 0), null);
        } catch (LinkageError ex) {
          linkage = Linkage.retain(5, null, ex);
        }
      }
      ((CallSite) linkage.get()).getTarget().invokeExact(instance, value);
    } catch (Throwable t) {
      throw Linkage.<RuntimeException>rethrow(t);
    }

  }

  private static MethodHandle roboSetValueHandle() {
    Linkage linkage = Linkage.cells.get(6);
    if (linkage == null) {
      try {
        linkage = Linkage.retain(6, MethodHandles.lookup().findSpecial(FloatValueHolder.class, "$$robo$$com_android_internal_dynamicanimation_animation_FloatValueHolder$setValue", roboFloatType(), FloatValueHolder.class), null);
      } catch (ReflectiveOperationException rox) {
        linkage = Linkage.retain(6, null, Linkage.toLinkageError(rox));
      } catch (LinkageError ex) {
        linkage = Linkage.retain(6, null, ex);
      }
    }
    return (MethodHandle) linkage.get();
  }

  /**
   * Links slot 7 from the getValue body handle in slot 8. The site type (FloatValueHolder)float
   * comes from getValueType.
   */
  private static float invokeGetValue(FloatValueHolder instance) {
    try {
      Linkage linkage = Linkage.cells.get(7);
      if (linkage == null) {
        try {
          linkage = Linkage.retain(7, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "getValue", getValueType(), roboGetValueHandle(), 0), null);
        } catch (LinkageError ex) {
          linkage = Linkage.retain(7, null, ex);
        }
      }
      // The float cast sets the return type that invokeExact checks. Casting to Float or Object
      // instead would raise WrongMethodTypeException.
      return (float) ((CallSite) linkage.get()).getTarget().invokeExact(instance);
    } catch (Throwable t) {
      throw Linkage.<RuntimeException>rethrow(t);
    }

  }

  private static MethodType getValueType() {
    Class<?>[] parameterClasses = {FloatValueHolder.class};
    return MethodType.methodType(Float.TYPE, parameterClasses);
  }

  private static MethodHandle roboGetValueHandle() {
    Linkage linkage = Linkage.cells.get(8);
    if (linkage == null) {
      try {
        linkage = Linkage.retain(8, MethodHandles.lookup().findSpecial(FloatValueHolder.class, "$$robo$$com_android_internal_dynamicanimation_animation_FloatValueHolder$getValue", roboGetValueType(), FloatValueHolder.class), null);
      } catch (ReflectiveOperationException rox) {
        linkage = Linkage.retain(8, null, Linkage.toLinkageError(rox));
      } catch (LinkageError ex) {
        linkage = Linkage.retain(8, null, ex);
      }
    }
    return (MethodHandle) linkage.get();
  }

  private static MethodType roboGetValueType() {
    Class<?>[] parameterClasses = {};
    return MethodType.methodType(Float.TYPE, parameterClasses);
  }

  /**
   * Uses bootstrapInit with only a lookup, the name initializing and the type
   * (FloatValueHolder)Object, and no body handle. The target's result becomes __robo_data__.
   */
  private static java.lang.Object invokeInit(FloatValueHolder instance) {
    try {
      Linkage linkage = Linkage.cells.get(9);
      if (linkage == null) {
        try {
          linkage = Linkage.retain(9, Linkage.createCallSite(bootstrapInitHandle(), MethodHandles.lookup(), "initializing", initType()), null);
        } catch (LinkageError ex) {
          linkage = Linkage.retain(9, null, ex);
        }
      }
      return (java.lang.Object) ((CallSite) linkage.get()).getTarget().invokeExact(instance);
    } catch (Throwable t) {
      throw Linkage.<RuntimeException>rethrow(t);
    }

  }

  /**
   * Resolves bootstrapInit into slot 10 once, caching any failure the same way as bootstrapHandle.
   */
  private static MethodHandle bootstrapInitHandle() {
    Linkage linkage = Linkage.cells.get(10);
    if (linkage == null) {
      try {
        linkage = Linkage.retain(10, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", bootstrapInitType()), null);
      } catch (ReflectiveOperationException rox) {
        linkage = Linkage.retain(10, null, Linkage.toLinkageError(rox));
      } catch (LinkageError ex) {
        linkage = Linkage.retain(10, null, ex);
      }
    }
    return (MethodHandle) linkage.get();
  }

  private static MethodType bootstrapInitType() {
    Class<?>[] parameterClasses = {MethodHandles.Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(CallSite.class, parameterClasses);
  }

  private static MethodType initType() {
    Class<?>[] parameterClasses = {FloatValueHolder.class};
    return MethodType.methodType(Object.class, parameterClasses);
  }

  /**
   * Caches one resolved object, or the LinkageError from resolving it, per slot. Slot 0 holds the
   * no-arg constructor site, 1 bootstrap, 2 the no-arg body, 3 the float constructor site, 4 its
   * body, 5 the setValue site, 6 its body, 7 the getValue site, 8 its body, 9 the init site and 10
   * bootstrapInit.
   */
  private static final class Linkage {

    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(11);

    final Object value;

    final LinkageError error;

    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    /**
     * compareAndSet stores only into an empty slot. When threads race, every caller returns the
     * first stored Linkage.
     */
    static Linkage retain(int which, Object value, LinkageError error) {
      cells.compareAndSet(which, null, new Linkage(value, error));
      return cells.get(which);
    }

    /**
     * Rethrows the stored error on each call, so a slot that failed to link never retries.
     */
    Object get() {
      if (error != null) {
        throw error;
      }
      return value;
    }

    /**
     * Index 2 of bootstrapParameters is the expected site type. A non-CallSite result or a
     * mismatched target type throws ClassCastException or WrongMethodTypeException, which the
     * catch below wraps in BootstrapMethodError. An Error passes through unchanged so callers can
     * cache it as a LinkageError.
     */
    static Object createCallSite(MethodHandle bootstrap, Object... bootstrapParameters) {
      try {
        Object localValue = bootstrap.invokeWithArguments(bootstrapParameters);
        if (!(localValue instanceof CallSite)) {
          throw new ClassCastException();
        }
        if (!((CallSite) localValue).getTarget().type().equals(bootstrapParameters[2])) {
          throw new WrongMethodTypeException();
        }
        return localValue;
      } catch (Error e) {
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    /**
     * Checks that the bootstrap takes at least two parameters with Lookup first. It then converts
     * the bootstrap result to the class at index 2 through an identity handle.
     */
    static Object createConstant(MethodHandle bootstrap, Object... bootstrapParameters) {
      try {
        if ((bootstrap.type().parameterCount() < 2) || (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class<?>) bootstrapParameters[2]).invoke(bootstrap.invokeWithArguments(bootstrapParameters));
      } catch (Error e) {
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    /**
     * Maps a reflective failure to its Error counterpart. For example, NoSuchMethodException
     * becomes NoSuchMethodError, IllegalAccessException becomes IllegalAccessError, and anything
     * else becomes IncompatibleClassChangeError. An existing LinkageError cause is returned
     * directly.
     */
    static LinkageError toLinkageError(ReflectiveOperationException rox) {
      if (rox.getCause() instanceof LinkageError) {
        return (LinkageError) rox.getCause();
      }
      LinkageError error = new IncompatibleClassChangeError(rox.getMessage());
      if (rox instanceof IllegalAccessException) {
        error = new IllegalAccessError(rox.getMessage());
      }
      if (rox instanceof NoSuchMethodException) {
        error = new NoSuchMethodError(rox.getMessage());
      }
      if (rox instanceof NoSuchFieldException) {
        error = new NoSuchFieldError(rox.getMessage());
      }
      // The cause chain keeps the original cause when there is one, otherwise the reflective
      // exception.
      error.initCause(rox.getCause() == null ? rox : rox.getCause());
      return error;
    }

    /**
     * The erased cast lets a caller picking RuntimeException throw any Throwable without declaring
     * it. The return type lets the call sit after throw.
     */
    static <T extends Throwable> RuntimeException rethrow(Throwable toThrow) throws T {
      throw (T) toThrow;
    }
  }
}
