/*
 * Provides a multimap base with sorted keys and sorted value sets, where the constructor and four
 * accessors do not run their bodies directly. Each one calls a static link method, which gets a
 * CallSite from InvokeDynamicSupport.bootstrap and invokes its target. That call site is given a
 * special method handle on a private `$$robo$$...` method that holds the actual body. Call sites,
 * handles and link failures are cached in the shared static Linkage.cells array, one fixed index
 * per item. The first call links the item, and every later call reuses the cached result or
 * rethrows the cached error.
 */
package android.media.internal.guava_common.collect;

import android.media.internal.guava_common.annotations.GwtCompatible;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Collection;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

@ElementTypesAreNonnullByDefault
@GwtCompatible
public abstract class AbstractSortedKeySortedSetMultimap<K, V> extends AbstractSortedSetMultimap<K, V>
    implements ShadowedObject {
  /**
   * Per-instance data returned by $$robo$getData. $$robo$init fills it from the "initializing"
   * call site, and it is not recomputed once it is non-null.
   */
  public Object __robo_data__;

  /**
   * The constructor's own body is empty, so all map state comes from the superclass constructor
   * that runs before it.
   */
  private void $$robo$$android_media_internal_guava_common_collect_AbstractSortedKeySortedSetMultimap$__constructor__(java.util.SortedMap<K, Collection<V>> map) {}

  private final java.util.SortedMap<K, Collection<V>> $$robo$$android_media_internal_guava_common_collect_AbstractSortedKeySortedSetMultimap$asMap() {
    // Narrows the inherited Map view to SortedMap with an unchecked cast. Any ClassCastException
    // surfaces to the caller of asMap through linkAsMap.
    return (SortedMap<K, Collection<V>>) super.asMap();
  }

  private final java.util.SortedMap<K, Collection<V>> $$robo$$android_media_internal_guava_common_collect_AbstractSortedKeySortedSetMultimap$backingMap() {
    return (SortedMap<K, Collection<V>>) super.backingMap();
  }

  // Override to return SortedSet instead of Set
  private final java.util.SortedSet<K> $$robo$$android_media_internal_guava_common_collect_AbstractSortedKeySortedSetMultimap$keySet() {
    return (SortedSet<K>) super.keySet();
  }

  private final java.util.Set<K> $$robo$$android_media_internal_guava_common_collect_AbstractSortedKeySortedSetMultimap$createKeySet() {
    // Key-set creation delegates to the inherited createMaybeNavigableKeySet instead of the
    // superclass default.
    return createMaybeNavigableKeySet();
  }

  /**
   * Forwards to the body method; the linkage code targets the `$$robo$$` method directly, not this
   * one.
   */
  private void __constructor__(java.util.SortedMap<K, Collection<V>> map) {
    $$robo$$android_media_internal_guava_common_collect_AbstractSortedKeySortedSetMultimap$__constructor__(map);
  }

  /** Creates a new multimap that uses the provided map. */
  AbstractSortedKeySortedSetMultimap(SortedMap<K, Collection<V>> map) {
    // super(map) must come first so the backing map exists before anything else runs.
    super(map);
    // Runs before linkConstructor so that __robo_data__ is already set when the linked constructor
    // body is invoked.
    $$robo$init();
    linkConstructor(this, map);
  }

  @Override
  public SortedMap<K, Collection<V>> asMap() {
    // Passes `this` as the call site's only argument and returns the result unchanged; the other
    // overridden accessors below follow the same shape.
    return linkAsMap(this);
  }

  @Override
  SortedMap<K, Collection<V>> backingMap() {
    return linkBackingMap(this);
  }

  @Override
  public SortedSet<K> keySet() {
    return linkKeySet(this);
  }

  @Override
  Set<K> createKeySet() {
    return linkCreateKeySet(this);
  }

  protected void $$robo$init() {
    // The null check makes init idempotent, so a repeated call keeps the first data and does not
    // re-link.
    if (__robo_data__ == null) {
      __robo_data__ = linkInit(this);
    }
  }

  @Override
  public Object $$robo$getData() {
    return __robo_data__;
  }

  private static void linkConstructor(AbstractSortedKeySortedSetMultimap me, java.util.SortedMap map) {
    // Cell 0 caches the constructor call site. If the cell is empty, the site is built and stored
    // through keep. A LinkageError is stored as well, so every later construction rethrows that
    // same error instead of retrying.
    Linkage linked = Linkage.cells.get(0);
    if (linked == null) {
      try {
        linked = Linkage.keep(0,
            Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0),
            null);
      } catch (LinkageError e) {
        linked = Linkage.keep(0, null, e);
      }
    }
    // invokeExact needs the exact static types (AbstractSortedKeySortedSetMultimap, SortedMap)void
    // declared by constructorType, which is why both parameters are declared as those raw types.
    // Any Throwable from the target, checked or not, is rethrown as is through pass.
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(me, map);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static java.lang.invoke.MethodHandle bootstrapHandle() {
    // Cell 1 caches the shared bootstrap handle used by all four accessor sites and the
    // constructor site. A ReflectiveOperationException is converted through failure so that the
    // cell only ever holds a LinkageError.
    Linkage linked = Linkage.cells.get(1);
    if (linked == null) {
      try {
        linked = Linkage.keep(1,
            MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
      } catch (ReflectiveOperationException e) {
        linked = Linkage.keep(1, null, Linkage.failure(e));
      } catch (LinkageError e) {
        linked = Linkage.keep(1, null, e);
      }
    }
    return (java.lang.invoke.MethodHandle) linked.get();
  }

  private static java.lang.invoke.MethodType bootstrapType() {
    // Matches the arguments that site passes: lookup, name, call-site type, target handle and the
    // int 0.
    Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class,
        int.class};
    return MethodType.methodType(CallSite.class, parameters);
  }

  private static java.lang.invoke.MethodType constructorType() {
    // The receiver comes first because the special handle from constructorHandle takes the
    // instance as its leading argument.
    Class<?>[] parameters = {AbstractSortedKeySortedSetMultimap.class, java.util.SortedMap.class};
    return MethodType.methodType(void.class, parameters);
  }

  private static java.lang.invoke.MethodHandle constructorHandle() {
    Linkage linked = Linkage.cells.get(2);
    if (linked == null) {
      try {
        linked = Linkage.keep(2,
            MethodHandles.lookup().findSpecial(
                AbstractSortedKeySortedSetMultimap.class,
                "$$robo$$android_media_internal_guava_common_collect_AbstractSortedKeySortedSetMultimap$__constructor__",
                constructorSpecialType(),
                AbstractSortedKeySortedSetMultimap.class), null);
      } catch (ReflectiveOperationException e) {
        linked = Linkage.keep(2, null, Linkage.failure(e));
      } catch (LinkageError e) {
        linked = Linkage.keep(2, null, e);
      }
    }
    return (java.lang.invoke.MethodHandle) linked.get();
  }

  private static java.lang.invoke.MethodType constructorSpecialType() {
    // The receiver is omitted because findSpecial adds it to the handle's type.
    Class<?>[] parameters = {java.util.SortedMap.class};
    return MethodType.methodType(void.class, parameters);
  }

  private static java.util.SortedMap linkAsMap(AbstractSortedKeySortedSetMultimap me) {
    // Cell 3 holds the asMap call site, and cell 4 holds its target handle from asMapHandle.
    Linkage linked = Linkage.cells.get(3);
    if (linked == null) {
      try {
        linked = Linkage.keep(3,
            Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "asMap", selfToSortedMapType(), asMapHandle(), 0),
            null);
      } catch (LinkageError e) {
        linked = Linkage.keep(3, null, e);
      }
    }
    try {
      return (java.util.SortedMap) ((CallSite) linked.get()).getTarget().invokeExact(me);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static java.lang.invoke.MethodType selfToSortedMapType() {
    // Shared by the asMap and backingMap sites, since both take the instance and return SortedMap.
    Class<?>[] parameters = {AbstractSortedKeySortedSetMultimap.class};
    return MethodType.methodType(SortedMap.class, parameters);
  }

  private static java.lang.invoke.MethodHandle asMapHandle() {
    Linkage linked = Linkage.cells.get(4);
    if (linked == null) {
      try {
        linked = Linkage.keep(4,
            MethodHandles.lookup().findSpecial(
                AbstractSortedKeySortedSetMultimap.class,
                "$$robo$$android_media_internal_guava_common_collect_AbstractSortedKeySortedSetMultimap$asMap",
                noArgSortedMapType(),
                AbstractSortedKeySortedSetMultimap.class), null);
      } catch (ReflectiveOperationException e) {
        linked = Linkage.keep(4, null, Linkage.failure(e));
      } catch (LinkageError e) {
        linked = Linkage.keep(4, null, e);
      }
    }
    return (java.lang.invoke.MethodHandle) linked.get();
  }

  private static java.lang.invoke.MethodType noArgSortedMapType() {
    // The no-argument SortedMap type serves both asMap and backingMap body lookups; findSpecial
    // adds the receiver.
    Class<?>[] parameters = {};
    return MethodType.methodType(SortedMap.class, parameters);
  }

  private static SortedMap linkBackingMap(AbstractSortedKeySortedSetMultimap me) {
    // Cell 5 holds the backingMap call site, and cell 6 holds its handle.
    Linkage linked = Linkage.cells.get(5);
    if (linked == null) {
      try {
        linked = Linkage.keep(5,
            Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "backingMap", selfToSortedMapType(), backingMapHandle(), 0),
            null);
      } catch (LinkageError e) {
        linked = Linkage.keep(5, null, e);
      }
    }
    try {
      return (SortedMap) ((CallSite) linked.get()).getTarget().invokeExact(me);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static java.lang.invoke.MethodHandle backingMapHandle() {
    Linkage linked = Linkage.cells.get(6);
    if (linked == null) {
      try {
        linked = Linkage.keep(6,
            MethodHandles.lookup().findSpecial(
                AbstractSortedKeySortedSetMultimap.class,
                "$$robo$$android_media_internal_guava_common_collect_AbstractSortedKeySortedSetMultimap$backingMap",
                noArgSortedMapType(),
                AbstractSortedKeySortedSetMultimap.class), null);
      } catch (ReflectiveOperationException e) {
        linked = Linkage.keep(6, null, Linkage.failure(e));
      } catch (LinkageError e) {
        linked = Linkage.keep(6, null, e);
      }
    }
    return (java.lang.invoke.MethodHandle) linked.get();
  }

  private static SortedSet linkKeySet(AbstractSortedKeySortedSetMultimap me) {
    // Cell 7 holds the keySet call site, and cell 8 holds its handle; the site type
    // (AbstractSortedKeySortedSetMultimap)SortedSet must match the target exactly.
    Linkage linked = Linkage.cells.get(7);
    if (linked == null) {
      try {
        linked = Linkage.keep(7,
            Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "keySet", selfToSortedSetType(), keySetHandle(), 0),
            null);
      } catch (LinkageError e) {
        linked = Linkage.keep(7, null, e);
      }
    }
    try {
      return (SortedSet) ((CallSite) linked.get()).getTarget().invokeExact(me);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static java.lang.invoke.MethodType selfToSortedSetType() {
    Class<?>[] parameters = {AbstractSortedKeySortedSetMultimap.class};
    return MethodType.methodType(SortedSet.class, parameters);
  }

  private static java.lang.invoke.MethodHandle keySetHandle() {
    Linkage linked = Linkage.cells.get(8);
    if (linked == null) {
      try {
        linked = Linkage.keep(8,
            MethodHandles.lookup().findSpecial(
                AbstractSortedKeySortedSetMultimap.class,
                "$$robo$$android_media_internal_guava_common_collect_AbstractSortedKeySortedSetMultimap$keySet",
                noArgSortedSetType(),
                AbstractSortedKeySortedSetMultimap.class), null);
      } catch (ReflectiveOperationException e) {
        linked = Linkage.keep(8, null, Linkage.failure(e));
      } catch (LinkageError e) {
        linked = Linkage.keep(8, null, e);
      }
    }
    return (java.lang.invoke.MethodHandle) linked.get();
  }

  private static java.lang.invoke.MethodType noArgSortedSetType() {
    Class<?>[] parameters = {};
    return MethodType.methodType(SortedSet.class, parameters);
  }

  private static java.util.Set linkCreateKeySet(AbstractSortedKeySortedSetMultimap me) {
    // Cell 9 holds the createKeySet call site, and cell 10 holds its handle; the return type is
    // plain Set to match the inherited signature.
    Linkage linked = Linkage.cells.get(9);
    if (linked == null) {
      try {
        linked = Linkage.keep(9,
            Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "createKeySet", selfToSetType(), createKeySetHandle(), 0),
            null);
      } catch (LinkageError e) {
        linked = Linkage.keep(9, null, e);
      }
    }
    try {
      return (java.util.Set) ((CallSite) linked.get()).getTarget().invokeExact(me);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static java.lang.invoke.MethodType selfToSetType() {
    Class<?>[] parameters = {AbstractSortedKeySortedSetMultimap.class};
    return MethodType.methodType(Set.class, parameters);
  }

  private static java.lang.invoke.MethodHandle createKeySetHandle() {
    Linkage linked = Linkage.cells.get(10);
    if (linked == null) {
      try {
        linked = Linkage.keep(10,
            MethodHandles.lookup().findSpecial(
                AbstractSortedKeySortedSetMultimap.class,
                "$$robo$$android_media_internal_guava_common_collect_AbstractSortedKeySortedSetMultimap$createKeySet",
                noArgSetType(),
                AbstractSortedKeySortedSetMultimap.class), null);
      } catch (ReflectiveOperationException e) {
        linked = Linkage.keep(10, null, Linkage.failure(e));
      } catch (LinkageError e) {
        linked = Linkage.keep(10, null, e);
      }
    }
    return (java.lang.invoke.MethodHandle) linked.get();
  }

  private static java.lang.invoke.MethodType noArgSetType() {
    Class<?>[] parameters = {};
    return MethodType.methodType(java.util.Set.class, parameters);
  }

  private static Object linkInit(AbstractSortedKeySortedSetMultimap me) {
    // Cell 11 holds the init site. Unlike the others, it uses bootstrapInit with only lookup, name
    // and type and no target handle, and the site's target has type
    // (AbstractSortedKeySortedSetMultimap)Object.
    Linkage linked = Linkage.cells.get(11);
    if (linked == null) {
      try {
        linked = Linkage.keep(11,
            Linkage.site(initBootstrapHandle(), MethodHandles.lookup(), "initializing", selfToObjectType()), null);
      } catch (LinkageError e) {
        linked = Linkage.keep(11, null, e);
      }
    }
    try {
      return (Object) ((CallSite) linked.get()).getTarget().invokeExact(me);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static java.lang.invoke.MethodHandle initBootstrapHandle() {
    // Cell 12 caches bootstrapInit, looked up with the three-parameter signature from
    // initBootstrapType.
    Linkage linked = Linkage.cells.get(12);
    if (linked == null) {
      try {
        linked = Linkage.keep(12,
            MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", initBootstrapType()), null);
      } catch (ReflectiveOperationException e) {
        linked = Linkage.keep(12, null, Linkage.failure(e));
      } catch (LinkageError e) {
        linked = Linkage.keep(12, null, e);
      }
    }
    return (java.lang.invoke.MethodHandle) linked.get();
  }

  private static java.lang.invoke.MethodType initBootstrapType() {
    Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(CallSite.class, parameters);
  }

  private static java.lang.invoke.MethodType selfToObjectType() {
    Class<?>[] parameters = {AbstractSortedKeySortedSetMultimap.class};
    return MethodType.methodType(Object.class, parameters);
  }

  /** Lazily linked call sites and method handles, one cell each; a failed link is kept and rethrown. */
  private static final class Linkage {

    /**
     * Thirteen cells, indexes 0 through 12, each used by exactly one method above. A new linked
     * member needs a larger array and an index no other method uses.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(13);

    /**
     * Set on success and null on failure; keep is always called with either a value and a null
     * error or a null value and an error.
     */
    final Object value;

    final LinkageError error;

    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static Linkage keep(int cell, Object value, LinkageError error) {
      // compareAndSet stores only into an empty cell. Returning cells.get rather than the new
      // object means racing threads all use whichever Linkage was stored first.
      cells.compareAndSet(cell, null, new Linkage(value, error));
      return cells.get(cell);
    }

    Object get() {
      if (error != null) {
        // A cached failure is thrown again on every call, with no retry.
        throw error;
      }
      return value;
    }

    static Object site(MethodHandle bootstrap, Object... arguments) {
      try {
        // arguments[0] is the lookup, [1] the name and [2] the requested MethodType. For asMap,
        // the target must have exactly type (AbstractSortedKeySortedSetMultimap)SortedMap, or
        // WrongMethodTypeException is thrown.
        Object instance = bootstrap.invokeWithArguments(arguments);
        if (!(instance instanceof CallSite)) {
          throw new ClassCastException();
        }
        if (!((CallSite) instance).getTarget().type().equals(arguments[2])) {
          throw new WrongMethodTypeException();
        }
        return instance;
      } catch (Error e) {
        // Errors pass through unchanged. Anything else is wrapped in BootstrapMethodError, a
        // LinkageError, so the callers' catch blocks cache it.
        throw e;
      } catch (Throwable unexpected) {
        throw new BootstrapMethodError(unexpected);
      }
    }

    static Object constant(MethodHandle bootstrap, Object... arguments) {
      try {
        // Requires at least two bootstrap parameters with Lookup first; otherwise it throws
        // BootstrapMethodError.
        if (bootstrap.type().parameterCount() < 2
            || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        // Runs the bootstrap, then passes its result through an identity handle of the class in
        // arguments[2], which converts the result to that class. A failed conversion becomes a
        // BootstrapMethodError.
        return java.lang.invoke.MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
      } catch (Error e) {
        throw e;
      } catch (Throwable unexpected) {
        throw new BootstrapMethodError(unexpected);
      }
    }

    static LinkageError failure(ReflectiveOperationException e) {
      // A cause that is already a LinkageError is returned as is and keeps its own cause.
      if (e.getCause() instanceof LinkageError) {
        return (LinkageError) e.getCause();
      }

      // Maps IllegalAccessException to IllegalAccessError, NoSuchMethodException to
      // NoSuchMethodError and NoSuchFieldException to NoSuchFieldError. Any other reflective
      // exception becomes IncompatibleClassChangeError.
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
      // The cause is the original exception's cause when there is one; otherwise it is the
      // exception itself.
      error.initCause(e.getCause() == null ? e : e.getCause());
      return error;
    }

    static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
      // The unchecked cast to T lets any Throwable, checked ones included, be thrown without a
      // throws clause. The method never returns, so the callers' `throw` only marks that control
      // ends there.
      throw (T) t;
    }
  }
}
