/*
 * Builds an Iterable whose construction and iterator() both run through lazily bootstrapped call
 * sites from Robolectric's InvokeDynamicSupport. Construction first asks the "initializing" call
 * site for per-instance data, then runs the "__constructor__" call site. iterator() goes through
 * the "iterator" call site, whose default target returns the shared iterator held by
 * SmallSortedMap.EmptySet. Each resolved handle, call site or link failure is cached in one static
 * seven-slot array shared by all instances, so later calls reuse the first stored result.
 */
package android.net.connectivity.com.google.protobuf;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class SmallSortedMap$EmptySet$2 implements Iterable<Object>, ShadowedObject {

  private void $$robo$$android_net_connectivity_com_google_protobuf_SmallSortedMap_EmptySet_2$__constructor__() {
  }

  /**
   * Default target of the iterator call site; it returns the shared
   * SmallSortedMap.EmptySet.ITERATOR rather than a new iterator.
   */
  private final java.util.Iterator<java.lang.Object> $$robo$$android_net_connectivity_com_google_protobuf_SmallSortedMap_EmptySet_2$iterator() {
    return SmallSortedMap.EmptySet.ITERATOR;
  }

  /**
   * Per-instance data filled by $$robo$init from the initializing call site and exposed through
   * $$robo$getData.
   */
  public Object __robo_data__;

  private void __constructor__() {
    $$robo$$android_net_connectivity_com_google_protobuf_SmallSortedMap_EmptySet_2$__constructor__();
  }

  /**
   * Order matters: the data field is set before the constructor call site runs, so whatever is
   * bound to that site can already read it through $$robo$getData.
   */
  SmallSortedMap$EmptySet$2() {
    $$robo$init();
    linkConstructor(this);
  }

  @Override
  public Iterator<Object> iterator() {
    return linkIterator(this);
  }

  /**
   * The null check means the data is fetched at most once per instance, even if this runs again.
   */
  protected void $$robo$init() {
    if (__robo_data__ == null) __robo_data__ = linkInitializing(this);
  }

  public Object $$robo$getData() {
    return __robo_data__;
  }

  /** Lazily linked call sites and method handles, one cell per linkage slot. */
  private static final class Linkage {
    /**
     * Slots: 0 constructor call site, 1 bootstrap handle, 2 constructor body handle, 3 iterator
     * call site, 4 iterator body handle, 5 initializing call site, 6 init bootstrap handle.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);
    final Object value;
    final LinkageError error;

    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    /**
     * Stores only into an empty slot, then returns whatever the slot holds, so threads linking at
     * the same time all use the first stored entry and discard their own.
     */
    static Linkage keep(int cell, Object value, LinkageError error) {
      cells.compareAndSet(cell, null, new Linkage(value, error));
      return cells.get(cell);
    }

    /**
     * A failed link is cached as its error and rethrown on every later use, so a slot never
     * retries after a failure.
     */
    Object get() {
      if (this.error != null) throw this.error;
      return this.value;
    }

    /**
     * arguments are the lookup, the name and the expected MethodType, then any extra bootstrap
     * arguments; arguments[2] is the type that the returned call site's target must match exactly.
     */
    static Object site(MethodHandle bootstrap, Object... arguments) {
      try {
        Object result = bootstrap.invokeWithArguments(arguments);
        if (!(result instanceof CallSite)) throw new ClassCastException();
        if (!((CallSite) result).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();
        return result;
      } catch (Error e) {
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    static Object constant(MethodHandle bootstrap, Object... arguments) {
      try {
        if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
        return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
      } catch (Error e) {
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    /**
     * Maps a reflective lookup failure to a LinkageError: for example, NoSuchMethodException
     * becomes NoSuchMethodError with the same message, IllegalAccessException becomes
     * IllegalAccessError, and any other type becomes IncompatibleClassChangeError.
     */
    static LinkageError failure(ReflectiveOperationException e) {
      if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
      LinkageError x = new IncompatibleClassChangeError(e.getMessage());
      if (e instanceof IllegalAccessException) x = new IllegalAccessError(e.getMessage());
      if (e instanceof NoSuchMethodException) x = new NoSuchMethodError(e.getMessage());
      if (e instanceof NoSuchFieldException) x = new NoSuchFieldError(e.getMessage());
      // The new error's cause is the reflective exception's own cause when it has one, otherwise
      // the exception itself.
      x.initCause(e.getCause() == null ? e : e.getCause());
      return x;
    }

    /**
     * Throws any throwable without declaring it, through the unchecked cast to T; the
     * RuntimeException return type only lets callers write "throw pass(t)".
     */
    static <T extends Throwable> RuntimeException pass(Throwable error) throws T {
      throw (T) error;
    }
  }

  /**
   * Links slot 0 on first use, then invokes its target with the instance; invokeExact needs
   * exactly the (SmallSortedMap$EmptySet$2)void shape given by constructorType.
   */
  private static void linkConstructor(SmallSortedMap$EmptySet$2 instance) {
    Linkage linkage = Linkage.cells.get(0);
    if (linkage == null) {
      try {
        // The bootstrap receives the lookup, the name, the site type, the handle of the private
        // constructor body and the int 0.
        linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0), null);
      } catch (LinkageError e) {
        linkage = Linkage.keep(0, null, e);
      }
    }
    // Throwables from the target are rethrown as they are, checked ones included, through pass.
    try {
      ((CallSite) linkage.get()).getTarget().invokeExact(instance);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    }
  }

  /**
   * Slot 1 holds InvokeDynamicSupport.bootstrap, shared by the constructor and iterator call
   * sites.
   */
  private static MethodHandle bootstrapHandle() {
    Linkage linkage = Linkage.cells.get(1);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
      } catch (ReflectiveOperationException e) {
        linkage = Linkage.keep(1, null, Linkage.failure(e));
      } catch (LinkageError e) {
        linkage = Linkage.keep(1, null, e);
      }
    }
    return (MethodHandle) linkage.get();
  }

  /**
   * Must list the five arguments passed to site for slots 0 and 3; otherwise findStatic fails and
   * slot 1 caches a NoSuchMethodError.
   */
  private static MethodType bootstrapType() {
    final Class<?>[] types = { MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, int.class };
    return MethodType.methodType(java.lang.invoke.CallSite.class, types);
  }

  private static MethodType constructorType() {
    final Class<?>[] types = { SmallSortedMap$EmptySet$2.class };
    return MethodType.methodType(void.class, types);
  }

  /**
   * findSpecial with this class as caller binds the private body directly, with the receiver
   * prepended, giving type (SmallSortedMap$EmptySet$2)void.
   */
  private static MethodHandle constructorHandle() {
    Linkage linkage = Linkage.cells.get(2);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(2, MethodHandles.lookup().findSpecial(SmallSortedMap$EmptySet$2.class, "$$robo$$android_net_connectivity_com_google_protobuf_SmallSortedMap_EmptySet_2$__constructor__", noArgVoidType(), SmallSortedMap$EmptySet$2.class), null);
      } catch (ReflectiveOperationException e) {
        linkage = Linkage.keep(2, null, Linkage.failure(e));
      } catch (LinkageError e) {
        linkage = Linkage.keep(2, null, e);
      }
    }
    return (MethodHandle) linkage.get();
  }

  private static MethodType noArgVoidType() {
    final Class<?>[] types = {  };
    return MethodType.methodType(void.class, types);
  }

  /**
   * Follows linkConstructor using slots 3 and 4; the Iterator cast must match iteratorSiteType's
   * return type for invokeExact to accept the call.
   */
  private static Iterator linkIterator(SmallSortedMap$EmptySet$2 instance) {
    Linkage linkage = Linkage.cells.get(3);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "iterator", iteratorSiteType(), iteratorHandle(), 0), null);
      } catch (LinkageError e) {
        linkage = Linkage.keep(3, null, e);
      }
    }
    try {
      return (Iterator) ((CallSite) linkage.get()).getTarget().invokeExact(instance);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    }
  }

  private static MethodType iteratorSiteType() {
    final Class<?>[] types = { SmallSortedMap$EmptySet$2.class };
    return MethodType.methodType(Iterator.class, types);
  }

  private static MethodHandle iteratorHandle() {
    Linkage linkage = Linkage.cells.get(4);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(4, MethodHandles.lookup().findSpecial(SmallSortedMap$EmptySet$2.class, "$$robo$$android_net_connectivity_com_google_protobuf_SmallSortedMap_EmptySet_2$iterator", iteratorType(), SmallSortedMap$EmptySet$2.class), null);
      } catch (ReflectiveOperationException e) {
        linkage = Linkage.keep(4, null, Linkage.failure(e));
      } catch (LinkageError e) {
        linkage = Linkage.keep(4, null, e);
      }
    }
    return (MethodHandle) linkage.get();
  }

  private static MethodType iteratorType() {
    final Class<?>[] types = {  };
    return MethodType.methodType(Iterator.class, types);
  }

  /**
   * bootstrapInit takes only the lookup, the name and the type, so no target handle or int is
   * passed; the site's target maps the instance to its data object.
   */
  private static Object linkInitializing(SmallSortedMap$EmptySet$2 instance) {
    Linkage linkage = Linkage.cells.get(5);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(5, Linkage.site(initHandle(), MethodHandles.lookup(), "initializing", initializingType()), null);
      } catch (LinkageError e) {
        linkage = Linkage.keep(5, null, e);
      }
    }
    try {
      return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(instance);
    } catch (Throwable t) {
      throw Linkage.pass(t);
    }
  }

  private static MethodHandle initHandle() {
    Linkage linkage = Linkage.cells.get(6);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(6, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", bootstrapInitType()), null);
      } catch (ReflectiveOperationException e) {
        linkage = Linkage.keep(6, null, Linkage.failure(e));
      } catch (LinkageError e) {
        linkage = Linkage.keep(6, null, e);
      }
    }
    return (MethodHandle) linkage.get();
  }

  /**
   * Must match the three arguments passed in linkInitializing, or slot 6 caches a
   * NoSuchMethodError and every construction then fails.
   */
  private static MethodType bootstrapInitType() {
    final Class<?>[] types = { MethodHandles.Lookup.class, String.class, MethodType.class };
    return MethodType.methodType(java.lang.invoke.CallSite.class, types);
  }

  private static MethodType initializingType() {
    final Class<?>[] types = { SmallSortedMap$EmptySet$2.class };
    return MethodType.methodType(Object.class, types);
  }
}
