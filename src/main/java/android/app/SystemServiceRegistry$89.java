/*
 * Supplies an OverlayManager for a ContextImpl by wrapping the binder registered as "overlay".
 * Both construction and createService go through method-handle call sites, which are built by the
 * bootstraps in Robolectric's InvokeDynamicSupport. Each entry point links its site on first use
 * and stores it in one of seven static Linkage cells, shared by every instance. It then invokes
 * the site's target, passing the private $$robo$$ method as the handle given to the bootstrap. The
 * constructor fills __robo_data__ through the init site before it runs the constructor site.
 */
package android.app;

import android.compat.Compatibility;
import android.content.om.IOverlayManager;
import android.content.om.OverlayManager;
import android.os.IBinder;
import android.os.ServiceManager;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class SystemServiceRegistry$89 extends SystemServiceRegistry.CachedServiceFetcher<OverlayManager>
		implements ShadowedObject {
	/**
	 * Per-instance value produced by the init call site; written by $$robo$init and returned by
	 * $$robo$getData.
	 */
	public Object __robo_data__;

	private void $$robo$$android_app_SystemServiceRegistry_89$__constructor__() {}
	/**
	 * Body that the createService handle in cell 4 points to; a ServiceNotFoundException thrown
	 * here reaches the caller of createService unwrapped, because Linkage.pass rethrows it as it
	 * is.
	 */
	private final OverlayManager $$robo$$android_app_SystemServiceRegistry_89$createService(ContextImpl ctx) throws ServiceManager.ServiceNotFoundException {
		// With the compat change enabled a missing service gives null instead of an exception
		IBinder b = Compatibility.isChangeEnabled(205919743L) ? ServiceManager.getService("overlay") : ServiceManager.getServiceOrThrow("overlay");
            return new OverlayManager(ctx, IOverlayManager.Stub.asInterface(b));}
	private void __constructor__(){
	$$robo$$android_app_SystemServiceRegistry_89$__constructor__();
	}
	/**
	 * $$robo$init runs first so __robo_data__ is already set when the linked constructor site runs
	 * for this instance.
	 */
	SystemServiceRegistry$89 () { 
		$$robo$init();
		linkConstructor(this);
	}

	/**
	 * The checked ServiceNotFoundException stays declared because linkCreateService rethrows
	 * whatever the body throws without wrapping it.
	 */
	@Override
	public  OverlayManager createService(ContextImpl impl)throws ServiceManager.ServiceNotFoundException{return linkCreateService(this, impl);}

	/**
	 {@inheritDoc} 
 	 */
	protected void $$robo$init() {
		
		// The null check makes a second call keep the existing value instead of linking and
		// calling the init site again.
		if (__robo_data__ == null) {
			__robo_data__ = linkInit(this);
		}
	}

	/**
	 {@inheritDoc} 
 	 */
	@Override
	public Object $$robo$getData() {
		return __robo_data__;
	}

	/**
	 * Links the constructor site in cell 0 on the first call only; if linking failed, the stored
	 * error is rethrown by linked.get() on every later call and linking is not retried.
	 */
	private static void linkConstructor(SystemServiceRegistry$89 target) {
		Linkage linked = Linkage.cells.get(0);
		if (linked == null) {
			try {
				// After the lookup come the name, the (SystemServiceRegistry$89)void type that
				// Linkage.site checks against the site's target type, and the handle to the
				// private constructor body.
				linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0), null);
			}
			catch (LinkageError err) {
				linked = Linkage.keep(0, null, err);
			}
		}
		// invokeExact needs the static call type to match exactly: target is typed
		// SystemServiceRegistry$89 and nothing is returned, as constructorType declares.
		try {
			((CallSite) linked.get()).getTarget().invokeExact(target);
		}
		catch (Throwable err) {
			// pass rethrows any Throwable unchanged, checked or not; the throw here only lets the
			// method end without a return value.
			throw Linkage.pass(err);
		}
	}

	/**
	 * Resolves InvokeDynamicSupport.bootstrap once into cell 1; a ReflectiveOperationException is
	 * turned into a LinkageError by Linkage.failure, so it is cached and rethrown like any other
	 * link error.
	 */
	private static MethodHandle bootstrapHandle() {
		Linkage linked = Linkage.cells.get(1);
		if (linked == null) {
			try {
				linked = Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
			}
			catch (ReflectiveOperationException err) {
				linked = Linkage.keep(1, null, Linkage.failure(err));
			}
			catch (LinkageError err) {
				linked = Linkage.keep(1, null, err);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType bootstrapType() {
		// Matches the five arguments given to Linkage.site after the bootstrap handle, with a
		// CallSite result.
		Class[] argv = {MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, int.class};
		return MethodType.methodType(CallSite.class, argv);
	}

	private static MethodType constructorType() {
		Class[] argv = {SystemServiceRegistry$89.class};
		return MethodType.methodType(void.class, argv);
	}

	/**
	 * findSpecial with this class as the special caller yields a handle to the private constructor
	 * body without virtual dispatch; cached in cell 2.
	 */
	private static MethodHandle constructorHandle() {
		Linkage linked = Linkage.cells.get(2);
		if (linked == null) {
			try {
				linked = Linkage.keep(2, MethodHandles.lookup().findSpecial(SystemServiceRegistry$89.class, "$$robo$$android_app_SystemServiceRegistry_89$__constructor__", noArgsType(), SystemServiceRegistry$89.class), null);
			}
			catch (ReflectiveOperationException err) {
				linked = Linkage.keep(2, null, Linkage.failure(err));
			}
			catch (LinkageError err) {
				linked = Linkage.keep(2, null, err);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType noArgsType() {
		Class[] argv = {};
		return MethodType.methodType(void.class, argv);
	}

	private static OverlayManager linkCreateService(SystemServiceRegistry$89 target, ContextImpl ctx) {
		Linkage linked = Linkage.cells.get(3);
		if (linked == null) {
			try {
				linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "createService", createServiceSiteType(), createServiceHandle(), 0), null);
			}
			catch (LinkageError err) {
				linked = Linkage.keep(3, null, err);
			}
		}
		try {
			// The OverlayManager cast makes the call type (SystemServiceRegistry$89,
			// ContextImpl)OverlayManager, equal to createServiceSiteType, as invokeExact requires.
			return (OverlayManager) ((CallSite) linked.get()).getTarget().invokeExact(target, ctx);
		}
		catch (Throwable err) {
			throw Linkage.pass(err);
		}
	}

	/**
	 * Has the receiver as an extra first parameter, unlike createServiceType, because the site's
	 * target takes the instance explicitly.
	 */
	private static MethodType createServiceSiteType() {
		Class[] argv = {SystemServiceRegistry$89.class, ContextImpl.class};
		return MethodType.methodType(OverlayManager.class, argv);
	}

	private static MethodHandle createServiceHandle() {
		Linkage linked = Linkage.cells.get(4);
		if (linked == null) {
			try {
				linked = Linkage.keep(4, MethodHandles.lookup().findSpecial(SystemServiceRegistry$89.class, "$$robo$$android_app_SystemServiceRegistry_89$createService", createServiceType(), SystemServiceRegistry$89.class), null);
			}
			catch (ReflectiveOperationException err) {
				linked = Linkage.keep(4, null, Linkage.failure(err));
			}
			catch (LinkageError err) {
				linked = Linkage.keep(4, null, err);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType createServiceType() {
		Class[] argv = {ContextImpl.class};
		return MethodType.methodType(OverlayManager.class, argv);
	}

	/**
	 * Links the init site in cell 5 with the three-argument bootstrapInit and returns whatever its
	 * target yields for this instance.
	 */
	private static Object linkInit(SystemServiceRegistry$89 target) {
		Linkage linked = Linkage.cells.get(5);
		if (linked == null) {
			try {
				linked = Linkage.keep(5, Linkage.site(initBootstrapHandle(), MethodHandles.lookup(), "initializing", initType()), null);
			}
			catch (LinkageError err) {
				linked = Linkage.keep(5, null, err);
			}
		}
		try {
			return (Object) ((CallSite) linked.get()).getTarget().invokeExact(target);
		}
		catch (Throwable err) {
			throw Linkage.pass(err);
		}
	}

	private static MethodHandle initBootstrapHandle() {
		Linkage linked = Linkage.cells.get(6);
		if (linked == null) {
			try {
				linked = Linkage.keep(6, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", initBootstrapType()), null);
			}
			catch (ReflectiveOperationException err) {
				linked = Linkage.keep(6, null, Linkage.failure(err));
			}
			catch (LinkageError err) {
				linked = Linkage.keep(6, null, err);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType initBootstrapType() {
		Class[] argv = {MethodHandles.Lookup.class, String.class, MethodType.class};
		return MethodType.methodType(CallSite.class, argv);
	}

	private static MethodType initType() {
		Class[] argv = {SystemServiceRegistry$89.class};
		return MethodType.methodType(Object.class, argv);
	}

	// Lazily linked call sites and method handles, one cell each; a link failure is kept and rethrown
	private static final class Linkage {
		/**
		 * Cells: 0 constructor site, 1 bootstrap handle, 2 constructor handle, 3 createService
		 * site, 4 createService handle, 5 init site, 6 init bootstrap handle.
		 */
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);
		final Object value;
		final LinkageError error;
		Linkage(Object value, LinkageError error) { this.value = value; this.error = error; }
		/**
		 * First writer wins: if two threads link the same cell at once, both build an entry, but
		 * compareAndSet stores only the first and both return the stored one, so every caller sees
		 * one site or one error.
		 */
		static Linkage keep(int cell, Object value, LinkageError error) {
			cells.compareAndSet(cell, null, new Linkage(value, error));
			return cells.get(cell);
		}
		Object get() {
			if (error != null) { throw error; }
			return value;
		}
		/**
		 * Calls the bootstrap with argv and accepts the result only if it is a CallSite whose
		 * target type equals argv[2], the expected MethodType; Errors pass through, and any other
		 * Throwable is wrapped in BootstrapMethodError.
		 */
		static Object site(MethodHandle bootstrap, Object... argv) {
			try {
				Object made = bootstrap.invokeWithArguments(argv);
				if (!(made instanceof CallSite)) { throw new ClassCastException(); }
				if (!((CallSite) made).getTarget().type().equals(argv[2])) { throw new WrongMethodTypeException(); }
				return made;
			}
			catch (Error err) { throw err; }
			catch (Throwable err) { throw new BootstrapMethodError(err); }
		}
		static Object constant(MethodHandle bootstrap, Object... argv) {
			try {
				if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) argv[2]).invoke(bootstrap.invokeWithArguments(argv));
			}
			catch (Error err) { throw err; }
			catch (Throwable err) { throw new BootstrapMethodError(err); }
		}
		/**
		 * Maps a reflective failure to the matching LinkageError; for example,
		 * NoSuchMethodException becomes NoSuchMethodError with that exception as cause. A
		 * LinkageError cause is returned as it is, and other types fall back to
		 * IncompatibleClassChangeError.
		 */
		static LinkageError failure(ReflectiveOperationException err) {
			if (err.getCause() instanceof LinkageError) { return (LinkageError) err.getCause(); }
			LinkageError thrown = new IncompatibleClassChangeError(err.getMessage());
			if (err instanceof IllegalAccessException) { thrown = new IllegalAccessError(err.getMessage()); }
			if (err instanceof NoSuchMethodException) { thrown = new NoSuchMethodError(err.getMessage()); }
			if (err instanceof NoSuchFieldException) { thrown = new NoSuchFieldError(err.getMessage()); }
			thrown.initCause(err.getCause() == null ? err : err.getCause());
			return thrown;
		}
		@SuppressWarnings("unchecked")
		static <T extends Throwable> RuntimeException pass(Throwable err) throws T { throw (T) err; }
	}
}
