/*
 * Maps each map entry to its key for a TransformedIterator built on a backing iterator, but sends
 * construction, transform and per-instance data setup through call sites linked at run time via
 * Robolectric's InvokeDynamicSupport. The constructor, transform and $$robo$init each call a
 * static ...Site method. That method fetches or links a CallSite once, stores it in a shared
 * Linkage cell and invokes its target; the private $$robo$$ methods hold the plain behavior those
 * targets can reach. Linkage cells are static and shared by all instances, so each cell is linked
 * at most once per class load, and a failed link is stored and rethrown on every later call.
 */
package android.media.internal.guava_common.collect;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

/**
 * Iterator over the keys of a backing iterator of map entries.
 */
public class Maps$1 extends TransformedIterator implements ShadowedObject {
  /**
   * Order matters here: the superclass gets the iterator first, then __robo_data__ is set through
   * initSite, and only then is the constructor call site invoked with the same iterator, so the
   * site target sees an instance whose data is already in place.
   */
  Maps$1(Iterator backingIterator) {
    super(backingIterator);
    $$robo$init();
    constructorSite(this, backingIterator);
  }

  /**
   * Bridges the untyped transform to the Map.Entry overload; an element that is not an entry fails
   * the cast with ClassCastException before any call site is touched.
   */
  @Override
  @ParametricNullness
  Object transform(Object entry) {
    return transform((Map.Entry) entry);
  }

  /**
   * Per-instance value returned by the init call site; null until $$robo$init runs, and handed out
   * by $$robo$getData for ShadowedObject.
   */
  public Object __robo_data__;

  /**
   * The null check means repeated calls run the init site at most once per instance, unless the
   * site itself returned null, in which case the next call runs it again.
   */
  protected void $$robo$init() {
    if (__robo_data__ == null) {
      __robo_data__ = initSite(this);
    }
  }

  @Override
  public Object $$robo$getData() {
    return this.__robo_data__;
  }

  private void $$robo$$android_media_internal_guava_common_collect_Maps_1$__constructor__(Iterator backingIterator) {
  }

  /**
   * Plain behavior reached through transformHandle: for entries a=1 and b=2 it yields a, then b. A
   * null entry throws NullPointerException, while a null key is returned as is.
   */
  @ParametricNullness
  private final Object $$robo$$android_media_internal_guava_common_collect_Maps_1$transform(Map.Entry entry) {
    return entry.getKey();
  }

  private void __constructor__(Iterator backingIterator) {
    $$robo$$android_media_internal_guava_common_collect_Maps_1$__constructor__(backingIterator);
  }

  /**
   * Cell 0 holds the constructor call site, built by passing bootstrapHandle the lookup, the name
   * __constructor__, the site type (Maps$1, Iterator)void, the private constructor handle and the
   * int 0 that bootstrapType declares. A LinkageError from linking, including the
   * BootstrapMethodError raised by Linkage.site, is cached so later constructions fail the same
   * way without relinking.
   */
  private static void constructorSite(Maps$1 self, Iterator backingIterator) {
    Linkage linked = Linkage.cells.get(0);
    if (linked == null) {
      try {
        linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorSiteType(), constructorHandle(), 0), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(0, null, error);
      }
    }

    // invokeExact needs the static argument types to match (Maps$1, Iterator)void exactly; any
    // throwable from the target, checked or not, is rethrown unchanged through Linkage.pass.
    try {
      ((CallSite)linked.get()).getTarget().invokeExact(self, backingIterator);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 1 caches the static InvokeDynamicSupport.bootstrap handle; a failed lookup is turned into
   * a LinkageError by Linkage.failure and kept, so get() rethrows it every time.
   */
  private static MethodHandle bootstrapHandle() {
    Linkage linked = Linkage.cells.get(1);
    if (linked == null) {
      try {
        MethodHandle handle = MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType());
        linked = Linkage.keep(1, handle, null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(1, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(1, null, error);
      }
    }

    return (MethodHandle)linked.get();
  }

  private static MethodType bootstrapType() {
    Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, int.class};
    return MethodType.methodType(CallSite.class, parameters);
  }

  private static MethodType constructorSiteType() {
    Class[] parameters = new Class[]{Maps$1.class, Iterator.class};
    return MethodType.methodType(Void.TYPE, parameters);
  }

  /**
   * findSpecial with Maps$1 as special caller binds the private method directly and prepends the
   * receiver, so (Iterator)void from constructorHandleType becomes (Maps$1, Iterator)void, the
   * same as constructorSiteType.
   */
  private static MethodHandle constructorHandle() {
    Linkage linked = Linkage.cells.get(2);
    if (linked == null) {
      try {
        MethodHandle handle = MethodHandles.lookup().findSpecial(Maps$1.class, "$$robo$$android_media_internal_guava_common_collect_Maps_1$__constructor__", constructorHandleType(), Maps$1.class);
        linked = Linkage.keep(2, handle, null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(2, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(2, null, error);
      }
    }

    return (MethodHandle)linked.get();
  }

  private static MethodType constructorHandleType() {
    Class[] parameters = new Class[]{Iterator.class};
    return MethodType.methodType(Void.TYPE, parameters);
  }

  @ParametricNullness
  Object transform(Map.Entry entry) {
    return transformSite(this, entry);
  }

  /**
   * Same scheme as constructorSite, using cells 3 and 4. The (Object) cast on the invokeExact
   * result is part of the exact call type (Maps$1, Map.Entry)Object; without it the call would not
   * match the site target.
   */
  private static Object transformSite(Maps$1 self, Map.Entry entry) {
    Linkage linked = Linkage.cells.get(3);
    if (linked == null) {
      try {
        linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "transform", transformSiteType(), transformHandle(), 0), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(3, null, error);
      }
    }

    try {
      return (Object) ((CallSite)linked.get()).getTarget().invokeExact(self, entry);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType transformSiteType() {
    Class[] parameters = new Class[]{Maps$1.class, Map.Entry.class};
    return MethodType.methodType(Object.class, parameters);
  }

  /**
   * The (Map.Entry)Object type plus the prepended receiver gives exactly transformSiteType.
   */
  private static MethodHandle transformHandle() {
    Linkage linked = Linkage.cells.get(4);
    if (linked == null) {
      try {
        MethodHandle handle = MethodHandles.lookup().findSpecial(Maps$1.class, "$$robo$$android_media_internal_guava_common_collect_Maps_1$transform", transformHandleType(), Maps$1.class);
        linked = Linkage.keep(4, handle, null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(4, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(4, null, error);
      }
    }

    return (MethodHandle)linked.get();
  }

  private static MethodType transformHandleType() {
    Class[] parameters = new Class[]{Map.Entry.class};
    return MethodType.methodType(Object.class, parameters);
  }

  /**
   * Cell 5 links through bootstrapInit, supplied by initHandle from cell 6, with only a lookup,
   * the name initializing and the type (Maps$1)Object; no target handle is passed, so the returned
   * site alone yields the per-instance data.
   */
  private static Object initSite(Maps$1 self) {
    Linkage linked = Linkage.cells.get(5);
    if (linked == null) {
      try {
        linked = Linkage.keep(5, Linkage.site(initHandle(), MethodHandles.lookup(), "initializing", initSiteType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(5, null, error);
      }
    }

    try {
      return (Object) ((CallSite)linked.get()).getTarget().invokeExact(self);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodHandle initHandle() {
    Linkage linked = Linkage.cells.get(6);
    if (linked == null) {
      try {
        MethodHandle handle = MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", initBootstrapType());
        linked = Linkage.keep(6, handle, null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(6, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(6, null, error);
      }
    }

    return (MethodHandle)linked.get();
  }

  private static MethodType initBootstrapType() {
    Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(CallSite.class, parameters);
  }

  private static MethodType initSiteType() {
    Class[] parameters = new Class[]{Maps$1.class};
    return MethodType.methodType(Object.class, parameters);
  }

  /** Lazily linked call sites and method handles, one cell each; a link failure is kept and rethrown. */
  private static final class Linkage {
    /**
     * Seven cells, indexed 0 to 6 by the site and handle methods above; each starts null and is
     * written at most once.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);
    final Object value;
    final LinkageError error;

    /**
     * compareAndSet lets only the first writer win; a thread that lost a race gets the stored
     * entry back instead of its own, so all callers share one handle or one error per cell.
     */
    static Linkage keep(int cell, Object value, LinkageError error) {
      cells.compareAndSet(cell, null, new Linkage(value, error));
      return cells.get(cell);
    }

    /**
     * A failed cell rethrows the same cached error instance on every call.
     */
    Object get() {
      if (this.error != null) {
        throw this.error;
      } else {
        return this.value;
      }
    }

    /**
     * arguments[2] is the expected site type, after the lookup at 0 and the name at 1. The result
     * must be a CallSite whose target type equals it; otherwise that failure, like any other
     * non-Error throwable, is wrapped in BootstrapMethodError, which callers catch as a
     * LinkageError and cache.
     */
    static Object site(MethodHandle bootstrap, Object... arguments) {
      try {
        Object made = bootstrap.invokeWithArguments(arguments);
        if (!(made instanceof CallSite)) {
          throw new ClassCastException();
        } else if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
          throw new WrongMethodTypeException();
        } else {
          return made;
        }
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    /**
     * Requires a bootstrap taking at least a Lookup first and one more argument, invokes it, then
     * passes the result through an identity handle of the class in arguments[2], which casts or
     * converts it to that type.
     */
    static Object constant(MethodHandle bootstrap, Object... arguments) {
      try {
        if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        } else {
          return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
        }
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    /**
     * Turns a failed reflective lookup into a LinkageError: a LinkageError cause is returned as
     * is; otherwise NoSuchMethodException becomes NoSuchMethodError, NoSuchFieldException
     * NoSuchFieldError, IllegalAccessException IllegalAccessError and anything else
     * IncompatibleClassChangeError, keeping the message. The cause set is the original cause, or
     * the exception itself when it has none.
     */
    static LinkageError failure(ReflectiveOperationException thrown) {
      if (thrown.getCause() instanceof LinkageError) {
        return (LinkageError)thrown.getCause();
      } else {
        IncompatibleClassChangeError error = new IncompatibleClassChangeError(thrown.getMessage());
        if (thrown instanceof IllegalAccessException) {
          error = new IllegalAccessError(thrown.getMessage());
        }

        if (thrown instanceof NoSuchMethodException) {
          error = new NoSuchMethodError(thrown.getMessage());
        }

        if (thrown instanceof NoSuchFieldException) {
          error = new NoSuchFieldError(thrown.getMessage());
        }

        error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
        return error;
      }
    }

    /**
     * Rethrows any throwable without declaring it: T is inferred as RuntimeException at each call
     * and the cast is erased, so checked exceptions escape unchanged; the return type only lets
     * callers write throw in front.
     */
    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      throw (T) thrown;
    }

    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }
  }
}
