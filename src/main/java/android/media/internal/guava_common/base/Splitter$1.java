/*
 * Holds a single-character separator strategy: a CharMatcher kept in separatorMatcher, and an
 * iterator method that creates a Splitter$1$1 bound to this strategy, the given splitter and the
 * input. Construction sets the matcher, fills the shadow data, then runs the constructor hook
 * through a cached call site. iterator dispatches through a call site built by
 * InvokeDynamicSupport.bootstrap, which is passed a special handle to the private $$robo$$
 * iterator body. Linkage stores handles, sites or linking errors in seven atomic slots, and a
 * stored error is rethrown on every later use of that slot.
 */
package android.media.internal.guava_common.base;

import java.lang.invoke.MethodHandles;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class Splitter$1 implements Splitter.Strategy, ShadowedObject {
    /**
     * Matcher that each created iterator reads to find separators; set in the constructor before
     * any call site runs.
     */
    CharMatcher separatorMatcher;
    
    /**
     * Constructor hook body; it does nothing, since the matcher is already stored by the
     * constructor.
     */
    @SuppressWarnings({"UnusedDeclaration"})
    private void $$robo$$android_media_internal_guava_common_base_Splitter_1$__constructor__(CharMatcher matcher) {
        }
    
    @SuppressWarnings({"UnusedDeclaration"})
    private final Splitter.SplittingIterator $$robo$$android_media_internal_guava_common_base_Splitter_1$iterator(Splitter splitter, CharSequence sequence) {
        // Each call makes a new iterator that shares this strategy's matcher but has its own input
        // and splitter.
        return new Splitter$1$1(this, splitter, sequence);
        }
    
    @SuppressWarnings({"UnusedDeclaration"})
    private void __constructor__(CharMatcher matcher) {
        $$robo$$android_media_internal_guava_common_base_Splitter_1$__constructor__(matcher);
        }
    
    Splitter$1(CharMatcher matcher) {
        super();
            // Stored before $$robo$init and the hook, so both see the matcher.
            separatorMatcher = matcher;
            $$robo$init();
        // Runs the constructor hook through the slot 0 call site.
        callConstructor(this, matcher);
        }
    
    @Override
    public Splitter.SplittingIterator iterator(Splitter splitter, CharSequence sequence) {
        // Routes through the slot 3 call site instead of calling the private body directly.
        return callIterator(this,splitter,sequence);
        }
    
    /**
     * No-argument form: separatorMatcher stays null, and only the shadow data is set up.
     */
    public Splitter$1() {
        super();
        $$robo$init();
        }
    /**
     * Shadow data from the initializing call site; null until $$robo$init first fills it.
     */
    public Object __robo_data__;
    protected void $$robo$init() {
        // A second call keeps the data from the first.
        if (__robo_data__ == null)
            {
            __robo_data__ = callInitializing(this);
            }
        }
    public Object $$robo$getData() {
        return __robo_data__;
        }
    
    private static void callConstructor(Splitter$1 self, CharMatcher matcher) {
        // Slot 0 holds the constructor call site, or the LinkageError from building it, which
        // cell.get() then rethrows each time.
        Linkage cell = Linkage.cells.get(0);
        if (cell == null)
            {
            try
                {
                Object site = Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(),
                    "__constructor__",
                    constructorType(),
                    constructorHandle(),
                    0);
                cell = Linkage.keep(0, site, null);
                }
            catch (java.lang.LinkageError e)
                {
                cell = Linkage.keep(0, null, e);
                }
            }
        try
            {
            ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(self,matcher
);
            }
        catch (java.lang.Throwable thrown)
            {
            // pass always rethrows the original throwable, so this throw is never reached.
            throw (RuntimeException) Linkage.<RuntimeException>pass(thrown);
            }
        }
    
    
    /**
     * Caches the InvokeDynamicSupport.bootstrap handle in slot 1, shared by the constructor and
     * iterator sites.
     */
    private static java.lang.invoke.MethodHandle bootstrapHandle() {
        Linkage cell = Linkage.cells.get(1);
        if (cell == null)
            {
            try
                {
                java.lang.invoke.MethodHandle bootstrapHandle = java.lang.invoke.MethodHandles.lookup()
                    .findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType());
                cell = Linkage.keep(1, bootstrapHandle, null);
                }
            catch (java.lang.ReflectiveOperationException e)
                {
                cell = Linkage.keep(1,
                    null,
                    Linkage.failure(e));
                }
            catch (java.lang.LinkageError e)
                {
                cell = Linkage.keep(1, null, e);
                }
            }
        return (java.lang.invoke.MethodHandle) cell.get();
        }
    
    private static java.lang.invoke.MethodType bootstrapType() {
        // The bootstrap signature: a lookup, a name, the call type, a target handle and an int,
        // returning a CallSite; callers pass 0 for the int.
        Class [] classes = {
                java.lang.invoke.MethodHandles.Lookup.class, String.class, java.lang.invoke.MethodType.class,
                java.lang.invoke.MethodHandle.class, Integer.TYPE
            };
        return (java.lang.invoke.MethodType) java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class, classes);
        }
    
    
    private static java.lang.invoke.MethodType constructorType() {
        // Receiver followed by the matcher, returning void; Linkage.site requires the built target
        // to have exactly this type.
        Class [] classes = {
                Splitter$1.class, CharMatcher.class
            };
        return (java.lang.invoke.MethodType) java.lang.invoke.MethodType.methodType(java.lang.Void.TYPE, classes);
        }
    
    
    private static java.lang.invoke.MethodHandle constructorHandle() {
        Linkage cell = Linkage.cells.get(2);
        if (cell == null)
            {
            try
                {
                // findSpecial binds the private hook body in slot 2 and prepends the receiver,
                // giving a type equal to constructorType.
                java.lang.invoke.MethodHandle constructorHandle = java.lang.invoke.MethodHandles.lookup()
                    .findSpecial(Splitter$1.class,
                        "$$robo$$android_media_internal_guava_common_base_Splitter_1$__constructor__",
                        implConstructorType(), Splitter$1.class);
                cell = Linkage.keep(2, constructorHandle, null);
                }
            catch (java.lang.ReflectiveOperationException e)
                {
                cell = Linkage.keep(2,
                    null,
                    Linkage.failure(e));
                }
            catch (java.lang.LinkageError e)
                {
                cell = Linkage.keep(2, null, e);
                }
            }
        return (java.lang.invoke.MethodHandle) cell.get();
        }
    
    private static java.lang.invoke.MethodType implConstructorType() {
        // Leaves out the receiver, which findSpecial adds.
        Class [] classes = {
                CharMatcher.class
            };
        return (java.lang.invoke.MethodType) java.lang.invoke.MethodType.methodType(java.lang.Void.TYPE, classes);
        }
    
    
    private static Splitter.SplittingIterator
         callIterator(Splitter$1 self, Splitter splitter, CharSequence sequence) {
        Splitter.SplittingIterator ret;
        // Slot 3 holds the iterator call site; its target handle is cached in slot 4.
        Linkage cell = Linkage.cells.get(3);
        if (cell == null)
            {
            try
                {
                Object site = Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(),
                    "iterator",
                    iteratorType(),
                    implIteratorHandle(),
                    0);
                cell = Linkage.keep(3, site, null);
                }
            catch (java.lang.LinkageError e)
                {
                cell = Linkage.keep(3, null, e);
                }
            }
        try
            {
            // invokeExact needs the exact (Splitter$1, Splitter, CharSequence) SplittingIterator
            // signature, hence the cast on the result.
            ret = (Splitter.SplittingIterator) ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(self,splitter,sequence
);
            }
        catch (java.lang.Throwable thrown)
            {
            throw (RuntimeException) Linkage.<RuntimeException>pass(thrown);
            }
        return ret;
        }
    
    
    private static java.lang.invoke.MethodType iteratorType() {
        // Call-site type for iterator: the receiver, the splitter and the input, returning
        // SplittingIterator.
        Class [] classes = {
                Splitter$1.class, Splitter.class, CharSequence.class
            };
        return (java.lang.invoke.MethodType) java.lang.invoke.MethodType.methodType(Splitter.SplittingIterator.class, classes);
        }
    
    
    private static java.lang.invoke.MethodHandle implIteratorHandle() {
        Linkage cell = Linkage.cells.get(4);
        if (cell == null)
            {
            try
                {
                // Binds the private iterator body for slot 4; with the receiver prepended, it
                // matches iteratorType.
                java.lang.invoke.MethodHandle implIteratorHandle = java.lang.invoke.MethodHandles.lookup()
                    .findSpecial(Splitter$1.class,
                        "$$robo$$android_media_internal_guava_common_base_Splitter_1$iterator",
                        implIteratorType(), Splitter$1.class);
                cell = Linkage.keep(4, implIteratorHandle, null);
                }
            catch (java.lang.ReflectiveOperationException e)
                {
                cell = Linkage.keep(4,
                    null,
                    Linkage.failure(e));
                }
            catch (java.lang.LinkageError e)
                {
                cell = Linkage.keep(4, null, e);
                }
            }
        return (java.lang.invoke.MethodHandle) cell.get();
        }
    
    private static java.lang.invoke.MethodType implIteratorType() {
        // The private iterator body's type without the receiver.
        Class [] classes = {
                Splitter.class, CharSequence.class
            };
        return (java.lang.invoke.MethodType) java.lang.invoke.MethodType.methodType(Splitter.SplittingIterator.class, classes);
        }
    
    
    private static Object callInitializing(Splitter$1 self) {
        Object ret;
        // Slot 5 holds the initializing site, built with bootstrapInit from slot 6 and only three
        // arguments: a lookup, a name and a type.
        Linkage cell = Linkage.cells.get(5);
        if (cell == null)
            {
            try
                {
                Object site = Linkage.site(initializingHandle(),
                    MethodHandles.lookup(),
                    "initializing",
                    initializingType());
                cell = Linkage.keep(5, site, null);
                }
            catch (java.lang.LinkageError e)
                {
                cell = Linkage.keep(5, null, e);
                }
            }
        try
            {
            ret = ((java.lang.invoke.CallSite) cell.get()).getTarget().invokeExact(self
);
            }
        catch (java.lang.Throwable thrown)
            {
            throw (RuntimeException) Linkage.<RuntimeException>pass(thrown);
            }
        return ret;
        }
    
    
    private static java.lang.invoke.MethodHandle initializingHandle() {
        Linkage cell = Linkage.cells.get(6);
        if (cell == null)
            {
            try
                {
                // Caches the bootstrapInit handle in slot 6, apart from the slot 1 bootstrap.
                java.lang.invoke.MethodHandle initializingHandle = java.lang.invoke.MethodHandles.lookup()
                    .findStatic(InvokeDynamicSupport.class, "bootstrapInit", bootstrapInitType());
                cell = Linkage.keep(6, initializingHandle, null);
                }
            catch (java.lang.ReflectiveOperationException e)
                {
                cell = Linkage.keep(6,
                    null,
                    Linkage.failure(e));
                }
            catch (java.lang.LinkageError e)
                {
                cell = Linkage.keep(6, null, e);
                }
            }
        return (java.lang.invoke.MethodHandle) cell.get();
        }
    
    private static java.lang.invoke.MethodType bootstrapInitType() {
        // bootstrapInit takes only a lookup, a name and a call type.
        Class [] classes = {
                java.lang.invoke.MethodHandles.Lookup.class, String.class, java.lang.invoke.MethodType.class
            };
        return (java.lang.invoke.MethodType) java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class, classes);
        }
    
    
    private static java.lang.invoke.MethodType initializingType() {
        // Takes the receiver and returns its shadow data as an Object.
        Class [] classes = {
                Splitter$1.class
            };
        return (java.lang.invoke.MethodType) java.lang.invoke.MethodType.methodType(Object.class, classes);
        }
    
    
    // Caches each linked call site or handle, or the error that linking it raised, per slot.
    private static final class Linkage {
        /**
         * Seven slots, 0 to 6, one per handle or site used above; two fewer than the iterator
         * class needs.
         */
        final static java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells =
            new java.util.concurrent.atomic.AtomicReferenceArray<Linkage>(7);
        
        final java.lang.Object value;
        
        final java.lang.LinkageError error;
        
        Linkage(Object aValue, LinkageError aError) {
            value = aValue;error = aError;
            }
        
        static Linkage keep(int slot, Object aValue, LinkageError aError) {
            // Only an empty slot is filled, so under a race every caller gets back the first cell
            // stored.
            cells.compareAndSet(slot,
                null,
                new Linkage(aValue, aError));
            return cells.get(slot);
            }
        
        Object get() {
            // The error, when present, is rethrown in place of returning the value.
            if (error != null)
                throw error;
            return value;
            }
        
        static java.lang.Object site(java.lang.invoke.MethodHandle bootstrap, Object... args) {
            try
                {
                // Checks that the bootstrap returned a CallSite whose target type equals args[2].
                // Errors propagate as they are, and other throwables become a
                // BootstrapMethodError.
                Object callSite = bootstrap.invokeWithArguments(args);
                if (!(callSite instanceof java.lang.invoke.CallSite))
                    throw new java.lang.ClassCastException();
                if (!((java.lang.invoke.CallSite)callSite).getTarget().type().equals(args[2]))
                    throw new java.lang.invoke.WrongMethodTypeException();
                return callSite;
                }
            catch (java.lang.Error t)
                {
                throw t;
                }
            catch (java.lang.Throwable t)
                {
                throw new java.lang.BootstrapMethodError(t);
                }
            }
        
        static java.lang.Object constant(java.lang.invoke.MethodHandle bootstrap, Object... args) {
            try
                {
                // Rejects a bootstrap whose type does not start with a Lookup and have at least
                // two parameters.
                if (bootstrap.type().parameterCount() < 2
                    || bootstrap.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class)
                    throw new java.lang.BootstrapMethodError();
                Object value = bootstrap.invokeWithArguments(args);
                return java.lang.invoke.MethodHandles.identity((Class)args[2]).invoke(value);
                }
            catch (java.lang.Error t)
                {
                throw t;
                }
            catch (java.lang.Throwable t)
                {
                throw new java.lang.BootstrapMethodError(t);
                }
            }
        
        static java.lang.LinkageError
             failure(java.lang.ReflectiveOperationException e) {
            // A LinkageError already wrapped as the cause is reused instead of building a new one.
            if (e.getCause() instanceof java.lang.LinkageError)
                return (java.lang.LinkageError) e.getCause();
            java.lang.LinkageError error = new java.lang.IncompatibleClassChangeError(e.getMessage());
            if (e instanceof java.lang.IllegalAccessException) {
                error = new java.lang.IllegalAccessError(e.getMessage());
            }
            if (e instanceof java.lang.NoSuchMethodException) {
                error = new java.lang.NoSuchMethodError(e.getMessage());
            }
            if (e instanceof java.lang.NoSuchFieldException) {
                error = new java.lang.NoSuchFieldError(e.getMessage());
            }
            // The new error's cause is the original cause if there is one, otherwise the
            // reflective exception.
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
            }
        
        // Rethrows any throwable without the compiler requiring it to be declared.
        static <T extends java.lang.Throwable> java.lang.RuntimeException
             pass(java.lang.Throwable t) throws T {
            throw (T) t;
            }
        }
    }
