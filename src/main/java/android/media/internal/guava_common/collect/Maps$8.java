/*
 * Wraps an iterator of map entries so that each entry it returns first passes through
 * Maps.unmodifiableEntry. hasNext and next each route through a call site linked on first use by
 * Robolectric's InvokeDynamicSupport, with the private $$robo$$ methods holding the actual reads
 * from entryIterator. Linked sites, handles and link failures are cached in nine cells of
 * Linkage.cells, shared by every instance of the class. Construction stores the iterator, fills
 * __robo_data__ through the init site, and only then runs the constructor site.
 */
package android.media.internal.guava_common.collect;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Iterator;
import java.util.Map;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class Maps$8 extends UnmodifiableIterator implements ShadowedObject {
  /**
   * Source of the entries; assigned by the one-argument constructor before any site runs, and null
   * after the no-argument constructor.
   */
  Iterator entryIterator;

  private void $$robo$$android_media_internal_guava_common_collect_Maps_8$__constructor__(
      Iterator entryIterator) {}

  /**
   * Delegates to the wrapped iterator and keeps no position of its own.
   */
  private final boolean $$robo$$android_media_internal_guava_common_collect_Maps_8$hasNext() {
    return entryIterator.hasNext();
  }

  private final Map.Entry $$robo$$android_media_internal_guava_common_collect_Maps_8$next() {
    // The cast to Map.Entry fails with ClassCastException if the wrapped iterator yields anything
    // else.
    return Maps.unmodifiableEntry((Map.Entry) entryIterator.next());
  }

  private void __constructor__(Iterator entryIterator) { $$robo$$android_media_internal_guava_common_collect_Maps_8$__constructor__(entryIterator); }

  Maps$8(Iterator entryIterator) {
    super();
    this.entryIterator = entryIterator;
    $$robo$init();
    // Runs after $$robo$init, so the data field is set before the constructor site is first linked
    // or invoked.
    constructSite(this, entryIterator);
  }

  @Override
  public boolean hasNext() {
    // Cell 3 holds the site; on the first call, cells 1 and 4 are also filled.
    return hasNextSite(this);
  }

  @Override
  public Map.Entry next() {
    return nextSite(this);
  }

  /**
   * Leaves entryIterator null and does not run the constructor call site.
   */
  public Maps$8() {
    $$robo$init();
  }

  public Object __robo_data__;

  @Override
  protected void $$robo$init() {
    if (__robo_data__ == null) {
      __robo_data__ = initSite(this);
    }
  }

  @Override
  public Object $$robo$getData() {
    return __robo_data__;
  }

  // Each call site is linked once through Robolectric's bootstrap and cached in its own cell.
  private static void constructSite(Maps$8 self, Iterator entryIterator) {
    // Reads cell 0 without locking; if two threads both see null, both link, and keep decides
    // which result is stored.
    Linkage linked = Linkage.cells.get(0);
    if (linked == null) {
      try {
        linked = Linkage.keep(0,
            Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(),
                constructorHandle(), 0),
            null);
      } catch (LinkageError error) {
        // Caching the error means construction keeps failing with that same error on every later
        // attempt, with no retry.
        linked = Linkage.keep(0, null, error);
      }
    }
    // invokeExact matches on the static types here, (Maps$8, Iterator)void, which is exactly
    // constructorType.
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(self, entryIterator);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodHandle bootstrapHandle() {
    Linkage linked = Linkage.cells.get(1);
    if (linked == null) {
      try {
        linked = Linkage.keep(1,
            MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(1, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(1, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType bootstrapType() {
    Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class,
        int.class};
    return MethodType.methodType(CallSite.class, parameters);
  }

  private static MethodType constructorType() {
    Class<?>[] parameters = {Maps$8.class, Iterator.class};
    return MethodType.methodType(void.class, parameters);
  }

  private static MethodHandle constructorHandle() {
    Linkage linked = Linkage.cells.get(2);
    if (linked == null) {
      try {
        // With Maps$8 as special caller, findSpecial binds the private body without virtual
        // dispatch and adds the receiver, turning (Iterator)void into (Maps$8, Iterator)void.
        linked = Linkage.keep(2,
            MethodHandles.lookup()
                .findSpecial(Maps$8.class,
                    "$$robo$$android_media_internal_guava_common_collect_Maps_8$__constructor__",
                    constructorHandleType(), Maps$8.class), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(2, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(2, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType constructorHandleType() {
    Class<?>[] parameters = {Iterator.class};
    return MethodType.methodType(void.class, parameters);
  }

  private static boolean hasNextSite(Maps$8 self) {
    Linkage linked = Linkage.cells.get(3);
    if (linked == null) {
      try {
        linked = Linkage.keep(3,
            Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "hasNext", selfToBooleanType(), hasNextHandle(),
                0),
            null);
      } catch (LinkageError error) {
        linked = Linkage.keep(3, null, error);
      }
    }
    try {
      // The (boolean) cast is needed: invokeExact takes its return type from it, and a cast to
      // Boolean or Object would not match the (Maps$8)boolean site and would throw
      // WrongMethodTypeException.
      return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(self);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType selfToBooleanType() {
    Class<?>[] parameters = {Maps$8.class};
    return MethodType.methodType(boolean.class, parameters);
  }

  private static MethodHandle hasNextHandle() {
    Linkage linked = Linkage.cells.get(4);
    if (linked == null) {
      try {
        linked = Linkage.keep(4,
            MethodHandles.lookup()
                .findSpecial(Maps$8.class, "$$robo$$android_media_internal_guava_common_collect_Maps_8$hasNext",
                    noArgsToBooleanType(), Maps$8.class), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(4, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(4, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType noArgsToBooleanType() {
    Class<?>[] parameters = {};
    return MethodType.methodType(boolean.class, parameters);
  }

  private static Map.Entry nextSite(Maps$8 self) {
    Linkage linked = Linkage.cells.get(5);
    if (linked == null) {
      try {
        linked = Linkage.keep(5,
            Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "next", selfToEntryType(), nextHandle(), 0),
            null);
      } catch (LinkageError error) {
        linked = Linkage.keep(5, null, error);
      }
    }
    try {
      // The (Map.Entry) cast makes the call type (Maps$8)Map.Entry, equal to selfToEntryType.
      return (Map.Entry) ((CallSite) linked.get()).getTarget().invokeExact(self);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType selfToEntryType() {
    Class<?>[] parameters = {Maps$8.class};
    return MethodType.methodType(Map.Entry.class, parameters);
  }

  private static MethodHandle nextHandle() {
    Linkage linked = Linkage.cells.get(6);
    if (linked == null) {
      try {
        linked = Linkage.keep(6,
            MethodHandles.lookup()
                .findSpecial(Maps$8.class, "$$robo$$android_media_internal_guava_common_collect_Maps_8$next",
                    noArgsToEntryType(), Maps$8.class), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(6, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(6, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType noArgsToEntryType() {
    Class<?>[] parameters = {};
    return MethodType.methodType(Map.Entry.class, parameters);
  }

  private static Object initSite(Maps$8 self) {
    Linkage linked = Linkage.cells.get(7);
    if (linked == null) {
      try {
        // bootstrapInit receives only lookup, the name "initializing" and the type, so
        // arguments[2] in site is still the type, (Maps$8)Object.
        linked = Linkage.keep(7,
            Linkage.site(bootstrapInitHandle(), MethodHandles.lookup(), "initializing", selfToObjectType()),
            null);
      } catch (LinkageError error) {
        linked = Linkage.keep(7, null, error);
      }
    }
    try {
      return (Object) ((CallSite) linked.get()).getTarget().invokeExact(self);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodHandle bootstrapInitHandle() {
    Linkage linked = Linkage.cells.get(8);
    if (linked == null) {
      try {
        linked = Linkage.keep(8,
            MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", bootstrapInitType()),
            null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(8, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(8, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType bootstrapInitType() {
    Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(CallSite.class, parameters);
  }

  private static MethodType selfToObjectType() {
    Class<?>[] parameters = {Maps$8.class};
    return MethodType.methodType(Object.class, parameters);
  }

  // Holds either the linked value or the error raised while linking it.
  private static final class Linkage {
    /**
     * Static, so one set of links serves every Maps$8 instance; index 5 is the next site and 6 its
     * body, with 7 and 8 for data setup.
     */
    static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells =
        new java.util.concurrent.atomic.AtomicReferenceArray<>(9);
    final Object value;
    final LinkageError error;
  
    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }
  
    static Linkage keep(int cell, Object value, LinkageError error) {
      // A lost race discards this thread's new Linkage; the return value is what the cell holds
      // after the swap.
      cells.compareAndSet(cell, null, new Linkage(value, error));
      return cells.get(cell);
    }
  
    Object get() {
      // A non-null error wins; keep is only ever given a value or an error, so the value is null
      // whenever an error is set.
      if (error != null) throw error;
      return value;
    }
  
    static Object site(java.lang.invoke.MethodHandle bootstrap, Object... arguments) {
      try {
        // invokeWithArguments spreads the array, so the bootstrap gets lookup, name, type and, for
        // the non-init sites, the handle and 0 as separate arguments.
        Object made = bootstrap.invokeWithArguments(arguments);
        if (!(made instanceof java.lang.invoke.CallSite)) {
          throw new ClassCastException();
        }
        if (!((java.lang.invoke.CallSite) made).getTarget().type().equals(arguments[2])) {
          throw new java.lang.invoke.WrongMethodTypeException();
        }
        return made;
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }
  
    static Object constant(java.lang.invoke.MethodHandle bootstrap, Object... arguments) {
      try {
        if (bootstrap.type().parameterCount() < 2
            || bootstrap.type().parameterType(0)
               != java.lang.invoke.MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        return java.lang.invoke.MethodHandles.identity((Class<?>) arguments[2])
            .invoke(bootstrap.invokeWithArguments(arguments));
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }
  
    static LinkageError failure(ReflectiveOperationException thrown) {
      if (thrown.getCause() instanceof LinkageError) {
        return (LinkageError) thrown.getCause();
      }
      LinkageError error =
          new IncompatibleClassChangeError(thrown.getMessage());
      // The checks run in order and the last match wins; as these three exception types are
      // separate classes, at most one of them applies.
      if (thrown instanceof IllegalAccessException) {
        error = new IllegalAccessError(thrown.getMessage());
      }
      if (thrown instanceof NoSuchMethodException) {
        error = new NoSuchMethodError(thrown.getMessage());
      }
      if (thrown instanceof NoSuchFieldException) {
        error = new NoSuchFieldError(thrown.getMessage());
      }
      // The cause is the reflective exception's own cause when it has one, else the exception
      // itself; for example an IllegalAccessException with no cause yields an IllegalAccessError
      // caused by it.
      error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
      return error;
    }
  
    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      throw (T) thrown;
    }
  }
}
