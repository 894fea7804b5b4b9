/*
 * Supplies the Parcelable.Creator for TaskFragmentTransaction: createFromParcel rebuilds one by
 * reflectively calling its Parcel constructor, and newArray allocates a typed array. The
 * constructor and both public methods do not run their bodies directly. Each goes through a call
 * site built on first use by Robolectric's InvokeDynamicSupport bootstrap, which is handed a
 * handle to the matching private $$robo$$ method. The nested Linkage class caches each resolved
 * site, handle or linkage error in one shared nine-slot array, so later calls reuse it. The
 * constructor fills __robo_data__ before it links its own body.
 */
package android.window;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class TaskFragmentTransaction$1 implements Parcelable.Creator<TaskFragmentTransaction>, ShadowedObject
{

	/**
	 * Holds whatever the initializing call site returned for this instance; $$robo$getData hands
	 * it back unchanged.
	 */
	public Object __robo_data__;

	/**
	 * Empty body, so the construction call site's default target does nothing of its own.
	 */
	private void $$robo$$android_window_TaskFragmentTransaction_1$__constructor__() {}

	
private final TaskFragmentTransaction $$robo$$android_window_TaskFragmentTransaction_1$createFromParcel(Parcel in) {
            // Reaches TaskFragmentTransaction's constructor that takes a Parcel through reflection
            // rather than a direct new expression, passing the parcel along as its single
            // argument.
            return org.robolectric.util.ReflectionHelpers.callConstructor(TaskFragmentTransaction.class, org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.os.Parcel.class, in));
        }

	
private final TaskFragmentTransaction[] $$robo$$android_window_TaskFragmentTransaction_1$newArray(int size) {
            // The array length follows the argument directly: newArray(3) yields three null slots,
            // and a negative size throws NegativeArraySizeException.
            return new TaskFragmentTransaction[size];
        }

	private void __constructor__() {
		$$robo$$android_window_TaskFragmentTransaction_1$__constructor__();
	}

	TaskFragmentTransaction$1() {
		// Runs before linkConstructor so the instance data already exists when the constructor's
		// call site target runs.
		$$robo$init();
		linkConstructor(this);
	}

	@Override
	public TaskFragmentTransaction createFromParcel(Parcel parcel) {
		// Delegates to the call site rather than the private body, so whatever target the
		// bootstrap installed decides the result.
		return linkCreateFromParcel(this, parcel);
	}

	@Override
	public TaskFragmentTransaction[] newArray(int i) {
		return linkNewArray(this, i);
	}

	protected void $$robo$init() {
		// The null check keeps the initializing call site to one call per instance, even if
		// $$robo$init is reached again.
		if (__robo_data__ == null) {
			__robo_data__ = linkInitializing(this);
		}
	}

	public Object $$robo$getData() {
		return __robo_data__;
	}

	private static void linkConstructor(TaskFragmentTransaction$1 self) {
		// Slot 0 caches the constructor call site. If resolution fails, the LinkageError is stored
		// instead, so every later construction rethrows the same error without retrying.
		Linkage linked = Linkage.cells.get(0);
		if (linked == null) {
			try {
				linked = Linkage.keep(0, Linkage.site(bootstrapHandle(),  MethodHandles.lookup(), "__constructor__",
						constructorType(), constructorHandle(), 0), null);
			} catch (LinkageError e) {
				linked = Linkage.keep(0, null, e);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(self);
		} catch (Throwable t) {
			// Rethrows any Throwable unchanged, including checked ones, without wrapping it.
			throw Linkage.pass(t);
		}
	}

	private static MethodHandle bootstrapHandle() {
		Linkage linked = Linkage.cells.get(1);
		if (linked == null) {
			try {
				// Slot 1 holds the shared bootstrap method handle. The constructor,
				// createFromParcel and newArray sites all build from it.
				linked = Linkage.keep(1, 
						MethodHandles.lookup().findStatic(
						InvokeDynamicSupport.class, "bootstrap",
						bootstrapType()), null);
			} catch (ReflectiveOperationException e) {
				linked = Linkage.keep(1, null, Linkage.failure(e));
			} catch (LinkageError e) {
				linked = Linkage.keep(1, null, e);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType bootstrapType() {
		Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, int.class };
		return MethodType.methodType(CallSite.class, parameters);
	}

	private static MethodType constructorType() {
		Class<?>[] parameters = { TaskFragmentTransaction$1.class };
		return MethodType.methodType(void.class, parameters);
	}

	private static MethodHandle constructorHandle() {
		Linkage linked = Linkage.cells.get(2);
		if (linked == null) {
			try {
				// findSpecial with this class as caller binds the private body without virtual
				// dispatch. Slots 2, 4 and 6 hold these default targets for the three sites.
				linked = Linkage.keep(2, 
						MethodHandles.lookup().findSpecial(
						TaskFragmentTransaction$1.class, "$$robo$$android_window_TaskFragmentTransaction_1$__constructor__",
						constructorNoArgsType(),
						TaskFragmentTransaction$1.class), null);
			} catch (ReflectiveOperationException e) {
				linked = Linkage.keep(2, null, Linkage.failure(e));
			} catch (LinkageError e) {
				linked = Linkage.keep(2, null, e);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType constructorNoArgsType() {
		Class<?>[] parameters = { };
		return MethodType.methodType(void.class, parameters);
	}

	private static TaskFragmentTransaction linkCreateFromParcel(TaskFragmentTransaction$1 self, Parcel parcel) {
		// Slot 3 caches the createFromParcel site. Its bootstrap receives the name, the site type
		// including the receiver, the private body's handle, and a trailing 0.
		Linkage linked = Linkage.cells.get(3);
		if (linked == null) {
			try {
				linked = Linkage.keep(3, Linkage.site(bootstrapHandle(),  MethodHandles.lookup(), "createFromParcel",
						createFromParcelSiteType(), createFromParcelHandle(), 0), null);
			} catch (LinkageError e) {
				linked = Linkage.keep(3, null, e);
			}
		}
		try {
			return (TaskFragmentTransaction) ((CallSite) linked.get()).getTarget().invokeExact(self, parcel);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static MethodType createFromParcelSiteType() {
		Class<?>[] parameters = { TaskFragmentTransaction$1.class, Parcel.class };
		return MethodType.methodType(TaskFragmentTransaction.class, parameters);
	}

	private static MethodHandle createFromParcelHandle() {
		Linkage linked = Linkage.cells.get(4);
		if (linked == null) {
			try {
				linked = Linkage.keep(4, 
						MethodHandles.lookup().findSpecial(
						TaskFragmentTransaction$1.class, "$$robo$$android_window_TaskFragmentTransaction_1$createFromParcel",
						createFromParcelType(),
						TaskFragmentTransaction$1.class), null);
			} catch (ReflectiveOperationException e) {
				linked = Linkage.keep(4, null, Linkage.failure(e));
			} catch (LinkageError e) {
				linked = Linkage.keep(4, null, e);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType createFromParcelType() {
		Class<?>[] parameters = { Parcel.class };
		return MethodType.methodType(TaskFragmentTransaction.class, parameters);
	}

	private static TaskFragmentTransaction[] linkNewArray(TaskFragmentTransaction$1 self, int size) {
		// Slot 5 caches the newArray site and follows the same pattern as slot 3.
		Linkage linked = Linkage.cells.get(5);
		if (linked == null) {
			try {
				linked = Linkage.keep(5, Linkage.site(bootstrapHandle(),  MethodHandles.lookup(), "newArray",
						newArraySiteType(), newArrayHandle(), 0), null);
			} catch (LinkageError e) {
				linked = Linkage.keep(5, null, e);
			}
		}
		try {
			return (TaskFragmentTransaction[]) ((CallSite) linked.get()).getTarget().invokeExact(self, size);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static MethodType newArraySiteType() {
		Class<?>[] parameters = { TaskFragmentTransaction$1.class, int.class };
		return MethodType.methodType(TaskFragmentTransaction[].class, parameters);
	}

	private static MethodHandle newArrayHandle() {
		Linkage linked = Linkage.cells.get(6);
		if (linked == null) {
			try {
				linked = Linkage.keep(6, 
						MethodHandles.lookup().findSpecial(
						TaskFragmentTransaction$1.class, "$$robo$$android_window_TaskFragmentTransaction_1$newArray",
						newArrayType(),
						TaskFragmentTransaction$1.class), null);
			} catch (ReflectiveOperationException e) {
				linked = Linkage.keep(6, null, Linkage.failure(e));
			} catch (LinkageError e) {
				linked = Linkage.keep(6, null, e);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType newArrayType() {
		Class<?>[] parameters = { int.class };
		return MethodType.methodType(TaskFragmentTransaction[].class, parameters);
	}

	private static Object linkInitializing(TaskFragmentTransaction$1 self) {
		// Slot 7 uses the separate bootstrapInit handle from slot 8. That bootstrap takes only a
		// lookup, a name and a type, with no default target.
		Linkage linked = Linkage.cells.get(7);
		if (linked == null) {
			try {
				linked = Linkage.keep(7, Linkage.site(bootstrapInitHandle(),  MethodHandles.lookup(), "initializing", initializingType()), null);
			} catch (LinkageError e) {
				linked = Linkage.keep(7, null, e);
			}
		}
		try {
			return (Object) ((CallSite) linked.get()).getTarget().invokeExact(self);
		} catch (Throwable t) {
			throw Linkage.pass(t);
		}
	}

	private static MethodHandle bootstrapInitHandle() {
		Linkage linked = Linkage.cells.get(8);
		if (linked == null) {
			try {
				linked = Linkage.keep(8, 
						MethodHandles.lookup().findStatic(
						InvokeDynamicSupport.class, "bootstrapInit",
						bootstrapInitType()), null);
			} catch (ReflectiveOperationException e) {
				linked = Linkage.keep(8, null, Linkage.failure(e));
			} catch (LinkageError e) {
				linked = Linkage.keep(8, null, e);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType bootstrapInitType() {
		Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
		return MethodType.methodType(CallSite.class, parameters);
	}

	private static MethodType initializingType() {
		Class<?>[] parameters = { TaskFragmentTransaction$1.class };
		return MethodType.methodType(Object.class, parameters);
	}

	// Caches each lazily resolved call site or handle, or the error raised while resolving it.
	private static final class Linkage {
		/**
		 * One slot per lazily linked item, indices 0 to 8. A slot never changes once set.
		 */
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(9);
		final Object value;
		final LinkageError error;

		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static Linkage keep(int index, Object value, LinkageError error) {
			// compareAndSet keeps whichever Linkage is stored first. A thread that loses a race
			// gets the winner's value back from cells.get, so all callers share one result.
			cells.compareAndSet(index, null, new Linkage(value, error));
			return cells.get(index);
		}

		Object get() {
			// A cached failure is thrown again on every access instead of retrying resolution.
			if (error != null) {
				throw error;
			}
			return value;
		}

		static Object site(MethodHandle bootstrap, Object... args) {
			try {
				Object result = bootstrap.invokeWithArguments(args);
				// The bootstrap result must be a CallSite, and its target type must equal args[2],
				// the requested MethodType. A mismatch fails here at link time rather than later
				// inside invokeExact.
				if (!(result instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite) result).getTarget().type().equals(args[2])) {
					throw new WrongMethodTypeException();
				}
				return result;
			} catch (Error e) {
				throw e;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		static Object constant(MethodHandle bootstrap, Object... args) {
			try {
				if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
			} catch (Error e) {
				throw e;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		static LinkageError failure(ReflectiveOperationException e) {
			// Prefers an existing LinkageError cause. Otherwise the exception type is mapped: a
			// NoSuchMethodException with no cause becomes a NoSuchMethodError with the same
			// message, whose cause is that exception itself. Unmapped types fall back to
			// IncompatibleClassChangeError.
			if (e.getCause() instanceof LinkageError) {
				return (LinkageError) e.getCause();
			}
			LinkageError error = new IncompatibleClassChangeError(e.getMessage());
			if (e instanceof IllegalAccessException) {
				error = new IllegalAccessError(e.getMessage());
			}
			if (e instanceof NoSuchMethodException) {
				error = new NoSuchMethodError(e.getMessage());
			}
			if (e instanceof NoSuchFieldException) {
				error = new NoSuchFieldError(e.getMessage());
			}
			error.initCause(e.getCause() == null ? e : e.getCause());
			return error;
		}

		static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
			// The unchecked cast to T lets a checked Throwable escape without a throws clause. The
			// declared RuntimeException return only lets callers write throw pass(t).
			throw (T) t;
		}
	}
}
