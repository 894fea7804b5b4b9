/*
 * Wraps an Executor so that a task it refuses becomes a failure of an AbstractFuture rather than
 * an exception for the caller. Construction, execute and per-instance setup each go through a call
 * site linked on first use by Robolectric's InvokeDynamicSupport. The bootstrap is handed a direct
 * handle to the matching private $$robo$$ method as the body to run. Links live in seven static
 * Linkage$ cells shared by all instances, and the first outcome stored in a cell, success or
 * LinkageError, is reused by every later call.
 */
package android.media.internal.guava_common.util.concurrent;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class MoreExecutors$5 implements Executor, ShadowedObject {
   /**
    * Per-instance data from the "initializing" call site; it is filled at most once, because
    * $$robo$init calls site$2 only while the field is null.
    */
   public Object __robo_data__;
   /**
    * Executor that receives every command; only the two-argument constructor sets it.
    */
   Executor delegate;
   /**
    * Future that is failed when delegate rejects a command.
    */
   AbstractFuture future;

   private void $$robo$$android_media_internal_guava_common_util_concurrent_MoreExecutors_5$__constructor__(Executor delegate, AbstractFuture future) {
   }

   /**
    * Only RejectedExecutionException is caught: the rejection is stored in future through
    * setException and execute returns normally. Any other exception from delegate reaches the
    * caller.
    */
   private final void $$robo$$android_media_internal_guava_common_util_concurrent_MoreExecutors_5$execute(Runnable command) {
      try {
         this.delegate.execute(command);
      } catch (RejectedExecutionException e) {
         this.future.setException(e);
      }

   }

   private void __constructor__(Executor delegate, AbstractFuture future) {
      $$robo$$android_media_internal_guava_common_util_concurrent_MoreExecutors_5$__constructor__(delegate, future);
   }

   /**
    * The fields are assigned before $$robo$init and site$0 run, so the body reached through the
    * __constructor__ call site already sees delegate and future set.
    */
   MoreExecutors$5(Executor delegate, AbstractFuture future) {
      this.delegate = delegate;
      this.future = future;
      this.$$robo$init();
      site$0(this, delegate, future);
   }

   @Override
   public void execute(Runnable command) {
      site$1(this, command);
   }

   /**
    * Leaves delegate and future null; only the per-instance data is set up.
    */
   public MoreExecutors$5() {
      this.$$robo$init();
   }

   protected void $$robo$init() {
      if (this.__robo_data__ == null) {
         this.__robo_data__ = site$2(this);
      }

   }

   public Object $$robo$getData() {
      return this.__robo_data__;
   }

   /**
    * Uses cell 0. The bootstrap receives the lookup, the name "__constructor__", type$1, handle$1
    * and 0, which matches the five parameters in type$0.
    */
   private static void site$0(MoreExecutors$5 instance, Executor delegate, AbstractFuture future) {
      Linkage$ linked = Linkage$.cells.get(0);
      if (linked == null) {
         try {
            linked = Linkage$.keep(0, Linkage$.site(handle$0(), MethodHandles.lookup(), "__constructor__", type$1(), handle$1(), 0), null);
         } catch (LinkageError error) {
            linked = Linkage$.keep(0, null, error);
         }
      }

      // invokeExact needs the target type to equal type$1 exactly, and Linkage$.site checked this
      // at link time. Anything the target throws, checked or not, is rethrown unchanged by pass.
      try {
         ((CallSite)linked.get()).getTarget().invokeExact(instance, delegate, future);
      } catch (Throwable thrown) {
         throw Linkage$.pass(thrown);
      }

   }

   /**
    * Cell 1 holds the bootstrap handle, which site$0 and site$1 share, so it is looked up once per
    * class.
    */
   private static MethodHandle handle$0() {
      Linkage$ linked = Linkage$.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage$.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", type$0()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage$.keep(1, null, Linkage$.failure(error));
         } catch (LinkageError error) {
            linked = Linkage$.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType type$0() {
      Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, Integer.TYPE};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * The receiver is the first parameter because the call site is invoked with the instance
    * followed by the constructor arguments.
    */
   private static MethodType type$1() {
      Class<?>[] parameters = new Class[]{MoreExecutors$5.class, Executor.class, AbstractFuture.class};
      return MethodType.methodType(Void.TYPE, parameters);
   }

   /**
    * findSpecial with this class as caller binds the private method without virtual dispatch and
    * prepends the receiver. So type$2, (Executor, AbstractFuture)void, yields a handle of type
    * (MoreExecutors$5, Executor, AbstractFuture)void, the same as type$1.
    */
   private static MethodHandle handle$1() {
      Linkage$ linked = Linkage$.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage$.keep(2, MethodHandles.lookup().findSpecial(MoreExecutors$5.class, "$$robo$$android_media_internal_guava_common_util_concurrent_MoreExecutors_5$__constructor__", type$2(), MoreExecutors$5.class), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage$.keep(2, null, Linkage$.failure(error));
         } catch (LinkageError error) {
            linked = Linkage$.keep(2, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType type$2() {
      Class<?>[] parameters = new Class[]{Executor.class, AbstractFuture.class};
      return MethodType.methodType(Void.TYPE, parameters);
   }

   /**
    * Cells 3 and 4 play the roles that cells 0 and 2 play for the constructor, with handle$2 as
    * the body for "execute".
    */
   private static void site$1(MoreExecutors$5 instance, Runnable command) {
      Linkage$ linked = Linkage$.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage$.keep(3, Linkage$.site(handle$0(), MethodHandles.lookup(), "execute", type$3(), handle$2(), 0), null);
         } catch (LinkageError error) {
            linked = Linkage$.keep(3, null, error);
         }
      }

      try {
         ((CallSite)linked.get()).getTarget().invokeExact(instance, command);
      } catch (Throwable thrown) {
         throw Linkage$.pass(thrown);
      }

   }

   private static MethodType type$3() {
      Class<?>[] parameters = new Class[]{MoreExecutors$5.class, Runnable.class};
      return MethodType.methodType(Void.TYPE, parameters);
   }

   private static MethodHandle handle$2() {
      Linkage$ linked = Linkage$.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage$.keep(4, MethodHandles.lookup().findSpecial(MoreExecutors$5.class, "$$robo$$android_media_internal_guava_common_util_concurrent_MoreExecutors_5$execute", type$4(), MoreExecutors$5.class), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage$.keep(4, null, Linkage$.failure(error));
         } catch (LinkageError error) {
            linked = Linkage$.keep(4, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType type$4() {
      Class<?>[] parameters = new Class[]{Runnable.class};
      return MethodType.methodType(Void.TYPE, parameters);
   }

   /**
    * Uses bootstrapInit, whose three-parameter type$5 takes no handle or int, so only the lookup,
    * "initializing" and type$6 are passed.
    */
   private static Object site$2(MoreExecutors$5 instance) {
      Linkage$ linked = Linkage$.cells.get(5);
      if (linked == null) {
         try {
            linked = Linkage$.keep(5, Linkage$.site(handle$3(), MethodHandles.lookup(), "initializing", type$6()), null);
         } catch (LinkageError error) {
            linked = Linkage$.keep(5, null, error);
         }
      }

      try {
         return (Object)((CallSite)linked.get()).getTarget().invokeExact(instance);
      } catch (Throwable thrown) {
         throw Linkage$.pass(thrown);
      }
   }

   private static MethodHandle handle$3() {
      Linkage$ linked = Linkage$.cells.get(6);
      if (linked == null) {
         try {
            linked = Linkage$.keep(6, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", type$5()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage$.keep(6, null, Linkage$.failure(error));
         } catch (LinkageError error) {
            linked = Linkage$.keep(6, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType type$5() {
      Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType type$6() {
      Class<?>[] parameters = new Class[]{MoreExecutors$5.class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Cells 0, 3 and 5 hold call sites, cells 1 and 6 hold bootstrap handles, and cells 2 and 4
    * hold method handles, which accounts for all seven.
    */
   private static final class Linkage$ {
      static final AtomicReferenceArray<Linkage$> cells = new AtomicReferenceArray<>(7);
      final Object value;
      final LinkageError error;

      Linkage$(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet succeeds only on an empty cell. When two threads link at once, the loser
       * drops its own result and both return whatever was stored first.
       */
      static Linkage$ keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new Linkage$(value, error));
         return cells.get(cell);
      }

      /**
       * A cached failure is thrown again on every call, so a link that failed once is never
       * retried.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * arguments[2] is the requested MethodType. A result that is not a CallSite, or one whose
       * target has another type, raises ClassCastException or WrongMethodTypeException. Neither is
       * an Error, so each is wrapped in BootstrapMethodError, a LinkageError that the callers
       * cache.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            } else {
               return made;
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Accepts only a bootstrap with at least two parameters whose first is a Lookup. The result
       * passes through an identity handle for the class in arguments[2], so a value of the wrong
       * type fails at that step.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
               return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } else {
               throw new BootstrapMethodError();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * A LinkageError cause is returned as is. Otherwise the error type follows the exception:
       * for example, a NoSuchMethodException with no cause becomes a NoSuchMethodError whose cause
       * is that exception, and kinds not listed become IncompatibleClassChangeError.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         } else {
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

            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
         }
      }

      // Rethrows any throwable unchecked; the return type only lets callers write "throw".
      @SuppressWarnings("unchecked")
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
