/*
 * Turns an iterator over map entries into an iterator over their values, taking each result from
 * entry.getValue() inside transform. The constructor, transform and per-instance setup each run
 * through a CallSite from Robolectric's InvokeDynamicSupport bootstrap, which gets a handle to the
 * matching private $$robo$$ body. Linkage.cells is shared by all instances: slots 0 and 2 hold the
 * constructor site and body, 1 the bootstrap, 3 and 4 the transform site and body, 5 the init site
 * and 6 its bootstrap. Each slot is filled on first use and then reused.
 */
package android.media.internal.guava_common.collect;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class Maps$2<K extends Object, V extends Object> extends TransformedIterator<java.util.Map.Entry<K, V>, V> implements ShadowedObject {
  @ParametricNullness
  @Override
  V transform(Map.Entry<K, V> entry) {
    return (V) callTransform(this, entry);
  }

  @ParametricNullness
  private final V $$robo$$android_media_internal_guava_common_collect_Maps_2$transform(Map.Entry<K, V> entry) {
    return entry.getValue();
  }

  /**
   * The body is empty because the backing iterator is already handed to the superclass
   * constructor.
   */
  private void $$robo$$android_media_internal_guava_common_collect_Maps_2$__constructor__(Iterator<Map.Entry<K, V>> backingIterator) {
  }

  private void __constructor__(Iterator<Map.Entry<K, V>> backingIterator) {
    $$robo$$android_media_internal_guava_common_collect_Maps_2$__constructor__(backingIterator);
  }

  /**
   * super must run first, so TransformedIterator holds backingIterator before __robo_data__ is
   * created and the constructor call site runs.
   */
  Maps$2(Iterator<Map.Entry<K, V>> backingIterator) {
    super(backingIterator);
    $$robo$init();
    callConstructor(this, backingIterator);
  }

  public Object __robo_data__;
  /**
   * callInit is reached only while __robo_data__ is null, so setup runs at most once per instance
   * unless it returns null.
   */
  protected void $$robo$init() {
    if (__robo_data__ == null) {
      __robo_data__ = callInit(this);
    }
  }
  @Override
  public Object $$robo$getData() {
    return __robo_data__;
  }
  /**
   * On first use this links slot 0 with the name "__constructor__", constructorType, the slot 2
   * body handle and 0. The raw Iterator parameter makes invokeExact see exactly (Maps$2,
   * Iterator)void. Throwables from the target are rethrown as they are.
   */
  private static void callConstructor(Maps$2 real, Iterator backingIterator) {
    Linkage cell = Linkage.cells.get(0);
    if (cell == null)
    try {
      cell =
         Linkage
          .keep(0, 
        Linkage
          .site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0), null);
    } catch (LinkageError e) {
      cell = Linkage.keep(0, null, e);
    }
    try {
      ((CallSite) cell.get()).getTarget().invokeExact(real, backingIterator);
    } catch (Throwable dynUnique) {
      throw Linkage.pass(dynUnique);
    }
  }
  /**
   * Looks up the static InvokeDynamicSupport.bootstrap once into slot 1. A reflective failure is
   * stored as a LinkageError built by failure.
   */
  private static MethodHandle bootstrapHandle() {
    Linkage cell = Linkage.cells.get(1);
    if (cell == null)
    try {
      cell =
        Linkage
        .keep(1, 
          MethodHandles
            .lookup()
            .findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
    } catch (ReflectiveOperationException e) {
      cell = Linkage.keep(1, null, Linkage.failure(e));
    } catch (LinkageError e) {
      cell = Linkage.keep(1, null, e);
    }
    return (MethodHandle) cell.get();
  }
  private static MethodType bootstrapType() {
    Class<?>[] dynParams =
      { 
        MethodHandles.Lookup.class,
        String.class,
        MethodType.class,
        MethodHandle.class,
        int.class
       
      };
    return MethodType.methodType(CallSite.class, dynParams);
  }
  /**
   * Lists the receiver first, then the iterator, matching the handle that constructorHandle
   * produces.
   */
  private static MethodType constructorType() {
    Class<?>[] dynParams =
      { 
        Maps$2.class,
        Iterator.class
      };
    return MethodType.methodType(void.class, dynParams);
  }
  /**
   * findSpecial binds the private constructor body with Maps$2 as caller. The receiver is
   * prepended, so the handle type is (Maps$2, Iterator)void.
   */
  private static MethodHandle constructorHandle() {
    Linkage cell = Linkage.cells.get(2);
    if (cell == null)
    try {
      cell =
        Linkage
          .keep(2, 
          MethodHandles
            .lookup()
            .findSpecial(
              Maps$2.class,
              "$$robo$$android_media_internal_guava_common_collect_Maps_2$__constructor__",
             constructorSpecialType(), Maps$2.class), null);
    } catch (ReflectiveOperationException e) {
      cell = Linkage.keep(2, null, Linkage.failure(e));
    } catch (LinkageError e) {
      cell = Linkage.keep(2, null, e);
    }
    return (MethodHandle) cell.get();
  }
  private static MethodType constructorSpecialType() {
    Class<?>[] dynParams =
      { 
        Iterator.class
      };
    return MethodType.methodType(void.class, dynParams);
  }
  /**
   * Uses slot 3 for the site and slot 4 for the body, following the same steps as callConstructor.
   * The type is (Maps$2, Map.Entry)Object, so the result is returned as Object.
   */
  private static Object callTransform(Maps$2 real, Map.Entry entry) {
    Linkage cell = Linkage.cells.get(3);
    if (cell == null)
    try {
      cell =
         Linkage
          .keep(3, 
        Linkage
          .site(bootstrapHandle(), MethodHandles.lookup(), "transform", transformType(), transformHandle(), 0), null);
    } catch (LinkageError e) {
      cell = Linkage.keep(3, null, e);
    }
    try {
      return (Object) ((CallSite) cell.get()).getTarget().invokeExact(real, entry);
    } catch (Throwable dynUnique) {
      throw Linkage.pass(dynUnique);
    }
  }
  /**
   * Uses Object as the return type because V has no bound beyond Object.
   */
  private static MethodType transformType() {
    Class<?>[] dynParams =
      { 
        Maps$2.class,
        Map.Entry.class
      };
    return MethodType.methodType(Object.class, dynParams);
  }
  private static MethodHandle transformHandle() {
    Linkage cell = Linkage.cells.get(4);
    if (cell == null)
    try {
      cell =
        Linkage
          .keep(4, 
          MethodHandles
            .lookup()
            .findSpecial(
              Maps$2.class,
              "$$robo$$android_media_internal_guava_common_collect_Maps_2$transform",
             transformSpecialType(), Maps$2.class), null);
    } catch (ReflectiveOperationException e) {
      cell = Linkage.keep(4, null, Linkage.failure(e));
    } catch (LinkageError e) {
      cell = Linkage.keep(4, null, e);
    }
    return (MethodHandle) cell.get();
  }
  private static MethodType transformSpecialType() {
    Class<?>[] dynParams =
      { 
        Map.Entry.class
      };
    return MethodType.methodType(Object.class, dynParams);
  }
  /**
   * Links the "initializing" site with only a lookup, name and initType, then returns what its
   * target gives for this instance.
   */
  private static Object callInit(Maps$2 real) {
    Linkage cell = Linkage.cells.get(5);
    if (cell == null)
    try {
      cell =
         Linkage
          .keep(5, 
        Linkage
          .site(initBootstrapHandle(), MethodHandles.lookup(), "initializing", initType()), null);
    } catch (LinkageError e) {
      cell = Linkage.keep(5, null, e);
    }
    try {
      return (Object) ((CallSite) cell.get()).getTarget().invokeExact(real);
    } catch (Throwable dynUnique) {
      throw Linkage.pass(dynUnique);
    }
  }
  private static MethodHandle initBootstrapHandle() {
    Linkage cell = Linkage.cells.get(6);
    if (cell == null)
    try {
      cell =
        Linkage
        .keep(6, 
          MethodHandles
            .lookup()
            .findStatic(InvokeDynamicSupport.class, "bootstrapInit", initBootstrapType()), null);
    } catch (ReflectiveOperationException e) {
      cell = Linkage.keep(6, null, Linkage.failure(e));
    } catch (LinkageError e) {
      cell = Linkage.keep(6, null, e);
    }
    return (MethodHandle) cell.get();
  }
  private static MethodType initBootstrapType() {
    Class<?>[] dynParams =
      { 
        MethodHandles.Lookup.class,
        String.class,
        MethodType.class
      };
    return MethodType.methodType(CallSite.class, dynParams);
  }
  private static MethodType initType() {
    Class<?>[] dynParams =
      { 
        Maps$2.class
      };
    return MethodType.methodType(Object.class, dynParams);
  }
  // Lazily linked call sites and method handles, one cell per slot; a linkage failure is cached and rethrown.
  private static final class Linkage {
    /**
     * Holds indices 0 to 6.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);
    final Object value;
    final LinkageError error;
    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }
    static Linkage keep(int index, Object value, LinkageError error) {
      // Only the first store into a slot wins, and every caller then returns that same cell, so
      // racing threads agree on one link.
      cells.compareAndSet(index, null, new Linkage(value, error));
      return cells.get(index);
    }
    Object get() {
      // Rethrows the stored error on each access, so a link that failed once keeps failing the
      // same way.
      if (error != null) throw error;
      return value;
    }
    static Object site(MethodHandle bootstrap, Object... dynArgs) {
      // The target type is compared with dynArgs[2], the MethodType argument. For example,
      // callTransform passes transformType there, so a target of any other type raises
      // WrongMethodTypeException. Errors escape unchanged; other throwables become
      // BootstrapMethodError.
      try {
        Object result = bootstrap.invokeWithArguments(dynArgs);
        if (!(result instanceof CallSite)) throw new ClassCastException();
        if (!((CallSite) result).getTarget().type().equals(dynArgs[2])) throw new WrongMethodTypeException();
        return result;
      } catch (Error e) {
        throw e;
      } catch (Throwable e) {
        throw new BootstrapMethodError(e);
      }
    }
    static Object constant(MethodHandle bootstrap, Object... dynArgs) {
      // Rejects a bootstrap unless it has at least two parameters and takes a Lookup first. Its
      // result is cast to the class in dynArgs[2].
      try {
        if (bootstrap.type().parameterCount() < 2
            || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class<?>) dynArgs[2])
            .invoke(bootstrap.invokeWithArguments(dynArgs));
      } catch (Error e) {
        throw e;
      } catch (Throwable e) {
        throw new BootstrapMethodError(e);
      }
    }
    static LinkageError failure(ReflectiveOperationException exception) {
      // A LinkageError cause is returned unchanged. Otherwise the exception type picks the error:
      // IllegalAccessError, NoSuchMethodError or NoSuchFieldError, with
      // IncompatibleClassChangeError for any other. The cause is the exception's own cause when
      // present, else the exception itself.
      if (exception.getCause() instanceof LinkageError) {
        return (LinkageError) exception.getCause();
      }
      LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
      if (exception instanceof IllegalAccessException) {
        error = new IllegalAccessError(exception.getMessage());
      }
      if (exception instanceof NoSuchMethodException) {
        error = new NoSuchMethodError(exception.getMessage());
      }
      if (exception instanceof NoSuchFieldException) {
        error = new NoSuchFieldError(exception.getMessage());
      }
      error.initCause(exception.getCause() == null ? exception : exception.getCause());
      return error;
    }
    /**
     * The unchecked cast to T hides checked throwables from the compiler's checks. Callers write
     * throw on the result, though this method never returns.
     */
    static <T extends Throwable> RuntimeException pass(Throwable exception) throws T {
      throw (T) exception;
    }
  }
}
