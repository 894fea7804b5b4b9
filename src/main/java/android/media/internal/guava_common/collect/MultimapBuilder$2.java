/*
 * Supplies the map that stores a multimap's keys, built through
 * Platform.newLinkedHashMapWithExpectedSize from expectedKeys, so a linked map is used rather than
 * a plain hash map. Construction and createMap are routed through call sites bootstrapped by
 * Robolectric's InvokeDynamicSupport, each given a direct handle to the private $$robo$$ body it
 * may call. Linkage keeps one static seven-slot atomic array for all instances, holding each
 * linked site or handle, or the error from linking it, so linking happens at most once per slot.
 * The init site sets __robo_data__ once per instance, and $$robo$getData returns it.
 */
package android.media.internal.guava_common.collect;

import java.util.Collection;
import java.util.Map;

import org.robolectric.internal.bytecode.ShadowedObject;

    public class MultimapBuilder$2 extends MultimapBuilder.MultimapBuilderWithKeys<Object> implements ShadowedObject {
        /**
         * Holds the init call site's result for this instance; null until the first $$robo$init.
         */
        public Object __robo_data__;
        /**
         * Presize count passed to the map factory; 0 when the no-argument constructor is used.
         */
        int expectedKeys;

        /**
         * Constructor-site target body; it ignores its argument, since the public constructor
         * stores the count itself.
         */
        private void $$robo$$android_media_internal_guava_common_collect_MultimapBuilder_2$__constructor__(int expectedKeys2) {
        }

        /**
         * Map-creation logic reached through handle slot 4, sized by the stored count.
         */
        private final <K, V> Map<K, Collection<V>> $$robo$$android_media_internal_guava_common_collect_MultimapBuilder_2$createMap() {
            return Platform.newLinkedHashMapWithExpectedSize(this.expectedKeys);
        }

    /**
     * Passes its count unchanged to the private constructor body.
     */
    private void __constructor__(int expectedKeys2) {
        $$robo$$android_media_internal_guava_common_collect_MultimapBuilder_2$__constructor__(expectedKeys2);
    }

    /**
     * The count is stored first, then __robo_data__ is filled, then the constructor site runs, so
     * both later steps see expectedKeys.
     */
    MultimapBuilder$2(int expectedKeys2) {
        expectedKeys = expectedKeys2;
        super();
        $$robo$init();
        invokeConstructor(this, expectedKeys2);
    }

    /**
     * Returns whatever the target linked into slot 3 produces, rather than building the map here.
     */
    @Override
    <K, V> Map<K, Collection<V>> createMap() {
        return invokeCreateMap(this);
    }

    /**
     * Fills __robo_data__ only; expectedKeys keeps its default of 0.
     */
    public MultimapBuilder$2() {
        $$robo$init();
    }

    /**
     * Guarded by the null check, so repeated calls after the first successful init do nothing.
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
      * Slot layout: 0 constructor site, 1 bootstrap, 2 constructor body, 3 createMap site, 4
      * createMap body, 5 init site, 6 init bootstrap.
      */
     static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells = new java.util.concurrent.atomic.AtomicReferenceArray<Linkage>(7);
     final Object value;
     final LinkageError error;

     Linkage(Object value, LinkageError error) { this.value = value; this.error = error; }

     /**
      * Only the first store into an empty slot sticks; losing racers read back the stored entry,
      * so all threads use the same result.
      */
     static Linkage keep(int cell, Object value, LinkageError error) { cells.compareAndSet(cell, null, new Linkage(value, error)); return cells.get(cell); }

     /**
      * A stored error is thrown again on every access, and linking is never retried.
      */
     Object get() { if (error != null) throw error; return value; }

     /**
      * Rejects a bootstrap result that is not a CallSite, or whose target type differs from
      * args[2]. Non-Error throwables are wrapped in BootstrapMethodError.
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
      * Checks that the bootstrap's first parameter is Lookup and that it takes two or more
      * parameters, then casts the bootstrap's result to args[2] via an identity handle.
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
      * Example: IllegalAccessException from a lookup becomes IllegalAccessError, with the
      * exception itself as the cause when it has no cause of its own. A cause that is already a
      * LinkageError is returned unchanged.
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
      * Throws the given throwable as is; the generic cast hides checked types from the compiler.
      */
     static <T extends Throwable> RuntimeException pass(Throwable t) throws T { throw (T) t; }
 }

 /**
  * Slot 0 is linked lazily with the name __constructor__, the (MultimapBuilder$2,int)void type,
  * the body handle and a final 0, and any LinkageError is cached.
  */
 private static void invokeConstructor(MultimapBuilder$2 self, int arg0) {
 Linkage linkage = Linkage.cells.get(0);
 if (linkage == null) {
 try { linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0), null); }
 catch (LinkageError error) { linkage = Linkage.keep(0, null, error); }
 }
 // The exact argument and return types here must equal constructorType, or invokeExact fails.
 try { ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(self, arg0); }
 catch (Throwable t) { throw Linkage.<RuntimeException>pass(t); }
 }

 /**
  * Resolves InvokeDynamicSupport.bootstrap once into slot 1; reflective failures are converted by
  * failure and cached.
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
 Class<?>[] parameters = new Class<?>[] {MultimapBuilder$2.class, int.class};
 return java.lang.invoke.MethodType.methodType(void.class, parameters);
 }

 private static java.lang.invoke.MethodHandle constructorHandle() {
 Linkage linkage = Linkage.cells.get(2);
 if (linkage == null) {
 // findSpecial with this class as the special caller binds the private body without virtual
 // dispatch.
 try { linkage = Linkage.keep(2, java.lang.invoke.MethodHandles.lookup().findSpecial(MultimapBuilder$2.class, "$$robo$$android_media_internal_guava_common_collect_MultimapBuilder_2$__constructor__", intVoidType(), MultimapBuilder$2.class), null); }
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
  * Links slot 3 under the name createMap with the body handle from slot 4; the Map cast matches
  * the site type exactly for invokeExact.
  */
 private static java.util.Map invokeCreateMap(MultimapBuilder$2 self) {
 Linkage linkage = Linkage.cells.get(3);
 if (linkage == null) {
 try { linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "createMap", createMapSiteType(), createMapHandle(), 0), null); }
 catch (LinkageError error) { linkage = Linkage.keep(3, null, error); }
 }
 try { return (java.util.Map) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(self); }
 catch (Throwable t) { throw Linkage.<RuntimeException>pass(t); }
 }

 private static java.lang.invoke.MethodType createMapSiteType() {
 Class<?>[] parameters = new Class<?>[] {MultimapBuilder$2.class};
 return java.lang.invoke.MethodType.methodType(java.util.Map.class, parameters);
 }

 /**
  * Caches the private createMap body handle in slot 4, so the lookup happens only once.
  */
 private static java.lang.invoke.MethodHandle createMapHandle() {
 Linkage linkage = Linkage.cells.get(4);
 if (linkage == null) {
 try { linkage = Linkage.keep(4, java.lang.invoke.MethodHandles.lookup().findSpecial(MultimapBuilder$2.class, "$$robo$$android_media_internal_guava_common_collect_MultimapBuilder_2$createMap", noArgMapType(), MultimapBuilder$2.class), null); }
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
  * Slot 5 uses bootstrapInit with only lookup, name and type, so no body handle is supplied to
  * this site.
  */
 private static Object invokeInit(MultimapBuilder$2 self) {
 Linkage linkage = Linkage.cells.get(5);
 if (linkage == null) {
 try { linkage = Linkage.keep(5, Linkage.site(initBootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "initializing", objectSiteType()), null); }
 catch (LinkageError error) { linkage = Linkage.keep(5, null, error); }
 }
 try { return (Object) ((java.lang.invoke.CallSite) linkage.get()).getTarget().invokeExact(self); }
 catch (Throwable t) { throw Linkage.<RuntimeException>pass(t); }
 }

 /**
  * bootstrapInit is resolved once into slot 6, with failures cached like the other handles.
  */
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
  * (MultimapBuilder$2)Object matches how invokeInit calls the site and the type of __robo_data__.
  */
 private static java.lang.invoke.MethodType objectSiteType() {
 Class<?>[] parameters = new Class<?>[] {MultimapBuilder$2.class};
 return java.lang.invoke.MethodType.methodType(Object.class, parameters);
 }
}
