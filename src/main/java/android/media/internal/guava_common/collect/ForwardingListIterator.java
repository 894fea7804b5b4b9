/*
 * Gives Robolectric a way to intercept a ListIterator that forwards every call to a delegate. Each
 * public ListIterator method hands the instance and its arguments to a static *Site helper. On
 * first use, that helper asks InvokeDynamicSupport.bootstrap for a CallSite, passing a findSpecial
 * handle to the matching private $$robo$$ body, and then calls the site's target. Each body calls
 * the iterator from delegate(). Call sites and handles sit in static Linkage cells shared by all
 * instances, one cell per helper. The constructor runs $$robo$init before constructorSite, so
 * __robo_data__ is filled in before the constructor body is dispatched.
 */
package android.media.internal.guava_common.collect;

import android.media.internal.guava_common.annotations.GwtCompatible;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ListIterator;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

@ElementTypesAreNonnullByDefault
@GwtCompatible
public abstract class ForwardingListIterator<E> extends ForwardingIterator<E> implements ListIterator<E>,
    ShadowedObject {
  /**
   * Stays null until $$robo$init stores the value returned by the initializing call site;
   * $$robo$getData returns it as is.
   */
  public Object __robo_data__;

  /**
   * Empty constructor body; constructorSite reaches it through the handle kept in cell 2.
   */
  private void $$robo$$android_media_internal_guava_common_collect_ForwardingListIterator$__constructor__() {
  }

  /**
   * Subclasses return the ListIterator that receives every call; each $$robo$$ body calls this
   * method again, so nothing is cached here.
   */
  @Override
  protected abstract ListIterator<E> delegate();

  /**
   * Reached only through the handle in cell 4. Whatever the delegate throws comes back through
   * invokeExact and is rethrown unchanged by Linkage.pass.
   */
  private final void $$robo$$android_media_internal_guava_common_collect_ForwardingListIterator$add(@ParametricNullness E element) {
    delegate().add(element);
  }

  /**
   * Returns the delegate's answer unchanged; hasPreviousSite unboxes nothing, because invokeExact
   * already has a boolean return type.
   */
  private final boolean $$robo$$android_media_internal_guava_common_collect_ForwardingListIterator$hasPrevious() {
    return delegate().hasPrevious();
  }

  private final int $$robo$$android_media_internal_guava_common_collect_ForwardingListIterator$nextIndex() {
    return delegate().nextIndex();
  }

  @ParametricNullness
  @CanIgnoreReturnValue
  private final E $$robo$$android_media_internal_guava_common_collect_ForwardingListIterator$previous() {
    // The generic type is erased to Object in the handle's MethodType, so previous() casts the
    // result back to E.
    return delegate().previous();
  }

  private final int $$robo$$android_media_internal_guava_common_collect_ForwardingListIterator$previousIndex() {
    return delegate().previousIndex();
  }

  private final void $$robo$$android_media_internal_guava_common_collect_ForwardingListIterator$set(@ParametricNullness E element) {
    // Same shape as add: forwards the element unchanged to the delegate and takes its return of
    // void.
    delegate().set(element);
  }

  private void __constructor__() {
    // Calls the body directly rather than through a call site, so nothing is built in Linkage on
    // this path.
    $$robo$$android_media_internal_guava_common_collect_ForwardingListIterator$__constructor__();
  }

  protected ForwardingListIterator() {
    // The order matters: initialization must populate __robo_data__ before the constructor call
    // site runs, in case its target reads the data.
    $$robo$init();
    constructorSite(this);
  }

  @Override
  public void add(E element) {
    // The element is passed as Object, because addSite's MethodType declares
    // (ForwardingListIterator, Object)void and invokeExact requires the static types to match
    // exactly.
    addSite(this, element);
  }

  @Override
  public boolean hasPrevious() {
    return hasPreviousSite(this);
  }

  @Override
  public int nextIndex() {
    return nextIndexSite(this);
  }

  @Override
  @ParametricNullness
  @SuppressWarnings("unchecked")
  public E previous() {
    // Unchecked cast from the erased Object returned by previousSite; a wrong element type would
    // surface later, at the caller's use.
    return (E) previousSite(this);
  }

  @Override
  public int previousIndex() {
    return previousIndexSite(this);
  }

  @Override
  public void set(E element) {
    setSite(this, element);
  }

  @Override
  protected void $$robo$init() {
    // The null check makes repeated calls keep the first stored value instead of asking the
    // initializing site again.
    if (__robo_data__ == null) {
      __robo_data__ = initializingSite(this);
    }
  }

  @Override
  public Object $$robo$getData() {
    return __robo_data__;
  }

  private static void constructorSite(final ForwardingListIterator instance) {
    // Cell 0 holds the constructor call site. If the cell is empty, the site is built from the
    // bootstrap handle, a lookup, the name, the exact MethodType, the target handle and the int 0.
    Linkage linkage = Linkage.cells.get(0);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", MethodType.methodType(void.class, ForwardingListIterator.class), constructorHandle(), 0), null);
      } catch (final LinkageError e) {
        // A LinkageError thrown while building, including one rethrown from bootstrapHandle or
        // constructorHandle, is stored, so every later call rethrows that same error and no new
        // attempt is made.
        linkage = Linkage.keep(0, null, e);
      }
    }
    try {
      ((CallSite) linkage.get()).getTarget().invokeExact(instance);
    } catch (final Throwable t) {
      // Rethrows the target's Throwable as is, checked or not; the throw keyword only satisfies
      // the compiler, because pass never returns.
      throw Linkage.pass(t);
    }
  }

  private static MethodHandle bootstrapHandle() {
    // Cell 1 is shared by every site except initializing, so the reflective lookup of the
    // bootstrap method happens at most once per successful store.
    Linkage linkage = Linkage.cells.get(1);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, int.class)), null);
      } catch (final ReflectiveOperationException e) {
        // A reflective failure is converted to the matching LinkageError before it is stored; see
        // failure for the mapping.
        linkage = Linkage.keep(1, null, Linkage.failure(e));
      } catch (final LinkageError e) {
        linkage = Linkage.keep(1, null, e);
      }
    }
    return (MethodHandle) linkage.get();
  }

  private static MethodHandle constructorHandle() {
    Linkage linkage = Linkage.cells.get(2);
    if (linkage == null) {
      try {
        // Using findSpecial with ForwardingListIterator as the special caller binds the exact
        // private method, so no virtual dispatch can pick an override.
        linkage = Linkage.keep(2, MethodHandles.lookup().findSpecial(ForwardingListIterator.class, "$$robo$$android_media_internal_guava_common_collect_ForwardingListIterator$__constructor__", MethodType.methodType(void.class), ForwardingListIterator.class), null);
      } catch (final ReflectiveOperationException e) {
        linkage = Linkage.keep(2, null, Linkage.failure(e));
      } catch (final LinkageError e) {
        linkage = Linkage.keep(2, null, e);
      }
    }
    return (MethodHandle) linkage.get();
  }

  private static void addSite(final ForwardingListIterator instance, final Object value) {
    // Cells 3 and 4 pair up, as do 5/6, 7/8, 9/10, 11/12 and 13/14: the odd index holds the call
    // site and the next index holds its target handle.
    Linkage linkage = Linkage.cells.get(3);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "add", MethodType.methodType(void.class, ForwardingListIterator.class, Object.class), addHandle(), 0), null);
      } catch (final LinkageError e) {
        linkage = Linkage.keep(3, null, e);
      }
    }
    try {
      ((CallSite) linkage.get()).getTarget().invokeExact(instance, value);
    } catch (final Throwable t) {
      throw Linkage.pass(t);
    }
  }

  private static MethodHandle addHandle() {
    Linkage linkage = Linkage.cells.get(4);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(4, MethodHandles.lookup().findSpecial(ForwardingListIterator.class, "$$robo$$android_media_internal_guava_common_collect_ForwardingListIterator$add", MethodType.methodType(void.class, Object.class), ForwardingListIterator.class), null);
      } catch (final ReflectiveOperationException e) {
        linkage = Linkage.keep(4, null, Linkage.failure(e));
      } catch (final LinkageError e) {
        linkage = Linkage.keep(4, null, e);
      }
    }
    return (MethodHandle) linkage.get();
  }

  private static boolean hasPreviousSite(final ForwardingListIterator instance) {
    Linkage linkage = Linkage.cells.get(5);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "hasPrevious", MethodType.methodType(boolean.class, ForwardingListIterator.class), hasPreviousHandle(), 0), null);
      } catch (final LinkageError e) {
        linkage = Linkage.keep(5, null, e);
      }
    }
    try {
      // The (boolean) cast is part of the exact call signature; without it invokeExact would
      // expect an Object return and throw WrongMethodTypeException.
      return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(instance);
    } catch (final Throwable t) {
      throw Linkage.pass(t);
    }
  }

  private static MethodHandle hasPreviousHandle() {
    Linkage linkage = Linkage.cells.get(6);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(6, MethodHandles.lookup().findSpecial(ForwardingListIterator.class, "$$robo$$android_media_internal_guava_common_collect_ForwardingListIterator$hasPrevious", MethodType.methodType(boolean.class), ForwardingListIterator.class), null);
      } catch (final ReflectiveOperationException e) {
        linkage = Linkage.keep(6, null, Linkage.failure(e));
      } catch (final LinkageError e) {
        linkage = Linkage.keep(6, null, e);
      }
    }
    return (MethodHandle) linkage.get();
  }

  private static int nextIndexSite(final ForwardingListIterator instance) {
    Linkage linkage = Linkage.cells.get(7);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "nextIndex", MethodType.methodType(int.class, ForwardingListIterator.class), nextIndexHandle(), 0), null);
      } catch (final LinkageError e) {
        linkage = Linkage.keep(7, null, e);
      }
    }
    try {
      // Same pattern with an int return; the cast fixes the call type to ()int for the given
      // instance.
      return (int) ((CallSite) linkage.get()).getTarget().invokeExact(instance);
    } catch (final Throwable t) {
      throw Linkage.pass(t);
    }
  }

  private static MethodHandle nextIndexHandle() {
    Linkage linkage = Linkage.cells.get(8);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(8, MethodHandles.lookup().findSpecial(ForwardingListIterator.class, "$$robo$$android_media_internal_guava_common_collect_ForwardingListIterator$nextIndex", MethodType.methodType(int.class), ForwardingListIterator.class), null);
      } catch (final ReflectiveOperationException e) {
        linkage = Linkage.keep(8, null, Linkage.failure(e));
      } catch (final LinkageError e) {
        linkage = Linkage.keep(8, null, e);
      }
    }
    return (MethodHandle) linkage.get();
  }

  private static Object previousSite(final ForwardingListIterator instance) {
    Linkage linkage = Linkage.cells.get(9);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "previous", MethodType.methodType(Object.class, ForwardingListIterator.class), previousHandle(), 0), null);
      } catch (final LinkageError e) {
        linkage = Linkage.keep(9, null, e);
      }
    }
    try {
      // Returns Object here; previous() does the cast to E.
      return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(instance);
    } catch (final Throwable t) {
      throw Linkage.pass(t);
    }
  }

  private static MethodHandle previousHandle() {
    Linkage linkage = Linkage.cells.get(10);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(10, MethodHandles.lookup().findSpecial(ForwardingListIterator.class, "$$robo$$android_media_internal_guava_common_collect_ForwardingListIterator$previous", MethodType.methodType(Object.class), ForwardingListIterator.class), null);
      } catch (final ReflectiveOperationException e) {
        linkage = Linkage.keep(10, null, Linkage.failure(e));
      } catch (final LinkageError e) {
        linkage = Linkage.keep(10, null, e);
      }
    }
    return (MethodHandle) linkage.get();
  }

  private static int previousIndexSite(final ForwardingListIterator instance) {
    Linkage linkage = Linkage.cells.get(11);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "previousIndex", MethodType.methodType(int.class, ForwardingListIterator.class), previousIndexHandle(), 0), null);
      } catch (final LinkageError e) {
        linkage = Linkage.keep(11, null, e);
      }
    }
    try {
      return (int) ((CallSite) linkage.get()).getTarget().invokeExact(instance);
    } catch (final Throwable t) {
      throw Linkage.pass(t);
    }
  }

  private static MethodHandle previousIndexHandle() {
    Linkage linkage = Linkage.cells.get(12);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(12, MethodHandles.lookup().findSpecial(ForwardingListIterator.class, "$$robo$$android_media_internal_guava_common_collect_ForwardingListIterator$previousIndex", MethodType.methodType(int.class), ForwardingListIterator.class), null);
      } catch (final ReflectiveOperationException e) {
        linkage = Linkage.keep(12, null, Linkage.failure(e));
      } catch (final LinkageError e) {
        linkage = Linkage.keep(12, null, e);
      }
    }
    return (MethodHandle) linkage.get();
  }

  private static void setSite(final ForwardingListIterator instance, final Object value) {
    Linkage linkage = Linkage.cells.get(13);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "set", MethodType.methodType(void.class, ForwardingListIterator.class, Object.class), setHandle(), 0), null);
      } catch (final LinkageError e) {
        linkage = Linkage.keep(13, null, e);
      }
    }
    try {
      ((CallSite) linkage.get()).getTarget().invokeExact(instance, value);
    } catch (final Throwable t) {
      throw Linkage.pass(t);
    }
  }

  private static MethodHandle setHandle() {
    Linkage linkage = Linkage.cells.get(14);
    if (linkage == null) {
      try {
        linkage = Linkage.keep(14, MethodHandles.lookup().findSpecial(ForwardingListIterator.class, "$$robo$$android_media_internal_guava_common_collect_ForwardingListIterator$set", MethodType.methodType(void.class, Object.class), ForwardingListIterator.class), null);
      } catch (final ReflectiveOperationException e) {
        linkage = Linkage.keep(14, null, Linkage.failure(e));
      } catch (final LinkageError e) {
        linkage = Linkage.keep(14, null, e);
      }
    }
    return (MethodHandle) linkage.get();
  }

  private static Object initializingSite(final ForwardingListIterator instance) {
    Linkage linkage = Linkage.cells.get(15);
    if (linkage == null) {
      try {
        // Unlike the others, this site gets no target handle: bootstrapInit takes only the lookup,
        // name and type, so the target returns the data object itself.
        linkage = Linkage.keep(15, Linkage.site(bootstrapInitHandle(), MethodHandles.lookup(), "initializing", MethodType.methodType(Object.class, ForwardingListIterator.class)), null);
      } catch (final LinkageError e) {
        linkage = Linkage.keep(15, null, e);
      }
    }
    try {
      return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(instance);
    } catch (final Throwable t) {
      throw Linkage.pass(t);
    }
  }

  private static MethodHandle bootstrapInitHandle() {
    Linkage linkage = Linkage.cells.get(16);
    if (linkage == null) {
      try {
        // Looks up a second bootstrap method with the three-argument signature the initializing
        // site uses; it is kept in the last cell, 16.
        linkage = Linkage.keep(16, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class)), null);
      } catch (final ReflectiveOperationException e) {
        linkage = Linkage.keep(16, null, Linkage.failure(e));
      } catch (final LinkageError e) {
        linkage = Linkage.keep(16, null, e);
      }
    }
    return (MethodHandle) linkage.get();
  }

  // One lazily filled cell per call site or method handle; a linkage failure is kept and rethrown on every use.
  private static final class Linkage {
    /**
     * Seventeen slots, indices 0 through 16, one per site or handle helper in the enclosing class.
     */
    static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells = new java.util.concurrent.atomic.AtomicReferenceArray<>(17);
    final Object value;
    final LinkageError error;

    Linkage(final Object value, final LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static Linkage keep(final int cell, final Object value, final LinkageError error) {
      // Only the first writer succeeds. If two threads race, with one failing and one succeeding,
      // both continue with whichever Linkage landed first.
      cells.compareAndSet(cell, null, new Linkage(value, error));
      return cells.get(cell);
    }

    Object get() {
      // A stored error is thrown on every call; value is then null, so callers never see a
      // half-built link.
      if (error != null) {
        throw error;
      }
      return value;
    }

    /**
     * The varargs are passed straight to the bootstrap: arguments[0] is the Lookup, [1] the name,
     * [2] the requested MethodType, and any further entries are extra static arguments.
     */
    static Object site(final java.lang.invoke.MethodHandle bootstrap, final Object... arguments) {
      try {
        final Object result = bootstrap.invokeWithArguments(arguments);
        if (!(result instanceof java.lang.invoke.CallSite)) {
          throw new ClassCastException();
        }
        // The target type must equal the requested MethodType exactly; for example, a site that
        // returned ()Object for a hasPrevious request of (ForwardingListIterator)boolean would be
        // rejected here.
        if (!((java.lang.invoke.CallSite) result).getTarget().type().equals(arguments[2])) {
          throw new java.lang.invoke.WrongMethodTypeException();
        }
        return result;
      } catch (final Error e) {
        // Errors such as a LinkageError pass through unchanged so the caller can store them; any
        // other Throwable is wrapped in BootstrapMethodError.
        throw e;
      } catch (final Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    static Object constant(final java.lang.invoke.MethodHandle bootstrap, final Object... arguments) {
      try {
        // Rejects a bootstrap whose first parameter is not a Lookup or that has fewer than two
        // parameters, before the bootstrap is ever invoked.
        if ((bootstrap.type().parameterCount() < 2) || (bootstrap.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class)) {
          throw new BootstrapMethodError();
        }
        // An identity handle for the class in arguments[2] checks that the bootstrap result
        // converts to that type; a mismatch becomes a BootstrapMethodError through the catch
        // below.
        return java.lang.invoke.MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
      } catch (final Error e) {
        throw e;
      } catch (final Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    static LinkageError failure(final ReflectiveOperationException e) {
      // A cause that is already a LinkageError is returned as is, without wrapping.
      if (e.getCause() instanceof LinkageError) {
        return (LinkageError) e.getCause();
      }
      // IncompatibleClassChangeError is the default. For example, a NoSuchMethodException with
      // message m and no cause becomes NoSuchMethodError(m), whose cause is that exception.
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
      error.initCause(e.getCause() != null ? e.getCause() : e);
      return error;
    }

    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
      throw (T) t;
    }
  }
}
