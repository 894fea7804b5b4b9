/*
 * A FloatProperty whose value lives in a FloatValueHolder: get and setValue ignore the target
 * object and read or write the holder. The constructor, get, setValue and $$robo$init each forward
 * to the nested InvokeDynamic class. InvokeDynamic links a CallSite through Robolectric's
 * InvokeDynamicSupport bootstrap on first use and invokes its target; for the constructor and both
 * accessors, the default target is a private $$robo$$ method holding the real body. Linkage caches
 * each linked site, method handle or linking error in one of nine static atomic slots shared by
 * all instances, and the first result stored in a slot is the one every later call reuses.
 */
package com.android.internal.dynamicanimation.animation;

import android.util.FloatProperty;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class DynamicAnimation$15 extends FloatProperty implements ShadowedObject {

  /**
   * Fills __robo_data__ from the "initializing" call site only while it is still null, so a
   * repeated call keeps the first value.
   */
  protected void $$robo$init() {
    if (__robo_data__ == null) {
        __robo_data__ = InvokeDynamic.init(this);
    }
  }

  /**
   * Per-instance data handed out by $$robo$getData; it stays null until $$robo$init runs.
   */
  public Object __robo_data__;

  @Override public Object $$robo$getData() {
    return __robo_data__;
  }

    /**
     * Delegates to the empty $$robo$$ body, so it changes no field.
     */
    private void __constructor__(DynamicAnimation animation, String string, FloatValueHolder floatValueHolder) {
      $$robo$$com_android_internal_dynamicanimation_animation_DynamicAnimation_15$__constructor__(animation, string, floatValueHolder);
    }
  private void $$robo$$com_android_internal_dynamicanimation_animation_DynamicAnimation_15$__constructor__(DynamicAnimation animation, String string, FloatValueHolder floatValueHolder) {}

      /**
       * The fields are assigned directly, before $$robo$init and the forwarded constructor call,
       * so they hold the arguments whatever the constructor call site's target does.
       */
      DynamicAnimation$15(DynamicAnimation animation, String string, FloatValueHolder floatValueHolder) {
          super(string);
          this.owner = animation;
          this.holder = floatValueHolder;
        $$robo$init();
        InvokeDynamic.__constructor__(this, animation, string, floatValueHolder);
      }

      /**
       * Runs through the call site in cell 5; the default body passes value to holder.setValue and
       * never looks at object.
       */
      @Override public void setValue(Object object, float value) {
    InvokeDynamic.setValue(this, object, value);
  }
  private final void $$robo$$com_android_internal_dynamicanimation_animation_DynamicAnimation_15$setValue(Object object, float value) {
    holder.setValue(value);
  }

  /**
   * Returns holder.getValue() as a Float; because object is ignored, every target shares the one
   * holder.
   */
  private final Float $$robo$$com_android_internal_dynamicanimation_animation_DynamicAnimation_15$get(Object object) {
    return holder.getValue();
  }

  /**
   * Runs through the call site in cell 3, whose default target is the private body above.
   */
  @Override public Float get(Object object) {
    return InvokeDynamic.get(this, object);
  }

      DynamicAnimation owner;

      /**
       * Backs every get and setValue, so it must be non-null before either accessor's default body
       * runs.
       */
      FloatValueHolder holder;

  // Links each instrumented call site on first use, in DynamicAnimation$15's own lookup (the
  // host binds a site to its lookup class), and caches it in a Linkage cell.
  private static final class InvokeDynamic {
    private InvokeDynamic() {}

    /**
     * Cell 0 holds the "__constructor__" site, linked on first call with the private empty body as
     * default target and 0 as the last static argument. If linking throws a LinkageError, that
     * error is stored in the cell, and every later call rethrows it instead of trying to link
     * again.
     */
    static void __constructor__(DynamicAnimation$15 instance, DynamicAnimation animation, String string,
        FloatValueHolder floatValueHolder) {
      Linkage __handle;
      if ((__handle = Linkage.cells.get(0)) == null) {
        try {
          __handle = Linkage.keep(0, Linkage.site(bootstrap(), MethodHandles.lookup().in(DynamicAnimation$15.class), "__constructor__", __constructor__2_MethodType(), __constructor__2(), 0), null);
        } catch (LinkageError __error_ex) {
          __handle = Linkage.keep(0, null, __error_ex);
        }
      }
      // invokeExact needs the exact static types (DynamicAnimation$15, DynamicAnimation, String,
      // FloatValueHolder) returning void, which is what __constructor__2_MethodType describes; any
      // other shape throws WrongMethodTypeException.
      try {
        ((CallSite) __handle.get()).getTarget().invokeExact(instance, animation, string, floatValueHolder);
      } catch (Throwable $ex) {
        // pass rethrows the target's throwable unchanged, checked or not, so callers see what the
        // body threw.
        throw Linkage.pass($ex);
      }
    }

    /**
     * Cell 1 caches the handle to InvokeDynamicSupport.bootstrap used by all three method sites; a
     * reflective failure is stored as a LinkageError made by failure.
     */
    private static MethodHandle bootstrap() {
      Linkage __handle;
      if ((__handle = Linkage.cells.get(1)) == null) {
        try {
          __handle = Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrap_MethodType()), null);
        } catch (ReflectiveOperationException $ex) {
          __handle = Linkage.keep(1, null, Linkage.failure($ex));
        } catch (LinkageError $cause) {
          __handle = Linkage.keep(1, null, $cause);
        }
      }
      return (MethodHandle) __handle.get();
    }

    /**
     * The five parameters line up with the static arguments given to site: lookup, name, type,
     * default target and an int.
     */
    private static MethodType bootstrap_MethodType() {
      Class<?>[] $ptypes = new Class<?>[] {MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, int.class};
      return MethodType.methodType(CallSite.class, $ptypes);
    }

    private static MethodType __constructor__2_MethodType() {
      Class<?>[] $ptypes = new Class<?>[] {DynamicAnimation$15.class, DynamicAnimation.class, String.class, FloatValueHolder.class};
      return MethodType.methodType(void.class, $ptypes);
    }

    /**
     * findSpecial with DynamicAnimation$15 as the special caller binds the private body without
     * virtual dispatch and puts the receiver first, so the handle's type equals
     * __constructor__2_MethodType.
     */
    private static MethodHandle __constructor__2() {
      Linkage __handle;
      if ((__handle = Linkage.cells.get(2)) == null) {
        try {
          __handle = Linkage.keep(2, MethodHandles.lookup().in(DynamicAnimation$15.class).findSpecial(DynamicAnimation$15.class, "$$robo$$com_android_internal_dynamicanimation_animation_DynamicAnimation_15$__constructor__", __constructor__2_MethodHandleType(), DynamicAnimation$15.class), null);
        } catch (ReflectiveOperationException $ex) {
          __handle = Linkage.keep(2, null, Linkage.failure($ex));
        } catch (LinkageError $cause) {
          __handle = Linkage.keep(2, null, $cause);
        }
      }
      return (MethodHandle) __handle.get();
    }

    /**
     * The receiver is left out here because findSpecial adds it as the first parameter.
     */
    private static MethodType __constructor__2_MethodHandleType() {
      Class<?>[] $ptypes = new Class<?>[] {DynamicAnimation.class, String.class, FloatValueHolder.class};
      return MethodType.methodType(void.class, $ptypes);
    }

    /**
     * Cell 3 holds the "get" site; cell 4 holds its default target.
     */
    static Float get(DynamicAnimation$15 instance, Object object) {
      Linkage __handle;
      if ((__handle = Linkage.cells.get(3)) == null) {
        try {
          __handle = Linkage.keep(3, Linkage.site(bootstrap(), MethodHandles.lookup().in(DynamicAnimation$15.class), "get", get_MethodType(), get(), 0), null);
        } catch (LinkageError __error_ex) {
          __handle = Linkage.keep(3, null, __error_ex);
        }
      }
      try {
        // The (Float) cast is part of the invokeExact call shape, which becomes
        // (DynamicAnimation$15, Object)Float and so matches get_MethodType.
        return (Float) ((CallSite) __handle.get()).getTarget().invokeExact(instance, object);
      } catch (Throwable $ex) {
        throw Linkage.pass($ex);
      }
    }

    private static MethodType get_MethodType() {
      Class<?>[] $ptypes = new Class<?>[] {DynamicAnimation$15.class, Object.class};
      return MethodType.methodType(Float.class, $ptypes);
    }

    private static MethodHandle get() {
      Linkage __handle;
      if ((__handle = Linkage.cells.get(4)) == null) {
        try {
          __handle = Linkage.keep(4, MethodHandles.lookup().in(DynamicAnimation$15.class).findSpecial(DynamicAnimation$15.class, "$$robo$$com_android_internal_dynamicanimation_animation_DynamicAnimation_15$get", get_MethodHandleType(), DynamicAnimation$15.class), null);
        } catch (ReflectiveOperationException $ex) {
          __handle = Linkage.keep(4, null, Linkage.failure($ex));
        } catch (LinkageError $cause) {
          __handle = Linkage.keep(4, null, $cause);
        }
      }
      return (MethodHandle) __handle.get();
    }

    private static MethodType get_MethodHandleType() {
      Class<?>[] $ptypes = new Class<?>[] {Object.class};
      return MethodType.methodType(Float.class, $ptypes);
    }

    /**
     * Cell 5 holds the "setValue" site; cell 6 holds its default target.
     */
    static void setValue(DynamicAnimation$15 instance, Object object, float value) {
      Linkage __handle;
      if ((__handle = Linkage.cells.get(5)) == null) {
        try {
          __handle = Linkage.keep(5, Linkage.site(bootstrap(), MethodHandles.lookup().in(DynamicAnimation$15.class), "setValue", setValue_MethodType(), setValue(), 0), null);
        } catch (LinkageError __error_ex) {
          __handle = Linkage.keep(5, null, __error_ex);
        }
      }
      try {
        ((CallSite) __handle.get()).getTarget().invokeExact(instance, object, value);
      } catch (Throwable $ex) {
        throw Linkage.pass($ex);
      }
    }

    private static MethodType setValue_MethodType() {
      Class<?>[] $ptypes = new Class<?>[] {DynamicAnimation$15.class, Object.class, float.class};
      return MethodType.methodType(void.class, $ptypes);
    }

    private static MethodHandle setValue() {
      Linkage __handle;
      if ((__handle = Linkage.cells.get(6)) == null) {
        try {
          __handle = Linkage.keep(6, MethodHandles.lookup().in(DynamicAnimation$15.class).findSpecial(DynamicAnimation$15.class, "$$robo$$com_android_internal_dynamicanimation_animation_DynamicAnimation_15$setValue", setValue_MethodHandleType(), DynamicAnimation$15.class), null);
        } catch (ReflectiveOperationException $ex) {
          __handle = Linkage.keep(6, null, Linkage.failure($ex));
        } catch (LinkageError $cause) {
          __handle = Linkage.keep(6, null, $cause);
        }
      }
      return (MethodHandle) __handle.get();
    }

    private static MethodType setValue_MethodHandleType() {
      Class<?>[] $ptypes = new Class<?>[] {Object.class, float.class};
      return MethodType.methodType(void.class, $ptypes);
    }

    /**
     * Cell 7 holds the "initializing" site, linked through bootstrapInit with only lookup, name
     * and type, so no default target is passed; its result becomes __robo_data__.
     */
    static Object init(DynamicAnimation$15 instance) {
      Linkage __handle;
      if ((__handle = Linkage.cells.get(7)) == null) {
        try {
          __handle = Linkage.keep(7, Linkage.site(bootstrap_init(), MethodHandles.lookup().in(DynamicAnimation$15.class), "initializing", init_MethodType()), null);
        } catch (LinkageError __error_ex) {
          __handle = Linkage.keep(7, null, __error_ex);
        }
      }
      try {
        return (Object) ((CallSite) __handle.get()).getTarget().invokeExact(instance);
      } catch (Throwable $ex) {
        throw Linkage.pass($ex);
      }
    }

    /**
     * Cell 8 caches the bootstrapInit handle, whose three parameters match the arguments that init
     * passes to site.
     */
    private static MethodHandle bootstrap_init() {
      Linkage __handle;
      if ((__handle = Linkage.cells.get(8)) == null) {
        try {
          __handle = Linkage.keep(8, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", bootstrap_init_MethodType()), null);
        } catch (ReflectiveOperationException $ex) {
          __handle = Linkage.keep(8, null, Linkage.failure($ex));
        } catch (LinkageError $cause) {
          __handle = Linkage.keep(8, null, $cause);
        }
      }
      return (MethodHandle) __handle.get();
    }

    private static MethodType bootstrap_init_MethodType() {
      Class<?>[] $ptypes = new Class<?>[] {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, $ptypes);
    }

    private static MethodType init_MethodType() {
      Class<?>[] $ptypes = new Class<?>[] {DynamicAnimation$15.class};
      return MethodType.methodType(Object.class, $ptypes);
    }
  }

  // Holds either a linked value or the error that linking raised, one cell per site.
  private static final class Linkage {
    /**
     * Slots 0 to 8, one per cached site or handle; they are static, so all instances share them,
     * and each index must keep a single meaning.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(9);

    final Object value;

    final LinkageError error;

    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    /**
     * compareAndSet stores only into an empty slot, and the read after it returns whichever
     * Linkage won. If two threads link cell 3 at once, both use the first one stored and the other
     * result is dropped.
     */
    static Linkage keep(int cell, Object value, LinkageError error) {
      cells.compareAndSet(cell, null, new Linkage(value, error));
      return cells.get(cell);
    }

    /**
     * A stored error is thrown again on every use, so a failed link fails each later call the same
     * way.
     */
    Object get() {
      if (this.error != null) {
        throw this.error;
      }
      return this.value;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException pass(Throwable $ex) throws T {
      throw (T) $ex;
    }

    /**
     * Calls the bootstrap with the static arguments, where index 2 is the expected MethodType, and
     * accepts only a CallSite whose target has exactly that type. For example, init passes
     * (lookup, "initializing", init_MethodType()), so the target must be
     * (DynamicAnimation$15)Object. Errors pass through, and any other throwable is wrapped in
     * BootstrapMethodError.
     */
    static Object site(MethodHandle $__bsm, Object... $__static_args) {
      try {
        Object $__cs = $__bsm.invokeWithArguments($__static_args);
        if (!($__cs instanceof CallSite)) {
          throw new ClassCastException();
        }
        if (!(((CallSite) $__cs).getTarget().type().equals($__static_args[2]))) {
          throw new WrongMethodTypeException();
        }
        return $__cs;
      } catch (Error $__e) {
         throw $__e;
      } catch (Throwable $ex) {
         throw new BootstrapMethodError($ex);
      }
    }

    /**
     * Requires a bootstrap with at least two parameters and a Lookup first, then passes its result
     * through an identity handle for the class in argument 2.
     */
    static Object constant(MethodHandle $__bsm, Object... $__static_args) {
      try {
        if ($__bsm.type().parameterCount() < 2 || $__bsm.type().parameterType(0)!=MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class<?>) $__static_args[2]).invoke($__bsm.invokeWithArguments($__static_args));
      } catch (Error $__e) {
         throw $__e;
      } catch (Throwable $ex) {
         throw new BootstrapMethodError($ex);
      }
    }

    /**
     * Turns a reflective failure into a LinkageError. A cause that is already a LinkageError is
     * returned as is; otherwise the error type follows the exception kind, defaulting to
     * IncompatibleClassChangeError. For example, a NoSuchMethodException with no cause becomes a
     * NoSuchMethodError whose cause is that exception.
     */
    static LinkageError failure(ReflectiveOperationException $sourceException) {
      if ($sourceException.getCause() instanceof LinkageError) {
        return (LinkageError) $sourceException.getCause();
      }
      LinkageError error = new IncompatibleClassChangeError($sourceException.getMessage());
      if ($sourceException instanceof IllegalAccessException) {
        error = new IllegalAccessError($sourceException.getMessage());
      }
      if ($sourceException instanceof NoSuchMethodException) {
        error = new NoSuchMethodError($sourceException.getMessage());
      }
      if ($sourceException instanceof NoSuchFieldException) {
        error = new NoSuchFieldError($sourceException.getMessage());
      }
      error.initCause(($sourceException.getCause()==null)?$sourceException:$sourceException.getCause());
      return error;
    }
  }
}
