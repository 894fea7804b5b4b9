/*
 * Gives each instance a per-object data value, obtained by invoking an "initializing" call site
 * that InvokeDynamicSupport.bootstrapInit links, and returns it from $$robo$getData. The bootstrap
 * handle and the linked call site are resolved once and cached in a two-slot AtomicReferenceArray:
 * slot 1 holds the bootstrap handle and slot 0 the call site. Slot 0 can only be linked after
 * bootstrapHandle has filled slot 1. A linkage failure is cached as a LinkageError and thrown
 * again on every later use.
 */
package android.media.internal.guava_common.base;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class MoreObjects$1 implements ShadowedObject {

  public Object __robo_data__;

  {
    // Runs before any constructor body, so the data is set before other instance code runs.
    $$robo$init();
  }

  protected void $$robo$init() {
    // A second call keeps the first value instead of linking and invoking again.
    if (__robo_data__ == null) {
      __robo_data__ = initializeSite(this);
    }
  }

  public Object $$robo$getData() {
    return this.__robo_data__;
  }

  // Lazily links the "initializing" call site and invokes it for the given instance.
  private static Object initializeSite(MoreObjects$1 owner) {
    CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
    if (linkage == null) {
      try {
        // If two threads race here, store keeps only the first entry, and both threads then use
        // that same call site.
        linkage = CallSiteLinkage.store(0,
            CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "initializing",
                MethodType.methodType(Object.class, new Class<?>[] {MoreObjects$1.class})),
            null);
      } catch (LinkageError e) {
        // Caching the error makes later calls throw the same LinkageError instead of trying to
        // link again.
        linkage = CallSiteLinkage.store(0, null, e);
      }
    }
    try {
      // invokeExact needs the exact type (MoreObjects$1)Object, so both the Object cast and the
      // argument type must match the linked type.
      return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(owner);
    } catch (Throwable t) {
      // rethrow itself throws t unchanged, and the throw here only satisfies the compiler.
      throw CallSiteLinkage.rethrow(t);
    }
  }

  private static MethodHandle bootstrapHandle() {
    CallSiteLinkage bootstrap = CallSiteLinkage.cells.get(1);
    if (bootstrap == null) {
      try {
        MethodHandle target =
            MethodHandles.lookup().findStatic(
                InvokeDynamicSupport.class,
                "bootstrapInit",
                MethodType.methodType(
                    CallSite.class,
                    new Class<?>[] {MethodHandles.Lookup.class, String.class, MethodType.class}));
        bootstrap = CallSiteLinkage.store(1, target, null);
      } catch (ReflectiveOperationException e) {
        bootstrap = CallSiteLinkage.store(1, null, CallSiteLinkage.failure(e));
      } catch (LinkageError e) {
        bootstrap = CallSiteLinkage.store(1, null, e);
      }
    }
    return (MethodHandle) bootstrap.get();
  }

  private static final class CallSiteLinkage {
    static final AtomicReferenceArray<CallSiteLinkage> cells;
    static {
      cells =
          new AtomicReferenceArray<CallSiteLinkage>(2);
    }

    final Object value;
    final LinkageError error;

    CallSiteLinkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static CallSiteLinkage store(int index, Object value, LinkageError error) {
      // compareAndSet fills only an empty slot, and reading the slot back returns whichever entry
      // won.
      cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
      return cells.get(index);
    }

    Object get() {
      if (error != null) {
        throw error;
      }
      return value;
    }

    static Object link(MethodHandle bootstrap, Object... args) {
      try {
        Object result = bootstrap.invokeWithArguments(args);
        // args is (lookup, name, type), so args[2] is the MethodType the target must match
        // exactly.
        if (!(result instanceof CallSite)) {
          throw new ClassCastException();
        }
        CallSite callSite = (CallSite) result;
        if (!callSite.getTarget().type().equals(args[2])) {
          throw new WrongMethodTypeException();
        }
        return callSite;
      } catch (Error e) {
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    static Object constant(MethodHandle bootstrap, Object... args) {
      try {
        // The bootstrap must take at least two parameters, the first being a Lookup;
        // args[2] is the constant's type.
        if (bootstrap.type().parameterCount() < 2 ||
            bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        Object result = bootstrap.invokeWithArguments(args);
        Class<?> type = (Class<?>) args[2];
        // identity(type).invoke converts the result to type, and a mismatch is wrapped as
        // BootstrapMethodError.
        return MethodHandles.identity(type).invoke(result);
      } catch (Error e) {
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    static LinkageError failure(ReflectiveOperationException ex) {
      // Example: a NoSuchMethodException with no cause becomes a NoSuchMethodError whose cause is
      // that exception, and an unlisted type falls back to IncompatibleClassChangeError.
      if (ex.getCause() instanceof LinkageError) {
        return (LinkageError) ex.getCause();
      }
      LinkageError error = new IncompatibleClassChangeError(ex.getMessage());
      if (ex instanceof IllegalAccessException) {
        error = new IllegalAccessError(ex.getMessage());
      }
      if (ex instanceof NoSuchMethodException) {
        error = new NoSuchMethodError(ex.getMessage());
      }
      if (ex instanceof NoSuchFieldException) {
        error = new NoSuchFieldError(ex.getMessage());
      }
      error.initCause(ex.getCause() == null ? ex : ex.getCause());
      return error;
    }

    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
      // Because T is erased, the cast does nothing at run time, so checked throwables pass through
      // without wrapping.
      throw (T) t;
    }
  }
}
