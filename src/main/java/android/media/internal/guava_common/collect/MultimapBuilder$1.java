/*
 * Supplies the map that stores a multimap's keys, presized by expectedKeys through
 * Platform.newHashMapWithExpectedSize. The constructor and createMap do not run their logic
 * inline. Each sends its call through a call site that Robolectric's InvokeDynamicSupport
 * bootstraps, and the bootstrap is handed a direct handle to the private $$robo$$ body, so the
 * linked target decides what actually runs. The nested Linkage class caches linked call sites,
 * method handles and link failures in a static seven-slot atomic array shared by all instances.
 * Each slot is linked at most once, and a cached failure is rethrown on every later call. Each
 * instance also carries __robo_data__, which the init call site fills once.
 */
package android.media.internal.guava_common.collect;

import java.util.Collection;
import java.util.Map;

import org.robolectric.internal.bytecode.ShadowedObject;

public class MultimapBuilder$1 extends MultimapBuilder.MultimapBuilderWithKeys<Object> implements ShadowedObject {
    /**
     * Per-instance value returned by the init call site; it is null until $$robo$init runs, and
     * $$robo$getData hands it out.
     */
    public Object __robo_data__;
    /**
     * Count the backing map is presized for; the no-argument constructor leaves it at 0.
     */
    int expectedKeys;

    /**
     * Target body behind the constructor call site; it does nothing with the count, because the
     * visible constructor already stored expectedKeys.
     */
    private void $$robo$$android_media_internal_guava_common_collect_MultimapBuilder_1$__constructor__(int expectedKeys2) {
    }

    /**
     * The createMap logic that call-site slot 4 points at, built from the stored count.
     */
    private final <K, V> Map<K, Collection<V>> $$robo$$android_media_internal_guava_common_collect_MultimapBuilder_1$createMap() {
        return Platform.newHashMapWithExpectedSize(this.expectedKeys);
    }

    /**
     * Forwards to the private constructor body with the same count.
     */
    private void __constructor__(int expectedKeys2) {
        $$robo$$android_media_internal_guava_common_collect_MultimapBuilder_1$__constructor__(expectedKeys2);
    }

    /**
     * Order matters: the count is stored before init and the constructor call site run, so any
     * target reached through them sees it.
     */
    MultimapBuilder$1(int expectedKeys2) {
        expectedKeys = expectedKeys2;
        super();
        $$robo$init();
        invokeConstructor(this, expectedKeys2);
    }

    /**
     * Does not build the map here: the result comes from the target linked into call-site slot 3.
     */
    @Override
    <K, V> Map<K, Collection<V>> createMap() {
        return invokeCreateMap(this);
    }

    /**
     * Only fills __robo_data__; expectedKeys stays at its default of 0.
     */
    public MultimapBuilder$1() {
        $$robo$init();
    }

    /**
     * The null check lets the init call site run only while __robo_data__ is unset, so a later
     * call changes nothing.
     */
    protected void $$robo$init() {
        if (this.__robo_data__ == null) {
            this.__robo_data__ = invokeInit(this);
        }
    }

    @Override
    public Object $$robo$getData() {
        return this.__robo_data__;
    }

 // Caches each linked call site or method handle, or the error raised while linking it.
 private static final class Linkage {
     /**
      * Slots: 0 constructor site, 1 bootstrap handle, 2 constructor body handle, 3 createMap site,
      * 4 createMap body handle, 5 init site, 6 init bootstrap handle.
      */
     static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells = new java.util.concurrent.atomic.AtomicReferenceArray<Linkage>(7);
     final Object value;
     final LinkageError error;

     Linkage(Object value, LinkageError error) { this.value = value; this.error = error; }

     /**
      * compareAndSet stores only the first entry for a slot; a thread that loses the race gets the
      * winner's entry back, so every caller shares one site or one error.
      */
     static Linkage keep(int cell, Object value, LinkageError error) { cells.compareAndSet(cell, null, new Linkage(value, error)); return cells.get(cell); }

     /**
      * A cached link error is rethrown on each use, so a failed link fails every later call the
      * same way instead of being retried.
      */
     Object get() { if (error != null) throw error; return value; }

     /**
      * Calls the bootstrap with lookup, name, type and any extra arguments, then requires a
      * CallSite whose target type equals args[2], the requested type. Errors pass through
      * unchanged, and any other throwable is wrapped in BootstrapMethodError.
      */
     static Object site(java.lang.invoke.MethodHandle bootstrap, Object... args) {
         try {
             Object result = bootstrap.invokeWithArguments(args);
             if (!(result instanceof java.lang.invoke.CallSite)) throw new ClassCastException();
             if (!((java.lang.invoke.CallSite) result).getTarget().type().equals(args[2])) throw new java.lang.invoke.WrongMethodTypeException();
             return result;
         }
         catch (Error e) { throw e; }
         catch (Throwable t) { throw new BootstrapMethodError(t); }
     }

     /**
      * Requires a bootstrap whose first of at least two parameters is a Lookup, then converts its
      * result to the class in args[2] through an identity handle.
      */
     static Object constant(java.lang.invoke.MethodHandle bootstrap, Object... args) {
         try {
             if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class) {
                 throw new BootstrapMethodError();
             }
             return java.lang.invoke.MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
         }
         catch (Error e) { throw e; }
         catch (Throwable t) { throw new BootstrapMethodError(t); }
     }

     /**
      * A LinkageError cause is returned as is. Otherwise IllegalAccess, NoSuchMethod and
      * NoSuchField exceptions become the matching Error, and anything else becomes
      * IncompatibleClassChangeError, with the cause chained. Example: a NoSuchMethodException from
      * findSpecial becomes a NoSuchMethodError.
      */
     static LinkageError failure(ReflectiveOperationException e) {
         if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
         LinkageError error = new IncompatibleClassChangeError(e.getMessage());
         if (e instanceof IllegalAccessException) error = new IllegalAccessError(e.getMessage());
         if (e instanceof NoSuchMethodException) error = new NoSuchMethodError(e.getMessage());
         if (e instanceof NoSuchFieldException) error = new NoSuchFieldError(e.getMessage());
         error.initCause(e.getCause() == null ? e : e.getCause());
         return error;
     }

     /**
      * The unchecked generic cast rethrows any throwable unwrapped, so checked exceptions from
      * invokeExact escape without being declared; the return type only lets callers write throw.
      */
     static <T extends Throwable> RuntimeException pass(Throwable t) throws T { throw (T) t; }
 }

 /**
  * First use links slot 0: the bootstrap gets the name __constructor__, the
  * (MultimapBuilder$1,int)void type, the private body handle and a trailing 0.
  */
 private static void invokeConstructor(MultimapBuilder$1 self, int arg0) {
 Linkage linkage = Linkage.cells.get(0);
 if (linkage == null) {
 try { linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0), null); }
 catch (LinkageError error) { linkage = Linkage.keep(0, null, error); }
 }
 // invokeExact needs the call's static types to match the site type exactly: (self, int) with a
 // void result.
 try { ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(self, arg0); }
 catch (Throwable t) { throw Linkage.<RuntimeException>pass(t); }
 }

 /**
  * InvokeDynamicSupport.bootstrap is found once and cached in slot 1; lookup failures become
  * cached LinkageErrors.
  */
 private static java.lang.invoke.MethodHandle bootstrapHandle() {
 Linkage linkage = Linkage.cells.get(1);
 if (linkage == null) {
 try { linkage = Linkage.keep(1, java.lang.invoke.MethodHandles.lookup().findStatic(org.robolectric.internal.bytecode.InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null); }
 catch (ReflectiveOperationException e) { linkage = Linkage.keep(1, null, Linkage.failure(e)); }
 catch (LinkageError error) { linkage = Linkage.keep(1, null, error); }
 }
 return (java.lang.invoke.MethodHandle) linkage.get();
 }

 private static java.lang.invoke.MethodType bootstrapType() {
 Class<?>[] parameters = new Class<?>[] {java.lang.invoke.MethodHandles.Lookup.class, String.class, java.lang.invoke.MethodType.class, java.lang.invoke.MethodHandle.class, int.class};
 return java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class, parameters);
 }

 private static java.lang.invoke.MethodType constructorType() {
 Class<?>[] parameters = new Class<?>[] {MultimapBuilder$1.class, int.class};
 return java.lang.invoke.MethodType.methodType(void.class, parameters);
 }

 /**
  * findSpecial with this class as the caller gives a non-virtual handle to the private body.
  */
 private static java.lang.invoke.MethodHandle constructorHandle() {
 Linkage linkage = Linkage.cells.get(2);
 if (linkage == null) {
 try { linkage = Linkage.keep(2, java.lang.invoke.MethodHandles.lookup().findSpecial(MultimapBuilder$1.class, "$$robo$$android_media_internal_guava_common_collect_MultimapBuilder_1$__constructor__", intVoidType(), MultimapBuilder$1.class), null); }
 catch (ReflectiveOperationException e) { linkage = Linkage.keep(2, null, Linkage.failure(e)); }
 catch (LinkageError error) { linkage = Linkage.keep(2, null, error); }
 }
 return (java.lang.invoke.MethodHandle) linkage.get();
 }

 private static java.lang.invoke.MethodType intVoidType() {
 Class<?>[] parameters = new Class<?>[] {int.class};
 return java.lang.invoke.MethodType.methodType(void.class, parameters);
 }

 /**
  * Slot 3 follows the same pattern as slot 0. The cast to Map matches the site's return type,
  * which invokeExact needs exactly.
  */
 private static java.util.Map invokeCreateMap(MultimapBuilder$1 self) {
 Linkage linkage = Linkage.cells.get(3);
 if (linkage == null) {
 try { linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "createMap", createMapSiteType(), createMapHandle(), 0), null); }
 catch (LinkageError error) { linkage = Linkage.keep(3, null, error); }
 }
 try { return (java.util.Map) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(self); }
 catch (Throwable t) { throw Linkage.<RuntimeException>pass(t); }
 }

 private static java.lang.invoke.MethodType createMapSiteType() {
 Class<?>[] parameters = new Class<?>[] {MultimapBuilder$1.class};
 return java.lang.invoke.MethodType.methodType(java.util.Map.class, parameters);
 }

 private static java.lang.invoke.MethodHandle createMapHandle() {
 Linkage linkage = Linkage.cells.get(4);
 if (linkage == null) {
 try { linkage = Linkage.keep(4, java.lang.invoke.MethodHandles.lookup().findSpecial(MultimapBuilder$1.class, "$$robo$$android_media_internal_guava_common_collect_MultimapBuilder_1$createMap", noArgMapType(), MultimapBuilder$1.class), null); }
 catch (ReflectiveOperationException e) { linkage = Linkage.keep(4, null, Linkage.failure(e)); }
 catch (LinkageError error) { linkage = Linkage.keep(4, null, error); }
 }
 return (java.lang.invoke.MethodHandle) linkage.get();
 }

 private static java.lang.invoke.MethodType noArgMapType() {
 Class<?>[] parameters = new Class<?>[] {};
 return java.lang.invoke.MethodType.methodType(java.util.Map.class, parameters);
 }

 /**
  * Slot 5 uses bootstrapInit with the name initializing, and no target handle is passed, so the
  * bootstrap alone picks what runs.
  */
 private static Object invokeInit(MultimapBuilder$1 self) {
 Linkage linkage = Linkage.cells.get(5);
 if (linkage == null) {
 try { linkage = Linkage.keep(5, Linkage.site(initBootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "initializing", objectSiteType()), null); }
 catch (LinkageError error) { linkage = Linkage.keep(5, null, error); }
 }
 try { return (Object) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(self); }
 catch (Throwable t) { throw Linkage.<RuntimeException>pass(t); }
 }

 private static java.lang.invoke.MethodHandle initBootstrapHandle() {
 Linkage linkage = Linkage.cells.get(6);
 if (linkage == null) {
 try { linkage = Linkage.keep(6, java.lang.invoke.MethodHandles.lookup().findStatic(org.robolectric.internal.bytecode.InvokeDynamicSupport.class, "bootstrapInit", initBootstrapType()), null); }
 catch (ReflectiveOperationException e) { linkage = Linkage.keep(6, null, Linkage.failure(e)); }
 catch (LinkageError error) { linkage = Linkage.keep(6, null, error); }
 }
 return (java.lang.invoke.MethodHandle) linkage.get();
 }

 private static java.lang.invoke.MethodType initBootstrapType() {
 Class<?>[] parameters = new Class<?>[] {java.lang.invoke.MethodHandles.Lookup.class, String.class, java.lang.invoke.MethodType.class};
 return java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class, parameters);
 }

 /**
  * The init site takes the instance and returns Object, the value stored in __robo_data__.
  */
 private static java.lang.invoke.MethodType objectSiteType() {
 Class<?>[] parameters = new Class<?>[] {MultimapBuilder$1.class};
 return java.lang.invoke.MethodType.methodType(Object.class, parameters);
 }
}
