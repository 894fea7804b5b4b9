/*
 * Carries four pieces of context about a subscriber failure: an event bus, the event, the
 * subscriber object and its reflective Method. Getters read them back. The public constructor and
 * getters do no work themselves. Each calls a static invoke helper that links a CallSite through
 * Robolectric's InvokeDynamicSupport bootstrap, with a direct handle to the matching private
 * $$robo$$ body as the default target, and then invokes whatever target that site holds. Linked
 * handles and call sites, or the LinkageError from a failed link, are cached per class in the
 * Linkage cell array, so each link is attempted once and a failure is rethrown on later calls.
 */
package android.media.internal.guava_common.eventbus;

import android.media.internal.guava_common.base.Preconditions;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

@ElementTypesAreNonnullByDefault
public class SubscriberExceptionContext implements ShadowedObject
{
	/**
	 * Only the private four-argument body assigns these fields; an instance made with the
	 * no-argument constructor keeps all four null, so the default getter bodies return null.
	 */
	private EventBus eventBus;
	private Object event;
	private Object subscriber;
	private Method subscriberMethod;

	/**
	 * Checks and stores the arguments in parameter order, so a null argument stops the body with
	 * earlier fields already assigned and later ones left unset.
	 */
	private void $$robo$$android_media_internal_guava_common_eventbus_SubscriberExceptionContext$__constructor__(final EventBus eventBus, final Object event, final Object subscriber, final Method subscriberMethod) {
                this.eventBus = Preconditions.checkNotNull(eventBus);
                this.event = Preconditions.checkNotNull(event);
                this.subscriber = Preconditions.checkNotNull(subscriber);
                this.subscriberMethod = Preconditions.checkNotNull(subscriberMethod);
            }

	private final EventBus $$robo$$android_media_internal_guava_common_eventbus_SubscriberExceptionContext$getEventBus() {
                return eventBus;
            }

	private final Object $$robo$$android_media_internal_guava_common_eventbus_SubscriberExceptionContext$getEvent() {
                return event;
            }

	private final Object $$robo$$android_media_internal_guava_common_eventbus_SubscriberExceptionContext$getSubscriber() {
                return subscriber;
            }

	private final Method $$robo$$android_media_internal_guava_common_eventbus_SubscriberExceptionContext$getSubscriberMethod() {
                return subscriberMethod;
            }

	/**
	 * Per-instance data produced by the initializing call site; $$robo$init fills it once and
	 * $$robo$getData exposes it.
	 */
	public Object __robo_data__;

	private void __constructor__(final EventBus eventBus, final Object event, final Object subscriber, final Method subscriberMethod) {
				$$robo$$android_media_internal_guava_common_eventbus_SubscriberExceptionContext$__constructor__(eventBus, event, subscriber, subscriberMethod);
			}

	/**
	 * Fills the data slot first, then runs the four-argument body through the call site in cell 0,
	 * so the body sees an instance whose data is already set.
	 */
	SubscriberExceptionContext(EventBus eventBus, Object event, Object subscriber, Method subscriberMethod) {
		$$robo$init();
		invokeConstructor(this, eventBus, event, subscriber, subscriberMethod);

	}

	/**
	 * Like the three getters below, delegates to a static helper and returns whatever the linked
	 * call site's target returns, by default the stored field.
	 */
	public EventBus getEventBus() {

				return invokeGetEventBus(this);
			}

	public Object getEvent() {

				return invokeGetEvent(this);
			}

	public Object getSubscriber() {

				return invokeGetSubscriber(this);
			}

	public Method getSubscriberMethod() {

				return invokeGetSubscriberMethod(this);
			}

	/**
	 * Sets only the data slot; the four context fields stay null.
	 */
	public SubscriberExceptionContext() {
		$$robo$init();
	}

		  /**
		   * The null check keeps a second call from replacing data already stored for this
		   * instance.
		   */
		  protected void $$robo$init() {
		    if (__robo_data__ == null) {
			__robo_data__ = invokeInitializing(this);
		    }
		  }

		  @Override
		  public Object $$robo$getData() {
		    return __robo_data__;
		  }

	/**
	 * The site type includes the receiver as its first parameter, which is also the shape
	 * findSpecial gives the handle in cell 2, so makeCallSite's type check can pass.
	 */
	private static void invokeConstructor(final SubscriberExceptionContext target, final EventBus eventBus, final Object event, final Object subscriber, final Method subscriberMethod) {
		Linkage cs = Linkage.linkages.get(0);
		if (cs == null) {
			try {
				// Linking also fills cells 1 and 2 through bootstrapHandle and constructorHandle;
				// the trailing 0 is the bootstrap's int argument.
				cs = Linkage.keep(0, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0), null);
			} catch (final LinkageError e) {
				cs = Linkage.keep(0, null, e);
			}
		}
		// invokeExact requires the call's static types to match the target type exactly, here
		// (SubscriberExceptionContext, EventBus, Object, Object, Method)void; a cached
		// LinkageError thrown by get() inside this try passes through rethrow unchanged.
		try {
			((CallSite) cs.get()).getTarget().invokeExact(target, eventBus, event, subscriber, subscriberMethod);
		} catch (final Throwable t) {
			// rethrow hands back the same Throwable, so checked exceptions from the target
			// propagate unwrapped; the throw keyword only satisfies Java's flow rules.
			throw Linkage.rethrow(t);
		}
	}

	/**
	 * Resolves the static bootstrap(Lookup, String, MethodType, MethodHandle, int) method once
	 * into cell 1 and shares it among the four sites linked with a default target.
	 */
	private static MethodHandle bootstrapHandle() {
		Linkage cs = Linkage.linkages.get(1);
		if (cs == null) {
			try {
				cs = Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
			} catch (final ReflectiveOperationException e) {
				cs = Linkage.keep(1, null, Linkage.toLinkageError(e));
			} catch (final LinkageError e) {
				cs = Linkage.keep(1, null, e);
			}
		}
		return (MethodHandle) cs.get();
	}

	private static MethodType bootstrapType() {
		return MethodType.methodType(CallSite.class, new Class<?>[] {
			MethodHandles.Lookup.class,
			String.class,
			MethodType.class,
			MethodHandle.class,
			int.class
		});
	}

	private static MethodType constructorType() {
		return MethodType.methodType(void.class, new Class[] { SubscriberExceptionContext.class, EventBus.class, Object.class, Object.class, Method.class });
	}

	/**
	 * findSpecial with this class as special caller binds the private body without virtual
	 * dispatch and prepends the receiver, turning constructorImplType's four parameters into the
	 * five of constructorType.
	 */
	private static MethodHandle constructorHandle() {
		Linkage cs = Linkage.linkages.get(2);
		if (cs == null) {
			try {
				cs = Linkage.keep(2, MethodHandles.lookup().findSpecial(SubscriberExceptionContext.class, "$$robo$$android_media_internal_guava_common_eventbus_SubscriberExceptionContext$__constructor__", constructorImplType(), SubscriberExceptionContext.class), null);
			} catch (final ReflectiveOperationException e) {
				cs = Linkage.keep(2, null, Linkage.toLinkageError(e));
			} catch (final LinkageError e) {
				cs = Linkage.keep(2, null, e);
			}
		}
		return ((MethodHandle) cs.get());

	}

	private static MethodType constructorImplType() {
		return MethodType.methodType(void.class, new Class[] { EventBus.class, Object.class, Object.class, Method.class });
	}

	private static EventBus invokeGetEventBus(final SubscriberExceptionContext target) {
		Linkage cs = Linkage.linkages.get(3);
		if (cs == null) {
			try {
				cs = Linkage.keep(3, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "getEventBus", getEventBusSiteType(), getEventBusHandle(), 0), null);
			} catch (final LinkageError e) {
				cs = Linkage.keep(3, null, e);
			}
		}
		try {
			// The cast to EventBus makes the call's return type match the site type exactly, as
			// invokeExact requires.
			return ((EventBus) ((CallSite) cs.get()).getTarget().invokeExact(target));
		} catch (final Throwable t) {
			throw Linkage.rethrow(t);
		}
	}

	/**
	 * Receiver-only site type that makeCallSite compares against the linked target's type.
	 */
	private static MethodType getEventBusSiteType() {
		return MethodType.methodType(EventBus.class, new Class[] { SubscriberExceptionContext.class });
	}

	private static MethodHandle getEventBusHandle() {
		Linkage cs = Linkage.linkages.get(4);
		if (cs == null) {
			try {
				cs = Linkage.keep(4, MethodHandles.lookup().findSpecial(SubscriberExceptionContext.class, "$$robo$$android_media_internal_guava_common_eventbus_SubscriberExceptionContext$getEventBus", getEventBusType(), SubscriberExceptionContext.class), null);
			} catch (final ReflectiveOperationException e) {
				cs = Linkage.keep(4, null, Linkage.toLinkageError(e));
			} catch (final LinkageError e) {
				cs = Linkage.keep(4, null, e);
			}
		}
		return ((MethodHandle) cs.get());

	}

	private static MethodType getEventBusType() {
		return MethodType.methodType(EventBus.class, new Class[] { });
	}

	private static Object invokeGetEvent(final SubscriberExceptionContext target) {
		Linkage cs = Linkage.linkages.get(5);
		if (cs == null) {
			try {
				// Cells 5 and 6 serve getEvent; objectSiteType is shared with getSubscriber and
				// the initializing site because all three take only the receiver and return
				// Object.
				cs = Linkage.keep(5, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "getEvent", objectSiteType(), getEventHandle(), 0), null);
			} catch (final LinkageError e) {
				cs = Linkage.keep(5, null, e);
			}
		}
		try {
			return ((Object) ((CallSite) cs.get()).getTarget().invokeExact(target));
		} catch (final Throwable t) {
			throw Linkage.rethrow(t);
		}
	}

	private static MethodType objectSiteType() {
		return MethodType.methodType(Object.class, new Class[] { SubscriberExceptionContext.class });
	}

	private static MethodHandle getEventHandle() {
		Linkage cs = Linkage.linkages.get(6);
		if (cs == null) {
			try {
				cs = Linkage.keep(6, MethodHandles.lookup().findSpecial(SubscriberExceptionContext.class, "$$robo$$android_media_internal_guava_common_eventbus_SubscriberExceptionContext$getEvent", noArgObjectType(), SubscriberExceptionContext.class), null);
			} catch (final ReflectiveOperationException e) {
				cs = Linkage.keep(6, null, Linkage.toLinkageError(e));
			} catch (final LinkageError e) {
				cs = Linkage.keep(6, null, e);
			}
		}
		return ((MethodHandle) cs.get());

	}

	private static MethodType noArgObjectType() {
		return MethodType.methodType(Object.class, new Class[] { });
	}

	/**
	 * Same scheme on cells 7 and 8, reusing objectSiteType and noArgObjectType.
	 */
	private static Object invokeGetSubscriber(final SubscriberExceptionContext target) {
		Linkage cs = Linkage.linkages.get(7);
		if (cs == null) {
			try {
				cs = Linkage.keep(7, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "getSubscriber", objectSiteType(), getSubscriberHandle(), 0), null);
			} catch (final LinkageError e) {
				cs = Linkage.keep(7, null, e);
			}
		}
		try {
			return ((Object) ((CallSite) cs.get()).getTarget().invokeExact(target));
		} catch (final Throwable t) {
			throw Linkage.rethrow(t);
		}
	}

	private static MethodHandle getSubscriberHandle() {
		Linkage cs = Linkage.linkages.get(8);
		if (cs == null) {
			try {
				cs = Linkage.keep(8, MethodHandles.lookup().findSpecial(SubscriberExceptionContext.class, "$$robo$$android_media_internal_guava_common_eventbus_SubscriberExceptionContext$getSubscriber", noArgObjectType(), SubscriberExceptionContext.class), null);
			} catch (final ReflectiveOperationException e) {
				cs = Linkage.keep(8, null, Linkage.toLinkageError(e));
			} catch (final LinkageError e) {
				cs = Linkage.keep(8, null, e);
			}
		}
		return ((MethodHandle) cs.get());

	}

	/**
	 * Same scheme on cells 9 and 10, with Method as the return type in both the site and the
	 * handle types.
	 */
	private static Method invokeGetSubscriberMethod(final SubscriberExceptionContext target) {
		Linkage cs = Linkage.linkages.get(9);
		if (cs == null) {
			try {
				cs = Linkage.keep(9, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "getSubscriberMethod", methodSiteType(), getSubscriberMethodHandle(), 0), null);
			} catch (final LinkageError e) {
				cs = Linkage.keep(9, null, e);
			}
		}
		try {
			return ((Method) ((CallSite) cs.get()).getTarget().invokeExact(target));
		} catch (final Throwable t) {
			throw Linkage.rethrow(t);
		}
	}

	private static MethodType methodSiteType() {
		return MethodType.methodType(Method.class, new Class[] { SubscriberExceptionContext.class });
	}

	private static MethodHandle getSubscriberMethodHandle() {
		Linkage cs = Linkage.linkages.get(10);
		if (cs == null) {
			try {
				cs = Linkage.keep(10, MethodHandles.lookup().findSpecial(SubscriberExceptionContext.class, "$$robo$$android_media_internal_guava_common_eventbus_SubscriberExceptionContext$getSubscriberMethod", noArgMethodType(), SubscriberExceptionContext.class), null);
			} catch (final ReflectiveOperationException e) {
				cs = Linkage.keep(10, null, Linkage.toLinkageError(e));
			} catch (final LinkageError e) {
				cs = Linkage.keep(10, null, e);
			}
		}
		return ((MethodHandle) cs.get());

	}

	private static MethodType noArgMethodType() {
		return MethodType.methodType(Method.class, new Class[] { });
	}

	/**
	 * Produces the value stored in __robo_data__; cell 11 holds its site.
	 */
	private static Object invokeInitializing(final SubscriberExceptionContext target) {
		Linkage cs = Linkage.linkages.get(11);
		if (cs == null) {
			try {
				// Unlike the other sites, no default target and no int argument are passed,
				// matching the three-parameter bootstrapInit type; makeCallSite still requires a
				// target typed (SubscriberExceptionContext)Object.
				cs = Linkage.keep(11, Linkage.makeCallSite(bootstrapInitHandle(), MethodHandles.lookup(), "initializing", objectSiteType()), null);
			} catch (final LinkageError e) {
				cs = Linkage.keep(11, null, e);
			}
		}
		try {
			return ((Object) ((CallSite) cs.get()).getTarget().invokeExact(target));
		} catch (final Throwable t) {
			throw Linkage.rethrow(t);
		}
	}

	private static MethodHandle bootstrapInitHandle() {
		Linkage cs = Linkage.linkages.get(12);
		if (cs == null) {
			try {
				cs = Linkage.keep(12, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", bootstrapInitType()), null);
			} catch (final ReflectiveOperationException e) {
				cs = Linkage.keep(12, null, Linkage.toLinkageError(e));
			} catch (final LinkageError e) {
				cs = Linkage.keep(12, null, e);
			}
		}
		return ((MethodHandle) cs.get());
	}

	private static MethodType bootstrapInitType() {
		return MethodType.methodType(CallSite.class, new Class<?>[] {
			MethodHandles.Lookup.class,
			String.class,
			MethodType.class
		});
	}

	/**
	 * One cached link result: either a value, a MethodHandle or CallSite, or the LinkageError
	 * raised while producing it.
	 */
	private static final class Linkage {
		final Object value;
		final LinkageError error;
		Linkage(final Object value, final LinkageError error) {
			this.value = value;
			this.error = error;
		}
		/**
		 * Thirteen cells, numbered 0 to 12 by the helpers above; a cell stays null until its first
		 * link attempt finishes.
		 */
		static final AtomicReferenceArray<Linkage> linkages = new AtomicReferenceArray<>(13);
		/**
		 * The compare-and-set admits only the first result into a cell; a thread losing the race
		 * discards its own result and returns the winner's, so all callers share one handle or one
		 * error.
		 */
		static Linkage keep(final int cell, final Object value, final LinkageError error) {
			linkages.compareAndSet(cell, null, new Linkage(value, error));
			return linkages.get(cell);
		}
		/**
		 * A stored error is thrown again on each use, so a failed link is never retried.
		 */
		Object get() {
			if (error != null) {
				throw error;
			} else {
				return value;
			}
		}
		/**
		 * args follows the bootstrap parameter order of lookup, name, type, then extras, so
		 * args[2] is the expected site type; Errors pass through unchanged while any other
		 * Throwable is wrapped in BootstrapMethodError.
		 */
		static Object makeCallSite(final MethodHandle bootstrap, final Object... args) {
			try {
				final Object result = bootstrap.invokeWithArguments(args);
				if (!(result instanceof CallSite)) {
					throw new ClassCastException();
				}

				// Example: for getEvent the site type is (SubscriberExceptionContext)Object, so a
				// target typed (SubscriberExceptionContext)String fails here and the catch below
				// wraps the WrongMethodTypeException in BootstrapMethodError, as it does the
				// ClassCastException above.
				if (!((CallSite) result).getTarget().type().equals(args[2])) {
					throw new WrongMethodTypeException();
				}

				return result;
			} catch (final Error e) {
				throw e;
			} catch (final Throwable x) {
				throw new BootstrapMethodError(x);
			}
		}

		/**
		 * Builds a constant rather than a call site: the bootstrap must take at least two
		 * parameters with a Lookup first, and its result goes through an identity handle for the
		 * class in args[2].
		 */
		static Object makeConstant(final MethodHandle bootstrap, final Object... args) {
			try {
				if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}

				// invoke adapts the bootstrap's result to that class, so a result of an
				// incompatible type fails here and ends up wrapped in BootstrapMethodError.
				return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
			} catch (final Error e) {
				throw e;
			} catch (final Throwable x) {
				throw new BootstrapMethodError(x);
			}
		}

		/**
		 * A cause that is already a LinkageError is returned as is; otherwise
		 * NoSuchMethodException becomes NoSuchMethodError, IllegalAccessException becomes
		 * IllegalAccessError, NoSuchFieldException becomes NoSuchFieldError and anything else
		 * IncompatibleClassChangeError, each keeping the message.
		 */
		static LinkageError toLinkageError(final ReflectiveOperationException e) {
			if (e.getCause() instanceof LinkageError) {
				return ((LinkageError) e.getCause());
			} else {
				LinkageError result = new IncompatibleClassChangeError(e.getMessage());
				if (e instanceof IllegalAccessException) {
					result = new IllegalAccessError(e.getMessage());
				}
				if (e instanceof NoSuchMethodException) {
					result = new NoSuchMethodError(e.getMessage());
				}
				if (e instanceof NoSuchFieldException) {
					result = new NoSuchFieldError(e.getMessage());
				}
				// The new error's cause is the original cause when present, otherwise the
				// reflective exception itself.
				result.initCause(e.getCause() == null ? e : e.getCause());
				return result;
			}
		}
		/**
		 * The cast to T is erased, so t is thrown as itself whatever its type; the declared
		 * RuntimeException return only lets callers write throw rethrow(t).
		 */
		static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
			throw (T) t;
		}
	}
}
