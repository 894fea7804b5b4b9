/*
 * Shuts an ExecutorService down when run and then waits up to a stored timeout for its tasks to
 * finish. The constructor, run and per-instance setup are each dispatched through a call site that
 * Robolectric's InvokeDynamicSupport links lazily. A direct handle to the private $$robo$$ method
 * is passed to the bootstrap as the body. Linked sites, handles and any LinkageError are cached in
 * seven static Linkage$ cells. The first result stored in a cell wins and is reused by every
 * instance.
 */
package android.media.internal.guava_common.util.concurrent;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class MoreExecutors$Application$1 implements Runnable, ShadowedObject {
   /**
    * Holds the object returned by the "initializing" call site; $$robo$init sets it at most once
    * per instance.
    */
   public Object __robo_data__;
   ExecutorService service;
   /**
    * Together with timeUnit this bounds the wait in run. For example, 30 with SECONDS waits at
    * most thirty seconds, while 0 makes awaitTermination return at once.
    */
   long terminationTimeout;
   TimeUnit timeUnit;
   MoreExecutors.Application application;

   private void $$robo$$android_media_internal_guava_common_util_concurrent_MoreExecutors_Application_1$__constructor__(MoreExecutors.Application application, ExecutorService service, long terminationTimeout, TimeUnit timeUnit) {
   }

   /**
    * shutdown comes first so the service accepts no new tasks before the wait begins. The boolean
    * from awaitTermination is not checked, so run returns the same way whether or not the service
    * finished in time. An interrupt during the wait ends it, and the InterruptedException does not
    * leave run.
    */
   private final void $$robo$$android_media_internal_guava_common_util_concurrent_MoreExecutors_Application_1$run() {
      try {
         this.service.shutdown();
         this.service.awaitTermination(this.terminationTimeout, this.timeUnit);
      } catch (InterruptedException e) {
      }

   }

   private void __constructor__(MoreExecutors.Application application, ExecutorService service, long terminationTimeout, TimeUnit timeUnit) {
      $$robo$$android_media_internal_guava_common_util_concurrent_MoreExecutors_Application_1$__constructor__(application, service, terminationTimeout, timeUnit);
   }

   /**
    * All four fields are stored before $$robo$init and site$0, so the body behind the
    * __constructor__ call site finds them already assigned.
    */
   MoreExecutors$Application$1(MoreExecutors.Application application, ExecutorService service, long terminationTimeout, TimeUnit timeUnit) {
      this.application = application;
      this.service = service;
      this.terminationTimeout = terminationTimeout;
      this.timeUnit = timeUnit;
      this.$$robo$init();
      site$0(this, application, service, terminationTimeout, timeUnit);
   }

   @Override
   public void run() {
      site$1(this);
   }

   /**
    * Sets up only the per-instance data; service, timeUnit and application stay null and
    * terminationTimeout stays 0.
    */
   public MoreExecutors$Application$1() {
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
    * Links cell 0 on first use, with "__constructor__", type$1 and handle$1 as bootstrap
    * arguments. A LinkageError is cached as well, so every later construction throws the same
    * error.
    */
   private static void site$0(MoreExecutors$Application$1 instance, MoreExecutors.Application application, ExecutorService service, long terminationTimeout, TimeUnit timeUnit) {
      Linkage$ linked = Linkage$.cells.get(0);
      if (linked == null) {
         try {
            linked = Linkage$.keep(0, Linkage$.site(handle$0(), MethodHandles.lookup(), "__constructor__", type$1(), handle$1(), 0), null);
         } catch (LinkageError error) {
            linked = Linkage$.keep(0, null, error);
         }
      }

      // The primitive long passes through invokeExact unboxed, which is why type$1 declares
      // Long.TYPE rather than Long.
      try {
         ((CallSite)linked.get()).getTarget().invokeExact(instance, application, service, terminationTimeout, timeUnit);
      } catch (Throwable thrown) {
         throw Linkage$.pass(thrown);
      }

   }

   /**
    * Looks up InvokeDynamicSupport.bootstrap once into cell 1; site$0 and site$1 both build their
    * call sites from it.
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
    * The instance comes first, then the four constructor arguments, in the order that site$0
    * passes them to invokeExact.
    */
   private static MethodType type$1() {
      Class<?>[] parameters = new Class[]{MoreExecutors$Application$1.class, MoreExecutors.Application.class, ExecutorService.class, Long.TYPE, TimeUnit.class};
      return MethodType.methodType(Void.TYPE, parameters);
   }

   /**
    * findSpecial prepends the receiver to type$2, which makes the handle's type equal type$1 and
    * lets it satisfy the check in Linkage$.site.
    */
   private static MethodHandle handle$1() {
      Linkage$ linked = Linkage$.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage$.keep(2, MethodHandles.lookup().findSpecial(MoreExecutors$Application$1.class, "$$robo$$android_media_internal_guava_common_util_concurrent_MoreExecutors_Application_1$__constructor__", type$2(), MoreExecutors$Application$1.class), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage$.keep(2, null, Linkage$.failure(error));
         } catch (LinkageError error) {
            linked = Linkage$.keep(2, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * Omits the receiver, because findSpecial adds it.
    */
   private static MethodType type$2() {
      Class<?>[] parameters = new Class[]{MoreExecutors.Application.class, ExecutorService.class, Long.TYPE, TimeUnit.class};
      return MethodType.methodType(Void.TYPE, parameters);
   }

   /**
    * Links cell 3 with the name "run", type$3 and handle$2, and then invokes the target with just
    * the instance.
    */
   private static void site$1(MoreExecutors$Application$1 instance) {
      Linkage$ linked = Linkage$.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage$.keep(3, Linkage$.site(handle$0(), MethodHandles.lookup(), "run", type$3(), handle$2(), 0), null);
         } catch (LinkageError error) {
            linked = Linkage$.keep(3, null, error);
         }
      }

      try {
         ((CallSite)linked.get()).getTarget().invokeExact(instance);
      } catch (Throwable thrown) {
         throw Linkage$.pass(thrown);
      }

   }

   /**
    * The only parameter is the receiver, since run takes no arguments.
    */
   private static MethodType type$3() {
      Class<?>[] parameters = new Class[]{MoreExecutors$Application$1.class};
      return MethodType.methodType(Void.TYPE, parameters);
   }

   /**
    * Cell 4 binds the private run body; with the receiver prepended, the empty type$4 becomes
    * type$3.
    */
   private static MethodHandle handle$2() {
      Linkage$ linked = Linkage$.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage$.keep(4, MethodHandles.lookup().findSpecial(MoreExecutors$Application$1.class, "$$robo$$android_media_internal_guava_common_util_concurrent_MoreExecutors_Application_1$run", type$4(), MoreExecutors$Application$1.class), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage$.keep(4, null, Linkage$.failure(error));
         } catch (LinkageError error) {
            linked = Linkage$.keep(4, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType type$4() {
      return MethodType.methodType(Void.TYPE);
   }

   /**
    * Uses bootstrapInit, which takes only a Lookup, a name and a type, so no handle or int follows
    * type$6. The Object it yields becomes __robo_data__.
    */
   private static Object site$2(MoreExecutors$Application$1 instance) {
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
      Class<?>[] parameters = new Class[]{MoreExecutors$Application$1.class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Each of the seven cells starts null and is written once: sites in 0, 3 and 5, bootstrap
    * handles in 1 and 6, and bodies in 2 and 4.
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
       * Returns the cell's stored value rather than the one just built, so a thread that loses the
       * compareAndSet race still gets the winning link.
       */
      static Linkage$ keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new Linkage$(value, error));
         return cells.get(cell);
      }

      /**
       * Returns the cached value or throws the cached error, so callers need no null check.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * The check against arguments[2] makes a mismatched target fail here, at link time.
       * Exceptions that are not Errors come out as BootstrapMethodError, which the calling site$
       * method then caches as a LinkageError.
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
       * A bootstrap whose first parameter is not a Lookup, or that has fewer than two parameters,
       * is refused with BootstrapMethodError before it is invoked.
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
       * The specific checks run after the IncompatibleClassChangeError default and replace it. An
       * IllegalAccessException, for example, becomes an IllegalAccessError whose cause is the
       * exception's own cause when it has one, and the exception itself otherwise.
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
