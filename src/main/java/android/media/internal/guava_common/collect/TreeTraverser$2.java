/*
 * Presents the nodes of a tree, starting at a stored root, as a FluentIterable whose iterator
 * comes from the stored traverser's preOrderIterator. Construction, iterator() and per-object data
 * setup each go through a call site linked on first use via Robolectric's InvokeDynamicSupport
 * bootstrap methods. The nested Linkage class keeps each linked site, method handle or link
 * failure in one of seven atomic cells, so linking happens once per class. Each site's target is
 * invoked with exact types, and anything it throws propagates unchanged.
 */
package android.media.internal.guava_common.collect;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class TreeTraverser$2 extends FluentIterable implements ShadowedObject {
  /**
   * Filled by the init call site the first time $$robo$init sees it null; later calls leave it as
   * is.
   */
  public Object __robo_data__;

  /**
   * Supplies the pre-order iterator; it is only dereferenced when the iterator body runs, so a
   * null here fails then rather than at construction.
   */
  TreeTraverser traverser;

  Object root;

  TreeTraverser$2(TreeTraverser traverser, Object root) {
    this.traverser=traverser;
    // Both fields are assigned before the init and constructor sites run, so they already hold
    // their values when those sites are invoked.
    this.root=root;
    $$robo$init();
    constructorSite(this, traverser, root);
  }

  private void $$robo$$android_media_internal_guava_common_collect_TreeTraverser_2$__constructor__(TreeTraverser traverser, Object root) {
  }

  private final UnmodifiableIterator $$robo$$android_media_internal_guava_common_collect_TreeTraverser_2$iterator() {
    // Each call asks the traverser for a new pre-order iterator from the stored root, so separate
    // iterations do not share position.
    return traverser.preOrderIterator(root);
  }

  public TreeTraverser$2() {
    // Only sets up per-object data; traverser and root remain null.
    $$robo$init();
  }

  protected void $$robo$init() {
    if (__robo_data__ == null) {
      __robo_data__ = initSite(this);
    }
  }

  public Object $$robo$getData() {
    return __robo_data__;
  }

  private void __constructor__(TreeTraverser traverser, Object root) {
    $$robo$$android_media_internal_guava_common_collect_TreeTraverser_2$__constructor__(traverser, root);
  }

  /**
   * Cell 0 holds the linked constructor site; its type is the receiver followed by traverser and
   * root, matching the three arguments passed to invokeExact.
   */
  private static void constructorSite(TreeTraverser$2 self, TreeTraverser traverser, Object root) {
    Linkage func = Linkage.cells.get(0);
    if (func == null) {
      try {
        // If two threads link at once, keep keeps the first entry and both threads invoke that
        // same site.
        func = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0), null);
      } catch (LinkageError e) {
        // The link error is cached, so each later construction rethrows it from get.
        func = Linkage.keep(0, null, e);
      }
    }
    try {
      ((CallSite) func.get()).getTarget().invokeExact(self,traverser, root);
    } catch (Throwable t) {
      throw Linkage.<RuntimeException>pass(t);
    }
  }

  /**
   * Looks up InvokeDynamicSupport.bootstrap once and caches it in cell 1 for the constructor and
   * iterator sites.
   */
  private static MethodHandle bootstrapHandle() {
    Linkage func = Linkage.cells.get(1);
    if (func == null) {
      try {
        func = Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
      } catch (ReflectiveOperationException e) {
        // A failed lookup is turned into a LinkageError and cached the same way as other link
        // errors.
        func = Linkage.keep(1, null, Linkage.failure(e));
      } catch (LinkageError e) {
        func = Linkage.keep(1, null, e);
      }
    }
    return (MethodHandle) func.get();
  }

  private static MethodType bootstrapType() {
    return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, int.class);
  }

  private static MethodType constructorType() {
    return MethodType.methodType(void.class, TreeTraverser$2.class, TreeTraverser.class, Object.class);
  }

  private static MethodHandle constructorHandle() {
    Linkage func = Linkage.cells.get(2);
    if (func == null) {
      try {
        // findSpecial with this class as the caller gives a handle to the private body with the
        // receiver added as its first parameter, matching constructorType.
        func = Linkage.keep(2, MethodHandles.lookup().findSpecial(TreeTraverser$2.class, "$$robo$$android_media_internal_guava_common_collect_TreeTraverser_2$__constructor__", constructorImplType(), TreeTraverser$2.class), null);
      } catch (ReflectiveOperationException e) {
        func = Linkage.keep(2, null, Linkage.failure(e));
      } catch (LinkageError e) {
        func = Linkage.keep(2, null, e);
      }
    }
    return (MethodHandle) func.get();
  }

  private static MethodType constructorImplType() {
    return MethodType.methodType(void.class, TreeTraverser.class, Object.class);
  }

  public UnmodifiableIterator iterator() {
    // Public iteration entry point; the work goes through the call site in cell 3.
    return iteratorSite(this);
  }

  private static UnmodifiableIterator iteratorSite(TreeTraverser$2 self) {
    Linkage func = Linkage.cells.get(3);
    if (func == null) {
      try {
        // The trailing 0 fills the int parameter required by bootstrapType.
        func = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "iterator", iteratorSiteType(), iteratorHandle(), 0), null);
      } catch (LinkageError e) {
        func = Linkage.keep(3, null, e);
      }
    }
    try {
      // The exact cast to UnmodifiableIterator is needed because invokeExact checks the return
      // type as well as the arguments.
      return (UnmodifiableIterator) ((CallSite) func.get()).getTarget().invokeExact(self);
    } catch (Throwable t) {
      throw Linkage.<RuntimeException>pass(t);
    }
  }

  private static MethodType iteratorSiteType() {
    return MethodType.methodType(UnmodifiableIterator.class, TreeTraverser$2.class);
  }

  private static MethodHandle iteratorHandle() {
    Linkage func = Linkage.cells.get(4);
    if (func == null) {
      try {
        func = Linkage.keep(4, MethodHandles.lookup().findSpecial(TreeTraverser$2.class, "$$robo$$android_media_internal_guava_common_collect_TreeTraverser_2$iterator", iteratorImplType(), TreeTraverser$2.class), null);
      } catch (ReflectiveOperationException e) {
        func = Linkage.keep(4, null, Linkage.failure(e));
      } catch (LinkageError e) {
        func = Linkage.keep(4, null, e);
      }
    }
    return (MethodHandle) func.get();
  }

  private static MethodType iteratorImplType() {
    return MethodType.methodType(UnmodifiableIterator.class);
  }

  /**
   * Links cell 5 through bootstrapInit from cell 6, passing only a lookup, the name "initializing"
   * and a type taking this object and returning its data.
   */
  private static Object initSite(TreeTraverser$2 self) {
    Linkage func = Linkage.cells.get(5);
    if (func == null) {
      try {
        func = Linkage.keep(5, Linkage.site(bootstrapInitHandle(), MethodHandles.lookup(), "initializing", initSiteType()), null);
      } catch (LinkageError e) {
        func = Linkage.keep(5, null, e);
      }
    }
    try {
      return (Object) ((CallSite) func.get()).getTarget().invokeExact(self);
    } catch (Throwable t) {
      throw Linkage.<RuntimeException>pass(t);
    }
  }

  private static MethodHandle bootstrapInitHandle() {
    Linkage func = Linkage.cells.get(6);
    if (func == null) {
      try {
        func = Linkage.keep(6, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", bootstrapInitType()), null);
      } catch (ReflectiveOperationException e) {
        func = Linkage.keep(6, null, Linkage.failure(e));
      } catch (LinkageError e) {
        func = Linkage.keep(6, null, e);
      }
    }
    return (MethodHandle) func.get();
  }

  private static MethodType bootstrapInitType() {
    return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
  }

  private static MethodType initSiteType() {
    return MethodType.methodType(Object.class, TreeTraverser$2.class);
  }

  // Caches each linked call site or method handle, or the error raised while linking it.
  private static final class Linkage {
    static final AtomicReferenceArray<Linkage> cells;

    final Object value;

    final LinkageError error;

    static {
      // One cell for each index from 0 to 6 used by the helpers above; entries start null, which
      // marks a cell as not yet linked.
      cells = new AtomicReferenceArray<Linkage>(7);
    }

    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    // The first value stored in a cell wins.
    static Linkage keep(int cell, Object value, LinkageError error) {
      cells.compareAndSet(cell, null, new Linkage(value, error));
      // Returns whatever the cell holds after the compare-and-set, which is the earlier entry when
      // another thread stored first.
      return cells.get(cell);
    }

    /**
     * Throws the cached error if present, so a failed link fails the same way on every use.
     */
    Object get() {
      if (error != null)
        throw error; 
      return value;
    }

    /**
     * Bootstrap results that are not a CallSite, or whose target type differs from args[2], are
     * rejected. Those exceptions are not Errors, so they are caught below and wrapped in
     * BootstrapMethodError, while an Error thrown by the bootstrap passes through unchanged.
     */
    static Object site(MethodHandle bootstrap, Object... args) {
      try {
        Object made = bootstrap.invokeWithArguments(args);
        if (!(made instanceof CallSite))
          throw new ClassCastException(); 
        if (!((CallSite)made).getTarget().type().equals(args[2]))
          throw new WrongMethodTypeException(); 
        return made;
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      } 
    }

    /**
     * The bootstrap must take at least two parameters with Lookup first; its result is then
     * checked against the class in args[2] by an identity handle.
     */
    static Object constant(MethodHandle bootstrap, Object... args) {
      try {
        if (bootstrap.type().parameterCount() < 2 || 
          bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
          throw new BootstrapMethodError(); 
        return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      } 
    }

    // Maps a reflective lookup failure to the matching linkage error.
    static LinkageError failure(ReflectiveOperationException e) {
      // Uses an existing LinkageError cause directly; otherwise, for example, an
      // IllegalAccessException becomes an IllegalAccessError carrying the same message.
      if (e.getCause() instanceof LinkageError)
        return (LinkageError)e.getCause(); 
      LinkageError error = new IncompatibleClassChangeError(e.getMessage());
      if (e instanceof IllegalAccessException)
        error = new IllegalAccessError(e.getMessage()); 
      if (e instanceof NoSuchMethodException)
        error = new NoSuchMethodError(e.getMessage()); 
      if (e instanceof NoSuchFieldException)
        error = new NoSuchFieldError(e.getMessage()); 
      error.initCause((e.getCause() == null) ? e : e.getCause());
      return error;
    }

    // Rethrows any throwable without declaring it.
    static <T extends Throwable> RuntimeException pass(Throwable x) throws T {
      // The unchecked cast is erased, so any throwable, checked or not, is thrown as is.
      throw (T)x;
    }
  }
}
