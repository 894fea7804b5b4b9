/*
 * An Iterable view that repeats a wrapped Iterable without end and sends each public call through
 * a lazily linked call site. iterator() and toString() each reach a link method. On first use that
 * method builds a CallSite from InvokeDynamicSupport.bootstrap, aimed at a private $$robo$$ body,
 * and later calls invoke the cached target exactly. The constructor stores the iterable, then
 * fills __robo_data__ through the init site, then runs the constructor site, in that order.
 * Linkage.cells caches every linkage result, including failures, for all instances of the class.
 */
package android.media.internal.guava_common.collect;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class Iterables$1 extends FluentIterable implements ShadowedObject {
   /**
    * The wrapped source. Only the one-argument constructor sets it, so after the no-argument
    * constructor it stays null and toString() throws NullPointerException.
    */
   Iterable iterable;
   /**
    * Holds whatever the init call site returns. $$robo$init fills it while it is null, and
    * $$robo$getData returns it.
    */
   public Object __robo_data__;

   private void __constructor__(Iterable iterable) {
      $$robo$$android_media_internal_guava_common_collect_Iterables_1$__constructor__(iterable);
   }

   /**
    * Uses cell 0 for the call site and cell 2 for its target. A LinkageError raised while building
    * is stored, so every later call rethrows that same error and never relinks.
    */
   private static void linkConstructor(Iterables$1 instance, Iterable iterable) {
      // Two threads may both see null and both build a site, but keep's compareAndSet installs
      // only the first one, so both threads go on to use the same site.
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
         try {
            linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__",
                  constructorSiteType(), constructorHandle(), 0), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(0, null, error);
         }
      }

      // invokeExact needs the static call type to match (Iterables$1, Iterable)void exactly, which
      // is why the CallSite cast and the exact argument types matter here.
      try {
         ((CallSite) linked.get()).getTarget().invokeExact(instance, iterable);
      } catch (Throwable thrown) {
         // pass always throws, so the throw keyword here only tells the compiler that control ends
         // at this point. Checked throwables from the target escape unwrapped.
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 1 resolves the static bootstrap method. ReflectiveOperationException is turned into a
    * LinkageError by failure, because a Linkage can only store errors of that type.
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
    * The five parameter types match the five arguments that site passes after the handle: lookup,
    * name, site type, target handle and the int 0.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class,
            MethodHandle.class, Integer.TYPE};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * site compares this type with the target type of the built CallSite (arguments[2]) and throws
    * WrongMethodTypeException on a mismatch.
    */
   private static MethodType constructorSiteType() {
      Class<?>[] parameters = new Class<?>[]{Iterables$1.class, Iterable.class};
      return MethodType.methodType(Void.TYPE, parameters);
   }

   /**
    * findSpecial with Iterables$1 as the caller gives a handle whose first parameter is the
    * receiver. Its type is (Iterables$1, Iterable)void, which matches constructorSiteType even
    * though constructorSpecialType lists only Iterable.
    */
   private static MethodHandle constructorHandle() {
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.keep(2, MethodHandles.lookup().findSpecial(Iterables$1.class,
                  "$$robo$$android_media_internal_guava_common_collect_Iterables_1$__constructor__",
                  constructorSpecialType(), Iterables$1.class), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(2, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
         }
      }

      return (MethodHandle) linked.get();
   }

   private static MethodType constructorSpecialType() {
      Class<?>[] parameters = new Class<?>[]{Iterable.class};
      return MethodType.methodType(Void.TYPE, parameters);
   }

   /**
    * The body is empty, so this target adds no field setup; the Java constructor assigns iterable
    * itself.
    */
   private void $$robo$$android_media_internal_guava_common_collect_Iterables_1$__constructor__(Iterable iterable) {
   }

   /**
    * Cell 3 caches the iterator call site and cell 4 its target handle, built the same way as the
    * constructor pair.
    */
   private static Iterator linkIterator(Iterables$1 instance) {
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "iterator",
                  iteratorSiteType(), iteratorHandle(), 0), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
         }
      }

      try {
         return (Iterator) ((CallSite) linked.get()).getTarget().invokeExact(instance);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType iteratorSiteType() {
      Class<?>[] parameters = new Class<?>[]{Iterables$1.class};
      return MethodType.methodType(Iterator.class, parameters);
   }

   private static MethodHandle iteratorHandle() {
      Linkage linked = Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage.keep(4, MethodHandles.lookup().findSpecial(Iterables$1.class,
                  "$$robo$$android_media_internal_guava_common_collect_Iterables_1$iterator",
                  iteratorSpecialType(), Iterables$1.class), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(4, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(4, null, error);
         }
      }

      return (MethodHandle) linked.get();
   }

   private static MethodType iteratorSpecialType() {
      return MethodType.methodType(Iterator.class);
   }

   /**
    * Returns Iterators.cycle over the stored iterable, which matches the " (cycled)" suffix that
    * toString adds.
    */
   private final Iterator $$robo$$android_media_internal_guava_common_collect_Iterables_1$iterator() {
      return Iterators.cycle(this.iterable);
   }

   /**
    * Cells 5 and 6 hold the toString call site and target, and the site type is
    * (Iterables$1)String.
    */
   private static String linkToString(Iterables$1 instance) {
      Linkage linked = Linkage.cells.get(5);
      if (linked == null) {
         try {
            linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "toString",
                  toStringSiteType(), toStringHandle(), 0), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(5, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(instance);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType toStringSiteType() {
      Class<?>[] parameters = new Class<?>[]{Iterables$1.class};
      return MethodType.methodType(String.class, parameters);
   }

   private static MethodHandle toStringHandle() {
      Linkage linked = Linkage.cells.get(6);
      if (linked == null) {
         try {
            linked = Linkage.keep(6, MethodHandles.lookup().findSpecial(Iterables$1.class,
                  "$$robo$$android_media_internal_guava_common_collect_Iterables_1$toString",
                  toStringSpecialType(), Iterables$1.class), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(6, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(6, null, error);
         }
      }

      return (MethodHandle) linked.get();
   }

   private static MethodType toStringSpecialType() {
      return MethodType.methodType(String.class);
   }

   /**
    * For example, an iterable whose toString is "[a, b]" gives "[a, b] (cycled)".
    */
   private final String $$robo$$android_media_internal_guava_common_collect_Iterables_1$toString() {
      return this.iterable.toString() + " (cycled)";
   }

   /**
    * This site is named "initializing" and is built by bootstrapInit from only the lookup, the
    * name and the type; no target handle or int is passed. Cell 7 caches it.
    */
   private static Object linkInit(Iterables$1 instance) {
      Linkage linked = Linkage.cells.get(7);
      if (linked == null) {
         try {
            linked = Linkage.keep(7, Linkage.site(initBootstrapHandle(), MethodHandles.lookup(), "initializing",
                  initSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(7, null, error);
         }
      }

      try {
         return (Object) ((CallSite) linked.get()).getTarget().invokeExact(instance);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 8 resolves bootstrapInit with the three-parameter type below; failures are stored the
    * same way as in bootstrapHandle.
    */
   private static MethodHandle initBootstrapHandle() {
      Linkage linked = Linkage.cells.get(8);
      if (linked == null) {
         try {
            linked = Linkage.keep(8, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit",
                  initBootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(8, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(8, null, error);
         }
      }

      return (MethodHandle) linked.get();
   }

   private static MethodType initBootstrapType() {
      Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType initSiteType() {
      Class<?>[] parameters = new Class<?>[]{Iterables$1.class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Each call goes through the call site to the body, so each call returns a new iterator.
    */
   @Override
   public Iterator iterator() {
      return linkIterator(this);
   }

   @Override
   public String toString() {
      return linkToString(this);
   }

   @Override
   public Object $$robo$getData() {
      return this.__robo_data__;
   }

   /**
    * The null check makes repeated calls harmless once data is set. If the init site returns null,
    * the next call links and invokes it again.
    */
   protected void $$robo$init() {
      if(this.__robo_data__ == null) {
         this.__robo_data__ = linkInit(this);
      }

   }

   /**
    * iterable is assigned before the init and constructor sites run, so both already see the
    * stored iterable.
    */
   Iterables$1(Iterable iterable) {
      this.iterable = iterable;
      this.$$robo$init();
      linkConstructor(this, iterable);
   }

   public Iterables$1() {
      this.$$robo$init();
   }

   // Lazily linked call sites and method handles, one cell per slot; a linkage failure is kept and rethrown.
   private static final class Linkage {
      /**
       * Cells 0 to 8 hold: constructor site, bootstrap handle, constructor target, iterator site,
       * iterator target, toString site, toString target, init site and init bootstrap handle.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(9);
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet writes only into an empty cell, and the method returns what the cell then
       * holds. The loser of a race gets the winner's Linkage, including a stored error when the
       * winner failed.
       */
      static Linkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return cells.get(cell);
      }

      /**
       * A stored error is rethrown on every access as the same instance, so a failed link fails
       * identically each time.
       */
      Object get() {
         if(this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * arguments[2] is the expected MethodType. Errors pass through unchanged, and any other
       * throwable, such as ClassCastException, is wrapped in BootstrapMethodError.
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
       * The bootstrap must take at least two parameters, with a Lookup first. Its result is passed
       * through an identity handle of the class in arguments[2], which checks that the result has
       * that type.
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
       * A cause that is already a LinkageError is returned as it is. Otherwise the exception type
       * picks the error, for example NoSuchMethodException "m" becomes NoSuchMethodError "m", with
       * IncompatibleClassChangeError as the default. The cause is the original cause, or the
       * exception itself when it has none.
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
