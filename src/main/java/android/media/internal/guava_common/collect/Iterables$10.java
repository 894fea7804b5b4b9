/*
 * A Function that maps an Iterable to that Iterable's own iterator, with apply sent through a
 * lazily linked call site. The untyped apply(Object) casts and forwards to apply(Iterable). That
 * method calls linkApply, which builds the CallSite once through InvokeDynamicSupport.bootstrap
 * and then invokes the private body exactly. The constructor runs the init site first, storing its
 * result in __robo_data__, and then the constructor site. Every instance shares the results cached
 * in Linkage.cells, failures included.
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

public class Iterables$10 implements Function, ShadowedObject {
   /**
    * Holds the init site's result. It is set only while null and is read by $$robo$getData.
    */
   public Object __robo_data__;

   private void __constructor__() {
      $$robo$$android_media_internal_guava_common_collect_Iterables_10$__constructor__();
   }

   /**
    * Cell 0 caches the constructor call site and cell 2 its target. A LinkageError raised during
    * linking is stored and rethrown on each later call.
    */
   private static void linkConstructor(Iterables$10 instance) {
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
         try {
            linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__",
                  constructorSiteType(), constructorHandle(), 0), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(0, null, error);
         }
      }

      // The exact call type is (Iterables$10)void. Any throwable from the target is rethrown
      // unwrapped through pass.
      try {
         ((CallSite) linked.get()).getTarget().invokeExact(instance);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 1 resolves the static bootstrap method. Reflective failures become LinkageErrors through
    * failure, so get() can throw them unchecked.
    */
   private static MethodHandle bootstrapHandle() {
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

   /**
    * The parameters match the arguments site receives after the handle: lookup, name, site type,
    * target handle and 0.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class,
            MethodHandle.class, Integer.TYPE};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType constructorSiteType() {
      Class<?>[] parameters = new Class<?>[]{Iterables$10.class};
      return MethodType.methodType(Void.TYPE, parameters);
   }

   /**
    * findSpecial adds the receiver as the first parameter, so the handle's type is
    * (Iterables$10)void, equal to constructorSiteType, which site checks.
    */
   private static MethodHandle constructorHandle() {
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.keep(2, MethodHandles.lookup().findSpecial(Iterables$10.class,
                  "$$robo$$android_media_internal_guava_common_collect_Iterables_10$__constructor__",
                  constructorSpecialType(), Iterables$10.class), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(2, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
         }
      }

      return (MethodHandle) linked.get();
   }

   private static MethodType constructorSpecialType() {
      return MethodType.methodType(Void.TYPE);
   }

   /**
    * The body is empty, so the constructor call site runs no logic of this class.
    */
   private void $$robo$$android_media_internal_guava_common_collect_Iterables_10$__constructor__() {
   }

   /**
    * Cells 3 and 4 cache the apply site and its target. The exact call type is (Iterables$10,
    * Iterable)Iterator, so the casts and argument types must stay as written.
    */
   private static Iterator linkApply(Iterables$10 instance, Iterable iterable) {
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "apply",
                  applySiteType(), applyHandle(), 0), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
         }
      }

      try {
         return (Iterator) ((CallSite) linked.get()).getTarget().invokeExact(instance, iterable);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType applySiteType() {
      Class<?>[] parameters = new Class<?>[]{Iterables$10.class, Iterable.class};
      return MethodType.methodType(Iterator.class, parameters);
   }

   /**
    * With the receiver added, the handle has type (Iterables$10, Iterable)Iterator, matching
    * applySiteType.
    */
   private static MethodHandle applyHandle() {
      Linkage linked = Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage.keep(4, MethodHandles.lookup().findSpecial(Iterables$10.class,
                  "$$robo$$android_media_internal_guava_common_collect_Iterables_10$apply",
                  applySpecialType(), Iterables$10.class), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(4, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(4, null, error);
         }
      }

      return (MethodHandle) linked.get();
   }

   private static MethodType applySpecialType() {
      Class<?>[] parameters = new Class<?>[]{Iterable.class};
      return MethodType.methodType(Iterator.class, parameters);
   }

   /**
    * Returns the iterable's own iterator, with no copying or wrapping. A null iterable throws
    * NullPointerException here.
    */
   private final Iterator $$robo$$android_media_internal_guava_common_collect_Iterables_10$apply(Iterable iterable) {
      return iterable.iterator();
   }

   /**
    * This site is named "initializing" and is built by bootstrapInit from only a lookup, a name
    * and the type (Iterables$10)Object. Cell 5 caches it.
    */
   private static Object linkInit(Iterables$10 instance) {
      Linkage linked = Linkage.cells.get(5);
      if (linked == null) {
         try {
            linked = Linkage.keep(5, Linkage.site(initBootstrapHandle(), MethodHandles.lookup(), "initializing",
                  initSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(5, null, error);
         }
      }

      try {
         return (Object) ((CallSite) linked.get()).getTarget().invokeExact(instance);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 6 resolves bootstrapInit, using the same error handling as bootstrapHandle.
    */
   private static MethodHandle initBootstrapHandle() {
      Linkage linked = Linkage.cells.get(6);
      if (linked == null) {
         try {
            linked = Linkage.keep(6, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit",
                  initBootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(6, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(6, null, error);
         }
      }

      return (MethodHandle) linked.get();
   }

   private static MethodType initBootstrapType() {
      Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType initSiteType() {
      Class<?>[] parameters = new Class<?>[]{Iterables$10.class};
      return MethodType.methodType(Object.class, parameters);
   }

   public Object $$robo$getData() {
      return this.__robo_data__;
   }

   /**
    * The null check skips linking once data is stored. A null result from the site means the next
    * call links and invokes it again.
    */
   protected void $$robo$init() {
      if(this.__robo_data__ == null) {
         this.__robo_data__ = linkInit(this);
      }

   }

   /**
    * Init runs before the constructor site, so __robo_data__ is already set when the constructor
    * target runs.
    */
   Iterables$10() {
      this.$$robo$init();
      linkConstructor(this);
   }

   /**
    * The cast picks the apply(Iterable) overload. A non-Iterable argument, for example a String,
    * throws ClassCastException before any linking happens.
    */
   @Override
   public Object apply(Object o) {
      return apply((Iterable) o);
   }

   /**
    * Each call goes through the cached call site to the private body.
    */
   public Iterator apply(Iterable iterable) {
      return linkApply(this, iterable);
   }

   // Lazily linked call sites and method handles, one cell per slot; a linkage failure is kept and rethrown.
   private static final class Linkage {
      /**
       * Cells 0 to 6 hold: constructor site, bootstrap handle, constructor target, apply site,
       * apply target, init site and init bootstrap handle.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * Only the first Linkage stored in a cell survives, and callers always get the cell's
       * contents, so racing threads end up with the same value or error.
       */
      static Linkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return cells.get(cell);
      }

      /**
       * Returns the linked object, or rethrows the same stored error instance on every call.
       */
      Object get() {
         if(this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * The result must be a CallSite whose target type equals arguments[2], the expected site
       * type. Errors propagate unchanged, and any other throwable is wrapped in
       * BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object ... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if(!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if(!((CallSite)made).getTarget().type().equals(arguments[2])) {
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
       * The bootstrap must take at least two parameters, with a Lookup first. Its result is
       * checked against the class in arguments[2] through an identity handle.
       */
      static Object constant(MethodHandle bootstrap, Object ... arguments) {
         try {
            if(bootstrap.type().parameterCount() < 2
                  || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            } else {
               return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * A LinkageError cause is reused as it is. Otherwise IllegalAccess, NoSuchMethod and
       * NoSuchField exceptions map to the matching error, and any other type maps to
       * IncompatibleClassChangeError. The message is kept, and the cause is set to the original
       * cause or to the exception itself.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if(thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         } else {
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if(thrown instanceof IllegalAccessException) {
               error = new IllegalAccessError(thrown.getMessage());
            }

            if(thrown instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(thrown.getMessage());
            }

            if(thrown instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(thrown.getMessage());
            }

            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
         }
      }

      // Rethrows any throwable unchecked and unwrapped.
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
