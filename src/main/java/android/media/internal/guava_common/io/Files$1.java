/*
 * Collects text lines into one list: each processLine call appends its line and returns true, and
 * getResult hands back that same list. Neither public method runs its body directly; each goes
 * through a dispatch method that links a java.lang.invoke call site once, caches it in the shared
 * Linkage table, and invokes its target. The constructor first fills __robo_data__, then links and
 * runs the constructor body, which is where the list is created. A linking failure is cached too
 * and rethrown on every later call.
 */
package android.media.internal.guava_common.io;

import android.media.internal.guava_common.collect.Lists;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.WrongMethodTypeException;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.ShadowedObject;

public class Files$1 implements LineProcessor<List<String>>, ShadowedObject {
  Files$1() {
    // Order matters: the data object exists before the constructor body is linked and run.
    $$robo$init();
    // Until this returns, result is still null; the list is assigned only by the body method whose
    // handle this call site is built from.
    linkConstructor();
  }

  /**
   * Holds every accepted line in the order processLine received it; getResult returns this very
   * list, so later processLine calls change a list a caller may already hold.
   */
  List<String> result;

  @Override
  public boolean processLine(String line) {
    // Runs through the call site in cell 3, built from the handle in cell 4, rather than calling
    // the body directly.
    return dispatchProcessLine(line);
  }

  @Override
  public List<String> getResult() {
    return dispatchGetResult();
  }

  private void $$robo$$android_media_internal_guava_common_io_Files_1$__constructor__() {
    // Each instance gets its own fresh list, so lines from separate instances never mix.
    result = Lists.newArrayList();
  }

  private final boolean $$robo$$android_media_internal_guava_common_io_Files_1$processLine(String line) {
    // Duplicates and empty lines are kept as separate entries.
    result.add(line);
    // Always true, so the line source is never told to stop early and every offered line ends up
    // in the list.
    return true;
  }

  private final List<String> $$robo$$android_media_internal_guava_common_io_Files_1$getResult() {
    // Returns the live list, not a copy; an instance fed two inputs returns the lines of both
    // together.
    return result;
  }

  private void __constructor__() {
    $$robo$$android_media_internal_guava_common_io_Files_1$__constructor__();
  }

  // ---- Robolectric instrumentation: data holder and dispatch ----

  public java.lang.Object $$robo$getData() {
    return __robo_data__;
  }

  public java.lang.Object __robo_data__;

  protected void $$robo$init() {
    // The null check makes a repeated call keep the first data object instead of building another.
    if (__robo_data__ == null) {
      __robo_data__ = initializeData();
    }
  }

  private void linkConstructor() {
    {
      // Cell 0 holds the constructor call site; the first construction builds it and every later
      // instance reuses it.
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
        try {
          // The bootstrap receives the lookup, the name, the expected type (Files$1)void, the
          // handle to the body, and 0; site then checks the target's type against that third
          // argument.
          linked = Linkage.keep(0, Linkage.site(indy_bootstrap_handle(), MethodHandles.lookup(), "__constructor__", indy_constructor_type(), indy_constructor_handle(), 0), null);
        } catch (java.lang.LinkageError linkageError) {
          // A failed link is stored as well, so every later construction rethrows the same error
          // instead of retrying.
          linked = Linkage.keep(0, null, linkageError);
        }
      }
      try {
        ((CallSite)linked.get()).getTarget().invokeExact(this);
      } catch (java.lang.Throwable throwable) {
        // pass rethrows the throwable unchanged, checked or not, so the body's own exceptions
        // reach the caller as they are.
        throw Linkage.pass(throwable);
      }
    }
  }

  private static java.lang.invoke.MethodHandle indy_bootstrap_handle() {
    // Cell 1 caches the handle to InvokeDynamicSupport.bootstrap, shared by the constructor,
    // processLine and getResult sites.
    Linkage linked = Linkage.cells.get(1);
    if (linked == null) {
      try {
        linked = Linkage.keep(1, MethodHandles.lookup().findStatic(org.robolectric.internal.bytecode.InvokeDynamicSupport.class, "bootstrap", indy_bootstrap_type()), null);
      } catch (java.lang.ReflectiveOperationException reflectiveOperationException) {
        // failure turns the reflective exception into a LinkageError so it fits the cell's error
        // slot.
        linked = Linkage.keep(1, null, Linkage.failure(reflectiveOperationException));
      } catch (java.lang.LinkageError linkageError) {
        linked = Linkage.keep(1, null, linkageError);
      }
    }
    return (java.lang.invoke.MethodHandle)linked.get();
  }

  private static java.lang.invoke.MethodType indy_bootstrap_type() {
    java.lang.Class[] parameterTypes = new java.lang.Class[] {java.lang.invoke.MethodHandles.Lookup.class, java.lang.String.class, java.lang.invoke.MethodType.class, java.lang.invoke.MethodHandle.class, int.class};
    java.lang.Class returnType = java.lang.invoke.CallSite.class;
    return java.lang.invoke.MethodType.methodType(returnType, parameterTypes);
  }

  private static java.lang.invoke.MethodType indy_constructor_type() {
    java.lang.Class[] parameterTypes = new java.lang.Class[] {android.media.internal.guava_common.io.Files$1.class};
    java.lang.Class returnType = void.class;
    return java.lang.invoke.MethodType.methodType(returnType, parameterTypes);
  }

  private static java.lang.invoke.MethodHandle indy_constructor_handle() {
    Linkage linked = Linkage.cells.get(2);
    if (linked == null) {
      try {
        // findSpecial with Files$1 as special caller gives a handle to the private body without
        // virtual dispatch and prepends the receiver, turning ()void into (Files$1)void, which
        // equals indy_constructor_type as site requires.
        linked = Linkage.keep(2, MethodHandles.lookup().findSpecial(android.media.internal.guava_common.io.Files$1.class, "$$robo$$android_media_internal_guava_common_io_Files_1$__constructor__", indy_void_type_type(), android.media.internal.guava_common.io.Files$1.class), null);
      } catch (java.lang.ReflectiveOperationException reflectiveOperationException) {
        linked = Linkage.keep(2, null, Linkage.failure(reflectiveOperationException));
      } catch (java.lang.LinkageError linkageError) {
        linked = Linkage.keep(2, null, linkageError);
      }
    }
    return (java.lang.invoke.MethodHandle)linked.get();
  }

  private static java.lang.invoke.MethodType indy_void_type_type() {
    java.lang.Class[] parameterTypes = new java.lang.Class[] {};
    java.lang.Class returnType = void.class;
    return java.lang.invoke.MethodType.methodType(returnType, parameterTypes);
  }

  private boolean dispatchProcessLine(java.lang.String line) {
    {
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
        try {
          linked = Linkage.keep(3, Linkage.site(indy_bootstrap_handle(), MethodHandles.lookup(), "processLine", indy_processLine_type(), indy_processLine_handle(), 0), null);
        } catch (java.lang.LinkageError linkageError) {
          linked = Linkage.keep(3, null, linkageError);
        }
      }
      try {
        // invokeExact demands an exact static call type; the (boolean) cast makes it
        // (Files$1,String)boolean, and without it the call would throw WrongMethodTypeException.
        return (boolean)((CallSite)linked.get()).getTarget().invokeExact(this, line);
      } catch (java.lang.Throwable throwable) {
        throw Linkage.pass(throwable);
      }
    }
  }

  private static java.lang.invoke.MethodType indy_processLine_type() {
    // Worked check: findSpecial turns (String)boolean from indy_boolean_type_type into
    // (Files$1,String)boolean, equal to this type.
    java.lang.Class[] parameterTypes = new java.lang.Class[] {android.media.internal.guava_common.io.Files$1.class, java.lang.String.class};
    java.lang.Class returnType = boolean.class;
    return java.lang.invoke.MethodType.methodType(returnType, parameterTypes);
  }

  private static java.lang.invoke.MethodHandle indy_processLine_handle() {
    Linkage linked = Linkage.cells.get(4);
    if (linked == null) {
      try {
        linked = Linkage.keep(4, MethodHandles.lookup().findSpecial(android.media.internal.guava_common.io.Files$1.class, "$$robo$$android_media_internal_guava_common_io_Files_1$processLine", indy_boolean_type_type(), android.media.internal.guava_common.io.Files$1.class), null);
      } catch (java.lang.ReflectiveOperationException reflectiveOperationException) {
        linked = Linkage.keep(4, null, Linkage.failure(reflectiveOperationException));
      } catch (java.lang.LinkageError linkageError) {
        linked = Linkage.keep(4, null, linkageError);
      }
    }
    return (java.lang.invoke.MethodHandle)linked.get();
  }

  private static java.lang.invoke.MethodType indy_boolean_type_type() {
    java.lang.Class[] parameterTypes = new java.lang.Class[] {java.lang.String.class};
    java.lang.Class returnType = boolean.class;
    return java.lang.invoke.MethodType.methodType(returnType, parameterTypes);
  }

  private java.util.List dispatchGetResult() {
    {
      Linkage linked = Linkage.cells.get(5);
      if (linked == null) {
        try {
          // Cells 5 and 6 serve getResult in the same way as cells 3 and 4 serve processLine.
          linked = Linkage.keep(5, Linkage.site(indy_bootstrap_handle(), MethodHandles.lookup(), "getResult", indy_getResult_type(), indy_getResult_handle(), 0), null);
        } catch (java.lang.LinkageError linkageError) {
          linked = Linkage.keep(5, null, linkageError);
        }
      }
      try {
        return (java.util.List)((CallSite)linked.get()).getTarget().invokeExact(this);
      } catch (java.lang.Throwable throwable) {
        throw Linkage.pass(throwable);
      }
    }
  }

  private static java.lang.invoke.MethodType indy_getResult_type() {
    java.lang.Class[] parameterTypes = new java.lang.Class[] {android.media.internal.guava_common.io.Files$1.class};
    java.lang.Class returnType = java.util.List.class;
    return java.lang.invoke.MethodType.methodType(returnType, parameterTypes);
  }

  private static java.lang.invoke.MethodHandle indy_getResult_handle() {
    Linkage linked = Linkage.cells.get(6);
    if (linked == null) {
      try {
        linked = Linkage.keep(6, MethodHandles.lookup().findSpecial(android.media.internal.guava_common.io.Files$1.class, "$$robo$$android_media_internal_guava_common_io_Files_1$getResult", indy_List_type_type(), android.media.internal.guava_common.io.Files$1.class), null);
      } catch (java.lang.ReflectiveOperationException reflectiveOperationException) {
        linked = Linkage.keep(6, null, Linkage.failure(reflectiveOperationException));
      } catch (java.lang.LinkageError linkageError) {
        linked = Linkage.keep(6, null, linkageError);
      }
    }
    return (java.lang.invoke.MethodHandle)linked.get();
  }

  private static java.lang.invoke.MethodType indy_List_type_type() {
    java.lang.Class[] parameterTypes = new java.lang.Class[] {};
    java.lang.Class returnType = java.util.List.class;
    return java.lang.invoke.MethodType.methodType(returnType, parameterTypes);
  }

  private java.lang.Object initializeData() {
    {
      Linkage linked = Linkage.cells.get(7);
      if (linked == null) {
        try {
          // This site uses bootstrapInit with only lookup, name and type and no target handle; its
          // target takes the instance and returns the object stored by $$robo$init.
          linked = Linkage.keep(7, Linkage.site(indy_init_bootstrap_handle(), MethodHandles.lookup(), "initializing", indy_initializeData_type()), null);
        } catch (java.lang.LinkageError linkageError) {
          linked = Linkage.keep(7, null, linkageError);
        }
      }
      try {
        return (java.lang.Object)((CallSite)linked.get()).getTarget().invokeExact(this);
      } catch (java.lang.Throwable throwable) {
        throw Linkage.pass(throwable);
      }
    }
  }

  private static java.lang.invoke.MethodHandle indy_init_bootstrap_handle() {
    Linkage linked = Linkage.cells.get(8);
    if (linked == null) {
      try {
        linked = Linkage.keep(8, MethodHandles.lookup().findStatic(org.robolectric.internal.bytecode.InvokeDynamicSupport.class, "bootstrapInit", indy_init_bootstrap_type()), null);
      } catch (java.lang.ReflectiveOperationException reflectiveOperationException) {
        linked = Linkage.keep(8, null, Linkage.failure(reflectiveOperationException));
      } catch (java.lang.LinkageError linkageError) {
        linked = Linkage.keep(8, null, linkageError);
      }
    }
    return (java.lang.invoke.MethodHandle)linked.get();
  }

  private static java.lang.invoke.MethodType indy_init_bootstrap_type() {
    java.lang.Class[] parameterTypes = new java.lang.Class[] {java.lang.invoke.MethodHandles.Lookup.class, java.lang.String.class, java.lang.invoke.MethodType.class};
    java.lang.Class returnType = java.lang.invoke.CallSite.class;
    return java.lang.invoke.MethodType.methodType(returnType, parameterTypes);
  }

  private static java.lang.invoke.MethodType indy_initializeData_type() {
    java.lang.Class[] parameterTypes = new java.lang.Class[] {android.media.internal.guava_common.io.Files$1.class};
    java.lang.Class returnType = java.lang.Object.class;
    return java.lang.invoke.MethodType.methodType(returnType, parameterTypes);
  }

  private static final class Linkage {
    /**
     * Nine slots, one per index 0 to 8 used above; each starts null and is filled at most once.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(9);
    final Object value;
    /**
     * A non-null error means the link failed and value is not to be used.
     */
    final LinkageError error;

    Linkage(Object obj, LinkageError linkageError) {
      this.value = obj;
      this.error = linkageError;
    }

    static Linkage keep(int i, Object callsite, LinkageError linkageError) {
      // compareAndSet stores only into an empty slot, so when threads race the first stored
      // Linkage wins and every caller gets that one back, even if its own attempt differed.
      cells.compareAndSet(i, null, new Linkage(callsite, linkageError));
      return (Linkage)cells.get(i);
    }

    Object get() {
      if (this.error != null) {
        // A cached failure is thrown again on each get; nothing clears it.
        throw this.error;
      } else {
        return this.value;
      }
    }

    static Object site(MethodHandle bootstrap, Object... args) {
      try {
        Object callsite = bootstrap.invokeWithArguments(args);
        if (!(callsite instanceof CallSite)) {
          throw new ClassCastException();
        } else if (!((CallSite)callsite).getTarget().type().equals(args[2])) {
          throw new WrongMethodTypeException();
        } else {
          return callsite;
        }
      } catch (Error error) {
        throw error;
      } catch (Throwable throwable) {
        // The ClassCastException and WrongMethodTypeException thrown above are not Errors, so they
        // land here and surface as BootstrapMethodError; Errors pass through unwrapped.
        throw new BootstrapMethodError(throwable);
      }
    }

    static Object constant(MethodHandle bootstrap, Object... args) {
      try {
        if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
          return MethodHandles.identity((Class)args[2]).invoke(bootstrap.invokeWithArguments(args));
        } else {
          throw new BootstrapMethodError();
        }
      } catch (Error error) {
        throw error;
      } catch (Throwable throwable) {
        throw new BootstrapMethodError(throwable);
      }
    }

    static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
      if (reflectiveOperationException.getCause() instanceof LinkageError) {
        return (LinkageError)reflectiveOperationException.getCause();
      } else {
        // Example: a NoSuchMethodException with no cause becomes a NoSuchMethodError whose cause
        // is that exception; a kind not listed falls back to IncompatibleClassChangeError.
        LinkageError error = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
        if (reflectiveOperationException instanceof IllegalAccessException) {
          error = new IllegalAccessError(reflectiveOperationException.getMessage());
        } else if (reflectiveOperationException instanceof NoSuchMethodException) {
          error = new NoSuchMethodError(reflectiveOperationException.getMessage());
        } else if (reflectiveOperationException instanceof NoSuchFieldException) {
          error = new NoSuchFieldError(reflectiveOperationException.getMessage());
        }

        error.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
        return error;
      }
    }

    static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
      // The unchecked cast to T lets any Throwable, checked ones included, be thrown without a
      // throws clause; the return type only lets callers write throw pass(...), as it never
      // returns.
      throw (T)throwable;
    }
  }
}
