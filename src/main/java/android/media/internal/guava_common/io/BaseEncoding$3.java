/*
 * Wraps a Reader so that every character listed in toIgnore is dropped and all other characters
 * pass through one at a time. The public read(), read(char[], int, int) and close() do no work
 * themselves. Each hands off to a static site method, which lazily builds a CallSite through
 * InvokeDynamicSupport.bootstrap around the matching private $$robo$$ method and then invokes that
 * site's target. Built sites, method handles and any linkage failure are cached per slot in the
 * static Linkage.cells array, so linking happens once per class rather than once per instance.
 */
package android.media.internal.guava_common.io;

import java.io.IOException;
import java.io.Reader;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

/**
 * A reader that skips every character of the delegate that appears in {@code toIgnore}.
 */
public class BaseEncoding$3 extends Reader implements ShadowedObject {
  /**
   * Per-instance data returned by the initializing call site; $$robo$init fills it only while it
   * is still null and $$robo$getData hands it out.
   */
  public Object __robo_data__;
  /**
   * Source of characters for the single-char read and the object closed by close; the no-argument
   * constructor leaves it null.
   */
  Reader delegate;
  /**
   * Characters to skip, each tested with indexOf, so their order and any duplicates make no
   * difference; an empty string skips nothing.
   */
  String toIgnore;

  /**
   * Has an empty body and is the handle the constructor site is built around; the real constructor
   * has already stored both fields before the site runs.
   */
  private void $$robo$$android_media_internal_guava_common_io_BaseEncoding_3$__constructor__(Reader delegate, String toIgnore) {
  }

  private final int $$robo$$android_media_internal_guava_common_io_BaseEncoding_3$read() throws IOException {
    int readChar;
    do {
      readChar = delegate.read();
    } while (readChar != -1 && toIgnore.indexOf((char) readChar) >= 0);
    return readChar;
  }

  private final int $$robo$$android_media_internal_guava_common_io_BaseEncoding_3$read(char[] cbuf, int off, int len)
      throws IOException {
    // Bulk reads are refused outright, so callers have to go through the single-char read.
    throw new UnsupportedOperationException();
  }

  private final void $$robo$$android_media_internal_guava_common_io_BaseEncoding_3$close() throws IOException {
    // Nothing is buffered here, so closing the delegate is all that close has to do.
    delegate.close();
  }

  private void __constructor__(Reader delegate, String toIgnore) {
    $$robo$$android_media_internal_guava_common_io_BaseEncoding_3$__constructor__(delegate, toIgnore);
  }

  BaseEncoding$3(Reader delegate, String toIgnore) {
    super();
    // Fields are assigned before $$robo$init and the constructor site run, so both see a fully
    // set-up reader.
    this.delegate = delegate;
    this.toIgnore = toIgnore;
    $$robo$init();
    constructorSite(this, delegate, toIgnore);
  }

  @Override
  public int read() throws IOException {
    // Whatever the read site's target does decides the result; the site is linked around the
    // private read loop.
    return readSite(this);
  }

  @Override
  public int read(char[] cbuf, int off, int len) throws IOException {
    return readArraySite(this, cbuf, off, len);
  }

  @Override
  public void close() throws IOException {
    closeSite(this);
  }

  /**
   * Leaves delegate and toIgnore null, so reaching the private read or close on such an instance
   * would throw NullPointerException.
   */
  public BaseEncoding$3() {
    $$robo$init();
  }

  protected void $$robo$init() {
    // The null check stops a second call from replacing data that the init site already produced.
    if (__robo_data__ == null) {
      __robo_data__ = initSite(this);
    }
  }

  public Object $$robo$getData() {
    return __robo_data__;
  }

  private static void constructorSite(BaseEncoding$3 self, Reader delegate, String toIgnore) {
    // Slot 0 caches the constructor site. If two threads link it at once, keep retains only the
    // first result. A LinkageError thrown while linking is cached too, so every later construction
    // rethrows that same error.
    Linkage linked = Linkage.cells.get(0);
    if (linked == null) {
      try {
        linked = Linkage.keep(0,
            Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorSiteType(),
                constructorHandle(), 0),
            null);
      } catch (LinkageError error) {
        linked = Linkage.keep(0, null, error);
      }
    }
    // invokeExact needs the static argument types to match constructorSiteType exactly:
    // BaseEncoding$3, Reader, String, returning void.
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(self, delegate, toIgnore);
    } catch (Throwable thrown) {
      // Rethrows whatever the target threw, unwrapped, even checked exceptions this method does
      // not declare.
      throw Linkage.pass(thrown);
    }
  }

  private static MethodHandle bootstrapHandle() {
    // Slot 1 holds the bootstrap handle shared by the constructor, read and close sites. A
    // reflective lookup failure is turned into the matching LinkageError before it is cached.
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

  private static MethodType bootstrapType() {
    Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class,
        int.class};
    return MethodType.methodType(CallSite.class, parameters);
  }

  private static MethodType constructorSiteType() {
    Class<?>[] parameters = {BaseEncoding$3.class, Reader.class, String.class};
    return MethodType.methodType(void.class, parameters);
  }

  private static MethodHandle constructorHandle() {
    Linkage linked = Linkage.cells.get(2);
    if (linked == null) {
      try {
        // findSpecial with this class as caller binds the private method directly, with no virtual
        // dispatch; the lookup has private access because it is made inside the class.
        linked = Linkage.keep(2,
            MethodHandles.lookup()
                .findSpecial(BaseEncoding$3.class,
                    "$$robo$$android_media_internal_guava_common_io_BaseEncoding_3$__constructor__",
                    constructorType(), BaseEncoding$3.class),
            null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(2, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(2, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType constructorType() {
    Class<?>[] parameters = {Reader.class, String.class};
    return MethodType.methodType(void.class, parameters);
  }

  private static int readSite(BaseEncoding$3 self) {
    Linkage linked = Linkage.cells.get(3);
    if (linked == null) {
      try {
        linked = Linkage.keep(3,
            Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "read", readSiteType(), readHandle(), 0), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(3, null, error);
      }
    }
    try {
      // The (int) cast gives invokeExact the exact return type int that readSiteType declares;
      // without it the call would fail with WrongMethodTypeException.
      return (int) ((CallSite) linked.get()).getTarget().invokeExact(self);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType readSiteType() {
    Class<?>[] parameters = {BaseEncoding$3.class};
    return MethodType.methodType(int.class, parameters);
  }

  private static MethodHandle readHandle() {
    Linkage linked = Linkage.cells.get(4);
    if (linked == null) {
      try {
        linked = Linkage.keep(4,
            MethodHandles.lookup()
                .findSpecial(BaseEncoding$3.class,
                    "$$robo$$android_media_internal_guava_common_io_BaseEncoding_3$read", readType(),
                    BaseEncoding$3.class),
            null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(4, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(4, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType readType() {
    Class<?>[] parameters = {};
    return MethodType.methodType(int.class, parameters);
  }

  private static int readArraySite(BaseEncoding$3 self, char[] cbuf, int off, int len) {
    // Slot 5 is a separate site for the array read, linked around the three-argument private read
    // that always throws UnsupportedOperationException.
    Linkage linked = Linkage.cells.get(5);
    if (linked == null) {
      try {
        linked = Linkage.keep(5,
            Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "read", readArraySiteType(), readArrayHandle(),
                0),
            null);
      } catch (LinkageError error) {
        linked = Linkage.keep(5, null, error);
      }
    }
    try {
      return (int) ((CallSite) linked.get()).getTarget().invokeExact(self, cbuf, off, len);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType readArraySiteType() {
    Class<?>[] parameters = {BaseEncoding$3.class, char[].class, int.class, int.class};
    return MethodType.methodType(int.class, parameters);
  }

  private static MethodHandle readArrayHandle() {
    Linkage linked = Linkage.cells.get(6);
    if (linked == null) {
      try {
        linked = Linkage.keep(6,
            MethodHandles.lookup()
                .findSpecial(BaseEncoding$3.class,
                    "$$robo$$android_media_internal_guava_common_io_BaseEncoding_3$read", readArrayType(),
                    BaseEncoding$3.class),
            null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(6, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(6, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType readArrayType() {
    Class<?>[] parameters = {char[].class, int.class, int.class};
    return MethodType.methodType(int.class, parameters);
  }

  private static void closeSite(BaseEncoding$3 self) {
    // Slot 7 caches the close site; an IOException from the delegate's close comes back out
    // unwrapped through pass.
    Linkage linked = Linkage.cells.get(7);
    if (linked == null) {
      try {
        linked = Linkage.keep(7,
            Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "close", closeSiteType(), closeHandle(), 0),
            null);
      } catch (LinkageError error) {
        linked = Linkage.keep(7, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(self);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType closeSiteType() {
    Class<?>[] parameters = {BaseEncoding$3.class};
    return MethodType.methodType(void.class, parameters);
  }

  private static MethodHandle closeHandle() {
    Linkage linked = Linkage.cells.get(8);
    if (linked == null) {
      try {
        linked = Linkage.keep(8,
            MethodHandles.lookup()
                .findSpecial(BaseEncoding$3.class,
                    "$$robo$$android_media_internal_guava_common_io_BaseEncoding_3$close", closeType(),
                    BaseEncoding$3.class),
            null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(8, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(8, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType closeType() {
    Class<?>[] parameters = {};
    return MethodType.methodType(void.class, parameters);
  }

  private static Object initSite(BaseEncoding$3 self) {
    Linkage linked = Linkage.cells.get(9);
    if (linked == null) {
      try {
        // The init site uses bootstrapInit, and its arguments are only the lookup, the name and
        // the type, with no target handle and no trailing int.
        linked = Linkage.keep(9,
            Linkage.site(bootstrapInitHandle(), MethodHandles.lookup(), "initializing", initSiteType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(9, null, error);
      }
    }
    try {
      // The (Object) cast is required for invokeExact to match initSiteType, which returns Object.
      return (Object) ((CallSite) linked.get()).getTarget().invokeExact(self);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodHandle bootstrapInitHandle() {
    Linkage linked = Linkage.cells.get(10);
    if (linked == null) {
      try {
        linked = Linkage.keep(10,
            MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", bootstrapInitType()),
            null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(10, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(10, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType bootstrapInitType() {
    Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(CallSite.class, parameters);
  }

  private static MethodType initSiteType() {
    Class<?>[] parameters = {BaseEncoding$3.class};
    return MethodType.methodType(Object.class, parameters);
  }

  /**
   * Holds the first resolved value, or the linkage error, for each lazily linked call site and handle.
   */
  private static final class Linkage {
    /**
     * One slot per cached item: 0 constructor site, 1 bootstrap, 2 constructor handle, 3 and 4
     * read site and handle, 5 and 6 array read, 7 and 8 close, 9 init site, 10 bootstrapInit. The
     * size of 11 covers index 10.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(11);
    final Object value;
    final LinkageError error;

    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    // Only the first stored result for a cell is kept; later callers get that one.
    static Linkage keep(int cell, Object value, LinkageError error) {
      // compareAndSet succeeds only on an empty slot, and the re-read returns whichever Linkage
      // won, possibly one stored by another thread.
      cells.compareAndSet(cell, null, new Linkage(value, error));
      return cells.get(cell);
    }

    Object get() {
      // A cached failure is thrown again on every use rather than relinking.
      if (error != null) {
        throw error;
      }
      return value;
    }

    static Object site(MethodHandle bootstrap, Object... arguments) {
      try {
        // The arguments are lookup, name, type and then any extras, so arguments[2] is the
        // MethodType the site's target must match exactly.
        Object made = bootstrap.invokeWithArguments(arguments);
        if (!(made instanceof CallSite)) {
          throw new ClassCastException();
        }
        if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
          throw new WrongMethodTypeException();
        }
        return made;
      } catch (Error error) {
        // Errors, LinkageErrors included, pass through unchanged; any other throwable from the
        // bootstrap is wrapped in BootstrapMethodError.
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    static Object constant(MethodHandle bootstrap, Object... arguments) {
      try {
        if (bootstrap.type().parameterCount() < 2
            || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    static LinkageError failure(ReflectiveOperationException thrown) {
      // A LinkageError cause is returned as it is. Otherwise IllegalAccessException,
      // NoSuchMethodException and NoSuchFieldException map to their Error counterparts, and any
      // other exception becomes IncompatibleClassChangeError.
      if (thrown.getCause() instanceof LinkageError) {
        return (LinkageError) thrown.getCause();
      }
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
      // The new error's cause is the exception's own cause when there is one, else the exception
      // itself.
      error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
      return error;
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      // The cast to T is erased, so the original throwable leaves unchanged. Declaring a
      // RuntimeException return lets callers write throw Linkage.pass(x), which ends their control
      // flow even though pass never returns.
      throw (T) thrown;
    }
  }
}
