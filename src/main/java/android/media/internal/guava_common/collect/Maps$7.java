/*
 * Wraps a Map.Entry as an entry whose key and value are read from the wrapped one, with each
 * public call routed through a call site linked at run time by Robolectric's InvokeDynamicSupport.
 * Each public method calls a static site helper, which on first use gets the bootstrap handle,
 * looks up the private $$robo$$ method that holds the real body, asks the bootstrap for a CallSite
 * and caches it in Linkage.cells; later calls reuse the cached site. The constructor sets the
 * entry field, then fills __robo_data__ through the init site, then runs the constructor site, in
 * that order.
 */
package android.media.internal.guava_common.collect;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Map;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class Maps$7 extends AbstractMapEntry implements ShadowedObject {
  /**
   * Set directly by the one-argument constructor before any call site runs; the no-argument
   * constructor leaves it null.
   */
  Map.Entry entry;

  /**
   * Empty: the field is already assigned in the constructor, so this body does nothing with its
   * argument when the constructor site reaches it.
   */
  private void $$robo$$android_media_internal_guava_common_collect_Maps_7$__constructor__(Map.Entry entry) {}

  @ParametricNullness
  private final Object $$robo$$android_media_internal_guava_common_collect_Maps_7$getKey() {
    return entry.getKey();
  }

  @ParametricNullness
  private final Object $$robo$$android_media_internal_guava_common_collect_Maps_7$getValue() {
    return entry.getValue();
  }

  private void __constructor__(Map.Entry entry) { $$robo$$android_media_internal_guava_common_collect_Maps_7$__constructor__(entry); }

  Maps$7(Map.Entry entry) {
    super();
    this.entry = entry;
    // Fills __robo_data__ before the constructor call site is linked or invoked.
    $$robo$init();
    constructSite(this, entry);
  }

  @Override
  @ParametricNullness
  public Object getKey() {
    // Goes through the call site in cell 3; the first call also fills cells 1 and 4.
    return getKeySite(this);
  }

  @Override
  @ParametricNullness
  public Object getValue() {
    return getValueSite(this);
  }

  /**
   * Leaves entry null and runs only the data setup, not the constructor call site.
   */
  public Maps$7() {
    $$robo$init();
  }

  public Object __robo_data__;

  protected void $$robo$init() {
    // The null check makes setup run once per instance, so calling it again after construction
    // keeps the first value.
    if (__robo_data__ == null) {
      __robo_data__ = initSite(this);
    }
  }

  @Override
  public Object $$robo$getData() {
    return __robo_data__;
  }

  // Each call site is linked once through Robolectric's bootstrap and cached in its own cell.
  private static void constructSite(Maps$7 self, Map.Entry entry) {
    // Cell 0; a null cell means not yet linked. The arguments to site are lookup, name, type, body
    // handle and 0, so arguments[2] is constructorType, which the returned target must match
    // exactly.
    Linkage linked = Linkage.cells.get(0);
    if (linked == null) {
      try {
        linked = Linkage.keep(0,
            Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(),
                constructorHandle(), 0),
            null);
      } catch (LinkageError error) {
        // A failed link is cached too, so every later construction rethrows the same error from
        // linked.get() instead of retrying.
        linked = Linkage.keep(0, null, error);
      }
    }
    // invokeExact needs the call's static types to match (Maps$7, Map.Entry)void exactly, which
    // self and entry give; any throwable, checked or not, is rethrown unchanged by pass.
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(self, entry);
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
        // failure turns the reflective exception into a matching LinkageError, so both catch
        // branches store the same kind of cached error.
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
    Class<?>[] parameters = {Maps$7.class, Map.Entry.class};
    return MethodType.methodType(void.class, parameters);
  }

  private static MethodHandle constructorHandle() {
    Linkage linked = Linkage.cells.get(2);
    if (linked == null) {
      try {
        // findSpecial prepends the receiver, so the private (Map.Entry)void body becomes a
        // (Maps$7, Map.Entry)void handle, matching constructorType; the lookup must come from
        // Maps$7 for a private method to be found.
        linked = Linkage.keep(2,
            MethodHandles.lookup()
                .findSpecial(Maps$7.class,
                    "$$robo$$android_media_internal_guava_common_collect_Maps_7$__constructor__",
                    constructorHandleType(), Maps$7.class), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(2, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(2, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType constructorHandleType() {
    Class<?>[] parameters = {Map.Entry.class};
    return MethodType.methodType(void.class, parameters);
  }

  private static Object getKeySite(Maps$7 self) {
    Linkage linked = Linkage.cells.get(3);
    if (linked == null) {
      try {
        linked = Linkage.keep(3,
            Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "getKey", selfToObjectType(), getKeyHandle(), 0),
            null);
      } catch (LinkageError error) {
        linked = Linkage.keep(3, null, error);
      }
    }
    try {
      // The (Object) cast sets the invokeExact call type to (Maps$7)Object, the same as
      // selfToObjectType, which the site's target was checked against.
      return (Object) ((CallSite) linked.get()).getTarget().invokeExact(self);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType selfToObjectType() {
    Class<?>[] parameters = {Maps$7.class};
    return MethodType.methodType(Object.class, parameters);
  }

  private static MethodHandle getKeyHandle() {
    Linkage linked = Linkage.cells.get(4);
    if (linked == null) {
      try {
        linked = Linkage.keep(4,
            MethodHandles.lookup()
                .findSpecial(Maps$7.class, "$$robo$$android_media_internal_guava_common_collect_Maps_7$getKey",
                    noArgsToObjectType(), Maps$7.class), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(4, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(4, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType noArgsToObjectType() {
    Class<?>[] parameters = {};
    return MethodType.methodType(Object.class, parameters);
  }

  private static Object getValueSite(Maps$7 self) {
    Linkage linked = Linkage.cells.get(5);
    if (linked == null) {
      try {
        linked = Linkage.keep(5,
            Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "getValue", selfToObjectType(), getValueHandle(),
                0),
            null);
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

  private static MethodHandle getValueHandle() {
    Linkage linked = Linkage.cells.get(6);
    if (linked == null) {
      try {
        linked = Linkage.keep(6,
            MethodHandles.lookup()
                .findSpecial(Maps$7.class,
                    "$$robo$$android_media_internal_guava_common_collect_Maps_7$getValue", noArgsToObjectType(),
                    Maps$7.class),
            null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(6, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(6, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static Object initSite(Maps$7 self) {
    Linkage linked = Linkage.cells.get(7);
    if (linked == null) {
      try {
        // Unlike the other sites, this one uses bootstrapInit with only lookup, name and type, so
        // no body handle is passed.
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

  // Holds either the linked value or the error raised while linking it.
  private static final class Linkage {
    /**
     * Nine cells, one per cached link: 0 constructor site, 1 bootstrap handle, 2 constructor body,
     * 3 and 4 getKey site and body, 5 and 6 getValue site and body, 7 init site, 8 init bootstrap.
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
      // compareAndSet keeps only the first Linkage stored; a thread that lost the race gets the
      // winner's value back from cells.get, so all callers share one result even if two linked at
      // once.
      cells.compareAndSet(cell, null, new Linkage(value, error));
      return cells.get(cell);
    }
  
    Object get() {
      // Throws the cached error object itself, so repeated failures share one instance and one
      // stack trace.
      if (error != null) throw error;
      return value;
    }
  
    static Object site(java.lang.invoke.MethodHandle bootstrap, Object... arguments) {
      try {
        Object made = bootstrap.invokeWithArguments(arguments);
        if (!(made instanceof java.lang.invoke.CallSite)) {
          throw new ClassCastException();
        }
        // arguments[2] is the MethodType given by the caller; for getKey that is (Maps$7)Object,
        // and a target of any other type is refused with WrongMethodTypeException.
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
      // A cause that is already a LinkageError is returned as it is. Otherwise the error type
      // follows the exception: a NoSuchMethodException with no cause becomes a NoSuchMethodError
      // whose cause is that exception, and an unlisted type gets IncompatibleClassChangeError.
      if (thrown.getCause() instanceof LinkageError) {
        return (LinkageError) thrown.getCause();
      }
      LinkageError error =
          new IncompatibleClassChangeError(thrown.getMessage());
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
  
    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      throw (T) thrown;
    }
  }
}
