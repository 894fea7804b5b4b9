/*
 * Implements a listener event that calls stopped() on a ServiceManager.Listener and names itself
 * "stopped()" in toString. The public constructor, call and toString each route through a static
 * invoke helper. On first use, that helper links a call site with Robolectric's
 * InvokeDynamicSupport bootstrap, given a handle to the private $$robo$$ method of the same
 * purpose, and then invokes the site's target. Sites, handles and any LinkageError from linking
 * are kept in this class's own nine-slot Linkage.cells array, which all instances share.
 * Construction calls $$robo$init before the constructor call site.
 */
package android.media.internal.guava_common.util.concurrent;

import org.robolectric.internal.bytecode.ShadowedObject;

public class ServiceManager$2 implements ListenerCallQueue.Event<ServiceManager.Listener>, ShadowedObject {



  /**
   * Empty body reached only through the handle stored in slot 2.
   */
  private void $$robo$$android_media_internal_guava_common_util_concurrent_ServiceManager_2$__constructor__() {}

  @SuppressWarnings("all")
  private final void $$robo$$android_media_internal_guava_common_util_concurrent_ServiceManager_2$call(ServiceManager.Listener listener) {
    listener.stopped();
  }

  @SuppressWarnings("all")
  private final String $$robo$$android_media_internal_guava_common_util_concurrent_ServiceManager_2$toString() {
    return "stopped()";
  }

  private void __constructor__() {
    $$robo$$android_media_internal_guava_common_util_concurrent_ServiceManager_2$__constructor__();
  }

  ServiceManager$2() {
    // Fills __robo_data__ before the constructor site runs, so that site already sees the data.
    $$robo$init();
    invokeConstructor(this);
  }

  @Override
  public void call(ServiceManager.Listener listener) {
    // Dispatches through the call site in slot 3; what runs depends on that site's target, not on
    // this class's private body.
    invokeCall(this, listener);
  }

  @Override
  public String toString() {
    // Dispatches through the call site in slot 5 and returns its String result.
    return invokeToString(this);
  }

  /**
   * Object produced by the "initializing" call site for this instance; stays null until
   * $$robo$init sets it.
   */
  public Object __robo_data__;


  protected void $$robo$init() {
    // Leaves an existing value alone; a null result from the init site means the next call will
    // invoke it again.
    if (__robo_data__ == null) {
      __robo_data__ = invokeInit(this);
    }
  }

  public Object $$robo$getData() {
    return __robo_data__;
  }

  /**
   * Slot 0 holds the constructor call site. When the slot is empty, the bootstrap is called with
   * the lookup, the name "__constructor__", constructorType, constructorHandle and an int. Success
   * or LinkageError is then recorded through keep. Because the error is recorded, a failed link
   * throws the same error on each later construction.
   */
  private static void invokeConstructor(ServiceManager$2 robo_instance) {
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
        // When threads race to link, keep hands each of them the Linkage that reached the slot
        // first.
        robo_link = Linkage.keep(0, Linkage.site(robo_bootstrap, robo_caller, robo_name, robo_type, robo_handle, robo_command), null);
      } catch (java.lang.LinkageError ex) {
        robo_link = Linkage.keep(0, null, ex);
      }
    }
    try {
      // Throws the cached LinkageError if linking failed.
      final java.lang.invoke.CallSite robo_site = (java.lang.invoke.CallSite) robo_link.get();
      // Exact type (ServiceManager$2)void, already verified against constructorType inside
      // Linkage.site.
      robo_site.getTarget().invokeExact(robo_instance);
    } catch (final java.lang.Throwable robo_throwable) {
      // Rethrows the throwable untouched, including checked ones; pass never returns normally.
      throw Linkage.pass(robo_throwable);
    }
  }

  /**
   * Slot 1: the static bootstrap method on InvokeDynamicSupport, shared by three invoke helpers.
   * ReflectiveOperationException is converted by failure, so only Errors are cached or thrown.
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
    // Three standard bootstrap parameters (lookup, name, type), then a MethodHandle and an int,
    // returning a CallSite.
    final Class<?>[] robo_ptypes = new Class<?>[] {java.lang.invoke.MethodHandles.Lookup.class, java.lang.String.class, java.lang.invoke.MethodType.class, java.lang.invoke.MethodHandle.class, int.class};
    final java.lang.invoke.MethodType robo_mt = java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class, robo_ptypes);
    return robo_mt;
  }

  private static java.lang.invoke.MethodType constructorType() {
    // The receiver is the only parameter and the return is void, as invokeConstructor calls it.
    final Class<?>[] robo_ptypes = new Class<?>[] {ServiceManager$2.class};
    final java.lang.invoke.MethodType robo_mt = java.lang.invoke.MethodType.methodType(void.class, robo_ptypes);
    return robo_mt;
  }

  /**
   * Slot 2. findSpecial, with this class as caller, binds the private constructor body directly
   * and adds the receiver as the first parameter, giving (ServiceManager$2)void.
   */
  private static java.lang.invoke.MethodHandle constructorHandle() {
    final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> robo_cells = Linkage.cells;
    Linkage robo_link = robo_cells.get(2);
    if (robo_link == null) {
      try {
        robo_link = Linkage.keep(2, java.lang.invoke.MethodHandles.lookup().findSpecial(ServiceManager$2.class, "$$robo$$android_media_internal_guava_common_util_concurrent_ServiceManager_2$__constructor__", noArgVoidType(), ServiceManager$2.class), null);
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
   * Caches the "call" site in slot 3 using the same steps as invokeConstructor, with callSiteType
   * and callHandle.
   */
  private static void invokeCall(ServiceManager$2 robo_instance, ServiceManager.Listener listener) {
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
      // Must exactly match (ServiceManager$2, Listener)void from callSiteType, or
      // WrongMethodTypeException is thrown.
      robo_site.getTarget().invokeExact(robo_instance, listener);
    } catch (final java.lang.Throwable robo_throwable) {
      throw Linkage.pass(robo_throwable);
    }
  }

  private static java.lang.invoke.MethodType callSiteType() {
    final Class<?>[] robo_ptypes = new Class<?>[] {ServiceManager$2.class, ServiceManager.Listener.class};
    final java.lang.invoke.MethodType robo_mt = java.lang.invoke.MethodType.methodType(void.class, robo_ptypes);
    return robo_mt;
  }

  /**
   * Slot 4. With the receiver added, (Listener)void becomes (ServiceManager$2, Listener)void.
   */
  private static java.lang.invoke.MethodHandle callHandle() {
    final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> robo_cells = Linkage.cells;
    Linkage robo_link = robo_cells.get(4);
    if (robo_link == null) {
      try {
        robo_link = Linkage.keep(4, java.lang.invoke.MethodHandles.lookup().findSpecial(ServiceManager$2.class, "$$robo$$android_media_internal_guava_common_util_concurrent_ServiceManager_2$call", listenerVoidType(), ServiceManager$2.class), null);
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
   * Caches the "toString" site in slot 5, returning a String.
   */
  private static String invokeToString(ServiceManager$2 robo_instance) {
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
      // invokeExact reads the (String) cast as the call's return type, so dropping it would break
      // the exact type match.
      return (String) robo_site.getTarget().invokeExact(robo_instance);
    } catch (final java.lang.Throwable robo_throwable) {
      throw Linkage.pass(robo_throwable);
    }
  }

  private static java.lang.invoke.MethodType toStringSiteType() {
    final Class<?>[] robo_ptypes = new Class<?>[] {ServiceManager$2.class};
    final java.lang.invoke.MethodType robo_mt = java.lang.invoke.MethodType.methodType(java.lang.String.class, robo_ptypes);
    return robo_mt;
  }

  /**
   * Slot 6. With the receiver added, the handle type becomes (ServiceManager$2)String.
   */
  private static java.lang.invoke.MethodHandle toStringHandle() {
    final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> robo_cells = Linkage.cells;
    Linkage robo_link = robo_cells.get(6);
    if (robo_link == null) {
      try {
        robo_link = Linkage.keep(6, java.lang.invoke.MethodHandles.lookup().findSpecial(ServiceManager$2.class, "$$robo$$android_media_internal_guava_common_util_concurrent_ServiceManager_2$toString", noArgStringType(), ServiceManager$2.class), null);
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
   * Slot 7 is linked through bootstrapInit with just lookup, name and type, and no target handle;
   * its site maps the instance to an Object.
   */
  private static Object invokeInit(ServiceManager$2 robo_instance) {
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
      // The (Object) cast makes the invokeExact return type agree with initType.
      return (Object) robo_site.getTarget().invokeExact(robo_instance);
    } catch (final java.lang.Throwable robo_throwable) {
      throw Linkage.pass(robo_throwable);
    }
  }

  /**
   * Slot 8 holds bootstrapInit, looked up the same way as bootstrapHandle and with the same error
   * conversion.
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
    final Class<?>[] robo_ptypes = new Class<?>[] {ServiceManager$2.class};
    final java.lang.invoke.MethodType robo_mt = java.lang.invoke.MethodType.methodType(java.lang.Object.class, robo_ptypes);
    return robo_mt;
  }

  // Caches each linked call site or handle, or the error from linking it, once per slot.
  private static final class Linkage {
    /**
     * Slots 0, 3, 5 and 7 store call sites; 1 and 8 store bootstrap methods; 2, 4 and 6 store
     * target handles.
     */
    static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells = new java.util.concurrent.atomic.AtomicReferenceArray<Linkage>(9);

    /**
     * Set on success and null when error holds a linking failure.
     */
    final Object value;
    final LinkageError error;

    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    /**
     * A value is stored only into an empty slot, so the first writer wins and is what every caller
     * gets back.
     */
    static Linkage keep(int slot, Object value, LinkageError error) {
      final Linkage query = new Linkage(value, error);
      cells.compareAndSet(slot, null, query);
      return cells.get(slot);
    }

    /**
     * Rethrows the stored error on each call; no relinking is attempted.
     */
    Object get() {
      if (error != null) {
        throw error;
      }
      return value;
    }

    /**
     * args[2] is the requested MethodType. A result that is not a CallSite, or whose target type
     * differs from it, is rejected. Errors propagate unchanged, and other throwables are wrapped
     * in BootstrapMethodError.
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
     * The bootstrap must have at least two parameters and a Lookup first. Its result is converted
     * by an identity handle for the class in args[2].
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
     * An existing LinkageError cause is reused. Otherwise IllegalAccessException,
     * NoSuchMethodException and NoSuchFieldException become the matching Error, and any other
     * exception becomes IncompatibleClassChangeError with the same message. For example, an
     * IllegalAccessException with no cause becomes an IllegalAccessError caused by that exception.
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
      // Because T is erased and inferred as RuntimeException, the cast is unchecked, and any
      // throwable escapes without a throws clause.
      throw (T) throwable;
    }
  }
}
