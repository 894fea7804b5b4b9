/*
 * An iterator over nothing: its private bodies make hasNext return false, next throw
 * NoSuchElementException and remove throw UnsupportedOperationException. The constructor and each
 * Iterator method do not run these bodies directly. Each one calls a static invoke helper that
 * runs the target of a CallSite from InvokeDynamicSupport.bootstrap, with a findSpecial handle to
 * the private body passed as the target. Linkage caches each call site, bootstrap handle and
 * target handle in one of eleven slots, along with any linking failure. $$robo$init fills
 * __robo_data__ through a separate "initializing" call site, and the constructor does this before
 * its own dispatch.
 */
package android.net.connectivity.com.google.protobuf;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class SmallSortedMap$EmptySet$1
implements Iterator<Object>,
ShadowedObject {
  /**
   * Per-instance data returned by the initializing call site; it is null until $$robo$init runs.
   */
  public Object __robo_data__;

  private void $$robo$$android_net_connectivity_com_google_protobuf_SmallSortedMap_EmptySet_1$__constructor__() {
  }

  /**
   * The private body reports no elements; the public hasNext returns whatever the slot-3 call
   * site's target returns.
   */
  private final boolean $$robo$$android_net_connectivity_com_google_protobuf_SmallSortedMap_EmptySet_1$hasNext() {
    return false;
  }

  /**
   * With no elements, every call throws, matching the Iterator contract for an exhausted iterator.
   */
  private final Object $$robo$$android_net_connectivity_com_google_protobuf_SmallSortedMap_EmptySet_1$next() {
    throw new NoSuchElementException();
  }

  /**
   * Removal is refused because next never returns an element that could be removed.
   */
  private final void $$robo$$android_net_connectivity_com_google_protobuf_SmallSortedMap_EmptySet_1$remove() {
    throw new UnsupportedOperationException();
  }

  private void __constructor__() {
    this.$$robo$$android_net_connectivity_com_google_protobuf_SmallSortedMap_EmptySet_1$__constructor__();
  }

  /**
   * __robo_data__ is set before the constructor body is dispatched, so the call-site target can
   * already see it.
   */
  SmallSortedMap$EmptySet$1() {
    this.$$robo$init();
    SmallSortedMap$EmptySet$1.invokeConstructor(this);
  }

  @Override
  public boolean hasNext() {
    // Slot 3 holds the call site, slot 4 the private hasNext handle.
    return SmallSortedMap$EmptySet$1.invokeHasNext(this);
  }

  @Override
  public Object next() {
    // Slot 5 holds the call site, slot 6 the private next handle.
    return SmallSortedMap$EmptySet$1.invokeNext(this);
  }

  @Override
  public void remove() {
    // Slot 7 holds the call site, slot 8 the private remove handle.
    SmallSortedMap$EmptySet$1.invokeRemove(this);
  }

  protected void $$robo$init() {
    // The null check keeps the initializing call site from running more than once per instance.
    if (this.__robo_data__ == null) {
      this.__robo_data__ = SmallSortedMap$EmptySet$1.invokeInitializing(this);
    }
  }

  public Object $$robo$getData() {
    return this.__robo_data__;
  }

  /**
   * On the first call this links slot 0 with name "__constructor__" and type
   * (SmallSortedMap$EmptySet$1)void. A LinkageError thrown while linking, including one rethrown
   * from bootstrapHandle's cached slot, is stored in slot 0 and rethrown by get() on each later
   * call.
   */
  private static void invokeConstructor(SmallSortedMap$EmptySet$1 iterator) {
    Linkage linked = SmallSortedMap$EmptySet$1.Linkage.cells.get(0);
    if (linked == null) {
      try {
        linked = SmallSortedMap$EmptySet$1.Linkage.keep(0, SmallSortedMap$EmptySet$1.Linkage.site(SmallSortedMap$EmptySet$1.bootstrapHandle(), MethodHandles.lookup(), "__constructor__", SmallSortedMap$EmptySet$1.targetVoidType(), SmallSortedMap$EmptySet$1.constructorHandle(), 0), null);
      }
      catch (LinkageError linkageError) {
        linked = SmallSortedMap$EmptySet$1.Linkage.keep(0, null, linkageError);
      }
    }
    // get() sits inside this try, so a cached linking error also goes through pass and is rethrown
    // unchanged.
    try {
      ((CallSite)linked.get()).getTarget().invokeExact(iterator);
      return;
    }
    catch (Throwable throwable) {
      throw SmallSortedMap$EmptySet$1.Linkage.pass(throwable);
    }
  }

  /**
   * Slot 1 holds the bootstrap handle shared by the constructor, hasNext, next and remove sites;
   * only the initializing site uses bootstrapInit instead.
   */
  private static MethodHandle bootstrapHandle() {
    Linkage linked = SmallSortedMap$EmptySet$1.Linkage.cells.get(1);
    if (linked == null) {
      try {
        linked = SmallSortedMap$EmptySet$1.Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", SmallSortedMap$EmptySet$1.bootstrapType()), null);
      }
      catch (LinkageError linkageError) {
        linked = SmallSortedMap$EmptySet$1.Linkage.keep(1, null, linkageError);
      }
      catch (ReflectiveOperationException reflectiveOperationException) {
        linked = SmallSortedMap$EmptySet$1.Linkage.keep(1, null, SmallSortedMap$EmptySet$1.Linkage.failure(reflectiveOperationException));
      }
    }
    return (MethodHandle)linked.get();
  }

  private static MethodType bootstrapType() {
    // This must match InvokeDynamicSupport.bootstrap exactly: lookup, name, type, target handle
    // and int, returning CallSite.
    return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, Integer.TYPE);
  }

  /**
   * The constructor and remove sites share this type because both take only the receiver and
   * return void.
   */
  private static MethodType targetVoidType() {
    return MethodType.methodType(Void.TYPE, SmallSortedMap$EmptySet$1.class);
  }

  /**
   * findSpecial puts the receiver in front, so noArgVoidType ()void becomes
   * (SmallSortedMap$EmptySet$1)void, which site() compares with targetVoidType.
   */
  private static MethodHandle constructorHandle() {
    Linkage linked = SmallSortedMap$EmptySet$1.Linkage.cells.get(2);
    if (linked == null) {
      try {
        linked = SmallSortedMap$EmptySet$1.Linkage.keep(2, MethodHandles.lookup().findSpecial(SmallSortedMap$EmptySet$1.class, "$$robo$$android_net_connectivity_com_google_protobuf_SmallSortedMap_EmptySet_1$__constructor__", SmallSortedMap$EmptySet$1.noArgVoidType(), SmallSortedMap$EmptySet$1.class), null);
      }
      catch (LinkageError linkageError) {
        linked = SmallSortedMap$EmptySet$1.Linkage.keep(2, null, linkageError);
      }
      catch (ReflectiveOperationException reflectiveOperationException) {
        linked = SmallSortedMap$EmptySet$1.Linkage.keep(2, null, SmallSortedMap$EmptySet$1.Linkage.failure(reflectiveOperationException));
      }
    }
    return (MethodHandle)linked.get();
  }

  private static MethodType noArgVoidType() {
    return MethodType.methodType(Void.TYPE);
  }

  /**
   * The (boolean) cast is part of the exact call type, so the target must return a primitive
   * boolean, which hasNextSiteType enforces at link time.
   */
  private static boolean invokeHasNext(SmallSortedMap$EmptySet$1 iterator) {
    Linkage linked = SmallSortedMap$EmptySet$1.Linkage.cells.get(3);
    if (linked == null) {
      try {
        linked = SmallSortedMap$EmptySet$1.Linkage.keep(3, SmallSortedMap$EmptySet$1.Linkage.site(SmallSortedMap$EmptySet$1.bootstrapHandle(), MethodHandles.lookup(), "hasNext", SmallSortedMap$EmptySet$1.hasNextSiteType(), SmallSortedMap$EmptySet$1.hasNextHandle(), 0), null);
      }
      catch (LinkageError linkageError) {
        linked = SmallSortedMap$EmptySet$1.Linkage.keep(3, null, linkageError);
      }
    }
    try {
      // Any throwable from the target, checked or not, is passed on through pass without wrapping.
      return (boolean)((CallSite)linked.get()).getTarget().invokeExact(iterator);
    }
    catch (Throwable throwable) {
      throw SmallSortedMap$EmptySet$1.Linkage.pass(throwable);
    }
  }

  private static MethodType hasNextSiteType() {
    return MethodType.methodType(Boolean.TYPE, SmallSortedMap$EmptySet$1.class);
  }

  /**
   * Slot 4: noArgBooleanType plus the prepended receiver gives (SmallSortedMap$EmptySet$1)boolean,
   * which matches hasNextSiteType.
   */
  private static MethodHandle hasNextHandle() {
    Linkage linked = SmallSortedMap$EmptySet$1.Linkage.cells.get(4);
    if (linked == null) {
      try {
        linked = SmallSortedMap$EmptySet$1.Linkage.keep(4, MethodHandles.lookup().findSpecial(SmallSortedMap$EmptySet$1.class, "$$robo$$android_net_connectivity_com_google_protobuf_SmallSortedMap_EmptySet_1$hasNext", SmallSortedMap$EmptySet$1.noArgBooleanType(), SmallSortedMap$EmptySet$1.class), null);
      }
      catch (LinkageError linkageError) {
        linked = SmallSortedMap$EmptySet$1.Linkage.keep(4, null, linkageError);
      }
      catch (ReflectiveOperationException reflectiveOperationException) {
        linked = SmallSortedMap$EmptySet$1.Linkage.keep(4, null, SmallSortedMap$EmptySet$1.Linkage.failure(reflectiveOperationException));
      }
    }
    return (MethodHandle)linked.get();
  }

  private static MethodType noArgBooleanType() {
    return MethodType.methodType(Boolean.TYPE);
  }

  /**
   * Links slot 5 with name "next" and type (SmallSortedMap$EmptySet$1)Object, so the
   * NoSuchElementException from the body reaches the caller through pass.
   */
  private static Object invokeNext(SmallSortedMap$EmptySet$1 iterator) {
    Linkage linked = SmallSortedMap$EmptySet$1.Linkage.cells.get(5);
    if (linked == null) {
      try {
        linked = SmallSortedMap$EmptySet$1.Linkage.keep(5, SmallSortedMap$EmptySet$1.Linkage.site(SmallSortedMap$EmptySet$1.bootstrapHandle(), MethodHandles.lookup(), "next", SmallSortedMap$EmptySet$1.targetObjectType(), SmallSortedMap$EmptySet$1.nextHandle(), 0), null);
      }
      catch (LinkageError linkageError) {
        linked = SmallSortedMap$EmptySet$1.Linkage.keep(5, null, linkageError);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(iterator);
    }
    catch (Throwable throwable) {
      throw SmallSortedMap$EmptySet$1.Linkage.pass(throwable);
    }
  }

  /**
   * The next site and the initializing site share this type, since both take the receiver and
   * return Object.
   */
  private static MethodType targetObjectType() {
    return MethodType.methodType(Object.class, SmallSortedMap$EmptySet$1.class);
  }

  /**
   * Slot 6 handle, whose type after the receiver is prepended is
   * (SmallSortedMap$EmptySet$1)Object.
   */
  private static MethodHandle nextHandle() {
    Linkage linked = SmallSortedMap$EmptySet$1.Linkage.cells.get(6);
    if (linked == null) {
      try {
        linked = SmallSortedMap$EmptySet$1.Linkage.keep(6, MethodHandles.lookup().findSpecial(SmallSortedMap$EmptySet$1.class, "$$robo$$android_net_connectivity_com_google_protobuf_SmallSortedMap_EmptySet_1$next", SmallSortedMap$EmptySet$1.noArgObjectType(), SmallSortedMap$EmptySet$1.class), null);
      }
      catch (LinkageError linkageError) {
        linked = SmallSortedMap$EmptySet$1.Linkage.keep(6, null, linkageError);
      }
      catch (ReflectiveOperationException reflectiveOperationException) {
        linked = SmallSortedMap$EmptySet$1.Linkage.keep(6, null, SmallSortedMap$EmptySet$1.Linkage.failure(reflectiveOperationException));
      }
    }
    return (MethodHandle)linked.get();
  }

  private static MethodType noArgObjectType() {
    return MethodType.methodType(Object.class);
  }

  /**
   * Links slot 7 with name "remove", reusing targetVoidType, and the body's
   * UnsupportedOperationException comes back out through pass.
   */
  private static void invokeRemove(SmallSortedMap$EmptySet$1 iterator) {
    Linkage linked = SmallSortedMap$EmptySet$1.Linkage.cells.get(7);
    if (linked == null) {
      try {
        linked = SmallSortedMap$EmptySet$1.Linkage.keep(7, SmallSortedMap$EmptySet$1.Linkage.site(SmallSortedMap$EmptySet$1.bootstrapHandle(), MethodHandles.lookup(), "remove", SmallSortedMap$EmptySet$1.targetVoidType(), SmallSortedMap$EmptySet$1.removeHandle(), 0), null);
      }
      catch (LinkageError linkageError) {
        linked = SmallSortedMap$EmptySet$1.Linkage.keep(7, null, linkageError);
      }
    }
    try {
      ((CallSite)linked.get()).getTarget().invokeExact(iterator);
      return;
    }
    catch (Throwable throwable) {
      throw SmallSortedMap$EmptySet$1.Linkage.pass(throwable);
    }
  }

  /**
   * Slot 8 reuses noArgVoidType, as constructorHandle does, since remove also takes no arguments
   * and returns nothing.
   */
  private static MethodHandle removeHandle() {
    Linkage linked = SmallSortedMap$EmptySet$1.Linkage.cells.get(8);
    if (linked == null) {
      try {
        linked = SmallSortedMap$EmptySet$1.Linkage.keep(8, MethodHandles.lookup().findSpecial(SmallSortedMap$EmptySet$1.class, "$$robo$$android_net_connectivity_com_google_protobuf_SmallSortedMap_EmptySet_1$remove", SmallSortedMap$EmptySet$1.noArgVoidType(), SmallSortedMap$EmptySet$1.class), null);
      }
      catch (LinkageError linkageError) {
        linked = SmallSortedMap$EmptySet$1.Linkage.keep(8, null, linkageError);
      }
      catch (ReflectiveOperationException reflectiveOperationException) {
        linked = SmallSortedMap$EmptySet$1.Linkage.keep(8, null, SmallSortedMap$EmptySet$1.Linkage.failure(reflectiveOperationException));
      }
    }
    return (MethodHandle)linked.get();
  }

  /**
   * Slot 9 is linked through bootstrapInit with only lookup, name and type; its Object result
   * becomes __robo_data__.
   */
  private static Object invokeInitializing(SmallSortedMap$EmptySet$1 iterator) {
    Linkage linked = SmallSortedMap$EmptySet$1.Linkage.cells.get(9);
    if (linked == null) {
      try {
        linked = SmallSortedMap$EmptySet$1.Linkage.keep(9, SmallSortedMap$EmptySet$1.Linkage.site(SmallSortedMap$EmptySet$1.bootstrapInitHandle(), MethodHandles.lookup(), "initializing", SmallSortedMap$EmptySet$1.targetObjectType()), null);
      }
      catch (LinkageError linkageError) {
        linked = SmallSortedMap$EmptySet$1.Linkage.keep(9, null, linkageError);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(iterator);
    }
    catch (Throwable throwable) {
      throw SmallSortedMap$EmptySet$1.Linkage.pass(throwable);
    }
  }

  /**
   * Slot 10, the handle to InvokeDynamicSupport.bootstrapInit; its lookup failures are cached as a
   * LinkageError through failure().
   */
  private static MethodHandle bootstrapInitHandle() {
    Linkage linked = SmallSortedMap$EmptySet$1.Linkage.cells.get(10);
    if (linked == null) {
      try {
        linked = SmallSortedMap$EmptySet$1.Linkage.keep(10, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", SmallSortedMap$EmptySet$1.bootstrapInitType()), null);
      }
      catch (LinkageError linkageError) {
        linked = SmallSortedMap$EmptySet$1.Linkage.keep(10, null, linkageError);
      }
      catch (ReflectiveOperationException reflectiveOperationException) {
        linked = SmallSortedMap$EmptySet$1.Linkage.keep(10, null, SmallSortedMap$EmptySet$1.Linkage.failure(reflectiveOperationException));
      }
    }
    return (MethodHandle)linked.get();
  }

  private static MethodType bootstrapInitType() {
    // Three leading arguments only, unlike bootstrapType, because the initializing site passes no
    // target handle or int.
    return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
  }

  // Lazily linked call sites and method handles, one slot each, caching either the value or the linkage failure.
  private static final class Linkage {
    /**
     * Slots: 0 constructor site, 1 bootstrap, 2 constructor target, 3 hasNext site, 4 its target,
     * 5 next site, 6 its target, 7 remove site, 8 its target, 9 initializing site, 10
     * bootstrapInit.
     */
    static final AtomicReferenceArray<Linkage> cells;
    final Object value;
    final LinkageError error;

    Linkage(Object object, LinkageError linkageError) {
      this.value = object;
      this.error = linkageError;
    }

    /**
     * Only an empty slot is filled, so with concurrent linking the first stored result wins and
     * every caller gets that same Linkage.
     */
    static final Linkage keep(int n, Object object, LinkageError linkageError) {
      Linkage.cells.compareAndSet(n, null, new Linkage(object, linkageError));
      return Linkage.cells.get(n);
    }

    /**
     * A stored error makes this slot fail the same way on every access.
     */
    Object get() {
      if (this.error != null) {
        throw this.error;
      }
      return this.value;
    }

    /**
     * For hasNext, arguments[2] is (SmallSortedMap$EmptySet$1)boolean; a call site of any other
     * type throws WrongMethodTypeException. That exception is wrapped in BootstrapMethodError, and
     * since this is a LinkageError the caller caches it.
     */
    static Object site(MethodHandle methodHandle, Object ... arguments) {
      try {
        Object made = methodHandle.invokeWithArguments(arguments);
        if (!(made instanceof CallSite)) throw new ClassCastException();
        CallSite callSite = (CallSite)made;
        if (callSite.getTarget().type().equals(arguments[2])) return made;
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
     * The handle must take at least two parameters with Lookup first; its result is converted by
     * an identity handle for the class in arguments[2], and a mismatch ends as
     * BootstrapMethodError.
     */
    static Object constant(MethodHandle methodHandle, Object ... arguments) {
      try {
        MethodType methodType = methodHandle.type();
        int count = methodType.parameterCount();
        if (count < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
        MethodHandle identity = MethodHandles.identity((Class<?>)arguments[2]);
        Object result = methodHandle.invokeWithArguments(arguments);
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
     * A LinkageError cause is returned directly. Otherwise the exception type picks the error:
     * IllegalAccessException becomes IllegalAccessError, NoSuchMethodException becomes
     * NoSuchMethodError, NoSuchFieldException becomes NoSuchFieldError, and anything else becomes
     * IncompatibleClassChangeError. The cause is set to the original cause if there is one, or
     * else to the exception itself.
     */
    static final LinkageError failure(ReflectiveOperationException exception) {
      if (exception.getCause() instanceof LinkageError) {
        return (LinkageError)exception.getCause();
      }
      LinkageError linkageError = new IncompatibleClassChangeError(exception.getMessage());
      if (exception instanceof IllegalAccessException) {
        linkageError = new IllegalAccessError(exception.getMessage());
      }
      if (exception instanceof NoSuchMethodException) {
        linkageError = new NoSuchMethodError(exception.getMessage());
      }
      if (exception instanceof NoSuchFieldException) {
        linkageError = new NoSuchFieldError(exception.getMessage());
      }
      Throwable cause = exception.getCause() != null ? exception.getCause() : exception;
      linkageError.initCause(cause);
      return linkageError;
    }

    // Rethrows any throwable without the compiler requiring it to be declared.
    static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
      // The cast is erased, so the throwable leaves unchanged; the declared RuntimeException
      // return only lets callers write "throw pass(t)".
      throw (T) t;
    }

    static {
      // Eleven slots, one for each index from 0 to 10 used by the static helpers above.
      cells = new AtomicReferenceArray<>(11);
    }
  }

}
