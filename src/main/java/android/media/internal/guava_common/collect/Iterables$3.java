/*
 * Builds an iterable that splits a source iterable into consecutive lists of a fixed size, with
 * the last list padded. Its constructor body, iterator() and per-instance setup each go through a
 * method-handle call site instead of running directly. Each site and handle is created on first
 * use through a bootstrap method on InvokeDynamicSupport and cached in the seven-slot
 * Linkage.cells array, where a lookup failure is kept in place of the value. The private $$robo$$
 * methods hold the real behaviour. iterator() returns Iterators.paddedPartition over a fresh
 * source iterator.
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
 * Iterable over consecutive padded partitions of {@code iterable}, each of {@code size} elements.
 */
public class Iterables$3 extends FluentIterable implements ShadowedObject {
/**
 * Read each time iterator() runs, so changing it after construction changes only iterators made
 * afterwards.
 */
int size;
Iterable iterable;

private void $$robo$$android_media_internal_guava_common_collect_Iterables_3$__constructor__(Iterable iterable, int size) {
          }

 /**
  * Call-site target for iterator(): each call restarts the source; e.g. [a, b, c, d, e] with size
  * 2 gives [a, b], [c, d], [e, null], with the last list padded with null.
  */
 private final Iterator $$robo$$android_media_internal_guava_common_collect_Iterables_3$iterator() {
            return Iterators.paddedPartition(iterable.iterator(), size);
          }

 private void __constructor__(Iterable iterable, int size) {
    $$robo$$android_media_internal_guava_common_collect_Iterables_3$__constructor__(iterable, size);
  }

  /**
   * Fields are set before setup and before the constructor site, so they hold their values even
   * though the bound constructor body does nothing.
   */
  Iterables$3(Iterable iterable, int size) {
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
  * Runs setup only, leaving iterable null and size 0.
  */
 public Iterables$3() {
    $$robo$init();
  }

 /**
  * Setup runs at most once per instance, because a second call finds __robo_data__ already set and
  * keeps it.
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
   * Slot 0 caches the linked constructor site or the LinkageError from linking it; a cached error
   * is thrown again on every later construction.
   */
  private static void invokeConstructor(Iterables$3 instance,
      Iterable arg0, int arg1) {
    Linkage linkage = Linkage.cells.get(0);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorSiteType(), constructorHandle(), 0), null);
        } catch (LinkageError error) {
            linkage = Linkage.keep(0, null, error);
        }
    }
    // Arguments must match (Iterables$3, Iterable, int) returning void exactly, or invokeExact
    // fails; target exceptions pass through pass unchanged.
    try {
        ((CallSite) linkage.get()).getTarget().invokeExact(instance, arg0, arg1);
    } catch (Throwable t) {
        throw Linkage.pass(t);
    }
  }

  /**
   * Slot 1 holds the bootstrap handle shared by the constructor and iterator sites; reflective
   * lookup failures are converted by failure before caching.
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
    Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, int.class};
    return MethodType.methodType(CallSite.class, parameters);
  }

  private static MethodType constructorSiteType() {
    Class<?>[] parameters = {Iterables$3.class, Iterable.class, int.class};
    return MethodType.methodType(void.class, parameters);
  }

  /**
   * findSpecial called with this class binds the private constructor body directly, without
   * virtual dispatch.
   */
  private static MethodHandle constructorHandle() {
    Linkage linkage = Linkage.cells.get(2);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(2, MethodHandles.lookup().findSpecial(Iterables$3.class, "$$robo$$android_media_internal_guava_common_collect_Iterables_3$__constructor__", constructorType(), Iterables$3.class), null);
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
   * Slot 3 caches the iterator site, built from the bootstrap in slot 1 and the target handle in
   * slot 4.
   */
  private static Iterator invokeIterator(Iterables$3 instance) {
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
    Class<?>[] parameters = {Iterables$3.class};
    return MethodType.methodType(Iterator.class, parameters);
  }

  private static MethodHandle iteratorHandle() {
    Linkage linkage = Linkage.cells.get(4);
    if (linkage == null) {
        try {
            linkage = Linkage.keep(4, MethodHandles.lookup().findSpecial(Iterables$3.class, "$$robo$$android_media_internal_guava_common_collect_Iterables_3$iterator", iteratorType(), Iterables$3.class), null);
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
   * Setup uses its own three-argument bootstrap from slot 6, with no target handle; its Object
   * result is what $$robo$init stores.
   */
  private static Object invokeInit(Iterables$3 instance) {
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
    Class<?>[] parameters = {Iterables$3.class};
    return MethodType.methodType(Object.class, parameters);
  }

  private static final class Linkage {
    /**
     * One slot for each cached site, handle or failure: 0 to 6 cover constructor site, bootstrap,
     * constructor handle, iterator site, iterator handle, init site and init bootstrap.
     */
    final static AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);

    final Object value;
    final java.lang.LinkageError error;

    Linkage(Object value, java.lang.LinkageError error) {
      this.value = value;
      this.error = error;
    }

    /**
     * Only an empty slot accepts the new entry, so when threads race, all of them get back the
     * first stored entry.
     */
    static Linkage keep(int index, Object value, java.lang.LinkageError error) {
      cells.compareAndSet(index, null, new Linkage(value, error));
      // Always re-read so concurrent winners return a single instance everywhere.
      return cells.get(index);
    }

    /**
     * Throws the stored error when linking failed; otherwise returns the cached site or handle.
     */
    Object get() {
      if (error != null) {
        throw error;
      }
      return value;
    }

    /**
     * Calls the bootstrap with args in order and checks its result; Errors are rethrown as they
     * are, and other Throwables are wrapped in BootstrapMethodError.
     */
    static Object site(MethodHandle bootstrap, java.lang.Object... args) {
      try {
        Object o = bootstrap.invokeWithArguments(args);
        if (!(o instanceof CallSite)) {
        throw new ClassCastException();
        }
        // args[2] is the expected site type, since args[0] is the lookup and args[1] the name; a
        // CallSite whose target has another type is refused.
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
     * A cause that is already a LinkageError is reused. Otherwise IncompatibleClassChangeError is
     * the default, replaced by IllegalAccessError, NoSuchMethodError or NoSuchFieldError to match
     * the exception. Its cause is the original cause, or the exception itself when there is none.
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
     * Throws t as is through an unchecked generic cast, so checked exceptions need no declaration,
     * while the return type lets callers write throw.
     */
    static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
      throw ((T) t);
    }
  }
}
