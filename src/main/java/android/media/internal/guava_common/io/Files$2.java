/*
 * Lists the direct children of a file for a graph walk: successors returns a directory's entries
 * and an empty list for anything else. The public method routes through a call site linked once
 * and cached in a seven-cell Linkage table, and the constructor fills __robo_data__ before linking
 * and running its empty constructor body. A linking failure is stored and rethrown on each later
 * call, and concurrent first calls settle on a single cached entry.
 */
package android.media.internal.guava_common.io;

import android.media.internal.guava_common.collect.ImmutableList;
import android.media.internal.guava_common.graph.SuccessorsFunction;

import java.io.File;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.ShadowedObject;

/**
 * Keeps no state besides the data object, so one instance can serve any number of successors
 * calls.
 */
public class Files$2 implements SuccessorsFunction<File>, ShadowedObject {
  Files$2() {
    // Runs before linkConstructor so the data object exists before the constructor body executes.
    $$robo$init();
    linkConstructor();
  }

  @Override
  public Iterable<File> successors(File file) {
    // Goes through the call site in cell 3, built from the handle in cell 4.
    return dispatchSuccessors(file);
  }

  /**
   * Empty, yet construction still links and invokes a call site to reach it, so a linking failure
   * surfaces when the object is created.
   */
  private void $$robo$$android_media_internal_guava_common_io_Files_2$__constructor__() {
  }

  private final Iterable<File> $$robo$$android_media_internal_guava_common_io_Files_2$successors(File file) {
    // Regular files and paths that do not exist fail this test and get the empty list.
    if (file.isDirectory()) {
        // listFiles can return null, for example when the directory cannot be read, hence the
        // check below.
        File[] files = file.listFiles();
        if (files != null) {
            // Unmodifiable view over the array, in whatever order listFiles gives, which File does
            // not promise to sort; a directory holding a and b yields a two-element list callers
            // cannot change.
            return Collections.unmodifiableList(Arrays.asList(files));
        }
    }
    // An empty directory never reaches here: listFiles gives an empty array and the line above
    // returns an empty view.
    return ImmutableList.of();
  }

  private void __constructor__() {
    $$robo$$android_media_internal_guava_common_io_Files_2$__constructor__();
  }

  // ---- Robolectric instrumentation: data holder and dispatch ----

  public java.lang.Object $$robo$getData() {
    return __robo_data__;
  }

  public java.lang.Object __robo_data__;

  protected void $$robo$init() {
    if (__robo_data__ == null) {
      __robo_data__ = initializeData();
    }
  }

  private void linkConstructor() {
    {
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
        try {
          // Bootstrap arguments are the lookup, the name, the type (Files$2)void, the body handle
          // and 0; site checks the target's type against the third.
          linked = Linkage.keep(0, Linkage.site(indy_bootstrap_handle(), MethodHandles.lookup(), "__constructor__", indy_constructor_type(), indy_constructor_handle(), 0), null);
        } catch (java.lang.LinkageError linkageError) {
          // The error is cached, so each later construction rethrows it instead of retrying.
          linked = Linkage.keep(0, null, linkageError);
        }
      }
      try {
        ((CallSite)linked.get()).getTarget().invokeExact(this);
      } catch (java.lang.Throwable throwable) {
        // pass rethrows the throwable as is, so checked exceptions escape without a throws clause.
        throw Linkage.pass(throwable);
      }
    }
  }

  private static java.lang.invoke.MethodHandle indy_bootstrap_handle() {
    Linkage linked = Linkage.cells.get(1);
    if (linked == null) {
      try {
        // Cell 1 caches the InvokeDynamicSupport.bootstrap handle used by both the constructor and
        // successors sites.
        linked = Linkage.keep(1, MethodHandles.lookup().findStatic(org.robolectric.internal.bytecode.InvokeDynamicSupport.class, "bootstrap", indy_bootstrap_type()), null);
      } catch (java.lang.ReflectiveOperationException reflectiveOperationException) {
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
    java.lang.Class[] parameterTypes = new java.lang.Class[] {android.media.internal.guava_common.io.Files$2.class};
    java.lang.Class returnType = void.class;
    return java.lang.invoke.MethodType.methodType(returnType, parameterTypes);
  }

  private static java.lang.invoke.MethodHandle indy_constructor_handle() {
    Linkage linked = Linkage.cells.get(2);
    if (linked == null) {
      try {
        // findSpecial prepends the receiver, so ()void becomes (Files$2)void, matching
        // indy_constructor_type as site requires.
        linked = Linkage.keep(2, MethodHandles.lookup().findSpecial(android.media.internal.guava_common.io.Files$2.class, "$$robo$$android_media_internal_guava_common_io_Files_2$__constructor__", indy_void_type_type(), android.media.internal.guava_common.io.Files$2.class), null);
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

  private java.lang.Iterable dispatchSuccessors(java.io.File file) {
    {
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
        try {
          linked = Linkage.keep(3, Linkage.site(indy_bootstrap_handle(), MethodHandles.lookup(), "successors", indy_successors_type(), indy_successors_handle(), 0), null);
        } catch (java.lang.LinkageError linkageError) {
          linked = Linkage.keep(3, null, linkageError);
        }
      }
      try {
        // The Iterable cast makes the call type exactly (Files$2,File)Iterable, which invokeExact
        // needs; a different cast would throw WrongMethodTypeException.
        return (java.lang.Iterable)((CallSite)linked.get()).getTarget().invokeExact(this, file);
      } catch (java.lang.Throwable throwable) {
        throw Linkage.pass(throwable);
      }
    }
  }

  private static java.lang.invoke.MethodType indy_successors_type() {
    java.lang.Class[] parameterTypes = new java.lang.Class[] {android.media.internal.guava_common.io.Files$2.class, java.io.File.class};
    java.lang.Class returnType = java.lang.Iterable.class;
    return java.lang.invoke.MethodType.methodType(returnType, parameterTypes);
  }

  private static java.lang.invoke.MethodHandle indy_successors_handle() {
    Linkage linked = Linkage.cells.get(4);
    if (linked == null) {
      try {
        // Worked check: (File)Iterable from indy_Iterable_type_type becomes (Files$2,File)Iterable
        // once findSpecial adds the receiver, equal to indy_successors_type.
        linked = Linkage.keep(4, MethodHandles.lookup().findSpecial(android.media.internal.guava_common.io.Files$2.class, "$$robo$$android_media_internal_guava_common_io_Files_2$successors", indy_Iterable_type_type(), android.media.internal.guava_common.io.Files$2.class), null);
      } catch (java.lang.ReflectiveOperationException reflectiveOperationException) {
        linked = Linkage.keep(4, null, Linkage.failure(reflectiveOperationException));
      } catch (java.lang.LinkageError linkageError) {
        linked = Linkage.keep(4, null, linkageError);
      }
    }
    return (java.lang.invoke.MethodHandle)linked.get();
  }

  private static java.lang.invoke.MethodType indy_Iterable_type_type() {
    java.lang.Class[] parameterTypes = new java.lang.Class[] {java.io.File.class};
    java.lang.Class returnType = java.lang.Iterable.class;
    return java.lang.invoke.MethodType.methodType(returnType, parameterTypes);
  }

  private java.lang.Object initializeData() {
    {
      Linkage linked = Linkage.cells.get(5);
      if (linked == null) {
        try {
          // Uses bootstrapInit with only lookup, name and type; the target maps the instance to
          // the object $$robo$init stores.
          linked = Linkage.keep(5, Linkage.site(indy_init_bootstrap_handle(), MethodHandles.lookup(), "initializing", indy_initializeData_type()), null);
        } catch (java.lang.LinkageError linkageError) {
          linked = Linkage.keep(5, null, linkageError);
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
    Linkage linked = Linkage.cells.get(6);
    if (linked == null) {
      try {
        linked = Linkage.keep(6, MethodHandles.lookup().findStatic(org.robolectric.internal.bytecode.InvokeDynamicSupport.class, "bootstrapInit", indy_init_bootstrap_type()), null);
      } catch (java.lang.ReflectiveOperationException reflectiveOperationException) {
        linked = Linkage.keep(6, null, Linkage.failure(reflectiveOperationException));
      } catch (java.lang.LinkageError linkageError) {
        linked = Linkage.keep(6, null, linkageError);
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
    java.lang.Class[] parameterTypes = new java.lang.Class[] {android.media.internal.guava_common.io.Files$2.class};
    java.lang.Class returnType = java.lang.Object.class;
    return java.lang.invoke.MethodType.methodType(returnType, parameterTypes);
  }

  private static final class Linkage {
    /**
     * Seven slots: 0 constructor site, 1 bootstrap handle, 2 constructor handle, 3 successors
     * site, 4 its handle, 5 data site, 6 bootstrapInit handle.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);
    final Object value;
    final LinkageError error;

    Linkage(Object obj, LinkageError linkageError) {
      this.value = obj;
      this.error = linkageError;
    }

    static Linkage keep(int i, Object callsite, LinkageError linkageError) {
      // Only an empty slot is written, so racing threads all end up with the first stored Linkage.
      cells.compareAndSet(i, null, new Linkage(callsite, linkageError));
      return (Linkage)cells.get(i);
    }

    Object get() {
      if (this.error != null) {
        // A stored failure is rethrown on every get and never cleared.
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
        // Non-Error failures, including the two exceptions thrown above, become
        // BootstrapMethodError.
        throw new BootstrapMethodError(throwable);
      }
    }

    static Object constant(MethodHandle bootstrap, Object... args) {
      try {
        // Accepts only a bootstrap with at least two parameters and Lookup first; its result is
        // passed through an identity handle of type args[2], converting it to that class.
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
        // Defaults to IncompatibleClassChangeError; the checks below pick a closer error for
        // access, method and field lookups.
        LinkageError error = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
        if (reflectiveOperationException instanceof IllegalAccessException) {
          error = new IllegalAccessError(reflectiveOperationException.getMessage());
        } else if (reflectiveOperationException instanceof NoSuchMethodException) {
          error = new NoSuchMethodError(reflectiveOperationException.getMessage());
        } else if (reflectiveOperationException instanceof NoSuchFieldException) {
          error = new NoSuchFieldError(reflectiveOperationException.getMessage());
        }

        // The cause is the original cause when there is one, otherwise the reflective exception
        // itself.
        error.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
        return error;
      }
    }

    static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
      throw (T)throwable;
    }
  }
}
