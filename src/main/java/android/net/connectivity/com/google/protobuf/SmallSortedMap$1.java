/*
 * A SmallSortedMap subclass whose makeImmutable first wraps the List value of every repeated-field
 * entry in an unmodifiable view, then calls the superclass's makeImmutable. The int constructor
 * and makeImmutable do not run their private $$robo$$ bodies directly. Each one goes through a
 * static invoke helper that runs the target of a CallSite built by InvokeDynamicSupport.bootstrap,
 * with a handle to the private body passed in. Linkage keeps every call site and handle in a
 * numbered slot of one static atomic array, so each is linked once and later calls reuse it. Both
 * constructors fill __robo_data__ through the "initializing" call site before anything else is
 * dispatched.
 */
package android.net.connectivity.com.google.protobuf;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class SmallSortedMap$1 extends SmallSortedMap implements ShadowedObject {
  /**
   * Per-instance data from the initializing call site; it stays null until $$robo$init runs, and
   * $$robo$getData returns it.
   */
  public Object __robo_data__;

  private void $$robo$$android_net_connectivity_com_google_protobuf_SmallSortedMap_1$__constructor__(int i) {
  }

  /**
   * Keys are cast to FieldSet.FieldDescriptorLite and repeated values to List, so any other key or
   * value type throws ClassCastException. The wrapping is skipped when the map is already
   * immutable, which keeps lists from being wrapped twice; the superclass call runs either way.
   */
  private final void $$robo$$android_net_connectivity_com_google_protobuf_SmallSortedMap_1$makeImmutable() {
    if (!this.isImmutable()) {
      for (int i = 0; i < this.getNumArrayEntries(); ++i) {
        Map.Entry entry = this.getArrayEntryAt(i);
        if (!((FieldSet.FieldDescriptorLite) entry.getKey()).isRepeated()) continue;
        Object value = entry.getValue();
        // The unmodifiable wrapper is a view, so later changes made through the original list
        // still show in the stored value.
        List list = Collections.unmodifiableList((List) value);
        entry.setValue(list);
      }
      // Entries past the array part live in the overflow entries and get the same treatment.
      for (Map.Entry entry : this.getOverflowEntries()) {
        if (!((FieldSet.FieldDescriptorLite) entry.getKey()).isRepeated()) continue;
        Object value = entry.getValue();
        List list = Collections.unmodifiableList((List) value);
        entry.setValue(list);
      }
    }
    super.makeImmutable();
  }

  private void __constructor__(int i) {
    this.$$robo$$android_net_connectivity_com_google_protobuf_SmallSortedMap_1$__constructor__(i);
  }

  /**
   * The order matters: $$robo$init fills __robo_data__ before the constructor body is dispatched
   * through slot 0, so that data already exists when the call site's target runs.
   */
  SmallSortedMap$1(int n) {
    super(n, null);
    this.$$robo$init();
    SmallSortedMap$1.invokeConstructor(this, n);
  }

  @Override
  public void makeImmutable() {
    // Runs whatever target the slot-3 call site holds, linking it on first use.
    SmallSortedMap$1.invokeMakeImmutable(this);
  }

  /**
   * This constructor only sets up __robo_data__ and dispatches no constructor body.
   */
  public SmallSortedMap$1() {
    this.$$robo$init();
  }

  @Override
  protected void $$robo$init() {
    // Both constructors call this, and the null check makes sure the initializing call site is
    // invoked at most once per instance.
    if (this.__robo_data__ == null) {
      this.__robo_data__ = SmallSortedMap$1.invokeInitializing(this);
    }
  }

  @Override
  public Object $$robo$getData() {
    return this.__robo_data__;
  }

  /**
   * On the first call this links slot 0. It passes site() the bootstrap handle, a lookup, the name
   * "__constructor__", the type (SmallSortedMap$1,int)void, the target handle and 0. A
   * LinkageError from any step is cached in the slot, so every later call rethrows that same error
   * from get().
   */
  private static void invokeConstructor(SmallSortedMap$1 smallSortedMap$1, int n) {
    Linkage linked = SmallSortedMap$1.Linkage.cells.get(0);
    if (linked == null) {
      try {
        linked = SmallSortedMap$1.Linkage.keep(0, SmallSortedMap$1.Linkage.site(SmallSortedMap$1.bootstrapHandle(), MethodHandles.lookup(), "__constructor__", SmallSortedMap$1.constructorType(), SmallSortedMap$1.constructorHandle(), 0), null);
      }
      catch (LinkageError linkageError) {
        linked = SmallSortedMap$1.Linkage.keep(0, null, linkageError);
      }
    }
    // invokeExact needs the handle type to match the call exactly, and site() already checked that
    // the target type equals constructorType.
    try {
      ((CallSite)linked.get()).getTarget().invokeExact(smallSortedMap$1, n);
      return;
    }
    catch (Throwable throwable) {
      // The throwable is rethrown unchanged, whether it comes from the target or is a cached error
      // from get(), with no wrapping.
      throw SmallSortedMap$1.Linkage.pass(throwable);
    }
  }

  /**
   * Slot 1 holds the bootstrap handle shared by the constructor and makeImmutable sites;
   * findStatic failures are turned into a LinkageError by failure() so they can be cached.
   */
  private static MethodHandle bootstrapHandle() {
    Linkage linked = SmallSortedMap$1.Linkage.cells.get(1);
    if (linked == null) {
      try {
        linked = SmallSortedMap$1.Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", SmallSortedMap$1.bootstrapType()), null);
      }
      catch (LinkageError linkageError) {
        linked = SmallSortedMap$1.Linkage.keep(1, null, linkageError);
      }
      catch (ReflectiveOperationException reflectiveOperationException) {
        linked = SmallSortedMap$1.Linkage.keep(1, null, SmallSortedMap$1.Linkage.failure(reflectiveOperationException));
      }
    }
    return (MethodHandle)linked.get();
  }

  private static MethodType bootstrapType() {
    // This must equal InvokeDynamicSupport.bootstrap's signature exactly, or findStatic throws
    // NoSuchMethodException, which is cached as NoSuchMethodError.
    return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, Integer.TYPE);
  }

  private static MethodType constructorType() {
    return MethodType.methodType(Void.TYPE, SmallSortedMap$1.class, Integer.TYPE);
  }

  /**
   * findSpecial puts the receiver in front, so intVoidType (int)void becomes
   * (SmallSortedMap$1,int)void, which matches constructorType.
   */
  private static MethodHandle constructorHandle() {
    Linkage linked = SmallSortedMap$1.Linkage.cells.get(2);
    if (linked == null) {
      try {
        linked = SmallSortedMap$1.Linkage.keep(2, MethodHandles.lookup().findSpecial(SmallSortedMap$1.class, "$$robo$$android_net_connectivity_com_google_protobuf_SmallSortedMap_1$__constructor__", SmallSortedMap$1.intVoidType(), SmallSortedMap$1.class), null);
      }
      catch (LinkageError linkageError) {
        linked = SmallSortedMap$1.Linkage.keep(2, null, linkageError);
      }
      catch (ReflectiveOperationException reflectiveOperationException) {
        linked = SmallSortedMap$1.Linkage.keep(2, null, SmallSortedMap$1.Linkage.failure(reflectiveOperationException));
      }
    }
    return (MethodHandle)linked.get();
  }

  private static MethodType intVoidType() {
    return MethodType.methodType(Void.TYPE, Integer.TYPE);
  }

  /**
   * Same pattern as invokeConstructor, using slot 3 for the site and slot 4 for the private
   * makeImmutable handle.
   */
  private static void invokeMakeImmutable(SmallSortedMap$1 smallSortedMap$1) {
    Linkage linked = SmallSortedMap$1.Linkage.cells.get(3);
    if (linked == null) {
      try {
        linked = SmallSortedMap$1.Linkage.keep(3, SmallSortedMap$1.Linkage.site(SmallSortedMap$1.bootstrapHandle(), MethodHandles.lookup(), "makeImmutable", SmallSortedMap$1.makeImmutableSiteType(), SmallSortedMap$1.makeImmutableHandle(), 0), null);
      }
      catch (LinkageError linkageError) {
        linked = SmallSortedMap$1.Linkage.keep(3, null, linkageError);
      }
    }
    try {
      ((CallSite)linked.get()).getTarget().invokeExact(smallSortedMap$1);
      return;
    }
    catch (Throwable throwable) {
      throw SmallSortedMap$1.Linkage.pass(throwable);
    }
  }

  private static MethodType makeImmutableSiteType() {
    return MethodType.methodType(Void.TYPE, SmallSortedMap$1.class);
  }

  private static MethodHandle makeImmutableHandle() {
    Linkage linked = SmallSortedMap$1.Linkage.cells.get(4);
    if (linked == null) {
      try {
        linked = SmallSortedMap$1.Linkage.keep(4, MethodHandles.lookup().findSpecial(SmallSortedMap$1.class, "$$robo$$android_net_connectivity_com_google_protobuf_SmallSortedMap_1$makeImmutable", SmallSortedMap$1.voidNoArgType(), SmallSortedMap$1.class), null);
      }
      catch (LinkageError linkageError) {
        linked = SmallSortedMap$1.Linkage.keep(4, null, linkageError);
      }
      catch (ReflectiveOperationException reflectiveOperationException) {
        linked = SmallSortedMap$1.Linkage.keep(4, null, SmallSortedMap$1.Linkage.failure(reflectiveOperationException));
      }
    }
    return (MethodHandle)linked.get();
  }

  private static MethodType voidNoArgType() {
    return MethodType.methodType(Void.TYPE);
  }

  /**
   * The initializing site is linked through bootstrapInit with only lookup, name and type, with no
   * target handle or int, and its Object result becomes __robo_data__.
   */
  private static Object invokeInitializing(SmallSortedMap$1 smallSortedMap$1) {
    Linkage linked = SmallSortedMap$1.Linkage.cells.get(5);
    if (linked == null) {
      try {
        linked = SmallSortedMap$1.Linkage.keep(5, SmallSortedMap$1.Linkage.site(SmallSortedMap$1.bootstrapInitHandle(), MethodHandles.lookup(), "initializing", SmallSortedMap$1.initializingType()), null);
      }
      catch (LinkageError linkageError) {
        linked = SmallSortedMap$1.Linkage.keep(5, null, linkageError);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(smallSortedMap$1);
    }
    catch (Throwable throwable) {
      throw SmallSortedMap$1.Linkage.pass(throwable);
    }
  }

  private static MethodHandle bootstrapInitHandle() {
    Linkage linked = SmallSortedMap$1.Linkage.cells.get(6);
    if (linked == null) {
      try {
        linked = SmallSortedMap$1.Linkage.keep(6, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", SmallSortedMap$1.bootstrapInitType()), null);
      }
      catch (LinkageError linkageError) {
        linked = SmallSortedMap$1.Linkage.keep(6, null, linkageError);
      }
      catch (ReflectiveOperationException reflectiveOperationException) {
        linked = SmallSortedMap$1.Linkage.keep(6, null, SmallSortedMap$1.Linkage.failure(reflectiveOperationException));
      }
    }
    return (MethodHandle)linked.get();
  }

  private static MethodType bootstrapInitType() {
    return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
  }

  private static MethodType initializingType() {
    return MethodType.methodType(Object.class, SmallSortedMap$1.class);
  }

  // Lazily linked call sites and method handles, one slot each, caching either the value or the linkage failure.
  private static final class Linkage {
    /**
     * Slots: 0 constructor site, 1 bootstrap handle, 2 constructor target, 3 makeImmutable site, 4
     * its target, 5 initializing site, 6 bootstrapInit handle.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);
    final Object value;
    final LinkageError error;

    Linkage(Object object, LinkageError linkageError) {
      this.value = object;
      this.error = linkageError;
    }

    /**
     * compareAndSet only fills an empty slot, so when two threads link at once the first stored
     * Linkage wins and both return it; a cached error stays for good.
     */
    static final Linkage keep(int n, Object object, LinkageError linkageError) {
      cells.compareAndSet(n, null, new Linkage(object, linkageError));
      return cells.get(n);
    }

    Object get() {
      if (this.error != null) {
        throw this.error;
      }
      return this.value;
    }

    /**
     * The result must be a CallSite whose target type equals objectArray[2], the requested
     * MethodType. Errors pass through as they are, and other throwables such as the
     * ClassCastException or WrongMethodTypeException thrown here become BootstrapMethodError, a
     * LinkageError that callers cache.
     */
    static Object site(MethodHandle methodHandle, Object ... objectArray) {
      try {
        Object callSite = methodHandle.invokeWithArguments(objectArray);
        if (!(callSite instanceof CallSite)) {
          throw new ClassCastException();
        }
        if (((CallSite)callSite).getTarget().type().equals(objectArray[2])) return callSite;
        throw new WrongMethodTypeException();
      }
      catch (Error error) {
        throw error;
      }
      catch (Throwable throwable) {
        throw new BootstrapMethodError(throwable);
      }
    }

    /**
     * The handle must take at least two parameters with Lookup first; its result is passed through
     * an identity handle of the class in slot 2, so a mismatched result fails with
     * BootstrapMethodError.
     */
    static Object constant(MethodHandle methodHandle, Object ... objectArray) {
      try {
        MethodType methodType = methodHandle.type();
        int n = methodType.parameterCount();
        if (n < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
        MethodHandle identity = MethodHandles.identity((Class<?>)objectArray[2]);
        Object result = methodHandle.invokeWithArguments(objectArray);
        return identity.invoke(result);
      }
      catch (Error error) {
        throw error;
      }
      catch (Throwable throwable) {
        throw new BootstrapMethodError(throwable);
      }
    }

    /**
     * A LinkageError cause is returned as it is; otherwise the exception type picks the error. For
     * example, a NoSuchMethodException with no cause becomes a NoSuchMethodError whose cause is
     * that exception, and unlisted types become IncompatibleClassChangeError.
     */
    static final LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
      if (reflectiveOperationException.getCause() instanceof LinkageError) {
        return (LinkageError)reflectiveOperationException.getCause();
      }
      LinkageError linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
      if (reflectiveOperationException instanceof IllegalAccessException) {
        linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
      }
      if (reflectiveOperationException instanceof NoSuchMethodException) {
        linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
      }
      if (reflectiveOperationException instanceof NoSuchFieldException) {
        linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
      }
      Throwable cause = reflectiveOperationException.getCause() != null ? reflectiveOperationException.getCause() : reflectiveOperationException;
      linkageError.initCause(cause);
      return linkageError;
    }

    // Rethrows any throwable without the compiler requiring it to be declared.
    static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
      // The RuntimeException return type is never produced; it lets callers write "throw pass(t)"
      // so the compiler sees the path end.
      throw (T) throwable;
    }
  }
}
