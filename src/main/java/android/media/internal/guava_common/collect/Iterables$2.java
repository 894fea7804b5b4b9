/*
 * Builds an iterable that splits a source iterable into consecutive lists of a fixed size, with
 * its constructor body, iterator() and per-instance setup each sent through a method-handle call
 * site instead of running directly. A call site is built the first time it is needed by a
 * bootstrap method looked up on InvokeDynamicSupport, then kept in the shared Linkage.cells array
 * together with any lookup failure. Later calls reuse that cached entry. The private $$robo$$
 * methods hold the real behaviour and are bound as call-site targets. iterator() returns
 * Iterators.partition over a fresh iterator of the source each time.
 */
package android.media.internal.guava_common.collect;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

/**
 * Iterable over consecutive partitions of {@code iterable}, each of {@code size} elements.
 */
public class Iterables$2 extends FluentIterable implements ShadowedObject {
/**
 * Read on each iterator() call, so a change after construction affects only iterators created
 * later.
 */
int size;
Iterable iterable;

private void $$robo$$android_media_internal_guava_common_collect_Iterables_2$__constructor__(Iterable iterable, int size) {
          }

 /**
  * Target of the iterator call site: each call starts a new source iterator, so partitions restart
  * from the first element; e.g. source [a, b, c, d, e] with size 2 gives [a, b], [c, d], [e].
  */
 private final Iterator $$robo$$android_media_internal_guava_common_collect_Iterables_2$iterator() {
            return Iterators.partition(iterable.iterator(), size);
          }

 private void __constructor__(Iterable iterable, int size) {
    $$robo$$android_media_internal_guava_common_collect_Iterables_2$__constructor__(iterable, size);
  }

  /**
   * The fields are assigned directly before either call site runs, so the partition target sees
   * them set even though the bound constructor body is empty.
   */
  Iterables$2(Iterable iterable, int size) {
    super();
    this.iterable = iterable;
    this.size = size;
    $$robo$init();
    invokeConstructor(this, iterable, size);
  }

  @Override
  public Iterator iterator() {
    return invokeIterator(this);
  }

 public Object __robo_data__;

 /**
  * Only runs the per-instance setup; iterable stays null and size 0.
  */
 public Iterables$2() {
    $$robo$init();
  }

 /**
  * The null check makes setup idempotent: whichever constructor runs first stores the data, and
  * later calls keep that value.
  */
 protected void $$robo$init() {
    if (__robo_data__ == null) {
      __robo_data__ = invokeInit(this);
    }
  }

 @Override
 public Object $$robo$getData() {
   return __robo_data__;
 }

  /**
   * Cell 0 caches the constructor call site; a LinkageError during linking is cached too, so every
   * later construction rethrows the same error without linking again.
   */
  private static void invokeConstructor(Iterables$2 instance,
      Iterable arg0, int arg1) {
    Linkage linkage = Linkage.cells.get(0);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorSiteType(), constructorHandle(), 0), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(0, null, error);
        }
    }
    // invokeExact needs the static types to match constructorSiteType exactly (Iterables$2,
    // Iterable, int to void); anything the target throws is rethrown unchanged through pass.
    try {
        ((CallSite) linkage.get()).getTarget().invokeExact(instance, arg0, arg1);
    } catch (Throwable t) {
        throw Linkage.pass(t);
    }
  }

  /**
   * Cell 1 holds the shared bootstrap handle that both the constructor and iterator sites use;
   * lookup failures are turned into LinkageErrors and cached.
   */
  private static MethodHandle bootstrapHandle() {
    Linkage linkage = Linkage.cells.get(1);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
        } catch (ReflectiveOperationException e) {
            linkage = Linkage.keep(1, null, Linkage.failure(e));
        } catch (LinkageError error) {
            linkage = Linkage.keep(1, null, error);
        }
    }
    return (MethodHandle) linkage.get();
  }

  private static MethodType bootstrapType() {
    // Lookup, name and site type, followed by the target handle and an int, returning a CallSite;
    // the trailing 0 that callers pass fills the int slot.
    Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, int.class};
    return MethodType.methodType(CallSite.class, parameters);
  }

  private static MethodType constructorSiteType() {
    Class<?>[] parameters = {Iterables$2.class, Iterable.class, int.class};
    return MethodType.methodType(void.class, parameters);
  }

  /**
   * findSpecial with this class as the caller binds the private method exactly, with no virtual
   * dispatch, so a subclass cannot redirect the target.
   */
  private static MethodHandle constructorHandle() {
    Linkage linkage = Linkage.cells.get(2);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(2, MethodHandles.lookup().findSpecial(Iterables$2.class, "$$robo$$android_media_internal_guava_common_collect_Iterables_2$__constructor__", constructorType(), Iterables$2.class), null);
        } catch (ReflectiveOperationException e) {
            linkage = Linkage.keep(2, null, Linkage.failure(e));
        } catch (LinkageError error) {
            linkage = Linkage.keep(2, null, error);
        }
    }
    return (MethodHandle) linkage.get();
  }

  private static MethodType constructorType() {
    Class<?>[] parameters = {Iterable.class, int.class};
    return MethodType.methodType(void.class, parameters);
  }

  /**
   * Cell 3 caches the iterator site, built like the constructor site from the shared bootstrap
   * handle and the handle in cell 4.
   */
  private static Iterator invokeIterator(Iterables$2 instance) {
    Linkage linkage = Linkage.cells.get(3);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "iterator", iteratorSiteType(), iteratorHandle(), 0), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(3, null, error);
        }
    }
    try {
        return (Iterator) ((CallSite) linkage.get()).getTarget().invokeExact(instance);
    } catch (Throwable t) {
        throw Linkage.pass(t);
    }
  }

  private static MethodType iteratorSiteType() {
    Class<?>[] parameters = {Iterables$2.class};
    return MethodType.methodType(Iterator.class, parameters);
  }

  private static MethodHandle iteratorHandle() {
    Linkage linkage = Linkage.cells.get(4);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(4, MethodHandles.lookup().findSpecial(Iterables$2.class, "$$robo$$android_media_internal_guava_common_collect_Iterables_2$iterator", iteratorType(), Iterables$2.class), null);
        } catch (ReflectiveOperationException e) {
            linkage = Linkage.keep(4, null, Linkage.failure(e));
        } catch (LinkageError error) {
            linkage = Linkage.keep(4, null, error);
        }
    }
    return (MethodHandle) linkage.get();
  }

  private static MethodType iteratorType() {
    Class<?>[] parameters = {};
    return MethodType.methodType(Iterator.class, parameters);
  }

  /**
   * Uses a separate bootstrap with only lookup, name and type (cell 6), so no target handle is
   * passed; the returned Object becomes __robo_data__.
   */
  private static Object invokeInit(Iterables$2 instance) {
    Linkage linkage = Linkage.cells.get(5);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(5, Linkage.site(initBootstrapHandle(), MethodHandles.lookup(), "initializing", initSiteType()), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(5, null, error);
        }
    }
    try {
        return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(instance);
    } catch (Throwable t) {
        throw Linkage.pass(t);
    }
  }

  private static MethodHandle initBootstrapHandle() {
    Linkage linkage = Linkage.cells.get(6);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(6, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", initBootstrapType()), null);
        } catch (ReflectiveOperationException e) {
            linkage = Linkage.keep(6, null, Linkage.failure(e));
        } catch (LinkageError error) {
            linkage = Linkage.keep(6, null, error);
        }
    }
    return (MethodHandle) linkage.get();
  }

  private static MethodType initBootstrapType() {
    Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(CallSite.class, parameters);
  }

  private static MethodType initSiteType() {
    Class<?>[] parameters = {Iterables$2.class};
    return MethodType.methodType(Object.class, parameters);
  }

  private static final class Linkage {
    /**
     * Seven slots, one per cached item: 0 constructor site, 1 bootstrap, 2 constructor handle, 3
     * iterator site, 4 iterator handle, 5 init site, 6 init bootstrap.
     */
    final static AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);

    final Object value;
    final java.lang.LinkageError error;

    Linkage(Object value, java.lang.LinkageError error) {
      this.value = value;
      this.error = error;
    }

    /**
     * compareAndSet installs only into an empty slot, so the first result, whether success or
     * error, wins and is never replaced.
     */
    static Linkage keep(int index, Object value, java.lang.LinkageError error) {
      cells.compareAndSet(index, null, new Linkage(value, error));
      // Always re-read so concurrent winners return a single instance everywhere.
      return cells.get(index);
    }

    /**
     * A cached failure is rethrown on every use, so code that asks for the value later gets the
     * original error.
     */
    Object get() {
      if (error != null) {
        throw error;
      }
      return value;
    }

    /**
     * args are passed straight to the bootstrap in order; Errors propagate as they are, and any
     * other Throwable is wrapped in BootstrapMethodError.
     */
    static Object site(MethodHandle bootstrap, java.lang.Object... args) {
      try {
        Object o = bootstrap.invokeWithArguments(args);
        if (!(o instanceof CallSite)) {
        throw new ClassCastException();
        }
        // args[2] is the site MethodType supplied by callers, after the lookup and the name; a
        // target of any other type is rejected here instead of failing later in invokeExact.
        if (!((CallSite)o).getTarget().type().equals(args[2])) {
          throw new WrongMethodTypeException();
        }
        return o;
      } catch (java.lang.Error e) {
        throw e;
      } catch (java.lang.Throwable t) {
        throw new java.lang.BootstrapMethodError(t);
      }
    }

    static Object constant(MethodHandle bootstrap, java.lang.Object... args) {
      try {
        if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new java.lang.BootstrapMethodError();
        }
        return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
      } catch (java.lang.Error e) {
        throw e;
      } catch (java.lang.Throwable t) {
        throw new java.lang.BootstrapMethodError(t);
      }
    }

    /**
     * Maps a reflective failure to the matching LinkageError, e.g. a NoSuchMethodException with no
     * cause becomes a NoSuchMethodError whose cause is that exception; if the cause is already a
     * LinkageError, it is returned unchanged.
     */
    static LinkageError failure(ReflectiveOperationException ex) {
      if (ex.getCause() instanceof LinkageError) {
        return (LinkageError) ex.getCause();
      }
      java.lang.LinkageError linkageError = new java.lang.IncompatibleClassChangeError(ex.getMessage());
      if (ex instanceof java.lang.IllegalAccessException) {
        linkageError = new IllegalAccessError(ex.getMessage());
      }
      if (ex instanceof java.lang.NoSuchMethodException) {
        linkageError = new NoSuchMethodError(ex.getMessage());
      }
      if (ex instanceof java.lang.NoSuchFieldException) {
        linkageError = new NoSuchFieldError(ex.getMessage());
      }
      linkageError.initCause(ex.getCause() == null ? ex : ex.getCause());
      return linkageError;
    }

    /**
     * The unchecked cast lets checked exceptions leave callers that do not declare them; the
     * RuntimeException return type lets callers write throw, so the compiler sees that path end.
     */
    static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
      throw ((T) t);
    }
  }
}
