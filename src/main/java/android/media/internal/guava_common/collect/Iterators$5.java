/*
 * Filters an iterator lazily: each computeNext pulls elements from unfiltered until retainIfTrue
 * accepts one, and it returns endOfData() once the source runs out. The constructor and
 * computeNext do not run that logic directly. They route through java.lang.invoke call sites built
 * by Robolectric's InvokeDynamicSupport, and those sites target the private $$robo$$ methods. Each
 * call site, method handle or linking error is resolved on first use and cached in a Linkage cell,
 * so later calls reuse it. __robo_data__ is filled once per instance by $$robo$init.
 */
package android.media.internal.guava_common.collect;

import android.media.internal.guava_common.base.Predicate;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.annotation.CheckForNull;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class Iterators$5 extends AbstractIterator implements ShadowedObject {
	/**
	 * Per-instance data from the initializing call site. $$robo$init sets it only while it is
	 * null, and $$robo$getData hands it out.
	 */
	public Object __robo_data__;

	/**
	 * Target of the constructor call site, reached through constructorImplHandle. It has no
	 * statements, so the field assignments in the constructor are the ones that take effect.
	 */
	private void $$robo$$android_media_internal_guava_common_collect_Iterators_5$__constructor__(Iterator iterator, Predicate predicate) {
	}

	/**
	 * Filtering body reached through computeNextSite. Example: if unfiltered yields 1, 2, 3 and
	 * retainIfTrue accepts even numbers, the first call consumes 1 and returns 2. The next call
	 * consumes 3, finds the source empty and returns endOfData(). Rejected elements are consumed
	 * and not kept, and a predicate that throws ends the loop with its exception.
	 */
	@CheckForNull
	private final Object $$robo$$android_media_internal_guava_common_collect_Iterators_5$computeNext() {
		while(this.unfiltered.hasNext()) {
				Object element = this.unfiltered.next();
				if(this.retainIfTrue.apply(element)) {
					return element;
				}
		}

		return this.endOfData();
	}

	/**
	 * Set by the two-argument constructor and read by the filtering body. The no-argument
	 * constructor leaves both fields null.
	 */
	Iterator unfiltered;
	Predicate retainIfTrue;
	private void __constructor__(Iterator iterator, Predicate predicate) {
		$$robo$$android_media_internal_guava_common_collect_Iterators_5$__constructor__(iterator, predicate);
	}
	/**
	 * The fields are assigned before $$robo$init and the constructor call site run, so both are
	 * already in place when either runs.
	 */
	Iterators$5(Iterator iterator, Predicate predicate) {
		super();
		unfiltered= iterator;
		retainIfTrue= predicate;
		$$robo$init();
		constructorSite(this, iterator, predicate);
	}
	/**
	 * Delegates to the call site cached in cell 3 instead of calling the filtering body directly.
	 */
	@CheckForNull
	@Override
	protected Object computeNext() {
		return (Object) computeNextSite(this);
	}
	/**
	 * Sets only __robo_data__; unfiltered and retainIfTrue stay null.
	 */
	public Iterators$5() {
		$$robo$init();
	}
	@Override
	protected void $$robo$init() {
		// The null check keeps a second call from replacing data that is already stored.
		if(__robo_data__ == null) {
				__robo_data__ = initSite(this);
			}
	}
	@Override
	public Object $$robo$getData() {
		return __robo_data__;
	}
	/**
	 * Links once, caching the call site in cell 0, and then invokes its target. The receiver cast
	 * is needed because invokeExact requires the call's static type to equal constructorType,
	 * (Iterators$5, Iterator, Predicate)void, exactly; otherwise it throws
	 * WrongMethodTypeException. A LinkageError is cached as well, so each later construction
	 * rethrows the same error without linking again.
	 */
	private static void constructorSite(Iterators$5 receiver, Iterator iterator, Predicate predicate){
		Linkage linkage = Linkage.cells.get(0);
		if(linkage == null) {
			try{
				// Bootstrap arguments in order: lookup, method name, expected site type,
				// implementation handle and the int 0. This order matches bootstrapType.
				linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorImplHandle(), 0), null);
			} catch (LinkageError e) {
				linkage = Linkage.keep(0, null, e);
			}
		}
		try{
			((CallSite) linkage.get()).getTarget().invokeExact((Iterators$5) receiver, iterator, predicate);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}
	private static MethodHandle bootstrapHandle() {
		Linkage linkage = Linkage.cells.get(1);
		if(linkage == null) {
			try{
				// Linkage.failure turns a ReflectiveOperationException into the matching
				// LinkageError. A missing or inaccessible method is then cached like any other
				// linking failure.
				linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
			} catch (ReflectiveOperationException e) {
				linkage = Linkage.keep(1, null, Linkage.failure(e));
			} catch (LinkageError e) {
				linkage = Linkage.keep(1, null, e);
			}
		}
		return (MethodHandle) linkage.get();
	}
	private static MethodType bootstrapType() {
		return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, Integer.TYPE);
	}
	private static MethodType constructorType(){
		return MethodType.methodType(Void.TYPE, Iterators$5.class, Iterator.class, Predicate.class);
	}
	private static MethodHandle constructorImplHandle(){
		Linkage linkage = Linkage.cells.get(2);
		if(linkage == null) {
			try{
				// findSpecial binds the private body without virtual dispatch and adds the
				// receiver as the first parameter. The handle's type therefore becomes
				// (Iterators$5, Iterator, Predicate)void, the same as constructorType.
				linkage = Linkage.keep(2, MethodHandles.lookup().findSpecial(Iterators$5.class, "$$robo$$android_media_internal_guava_common_collect_Iterators_5$__constructor__", constructorImplType(), Iterators$5.class), null);
			} catch (ReflectiveOperationException e) {
				linkage = Linkage.keep(2, null, Linkage.failure(e));
			} catch (LinkageError e) {
				linkage = Linkage.keep(2, null, e);
			}
		}
		return (MethodHandle) linkage.get();
	}
	private static MethodType constructorImplType(){
		return MethodType.methodType(Void.TYPE, Iterator.class, Predicate.class);
	}

	/**
	 * Uses the same link-once pattern as constructorSite, with cells 3 and 4. The (Object) cast on
	 * the result keeps the invokeExact call type equal to objectSiteType.
	 */
	private static Object computeNextSite(Iterators$5 receiver) {
		Linkage linkage = Linkage.cells.get(3);
		if(linkage == null) {
			try{
				linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "computeNext", objectSiteType(), computeNextHandle(), 0), null);
			} catch (LinkageError e) {
				linkage= Linkage.keep(3, null, e);
			}
		}
		try{
			return (Object) ((CallSite) linkage.get()).getTarget().invokeExact((Iterators$5) receiver);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}
	private static MethodType objectSiteType() {
		return MethodType.methodType(Object.class, Iterators$5.class);
	}
	private static MethodHandle computeNextHandle() {
		Linkage linkage = Linkage.cells.get(4);
		if(linkage == null) {
			try{
				// With findSpecial, the no-argument type ()Object gains the receiver and becomes
				// (Iterators$5)Object. Linkage.site checks that type against objectSiteType.
				linkage = Linkage.keep(4, MethodHandles.lookup().findSpecial(Iterators$5.class, "$$robo$$android_media_internal_guava_common_collect_Iterators_5$computeNext", noArgObjectType(), Iterators$5.class), null);
			} catch (ReflectiveOperationException e) {
				linkage = Linkage.keep(4, null, Linkage.failure(e));
			} catch (LinkageError e) {
				linkage = Linkage.keep(4, null, e);
			}
		}
		return (MethodHandle) linkage.get();
	}
	private static MethodType noArgObjectType(){
		return MethodType.methodType(Object.class);
	}

	/**
	 * Links the initializing site in cell 5 through bootstrapInit, which takes only the lookup,
	 * name and type, with no implementation handle.
	 */
	private static Object initSite(Iterators$5 receiver) {
		Linkage linkage = Linkage.cells.get(5);
		if(linkage == null) {
			try{
				linkage = Linkage.keep(5, Linkage.site(bootstrapInitHandle(), MethodHandles.lookup(), "initializing", objectSiteType()), null);
			} catch (LinkageError e) {
				linkage= Linkage.keep(5, null, e);
			}
		}
		try{
			return (Object) ((CallSite) linkage.get()).getTarget().invokeExact((Iterators$5) receiver);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}
	private static MethodHandle bootstrapInitHandle() {
		Linkage linkage = Linkage.cells.get(6);
		if(linkage == null) {
			try{
				linkage = Linkage.keep(6, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", bootstrapInitType()), null);
			} catch (ReflectiveOperationException e) {
				linkage = Linkage.keep(6, null, Linkage.failure(e));
			} catch (LinkageError e) {
				linkage = Linkage.keep(6, null, e);
			}
		}
		return (MethodHandle) linkage.get();
	}
	private static MethodType bootstrapInitType() {
		return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
	}
	// Caches each linked call site or method handle, or the error from linking it, in its own cell.
	private static final class Linkage{
		final Object value;
		final LinkageError error;
		static final AtomicReferenceArray<Linkage> cells;
		static {
			// Holds one cell for each index from 0 to 6 used by the outer class; an index of 7 or
			// more would throw IndexOutOfBoundsException.
			cells=new AtomicReferenceArray<Linkage>(7);

		}
		Linkage(Object value, LinkageError linkageError){
			this.value=value;
			error=linkageError;
		}
		static Linkage keep(int index, Object value, LinkageError linkageError){
			// compareAndSet stores only into an empty cell. If two threads link at once, the first
			// result wins and both get the stored entry back. An entry holding an error is never
			// replaced.
			cells.compareAndSet(index, null, new Linkage(value, linkageError));
			return cells.get(index);
		}
		/**
		 * Rethrows the cached error on every use instead of returning a null value.
		 */
		Object get(){
			if(error != null) {
				throw error;
			}
			return value;
		}

		/**
		 * args[2] must be the expected MethodType, and a site whose target type differs from it is
		 * rejected. The ClassCastException and WrongMethodTypeException thrown here are not
		 * Errors, so the second catch wraps them in a BootstrapMethodError. Errors from the
		 * bootstrap itself pass through unchanged.
		 */
		static Object site(MethodHandle bootstrap, Object... args) {
			try {
				Object result = bootstrap.invokeWithArguments(args);
				if(!(result instanceof CallSite)) {
					throw new ClassCastException();
				}
				if(!((CallSite) result).getTarget().type().equals(args[2])) {
					throw new WrongMethodTypeException();
				}
				return result;
			}catch(Error err) {
				throw err;
			}catch(Throwable throwable) {
				throw new BootstrapMethodError(throwable);
			}
		}

		static Object constant(MethodHandle bootstrap, Object... args) {
			try {
				if(bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
			}catch(Error err) {
				throw err;
			}catch(Throwable throwable) {
				throw new BootstrapMethodError(throwable);
			}
		}

		/**
		 * A LinkageError cause is returned as it is. Otherwise the error type follows the
		 * exception type, with IncompatibleClassChangeError as the fallback. Example: a
		 * NoSuchMethodException with no cause becomes a NoSuchMethodError that carries its message
		 * and has the exception itself as its cause.
		 */
		static LinkageError failure(ReflectiveOperationException e) {
			if (e.getCause() instanceof LinkageError) {
				return (LinkageError) e.getCause();
			}

			LinkageError res = new IncompatibleClassChangeError(e.getMessage());

			if(e instanceof IllegalAccessException) {
				res = new IllegalAccessError(e.getMessage());
			}
			if(e instanceof NoSuchMethodException) {
				res = new NoSuchMethodError(e.getMessage());
			}
			if(e instanceof NoSuchFieldException) {
				res = new NoSuchFieldError(e.getMessage());
			}
			res.initCause(e.getCause() == null ? e : e.getCause());
			return res;
		}
		// Rethrows any throwable without declaring it as checked.
		static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T{
			// The cast to T is erased, so the original throwable is thrown unchanged. The
			// RuntimeException return type only lets callers write throw Linkage.pass(...), and
			// the method never returns.
			throw (T) throwable;
		}

	}
}
