/*
 * Supplies the Parcelable.Creator for IInputMethod.StartInputParams, where the constructor,
 * createFromParcel and newArray all reach their bodies through CallSites that are linked on first
 * use. A static invoke helper builds each site by calling a bootstrap from InvokeDynamicSupport
 * with a findSpecial handle to a private $$robo$$ method, then runs the site's target with
 * invokeExact. The nested Linkage class keeps one resolved site, handle or error per slot of a
 * static nine-cell array, which all instances share. The constructor fills __robo_data__ through
 * the initializing site before it runs the constructor site.
 */
package com.android.internal.inputmethod;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class IInputMethod$StartInputParams$1
    implements Parcelable.Creator<IInputMethod.StartInputParams>, ShadowedObject
{

  @Override
  public IInputMethod.StartInputParams createFromParcel(final Parcel source) {
    // Goes through cells 3 and 4; the parcel is passed to the site's target without any check
    // here.
    return invokeCreateFromParcel(this, source);
  }

  private final IInputMethod.StartInputParams $$robo$$com_android_internal_inputmethod_IInputMethod_StartInputParams_1$createFromParcel(final Parcel _aidl_source) {
    // Creates a blank StartInputParams and fills it with readFromParcel; any exception from that
    // read reaches the caller unchanged through invokeExact and Linkage.pass.
    final IInputMethod.StartInputParams _aidl_out = new IInputMethod.StartInputParams();
    _aidl_out.readFromParcel(_aidl_source);
    return _aidl_out;
  }

  @Override
  public IInputMethod.StartInputParams[] newArray(final int _aidl_size) {
    return invokeNewArray(this, _aidl_size);
  }

  private final IInputMethod.StartInputParams[] $$robo$$com_android_internal_inputmethod_IInputMethod_StartInputParams_1$newArray(final int _aidl_size) {
    // The array length equals _aidl_size and every slot starts null, e.g. 2 gives two nulls; a
    // negative size throws NegativeArraySizeException.
    return new IInputMethod.StartInputParams[_aidl_size];
  }

  private void __constructor__() {
    $$robo$$com_android_internal_inputmethod_IInputMethod_StartInputParams_1$__constructor__();
  }


      /**
       * Holds the object returned by the initializing call site; it stays null until $$robo$init
       * runs.
       */
      public Object __robo_data__;
      private void $$robo$$com_android_internal_inputmethod_IInputMethod_StartInputParams_1$__constructor__() {
      }protected void $$robo$init() {
      if (__robo_data__ == null) {
    __robo_data__ = invokeInitializing(this);
  }
    }

  public Object $$robo$getData() {
        return __robo_data__;
      }
  IInputMethod$StartInputParams$1() {
        // $$robo$init must come first so that __robo_data__ is set before the constructor site's
        // target runs.
        $$robo$init();
        invokeConstructor(this);
      }
      // Caches each resolved call site or method handle, or the linkage error raised while resolving it.
      private static final class Linkage {
      /**
       * The length 9 matches the highest slot index used, 8 for the bootstrapInit handle; cells at
       * even indices 2, 4 and 6 hold handles that feed the sites in cells 0, 3 and 5.
       */
      static final  java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells = new java.util.concurrent.atomic.AtomicReferenceArray<>(9);
      final Object value;
      final LinkageError error;
      Linkage(Object value, LinkageError error) {
        this.value = value;
        this.error = error;
      }
      static Linkage keep(int cell, Object value, LinkageError error) {
        // Reading the cell again after compareAndSet returns whichever Linkage was stored first,
        // so concurrent resolvers all end up with one shared value or error.
        cells.compareAndSet(cell, null, new Linkage(value, error));
        return cells.get(cell);
      }
      Object get() {
        if (error != null) {
          throw error;
        }
        return value;
      }
      static Object linkSite(MethodHandle boot, Object... a) {
        try {
          Object made = boot.invokeWithArguments(a);

          // The bootstrap must yield a CallSite because the helpers cast the stored value to
          // CallSite before calling getTarget.
          if (!(made instanceof CallSite)) {
              throw new ClassCastException();
          }
          // The target type must equal the site type in a[2] exactly, e.g. (StartInputParams$1,
          // Parcel)StartInputParams for createFromParcel, or invokeExact in the helper would fail
          // on every call.
          if (!((CallSite) made).getTarget().type().equals(a[2])) {
              throw new java.lang.invoke.WrongMethodTypeException();
          }
          return made;
        } catch (Error ex) {
          throw ex;
        } catch (Throwable ex) {
          // Non-Error throwables become a BootstrapMethodError, a LinkageError, so the helpers
          // catch and store them; other Errors propagate without being stored.
          throw new java.lang.BootstrapMethodError(ex);
        }
      }
      static Object constant(MethodHandle boot, Object... a) {
        try {
          if (boot.type().parameterCount() < 2 || boot.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class) {
              throw new BootstrapMethodError();
          }
          return MethodHandles.identity((Class<?>)a[2]).invoke(boot.invokeWithArguments(a));
        } catch (Error ex) {
          throw ex;
        } catch (Throwable ex) {
          throw new BootstrapMethodError(ex);
        }
      }
      /**
       * Checks run in sequence and later matches replace earlier ones, so the result reflects the
       * most specific of IllegalAccessException, NoSuchMethodException or NoSuchFieldException,
       * and IncompatibleClassChangeError otherwise.
       */
      static LinkageError failure(ReflectiveOperationException ex) {
      if (ex.getCause() instanceof LinkageError) {
        return (LinkageError) ex.getCause();
      }
      LinkageError e = new IncompatibleClassChangeError(ex.getMessage());
      if (ex instanceof IllegalAccessException) {
        e = new IllegalAccessError(ex.getMessage());
      }
      if (ex instanceof NoSuchMethodException) {
        e = new NoSuchMethodError(ex.getMessage());
      }
      if (ex instanceof NoSuchFieldException) {
        e = new NoSuchFieldError(ex.getMessage());
      }
      // Attaches the reflective exception, or its own cause when it has one, so the stack trace
      // keeps the lookup failure.
      e.initCause(ex.getCause() == null ? ex : ex.getCause());
      return e;
  }
    /**
     * Lets the helpers rethrow checked throwables from invokeExact without declaring them, since
     * the generic cast is not checked at run time.
     */
    static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
          throw (T) t;
      }
    }
      private static void invokeConstructor(IInputMethod$StartInputParams$1 o0) {
        Linkage l = Linkage.cells.get(0);
        if (l == null) {
          try {
            // If handleBootstrap or handleConstructor throws a stored LinkageError while the
            // arguments are built, the catch below stores that same error in cell 0 as well.
            l = Linkage.keep(0, Linkage.linkSite(handleBootstrap(), MethodHandles.lookup(), "__constructor__", typeConstructor(), handleConstructor(), 0), null);
          } catch (LinkageError ex) {
                l = Linkage.keep(0, null, ex);
            }
        }
        try {
            ((CallSite) l.get()).getTarget().invokeExact(o0);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
      }
      private static MethodHandle handleBootstrap() {
        Linkage l = Linkage.cells.get(1);
        if (l == null) {
            try {
                // Looks up the static bootstrap method whose five-parameter type comes from
                // typeBootstrap; cell 1 is shared by the constructor, createFromParcel and
                // newArray sites.
                l = Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", typeBootstrap()), null);
            } catch (ReflectiveOperationException ex) {
                l = Linkage.keep(1, null, Linkage.failure(ex));
            } catch (LinkageError ex) {
                l = Linkage.keep(1, null, ex);
            }
        }
        return (MethodHandle) l.get();
      }
      private static MethodType typeBootstrap() {
        Class<?>[] p = {java.lang.invoke.MethodHandles.Lookup.class, java.lang.String.class, java.lang.invoke.MethodType.class, java.lang.invoke.MethodHandle.class, int.class };
    return MethodType.methodType(CallSite.class, p);
      }
      private static MethodType typeConstructor() {
        Class<?>[] p = { com.android.internal.inputmethod.IInputMethod$StartInputParams$1.class };        return MethodType.methodType(void.class, p);
      }
      private static MethodHandle handleConstructor() {
        Linkage l = Linkage.cells.get(2);
        if (l == null) {
            try {
                // The fourth argument names this class as the special caller, which lets the
                // lookup bind the private method non-virtually; the receiver becomes the handle's
                // first parameter, so its type matches typeConstructor.
                l = Linkage.keep(2, MethodHandles.lookup().findSpecial(com.android.internal.inputmethod.IInputMethod$StartInputParams$1.class, "$$robo$$com_android_internal_inputmethod_IInputMethod_StartInputParams_1$__constructor__", typeNoArgs(), com.android.internal.inputmethod.IInputMethod$StartInputParams$1.class), null);
            } catch (ReflectiveOperationException ex) {
                l = Linkage.keep(2, null, Linkage.failure(ex));
            } catch (LinkageError ex) {
                l = Linkage.keep(2, null, ex);
            }
        }
        return (MethodHandle) l.get();
      }
      private static MethodType typeNoArgs() {
        Class<?>[] p = {  };        return MethodType.methodType(void.class, p);
      }
      private static com.android.internal.inputmethod.IInputMethod.StartInputParams invokeCreateFromParcel(IInputMethod$StartInputParams$1 o0, Parcel a2) {
        Linkage l = Linkage.cells.get(3);
        if (l == null) {
          try {
            // Links the createFromParcel site the same way as the constructor site, with the
            // handle from cell 4 and the trailing int 0.
            l = Linkage.keep(3, Linkage.linkSite(handleBootstrap(), MethodHandles.lookup(), "createFromParcel", typeCreateFromParcelSite(), handleCreateFromParcel(), 0), null);
          } catch (LinkageError ex) {
                l = Linkage.keep(3, null, ex);
            }
        }
        try {
            // The cast to StartInputParams matches the site's return type, which invokeExact needs
            // in order to call the target.
            return (com.android.internal.inputmethod.IInputMethod.StartInputParams) ((CallSite) l.get()).getTarget().invokeExact(o0, a2);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
      }
      private static MethodType typeCreateFromParcelSite() {
        Class<?>[] p = { com.android.internal.inputmethod.IInputMethod$StartInputParams$1.class, android.os.Parcel.class };        return MethodType.methodType(com.android.internal.inputmethod.IInputMethod.StartInputParams.class, p);
      }
      private static MethodHandle handleCreateFromParcel()  {
        Linkage l = Linkage.cells.get(4);
        if (l == null) {
            try {
                l = Linkage.keep(4, MethodHandles.lookup().findSpecial(com.android.internal.inputmethod.IInputMethod$StartInputParams$1.class, "$$robo$$com_android_internal_inputmethod_IInputMethod_StartInputParams_1$createFromParcel", typeCreateFromParcel(), com.android.internal.inputmethod.IInputMethod$StartInputParams$1.class), null);
            } catch (ReflectiveOperationException ex) {
                l = Linkage.keep(4, null, Linkage.failure(ex));
            } catch (LinkageError ex) {
                l = Linkage.keep(4, null, ex);
            }
        }
        return (MethodHandle) l.get();
      }
      private static MethodType typeCreateFromParcel() {
        Class<?>[] p = { android.os.Parcel.class };        return MethodType.methodType(com.android.internal.inputmethod.IInputMethod.StartInputParams.class, p);
      }
      private static com.android.internal.inputmethod.IInputMethod.StartInputParams[] invokeNewArray(IInputMethod$StartInputParams$1 o0, int a2) {
        Linkage l = Linkage.cells.get(5);
        if (l == null) {
          try {
            // Once either a site or an error is stored in cell 5, every later newArray call uses
            // it.
            l = Linkage.keep(5, Linkage.linkSite(handleBootstrap(), MethodHandles.lookup(), "newArray", typeNewArraySite(), handleNewArray(), 0), null);
          } catch (LinkageError ex) {
                l = Linkage.keep(5, null, ex);
            }
        }
        try {
            return (com.android.internal.inputmethod.IInputMethod.StartInputParams[]) ((CallSite) l.get()).getTarget().invokeExact(o0, a2);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
      }
      private static MethodType typeNewArraySite() {
        Class<?>[] p = { com.android.internal.inputmethod.IInputMethod$StartInputParams$1.class, int.class };        return MethodType.methodType(com.android.internal.inputmethod.IInputMethod.StartInputParams[].class, p);
      }
      private static MethodHandle handleNewArray()  {
        Linkage l = Linkage.cells.get(6);
        if (l == null) {
            try {
                // The looked-up type (int)StartInputParams[] with the receiver added becomes the
                // site type from typeNewArraySite.
                l = Linkage.keep(6, MethodHandles.lookup().findSpecial(com.android.internal.inputmethod.IInputMethod$StartInputParams$1.class, "$$robo$$com_android_internal_inputmethod_IInputMethod_StartInputParams_1$newArray", typeNewArray(), com.android.internal.inputmethod.IInputMethod$StartInputParams$1.class), null);
            } catch (ReflectiveOperationException ex) {
                l = Linkage.keep(6, null, Linkage.failure(ex));
            } catch (LinkageError ex) {
                l = Linkage.keep(6, null, ex);
            }
        }
        return (MethodHandle) l.get();
      }
      private static MethodType typeNewArray() {
        Class<?>[] p = { int.class };        return MethodType.methodType(com.android.internal.inputmethod.IInputMethod.StartInputParams[].class, p);
      }
      private static Object invokeInitializing(IInputMethod$StartInputParams$1 o0) {
        Linkage l = Linkage.cells.get(7);
        if (l == null) {
          try {
            // Only three bootstrap arguments are passed here, matching typeBootstrapInit, so no
            // handle to a private method is involved.
            l = Linkage.keep(7, Linkage.linkSite(handleBootstrapInit(), MethodHandles.lookup(), "initializing", typeInitializingSite()), null);
          } catch (LinkageError ex) {
                l = Linkage.keep(7, null, ex);
            }
        }
        try {
            // Whatever the target returns, including null, is handed back to $$robo$init as the
            // value for __robo_data__.
            return (Object) ((CallSite) l.get()).getTarget().invokeExact(o0);
        } catch(Throwable t) {
            throw Linkage.pass(t);
        }
      }
      private static MethodHandle handleBootstrapInit()  {
        Linkage l = Linkage.cells.get(8);
        if (l == null) {
            try {
                l = Linkage.keep(8, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", typeBootstrapInit()), null);
            } catch (ReflectiveOperationException ex) {
                l = Linkage.keep(8, null, Linkage.failure(ex));
            } catch (LinkageError ex) {
                l = Linkage.keep(8, null, ex);
            }
        }
        return (MethodHandle) l.get();
      }
      private static MethodType typeBootstrapInit() {
        Class<?>[] p = {java.lang.invoke.MethodHandles.Lookup.class, java.lang.String.class, java.lang.invoke.MethodType.class };
    return MethodType.methodType(CallSite.class, p);
      }
      private static MethodType typeInitializingSite() {
        Class<?>[] p = { com.android.internal.inputmethod.IInputMethod$StartInputParams$1.class };        return MethodType.methodType(Object.class, p);
      }
  }
