/*
 * AutoCloseable whose close calls Trace.traceEnd only when the resourceTracingEnabled flag given
 * to the constructor is true. The constructor and close both run through Robolectric call sites
 * built from InvokeDynamicSupport.bootstrap around handles to the private $$robo$$ bodies. Before
 * that dispatch, __robo_data__ is filled from the bootstrapInit site. Handles, sites and link
 * errors are cached once per slot in Linkage.cells, so failures repeat rather than retry.
 */
package android.graphics;

import android.os.Trace;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class ImageDecoder$1 extends Object implements AutoCloseable, ShadowedObject {
  /**
   * Empty body; the public constructor has already stored the flag before the dispatch reaches
   * here.
   */
  private void $$robo$$android_graphics_ImageDecoder_1$__constructor__(boolean resourceTracingEnabled) {
  }

  /**
   * Reads the field set in the constructor, not an argument; when it is false the body does
   * nothing.
   */
  private final void $$robo$$android_graphics_ImageDecoder_1$close() throws java.lang.Exception {
    if (this.resourceTracingEnabled) {
      Trace.traceEnd(8192L);
    }
  }

  private void __constructor__(boolean resourceTracingEnabled) {
    $$robo$$android_graphics_ImageDecoder_1$__constructor__(resourceTracingEnabled);
  }

  /**
   * The field is assigned first, before $$robo$init and the dispatched constructor, so it holds
   * the argument whatever the call site's target does.
   */
  ImageDecoder$1(boolean resourceTracingEnabled) {
    this.resourceTracingEnabled = resourceTracingEnabled;
    $$robo$init();
    invokeConstructor(this, resourceTracingEnabled);
  }

  @Override
  public void close() throws java.lang.Exception {
    // Dispatches through the slot 3 call site. Because pass rethrows without wrapping, a checked
    // Exception from the target reaches the caller as declared.
    invokeClose(this);
  }

  /**
   * Only fills __robo_data__: no constructor dispatch runs, and resourceTracingEnabled keeps its
   * default of false.
   */
  public ImageDecoder$1() {
    $$robo$init();
  }

  protected void $$robo$init() {
    // The guard keeps the first initialization; a later call leaves __robo_data__ as it is.
    if (__robo_data__ == null) {
      __robo_data__ = initializeData(this);
    }
  }

  public Object $$robo$getData() {
    return __robo_data__;
  }

  public Object __robo_data__;

  boolean resourceTracingEnabled;

  /**
   * Slot 0 caches the site built from the bootstrap handle, the name "__constructor__", the type
   * (ImageDecoder$1, boolean)void, the target handle and a trailing 0. invokeExact forwards the
   * boolean as is.
   */
  private static void invokeConstructor(ImageDecoder$1 instance, boolean resourceTracingEnabled) {
    Linkage linked = Linkage.cells.get(0);
    if (linked == null) {
      try {
        linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0), null);
      } catch (LinkageError e) {
        // A failed link is cached, so every later construction throws that same LinkageError.
        linked = Linkage.keep(0, null, e);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(instance, resourceTracingEnabled);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    }
  }

  private static java.lang.invoke.MethodHandle bootstrapHandle() {
    Linkage linked = Linkage.cells.get(1);
    if (linked == null) {
      try {
        linked = Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
      } catch (ReflectiveOperationException e) {
        linked = Linkage.keep(1, null, Linkage.failure(e));
      } catch (LinkageError e) {
        linked = Linkage.keep(1, null, e);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static java.lang.invoke.MethodType bootstrapType() {
    Class<?>[] params = { MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, int.class };
    return MethodType.methodType(CallSite.class, params);
  }

  private static java.lang.invoke.MethodType constructorType() {
    Class<?>[] params = { ImageDecoder$1.class, boolean.class };
    return MethodType.methodType(void.class, params);
  }

  private static java.lang.invoke.MethodHandle constructorHandle() {
    Linkage linked = Linkage.cells.get(2);
    if (linked == null) {
      try {
        // findSpecial adds the receiver to (boolean)void, giving (ImageDecoder$1, boolean)void.
        // That equals constructorType, so it passes the check in Linkage.site.
        linked = Linkage.keep(2, MethodHandles.lookup().findSpecial(ImageDecoder$1.class, "$$robo$$android_graphics_ImageDecoder_1$__constructor__", constructorHandleType(), ImageDecoder$1.class), null);
      } catch (ReflectiveOperationException e) {
        linked = Linkage.keep(2, null, Linkage.failure(e));
      } catch (LinkageError e) {
        linked = Linkage.keep(2, null, e);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static java.lang.invoke.MethodType constructorHandleType() {
    Class<?>[] params = { boolean.class };
    return MethodType.methodType(void.class, params);
  }

  /**
   * Slot 3 holds the close site and slot 4 its target handle. The site type (ImageDecoder$1)void
   * matches the private ()void body plus the receiver.
   */
  private static void invokeClose(ImageDecoder$1 instance) {
    Linkage linked = Linkage.cells.get(3);
    if (linked == null) {
      try {
        linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "close", closeType(), closeHandle(), 0), null);
      } catch (LinkageError e) {
        linked = Linkage.keep(3, null, e);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(instance);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    }
  }

  private static java.lang.invoke.MethodType closeType() {
    Class<?>[] params = { ImageDecoder$1.class };
    return MethodType.methodType(void.class, params);
  }

  private static java.lang.invoke.MethodHandle closeHandle() {
    Linkage linked = Linkage.cells.get(4);
    if (linked == null) {
      try {
        linked = Linkage.keep(4, MethodHandles.lookup().findSpecial(ImageDecoder$1.class, "$$robo$$android_graphics_ImageDecoder_1$close", closeHandleType(), ImageDecoder$1.class), null);
      } catch (ReflectiveOperationException e) {
        linked = Linkage.keep(4, null, Linkage.failure(e));
      } catch (LinkageError e) {
        linked = Linkage.keep(4, null, e);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static java.lang.invoke.MethodType closeHandleType() {
    Class<?>[] params = {  };
    return MethodType.methodType(void.class, params);
  }

  /**
   * Slot 5 caches the initializing site from bootstrapInit, which gets only the lookup, the name
   * and the type (ImageDecoder$1)Object. Slot 6 holds that bootstrap handle.
   */
  private static Object initializeData(ImageDecoder$1 instance) {
    Linkage linked = Linkage.cells.get(5);
    if (linked == null) {
      try {
        linked = Linkage.keep(5, Linkage.site(initializingHandle(), MethodHandles.lookup(), "initializing", initializingType()), null);
      } catch (LinkageError e) {
        linked = Linkage.keep(5, null, e);
      }
    }
    try {
      return ((CallSite) linked.get()).getTarget().invokeExact(instance);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    }
  }

  private static java.lang.invoke.MethodHandle initializingHandle() {
    Linkage linked = Linkage.cells.get(6);
    if (linked == null) {
      try {
        linked = Linkage.keep(6, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", bootstrapInitType()), null);
      } catch (ReflectiveOperationException e) {
        linked = Linkage.keep(6, null, Linkage.failure(e));
      } catch (LinkageError e) {
        linked = Linkage.keep(6, null, e);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static java.lang.invoke.MethodType bootstrapInitType() {
    Class<?>[] params = { MethodHandles.Lookup.class, String.class, MethodType.class };
    return MethodType.methodType(CallSite.class, params);
  }

  private static java.lang.invoke.MethodType initializingType() {
    Class<?>[] params = { ImageDecoder$1.class };
    return MethodType.methodType(Object.class, params);
  }

  // Minimal lazy handle cache.
  private static final class Linkage {
    /**
     * Seven slots: 0, 3 and 5 hold call sites; 1, 2, 4 and 6 hold method handles.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);

    final Object value;
    final LinkageError error;

    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    /**
     * The first compareAndSet wins, and racing threads return the winner's entry, so each slot
     * settles on one value or one error.
     */
    static Linkage keep(int slot, Object value, LinkageError error) {
      cells.compareAndSet(slot, null, new Linkage(value, error));
      return cells.get(slot);
    }

    Object get() {
      if (error != null) {
        throw error;
      }
      return value;
    }

    /**
     * args[2] is the expected MethodType. A result that is not a CallSite, or a target of any
     * other type, is rejected. Throwables that are not Errors are wrapped in BootstrapMethodError.
     */
    static Object site(MethodHandle bootstrap, Object... args) {
      try {
        Object linked = bootstrap.invokeWithArguments(args);
        if (!(linked instanceof CallSite)) {
          throw new ClassCastException();
        }
        if (!((CallSite) linked).getTarget().type().equals(args[2])) {
          throw new WrongMethodTypeException();
        }
        return linked;
      } catch (Error e) {
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    static Object constant(MethodHandle bootstrap, Object... args) {
      try {
        if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
      } catch (Error e) {
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    /**
     * Turns a reflective lookup failure into the LinkageError of the matching kind, reusing a
     * LinkageError cause when there is one.
     */
    static LinkageError failure(ReflectiveOperationException e) {
      if (e.getCause() instanceof LinkageError) {
        return (LinkageError) e.getCause();
      }
      LinkageError error = new IncompatibleClassChangeError(e.getMessage());
      if (e instanceof IllegalAccessException) {
        error = new IllegalAccessError(e.getMessage());
      }
      if (e instanceof NoSuchMethodException) {
        error = new NoSuchMethodError(e.getMessage());
      }
      if (e instanceof NoSuchFieldException) {
        error = new NoSuchFieldError(e.getMessage());
      }
      error.initCause(e.getCause() == null ? e : e.getCause());
      return error;
    }

    /**
     * Rethrows t unchanged, checked or not, by inferring T as RuntimeException; the return type
     * only lets callers write throw.
     */
    static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
      throw (T) t;
    }
  }
}
