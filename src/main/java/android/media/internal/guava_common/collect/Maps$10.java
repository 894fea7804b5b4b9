/*
 * Applies an entry transformer to a value paired with a fixed key, acting as a Function where
 * apply(v) yields transformer.transformEntry(key, v). Construction, apply and per-instance data
 * setup each go through a ...Site method that links a CallSite once via Robolectric's
 * InvokeDynamicSupport, keeps it in a static Linkage cell shared by all instances and invokes its
 * target; the private $$robo$$ methods hold the plain behavior. A failed link stays in its cell
 * and is rethrown on every later call.
 */
package android.media.internal.guava_common.collect;

import android.media.internal.guava_common.base.Function;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

/**
 * A function that transforms a value with a fixed key through an entry transformer.
 */
public class Maps$10
    implements Function, ShadowedObject {
  /**
   * Fixed key passed as the first argument of every transformEntry call; null is passed on as is.
   */
  Object key;
  /**
   * Set only by the two-argument constructor; the no-argument constructor leaves it null.
   */
  Maps.EntryTransformer transformer;

  /**
   * Both fields are assigned before $$robo$init and the constructor site run, so the site target
   * already sees transformer and key on the instance as well as receiving them as arguments.
   */
  Maps$10(Maps.EntryTransformer transformer, Object key) {
    this.transformer = transformer;
    this.key = key;
    $$robo$init();
    constructorSite(this, transformer, key);
  }

  /**
   * Each call goes through the apply call site rather than calling transformEntry directly.
   */
  @Override
  @ParametricNullness
  public Object apply(Object value) {
    return applySite(this, value);
  }

  /**
   * Sets up only the per-instance data; transformer and key stay null and no constructor site is
   * invoked.
   */
  public Maps$10() {
    $$robo$init();
  }

  public Object __robo_data__;

  /**
   * Runs initSite only while __robo_data__ is null, so a constructor sets it once per instance; a
   * null result from the site leaves it open for the next call.
   */
  protected void $$robo$init() {
    if (__robo_data__ == null) {
      __robo_data__ = initSite(this);
    }
  }

  public Object $$robo$getData() {
    return __robo_data__;
  }

  private void $$robo$$android_media_internal_guava_common_collect_Maps_10$__constructor__(Maps.EntryTransformer transformer, Object key) {
  }

  /**
   * Example: with key k, apply(1) gives transformer.transformEntry(k, 1). Null values and a null
   * key reach the transformer unchecked.
   */
  @ParametricNullness
  private final Object $$robo$$android_media_internal_guava_common_collect_Maps_10$apply(@ParametricNullness Object value) {
    return transformer.transformEntry(key, value);
  }

  private void __constructor__(Maps.EntryTransformer transformer, Object key) {
    $$robo$$android_media_internal_guava_common_collect_Maps_10$__constructor__(transformer, key);
  }

  /**
   * Cell 0 holds the constructor site, linked from bootstrapHandle with the lookup, the name
   * __constructor__, the type (Maps$10, EntryTransformer, Object)void, the private constructor
   * handle and the int 0 that bootstrapType declares. A LinkageError during linking is stored, so
   * every later construction rethrows it without relinking.
   */
  private static void constructorSite(
      Maps$10 self, Maps.EntryTransformer transformer, Object key) {
    Linkage linked = Linkage.cells.get(0);
    if (linked == null) {
      try {
        linked =
            Linkage.keep(
                0,
                Linkage.site(
                    bootstrapHandle(),
                    MethodHandles.lookup(),
                    "__constructor__",
                    constructorSiteType(),
                    constructorHandle(),
                    0),
                null);
      } catch (LinkageError error) {
        linked = Linkage.keep(0, null, error);
      }
    }

    // invokeExact requires the static argument types to match the site type exactly; anything the
    // target throws passes through Linkage.pass unchanged.
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(self, transformer, key);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 1 holds the static bootstrap handle, looked up once; a ReflectiveOperationException
   * becomes a LinkageError via Linkage.failure and is kept.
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

    return (MethodHandle) linked.get();
  }

  private static MethodType bootstrapType() {
    Class[] parameters = new Class[] {MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, int.class};
    return MethodType.methodType(CallSite.class, parameters);
  }

  private static MethodType constructorSiteType() {
    Class[] parameters = new Class[] {Maps$10.class, Maps.EntryTransformer.class, Object.class};
    return MethodType.methodType(void.class, parameters);
  }

  /**
   * findSpecial binds the private method without virtual dispatch and adds the receiver, turning
   * (EntryTransformer, Object)void into (Maps$10, EntryTransformer, Object)void, which matches
   * constructorSiteType.
   */
  private static MethodHandle constructorHandle() {
    Linkage linked = Linkage.cells.get(2);
    if (linked == null) {
      try {
        MethodHandle handle = MethodHandles.lookup().findSpecial(Maps$10.class, "$$robo$$android_media_internal_guava_common_collect_Maps_10$__constructor__", constructorHandleType(), Maps$10.class);
        linked = Linkage.keep(2, handle, null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(2, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(2, null, error);
      }
    }

    return (MethodHandle) linked.get();
  }

  private static MethodType constructorHandleType() {
    Class[] parameters = new Class[] {Maps.EntryTransformer.class, Object.class};
    return MethodType.methodType(void.class, parameters);
  }

  /**
   * Cells 3 and 4 repeat the constructor scheme for apply. The (Object) cast on the result belongs
   * to the exact type (Maps$10, Object)Object; dropping it would change the call type and break
   * invokeExact.
   */
  private static Object applySite(Maps$10 self, Object value) {
    Linkage linked = Linkage.cells.get(3);
    if (linked == null) {
      try {
        linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "apply", applySiteType(), applyHandle(), 0), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(3, null, error);
      }
    }

    try {
      return (Object) ((CallSite) linked.get()).getTarget().invokeExact(self, value);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType applySiteType() {
    Class[] parameters = new Class[] {Maps$10.class, Object.class};
    return MethodType.methodType(Object.class, parameters);
  }

  /**
   * With the receiver prepended, (Object)Object from applyHandleType becomes (Maps$10,
   * Object)Object, equal to applySiteType.
   */
  private static MethodHandle applyHandle() {
    Linkage linked = Linkage.cells.get(4);
    if (linked == null) {
      try {
        MethodHandle handle = MethodHandles.lookup().findSpecial(Maps$10.class, "$$robo$$android_media_internal_guava_common_collect_Maps_10$apply", applyHandleType(), Maps$10.class);
        linked = Linkage.keep(4, handle, null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(4, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(4, null, error);
      }
    }

    return (MethodHandle) linked.get();
  }

  private static MethodType applyHandleType() {
    Class[] parameters = new Class[] {Object.class};
    return MethodType.methodType(Object.class, parameters);
  }

  /**
   * Cell 5 links through the bootstrapInit handle from cell 6 with only the lookup, the name
   * initializing and the type (Maps$10)Object; no target handle is passed, so the returned site
   * alone decides the per-instance data.
   */
  private static Object initSite(Maps$10 self) {
    Linkage linked = Linkage.cells.get(5);
    if (linked == null) {
      try {
        linked = Linkage.keep(5, Linkage.site(initHandle(), MethodHandles.lookup(), "initializing", initSiteType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(5, null, error);
      }
    }

    try {
      return (Object) ((CallSite) linked.get()).getTarget().invokeExact(self);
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

    return (MethodHandle) linked.get();
  }

  private static MethodType initBootstrapType() {
    Class[] parameters = new Class[] {MethodHandles.Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(CallSite.class, parameters);
  }

  private static MethodType initSiteType() {
    Class[] parameters = new Class[] {Maps$10.class};
    return MethodType.methodType(Object.class, parameters);
  }

  /** Lazily linked call sites and method handles, one cell each; a link failure is kept and rethrown. */
  private static final class Linkage {
    /**
     * One cell per site or handle method above, indexed 0 to 6; each starts null and is written at
     * most once.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);

    final Object value;
    final LinkageError error;

    /**
     * Only the first compareAndSet succeeds; a racing thread discards its own entry and returns
     * the stored one, so a handle, site or error is shared by all later callers of that cell.
     */
    static Linkage keep(int cell, Object value, LinkageError error) {
      cells.compareAndSet(cell, null, new Linkage(value, error));
      return cells.get(cell);
    }

    /**
     * Once a cell holds an error, every call throws that same error instance.
     */
    Object get() {
      if (this.error != null) {
        throw this.error;
      } else {
        return this.value;
      }
    }

    /**
     * The bootstrap result must be a CallSite whose target type equals arguments[2], the expected
     * type after lookup and name. A mismatch or wrong result type, like any other non-Error
     * throwable, becomes a BootstrapMethodError, which the callers catch as a LinkageError and
     * store.
     */
    static Object site(MethodHandle bootstrap, Object... arguments) {
      try {
        Object made = bootstrap.invokeWithArguments(arguments);
        if (!(made instanceof CallSite)) {
          throw new ClassCastException();
        } else if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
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
     * Rejects a bootstrap without a leading Lookup and a second parameter, then invokes it and
     * casts or converts the result through an identity handle of the class found in arguments[2].
     */
    static Object constant(MethodHandle bootstrap, Object... arguments) {
      try {
        if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        } else {
          return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
        }
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    /**
     * A LinkageError cause is returned directly; otherwise the exception type picks the error:
     * IllegalAccessException gives IllegalAccessError, NoSuchMethodException NoSuchMethodError,
     * NoSuchFieldException NoSuchFieldError, anything else IncompatibleClassChangeError. The
     * message is kept and the cause is the original cause, or the exception itself when it has
     * none.
     */
    static LinkageError failure(ReflectiveOperationException thrown) {
      if (thrown.getCause() instanceof LinkageError) {
        return (LinkageError) thrown.getCause();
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
     * The unchecked cast to T is erased, so the original throwable, checked or not, is thrown as
     * is while callers see a RuntimeException they can write throw in front of.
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
