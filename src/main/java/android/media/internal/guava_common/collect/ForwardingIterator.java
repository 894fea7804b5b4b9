/*
 * Wraps an iterator and forwards hasNext, next and remove to the iterator that delegate() returns.
 * Each public method reaches its forwarding body only through a CallSite built by Robolectric's
 * InvokeDynamicSupport.bootstrap, which receives the instance as its sole argument. Construction
 * first fills __robo_data__ through a separate bootstrapInit call site, then runs the constructor
 * body through its own call site. Each call site and bootstrap handle is built on first use and
 * cached in a shared eleven-slot array of Linkage records. A failure to link is cached as well and
 * rethrown on every later call.
 */
package android.media.internal.guava_common.collect;

import android.media.internal.guava_common.annotations.GwtCompatible;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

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
 * An iterator which forwards all its method calls to another iterator. Subclasses should override
 * one or more methods to modify the behavior of the backing iterator as desired.
 */
@ElementTypesAreNonnullByDefault
@GwtCompatible
public abstract class ForwardingIterator<T> extends ForwardingObject
    implements Iterator<T>, ShadowedObject {
  /**
   * Per-instance data returned by the init call site, exposed through $$robo$getData; $$robo$init
   * fills it only while it is null.
   */
  public Object __robo_data__;

  /**
   * Empty body that constructorHandle binds in slot 2 for the constructor call site.
   */
  private void $$robo$$android_media_internal_guava_common_collect_ForwardingIterator$__constructor__() {}

  /**
   * {@inheritDoc}
   *
   * <p>This implementation forwards to the delegate.
   */
  @Override
  protected abstract Iterator<T> delegate();

  /**
   * Forwarding body for hasNext, bound by hasNextHandle; delegate() is called anew on each call
   * rather than cached.
   */
  private final boolean $$robo$$android_media_internal_guava_common_collect_ForwardingIterator$hasNext() {
    return delegate().hasNext();
  }

  /**
   * Forwarding body for next; any exception from the delegate, such as NoSuchElementException,
   * reaches the caller of next unchanged because pass rethrows it without wrapping.
   */
  @ParametricNullness
  @CanIgnoreReturnValue
  private final T $$robo$$android_media_internal_guava_common_collect_ForwardingIterator$next() {
    return delegate().next();
  }

  /**
   * Forwarding body for remove; an UnsupportedOperationException or IllegalStateException from the
   * delegate propagates the same way.
   */
  private final void $$robo$$android_media_internal_guava_common_collect_ForwardingIterator$remove() {
    delegate().remove();
  }

  private void __constructor__() {
    $$robo$$android_media_internal_guava_common_collect_ForwardingIterator$__constructor__();
  }

  /**
   * Sets up __robo_data__ before the constructor call site runs, so the data is already in place
   * when that site's target executes.
   */
  protected ForwardingIterator() {
    $$robo$init();
    invokeConstructor(this);
  }

  /**
   * Dispatches through the call site in slot 3 instead of calling the private body directly, so
   * the result is whatever the bootstrapped target returns.
   */
  @Override
  public boolean hasNext() {
    return invokeHasNext(this);
  }

  /**
   * The call site is typed to return Object, hence the unchecked cast; a wrong element type
   * surfaces only where the caller uses it as T.
   */
  @Override
  @ParametricNullness
  @SuppressWarnings("unchecked")
  public T next() {
    return (T) invokeNext(this);
  }

  @Override
  public void remove() {
    invokeRemove(this);
  }

  /**
   * The null check makes repeated calls keep the first stored data instead of asking the init call
   * site again.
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
   * On first use this builds the slot 0 call site from bootstrapHandle with the name
   * "__constructor__", the type (ForwardingIterator)void, the body handle and a trailing 0. A
   * LinkageError raised while building is stored in the slot, so later constructions fail with
   * that same error without retrying.
   */
  private static void invokeConstructor(ForwardingIterator forwardingIterator) {
    Linkage linked = Linkage.cells.get(0);
    if (linked == null) {
      try {
        linked = Linkage.keep(0,
            Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", voidTargetType(),
                constructorHandle(), 0),
            null);
      } catch (LinkageError error) {
        linked = Linkage.keep(0, null, error);
      }
    }
    // invokeExact requires the exact type (ForwardingIterator)void, which site has already checked
    // against voidTargetType.
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(forwardingIterator);
    } catch (Throwable thrown) {
      // pass throws the Throwable itself, checked or not, so this throw is never reached and
      // nothing is wrapped.
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Resolves InvokeDynamicSupport.bootstrap once into slot 1 and shares it among the constructor,
   * hasNext, next and remove call sites. A reflective failure is first converted by failure into a
   * LinkageError and then cached.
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

  /**
   * Matches the arguments that the call-site builders pass to site: lookup, name, target type,
   * body handle and an int, returning a CallSite.
   */
  private static MethodType bootstrapType() {
    Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class,
        int.class};
    return MethodType.methodType(CallSite.class, parameters);
  }

  private static MethodType voidTargetType() {
    Class<?>[] parameters = {ForwardingIterator.class};
    return MethodType.methodType(void.class, parameters);
  }

  /**
   * findSpecial with ForwardingIterator as the caller binds the private body without virtual
   * dispatch. The handle therefore takes the receiver as its first argument, giving the type
   * (ForwardingIterator)void, which matches voidTargetType.
   */
  private static MethodHandle constructorHandle() {
    Linkage linked = Linkage.cells.get(2);
    if (linked == null) {
      try {
        linked = Linkage.keep(2,
            MethodHandles.lookup()
                .findSpecial(ForwardingIterator.class,
                    "$$robo$$android_media_internal_guava_common_collect_ForwardingIterator$__constructor__",
                    noArgVoidType(), ForwardingIterator.class), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(2, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(2, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType noArgVoidType() {
    Class<?>[] parameters = {};
    return MethodType.methodType(void.class, parameters);
  }

  /**
   * Same pattern as invokeConstructor, using slots 3 and 4; the target must be typed
   * (ForwardingIterator)boolean for the cast after invokeExact.
   */
  private static boolean invokeHasNext(ForwardingIterator forwardingIterator) {
    Linkage linked = Linkage.cells.get(3);
    if (linked == null) {
      try {
        linked = Linkage.keep(3,
            Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "hasNext", booleanTargetType(),
                hasNextHandle(), 0),
            null);
      } catch (LinkageError error) {
        linked = Linkage.keep(3, null, error);
      }
    }
    try {
      return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(forwardingIterator);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType booleanTargetType() {
    Class<?>[] parameters = {ForwardingIterator.class};
    return MethodType.methodType(boolean.class, parameters);
  }

  private static MethodHandle hasNextHandle() {
    Linkage linked = Linkage.cells.get(4);
    if (linked == null) {
      try {
        linked = Linkage.keep(4,
            MethodHandles.lookup()
                .findSpecial(ForwardingIterator.class,
                    "$$robo$$android_media_internal_guava_common_collect_ForwardingIterator$hasNext",
                    noArgBooleanType(), ForwardingIterator.class), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(4, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(4, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType noArgBooleanType() {
    Class<?>[] parameters = {};
    return MethodType.methodType(boolean.class, parameters);
  }

  /**
   * Uses slots 5 and 6 with an Object return, since the element type T is erased at run time.
   */
  private static Object invokeNext(ForwardingIterator forwardingIterator) {
    Linkage linked = Linkage.cells.get(5);
    if (linked == null) {
      try {
        linked = Linkage.keep(5,
            Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "next", objectTargetType(), nextHandle(), 0),
            null);
      } catch (LinkageError error) {
        linked = Linkage.keep(5, null, error);
      }
    }
    try {
      return (Object) ((CallSite) linked.get()).getTarget().invokeExact(forwardingIterator);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType objectTargetType() {
    Class<?>[] parameters = {ForwardingIterator.class};
    return MethodType.methodType(Object.class, parameters);
  }

  private static MethodHandle nextHandle() {
    Linkage linked = Linkage.cells.get(6);
    if (linked == null) {
      try {
        linked = Linkage.keep(6,
            MethodHandles.lookup()
                .findSpecial(ForwardingIterator.class,
                    "$$robo$$android_media_internal_guava_common_collect_ForwardingIterator$next",
                    noArgObjectType(), ForwardingIterator.class), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(6, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(6, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType noArgObjectType() {
    Class<?>[] parameters = {};
    return MethodType.methodType(Object.class, parameters);
  }

  /**
   * Reuses the constructor's voidTargetType and noArgVoidType but keeps its own slots 7 and 8, so
   * the remove site is linked independently of the constructor site.
   */
  private static void invokeRemove(ForwardingIterator forwardingIterator) {
    Linkage linked = Linkage.cells.get(7);
    if (linked == null) {
      try {
        linked = Linkage.keep(7,
            Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "remove", voidTargetType(), removeHandle(), 0),
            null);
      } catch (LinkageError error) {
        linked = Linkage.keep(7, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(forwardingIterator);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodHandle removeHandle() {
    Linkage linked = Linkage.cells.get(8);
    if (linked == null) {
      try {
        linked = Linkage.keep(8,
            MethodHandles.lookup()
                .findSpecial(ForwardingIterator.class,
                    "$$robo$$android_media_internal_guava_common_collect_ForwardingIterator$remove",
                    noArgVoidType(), ForwardingIterator.class), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(8, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(8, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  /**
   * The slot 9 call site comes from bootstrapInit with only a lookup, the name "initializing" and
   * the type (ForwardingIterator)Object, with no body handle. The stored data is whatever that
   * site's target returns.
   */
  private static Object invokeInit(ForwardingIterator forwardingIterator) {
    Linkage linked = Linkage.cells.get(9);
    if (linked == null) {
      try {
        linked = Linkage.keep(9,
            Linkage.site(initHandle(), MethodHandles.lookup(), "initializing", objectTargetType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(9, null, error);
      }
    }
    try {
      return (Object) ((CallSite) linked.get()).getTarget().invokeExact(forwardingIterator);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodHandle initHandle() {
    Linkage linked = Linkage.cells.get(10);
    if (linked == null) {
      try {
        linked = Linkage.keep(10,
            MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", initBootstrapType()),
            null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(10, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(10, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  /**
   * Three parameters only, because the init call site passes no body handle and no int.
   */
  private static MethodType initBootstrapType() {
    Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(CallSite.class, parameters);
  }

  /**
   * Holds either a linked value or the LinkageError met while linking it, one record per slot of
   * the shared array, with slots 0 to 10 fixed to the call sites and handles above.
   */
  private static final class Linkage {
    /**
     * Size 11 covers slots 0 through 10.
     */
    private static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(11);

    final Object value;

    final LinkageError error;

    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    /**
     * compareAndSet from null lets the first thread to finish linking win. A thread that loses the
     * race discards its own record and returns the stored one, so every caller sees the same value
     * or the same error for a slot.
     */
    static Linkage keep(int index, Object value, LinkageError error) {
      Linkage keeping = new Linkage(value, error);
      cells.compareAndSet(index, null, keeping);
      return cells.get(index);
    }

    /**
     * Throws the same cached error object on every call, so a slot that failed once keeps failing.
     */
    Object get() {
      if (error != null) {
        throw error;
      }
      return value;
    }

    /**
     * Runs the bootstrap with arguments in bootstrap order: arguments[0] is the lookup, [1] the
     * name and [2] the expected MethodType. A result that is not a CallSite, a target of another
     * type and any non-Error exception all become a BootstrapMethodError, which the callers cache
     * because it is a LinkageError; Errors pass through as they are.
     */
    static Object site(MethodHandle bootstrap, Object... arguments) {
      try {
        Object result = bootstrap.invokeWithArguments(arguments);
        if (!(result instanceof CallSite)) {
          throw new ClassCastException();
        }
        MethodHandle target = ((CallSite) result).getTarget();
        // Example: for invokeHasNext, arguments[2] is (ForwardingIterator)boolean, so a target
        // typed (ForwardingIterator)Object is rejected here rather than in invokeExact.
        boolean matches = target.type().equals(arguments[2]);
        if (!matches) {
          throw new WrongMethodTypeException();
        }
        return result;
      } catch (Error bootstrapError) {
        throw bootstrapError;
      } catch (Throwable bootstrapError) {
        throw new BootstrapMethodError(bootstrapError);
      }
    }

    static Object constant(MethodHandle bootstrap, Object... arguments) {
      try {
        boolean invalid = bootstrap.type().parameterCount() < 2 ||
            bootstrap.type().parameterType(0) != MethodHandles.Lookup.class;
        if (invalid) {
          throw new BootstrapMethodError();
        }
        MethodHandle identity = MethodHandles.identity((Class<?>) arguments[2]);
        Object constant = bootstrap.invokeWithArguments(arguments);
        return identity.invoke(constant);
      } catch (Error bootstrapError) {
        throw bootstrapError;
      } catch (Throwable bootstrapError) {
        throw new BootstrapMethodError(bootstrapError);
      }
    }

    /**
     * Maps reflective lookup failures to linkage errors: NoSuchMethodException becomes
     * NoSuchMethodError, IllegalAccessException becomes IllegalAccessError, NoSuchFieldException
     * becomes NoSuchFieldError, and others become IncompatibleClassChangeError. A LinkageError
     * already held as the cause is returned as it is.
     */
    static LinkageError failure(ReflectiveOperationException cause) {
      if (cause.getCause() instanceof LinkageError) {
        return (LinkageError) cause.getCause();
      }
      LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
      if (cause instanceof IllegalAccessException) {
        error = new IllegalAccessError(cause.getMessage());
      }
      if (cause instanceof NoSuchMethodException) {
        error = new NoSuchMethodError(cause.getMessage());
      }
      if (cause instanceof NoSuchFieldException) {
        error = new NoSuchFieldError(cause.getMessage());
      }
      // The cause is set to the underlying exception when there is one, and otherwise to the
      // reflective exception itself.
      error.initCause(cause.getCause() == null ? cause : cause.getCause());
      return error;
    }

    /**
     * The cast to T is erased, so the original Throwable is thrown unchanged, checked exceptions
     * included. The RuntimeException return type only lets callers write throw pass(...).
     */
    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException pass(Throwable error) throws T {
      throw (T) error;
    }
  }
}
