/*
 * A Writer that sends each written char to an Appendable and passes flush and close on to a
 * separate Writer, with each public method dispatched through a lazily linked call site instead of
 * running its body inline. Each public method calls a static invoke helper. On first use that
 * helper asks the InvokeDynamicSupport bootstrap for a CallSite, giving it the method's name, its
 * type and a handle to the private $$robo$$ body, caches the result in a Linkage cell, then
 * invokes the target with the receiver and arguments. The thirteen Linkage cells are static and
 * shared by all instances, and a cell keeps either the linked object or the LinkageError met while
 * linking. $$robo$init fills __robo_data__ from a second call site, bootstrapInit.
 */
package android.media.internal.guava_common.io;

import java.io.IOException;
import java.io.Writer;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class BaseEncoding$5 extends Writer implements ShadowedObject {
/**
 * __robo_data__ holds the object returned by the init call site; $$robo$init sets it once per
 * instance and $$robo$getData hands it out.
 */
public Object __robo_data__; private void $$robo$$android_media_internal_guava_common_io_BaseEncoding_5$__constructor__(Appendable appendable, Writer writer)
  {
  }

  /**
   * Casting keeps only the low 16 bits of c, so 0x10041 reaches separatingAppendable as 'A'
   * (0x0041); nothing here touches delegate.
   */
  private final void $$robo$$android_media_internal_guava_common_io_BaseEncoding_5$write(int c) throws IOException
{
    this.separatingAppendable.append((char)c);
  }

  /**
   * Bulk writes are rejected, and Writer's inherited write(String) and append(CharSequence) route
   * through this method, so they throw too; single chars must come through write(int) or
   * append(char).
   */
  private final void $$robo$$android_media_internal_guava_common_io_BaseEncoding_5$write(char[] chars, int off, int len) throws IOException
  {
    throw new UnsupportedOperationException();
  }

  /**
   * Only delegate is flushed; separatingAppendable has no flush step here.
   */
  private final void $$robo$$android_media_internal_guava_common_io_BaseEncoding_5$flush() throws IOException
  {
    this.delegate.flush();
  }

  private final void $$robo$$android_media_internal_guava_common_io_BaseEncoding_5$close() throws IOException
  {
    this.delegate.close();
  }

	/**
	 * Runs the private constructor body directly, without going through the linked call site.
	 */
	private void __constructor__(Appendable appendable, Writer writer) {
		$$robo$$android_media_internal_guava_common_io_BaseEncoding_5$__constructor__(appendable, writer);
		// contents moved to $$robo$$
	} BaseEncoding$5(Appendable appendable, Writer writer) {
		this.separatingAppendable = appendable;
		this.delegate = writer;
		super();
		$$robo$init();
		invokeConstructor(this, appendable, writer);
	}

	/**
	 * Dispatched through cell 3, whose target is bound to the private write(int) body via cell 4.
	 */
	public void write(int c)
			throws IOException {
		invokeWrite(this, c);
		// contents moved to $$robo$$
	}

	public void write(char[] chars, int off, int len)
			throws IOException {
		invokeWriteChars(this, chars, off, len);
		// contents moved to $$robo$$
	}

	public void flush()
			throws IOException {
		invokeFlush(this);
		// contents moved to $$robo$$
	}

	public void close()
			throws IOException {
		invokeClose(this);
		// contents moved to $$robo$$
	}


    /**
     * Receives every single char written.
     */
    Appendable separatingAppendable;

    /**
     * Receives flush and close calls.
     */
    Writer delegate;


  /**
   * Sets up only the instance data; separatingAppendable and delegate stay null with this
   * constructor.
   */
  public BaseEncoding$5() {$$robo$init();}

	/**
	 * The null check makes repeated calls harmless, for example the call from the two-argument
	 * constructor followed by any later call.
	 */
	protected void $$robo$init() {
		if (__robo_data__ == null) {
			__robo_data__ = invokeInit(this);
		}
	}

	public Object $$robo$getData() {
		return __robo_data__;
	}

	/**
	 * If linking throws a LinkageError, that error is stored in cell 0, so every later call
	 * rethrows the same error instead of linking again.
	 */
	private static void invokeConstructor(BaseEncoding$5 self, Appendable appendable, Writer writer) {
		Linkage linked = Linkage.cells.get(0);
		if (linked == null) try {
			linked = Linkage.keep(0, Linkage.site(bootstrapHandle(),  MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0), null);
		} catch (LinkageError error) {
			linked = Linkage.keep(0, null, error);
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(self, appendable, writer);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 1 holds the handle to InvokeDynamicSupport.bootstrap, shared by the constructor, write,
	 * flush and close sites; reflective failures become LinkageErrors through Linkage.failure.
	 */
	private static MethodHandle bootstrapHandle() {
		Linkage linked = Linkage.cells.get(1);
		if (linked == null) try {
			linked = Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
		} catch (ReflectiveOperationException exception) {
			linked = Linkage.keep(1, null, Linkage.failure(exception));
		} catch (LinkageError error) {
			linked = Linkage.keep(1, null, error);
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType bootstrapType() {
		Class[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, Integer.TYPE };
		return  MethodType.methodType(CallSite.class, parameters);
	}

	/**
	 * The type starts with the receiver because findSpecial adds the receiver in front of
	 * constructorImplType, and Linkage.site demands that the returned target have exactly this
	 * type.
	 */
	private static MethodType constructorType() {
		Class[] parameters = { BaseEncoding$5.class, Appendable.class, Writer.class };
		return  MethodType.methodType(Void.TYPE, parameters);
	}

	private static MethodHandle constructorHandle() {
		Linkage linked = Linkage.cells.get(2);
		if (linked == null) try {
			// findSpecial with BaseEncoding$5 as caller binds the private body directly with no
			// virtual lookup; the handle's type is (BaseEncoding$5, Appendable, Writer)void.
			MethodHandle handle = MethodHandles.lookup().findSpecial(BaseEncoding$5.class, "$$robo$$android_media_internal_guava_common_io_BaseEncoding_5$__constructor__", constructorImplType(), BaseEncoding$5.class);
			linked = Linkage.keep(2, handle, null);
		} catch (ReflectiveOperationException exception) {
			linked = Linkage.keep(2, null, Linkage.failure(exception));
		} catch (LinkageError error) {
			linked = Linkage.keep(2, null, error);
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType constructorImplType() {
		Class[] parameters = { Appendable.class, Writer.class };
		return  MethodType.methodType(Void.TYPE, parameters);
	}

	/**
	 * Links through cells 3 and 4 in the same way invokeConstructor does, with the single-char
	 * signature.
	 */
	private static void invokeWrite(BaseEncoding$5 self, int c) {
		Linkage linked = Linkage.cells.get(3);
		if (linked == null) try {
			linked = Linkage.keep(3, Linkage.site(bootstrapHandle(),  MethodHandles.lookup(), "write", writeIntType(), writeIntHandle(), 0), null);
		} catch (LinkageError error) {
			linked = Linkage.keep(3, null, error);
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(self, c);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType writeIntType() {
		Class[] parameters = { BaseEncoding$5.class, Integer.TYPE };
		return  MethodType.methodType(Void.TYPE, parameters);
	}

	private static MethodHandle writeIntHandle() {
		Linkage linked = Linkage.cells.get(4);
		if (linked == null) try {
			// Both private write bodies share a name, so the parameter type is what picks the int
			// overload here and the char[] overload in writeCharsHandle.
			MethodHandle handle = MethodHandles.lookup().findSpecial(BaseEncoding$5.class, "$$robo$$android_media_internal_guava_common_io_BaseEncoding_5$write", writeIntImplType(), BaseEncoding$5.class);
			linked = Linkage.keep(4, handle, null);
		} catch (ReflectiveOperationException exception) {
			linked = Linkage.keep(4, null, Linkage.failure(exception));
		} catch (LinkageError error) {
			linked = Linkage.keep(4, null, error);
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType writeIntImplType() {
		Class[] parameters = { Integer.TYPE };
		return  MethodType.methodType(Void.TYPE, parameters);
	}

	/**
	 * Uses cells 5 and 6; the call still reaches the body that throws
	 * UnsupportedOperationException, which pass then rethrows unchanged.
	 */
	private static void invokeWriteChars(BaseEncoding$5 self, char[] chars, int off, int len) {
		Linkage linked = Linkage.cells.get(5);
		if (linked == null) try {
			linked = Linkage.keep(5, Linkage.site(bootstrapHandle(),  MethodHandles.lookup(), "write", writeCharsType(), writeCharsHandle(), 0), null);
		} catch (LinkageError error) {
			linked = Linkage.keep(5, null, error);
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(self, chars, off, len);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType writeCharsType() {
		Class[] parameters = { BaseEncoding$5.class, char[].class, Integer.TYPE, Integer.TYPE };
		return  MethodType.methodType(Void.TYPE, parameters);
	}

	private static MethodHandle writeCharsHandle() {
		Linkage linked = Linkage.cells.get(6);
		if (linked == null) try {
			MethodHandle handle = MethodHandles.lookup().findSpecial(BaseEncoding$5.class, "$$robo$$android_media_internal_guava_common_io_BaseEncoding_5$write", writeCharsImplType(), BaseEncoding$5.class);
			linked = Linkage.keep(6, handle, null);
		} catch (ReflectiveOperationException exception) {
			linked = Linkage.keep(6, null, Linkage.failure(exception));
		} catch (LinkageError error) {
			linked = Linkage.keep(6, null, error);
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType writeCharsImplType() {
		Class[] parameters = { char[].class, Integer.TYPE, Integer.TYPE };
		return  MethodType.methodType(Void.TYPE, parameters);
	}

	/**
	 * Flush uses cells 7 and 8; it shares voidSelfType with close because both take only the
	 * receiver.
	 */
	private static void invokeFlush(BaseEncoding$5 self) {
		Linkage linked = Linkage.cells.get(7);
		if (linked == null) try {
			linked = Linkage.keep(7, Linkage.site(bootstrapHandle(),  MethodHandles.lookup(), "flush", voidSelfType(), flushHandle(), 0), null);
		} catch (LinkageError error) {
			linked = Linkage.keep(7, null, error);
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(self);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType voidSelfType() {
		Class[] parameters = { BaseEncoding$5.class };
		return  MethodType.methodType(Void.TYPE, parameters);
	}

	private static MethodHandle flushHandle() {
		Linkage linked = Linkage.cells.get(8);
		if (linked == null) try {
			MethodHandle handle = MethodHandles.lookup().findSpecial(BaseEncoding$5.class, "$$robo$$android_media_internal_guava_common_io_BaseEncoding_5$flush", noArgVoidType(), BaseEncoding$5.class);
			linked = Linkage.keep(8, handle, null);
		} catch (ReflectiveOperationException exception) {
			linked = Linkage.keep(8, null, Linkage.failure(exception));
		} catch (LinkageError error) {
			linked = Linkage.keep(8, null, error);
		}
		return (MethodHandle) linked.get();
	}

	/**
	 * findSpecial adds the receiver in front, turning this ()void into voidSelfType for the flush
	 * and close handles.
	 */
	private static MethodType noArgVoidType() {
		Class[] parameters = {};
		return  MethodType.methodType(Void.TYPE, parameters);
	}

	/**
	 * Close uses cells 9 and 10, following the same link-once, rethrow-on-failure pattern.
	 */
	private static void invokeClose(BaseEncoding$5 self) {
		Linkage linked = Linkage.cells.get(9);
		if (linked == null) try {
			linked = Linkage.keep(9, Linkage.site(bootstrapHandle(),  MethodHandles.lookup(), "close", voidSelfType(), closeHandle(), 0), null);
		} catch (LinkageError error) {
			linked = Linkage.keep(9, null, error);
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(self);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodHandle closeHandle() {
		Linkage linked = Linkage.cells.get(10);
		if (linked == null) try {
			MethodHandle handle = MethodHandles.lookup().findSpecial(BaseEncoding$5.class, "$$robo$$android_media_internal_guava_common_io_BaseEncoding_5$close", noArgVoidType(), BaseEncoding$5.class);
			linked = Linkage.keep(10, handle, null);
		} catch (ReflectiveOperationException exception) {
			linked = Linkage.keep(10, null, Linkage.failure(exception));
		} catch (LinkageError error) {
			linked = Linkage.keep(10, null, error);
		}
		return (MethodHandle) linked.get();
	}

	/**
	 * Cell 11 holds the init call site; its target returns the object that $$robo$init stores in
	 * __robo_data__.
	 */
	private static Object invokeInit(BaseEncoding$5 self) {
		Linkage linked = Linkage.cells.get(11);
		if (linked == null) try {
			// This bootstrap takes only lookup, name and type, and Linkage.site checks the target
			// against initType, (BaseEncoding$5)Object.
			linked = Linkage.keep(11, Linkage.site(initHandle(), MethodHandles.lookup(), "initializing", initType()), null);
		} catch (LinkageError error) {
			linked = Linkage.keep(11, null, error);
		}
		try {
			return (Object) ((CallSite) linked.get()).getTarget().invokeExact(self);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 12 holds the handle to InvokeDynamicSupport.bootstrapInit.
	 */
	private static MethodHandle initHandle() {
		Linkage linked = Linkage.cells.get(12);
		if (linked == null) try {
			linked = Linkage.keep(12, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", initBootstrapType()), null);
		} catch (ReflectiveOperationException exception) {
			linked = Linkage.keep(12, null, Linkage.failure(exception));
		} catch (LinkageError error) {
			linked = Linkage.keep(12, null, error);
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType initBootstrapType() {
		Class[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
		return  MethodType.methodType(CallSite.class, parameters);
	}

	private static MethodType initType() {
		Class[] parameters = { BaseEncoding$5.class };
		return  MethodType.methodType(Object.class, parameters);
	}

  /** Lazily links and caches the call sites and method handles used above, one cell each. */
  private static final class Linkage
  {
    /**
     * Indices 0 through 12, one per call site or handle; a null cell means not yet linked.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(13);
    final Object value;
    final LinkageError error;

    Linkage(Object value, LinkageError error)
    {
      this.value = value;
      this.error = error;
    }

    /**
     * The first writer wins: if threads A and B both find cell 3 null and both bootstrap, only A's
     * compareAndSet succeeds, and B reads back and returns A's Linkage, so all callers share one
     * result.
     */
    static Linkage keep(int cell, Object value, LinkageError error)
    {
      cells.compareAndSet(cell, null, new Linkage(value, error));
      return cells.get(cell);
    }

    /**
     * A stored error is thrown on every call, so a failed link never succeeds later.
     */
    Object get()
    {
      if (this.error != null) throw this.error;
      return this.value;
    }

    /**
     * arguments are lookup, name and MethodType, followed by any extra bootstrap arguments; the
     * ClassCastException and WrongMethodTypeException thrown inside the try are caught below and
     * wrapped in BootstrapMethodError, while Errors from the bootstrap pass through unchanged.
     */
    static Object site(MethodHandle bootstrap, Object... arguments)
    {
      Object made;
      try
      {
        made = bootstrap.invokeWithArguments(arguments);
        if (!(made instanceof CallSite))
          throw new ClassCastException();
        if (!((CallSite)made).getTarget().type().equals(arguments[2]))
          throw new WrongMethodTypeException();
      }
      catch (Error error)
      {
        throw error;
      }
      catch (Throwable thrown)
      {
        throw new BootstrapMethodError(thrown);
      }
     return made;
    }

    /**
     * Requires a bootstrap whose first of at least two parameters is a Lookup, then runs the
     * result through an identity handle for the class in arguments[2], so a value of the wrong
     * type ends up as a BootstrapMethodError.
     */
    static Object constant(MethodHandle bootstrap, Object... arguments)
    {
      try
      {
        if (bootstrap.type().parameterCount() < 2
            || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
          throw new BootstrapMethodError();
        return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
      }
      catch (Error error)
      {
        throw error;
      }
      catch (Throwable thrown)
      {
        throw new BootstrapMethodError(thrown);
      }
    }

    /**
     * A LinkageError cause is returned as is; otherwise IllegalAccessException maps to
     * IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to
     * NoSuchFieldError, and anything else to IncompatibleClassChangeError.
     */
    static LinkageError failure(ReflectiveOperationException thrown)
    {
      if ((thrown.getCause() instanceof LinkageError))
        return (LinkageError)thrown.getCause();
      LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
      if ((thrown instanceof IllegalAccessException)) {
        error = new IllegalAccessError(thrown.getMessage());
       }
      if ((thrown instanceof NoSuchMethodException)) {
        error = new NoSuchMethodError(thrown.getMessage());
       }
     if ((thrown instanceof NoSuchFieldException)) {
        error = new NoSuchFieldError(thrown.getMessage());
       }
     // The new error takes the original cause as its cause, or the exception itself when there is
     // none.
     error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
      return error;
    }

    /** Rethrows any throwable unchecked. */
    static <T extends Throwable> RuntimeException pass(Throwable thrown)
      throws T
    {
      // The cast to T is erased, so a checked throwable escapes unwrapped; the RuntimeException
      // return type only lets callers write throw pass(x), and the method never returns.
      throw (T) thrown;
    }
  }
}
