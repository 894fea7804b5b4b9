/*
 * Makes a View's horizontal translation animatable: setValue writes it with setTranslationX, and
 * get reads it back boxed as a Float. The public setValue, get and String constructor do not do
 * this work themselves. Each calls a static link method that builds a CallSite through
 * Robolectric's InvokeDynamicSupport bootstrap, aimed at one of the private $$robo$$ methods. Call
 * sites and handles sit in Linkage's nine-slot table, which all instances share, so each slot is
 * linked once and then reused.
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

public class DynamicAnimation$1 extends DynamicAnimation.ViewProperty implements ShadowedObject {
    /**
     * Holds the value returned by linkInit; it stays null until $$robo$init runs, and
     * $$robo$getData returns it unchanged.
     */
    public Object __robo_data__;

    /**
     * Target of the setValue call site. setValueHandle binds this private method by name and
     * signature, so renaming it or changing its parameters makes linking fail with the
     * NoSuchMethodError built by failure.
     */
    private final void $$robo$$com_android_internal_dynamicanimation_animation_DynamicAnimation_1$setValue(View object, float value) {
        object.setTranslationX(value);
    }

    /**
     * Target of the get call site; the float from getTranslationX is autoboxed, so the Float
     * return type must stay in step with getTargetType and getType.
     */
    private final Float $$robo$$com_android_internal_dynamicanimation_animation_DynamicAnimation_1$get(View object) {
        return object.getTranslationX();
    }

    private void $$robo$$com_android_internal_dynamicanimation_animation_DynamicAnimation_1$__constructor__(String name) {
    }

    private void __constructor__(String name) {
    {
        $$robo$$com_android_internal_dynamicanimation_animation_DynamicAnimation_1$__constructor__(name);
    }
    }

    /**
     * Order matters: super(name) first, then $$robo$init so __robo_data__ is set, and only then
     * the linked constructor body through linkConstructor.
     */
    DynamicAnimation$1(String name) {
        super(name);
        $$robo$init();
        linkConstructor(this, name);
    }

    /**
     * Forwards to linkSetValue; the first call on any instance links slot 3, and later calls reuse
     * that site.
     */
    @Override // com.android.internal.dynamicanimation.animation.DynamicAnimation.ViewProperty
    public void setValue(View view, float value){
        linkSetValue(this, view, value);
    }

    @Override
    public Float get(View view){
        return linkGet(this, view);
    }

    /**
     * Runs only $$robo$init: no name is passed on and linkConstructor is not called.
     */
    public DynamicAnimation$1() {
        $$robo$init();
    }

    @Override
    protected void $$robo$init() {
        // The null check keeps the first non-null value from linkInit; if linkInit returns null, a
        // later call runs it again.
        if (__robo_data__ == null) {
            __robo_data__ = linkInit(this);
        }
    }

    @Override
    public Object $$robo$getData() {
        return __robo_data__;
    }

    // Caches call sites and method handles, or the error from linking them, on first use.
    private static final class Linkage {

        /**
         * Slots by index: 0 constructor site, 1 bootstrap handle, 2 constructor target, 3 setValue
         * site, 4 setValue target, 5 get site, 6 get target, 7 init site, 8 bootstrapInit handle.
         */
        static final AtomicReferenceArray<Linkage> cells =
                new AtomicReferenceArray<Linkage>(9);

        final Object value;

        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Only the first store into slot i wins. If another thread filled the slot first, its
         * Linkage is returned and the new one is dropped, so all callers share one site or one
         * cached error.
         */
        static Linkage keep(int i, Object value, LinkageError error) {
            cells.compareAndSet(i, null, new Linkage(value, error));
            return cells.get(i);
        }

        /**
         * Rethrows the cached LinkageError on every call, so a slot that failed once is never
         * linked again.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Expects args as lookup, name, MethodType, then any extra bootstrap arguments. Errors
         * pass through unchanged; any other Throwable from the bootstrap is wrapped in
         * BootstrapMethodError.
         */
        static Object site(MethodHandle bsm, Object ... args) {
            try {
                Object site = bsm.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // args[2] is the requested MethodType; the invokeExact calls in the link methods
                // need the target to have exactly this type.
                if (!(((CallSite)site).getTarget().type().equals(args[2]))) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bsm, Object ... args) {
            try {
                if (bsm.type().parameterCount() < 2 || bsm.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)(args[2])).invoke(
                    bsm.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a lookup failure to a LinkageError. If the cause is already a LinkageError, it is
         * returned as is. Otherwise IllegalAccessException becomes IllegalAccessError,
         * NoSuchMethodException becomes NoSuchMethodError, NoSuchFieldException becomes
         * NoSuchFieldError, and anything else becomes IncompatibleClassChangeError. Example: a
         * NoSuchMethodException with no cause becomes a NoSuchMethodError with the same message,
         * whose cause is that exception.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError)e.getCause();
            }
            LinkageError le = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                le = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                le = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                le = new NoSuchFieldError(e.getMessage());
            }
            le.initCause(e.getCause() == null ? e : e.getCause());
            return le;
        }

        /**
         * Rethrows t unchanged, checked or not. The RuntimeException return type lets callers
         * write throw Linkage.pass(t), so the compiler sees the path end, although the method
         * never returns.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T)t;
        }
    }

  /**
   * Links slot 0 on first use with the name __constructor__, constructorType and the target from
   * constructorHandle; a LinkageError from any of these steps is cached in slot 0 in place of the
   * site.
   */
  private static void linkConstructor(
      DynamicAnimation$1 receiver, String name) {
    Linkage site = null;
    site = Linkage.cells.get(0);
    if (site == null) {
      try {
        site = Linkage.keep(0, Linkage.site(bootstrapHandle(),
            MethodHandles.lookup(), "__constructor__", constructorType(),
            constructorHandle(), 0), null);
      } catch (LinkageError e) {
        site = Linkage.keep(0, null, e);
      }
    }
    // invokeExact matches constructorType because receiver and name have exactly the declared
    // types and there is no result; whatever the target throws propagates through pass.
    try {
      ((CallSite)site.get()).getTarget().invokeExact(receiver, name);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    }
  }

  /**
   * Slots 0, 3 and 5 share this handle, which is looked up once and cached, or its failure cached,
   * in slot 1.
   */
  private static MethodHandle bootstrapHandle() {
    Linkage outer = null;
    outer = Linkage.cells.get(1);
    if (outer == null) {
      try {
        outer = Linkage.keep(1, MethodHandles.lookup().findStatic(
            InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
      } catch (ReflectiveOperationException f) {
        outer = Linkage.keep(1, null, Linkage.failure(f));
      } catch (LinkageError e) {
        outer = Linkage.keep(1, null, e);
      }
    }
    return (MethodHandle)outer.get();
  }

  /**
   * Must match bootstrap's signature; the arguments given to Linkage.site line up with it: lookup,
   * name, site type, target handle and an int.
   */
  private static MethodType bootstrapType() {
    Class<?>[] params = {MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, int.class};
    return MethodType.methodType(CallSite.class, params);
  }

  private static MethodType constructorType() {
    Class<?>[] params = {DynamicAnimation$1.class, String.class};
    return MethodType.methodType(void.class, params);
  }

  /**
   * findSpecial with this class as caller binds the private method without virtual dispatch and
   * prepends the receiver. So the (String)void target becomes (DynamicAnimation$1,String)void,
   * which equals constructorType.
   */
  private static MethodHandle constructorHandle() {
    Linkage outer = null;
    outer = Linkage.cells.get(2);
    if (outer == null) {
      try {
        outer = Linkage.keep(2, MethodHandles.lookup().findSpecial(
            DynamicAnimation$1.class, "$$robo$$com_android_internal_dynamicanimation_animation_DynamicAnimation_1$__constructor__", constructorTargetType(),
            DynamicAnimation$1.class), null);
      } catch (ReflectiveOperationException f) {
        outer = Linkage.keep(2, null, Linkage.failure(f));
      } catch (LinkageError e) {
        outer = Linkage.keep(2, null, e);
      }
    }
    return (MethodHandle)outer.get();
  }

  private static MethodType constructorTargetType() {
    Class<?>[] params = {String.class};
    return MethodType.methodType(void.class, params);
  }

  /**
   * Same pattern as linkConstructor, on slot 3 with the target from slot 4. Type check:
   * setValueTargetType (View,float)void plus the receiver gives
   * (DynamicAnimation$1,View,float)void, which equals setValueType.
   */
  private static void linkSetValue(DynamicAnimation$1 receiver,
      View view, float value) {
    Linkage site = null;
    site = Linkage.cells.get(3);
    if (site == null) {
      try {
        site = Linkage.keep(3, Linkage.site(bootstrapHandle(),
            MethodHandles.lookup(), "setValue", setValueType(),
            setValueHandle(), 0), null);
      } catch (LinkageError e) {
        site = Linkage.keep(3, null, e);
      }
    }
    try {
      ((CallSite)site.get()).getTarget().invokeExact(receiver, view, value);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    }
  }

  private static MethodType setValueType() {
    Class<?>[] params = {DynamicAnimation$1.class, View.class, float.class};
    return MethodType.methodType(void.class, params);
  }

  private static MethodHandle setValueHandle() {
    Linkage outer = null;
    outer = Linkage.cells.get(4);
    if (outer == null) {
      try {
        outer = Linkage.keep(4, MethodHandles.lookup().findSpecial(
            DynamicAnimation$1.class, "$$robo$$com_android_internal_dynamicanimation_animation_DynamicAnimation_1$setValue", setValueTargetType(),
            DynamicAnimation$1.class), null);
      } catch (ReflectiveOperationException f) {
        outer = Linkage.keep(4, null, Linkage.failure(f));
      } catch (LinkageError e) {
        outer = Linkage.keep(4, null, e);
      }
    }
    return (MethodHandle)outer.get();
  }

  private static MethodType setValueTargetType() {
    Class<?>[] params = {View.class, float.class};
    return MethodType.methodType(void.class, params);
  }

  private static Float linkGet(DynamicAnimation$1 receiver,
      View view) {
    Linkage site = null;
    site = Linkage.cells.get(5);
    if (site == null) {
      try {
        site = Linkage.keep(5, Linkage.site(bootstrapHandle(),
            MethodHandles.lookup(), "get", getType(), getHandle(), 0), null);
      } catch (LinkageError e) {
        site = Linkage.keep(5, null, e);
      }
    }
    try {
      // The (Float) cast gives invokeExact a Float return type to match getType; without it the
      // call type would differ and invokeExact would throw WrongMethodTypeException.
      return (Float)((CallSite)site.get()).getTarget().invokeExact(receiver, view);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    }
  }

  private static MethodType getType() {
    Class<?>[] params = {DynamicAnimation$1.class, View.class};
    return MethodType.methodType(Float.class, params);
  }

  private static MethodHandle getHandle() {
    Linkage outer = null;
    outer = Linkage.cells.get(6);
    if (outer == null) {
      try {
        outer = Linkage.keep(6, MethodHandles.lookup().findSpecial(
            DynamicAnimation$1.class, "$$robo$$com_android_internal_dynamicanimation_animation_DynamicAnimation_1$get", getTargetType(),
            DynamicAnimation$1.class), null);
      } catch (ReflectiveOperationException f) {
        outer = Linkage.keep(6, null, Linkage.failure(f));
      } catch (LinkageError e) {
        outer = Linkage.keep(6, null, e);
      }
    }
    return (MethodHandle)outer.get();
  }

  private static MethodType getTargetType() {
    Class<?>[] params = {View.class};
    return MethodType.methodType(Float.class, params);
  }

  /**
   * bootstrapInit takes only lookup, name and type, so no target handle or int is passed; site
   * still checks the result against initType in args[2].
   */
  private static Object linkInit(DynamicAnimation$1 receiver) {
    Linkage site = null;
    site = Linkage.cells.get(7);
    if (site == null) {
      try {
        site = Linkage.keep(7, Linkage.site(bootstrapInitHandle(),
            MethodHandles.lookup(), "initializing", initType()), null);
      } catch (LinkageError e) {
        site = Linkage.keep(7, null, e);
      }
    }
    try {
      return (Object)((CallSite)site.get()).getTarget().invokeExact(receiver);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    }
  }

  /**
   * Caches the InvokeDynamicSupport.bootstrapInit handle, or its failure, in slot 8.
   */
  private static MethodHandle bootstrapInitHandle() {
    Linkage outer = null;
    outer = Linkage.cells.get(8);
    if (outer == null) {
      try {
        outer = Linkage.keep(8, MethodHandles.lookup().findStatic(
            InvokeDynamicSupport.class, "bootstrapInit", bootstrapInitType()), null);
      } catch (ReflectiveOperationException f) {
        outer = Linkage.keep(8, null, Linkage.failure(f));
      } catch (LinkageError e) {
        outer = Linkage.keep(8, null, e);
      }
    }
    return (MethodHandle)outer.get();
  }

  private static MethodType bootstrapInitType() {
    Class<?>[] params = {MethodHandles.Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(CallSite.class, params);
  }

  private static MethodType initType() {
    Class<?>[] params = {DynamicAnimation$1.class};
    return MethodType.methodType(Object.class, params);
  }
}
