/*
 * Presents a tree whose children of a node are whatever the stored Function returns for it. Both
 * construction and children lookups go through call sites built by Robolectric's
 * InvokeDynamicSupport bootstrap methods. Each public entry calls a static helper that links a
 * CallSite once, caches it in the nested Linkage table and invokes its target with exact types;
 * the bootstrap is handed a handle to the private $$robo$$ method that holds the real body.
 * Per-object data comes from a separate init call site and is stored the first time $$robo$init
 * runs. A link failure is cached too, so each later use of that cell throws the same error.
 */
package android.media.internal.guava_common.collect;

import android.media.internal.guava_common.base.Function;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class TreeTraverser$1 extends TreeTraverser implements ShadowedObject {
  /**
   * Per-object data returned by the init call site; stays null until $$robo$init fills it, and the
   * null check there means it is filled at most once per object.
   */
  public Object __robo_data__;

  /**
   * Maps a node to its children; the body of children casts the result to Iterable, so a function
   * that returns any other type fails with ClassCastException.
   */
  Function nodeToChildrenFunction;
  
  TreeTraverser$1(Function function) {
    // Set before the init and constructor sites run, so the function is already in place when they
    // do; the private constructor body that the site is given is empty.
    nodeToChildrenFunction=function;
    $$robo$init();
    constructorSite(this, function);
  }
  
  private void $$robo$$android_media_internal_guava_common_collect_TreeTraverser_1$__constructor__(Function function) {
  }
  
  /**
   * Body handed to the children call site: applies the function to the node, and a null result is
   * returned as null.
   */
  private final Iterable $$robo$$android_media_internal_guava_common_collect_TreeTraverser_1$children(Object root) {
    return (Iterable) nodeToChildrenFunction.apply(root);
  }
  
  /**
   * Sets up per-object data only, leaving nodeToChildrenFunction null.
   */
  public TreeTraverser$1() {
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
  
  private void __constructor__(Function function) {
    $$robo$$android_media_internal_guava_common_collect_TreeTraverser_1$__constructor__(function);
  }
  
  /**
   * On first use, links cell 0 by passing the bootstrap handle, a lookup, the name
   * "__constructor__", the site type (receiver plus Function) and the handle to the empty private
   * body. invokeExact needs the static argument types to match constructorType exactly, and
   * anything the target throws is rethrown unchanged through pass.
   */
  private static void constructorSite(TreeTraverser$1 self, Function function) {
    Linkage func = Linkage.cells.get(0);
    if (func == null) {
      try {
        // If two threads race here, both may build a site, but keep stores only the first and
        // returns it to both.
        func = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0), null);
      } catch (LinkageError e) {
        // Caching the LinkageError makes every later construction throw the same error from get
        // instead of retrying the link.
        func = Linkage.keep(0, null, e);
      }
    }
    try {
      ((CallSite) func.get()).getTarget().invokeExact(self,function);
    } catch (Throwable t) {
      throw Linkage.<RuntimeException>pass(t);
    }
  }
  
  /**
   * Resolves the static InvokeDynamicSupport.bootstrap with the five-parameter type from
   * bootstrapType and caches it in cell 1; the constructor and children sites both use it.
   */
  private static MethodHandle bootstrapHandle() {
    Linkage func = Linkage.cells.get(1);
    if (func == null) {
      try {
        func = Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
      } catch (ReflectiveOperationException e) {
        // failure turns a reflective exception into a LinkageError so it can be cached and thrown
        // like any other link error.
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
    return MethodType.methodType(void.class, TreeTraverser$1.class, Function.class);
  }
  
  private static MethodHandle constructorHandle() {
    Linkage func = Linkage.cells.get(2);
    if (func == null) {
      try {
        // findSpecial with this class as the caller binds the private method without virtual
        // dispatch, and the resulting handle takes the receiver as its first parameter, which is
        // why constructorType starts with TreeTraverser$1.
        func = Linkage.keep(2, MethodHandles.lookup().findSpecial(TreeTraverser$1.class, "$$robo$$android_media_internal_guava_common_collect_TreeTraverser_1$__constructor__", constructorImplType(), TreeTraverser$1.class), null);
      } catch (ReflectiveOperationException e) {
        func = Linkage.keep(2, null, Linkage.failure(e));
      } catch (LinkageError e) {
        func = Linkage.keep(2, null, e);
      }
    }
    return (MethodHandle) func.get();
  }
  
  private static MethodType constructorImplType() {
    return MethodType.methodType(void.class, Function.class);
  }
  
  public Iterable children(Object root) {
    return childrenSite(this, root);
  }
  
  private static Iterable childrenSite(TreeTraverser$1 self, Object root) {
    Linkage func = Linkage.cells.get(3);
    if (func == null) {
      try {
        // The final 0 fills the int parameter that bootstrapType declares; cell 3 holds this site
        // once it is linked.
        func = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "children", childrenSiteType(), childrenHandle(), 0), null);
      } catch (LinkageError e) {
        func = Linkage.keep(3, null, e);
      }
    }
    try {
      return (Iterable) ((CallSite) func.get()).getTarget().invokeExact(self,root);
    } catch (Throwable t) {
      throw Linkage.<RuntimeException>pass(t);
    }
  }
  
  private static MethodType childrenSiteType() {
    return MethodType.methodType(Iterable.class, TreeTraverser$1.class, Object.class);
  }
  
  private static MethodHandle childrenHandle() {
    Linkage func = Linkage.cells.get(4);
    if (func == null) {
      try {
        func = Linkage.keep(4, MethodHandles.lookup().findSpecial(TreeTraverser$1.class, "$$robo$$android_media_internal_guava_common_collect_TreeTraverser_1$children", childrenImplType(), TreeTraverser$1.class), null);
      } catch (ReflectiveOperationException e) {
        func = Linkage.keep(4, null, Linkage.failure(e));
      } catch (LinkageError e) {
        func = Linkage.keep(4, null, e);
      }
    }
    return (MethodHandle) func.get();
  }
  
  private static MethodType childrenImplType() {
    return MethodType.methodType(Iterable.class, Object.class);
  }
  
  /**
   * Uses the three-argument bootstrapInit (cell 6) with only a lookup, the name "initializing" and
   * a type taking the object and returning the data that $$robo$init stores.
   */
  private static Object initSite(TreeTraverser$1 self) {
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
    return MethodType.methodType(Object.class, TreeTraverser$1.class);
  }
  
  // Caches each linked call site or method handle, or the error raised while linking it.
  private static final class Linkage {
    static final AtomicReferenceArray<Linkage> cells;
    
    final Object value;
    
    final LinkageError error;
    
    static {
      // Seven cells, one for each index 0 to 6 used above: 0 constructor site, 1 bootstrap, 2
      // constructor body, 3 children site, 4 children body, 5 init site, 6 init bootstrap.
      cells = new AtomicReferenceArray<Linkage>(7);
    }
    
    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }
    
    // The first value stored in a cell wins.
    static Linkage keep(int cell, Object value, LinkageError error) {
      cells.compareAndSet(cell, null, new Linkage(value, error));
      // Reads the cell back after the compare-and-set, so a caller that lost the race gets the
      // winner's entry rather than its own.
      return cells.get(cell);
    }
    
    /**
     * A cell records either a value or an error; when the error is set, each call throws it again.
     */
    Object get() {
      if (error != null)
        throw error; 
      return value;
    }
    
    /**
     * Invokes the bootstrap with args and checks that the result is a CallSite whose target type
     * equals args[2]. For children, that type is (TreeTraverser$1, Object)Iterable. The
     * ClassCastException and WrongMethodTypeException thrown here are not Errors, so they reach
     * the second catch and leave wrapped in BootstrapMethodError, while any Error passes through
     * as is.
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
     * Requires a bootstrap with at least two parameters and Lookup first, then passes its result
     * through an identity handle on the class in args[2], so a result of the wrong type fails
     * there.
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
      // A LinkageError cause is returned as is. Otherwise, for example, a NoSuchMethodException
      // with no cause becomes a NoSuchMethodError with the same message and that exception as its
      // cause; types without a matching case become IncompatibleClassChangeError.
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
      // The cast to T is unchecked and erased, so a checked throwable leaves without being
      // declared; the declared return type lets callers write throw pass(t).
      throw (T)x;
    }
  }
}
