/*
 * Pairs an event object with its source object and exposes both, plus a readable text form. Each
 * public constructor and method forwards through a lazily linked CallSite from Robolectric's
 * InvokeDynamicSupport bootstrap. That call site's target ends in a private $$robo$$
 * implementation method. The nested Linkage class keeps each linked call site, method handle or
 * linkage failure in one slot of a shared atomic array, and the first stored result is reused by
 * all later calls. Per-instance data from the bootstrapInit site is stored in __robo_data__ before
 * the constructor body runs.
 */
package android.media.internal.guava_common.eventbus;

import android.media.internal.guava_common.base.MoreObjects;
import android.media.internal.guava_common.base.Preconditions;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

/**
 * Wraps an event that was posted, but which had no subscribers and thus could not be delivered.
 */
 @ElementTypesAreNonnullByDefault
 
public class DeadEvent implements ShadowedObject{public Object __robo_data__;
  /**
   * Set only by the two-argument constructor path; it stays null after the no-argument
   * constructor.
   */
  private Object source;
  private Object event;
  /**
   * Implementation body reached through the constructor call site. checkNotNull throws
   * NullPointerException for a null source or event, so an instance built this way never holds
   * nulls.
   */
  private void $$robo$$android_media_internal_guava_common_eventbus_DeadEvent$__constructor__(Object source, Object event) {
    this.source = Preconditions.checkNotNull(source);
    this.event = Preconditions.checkNotNull(event);
  }

  /** Returns a reference to the source bus associated with this dead event. */
  private final Object $$robo$$android_media_internal_guava_common_eventbus_DeadEvent$getSource() {
    return source;
  }

  /** Returns the wrapped, 'dead' event, which the system was unable to deliver. */
  private final Object $$robo$$android_media_internal_guava_common_eventbus_DeadEvent$getEvent() {
    return event;
  }

  /**
   * Uses Guava's MoreObjects helper, which yields text such as DeadEvent{source=bus, event=msg}.
   */
  private final String $$robo$$android_media_internal_guava_common_eventbus_DeadEvent$toString() {
    return MoreObjects.toStringHelper(this).add("source", source).add("event", event).toString();
  }

private void __constructor__(Object source, Object event) {
    $$robo$$android_media_internal_guava_common_eventbus_DeadEvent$__constructor__(source, event);
  }

/**
 * Sets __robo_data__ first so the instance's data is in place, then runs the constructor body
 * through the call site in slot 0.
 */
public DeadEvent(final Object source, final Object event) {
    $$robo$init();
    constructorSite(this, source, event);
  }

public Object getSource() {
    return getSourceSite(this);
  }

public Object getEvent() {
    return getEventSite(this);
  }

@Override
public String toString() {
    return toStringSite(this);
  }

/**
 * Leaves source and event null; only the Robolectric data is set.
 */
public DeadEvent() {
    $$robo$init();
  }

/**
 * Runs the init call site only while __robo_data__ is null, so a repeated call keeps the first
 * value.
 */
protected void $$robo$init() {
    if ( __robo_data__ == null )  {
      __robo_data__ = initSite(this);
    }
  }

@Override
  public Object $$robo$getData() {
    return __robo_data__;
  }

/**
 * Caches one linkage outcome per slot: 0 constructor site, 1 bootstrap handle, 2 constructor body,
 * 3 and 4 getSource site and body, 5 and 6 getEvent, 7 and 8 toString, 9 init site, 10 init
 * bootstrap. Each keep call passes a value with a null error or a null value with an error.
 */
private final static class Linkage {
    private static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(11);
    private final Object value;
    private final LinkageError error;

    private Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    /**
     * compareAndSet stores only into an empty slot, so when threads race the loser drops its own
     * result and returns the winner's. A stored error is also permanent, so every later call
     * rethrows the same LinkageError.
     */
    private static Linkage keep(int cell, Object value, LinkageError error) {
      cells.compareAndSet(cell, null, new Linkage(value, error));
      return cells.get(cell);
    }

    /**
     * Rethrows the cached failure instead of trying resolution again.
     */
    Object get() {
      if (error != null)
        throw error;

      return value;
    }

    static Object constant(MethodHandle bootstrap, Object... args) {
      try {
      if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
        throw new BootstrapMethodError();
      }
      return MethodHandles.identity((Class)args[2]).invoke(bootstrap.invokeWithArguments(args));
      } catch (Error e) {
        throw e;
      } catch (Throwable e) {
        throw new BootstrapMethodError(e);
      } 
    }

    /**
     * Invokes the bootstrap with args laid out as lookup, name, type, then extras, so args[2] is
     * the requested MethodType.
     */
    static Object site(MethodHandle bootstrap, Object... args) {
      try {
        final Object site = bootstrap.invokeWithArguments(args);
        if (!(site instanceof CallSite))
          throw new ClassCastException();

        // Rejects a site whose target type differs from the exact type the caller later uses with
        // invokeExact.
        if (!((CallSite)site).getTarget().type().equals(args[2]))
          throw new WrongMethodTypeException();

        return site;
      } catch (Error e) {
        throw e;
      } catch (Throwable e) {
        throw new BootstrapMethodError(e);
      }
    }

    /**
     * Converts a reflective lookup failure into the matching LinkageError, returning an existing
     * LinkageError cause as is.
     */
    static LinkageError failure(ReflectiveOperationException e) {
      if (e.getCause() instanceof LinkageError)
        return (LinkageError)e.getCause();

      // For example, a NoSuchMethodException becomes a NoSuchMethodError with the same message;
      // any type not listed falls back to IncompatibleClassChangeError.
      LinkageError ret = (e instanceof NoSuchFieldException) ? new NoSuchFieldError(e.getMessage()) : (e instanceof NoSuchMethodException) ? new NoSuchMethodError(e.getMessage()) : (e instanceof IllegalAccessException) ? new IllegalAccessError(e.getMessage()) : new IncompatibleClassChangeError(e.getMessage());

      // Chains the root cause when there is one, otherwise the reflective exception itself.
      ret.initCause(e.getCause() == null ? e : e.getCause());
      return ret;
    }

    /**
     * Erasure makes the cast unchecked, so any Throwable, checked or not, escapes unwrapped. The
     * RuntimeException return type only lets callers write throw.
     */
    static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
      throw (T)t;
    }
  }

private static void constructorSite(final DeadEvent recv, Object source, Object event) {
    Object site;

    // Slot 0 holds the constructor call site; an empty slot means it is not yet linked.
    Linkage linkage = Linkage.cells.get(0);
    if (linkage == null) {
      try {
        site = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0);
        // keep is static, so calling it through the null local is legal and does not dereference
        // it.
        linkage = linkage.keep(0, site, null);
      } catch (LinkageError e) {
        linkage = linkage.keep(0, null, e);
      }
    }

    // Any failure from the target, including the NullPointerException from checkNotNull, reaches
    // the caller unchanged through pass.
    try {
      ((CallSite)linkage.get()).getTarget().invokeExact(recv, source, event);
    } catch (Throwable e) {
      throw Linkage.pass(e);
    }
  }

/**
 * Resolves InvokeDynamicSupport.bootstrap once into slot 1. The constructor, getSource, getEvent
 * and toString sites all share this handle.
 */
private static MethodHandle bootstrapHandle() {
    Linkage linkage = Linkage.cells.get(1);

    if (linkage == null) {
      try {
        Object bootstrap = MethodHandles.lookup().findStatic(org.robolectric.internal.bytecode.InvokeDynamicSupport.class, "bootstrap", bootstrapType());
        linkage = linkage.keep(1, bootstrap, null);
      } catch (ReflectiveOperationException e) {
        linkage = linkage.keep(1, null, Linkage.failure(e));
      } catch (LinkageError e) {
        linkage = linkage.keep(1, null, e);
      }
    }
    return (MethodHandle)linkage.get();
  }

/**
 * Matches the bootstrap shape: lookup, name, type, implementation handle and an int, which every
 * call here passes as 0.
 */
private static MethodType bootstrapType() {
    return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, int.class);
  }

private static MethodType constructorType() {
    return MethodType.methodType(void.class, DeadEvent.class, Object.class, Object.class);
  }

private static MethodHandle constructorHandle() {
    Linkage linkage = Linkage.cells.get(2);

    if (linkage == null) {
      try {
        // findSpecial adds the DeadEvent receiver as the first parameter. That turns
        // constructorImplType into constructorType, so the handle fits the site's type.
        MethodHandle target = MethodHandles.lookup().findSpecial(DeadEvent.class, "$$robo$$android_media_internal_guava_common_eventbus_DeadEvent$__constructor__", constructorImplType(), DeadEvent.class);
        linkage = linkage.keep(2, target, null);
      } catch (ReflectiveOperationException e) {
        linkage = linkage.keep(2, null, Linkage.failure(e));
      } catch (LinkageError e) {
        linkage = linkage.keep(2, null, e);
      }
    }

    return (MethodHandle)linkage.get();
  }

private static MethodType constructorImplType() {
    return MethodType.methodType(void.class, Object.class, Object.class);
  }

/**
 * Same lazy pattern as constructorSite, using slots 3 and 4 and returning the target's result.
 */
private static Object getSourceSite(final DeadEvent recv) {
    Object site;

    Linkage linkage = Linkage.cells.get(3);
    if (linkage == null) {
      try {
        site = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "getSource", selfToObjectType(), getSourceHandle(), 0);
        linkage = linkage.keep(3, site, null);
      } catch (LinkageError e) {
        linkage = linkage.keep(3, null, e);
      }
    }

    try {
      return (Object)((CallSite)linkage.get()).getTarget().invokeExact(recv);
    } catch (Throwable e) {
      throw Linkage.pass(e);
    }
  }

/**
 * Call-site type for getSource and getEvent: receiver in, Object out. It must equal the bound
 * handle's type, or site throws WrongMethodTypeException.
 */
private static MethodType selfToObjectType() {
    return MethodType.methodType(Object.class, DeadEvent.class);
  }

private static MethodHandle getSourceHandle() {
    Linkage linkage = Linkage.cells.get(4);

    if (linkage == null) {
      try {
        MethodHandle target = MethodHandles.lookup().findSpecial(DeadEvent.class, "$$robo$$android_media_internal_guava_common_eventbus_DeadEvent$getSource", noArgObjectType(), DeadEvent.class);
        linkage = linkage.keep(4, target, null);
      } catch (ReflectiveOperationException e) {
        linkage = linkage.keep(4, null, Linkage.failure(e));
      } catch (LinkageError e) {
        linkage = linkage.keep(4, null, e);
      }
    }

    return (MethodHandle)linkage.get();
  }

private static MethodType noArgObjectType() {
    return MethodType.methodType(Object.class);
  }

/**
 * Mirrors getSourceSite with slots 5 and 6.
 */
private static Object getEventSite(final DeadEvent recv) {
    Object site;

    Linkage linkage = Linkage.cells.get(5);
    if (linkage == null) {
      try {
        site = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "getEvent", selfToObjectType(), getEventHandle(), 0);
        linkage = linkage.keep(5, site, null);
      } catch (LinkageError e) {
        linkage = linkage.keep(5, null, e);
      }
    }

    try {
      return (Object)((CallSite)linkage.get()).getTarget().invokeExact(recv);
    } catch (Throwable e) {
      throw Linkage.pass(e);
    }
  }

private static MethodHandle getEventHandle() {
    Linkage linkage = Linkage.cells.get(6);

    if (linkage == null) {
      try {
        MethodHandle target = MethodHandles.lookup().findSpecial(DeadEvent.class, "$$robo$$android_media_internal_guava_common_eventbus_DeadEvent$getEvent", noArgObjectType(), DeadEvent.class);
        linkage = linkage.keep(6, target, null);
      } catch (ReflectiveOperationException e) {
        linkage = linkage.keep(6, null, Linkage.failure(e));
      } catch (LinkageError e) {
        linkage = linkage.keep(6, null, e);
      }
    }

    return (MethodHandle)linkage.get();
  }

/**
 * Mirrors getSourceSite with slots 7 and 8, with the site typed to return String.
 */
private static String toStringSite(final DeadEvent recv) {
    Object site;

    Linkage linkage = Linkage.cells.get(7);
    if (linkage == null) {
      try {
        site = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "toString", selfToStringType(), toStringHandle(), 0);
        linkage = linkage.keep(7, site, null);
      } catch (LinkageError e) {
        linkage = linkage.keep(7, null, e);
      }
    }

    try {
      return (String)((CallSite)linkage.get()).getTarget().invokeExact(recv);
    } catch (Throwable e) {
      throw Linkage.pass(e);
    }
  }

private static MethodType selfToStringType() {
    return MethodType.methodType(String.class, DeadEvent.class);
  }

private static MethodHandle toStringHandle() {
    Linkage linkage = Linkage.cells.get(8);

    if (linkage == null) {
      try {
        MethodHandle target = MethodHandles.lookup().findSpecial(DeadEvent.class, "$$robo$$android_media_internal_guava_common_eventbus_DeadEvent$toString", noArgStringType(), DeadEvent.class);
        linkage = linkage.keep(8, target, null);
      } catch (ReflectiveOperationException e) {
        linkage = linkage.keep(8, null, Linkage.failure(e));
      } catch (LinkageError e) {
        linkage = linkage.keep(8, null, e);
      }
    }

    return (MethodHandle)linkage.get();
  }

private static MethodType noArgStringType() {
    return MethodType.methodType(String.class);
  }

private static Object initSite(final DeadEvent recv) {
    Object site;

    Linkage linkage = Linkage.cells.get(9);
    if (linkage == null) {
      try {
        // Links with the bootstrapInit handle and no implementation handle, so args holds only
        // lookup, name and type.
        site = Linkage.site(initBootstrapHandle(), MethodHandles.lookup(), "initializing", selfToObjectType());
        linkage = linkage.keep(9, site, null);
      } catch (LinkageError e) {
        linkage = linkage.keep(9, null, e);
      }
    }

    try {
      return (Object)((CallSite)linkage.get()).getTarget().invokeExact(recv);
    } catch (Throwable e) {
      throw Linkage.pass(e);
    }
  }

/**
 * Slot 10 keeps the bootstrapInit handle apart from the method bootstrap in slot 1.
 */
private static MethodHandle initBootstrapHandle() {
    Linkage linkage = Linkage.cells.get(10);

    if (linkage == null) {
      try {
        Object bootstrap = MethodHandles.lookup().findStatic(org.robolectric.internal.bytecode.InvokeDynamicSupport.class, "bootstrapInit", bootstrapInitType());
            linkage = linkage.keep(10, bootstrap, null);
      } catch (ReflectiveOperationException e) {
        linkage = linkage.keep(10, null, Linkage.failure(e));
      } catch (LinkageError e) {
        linkage = linkage.keep(10, null, e);
      }

    }
    return (MethodHandle)linkage.get();
  }

private static MethodType bootstrapInitType() {
    return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
  }
}
