/*
 * Creates an AudioDeviceVolumeManager from a ContextImpl, with the constructor, createService and
 * instance data each reached through a lazily linked method-handle call site. The seven Linkage
 * cells are static, so all instances share each linked site, handle or cached link error.
 * Construction first obtains __robo_data__ from the init site built by
 * InvokeDynamicSupport.bootstrapInit, then runs the constructor site. createService goes through
 * the cell-3 site, bootstrapped with a handle to the private $$robo$$ body.
 */
package android.app;

import android.media.AudioDeviceVolumeManager;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class SystemServiceRegistry$9 extends SystemServiceRegistry.CachedServiceFetcher<AudioDeviceVolumeManager>
		implements ShadowedObject {
	/**
	 * Value returned by the init site for this instance; set at construction and exposed through
	 * $$robo$getData.
	 */
	public Object __robo_data__;

	private void $$robo$$android_app_SystemServiceRegistry_9$__constructor__() {}
	/**
	 * The manager is built from the context alone, with no service lookup, so neither this body
	 * nor createService declares a checked exception.
	 */
	private final AudioDeviceVolumeManager $$robo$$android_app_SystemServiceRegistry_9$createService(ContextImpl ctx) { return new AudioDeviceVolumeManager(ctx); }
	private void __constructor__(){
	$$robo$$android_app_SystemServiceRegistry_9$__constructor__();
	}
	/**
	 * The init step must precede linkConstructor so the data field is set before the constructor
	 * site's target runs.
	 */
	SystemServiceRegistry$9 () { 
		$$robo$init();
		linkConstructor(this);
	}

	@Override
	public  AudioDeviceVolumeManager createService(ContextImpl impl){return linkCreateService(this, impl);}

	/**
	 {@inheritDoc} 
 	 */
	protected void $$robo$init() {
		
		// Later calls keep the value already stored and do not invoke the init site again.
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
	 * Cell 0 holds the constructor site once linked; a LinkageError raised while linking is stored
	 * there instead and thrown on each later construction.
	 */
	private static void linkConstructor(SystemServiceRegistry$9 target) {
		Linkage linked = Linkage.cells.get(0);
		if (linked == null) {
			try {
				linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0), null);
			}
			catch (LinkageError err) {
				linked = Linkage.keep(0, null, err);
			}
		}
		// The receiver's static type SystemServiceRegistry$9 and the void result must equal
		// constructorType, or invokeExact fails.
		try {
			((CallSite) linked.get()).getTarget().invokeExact(target);
		}
		catch (Throwable err) {
			throw Linkage.pass(err);
		}
	}

	/**
	 * Cell 1 caches the five-parameter bootstrap shared by the constructor and createService
	 * sites.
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
		Class[] argv = {MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, int.class};
		return MethodType.methodType(CallSite.class, argv);
	}

	private static MethodType constructorType() {
		Class[] argv = {SystemServiceRegistry$9.class};
		return MethodType.methodType(void.class, argv);
	}

	/**
	 * A special-invocation handle to the private constructor body, kept in cell 2 and handed to
	 * the bootstrap.
	 */
	private static MethodHandle constructorHandle() {
		Linkage linked = Linkage.cells.get(2);
		if (linked == null) {
			try {
				linked = Linkage.keep(2, MethodHandles.lookup().findSpecial(SystemServiceRegistry$9.class, "$$robo$$android_app_SystemServiceRegistry_9$__constructor__", noArgsType(), SystemServiceRegistry$9.class), null);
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

	/**
	 * Same pattern as linkConstructor using cells 3 and 4; exceptions from the body or the link
	 * step reach the caller unchanged through Linkage.pass.
	 */
	private static AudioDeviceVolumeManager linkCreateService(SystemServiceRegistry$9 target, ContextImpl ctx) {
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
			// The cast to AudioDeviceVolumeManager makes the call type match createServiceSiteType
			// exactly.
			return (AudioDeviceVolumeManager) ((CallSite) linked.get()).getTarget().invokeExact(target, ctx);
		}
		catch (Throwable err) {
			throw Linkage.pass(err);
		}
	}

	private static MethodType createServiceSiteType() {
		Class[] argv = {SystemServiceRegistry$9.class, ContextImpl.class};
		return MethodType.methodType(AudioDeviceVolumeManager.class, argv);
	}

	private static MethodHandle createServiceHandle() {
		Linkage linked = Linkage.cells.get(4);
		if (linked == null) {
			try {
				linked = Linkage.keep(4, MethodHandles.lookup().findSpecial(SystemServiceRegistry$9.class, "$$robo$$android_app_SystemServiceRegistry_9$createService", createServiceType(), SystemServiceRegistry$9.class), null);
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
		return MethodType.methodType(AudioDeviceVolumeManager.class, argv);
	}

	/**
	 * Cell 5 holds the init site; its target returns the object that $$robo$init stores in
	 * __robo_data__.
	 */
	private static Object linkInit(SystemServiceRegistry$9 target) {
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

	/**
	 * Resolved once into cell 6; unlike bootstrapHandle, it takes only lookup, name and type.
	 */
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
		Class[] argv = {SystemServiceRegistry$9.class};
		return MethodType.methodType(Object.class, argv);
	}

	// Lazily linked call sites and method handles, one cell each; a link failure is kept and rethrown
	private static final class Linkage {
		/**
		 * Size 7 covers cells 0 to 6, one per lazily linked site or handle.
		 */
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);
		final Object value;
		final LinkageError error;
		Linkage(Object value, LinkageError error) { this.value = value; this.error = error; }
		/**
		 * compareAndSet keeps the first stored entry, so a thread that loses a race returns the
		 * winner's site or error, not its own.
		 */
		static Linkage keep(int cell, Object value, LinkageError error) {
			cells.compareAndSet(cell, null, new Linkage(value, error));
			return cells.get(cell);
		}
		/**
		 * A stored link error is rethrown on every call, so a failed cell stays failed.
		 */
		Object get() {
			if (error != null) { throw error; }
			return value;
		}
		/**
		 * argv[2] is the MethodType given by the caller; a CallSite with a different target type
		 * is rejected with WrongMethodTypeException.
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
		 * For example, an IllegalAccessException becomes IllegalAccessError carrying the same
		 * message; the cause is the exception's own cause, or the exception itself if it has none.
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
