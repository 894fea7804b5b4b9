/*
 * Provides an animatable property that reads and writes a View's x coordinate. Each public member
 * hands its call to a static invoke helper instead of running its body directly. On first use that
 * helper builds a CallSite from InvokeDynamicSupport.bootstrap, passing the member name, its
 * expected type and a handle to the matching private $$robo$$ body. Later calls invoke the site's
 * current target. The String constructor fills __robo_data__ through the initializing site before
 * its routed body runs. Every resolved site, handle or linkage failure is cached in the shared
 * Linkage.cells slots, so each slot is resolved at most once.
 */
package com.android.internal.dynamicanimation.animation;

import android.view.View;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

/**
 * A ViewProperty which directly operates on the x property of View.
 */
public class DynamicAnimation$9 extends DynamicAnimation.ViewProperty implements ShadowedObject {

  /**
   * Per-instance object returned by the initializing call site. It stays null until $$robo$init
   * fills it and is handed out by $$robo$getData.
   */
  public java.lang.Object __robo_data__;

  /**
   * Passes the property name to the superclass, fills __robo_data__, and only then routes to the
   * private constructor body through call site slot 0.
   */
  DynamicAnimation$9(java.lang.String arg0) {
    super(arg0);
    $$robo$init();
    invokeConstructor(this, arg0);
  }

  @Override
  protected void $$robo$init() {
    // The null check keeps the first result, so repeated calls leave the data unchanged.
    if(__robo_data__ == null) {
      __robo_data__ = invokeInit(this);
    }
  }

  @Override
  public void setValue(View arg0, float arg1) { invokeSetValue(this, arg0, arg1); }

  @Override
  public java.lang.Float get(View arg0) { return invokeGet(this, arg0); }

  /**
   * Only fills __robo_data__; no routed constructor body runs on this path.
   */
  public DynamicAnimation$9() { $$robo$init(); }

  private void __constructor__(java.lang.String arg0) {
    $$robo$$com_android_internal_dynamicanimation_animation_DynamicAnimation_9$__constructor__(arg0);
  }

  private void $$robo$$com_android_internal_dynamicanimation_animation_DynamicAnimation_9$__constructor__(java.lang.String arg0) {
  }

  /**
   * Body behind the setValue call site: stores the animated value as the view's x coordinate.
   */
  private final void $$robo$$com_android_internal_dynamicanimation_animation_DynamicAnimation_9$setValue(View arg0, float arg1) {
    arg0.setX(arg1);
  }

  /**
   * Body behind the get call site: reads the view's x coordinate, autoboxed into a Float.
   */
  private final java.lang.Float $$robo$$com_android_internal_dynamicanimation_animation_DynamicAnimation_9$get(View arg0) {
    return arg0.getX();
  }

  @Override
  public java.lang.Object $$robo$getData() {
    return __robo_data__;
  }

  /**
   * On first use, fills slot 0 with a call site built from the bootstrap handle, a lookup, the
   * name __constructor__, the type (DynamicAnimation$9, String)void, the body handle and 0.
   * invokeExact needs the arguments to match that type exactly. Any Throwable, including a cached
   * error rethrown by get, escapes unchecked through rethrow.
   */
  private static void invokeConstructor(DynamicAnimation$9 instance, java.lang.String arg0) {
    try {
      Linkage linkage = Linkage.cells.get(0);
      if (linkage == null) {
        try {
          // If bootstrapHandle or constructorHandle rethrows its own cached LinkageError, the
          // catch below stores that error in slot 0 too, so the constructor keeps failing the same
          // way.
          linkage = Linkage.retain(0, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0), null);
        } catch (LinkageError ex) {
          linkage = Linkage.retain(0, null, ex);
        }
      }
      ((CallSite) linkage.get()).getTarget().invokeExact(instance, arg0);
    } catch (Throwable t) {
      throw Linkage.<RuntimeException>rethrow(t);
    }

  }

  /**
   * Resolves the static bootstrap method into slot 1 once. A reflective failure is converted to a
   * LinkageError and cached, so every later caller gets that error from get.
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

  /**
   * Matches the five bootstrap arguments passed by the invoke helpers: lookup, name, site type,
   * body handle and an int.
   */
  private static MethodType bootstrapType() {
    Class<?>[] parameterTypes = {MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, int.class};
    return MethodType.methodType(CallSite.class, parameterTypes);
  }

  private static MethodType constructorType() {
    Class<?>[] parameterClasses = {DynamicAnimation$9.class, String.class};
    return MethodType.methodType(void.class, parameterClasses);
  }

  /**
   * findSpecial with this class as special caller binds the private body without virtual dispatch.
   * The handle takes the receiver first, so its type becomes (DynamicAnimation$9, String)void,
   * equal to constructorType as createCallSite checks.
   */
  private static MethodHandle constructorHandle() {
    Linkage linkage = Linkage.cells.get(2);
    if (linkage == null) {
      try {
        linkage = Linkage.retain(2, MethodHandles.lookup().findSpecial(DynamicAnimation$9.class, "$$robo$$com_android_internal_dynamicanimation_animation_DynamicAnimation_9$__constructor__", roboConstructorType(), DynamicAnimation$9.class), null);
      } catch (ReflectiveOperationException rox) {
        linkage = Linkage.retain(2, null, Linkage.toLinkageError(rox));
      } catch (LinkageError ex) {
        linkage = Linkage.retain(2, null, ex);
      }
    }
    return (MethodHandle) linkage.get();
  }

  private static MethodType roboConstructorType() {
    Class<?>[] parameterClasses = {String.class};
    return MethodType.methodType(void.class, parameterClasses);
  }

  /**
   * Same pattern as invokeConstructor, using slots 3 and 4. The float stays primitive so the exact
   * type (DynamicAnimation$9, View, float)void matches setValueType.
   */
  private static void invokeSetValue(DynamicAnimation$9 instance, View arg0, float arg1) {
    try {
      Linkage linkage = Linkage.cells.get(3);
      if (linkage == null) {
        try {
          linkage = Linkage.retain(3, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "setValue", setValueType(), setValueHandle(), 0), null);
        } catch (LinkageError ex) {
          linkage = Linkage.retain(3, null, ex);
        }
      }
      ((CallSite) linkage.get()).getTarget().invokeExact(instance, arg0, arg1);
    } catch (Throwable t) {
      throw Linkage.<RuntimeException>rethrow(t);
    }

  }

  private static MethodType setValueType() {
    Class<?>[] parameterClasses = {DynamicAnimation$9.class, View.class, Float.TYPE};
    return MethodType.methodType(void.class, parameterClasses);
  }

  private static MethodHandle setValueHandle() {
    Linkage linkage = Linkage.cells.get(4);
    if (linkage == null) {
      try {
        linkage = Linkage.retain(4, MethodHandles.lookup().findSpecial(DynamicAnimation$9.class, "$$robo$$com_android_internal_dynamicanimation_animation_DynamicAnimation_9$setValue", roboSetValueType(), DynamicAnimation$9.class), null);
      } catch (ReflectiveOperationException rox) {
        linkage = Linkage.retain(4, null, Linkage.toLinkageError(rox));
      } catch (LinkageError ex) {
        linkage = Linkage.retain(4, null, ex);
      }
    }
    return (MethodHandle) linkage.get();
  }

  private static MethodType roboSetValueType() {
    Class<?>[] parameterClasses = {View.class, Float.TYPE};
    return MethodType.methodType(void.class, parameterClasses);
  }

  /**
   * Links slot 5 on first use from the get body handle in slot 6.
   */
  private static java.lang.Float invokeGet(DynamicAnimation$9 instance, View arg0) {
    try {
      Linkage linkage = Linkage.cells.get(5);
      if (linkage == null) {
        try {
          linkage = Linkage.retain(5, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "get", getType(), getHandle(), 0), null);
        } catch (LinkageError ex) {
          linkage = Linkage.retain(5, null, ex);
        }
      }
      // The Float cast sets the return type that invokeExact checks; a different cast would raise
      // WrongMethodTypeException.
      return (java.lang.Float) ((CallSite) linkage.get()).getTarget().invokeExact(instance, arg0);
    } catch (Throwable t) {
      throw Linkage.<RuntimeException>rethrow(t);
    }

  }

  private static MethodType getType() {
    Class<?>[] parameterClasses = {DynamicAnimation$9.class, View.class};
    return MethodType.methodType(Float.class, parameterClasses);
  }

  private static MethodHandle getHandle() {
    Linkage linkage = Linkage.cells.get(6);
    if (linkage == null) {
      try {
        linkage = Linkage.retain(6, MethodHandles.lookup().findSpecial(DynamicAnimation$9.class, "$$robo$$com_android_internal_dynamicanimation_animation_DynamicAnimation_9$get", roboGetType(), DynamicAnimation$9.class), null);
      } catch (ReflectiveOperationException rox) {
        linkage = Linkage.retain(6, null, Linkage.toLinkageError(rox));
      } catch (LinkageError ex) {
        linkage = Linkage.retain(6, null, ex);
      }
    }
    return (MethodHandle) linkage.get();
  }

  private static MethodType roboGetType() {
    Class<?>[] parameterClasses = {View.class};
    return MethodType.methodType(Float.class, parameterClasses);
  }

  /**
   * Uses bootstrapInit with only a lookup, the name initializing and the type
   * (DynamicAnimation$9)Object, and no body handle. The site target's result becomes
   * __robo_data__.
   */
  private static java.lang.Object invokeInit(DynamicAnimation$9 instance) {
    try {
      Linkage linkage = Linkage.cells.get(7);
      if (linkage == null) {
        try {
          linkage = Linkage.retain(7, Linkage.createCallSite(bootstrapInitHandle(), MethodHandles.lookup(), "initializing", initType()), null);
        } catch (LinkageError ex) {
          linkage = Linkage.retain(7, null, ex);
        }
      }
      return (java.lang.Object) ((CallSite) linkage.get()).getTarget().invokeExact(instance);
    } catch (Throwable t) {
      throw Linkage.<RuntimeException>rethrow(t);
    }

  }

  private static MethodHandle bootstrapInitHandle() {
    Linkage linkage = Linkage.cells.get(8);
    if (linkage == null) {
      try {
        linkage = Linkage.retain(8, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", bootstrapInitType()), null);
      } catch (ReflectiveOperationException rox) {
        linkage = Linkage.retain(8, null, Linkage.toLinkageError(rox));
      } catch (LinkageError ex) {
        linkage = Linkage.retain(8, null, ex);
      }
    }
    return (MethodHandle) linkage.get();
  }

  private static MethodType bootstrapInitType() {
    Class<?>[] parameterClasses = {MethodHandles.Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(CallSite.class, parameterClasses);
  }

  private static MethodType initType() {
    Class<?>[] parameterClasses = {DynamicAnimation$9.class};
    return MethodType.methodType(Object.class, parameterClasses);
  }

  /**
   * Caches one resolved object, or the LinkageError from resolving it, per slot, shared by all
   * instances. Slot 0 holds the constructor site, 1 bootstrap, 2 the constructor body, 3 the
   * setValue site, 4 the setValue body, 5 the get site, 6 the get body, 7 the init site and 8
   * bootstrapInit.
   */
  private static final class Linkage {

    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(9);

    final Object value;

    final LinkageError error;

    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    /**
     * compareAndSet installs only into an empty slot. If two threads race, both return whichever
     * Linkage was stored first and the other result is dropped.
     */
    static Linkage retain(int which, Object value, LinkageError error) {
      cells.compareAndSet(which, null, new Linkage(value, error));
      return cells.get(which);
    }

    /**
     * Rethrows the stored error on every call, so a failed link is never retried.
     */
    Object get() {
      if (error != null) {
        throw error;
      }
      return value;
    }

    /**
     * bootstrapParameters[2] is the expected site type. A result that is not a CallSite, or whose
     * target type differs, throws ClassCastException or WrongMethodTypeException, and both get
     * wrapped in BootstrapMethodError. An Error passes through unchanged, so the caller can cache
     * it.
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
     * Requires a bootstrap taking at least two parameters with Lookup first. It then passes the
     * bootstrap result through an identity handle of the class at index 2, converting it to that
     * type.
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
     * Turns a reflective failure into its Error counterpart. For example, a NoSuchMethodException
     * from findSpecial becomes a NoSuchMethodError with the same message, IllegalAccessException
     * becomes IllegalAccessError, and anything else becomes IncompatibleClassChangeError. A cause
     * that is already a LinkageError is returned as is.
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
      // The new error's cause is the original cause when present, otherwise the reflective
      // exception itself.
      error.initCause(rox.getCause() == null ? rox : rox.getCause());
      return error;
    }

    /**
     * The cast to T is erased, so a caller choosing RuntimeException can throw any Throwable,
     * checked or not, without declaring it. The return type lets callers write throw in front.
     */
    static <T extends Throwable> RuntimeException rethrow(Throwable toThrow) throws T {
      throw (T) toThrow;
    }
  }
}
