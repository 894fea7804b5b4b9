/*
 * Animates a View's rotation: setValue passes the float to View.setRotation, and get returns
 * View.getRotation boxed as a Float. The name constructor and both overrides call static invoke
 * helpers, which link call sites through Robolectric's InvokeDynamicSupport.bootstrap to the
 * private bodies and then call their targets. Linkage keeps each resolved method handle, call site
 * or link error in a nine-slot array shared by every instance, so each slot is resolved once.
 * $$robo$init fills __robo_data__ through a separate initializing call site, and the name
 * constructor runs it before invoking the constructor body.
 */
package com.android.internal.dynamicanimation.animation;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class DynamicAnimation$6 extends DynamicAnimation.ViewProperty implements ShadowedObject {
  private void $$robo$$com_android_internal_dynamicanimation_animation_DynamicAnimation_6$__constructor__(java.lang.String str) /* constructor */{  }
  
  /**
   * Reached through setValueHandle's findSpecial lookup; get below is reached the same way through
   * getHandle, and its float result is boxed to Float on return.
   */
  private  final void $$robo$$com_android_internal_dynamicanimation_animation_DynamicAnimation_6$setValue(android.view.View object, float v) /* setValue */{    object.setRotation(v);   }
  private  final java.lang.Float $$robo$$com_android_internal_dynamicanimation_animation_DynamicAnimation_6$get(android.view.View object) /* get */{    return object.getRotation();  }
  
private void __constructor__(java.lang.String name) {
  $$robo$$com_android_internal_dynamicanimation_animation_DynamicAnimation_6$__constructor__(name);
}

  /**
   * The instance block runs once super(name) has returned, so the data object exists before the
   * constructor site is linked; name is passed on to the private body.
   */
  DynamicAnimation$6(String name) {
    super(name);
        {
        $$robo$init();
        invokeConstructor(this,  name); // call __constructor__(java.lang.String) 
      }
  }
  
  @Override
  public void setValue(android.view.View object, float v) {
    // What runs is the target picked by the bootstrap; exceptions from the target propagate
    // unchanged via Linkage.pass.
    invokeSetValue(this,  object, v); // call setValue(android.view.View,float) 
  }
  
  @Override
  public java.lang.Float get(android.view.View object) {
    return invokeGet(this,  object); // call get(android.view.View) 
  }
  
  /**
   * Only initializes __robo_data__; the constructor call site is not used here.
   */
  public DynamicAnimation$6() {
    $$robo$init();
  }
  
  @Override
  protected void $$robo$init() {
    // If data is already present, a second call leaves it in place instead of fetching another
    // object.
    if (__robo_data__ == null) __robo_data__ = invokeInitializing(this);
  }
  
    @Override
    public Object $$robo$getData() {
        return __robo_data__;
    }
    /**
     * Result of the initializing call site for this instance, exposed by $$robo$getData for
     * ShadowedObject.
     */
    public Object __robo_data__;
private static final class Linkage {
    /**
     * Slot map: 0 constructor site, 1 bootstrap, 2 constructor body, 3 setValue site, 4 setValue
     * body, 5 get site, 6 get body, 7 initializing site, 8 bootstrapInit.
     */
    static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells = new java.util.concurrent.atomic.AtomicReferenceArray<>(9);

    final Object value;
    final LinkageError error;

    Linkage(Object _value, LinkageError _error) {
        this.value = _value;
        this.error = _error;
    }

    static Linkage keep(int i, Object value, LinkageError error) {
        // Only the first non-null store sticks; racing threads all return whatever the slot holds
        // afterwards, so they agree on one value or one error.
        cells.compareAndSet(i, null, new Linkage(value, error));
        return cells.get(i);
    }

    Object get() {
        // A cached failure is thrown on every use; linking is never attempted again for that slot.
        if (this.error != null) {
            throw this.error;
        }
        return value;
    }

    /**
     * Invokes the bootstrap with (lookup, name, site type, body handle, 0). It checks for a
     * CallSite whose target type equals args[2], e.g. (DynamicAnimation$6,View)Float for get. A
     * failed check is a RuntimeException thrown inside the try, so it is wrapped in
     * BootstrapMethodError, while Errors are rethrown as they are.
     */
    static Object site(java.lang.invoke.MethodHandle bsm, Object... args) {
        try {
            Object result = bsm.invokeWithArguments(args);
            if (!(result instanceof java.lang.invoke.CallSite)) {
                throw new ClassCastException();
            }
            if (!((java.lang.invoke.CallSite) result).getTarget().type().equals(args[2])) {
                throw new java.lang.invoke.WrongMethodTypeException();
            }
            return result;
        } catch (Error e) {
            throw e;
        } catch (Throwable t) {
            throw new BootstrapMethodError(t);
        }
    }

    /**
     * Requires at least two bootstrap parameters with Lookup first, then casts the result to the
     * Class in args[2] via an identity handle; any non-Error failure is wrapped in
     * BootstrapMethodError.
     */
    static Object constant(java.lang.invoke.MethodHandle bsm, Object... args) {
        try {
            if (bsm.type().parameterCount() < 2 || bsm.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class) {
                throw new BootstrapMethodError();
            }
            return java.lang.invoke.MethodHandles.identity((Class<?>) args[2]).invoke(bsm.invokeWithArguments(args));
        } catch (Error e) {
            throw e;
        } catch (Throwable t) {
            throw new BootstrapMethodError(t);
        }
    }

    /**
     * Example: an IllegalAccessException with no cause becomes an IllegalAccessError with its
     * message, with the exception as cause; a LinkageError cause is returned directly.
     */
    static LinkageError failure(ReflectiveOperationException e) {
        if (e.getCause() instanceof LinkageError) {
            return (LinkageError) e.getCause();
        }

        LinkageError t = new IncompatibleClassChangeError(e.getMessage());

        if (e instanceof IllegalAccessException) {
            t = new IllegalAccessError(e.getMessage());
        }
        if (e instanceof NoSuchMethodException) {
            t = new NoSuchMethodError(e.getMessage());
        }
        if (e instanceof NoSuchFieldException) {
            t = new NoSuchFieldError(e.getMessage());
        }

        t.initCause(e.getCause() != null ? e.getCause() : e);
        return t;
    }

    /**
     * Because the cast to T is erased, the throwable leaves untouched whether checked or not; the
     * throw at call sites exists only to satisfy the compiler.
     */
    static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
        throw (T) e;
    }
}

/**
 * Slot 0; any LinkageError, including a cached one rethrown by constructorHandle, is stored so
 * every later construction fails alike.
 */
private static void invokeConstructor(DynamicAnimation$6 instance,java.lang.String name){Linkage cell=Linkage.cells.get(0);if (cell==null)try{Object linkage=Linkage.site(bootstrapHandle(),java.lang.invoke.MethodHandles.lookup(),"__constructor__",constructorSiteType(),constructorHandle(),0);cell=Linkage.keep(0,linkage,null);}catch(LinkageError t){cell=Linkage.keep(0,null,t);}try{((java.lang.invoke.CallSite)cell.get()).getTarget().invokeExact(instance , name);}catch (Throwable t){throw Linkage.<RuntimeException>pass(t);}}
/**
 * Slot 1; the constructor, setValue and get sites share this bootstrap.
 */
private static java.lang.invoke.MethodHandle bootstrapHandle(){Linkage cell=Linkage.cells.get(1);if (cell==null)try{cell=Linkage.keep(1,java.lang.invoke.MethodHandles.lookup().findStatic(InvokeDynamicSupport.class,"bootstrap",bootstrapType()),null);}catch(java.lang.ReflectiveOperationException e){cell=Linkage.keep(1,null,Linkage.failure(e));}catch(LinkageError t){cell=Linkage.keep(1,null,t);}return (java.lang.invoke.MethodHandle)cell.get();}
/**
 * Mirrors Linkage.site's argument list: Lookup, String, MethodType, MethodHandle, int, returning
 * CallSite.
 */
private static java.lang.invoke.MethodType bootstrapType(){Class<?>[] types={java.lang.invoke.MethodHandles.Lookup.class,java.lang.String.class,java.lang.invoke.MethodType.class,java.lang.invoke.MethodHandle.class,int.class};return java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class,types);}
private static java.lang.invoke.MethodType constructorSiteType(){Class<?> types[]={DynamicAnimation$6.class,java.lang.String.class};return java.lang.invoke.MethodType.methodType(void.class,types);}
/**
 * The findSpecial handle takes the receiver as its first parameter, giving
 * (DynamicAnimation$6,String)void, equal to constructorSiteType.
 */
private static java.lang.invoke.MethodHandle constructorHandle(){Linkage cell=Linkage.cells.get(2);if (cell==null)try{cell=Linkage.keep(2,java.lang.invoke.MethodHandles.lookup().findSpecial(DynamicAnimation$6.class,"$$robo$$com_android_internal_dynamicanimation_animation_DynamicAnimation_6$__constructor__",roboConstructorType(),DynamicAnimation$6.class),null);}catch(java.lang.ReflectiveOperationException e){cell=Linkage.keep(2,null,Linkage.failure(e));}catch(LinkageError t){cell=Linkage.keep(2,null,t);}return (java.lang.invoke.MethodHandle)cell.get();}
private static java.lang.invoke.MethodType roboConstructorType(){Class<?>[] types={java.lang.String.class};return java.lang.invoke.MethodType.methodType(void.class,types);}
/**
 * Slots 3 and 4, linked the same way as the constructor.
 */
private static void invokeSetValue(DynamicAnimation$6 instance,android.view.View object,float v){Linkage cell=Linkage.cells.get(3);if (cell==null)try{Object linkage=Linkage.site(bootstrapHandle(),java.lang.invoke.MethodHandles.lookup(),"setValue",setValueSiteType(),setValueHandle(),0);cell=Linkage.keep(3,linkage,null);}catch(LinkageError t){cell=Linkage.keep(3,null,t);}try{((java.lang.invoke.CallSite)cell.get()).getTarget().invokeExact(instance , object, v);}catch (Throwable t){throw Linkage.<RuntimeException>pass(t);}}
private static java.lang.invoke.MethodType setValueSiteType(){Class<?> types[]={DynamicAnimation$6.class,android.view.View.class,float.class};return java.lang.invoke.MethodType.methodType(void.class,types);}
private static java.lang.invoke.MethodHandle setValueHandle(){Linkage cell=Linkage.cells.get(4);if (cell==null)try{cell=Linkage.keep(4,java.lang.invoke.MethodHandles.lookup().findSpecial(DynamicAnimation$6.class,"$$robo$$com_android_internal_dynamicanimation_animation_DynamicAnimation_6$setValue",setValueType(),DynamicAnimation$6.class),null);}catch(java.lang.ReflectiveOperationException e){cell=Linkage.keep(4,null,Linkage.failure(e));}catch(LinkageError t){cell=Linkage.keep(4,null,t);}return (java.lang.invoke.MethodHandle)cell.get();}
private static java.lang.invoke.MethodType setValueType(){Class<?>[] types={android.view.View.class,float.class};return java.lang.invoke.MethodType.methodType(void.class,types);}
/**
 * Slots 5 and 6; the (Float) cast makes the invokeExact descriptor return Float, exactly the site
 * type.
 */
private static java.lang.Float invokeGet(DynamicAnimation$6 instance,android.view.View object){Linkage cell=Linkage.cells.get(5);if (cell==null)try{Object linkage=Linkage.site(bootstrapHandle(),java.lang.invoke.MethodHandles.lookup(),"get",getSiteType(),getHandle(),0);cell=Linkage.keep(5,linkage,null);}catch(LinkageError t){cell=Linkage.keep(5,null,t);}try{return(java.lang.Float)((java.lang.invoke.CallSite)cell.get()).getTarget().invokeExact(instance , object);}catch (Throwable t){throw Linkage.<RuntimeException>pass(t);}}
private static java.lang.invoke.MethodType getSiteType(){Class<?> types[]={DynamicAnimation$6.class,android.view.View.class};return java.lang.invoke.MethodType.methodType(java.lang.Float.class,types);}
private static java.lang.invoke.MethodHandle getHandle(){Linkage cell=Linkage.cells.get(6);if (cell==null)try{cell=Linkage.keep(6,java.lang.invoke.MethodHandles.lookup().findSpecial(DynamicAnimation$6.class,"$$robo$$com_android_internal_dynamicanimation_animation_DynamicAnimation_6$get",getType(),DynamicAnimation$6.class),null);}catch(java.lang.ReflectiveOperationException e){cell=Linkage.keep(6,null,Linkage.failure(e));}catch(LinkageError t){cell=Linkage.keep(6,null,t);}return (java.lang.invoke.MethodHandle)cell.get();}
private static java.lang.invoke.MethodType getType(){Class<?>[] types={android.view.View.class};return java.lang.invoke.MethodType.methodType(java.lang.Float.class,types);}
/**
 * bootstrapInit gets only lookup, name and type; slot 7 caches the site and slot 8 the bootstrap
 * handle.
 */
private static Object invokeInitializing(DynamicAnimation$6 instance){Linkage cell=Linkage.cells.get(7);if (cell==null)try{Object linkage=Linkage.site(bootstrapInitHandle(),java.lang.invoke.MethodHandles.lookup(),"initializing",initializingType());cell=Linkage.keep(7,linkage,null);}catch(LinkageError t){cell=Linkage.keep(7,null,t);}try{return(Object)((java.lang.invoke.CallSite)cell.get()).getTarget().invokeExact(instance);}catch (Throwable t){throw Linkage.<RuntimeException>pass(t);}}
private static java.lang.invoke.MethodHandle bootstrapInitHandle(){Linkage cell=Linkage.cells.get(8);if (cell==null)try{cell=Linkage.keep(8,java.lang.invoke.MethodHandles.lookup().findStatic(InvokeDynamicSupport.class,"bootstrapInit",bootstrapInitType()),null);}catch(java.lang.ReflectiveOperationException e){cell=Linkage.keep(8,null,Linkage.failure(e));}catch(LinkageError t){cell=Linkage.keep(8,null,t);}return (java.lang.invoke.MethodHandle)cell.get();}
private static java.lang.invoke.MethodType bootstrapInitType(){Class<?>[] types={java.lang.invoke.MethodHandles.Lookup.class, java.lang.String.class, java.lang.invoke.MethodType.class};return java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class,types);}
/**
 * (DynamicAnimation$6)Object, matching invokeExact(instance) under the (Object) cast.
 */
private static java.lang.invoke.MethodType initializingType(){Class<?>[] types={DynamicAnimation$6.class};return java.lang.invoke.MethodType.methodType(Object.class,types);}
}
