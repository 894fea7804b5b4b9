/*
 * Builds the keys half of a multimap builder whose createMap returns a TreeMap ordered by a
 * captured comparator. Construction, createMap and per-instance data setup each run through a
 * method-handle CallSite that is linked on first use rather than calling the body directly. Every
 * site is made by a bootstrap method from Robolectric's InvokeDynamicSupport, and most also
 * receive a direct handle to a private body method. Linked sites, handles and linking errors are
 * cached in one static Linkage cell array that all instances share.
 */
package android.media.internal.guava_common.collect;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class MultimapBuilder$3
    extends android.media.internal.guava_common.collect.MultimapBuilder.MultimapBuilderWithKeys implements ShadowedObject {

  /**
   * Per-instance data returned by the initializing call site; it is replaced only while it is
   * still null.
   */
  public Object __robo_data__;

  /**
   * Comparator handed to the TreeMap built by the private createMap body. The no-arg constructor
   * leaves it null, and TreeMap then uses the keys' natural ordering.
   */
  Comparator val$comparator;

  /**
   * Empty body, reached through the handle in cell 2; anything else the constructor site does is
   * decided by the bootstrap.
   */
  private void $$robo$$android_media_internal_guava_common_collect_MultimapBuilder_3$__constructor__(
      Comparator comparator) {
  }

  /**
   * A new empty map on each call. Example: with Comparator.reverseOrder(), putting keys 1, 2, 3
   * gives iteration order 3, 2, 1.
   */
  private final Map $$robo$$android_media_internal_guava_common_collect_MultimapBuilder_3$createMap() {
    return new TreeMap(val$comparator);
  }

  private void __constructor__(Comparator comparator) {
    $$robo$$android_media_internal_guava_common_collect_MultimapBuilder_3$__constructor__(comparator);
  }

  MultimapBuilder$3(Comparator comparator) {
    super();
    // Assigned before $$robo$init and the constructor site run, so any target that receives this
    // instance already sees the comparator.
    val$comparator = comparator;
    $$robo$init();
    invokeConstructor(this, comparator);
  }

  @Override
  Map createMap() {
    // Each call goes through the createMap site in cell 3 instead of running the TreeMap body
    // directly.
    return invokeCreateMap(this);
  }

  /**
   * Skips the comparator assignment and the constructor site; it only fills __robo_data__.
   */
  public MultimapBuilder$3() {
    $$robo$init();
  }

  protected void $$robo$init() {
    // An existing data object is kept; invokeInit runs again only if an earlier call returned
    // null.
    if (__robo_data__ == null) {
      __robo_data__ = invokeInit(this);
    }
  }

  @Override
  public Object $$robo$getData() {
    return __robo_data__;
  }

  /**
   * Cell 0 is linked on first use by passing the bootstrap the lookup, the name "__constructor__",
   * the type (MultimapBuilder$3, Comparator)void, the body handle and 0. A LinkageError raised
   * during linking is stored in the cell, so later calls rethrow it without retrying.
   */
  private static void invokeConstructor(MultimapBuilder$3 instance, Comparator comparator) {
    Linkage linked = Linkage.cells.get(0);
    if (linked == null) {
      try {
        linked = Linkage.keep(0,
            Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(),
                constructorHandle(), 0),
            null);
      } catch (LinkageError error) {
        linked = Linkage.keep(0, null, error);
      }
    }
    // invokeExact needs the call's static type to equal constructorType exactly; discarding the
    // result (void) and typing the arguments as MultimapBuilder$3 and Comparator makes it match.
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(instance, comparator);
    } catch (Throwable thrown) {
      // pass rethrows whatever the target threw, checked or not, unchanged; the throw keyword only
      // satisfies the compiler.
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 1 holds the InvokeDynamicSupport.bootstrap handle shared by the constructor and createMap
   * sites. A failed lookup is turned into a LinkageError by failure and cached.
   */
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
    return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, int.class);
  }

  private static MethodType constructorType() {
    return MethodType.methodType(void.class, MultimapBuilder$3.class, Comparator.class);
  }

  /**
   * findSpecial with this class as the caller binds to the private body with no virtual dispatch.
   * Adding the receiver gives the handle type (MultimapBuilder$3, Comparator)void, the same as
   * constructorType.
   */
  private static MethodHandle constructorHandle() {
    Linkage linked = Linkage.cells.get(2);
    if (linked == null) {
      try {
        linked = Linkage.keep(2,
            MethodHandles.lookup().findSpecial(
                MultimapBuilder$3.class,
                "$$robo$$android_media_internal_guava_common_collect_MultimapBuilder_3$"
                    + "__constructor__",
                constructorParamType(),
                MultimapBuilder$3.class),
            null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(2, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(2, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType constructorParamType() {
    return MethodType.methodType(void.class, Comparator.class);
  }

  private static Map invokeCreateMap(MultimapBuilder$3 instance) {
    Linkage linked = Linkage.cells.get(3);
    if (linked == null) {
      try {
        linked = Linkage.keep(3,
            Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "createMap", createMapType(),
                createMapHandle(), 0),
            null);
      } catch (LinkageError error) {
        linked = Linkage.keep(3, null, error);
      }
    }
    try {
      // The (Map) cast sets the invocation's return type to Map so it matches createMapType;
      // without it invokeExact would see Object and throw WrongMethodTypeException.
      return (Map) ((CallSite) linked.get()).getTarget().invokeExact(instance);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType createMapType() {
    return MethodType.methodType(Map.class, MultimapBuilder$3.class);
  }

  /**
   * The cell 4 handle points to the private TreeMap body. Its type, () returning Map plus the
   * receiver, becomes (MultimapBuilder$3)Map.
   */
  private static MethodHandle createMapHandle() {
    Linkage linked = Linkage.cells.get(4);
    if (linked == null) {
      try {
        linked = Linkage.keep(4,
            MethodHandles.lookup().findSpecial(
                MultimapBuilder$3.class,
                "$$robo$$android_media_internal_guava_common_collect_MultimapBuilder_3$" + "createMap",
                noArgMapType(),
                MultimapBuilder$3.class),
            null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(4, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(4, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType noArgMapType() {
    return MethodType.methodType(Map.class);
  }

  /**
   * The cell 5 site comes from bootstrapInit with only the lookup, the name "initializing" and the
   * type (MultimapBuilder$3)Object, with no target handle. Its result becomes __robo_data__.
   */
  private static Object invokeInit(MultimapBuilder$3 instance) {
    Linkage linked = Linkage.cells.get(5);
    if (linked == null) {
      try {
        linked = Linkage.keep(5,
            Linkage.site(initBootstrapHandle(), MethodHandles.lookup(), "initializing", initType()),
            null);
      } catch (LinkageError error) {
        linked = Linkage.keep(5, null, error);
      }
    }
    try {
      return (Object) ((CallSite) linked.get()).getTarget().invokeExact(instance);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodHandle initBootstrapHandle() {
    Linkage linked = Linkage.cells.get(6);
    if (linked == null) {
      try {
        linked = Linkage.keep(6,
            MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", initBootstrapType()),
            null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(6, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(6, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType initBootstrapType() {
    return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
  }

  private static MethodType initType() {
    return MethodType.methodType(Object.class, MultimapBuilder$3.class);
  }

  // Lazily linked call sites and handles; each cell keeps either the linked value or the linkage error.
  private static final class Linkage {
    /**
     * Seven slots, indexes 0 to 6, one for each site or handle above; a slot stays null until it
     * is first linked.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);
    final Object value;
    final LinkageError error;

    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static Linkage keep(int cell, Object value, LinkageError error) {
      // compareAndSet writes only into an empty slot. If two threads link at once, the first write
      // wins and both get that stored Linkage, and the other thread's value or error is dropped.
      cells.compareAndSet(cell, null, new Linkage(value, error));
      return cells.get(cell);
    }

    Object get() {
      if (error != null) {
        // A cached error is rethrown on every access, so a failed link fails the same way each
        // time.
        throw error;
      }
      return value;
    }

    static Object site(MethodHandle bootstrap, Object... arguments) {
      try {
        Object made = bootstrap.invokeWithArguments(arguments);
        if (!(made instanceof CallSite)) {
          throw new ClassCastException();
        }
        // arguments[2] is the MethodType the caller passed after the lookup and name. A site whose
        // target type differs is rejected before it is cached.
        if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
          throw new WrongMethodTypeException();
        }
        return made;
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        // BootstrapMethodError is a LinkageError, so callers catch it and cache it in the cell
        // like any other linking failure.
        throw new BootstrapMethodError(thrown);
      }
    }

    static Object constant(MethodHandle bootstrap, Object... arguments) {
      try {
        if (bootstrap.type().parameterCount() < 2
            || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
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
      // Default mapping, which the checks below replace. For example, a NoSuchMethodException
      // becomes a NoSuchMethodError with the same message, while a ClassNotFoundException stays an
      // IncompatibleClassChangeError.
      LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
      if (thrown instanceof IllegalAccessException) {
        error = new IllegalAccessError(thrown.getMessage());
      }
      if (thrown instanceof NoSuchMethodException) {
        error = new NoSuchMethodError(thrown.getMessage());
      }
      if (thrown instanceof NoSuchFieldException) {
        error = new NoSuchFieldError(thrown.getMessage());
      }
      // The cause is the original exception's cause when it has one, otherwise the exception
      // itself, so the trace leads back to the reflective failure.
      error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
      return error;
    }

    // Rethrows any throwable without declaring it.
    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      // T is erased, so this cast is unchecked and the throwable leaves unchanged. The
      // RuntimeException return type lets callers write throw pass(...), which satisfies the
      // definite-return rules.
      throw (T) thrown;
    }
  }

}
