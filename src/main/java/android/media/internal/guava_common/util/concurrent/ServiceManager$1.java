/*
 * Implements a listener event that calls healthy() on a ServiceManager.Listener and reports itself
 * as "healthy()" from toString. The constructor, call and toString do not run their bodies
 * directly. Each goes through a static invoke helper that links a call site the first time it is
 * used. The link is made through Robolectric's InvokeDynamicSupport bootstrap, which is given a
 * handle to the matching private $$robo$$ method, and the helper then invokes the call site's
 * target. Linked sites, handles and linking errors are cached in the class-wide Linkage.cells
 * array, one slot each. A constructed instance runs $$robo$init before its constructor call site.
 */
package android.media.internal.guava_common.util.concurrent;

import org.robolectric.internal.bytecode.ShadowedObject;

public class ServiceManager$1 implements ListenerCallQueue.Event<ServiceManager.Listener>, ShadowedObject {



  /**
   * Empty body that the constructor call site is given through the handle cached in slot 2.
   */
  private void $$robo$$android_media_internal_guava_common_util_concurrent_ServiceManager_1$__constructor__() {}

  @SuppressWarnings("all")
  private final void $$robo$$android_media_internal_guava_common_util_concurrent_ServiceManager_1$call(ServiceManager.Listener listener) {
    listener.healthy();
  }

  @SuppressWarnings("all")
  private final String $$robo$$android_media_internal_guava_common_util_concurrent_ServiceManager_1$toString() {
    return "healthy()";
  }

  private void __constructor__() {
    $$robo$$android_media_internal_guava_common_util_concurrent_ServiceManager_1$__constructor__();
  }

  ServiceManager$1() {
    // Runs first so that __robo_data__ is already set when the constructor call site receives this
    // instance.
    $$robo$init();
    invokeConstructor(this);
  }

  @Override
  public void call(ServiceManager.Listener listener) {
    // Goes through the call site in slot 3 rather than the private body, so what actually runs is
    // decided by that site's target.
    invokeCall(this, listener);
  }

  @Override
  public String toString() {
    // Goes through the call site in slot 5; the result is whatever String that site's target
    // returns.
    return invokeToString(this);
  }

  /**
   * Per-instance object returned by the "initializing" call site; null until $$robo$init stores
   * it.
   */
  public Object __robo_data__;


  protected void $$robo$init() {
    // Only fills an empty field, so repeat calls keep the first value; if the init site returns
    // null, the next call asks again.
    if (__robo_data__ == null) {
      __robo_data__ = invokeInit(this);
    }
  }

  public Object $$robo$getData() {
    return __robo_data__;
  }

  /**
   * Slot 0 caches the constructor call site. On first use it gathers the five bootstrap arguments
   * (lookup, name, type, target handle and an int) and links through Linkage.site. A LinkageError
   * thrown while linking is stored in the slot instead, so every later construction rethrows that
   * same error without retrying.
   */
  private static void invokeConstructor(ServiceManager$1 robo_instance) {
    final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> robo_cells = Linkage.cells;
    Linkage robo_link = robo_cells.get(0);
    if (robo_link == null) {
      try {
        final java.lang.invoke.MethodHandle robo_bootstrap = bootstrapHandle();
        final java.lang.invoke.MethodHandles.Lookup robo_caller = java.lang.invoke.MethodHandles.lookup();
        final String robo_name = "__constructor__";
        final java.lang.invoke.MethodType robo_type = constructorType();
        final java.lang.invoke.MethodHandle robo_handle = constructorHandle();
        final int robo_command = 0;
        // keep returns whatever the slot holds after its compare-and-set, so if two threads race
        // here, both use the site stored by the winner.
        robo_link = Linkage.keep(0, Linkage.site(robo_bootstrap, robo_caller, robo_name, robo_type, robo_handle, robo_command), null);
      } catch (java.lang.LinkageError ex) {
        robo_link = Linkage.keep(0, null, ex);
      }
    }
    try {
      // get rethrows a cached linking error here, before any call is made.
      final java.lang.invoke.CallSite robo_site = (java.lang.invoke.CallSite) robo_link.get();
      // invokeExact needs the exact type (ServiceManager$1)void, which site has already checked
      // against constructorType.
      robo_site.getTarget().invokeExact(robo_instance);
    } catch (final java.lang.Throwable robo_throwable) {
      // Any throwable, checked or not, leaves unchanged; the throw keyword only satisfies Java's
      // flow analysis, since pass never returns.
      throw Linkage.pass(robo_throwable);
    }
  }

  /**
   * Slot 1 caches the static bootstrap method shared by the constructor, call and toString sites.
   * A reflective lookup failure is turned into a LinkageError by failure, so callers only ever see
   * Errors from here.
   */
  private static java.lang.invoke.MethodHandle bootstrapHandle() {
    final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> robo_cells = Linkage.cells;
    Linkage robo_link = robo_cells.get(1);
    if (robo_link == null) {
      try {
        robo_link = Linkage.keep(1, java.lang.invoke.MethodHandles.lookup().findStatic(org.robolectric.internal.bytecode.InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
      } catch (final java.lang.ReflectiveOperationException ex) {
        robo_link = Linkage.keep(1, null, Linkage.failure(ex));
      } catch (final java.lang.LinkageError ex) {
        robo_link = Linkage.keep(1, null, ex);
      }
    }
    return (java.lang.invoke.MethodHandle) robo_link.get();
  }

  private static java.lang.invoke.MethodType bootstrapType() {
    // The lookup, name and type come first, as bootstrap methods require, followed by the extra
    // MethodHandle and int arguments passed by each invoke helper.
    final Class<?>[] robo_ptypes = new Class<?>[] {java.lang.invoke.MethodHandles.Lookup.class, java.lang.String.class, java.lang.invoke.MethodType.class, java.lang.invoke.MethodHandle.class, int.class};
    final java.lang.invoke.MethodType robo_mt = java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class, robo_ptypes);
    return robo_mt;
  }

  private static java.lang.invoke.MethodType constructorType() {
    // The call site must take the receiver and return nothing, matching the invokeExact in
    // invokeConstructor.
    final Class<?>[] robo_ptypes = new Class<?>[] {ServiceManager$1.class};
    final java.lang.invoke.MethodType robo_mt = java.lang.invoke.MethodType.methodType(void.class, robo_ptypes);
    return robo_mt;
  }

  /**
   * Slot 2. findSpecial with this class as the special caller binds the private method without
   * virtual dispatch and prepends the receiver. The handle's type therefore becomes
   * (ServiceManager$1)void, though noArgVoidType itself takes no arguments.
   */
  private static java.lang.invoke.MethodHandle constructorHandle() {
    final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> robo_cells = Linkage.cells;
    Linkage robo_link = robo_cells.get(2);
    if (robo_link == null) {
      try {
        robo_link = Linkage.keep(2, java.lang.invoke.MethodHandles.lookup().findSpecial(ServiceManager$1.class, "$$robo$$android_media_internal_guava_common_util_concurrent_ServiceManager_1$__constructor__", noArgVoidType(), ServiceManager$1.class), null);
      } catch (final java.lang.ReflectiveOperationException ex) {
        robo_link = Linkage.keep(2, null, Linkage.failure(ex));
      } catch (final java.lang.LinkageError ex) {
        robo_link = Linkage.keep(2, null, ex);
      }
    }
    return (java.lang.invoke.MethodHandle) robo_link.get();
  }

  private static java.lang.invoke.MethodType noArgVoidType() {
    final Class<?>[] robo_ptypes = new Class<?>[] {};
    final java.lang.invoke.MethodType robo_mt = java.lang.invoke.MethodType.methodType(void.class, robo_ptypes);
    return robo_mt;
  }

  /**
   * Same pattern as invokeConstructor, but it caches the call site in slot 3 under the name "call"
   * with callHandle as the target handle.
   */
  private static void invokeCall(ServiceManager$1 robo_instance, ServiceManager.Listener listener) {
    final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> robo_cells = Linkage.cells;
    Linkage robo_link = robo_cells.get(3);
    if (robo_link == null) {
      try {
        final java.lang.invoke.MethodHandle robo_bootstrap = bootstrapHandle();
        final java.lang.invoke.MethodHandles.Lookup robo_caller = java.lang.invoke.MethodHandles.lookup();
        final String robo_name = "call";
        final java.lang.invoke.MethodType robo_type = callSiteType();
        final java.lang.invoke.MethodHandle robo_handle = callHandle();
        final int robo_command = 0;
        robo_link = Linkage.keep(3, Linkage.site(robo_bootstrap, robo_caller, robo_name, robo_type, robo_handle, robo_command), null);
      } catch (java.lang.LinkageError ex) {
        robo_link = Linkage.keep(3, null, ex);
      }
    }
    try {
      final java.lang.invoke.CallSite robo_site = (java.lang.invoke.CallSite) robo_link.get();
      // The exact type (ServiceManager$1, Listener)void must match callSiteType, or invokeExact
      // throws WrongMethodTypeException.
      robo_site.getTarget().invokeExact(robo_instance, listener);
    } catch (final java.lang.Throwable robo_throwable) {
      throw Linkage.pass(robo_throwable);
    }
  }

  private static java.lang.invoke.MethodType callSiteType() {
    final Class<?>[] robo_ptypes = new Class<?>[] {ServiceManager$1.class, ServiceManager.Listener.class};
    final java.lang.invoke.MethodType robo_mt = java.lang.invoke.MethodType.methodType(void.class, robo_ptypes);
    return robo_mt;
  }

  /**
   * Slot 4. The prepended receiver turns (Listener)void into (ServiceManager$1, Listener)void,
   * matching callSiteType.
   */
  private static java.lang.invoke.MethodHandle callHandle() {
    final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> robo_cells = Linkage.cells;
    Linkage robo_link = robo_cells.get(4);
    if (robo_link == null) {
      try {
        robo_link = Linkage.keep(4, java.lang.invoke.MethodHandles.lookup().findSpecial(ServiceManager$1.class, "$$robo$$android_media_internal_guava_common_util_concurrent_ServiceManager_1$call", listenerVoidType(), ServiceManager$1.class), null);
      } catch (final java.lang.ReflectiveOperationException ex) {
        robo_link = Linkage.keep(4, null, Linkage.failure(ex));
      } catch (final java.lang.LinkageError ex) {
        robo_link = Linkage.keep(4, null, ex);
      }
    }
    return (java.lang.invoke.MethodHandle) robo_link.get();
  }

  private static java.lang.invoke.MethodType listenerVoidType() {
    final Class<?>[] robo_ptypes = new Class<?>[] {ServiceManager.Listener.class};
    final java.lang.invoke.MethodType robo_mt = java.lang.invoke.MethodType.methodType(void.class, robo_ptypes);
    return robo_mt;
  }

  /**
   * Slot 5 caches the toString call site, built in the same way as the other sites but with a
   * String return.
   */
  private static String invokeToString(ServiceManager$1 robo_instance) {
    final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> robo_cells = Linkage.cells;
    Linkage robo_link = robo_cells.get(5);
    if (robo_link == null) {
      try {
        final java.lang.invoke.MethodHandle robo_bootstrap = bootstrapHandle();
        final java.lang.invoke.MethodHandles.Lookup robo_caller = java.lang.invoke.MethodHandles.lookup();
        final String robo_name = "toString";
        final java.lang.invoke.MethodType robo_type = toStringSiteType();
        final java.lang.invoke.MethodHandle robo_handle = toStringHandle();
        final int robo_command = 0;
        robo_link = Linkage.keep(5, Linkage.site(robo_bootstrap, robo_caller, robo_name, robo_type, robo_handle, robo_command), null);
      } catch (java.lang.LinkageError ex) {
        robo_link = Linkage.keep(5, null, ex);
      }
    }
    try {
      final java.lang.invoke.CallSite robo_site = (java.lang.invoke.CallSite) robo_link.get();
      // The (String) cast is part of the invokeExact call type; without it the call would be typed
      // as returning Object and fail the exact match.
      return (String) robo_site.getTarget().invokeExact(robo_instance);
    } catch (final java.lang.Throwable robo_throwable) {
      throw Linkage.pass(robo_throwable);
    }
  }

  private static java.lang.invoke.MethodType toStringSiteType() {
    final Class<?>[] robo_ptypes = new Class<?>[] {ServiceManager$1.class};
    final java.lang.invoke.MethodType robo_mt = java.lang.invoke.MethodType.methodType(java.lang.String.class, robo_ptypes);
    return robo_mt;
  }

  /**
   * Slot 6. The prepended receiver gives (ServiceManager$1)String, matching toStringSiteType.
   */
  private static java.lang.invoke.MethodHandle toStringHandle() {
    final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> robo_cells = Linkage.cells;
    Linkage robo_link = robo_cells.get(6);
    if (robo_link == null) {
      try {
        robo_link = Linkage.keep(6, java.lang.invoke.MethodHandles.lookup().findSpecial(ServiceManager$1.class, "$$robo$$android_media_internal_guava_common_util_concurrent_ServiceManager_1$toString", noArgStringType(), ServiceManager$1.class), null);
      } catch (final java.lang.ReflectiveOperationException ex) {
        robo_link = Linkage.keep(6, null, Linkage.failure(ex));
      } catch (final java.lang.LinkageError ex) {
        robo_link = Linkage.keep(6, null, ex);
      }
    }
    return (java.lang.invoke.MethodHandle) robo_link.get();
  }

  private static java.lang.invoke.MethodType noArgStringType() {
    final Class<?>[] robo_ptypes = new Class<?>[] {};
    final java.lang.invoke.MethodType robo_mt = java.lang.invoke.MethodType.methodType(java.lang.String.class, robo_ptypes);
    return robo_mt;
  }

  /**
   * Slot 7 uses a different bootstrap, bootstrapInit, with only the three standard arguments and
   * no target handle. The linked site maps the instance to an Object.
   */
  private static Object invokeInit(ServiceManager$1 robo_instance) {
    final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> robo_cells = Linkage.cells;
    Linkage robo_link = robo_cells.get(7);
    if (robo_link == null) {
      try {
        final java.lang.invoke.MethodHandle robo_bootstrap = bootstrapInitHandle();
        final java.lang.invoke.MethodHandles.Lookup robo_caller = java.lang.invoke.MethodHandles.lookup();
        final String robo_name = "initializing";
        final java.lang.invoke.MethodType robo_type = initType();
        robo_link = Linkage.keep(7, Linkage.site(robo_bootstrap, robo_caller, robo_name, robo_type), null);
      } catch (java.lang.LinkageError ex) {
        robo_link = Linkage.keep(7, null, ex);
      }
    }
    try {
      final java.lang.invoke.CallSite robo_site = (java.lang.invoke.CallSite) robo_link.get();
      // The (Object) cast keeps the invokeExact return type equal to initType's Object.
      return (Object) robo_site.getTarget().invokeExact(robo_instance);
    } catch (final java.lang.Throwable robo_throwable) {
      throw Linkage.pass(robo_throwable);
    }
  }

  /**
   * Slot 8 caches the three-argument bootstrapInit method, with reflective failures converted the
   * same way as in bootstrapHandle.
   */
  private static java.lang.invoke.MethodHandle bootstrapInitHandle() {
    final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> robo_cells = Linkage.cells;
    Linkage robo_link = robo_cells.get(8);
    if (robo_link == null) {
      try {
        robo_link = Linkage.keep(8, java.lang.invoke.MethodHandles.lookup().findStatic(org.robolectric.internal.bytecode.InvokeDynamicSupport.class, "bootstrapInit", bootstrapInitType()), null);
      } catch (final java.lang.ReflectiveOperationException ex) {
        robo_link = Linkage.keep(8, null, Linkage.failure(ex));
      } catch (final java.lang.LinkageError ex) {
        robo_link = Linkage.keep(8, null, ex);
      }
    }
    return (java.lang.invoke.MethodHandle) robo_link.get();
  }

  private static java.lang.invoke.MethodType bootstrapInitType() {
    final Class<?>[] robo_ptypes = new Class<?>[] {java.lang.invoke.MethodHandles.Lookup.class, java.lang.String.class, java.lang.invoke.MethodType.class};
    final java.lang.invoke.MethodType robo_mt = java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class, robo_ptypes);
    return robo_mt;
  }

  private static java.lang.invoke.MethodType initType() {
    final Class<?>[] robo_ptypes = new Class<?>[] {ServiceManager$1.class};
    final java.lang.invoke.MethodType robo_mt = java.lang.invoke.MethodType.methodType(java.lang.Object.class, robo_ptypes);
    return robo_mt;
  }

  // Caches each linked call site or handle, or the error from linking it, once per slot.
  private static final class Linkage {
    /**
     * Nine slots: 0, 3, 5 and 7 hold call sites, 1 and 8 hold bootstrap methods, and 2, 4 and 6
     * hold target handles. The array is static, so all instances share it.
     */
    static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells = new java.util.concurrent.atomic.AtomicReferenceArray<Linkage>(9);

    /**
     * Holds the linked object when linking succeeded; null when error is set.
     */
    final Object value;
    final LinkageError error;

    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    /**
     * compareAndSet only fills an empty slot, so the first stored Linkage wins and a later one is
     * discarded; the returned value is always the slot's current occupant.
     */
    static Linkage keep(int slot, Object value, LinkageError error) {
      final Linkage query = new Linkage(value, error);
      cells.compareAndSet(slot, null, query);
      return cells.get(slot);
    }

    /**
     * A stored error is thrown again on every call, so a failed link fails each later use in the
     * same way.
     */
    Object get() {
      if (error != null) {
        throw error;
      }
      return value;
    }

    /**
     * args[2] is the expected MethodType. The result must be a CallSite whose target has exactly
     * that type, or ClassCastException or WrongMethodTypeException is raised. Errors pass through
     * as they are, and any other throwable is wrapped in BootstrapMethodError.
     */
    static Object site(java.lang.invoke.MethodHandle bootstrap, Object... args) {
      try {
        final Object value = bootstrap.invokeWithArguments(args);
        if (!(value instanceof java.lang.invoke.CallSite)) {
          throw new java.lang.ClassCastException();
        } else if (!((java.lang.invoke.CallSite) value).getTarget().type().equals(args[2])) {
          throw new java.lang.invoke.WrongMethodTypeException();
        }
        return value;
      } catch (final java.lang.Error error) {
        throw error;
      } catch (final java.lang.Throwable throwable) {
        throw new java.lang.BootstrapMethodError(throwable);
      }
    }

    /**
     * The bootstrap must take at least two parameters, the first a Lookup. Its result is passed
     * through an identity handle for the class in args[2], which converts it to that type.
     */
    static Object constant(java.lang.invoke.MethodHandle bootstrap, Object... args) {
      try {
        if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class) {
          throw new java.lang.BootstrapMethodError();
        }
        return java.lang.invoke.MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
      } catch (final java.lang.Error error) {
        throw error;
      } catch (final java.lang.Throwable throwable) {
        throw new java.lang.BootstrapMethodError(throwable);
      }
    }

    /**
     * A LinkageError cause is returned as it is. Otherwise the exception maps by type:
     * IllegalAccessException gives IllegalAccessError, NoSuchMethodException gives
     * NoSuchMethodError, NoSuchFieldException gives NoSuchFieldError, and anything else gives
     * IncompatibleClassChangeError. The message is kept. For example, a NoSuchMethodException with
     * no cause from findSpecial becomes a NoSuchMethodError whose cause is that exception.
     */
    static LinkageError failure(java.lang.ReflectiveOperationException cause) {
      if (cause.getCause() instanceof LinkageError) {
        return (LinkageError) cause.getCause();
      }
      LinkageError linkage = new java.lang.IncompatibleClassChangeError(cause.getMessage());
      if (cause instanceof IllegalAccessException) {
        linkage = new IllegalAccessError(cause.getMessage());
      }
      if (cause instanceof NoSuchMethodException) {
        linkage = new NoSuchMethodError(cause.getMessage());
      }
      if (cause instanceof NoSuchFieldException) {
        linkage = new NoSuchFieldError(cause.getMessage());
      }
      linkage.initCause(cause.getCause() == null ? cause : cause.getCause());
      return linkage;
    }

    // Rethrows any throwable unchecked; never actually returns.
    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
      // T is inferred as RuntimeException at each call, so no checked exception has to be
      // declared, and erasure makes the cast do nothing at run time.
      throw (T) throwable;
    }
  }
}
