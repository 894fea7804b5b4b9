/*
 * Holds a double that threads can read and update atomically by keeping its raw IEEE 754 bits in
 * an AtomicLong and converting on every access. Each public constructor and method hands this and
 * its arguments to a static helper. On first use, that helper links a CallSite from
 * InvokeDynamicSupport's bootstrap, passing a findSpecial handle to the matching private $$robo$$
 * body, and it then invokes the site's target. Linked sites, handles and linking failures are
 * cached in the shared 37-slot Linkage.cells array, one slot each, so each slot is linked once for
 * the whole class. Both public constructors call $$robo$init before dispatching, which fills
 * __robo_data__ through a separate bootstrapInit call site. Serialization writes the double after
 * the default fields and rebuilds the AtomicLong on read.
 */
package android.media.internal.guava_common.util.concurrent;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

/**
 * Extends Number so the held value can be read as int, long, float or double. Per-instance state
 * is the bit-holding AtomicLong plus __robo_data__, and every public operation goes through a
 * cached call site rather than calling its body directly.
 */
@ElementTypesAreNonnullByDefault
public class AtomicDouble extends Number implements Serializable, ShadowedObject {
  /**
   * Fixed stream identity for Java serialization; a stream written under a different
   * serialVersionUID is rejected on read.
   */
  private static final long serialVersionUID = 0L;
  /**
   * Raw bits of the current double from Double.doubleToRawLongBits, so the sign of zero is kept
   * exactly. Transient because the serialized form carries the double itself; readObject must
   * recreate it, since deserialization runs no constructor of this class.
   */
  private transient AtomicLong value;

/**
 * Body of the one-argument constructor; it allocates the AtomicLong that every other body
 * dereferences, so it must run before any of them.
 */
private void $$robo$$android_media_internal_guava_common_util_concurrent_AtomicDouble$__constructor__(double initialValue) {
    value = new AtomicLong(Double.doubleToRawLongBits(initialValue));
  }

  /**
   * Body of the no-argument constructor; empty, so whatever the chained constructor stored in
   * value stays in place.
   */
  private void $$robo$$android_media_internal_guava_common_util_concurrent_AtomicDouble$__constructor__() {}
/**
 * A single volatile read of the bits, decoded back to a double, so the result is one consistent
 * value even while other threads write.
 */
private final double $$robo$$android_media_internal_guava_common_util_concurrent_AtomicDouble$get() {
    return Double.longBitsToDouble(value.get());
  }

  /**
   * Converts to raw bits before the volatile write, so the bits later read back are exactly those
   * of newValue, including a negative zero.
   */
  private final void $$robo$$android_media_internal_guava_common_util_concurrent_AtomicDouble$set(double newValue) {
    long next = Double.doubleToRawLongBits(newValue);
    value.set(next);
  }

  /**
   * Same conversion as set, but AtomicLong.lazySet may delay when other threads see the new bits;
   * it still publishes the whole long, never a partial value.
   */
  private final void $$robo$$android_media_internal_guava_common_util_concurrent_AtomicDouble$lazySet(double newValue) {
    long next = Double.doubleToRawLongBits(newValue);
    value.lazySet(next);
  }

  /**
   * Swaps in newValue's bits in one atomic step and decodes the bits it replaced; for example,
   * holding 1.5, getAndSet(4.0) returns 1.5 and leaves 4.0 stored.
   */
  private final double $$robo$$android_media_internal_guava_common_util_concurrent_AtomicDouble$getAndSet(double newValue) {
    long next = Double.doubleToRawLongBits(newValue);
    return Double.longBitsToDouble(value.getAndSet(next));
  }

  /**
   * Compares raw bit patterns, not doubles with ==: holding -0.0, compareAndSet(0.0, 1.0) fails
   * because the sign bit differs, and holding a NaN made from Double.NaN,
   * compareAndSet(Double.NaN, 1.0) succeeds because the bits match.
   */
  private final boolean $$robo$$android_media_internal_guava_common_util_concurrent_AtomicDouble$compareAndSet(double expect, double update) {
    return value.compareAndSet(
        Double.doubleToRawLongBits(expect), Double.doubleToRawLongBits(update));
  }

  /**
   * Same bit-pattern comparison as compareAndSet, using AtomicLong.weakCompareAndSet, so a false
   * result does not prove the value differed; callers need to retry in a loop.
   */
  private final boolean $$robo$$android_media_internal_guava_common_util_concurrent_AtomicDouble$weakCompareAndSet(double expect, double update) {
    return value.weakCompareAndSet(
        Double.doubleToRawLongBits(expect), Double.doubleToRawLongBits(update));
  }

  @CanIgnoreReturnValue
  private final double $$robo$$android_media_internal_guava_common_util_concurrent_AtomicDouble$getAndAdd(double delta) {
    // Optimistic retry loop: read the bits, compute the sum, and publish only if the bits are
    // unchanged. If another thread wrote in between, compareAndSet fails and the loop starts over
    // with the fresh value; there is no retry bound.
    while (true) {
      long current = value.get();
      double currentVal = Double.longBitsToDouble(current);
      // Ordinary floating-point addition, so rounding applies: adding 1.0 to 1e17 leaves 1e17
      // unchanged, and a NaN delta stores NaN.
      double nextVal = currentVal + delta;
      long next = Double.doubleToRawLongBits(nextVal);
      // Compares against the exact bits read at the top of this pass, so a concurrent write of 0.0
      // over -0.0, equal by == but different in bits, still forces a retry.
      if (value.compareAndSet(current, next)) {
        // Returns the value before the add: holding 1.5 with delta 2.0 stores 3.5 and returns 1.5.
        return currentVal;
      }
    }
  }

  @CanIgnoreReturnValue
  private final double $$robo$$android_media_internal_guava_common_util_concurrent_AtomicDouble$addAndGet(double delta) {
    // Same retry loop as getAndAdd; only the returned value differs.
    while (true) {
      long current = value.get();
      double currentVal = Double.longBitsToDouble(current);
      double nextVal = currentVal + delta;
      long next = Double.doubleToRawLongBits(nextVal);
      if (value.compareAndSet(current, next)) {
        // Returns the sum that was stored: holding 1.5 with delta 2.0 stores and returns 3.5.
        return nextVal;
      }
    }
  }

  private final String $$robo$$android_media_internal_guava_common_util_concurrent_AtomicDouble$toString() {
    // Calls the public get, so even this read goes through the get call site rather than reading
    // value directly.
    return Double.toString(get());
  }

  private final int $$robo$$android_media_internal_guava_common_util_concurrent_AtomicDouble$intValue() {
    // Narrowing cast: truncates toward zero (2.9 gives 2, -2.9 gives -2), NaN gives 0, and values
    // beyond int range clamp to Integer.MAX_VALUE or Integer.MIN_VALUE.
    return (int) get();
  }

  private final long $$robo$$android_media_internal_guava_common_util_concurrent_AtomicDouble$longValue() {
    // Same rules as intValue but clamped at the long range; 1e19 gives Long.MAX_VALUE and NaN
    // gives 0.
    return (long) get();
  }

  private final float $$robo$$android_media_internal_guava_common_util_concurrent_AtomicDouble$floatValue() {
    // Rounds to the nearest float, so precision is lost, and a double far outside the float range,
    // such as 1e300, becomes infinity.
    return (float) get();
  }

  private final double $$robo$$android_media_internal_guava_common_util_concurrent_AtomicDouble$doubleValue() {
    // Reads through the public get like the other conversions, with no narrowing.
    return get();
  }

  private final void $$robo$$android_media_internal_guava_common_util_concurrent_AtomicDouble$writeObject(ObjectOutputStream s) throws IOException {
    // Writes the non-transient fields first and then the current double; readObject must consume
    // them in this same order.
    s.defaultWriteObject();

    s.writeDouble(get());
  }

  private final void $$robo$$android_media_internal_guava_common_util_concurrent_AtomicDouble$readObject(ObjectInputStream s)
      throws IOException, ClassNotFoundException {
    // Mirrors writeObject: default fields first, then the double.
    s.defaultReadObject();

    // value is null after default deserialization because it is transient, so a fresh AtomicLong
    // must exist before set, which would otherwise fail dereferencing it; set then stores the read
    // double through its call site.
    value = new AtomicLong();
    set(s.readDouble());
  }

  /** Creates a new {@code AtomicDouble} with the given initial value. */
  private void __constructor__(double d) {
    // Runs the one-argument body directly, with no call site and no $$robo$init step.
    $$robo$$android_media_internal_guava_common_util_concurrent_AtomicDouble$__constructor__(d);
  }

  public AtomicDouble(double initialValue) {
    // Fills __robo_data__ before the body runs, so the data exists even if linking the constructor
    // site fails.
    $$robo$init();
    // Runs the body through cell 0's call site; if linking that cell failed, the cached
    // LinkageError is rethrown here and construction does not complete.
    constructWithValue(this, initialValue);
  }

  private void __constructor__() {
    // Runs the empty no-argument body directly, with no call site.
    $$robo$$android_media_internal_guava_common_util_concurrent_AtomicDouble$__constructor__();
  }

  public AtomicDouble() {
    // Chains to the one-argument constructor, which creates value holding the bits of 0.0 and
    // fills __robo_data__.
    this(/* initialValue= */ 0.0);
    // Finds __robo_data__ already set by the chained constructor, so initializing is not called a
    // second time.
    $$robo$init();
    // Links cell 3 with a handle to the empty no-argument body; value was already created holding
    // 0.0 by the chained call.
    constructDefault(this);
  }

  /** Returns the current value of the {@code AtomicDouble}. */
  public double get() {
    // Every public operation below follows one pattern: pass this and the arguments to a static
    // helper, which links its call site on first use and invokes the site's target.
    return getValue(this);
  }

  /**
   * Atomically sets the value to the given updated value.
   *
   * @param newValue the new value
   */
  public void set(double newValue) {
    // Dispatches through cell 7; readObject also calls this method, so it is the path by which a
    // deserialized value is stored.
    setValue(this, newValue);
  }

  /**
   * Eventually sets the value to the given updated value.
   *
   * @param newValue the new value
   */
  public void lazySet(double newValue) {
    // Linked at cell 9, apart from set's cell, so each site links, or fails to link, on its own.
    lazySetValue(this, newValue);
  }

  /**
   * Atomically sets the value to the given updated value and returns the old value.
   *
   * @param newValue the new value
   * @return the previous value
   */
  public double getAndSet(double newValue) {
    // Dispatches through cell 11 and returns whatever double the site's target returns.
    return getAndSetValue(this, newValue);
  }

  /**
   * Atomically sets the value to the given updated value if the current value {@code ==} the
   * expected value.
   *
   * @param expect the expected value
   * @param update the new value
   * @return true if successful. False return indicates that the actual value was not equal to the
   *     expected value.
   */
  public boolean compareAndSet(double expect, double update) {
    // Dispatches through cell 13; whether the values match is decided by the body's raw-bit
    // comparison.
    return compareAndSetValue(this, expect, update);
  }

  /**
   * Atomically sets the value to the given updated value if the current value {@code ==} the
   * expected value.
   *
   * <p>May fail spuriously and does not provide ordering guarantees.
   *
   * @param expect the expected value
   * @param update the new value
   * @return true if successful
   */
  public boolean weakCompareAndSet(double expect, double update) {
    // Uses the same site type as compareAndSet but its own cell, 15.
    return weakCompareAndSetValue(this, expect, update);
  }

  /**
   * Atomically adds the given value to the current value.
   *
   * @param delta the value to add
   * @return the previous value
   */
  public double getAndAdd(double delta) {
    // Dispatches through cell 17; under contention the body may loop several times before
    // returning.
    return getAndAddValue(this, delta);
  }

  /**
   * Atomically adds the given value to the current value.
   *
   * @param delta the value to add
   * @return the updated value
   */
  public double addAndGet(double delta) {
    // Dispatches through cell 19, sharing getAndAdd's site type but not its cell.
    return addAndGetValue(this, delta);
  }

  @Override
  public String toString() {
    // Dispatches through cell 21; the body then reads through get, so one call uses two call
    // sites.
    return stringValue(this);
  }

  @Override
  public int intValue() {
    // Dispatches through cell 23; the body defines how NaN and out-of-range values convert.
    return intValueOf(this);
  }

  @Override
  public long longValue() {
    // Dispatches through cell 25.
    return longValueOf(this);
  }

  @Override
  public float floatValue() {
    // Dispatches through cell 27.
    return floatValueOf(this);
  }

  @Override
  public double doubleValue() {
    // Dispatches through cell 29, reusing get's site type (AtomicDouble)double.
    return doubleValueOf(this);
  }

  /**
   * Saves the state to a stream (that is, serializes it).
   *
   * @serialData The current value is emitted (a {@code double}).
   */
  private void writeObject(ObjectOutputStream s) throws IOException {
    // Called by Java serialization; an IOException from the body escapes through Linkage.pass even
    // though writeObjectTo declares no exception.
    writeObjectTo(this, s);
  }

  /** Reconstitutes the instance from a stream (that is, deserializes it). */
  private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
    // Called by Java serialization in place of a constructor, so it is the only place value is
    // created for a deserialized instance.
    readObjectFrom(this, s);
  }

  /**
   * Per-instance data produced by the initializing call site; null until $$robo$init runs, which
   * both public constructors do first.
   */
  public Object __robo_data__;

  /**
   * Only the first call per instance reaches initializing; later calls, such as the one in the
   * no-argument constructor, find the field set and do nothing. If initializing returns null, the
   * next call tries again.
   */
  protected void $$robo$init() {
    if (__robo_data__ == null) {
      __robo_data__ = initializing(this);
    }
  }

  /**
   * Returns the data as stored, which is null if $$robo$init has not run.
   */
  public Object $$robo$getData() {
    return __robo_data__;
  }

  /**
   * Links cell 0 on first use from the shared bootstrap, the name __constructor__, the
   * (AtomicDouble,double)void site type and a handle to the one-argument body, then invokes the
   * site's target with this and initialValue.
   */
  private static void constructWithValue(AtomicDouble self, double initialValue) {
    Linkage linked = Linkage.cells.get(0);
    // Racing threads may each build a site; keep stores only the first, and every thread then uses
    // that one.
    if (linked == null) {
      try {
        linked = Linkage.keep(0, Linkage.site(
            AtomicDouble.bootstrapHandle(), MethodHandles.lookup(), "__constructor__", AtomicDouble.doubleSetterType(), AtomicDouble.constructorHandle(), 0), null);
      } catch (LinkageError error) {
        // A linking failure, including one rethrown from bootstrapHandle or constructorHandle, is
        // cached too, so every later call for this class rethrows the same error without retrying.
        linked = Linkage.keep(0, null, error);
      }
    }
    // Linkage.get rethrows a cached error here, inside the try, so it leaves through Linkage.pass
    // unchanged.
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(self, initialValue);
    } catch (Throwable thrown) {
      // pass never returns; the throw statement marks this path as ending for Java's flow rules.
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Finds InvokeDynamicSupport.bootstrap once and caches it in cell 1, shared by every call-site
   * helper except initializing.
   */
  private static MethodHandle bootstrapHandle() {
    Linkage linked = Linkage.cells.get(1);
    if (linked == null) {
      try {
        linked = Linkage.keep(1, MethodHandles.lookup().findStatic(
            InvokeDynamicSupport.class, "bootstrap", AtomicDouble.bootstrapType()), null);
      } catch (ReflectiveOperationException error) {
        // Reflective failures such as a missing method become the matching LinkageError via
        // failure, so callers only need to catch LinkageError.
        linked = Linkage.keep(1, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(1, null, error);
      }
    }
    // Rethrows the cached error if the lookup failed; the calling helper then caches that error in
    // its own cell.
    return (MethodHandle) linked.get();
  }

  /**
   * Type the bootstrap must have: lookup, name, site type, target handle and an int, returning a
   * CallSite; every helper here passes 0 for the int.
   */
  private static MethodType bootstrapType() {
    Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, int.class};
    return MethodType.methodType(CallSite.class, parameters);
  }

  /**
   * Site type (AtomicDouble,double)void, shared by the constructor, set and lazySet sites.
   */
  private static MethodType doubleSetterType() {
    Class<?>[] parameters = {AtomicDouble.class, double.class};
    return MethodType.methodType(void.class, parameters);
  }

  /**
   * findSpecial with AtomicDouble as caller reaches the private body, and the handle's type gains
   * the receiver, (AtomicDouble,double)void, matching the site type passed with it. Cached in cell
   * 2.
   */
  private static MethodHandle constructorHandle() {
    Linkage linked = Linkage.cells.get(2);
    if (linked == null) {
      try {
        linked = Linkage.keep(2, MethodHandles.lookup().findSpecial(
            AtomicDouble.class, "$$robo$$android_media_internal_guava_common_util_concurrent_AtomicDouble$__constructor__", AtomicDouble.doubleParamVoidType(), AtomicDouble.class), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(2, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(2, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  /**
   * Body-side type (double)void for the constructor, set and lazySet handles; findSpecial prepends
   * the receiver.
   */
  private static MethodType doubleParamVoidType() {
    Class<?>[] parameters = {double.class};
    return MethodType.methodType(void.class, parameters);
  }

  /**
   * Same linking steps as constructWithValue, on cell 3 with the (AtomicDouble)void site type and
   * the no-argument body.
   */
  private static void constructDefault(AtomicDouble self) {
    Linkage linked = Linkage.cells.get(3);
    if (linked == null) {
      try {
        linked = Linkage.keep(3, Linkage.site(
            AtomicDouble.bootstrapHandle(), MethodHandles.lookup(), "__constructor__", AtomicDouble.voidSelfType(), AtomicDouble.noArgConstructorHandle(), 0), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(3, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(self);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Site type (AtomicDouble)void; only the no-argument constructor site uses it.
   */
  private static MethodType voidSelfType() {
    Class<?>[] parameters = {AtomicDouble.class};
    return MethodType.methodType(void.class, parameters);
  }

  /**
   * Cell 4: handle to the empty no-argument body, typed (AtomicDouble)void once the receiver is
   * added.
   */
  private static MethodHandle noArgConstructorHandle() {
    Linkage linked = Linkage.cells.get(4);
    if (linked == null) {
      try {
        linked = Linkage.keep(4, MethodHandles.lookup().findSpecial(
            AtomicDouble.class, "$$robo$$android_media_internal_guava_common_util_concurrent_AtomicDouble$__constructor__", AtomicDouble.voidType(), AtomicDouble.class), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(4, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(4, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType voidType() {
    Class<?>[] parameters = {};
    return MethodType.methodType(void.class, parameters);
  }

  /**
   * Cell 5 holds the get site; once it is linked, each call is one target invocation with no
   * lookup.
   */
  private static double getValue(AtomicDouble self) {
    Linkage linked = Linkage.cells.get(5);
    if (linked == null) {
      try {
        linked = Linkage.keep(5, Linkage.site(
            AtomicDouble.bootstrapHandle(), MethodHandles.lookup(), "get", AtomicDouble.doubleGetterType(), AtomicDouble.getHandle(), 0), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(5, null, error);
      }
    }
    try {
      // invokeExact needs exact static types, so the result is cast to double within the call
      // expression; a different cast would throw WrongMethodTypeException, which pass rethrows.
      return (double) ((CallSite) linked.get()).getTarget().invokeExact(self);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Site type (AtomicDouble)double, reused by the doubleValue site.
   */
  private static MethodType doubleGetterType() {
    Class<?>[] parameters = {AtomicDouble.class};
    return MethodType.methodType(double.class, parameters);
  }

  /**
   * Cell 6: handle to the get body, typed (AtomicDouble)double once the receiver is added.
   */
  private static MethodHandle getHandle() {
    Linkage linked = Linkage.cells.get(6);
    if (linked == null) {
      try {
        linked = Linkage.keep(6, MethodHandles.lookup().findSpecial(
            AtomicDouble.class, "$$robo$$android_media_internal_guava_common_util_concurrent_AtomicDouble$get", AtomicDouble.doubleNoArgType(), AtomicDouble.class), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(6, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(6, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  /**
   * Body-side type ()double, for the get and doubleValue handles.
   */
  private static MethodType doubleNoArgType() {
    Class<?>[] parameters = {};
    return MethodType.methodType(double.class, parameters);
  }

  /**
   * Cell 7; shares its site type with the constructor site but keeps its own cached site.
   */
  private static void setValue(AtomicDouble self, double newValue) {
    Linkage linked = Linkage.cells.get(7);
    if (linked == null) {
      try {
        linked = Linkage.keep(7, Linkage.site(
            AtomicDouble.bootstrapHandle(), MethodHandles.lookup(), "set", AtomicDouble.doubleSetterType(), AtomicDouble.setHandle(), 0), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(7, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(self, newValue);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 8: handle to the set body.
   */
  private static MethodHandle setHandle() {
    Linkage linked = Linkage.cells.get(8);
    if (linked == null) {
      try {
        linked = Linkage.keep(8, MethodHandles.lookup().findSpecial(
            AtomicDouble.class, "$$robo$$android_media_internal_guava_common_util_concurrent_AtomicDouble$set", AtomicDouble.doubleParamVoidType(), AtomicDouble.class), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(8, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(8, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  /**
   * Cell 9, the same steps as setValue but with the lazySet body.
   */
  private static void lazySetValue(AtomicDouble self, double newValue) {
    Linkage linked = Linkage.cells.get(9);
    if (linked == null) {
      try {
        linked = Linkage.keep(9, Linkage.site(
            AtomicDouble.bootstrapHandle(), MethodHandles.lookup(), "lazySet", AtomicDouble.doubleSetterType(), AtomicDouble.lazySetHandle(), 0), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(9, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(self, newValue);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 10: handle to the lazySet body.
   */
  private static MethodHandle lazySetHandle() {
    Linkage linked = Linkage.cells.get(10);
    if (linked == null) {
      try {
        linked = Linkage.keep(10, MethodHandles.lookup().findSpecial(
            AtomicDouble.class, "$$robo$$android_media_internal_guava_common_util_concurrent_AtomicDouble$lazySet", AtomicDouble.doubleParamVoidType(), AtomicDouble.class), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(10, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(10, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  /**
   * Cell 11; returns the target's double unchanged.
   */
  private static double getAndSetValue(AtomicDouble self, double newValue) {
    Linkage linked = Linkage.cells.get(11);
    if (linked == null) {
      try {
        linked = Linkage.keep(11, Linkage.site(
            AtomicDouble.bootstrapHandle(), MethodHandles.lookup(), "getAndSet", AtomicDouble.doubleSelfDoubleType(), AtomicDouble.getAndSetHandle(), 0), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(11, null, error);
      }
    }
    try {
      return (double) ((CallSite) linked.get()).getTarget().invokeExact(self, newValue);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Site type (AtomicDouble,double)double for getAndSet, getAndAdd and addAndGet.
   */
  private static MethodType doubleSelfDoubleType() {
    Class<?>[] parameters = {AtomicDouble.class, double.class};
    return MethodType.methodType(double.class, parameters);
  }

  /**
   * Cell 12: handle to the getAndSet body.
   */
  private static MethodHandle getAndSetHandle() {
    Linkage linked = Linkage.cells.get(12);
    if (linked == null) {
      try {
        linked = Linkage.keep(12, MethodHandles.lookup().findSpecial(
            AtomicDouble.class, "$$robo$$android_media_internal_guava_common_util_concurrent_AtomicDouble$getAndSet", AtomicDouble.doubleToDoubleType(), AtomicDouble.class), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(12, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(12, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  /**
   * Body-side type (double)double for those same three operations.
   */
  private static MethodType doubleToDoubleType() {
    Class<?>[] parameters = {double.class};
    return MethodType.methodType(double.class, parameters);
  }

  /**
   * Cell 13; the boolean cast on invokeExact must match the site type exactly.
   */
  private static boolean compareAndSetValue(AtomicDouble self, double expect, double update) {
    Linkage linked = Linkage.cells.get(13);
    if (linked == null) {
      try {
        linked = Linkage.keep(13, Linkage.site(
            AtomicDouble.bootstrapHandle(), MethodHandles.lookup(), "compareAndSet", AtomicDouble.booleanSelfDoubleDoubleType(), AtomicDouble.compareAndSetHandle(), 0), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(13, null, error);
      }
    }
    try {
      return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(self, expect, update);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Site type (AtomicDouble,double,double)boolean, shared by both compare-and-set sites.
   */
  private static MethodType booleanSelfDoubleDoubleType() {
    Class<?>[] parameters = {AtomicDouble.class, double.class, double.class};
    return MethodType.methodType(boolean.class, parameters);
  }

  /**
   * Cell 14: handle to the compareAndSet body.
   */
  private static MethodHandle compareAndSetHandle() {
    Linkage linked = Linkage.cells.get(14);
    if (linked == null) {
      try {
        linked = Linkage.keep(14, MethodHandles.lookup().findSpecial(
            AtomicDouble.class, "$$robo$$android_media_internal_guava_common_util_concurrent_AtomicDouble$compareAndSet", AtomicDouble.booleanDoubleDoubleType(), AtomicDouble.class), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(14, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(14, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  /**
   * Body-side type (double,double)boolean.
   */
  private static MethodType booleanDoubleDoubleType() {
    Class<?>[] parameters = {double.class, double.class};
    return MethodType.methodType(boolean.class, parameters);
  }

  /**
   * Cell 15, a separate site from compareAndSet's cell 13 although the types match.
   */
  private static boolean weakCompareAndSetValue(AtomicDouble self, double expect, double update) {
    Linkage linked = Linkage.cells.get(15);
    if (linked == null) {
      try {
        linked = Linkage.keep(15, Linkage.site(
            AtomicDouble.bootstrapHandle(), MethodHandles.lookup(), "weakCompareAndSet", AtomicDouble.booleanSelfDoubleDoubleType(), AtomicDouble.weakCompareAndSetHandle(), 0), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(15, null, error);
      }
    }
    try {
      return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(self, expect, update);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 16: handle to the weakCompareAndSet body.
   */
  private static MethodHandle weakCompareAndSetHandle() {
    Linkage linked = Linkage.cells.get(16);
    if (linked == null) {
      try {
        linked = Linkage.keep(16, MethodHandles.lookup().findSpecial(
            AtomicDouble.class, "$$robo$$android_media_internal_guava_common_util_concurrent_AtomicDouble$weakCompareAndSet", AtomicDouble.booleanDoubleDoubleType(), AtomicDouble.class), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(16, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(16, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  /**
   * Cell 17 for getAndAdd, built with the same site type as getAndSet.
   */
  private static double getAndAddValue(AtomicDouble self, double delta) {
    Linkage linked = Linkage.cells.get(17);
    if (linked == null) {
      try {
        linked = Linkage.keep(17, Linkage.site(
            AtomicDouble.bootstrapHandle(), MethodHandles.lookup(), "getAndAdd", AtomicDouble.doubleSelfDoubleType(), AtomicDouble.getAndAddHandle(), 0), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(17, null, error);
      }
    }
    try {
      return (double) ((CallSite) linked.get()).getTarget().invokeExact(self, delta);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 18: handle to the getAndAdd body.
   */
  private static MethodHandle getAndAddHandle() {
    Linkage linked = Linkage.cells.get(18);
    if (linked == null) {
      try {
        linked = Linkage.keep(18, MethodHandles.lookup().findSpecial(
            AtomicDouble.class, "$$robo$$android_media_internal_guava_common_util_concurrent_AtomicDouble$getAndAdd", AtomicDouble.doubleToDoubleType(), AtomicDouble.class), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(18, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(18, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  /**
   * Cell 19 for addAndGet.
   */
  private static double addAndGetValue(AtomicDouble self, double delta) {
    Linkage linked = Linkage.cells.get(19);
    if (linked == null) {
      try {
        linked = Linkage.keep(19, Linkage.site(
            AtomicDouble.bootstrapHandle(), MethodHandles.lookup(), "addAndGet", AtomicDouble.doubleSelfDoubleType(), AtomicDouble.addAndGetHandle(), 0), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(19, null, error);
      }
    }
    try {
      return (double) ((CallSite) linked.get()).getTarget().invokeExact(self, delta);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 20: handle to the addAndGet body.
   */
  private static MethodHandle addAndGetHandle() {
    Linkage linked = Linkage.cells.get(20);
    if (linked == null) {
      try {
        linked = Linkage.keep(20, MethodHandles.lookup().findSpecial(
            AtomicDouble.class, "$$robo$$android_media_internal_guava_common_util_concurrent_AtomicDouble$addAndGet", AtomicDouble.doubleToDoubleType(), AtomicDouble.class), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(20, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(20, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  /**
   * Cell 21; the String cast before invokeExact fixes the expected return type.
   */
  private static String stringValue(AtomicDouble self) {
    Linkage linked = Linkage.cells.get(21);
    if (linked == null) {
      try {
        linked = Linkage.keep(21, Linkage.site(
            AtomicDouble.bootstrapHandle(), MethodHandles.lookup(), "toString", AtomicDouble.stringSelfType(), AtomicDouble.toStringHandle(), 0), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(21, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(self);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Site type (AtomicDouble)String.
   */
  private static MethodType stringSelfType() {
    Class<?>[] parameters = {AtomicDouble.class};
    return MethodType.methodType(String.class, parameters);
  }

  /**
   * Cell 22: handle to the toString body.
   */
  private static MethodHandle toStringHandle() {
    Linkage linked = Linkage.cells.get(22);
    if (linked == null) {
      try {
        linked = Linkage.keep(22, MethodHandles.lookup().findSpecial(
            AtomicDouble.class, "$$robo$$android_media_internal_guava_common_util_concurrent_AtomicDouble$toString", AtomicDouble.stringType(), AtomicDouble.class), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(22, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(22, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType stringType() {
    Class<?>[] parameters = {};
    return MethodType.methodType(String.class, parameters);
  }

  /**
   * Cell 23 for intValue.
   */
  private static int intValueOf(AtomicDouble self) {
    Linkage linked = Linkage.cells.get(23);
    if (linked == null) {
      try {
        linked = Linkage.keep(23, Linkage.site(
            AtomicDouble.bootstrapHandle(), MethodHandles.lookup(), "intValue", AtomicDouble.intSelfType(), AtomicDouble.intValueHandle(), 0), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(23, null, error);
      }
    }
    try {
      return (int) ((CallSite) linked.get()).getTarget().invokeExact(self);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Site type (AtomicDouble)int.
   */
  private static MethodType intSelfType() {
    Class<?>[] parameters = {AtomicDouble.class};
    return MethodType.methodType(int.class, parameters);
  }

  /**
   * Cell 24: handle to the intValue body.
   */
  private static MethodHandle intValueHandle() {
    Linkage linked = Linkage.cells.get(24);
    if (linked == null) {
      try {
        linked = Linkage.keep(24, MethodHandles.lookup().findSpecial(
            AtomicDouble.class, "$$robo$$android_media_internal_guava_common_util_concurrent_AtomicDouble$intValue", AtomicDouble.intType(), AtomicDouble.class), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(24, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(24, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType intType() {
    Class<?>[] parameters = {};
    return MethodType.methodType(int.class, parameters);
  }

  /**
   * Cell 25 for longValue.
   */
  private static long longValueOf(AtomicDouble self) {
    Linkage linked = Linkage.cells.get(25);
    if (linked == null) {
      try {
        linked = Linkage.keep(25, Linkage.site(
            AtomicDouble.bootstrapHandle(), MethodHandles.lookup(), "longValue", AtomicDouble.longSelfType(), AtomicDouble.longValueHandle(), 0), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(25, null, error);
      }
    }
    try {
      return (long) ((CallSite) linked.get()).getTarget().invokeExact(self);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType longSelfType() {
    Class<?>[] parameters = {AtomicDouble.class};
    return MethodType.methodType(long.class, parameters);
  }

  /**
   * Cell 26: handle to the longValue body.
   */
  private static MethodHandle longValueHandle() {
    Linkage linked = Linkage.cells.get(26);
    if (linked == null) {
      try {
        linked = Linkage.keep(26, MethodHandles.lookup().findSpecial(
            AtomicDouble.class, "$$robo$$android_media_internal_guava_common_util_concurrent_AtomicDouble$longValue", AtomicDouble.longType(), AtomicDouble.class), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(26, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(26, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType longType() {
    Class<?>[] parameters = {};
    return MethodType.methodType(long.class, parameters);
  }

  /**
   * Cell 27 for floatValue.
   */
  private static float floatValueOf(AtomicDouble self) {
    Linkage linked = Linkage.cells.get(27);
    if (linked == null) {
      try {
        linked = Linkage.keep(27, Linkage.site(
            AtomicDouble.bootstrapHandle(), MethodHandles.lookup(), "floatValue", AtomicDouble.floatSelfType(), AtomicDouble.floatValueHandle(), 0), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(27, null, error);
      }
    }
    try {
      return (float) ((CallSite) linked.get()).getTarget().invokeExact(self);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType floatSelfType() {
    Class<?>[] parameters = {AtomicDouble.class};
    return MethodType.methodType(float.class, parameters);
  }

  /**
   * Cell 28: handle to the floatValue body.
   */
  private static MethodHandle floatValueHandle() {
    Linkage linked = Linkage.cells.get(28);
    if (linked == null) {
      try {
        linked = Linkage.keep(28, MethodHandles.lookup().findSpecial(
            AtomicDouble.class, "$$robo$$android_media_internal_guava_common_util_concurrent_AtomicDouble$floatValue", AtomicDouble.floatType(), AtomicDouble.class), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(28, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(28, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType floatType() {
    Class<?>[] parameters = {};
    return MethodType.methodType(float.class, parameters);
  }

  /**
   * Cell 29 for doubleValue.
   */
  private static double doubleValueOf(AtomicDouble self) {
    Linkage linked = Linkage.cells.get(29);
    if (linked == null) {
      try {
        linked = Linkage.keep(29, Linkage.site(
            AtomicDouble.bootstrapHandle(), MethodHandles.lookup(), "doubleValue", AtomicDouble.doubleGetterType(), AtomicDouble.doubleValueHandle(), 0), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(29, null, error);
      }
    }
    try {
      return (double) ((CallSite) linked.get()).getTarget().invokeExact(self);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 30: handle to the doubleValue body, which shares get's ()double body type.
   */
  private static MethodHandle doubleValueHandle() {
    Linkage linked = Linkage.cells.get(30);
    if (linked == null) {
      try {
        linked = Linkage.keep(30, MethodHandles.lookup().findSpecial(
            AtomicDouble.class, "$$robo$$android_media_internal_guava_common_util_concurrent_AtomicDouble$doubleValue", AtomicDouble.doubleNoArgType(), AtomicDouble.class), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(30, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(30, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  /**
   * Cell 31; the stream is the second argument, and an IOException from the body is rethrown
   * unchecked by pass.
   */
  private static void writeObjectTo(AtomicDouble self, ObjectOutputStream s) {
    Linkage linked = Linkage.cells.get(31);
    if (linked == null) {
      try {
        linked = Linkage.keep(31, Linkage.site(
            AtomicDouble.bootstrapHandle(), MethodHandles.lookup(), "writeObject", AtomicDouble.writeSelfType(), AtomicDouble.writeObjectHandle(), 0), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(31, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(self, s);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Site type (AtomicDouble,ObjectOutputStream)void.
   */
  private static MethodType writeSelfType() {
    Class<?>[] parameters = {AtomicDouble.class, ObjectOutputStream.class};
    return MethodType.methodType(void.class, parameters);
  }

  /**
   * Cell 32: handle to the writeObject body.
   */
  private static MethodHandle writeObjectHandle() {
    Linkage linked = Linkage.cells.get(32);
    if (linked == null) {
      try {
        linked = Linkage.keep(32, MethodHandles.lookup().findSpecial(
            AtomicDouble.class, "$$robo$$android_media_internal_guava_common_util_concurrent_AtomicDouble$writeObject", AtomicDouble.writeType(), AtomicDouble.class), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(32, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(32, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType writeType() {
    Class<?>[] parameters = {ObjectOutputStream.class};
    return MethodType.methodType(void.class, parameters);
  }

  /**
   * Cell 33; the same pattern for reading, with ClassNotFoundException also passing through
   * unchecked.
   */
  private static void readObjectFrom(AtomicDouble self, ObjectInputStream s) {
    Linkage linked = Linkage.cells.get(33);
    if (linked == null) {
      try {
        linked = Linkage.keep(33, Linkage.site(
            AtomicDouble.bootstrapHandle(), MethodHandles.lookup(), "readObject", AtomicDouble.readSelfType(), AtomicDouble.readObjectHandle(), 0), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(33, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(self, s);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType readSelfType() {
    Class<?>[] parameters = {AtomicDouble.class, ObjectInputStream.class};
    return MethodType.methodType(void.class, parameters);
  }

  /**
   * Cell 34: handle to the readObject body.
   */
  private static MethodHandle readObjectHandle() {
    Linkage linked = Linkage.cells.get(34);
    if (linked == null) {
      try {
        linked = Linkage.keep(34, MethodHandles.lookup().findSpecial(
            AtomicDouble.class, "$$robo$$android_media_internal_guava_common_util_concurrent_AtomicDouble$readObject", AtomicDouble.readType(), AtomicDouble.class), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(34, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(34, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType readType() {
    Class<?>[] parameters = {ObjectInputStream.class};
    return MethodType.methodType(void.class, parameters);
  }

  /**
   * Cell 35: links through bootstrapInit instead of bootstrap, passing only lookup, name and the
   * (AtomicDouble)Object site type, with no target handle and no int.
   */
  private static Object initializing(AtomicDouble self) {
    Linkage linked = Linkage.cells.get(35);
    if (linked == null) {
      try {
        linked = Linkage.keep(35, Linkage.site(
            AtomicDouble.bootstrapInitHandle(), MethodHandles.lookup(), "initializing", AtomicDouble.objectSelfType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(35, null, error);
      }
    }
    try {
      // Returns whatever object the linked target produces; $$robo$init stores it in
      // __robo_data__.
      return (Object) ((CallSite) linked.get()).getTarget().invokeExact(self);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 36: InvokeDynamicSupport.bootstrapInit, used only by initializing.
   */
  private static MethodHandle bootstrapInitHandle() {
    Linkage linked = Linkage.cells.get(36);
    if (linked == null) {
      try {
        linked = Linkage.keep(36, MethodHandles.lookup().findStatic(
            InvokeDynamicSupport.class, "bootstrapInit", AtomicDouble.bootstrapInitType()), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(36, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(36, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  /**
   * Three-argument bootstrap type, without the target handle and int of bootstrapType.
   */
  private static MethodType bootstrapInitType() {
    Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(CallSite.class, parameters);
  }

  private static MethodType objectSelfType() {
    Class<?>[] parameters = {AtomicDouble.class};
    return MethodType.methodType(Object.class, parameters);
  }

  /** Lazily links and caches, per cell, the call sites and method handles used above. */
  private static final class Linkage {
  /**
   * One slot per linked item, indexes 0 to 36. A slot stays null until first use and nothing here
   * clears it, so a stored success or failure lasts as long as the class.
   */
  static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(37);

  /**
   * The linked CallSite or MethodHandle, or null when error is set.
   */
  final Object value;
  /**
   * The linking failure to rethrow on every get, or null on success.
   */
  final LinkageError error;

  Linkage(Object value, LinkageError error) {
    this.value = value;
    this.error = error;
  }

  /**
   * First writer wins: compareAndSet fills only an empty slot, and the slot is reread so a thread
   * that lost the race returns the winner's entry. Several threads may do the lookup work, but
   * callers always see one result per slot.
   */
  static Linkage keep(int cell, Object value, LinkageError error) {
    cells.compareAndSet(cell, null, new Linkage(value, error));
    return cells.get(cell);
  }

  /**
   * Rethrows the same stored error instance on every call, so each caller sees the original
   * failure.
   */
  Object get() {
    if (error != null) {
      throw error;
    } else {
      return value;
    }
  }

  /**
   * Runs a bootstrap with arguments (lookup, name, site type, then any extras) and checks the
   * result: it must be a CallSite whose target type equals the site type.
   */
  static Object site(MethodHandle bootstrap, Object... arguments) {
    try {
      Object made = bootstrap.invokeWithArguments(arguments);
      if (!(made instanceof CallSite)) {
        throw new ClassCastException();
      }
      // arguments[2] is the site type because arguments[0] is the lookup and arguments[1] the
      // name; for get it is (AtomicDouble)double.
      if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
        throw new WrongMethodTypeException();
      }
      return made;
    } catch (Error error) {
      // Errors, including LinkageErrors the bootstrap throws, pass through unwrapped.
      throw error;
    } catch (Throwable thrown) {
      // Any other throwable, including the ClassCastException and WrongMethodTypeException thrown
      // above, is wrapped in BootstrapMethodError, a LinkageError, so the calling helper caches
      // it.
      throw new BootstrapMethodError(thrown);
    }
  }

  /**
   * Runs a bootstrap that yields a constant and converts the result to the class given at
   * arguments[2].
   */
  static Object constant(MethodHandle bootstrap, Object... arguments) {
    try {
      // Rejects a bootstrap that cannot take at least a lookup and a name, with the Lookup first.
      if (bootstrap.type().parameterCount() < 2
          || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
        throw new BootstrapMethodError();
      }
      // An identity handle of the target class, called with invoke rather than invokeExact,
      // applies the usual handle conversions, so a boxed result unboxes or a reference is cast to
      // that class.
      return MethodHandles.identity((Class<?>) arguments[2])
          .invoke(bootstrap.invokeWithArguments(arguments));
    } catch (Error error) {
      throw error;
    } catch (Throwable thrown) {
      throw new BootstrapMethodError(thrown);
    }
  }

  /**
   * Turns a reflective lookup failure into a LinkageError of the matching kind, so every slot
   * failure has one type.
   */
  static LinkageError failure(ReflectiveOperationException thrown) {
    // A LinkageError already wrapped inside the reflective exception is returned as is.
    if (thrown.getCause() instanceof LinkageError) {
      return (LinkageError) thrown.getCause();
    }
    // Default for any other reflective failure; the checks below replace it by exception type,
    // e.g. NoSuchMethodException becomes NoSuchMethodError with the same message.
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
    // Keeps the underlying cause when there is one, otherwise the reflective exception itself.
    error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
    return error;
  }

  /**
   * Rethrows any throwable without wrapping: T is inferred as RuntimeException at the call sites
   * and the cast is unchecked, so checked exceptions escape undeclared. It never returns normally;
   * callers write throw in front only to satisfy flow rules.
   */
  static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
    throw (T) thrown;
  }
}

}
