/*
 * Maps each element of a backing iterator through function: transform returns function.apply of
 * the element it is given, and the backing iterator goes to the TransformedIterator superclass.
 * The constructor and transform reach their private $$robo$$ bodies through java.lang.invoke call
 * sites built by Robolectric's InvokeDynamicSupport. These sites are linked on first use and
 * cached, together with any linking error, in seven Linkage cells. During construction,
 * __robo_data__ is filled once per instance by $$robo$init.
 */
package android.media.internal.guava_common.collect;

import android.media.internal.guava_common.base.Function;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class Iterators$6 extends TransformedIterator implements ShadowedObject {
	/**
	 * Set by $$robo$init only while it is null, and returned by $$robo$getData.
	 */
	public Object __robo_data__;

	/**
	 * Target of the constructor call site, with no statements. The function field is set by the
	 * constructor itself.
	 */
	private void $$robo$$android_media_internal_guava_common_collect_Iterators_6$__constructor__(Iterator backingIterator, Function function) {
	}

	/**
	 * Body reached through transformSite. If function is null, this line throws
	 * NullPointerException. Any exception from function.apply propagates unchanged through the
	 * call site and Linkage.pass.
	 */
	@ParametricNullness
	private final Object $$robo$$android_media_internal_guava_common_collect_Iterators_6$transform(@ParametricNullness Object from) {
		return this.function.apply(from);
	}

	Function function;
	private void __constructor__(Iterator iterator, Function function) {
		$$robo$$android_media_internal_guava_common_collect_Iterators_6$__constructor__(iterator, function);
	}
	/**
	 * super(iterator) runs first. function is set next, before $$robo$init and the constructor
	 * call site run. There is no no-argument constructor, so every instance gets function from
	 * this argument.
	 */
	Iterators$6(Iterator iterator, Function function) {
		super(iterator);
		this.function= function;
		$$robo$init();
		constructorSite(this, iterator, function);
	}
	@ParametricNullness
	@Override
	Object transform(Object from) {
		return (Object) transformSite(this, from);
	}
	protected void $$robo$init() {
		if(__robo_data__ == null) {
				__robo_data__ = initSite(this);
			}
	}
	@Override
	public Object $$robo$getData() {
		return __robo_data__;
	}
	/**
	 * Links once into cell 0 and then invokes the target. The receiver cast and argument types
	 * must equal constructorType, (Iterators$6, Iterator, Function)void, exactly, or invokeExact
	 * fails. A cached linking error is rethrown on every later construction.
	 */
	private static void constructorSite(Iterators$6 receiver, Iterator iterator, Function function){
		Linkage linkage = Linkage.cells.get(0);
		if(linkage == null) {
			try{
				// Arguments in the order bootstrapType expects: lookup, name, site type,
				// implementation handle and 0.
				linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorImplHandle(), 0), null);
			} catch (LinkageError e) {
				linkage = Linkage.keep(0, null, e);
			}
		}
		try{
			((CallSite) linkage.get()).getTarget().invokeExact((Iterators$6) receiver, iterator, function);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}
	private static MethodHandle bootstrapHandle() {
		Linkage linkage = Linkage.cells.get(1);
		if(linkage == null) {
			try{
				// A missing or inaccessible bootstrap method is turned into a LinkageError and
				// cached, so it is not looked up again.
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
		return MethodType.methodType(Void.TYPE, Iterators$6.class, Iterator.class, Function.class);
	}
	private static MethodHandle constructorImplHandle(){
		Linkage linkage = Linkage.cells.get(2);
		if(linkage == null) {
			try{
				// findSpecial adds the receiver to (Iterator, Function)void, which gives
				// constructorType, and it calls the private body without virtual dispatch.
				linkage = Linkage.keep(2, MethodHandles.lookup().findSpecial(Iterators$6.class, "$$robo$$android_media_internal_guava_common_collect_Iterators_6$__constructor__", constructorImplType(), Iterators$6.class), null);
			} catch (ReflectiveOperationException e) {
				linkage = Linkage.keep(2, null, Linkage.failure(e));
			} catch (LinkageError e) {
				linkage = Linkage.keep(2, null, e);
			}
		}
		return (MethodHandle) linkage.get();
	}
	private static MethodType constructorImplType(){
		return MethodType.methodType(Void.TYPE, Iterator.class, Function.class);
	}

	/**
	 * Cells 3 and 4 hold the transform site and its handle. The (Object) result cast and the
	 * (Iterators$6, Object) argument types make the call match transformSiteType exactly.
	 */
	private static Object transformSite(Iterators$6 receiver, Object from) {
		Linkage linkage = Linkage.cells.get(3);
		if(linkage == null) {
			try{
				linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "transform", transformSiteType(), transformHandle(), 0), null);
			} catch (LinkageError e) {
				linkage= Linkage.keep(3, null, e);
			}
		}
		try{
			return (Object) ((CallSite) linkage.get()).getTarget().invokeExact((Iterators$6) receiver, from);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}
	private static MethodType transformSiteType() {
		return MethodType.methodType(Object.class, Iterators$6.class, Object.class);
	}
	private static MethodHandle transformHandle() {
		Linkage linkage = Linkage.cells.get(4);
		if(linkage == null) {
			try{
				// findSpecial turns (Object)Object into (Iterators$6, Object)Object, which
				// Linkage.site compares with transformSiteType.
				linkage = Linkage.keep(4, MethodHandles.lookup().findSpecial(Iterators$6.class, "$$robo$$android_media_internal_guava_common_collect_Iterators_6$transform", transformImplType(), Iterators$6.class), null);
			} catch (ReflectiveOperationException e) {
				linkage = Linkage.keep(4, null, Linkage.failure(e));
			} catch (LinkageError e) {
				linkage = Linkage.keep(4, null, e);
			}
		}
		return (MethodHandle) linkage.get();
	}
	private static MethodType transformImplType(){
		return MethodType.methodType(Object.class, Object.class);
	}

	/**
	 * Links the initializing site in cell 5 through bootstrapInit with just the lookup, name and
	 * type. The call returns the data object stored in __robo_data__.
	 */
	private static Object initSite(Iterators$6 receiver) {
		Linkage linkage = Linkage.cells.get(5);
		if(linkage == null) {
			try{
				linkage = Linkage.keep(5, Linkage.site(bootstrapInitHandle(), MethodHandles.lookup(), "initializing", initSiteType()), null);
			} catch (LinkageError e) {
				linkage= Linkage.keep(5, null, e);
			}
		}
		try{
			return (Object) ((CallSite) linkage.get()).getTarget().invokeExact((Iterators$6) receiver);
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
	/**
	 * Passed as args[2], so Linkage.site checks the initializing target against receiver-in,
	 * Object-out.
	 */
	private static MethodType initSiteType() {
		return MethodType.methodType(Object.class, Iterators$6.class);
	}
	// Caches each linked call site or method handle, or the error from linking it, in its own cell.
	private static final class Linkage{
		final Object value;
		final LinkageError error;
		static final AtomicReferenceArray<Linkage> cells;
		static {
			// Holds seven cells, which cover indexes 0 to 6 used above; any other index throws
			// IndexOutOfBoundsException.
			cells=new AtomicReferenceArray<Linkage>(7);

		}
		Linkage(Object value, LinkageError linkageError){
			this.value=value;
			error=linkageError;
		}
		static Linkage keep(int index, Object value, LinkageError linkageError){
			// Only the first entry stored in a cell is kept, even under races, and the caller
			// always gets that stored entry back. A cached error therefore sticks for the life of
			// the class.
			cells.compareAndSet(index, null, new Linkage(value, linkageError));
			return cells.get(index);
		}
		Object get(){
			if(error != null) {
				throw error;
			}
			return value;
		}

		/**
		 * A non-CallSite result or a target whose type differs from args[2] leads to an exception,
		 * and the catch below wraps it in a BootstrapMethodError. Errors raised by the bootstrap
		 * pass through as they are.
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
		 * At most one of the three instanceof checks can match, because those exception types are
		 * separate. Example: an IllegalAccessException with no cause becomes an IllegalAccessError
		 * with the same message and the exception as its cause. Any other subtype gets
		 * IncompatibleClassChangeError.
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
			throw (T) throwable;
		}

	}
}
