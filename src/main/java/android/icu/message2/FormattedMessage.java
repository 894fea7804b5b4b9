/*
 * Implements the ICU FormattedValue methods for a formatted message by routing each of them, and
 * the constructor, through a lazily linked call site instead of running its own bodies directly.
 * Each public method hands its receiver and arguments to a static ...Site helper. On first use,
 * the helper runs InvokeDynamicSupport.bootstrap with the operation name, the expected method type
 * and a handle to the matching private $$robo$$ body, then invokes the resolved CallSite's target
 * with invokeExact. Resolved call sites, method handles and linkage errors are stored once per
 * slot in the shared Linkage.cells array, and later calls reuse them. The constructor fills
 * __robo_data__ through the initializing call site before its own constructor call site runs.
 */
package android.icu.message2;

import android.icu.text.ConstrainedFieldPosition;
import android.icu.text.FormattedValue;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.WrongMethodTypeException;
import java.text.AttributedCharacterIterator;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

@Deprecated
public class FormattedMessage implements FormattedValue, ShadowedObject {

    /**
     * Per-instance data produced by the initializing call site; it stays null until $$robo$init
     * runs, and $$robo$init only assigns it while it is still null.
     */
    public Object __robo_data__;

    /**
     * The private $$robo$$ bodies below are what the ...Handle helpers resolve with findSpecial,
     * by exact name and receiver-less type. Renaming one or changing its signature makes that
     * lookup fail, and the resulting NoSuchMethodError is cached for its slot.
     */
    @Deprecated
    private void $$robo$$android_icu_message2_FormattedMessage$__constructor__() {
        throw new RuntimeException("Not yet implemented.");
    }
    @Deprecated
    private final int $$robo$$android_icu_message2_FormattedMessage$length() {
        throw new RuntimeException("Not yet implemented.");
    }
    @Deprecated
    private final char $$robo$$android_icu_message2_FormattedMessage$charAt(int index) {
        throw new RuntimeException("Not yet implemented.");
    }
    @Deprecated
    private final CharSequence $$robo$$android_icu_message2_FormattedMessage$subSequence(int start, int end) {
        throw new RuntimeException("Not yet implemented.");
    }
    @Deprecated
    private final <A extends Appendable> A $$robo$$android_icu_message2_FormattedMessage$appendTo(A appendable) {
        throw new RuntimeException("Not yet implemented.");
    }
    @Deprecated
    private final boolean $$robo$$android_icu_message2_FormattedMessage$nextPosition(ConstrainedFieldPosition constrainedFieldPosition) {
        throw new RuntimeException("Not yet implemented.");
    }
    @Deprecated
    private final AttributedCharacterIterator $$robo$$android_icu_message2_FormattedMessage$toCharacterIterator() {
        throw new RuntimeException("Not yet implemented.");
    }

    /**
     * Calls the private constructor body directly, without going through the call site in cell 0.
     */
    @Deprecated
    private void __constructor__() {  $$robo$$android_icu_message2_FormattedMessage$__constructor__();

  }

     public FormattedMessage()  {
        // Runs before constructorSite, so the per-instance data is in place by the time the
        // constructor call site's target executes.
        $$robo$init();
        constructorSite(this);
    }

     /**
      * Each override below delegates to its static ...Site helper and passes this as the leading
      * receiver argument that every call-site type declares.
      */
     @Override
     @Deprecated
     public int length()  {
        return lengthSite(this);
    }

     @Override
     @Deprecated
     public char charAt(int index)  {
        return charAtSite(this, index);
    }

     @Override
     @Deprecated
     public CharSequence subSequence(int start,int end)  {
        return subSequenceSite(this, start, end);
    }

     @Override
     @Deprecated
     @SuppressWarnings("unchecked")
     public <A extends Appendable> A appendTo(A appendable)  {
        // The cast to A is unchecked because A erases to Appendable, so no check happens here; a
        // mismatch would surface only where the caller uses the result as a concrete type.
        return (A) appendToSite(this, appendable);
    }

     @Override
     @Deprecated
     public boolean nextPosition(ConstrainedFieldPosition constrainedFieldPosition)  {
        return nextPositionSite(this, constrainedFieldPosition);
    }

     @Override
     @Deprecated
     public AttributedCharacterIterator toCharacterIterator()  {
        return toCharacterIteratorSite(this);
    }

    protected void $$robo$init() {
        // The null guard means a repeated call keeps the existing data and does not run the
        // initializing call site again.
        if (__robo_data__ == null) {
            __robo_data__ = initializingSite(this);
        }
    }

    public Object $$robo$getData() {
        return __robo_data__;
    }

    /**
     * Links cell 0 on first use. site() runs the bootstrap with the lookup, the name, the expected
     * type (FormattedMessage)void, the private-body handle and a trailing 0. A LinkageError from
     * any of those steps, including one rethrown by bootstrapHandle or constructorHandle, is
     * cached in cell 0 instead, so every later call rethrows it from get() without retrying.
     */
    private static void constructorSite(FormattedMessage self) {
      var cell = Linkage.cells.get(0);
      if (cell == null) {
        try {
          cell = Linkage.keep(
              0,
              Linkage.site(
                  bootstrapHandle(),
                  java.lang.invoke.MethodHandles.lookup(),
                  "__constructor__",
                  constructorType(),
                  constructorHandle(),
                  0),
              null);
        } catch (LinkageError e) {
          cell = Linkage.keep(0, null, e);
        }
      }
      // invokeExact requires the call's symbolic type to equal the target's type exactly; site()
      // already checked the target against constructorType() at link time. pass() rethrows
      // anything the target throws without wrapping it.
      try {
        ((CallSite) cell.get()).getTarget().invokeExact(self);
      } catch (Throwable t) {
        throw Linkage.pass(t);
      }
    }

    /**
     * Resolves InvokeDynamicSupport.bootstrap once and shares it through cell 1 with every ...Site
     * helper except initializingSite. A missing or inaccessible method becomes a LinkageError
     * through failure() and is cached, so each later call throws that same error.
     */
    private static java.lang.invoke.MethodHandle bootstrapHandle() {
      var cell = Linkage.cells.get(1);
      if (cell == null) {
        try {
          cell = Linkage.keep(
              1,
              java.lang.invoke.MethodHandles.lookup()
                  .findStatic(
                      InvokeDynamicSupport.class,
                      "bootstrap",
                      bootstrapType()),
              null);
        } catch (ReflectiveOperationException e) {
          cell = Linkage.keep(1, null, Linkage.failure(e));
        } catch (LinkageError e) {
          cell = Linkage.keep(1, null, e);
        }
      }
      return (MethodHandle) cell.get();
    }

    /**
     * Must match the bootstrap's declared signature exactly for findStatic to succeed: (Lookup,
     * String, MethodType, MethodHandle, int)CallSite. These are the same five arguments each
     * ...Site helper passes to site().
     */
    private static java.lang.invoke.MethodType bootstrapType() {
      var parameters = new Class<?>[5];
      parameters[0] = java.lang.invoke.MethodHandles.Lookup.class;
      parameters[1] = String.class;
      parameters[2] = java.lang.invoke.MethodType.class;
      parameters[3] = java.lang.invoke.MethodHandle.class;
      parameters[4] = int.class;
      return java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class, parameters);
    }

    private static java.lang.invoke.MethodType constructorType() {
      var parameters = new Class<?>[1];
      parameters[0] = FormattedMessage.class;
      return java.lang.invoke.MethodType.methodType(void.class, parameters);
    }

    /**
     * findSpecial with FormattedMessage as the special caller binds the private body without
     * virtual dispatch and prepends the receiver. So noArgVoidType's ()void becomes
     * (FormattedMessage)void, which equals constructorType.
     */
    private static java.lang.invoke.MethodHandle constructorHandle() {
      var cell = Linkage.cells.get(2);
      if (cell == null) {
        try {
          cell = Linkage.keep(
              2,
              java.lang.invoke.MethodHandles.lookup()
                  .findSpecial(
                      FormattedMessage.class,
                      "$$robo$$android_icu_message2_FormattedMessage$__constructor__",
                      noArgVoidType(),
                      FormattedMessage.class),
              null);
        } catch (ReflectiveOperationException e) {
          cell = Linkage.keep(2, null, Linkage.failure(e));
        } catch (LinkageError e) {
          cell = Linkage.keep(2, null, e);
        }
      }
      return (MethodHandle) cell.get();
    }

    /**
     * Receiver-less on purpose, because findSpecial adds the FormattedMessage receiver to the
     * resulting handle type.
     */
    private static java.lang.invoke.MethodType noArgVoidType() {
      var parameters = new Class<?>[0];
      return java.lang.invoke.MethodType.methodType(void.class, parameters);
    }

    /**
     * Same pattern as constructorSite on cells 3 and 4. The (int) cast before invokeExact makes
     * the call's symbolic type (FormattedMessage)int, which has to equal lengthType() or the call
     * throws.
     */
    private static int lengthSite(FormattedMessage self) {
      var cell = Linkage.cells.get(3);
      if (cell == null) {
        try {
          cell = Linkage.keep(
              3,
              Linkage.site(
                  bootstrapHandle(),
                  java.lang.invoke.MethodHandles.lookup(),
                  "length",
                  lengthType(),
                  lengthHandle(),
                  0),
              null);
        } catch (LinkageError e) {
          cell = Linkage.keep(3, null, e);
        }
      }
      try {
        return (int) ((CallSite) cell.get()).getTarget().invokeExact(self);
      } catch (Throwable t) {
        throw Linkage.pass(t);
      }
    }

    private static java.lang.invoke.MethodType lengthType() {
      var parameters = new Class<?>[1];
      parameters[0] = FormattedMessage.class;
      return java.lang.invoke.MethodType.methodType(int.class, parameters);
    }

    /**
     * Cell 4 caches the handle whose type becomes (FormattedMessage)int once findSpecial adds the
     * receiver to noArgIntType's ()int.
     */
    private static java.lang.invoke.MethodHandle lengthHandle() {
      var cell = Linkage.cells.get(4);
      if (cell == null) {
        try {
          cell = Linkage.keep(
              4,
              java.lang.invoke.MethodHandles.lookup()
                  .findSpecial(
                      FormattedMessage.class,
                      "$$robo$$android_icu_message2_FormattedMessage$length",
                      noArgIntType(),
                      FormattedMessage.class),
              null);
        } catch (ReflectiveOperationException e) {
          cell = Linkage.keep(4, null, Linkage.failure(e));
        } catch (LinkageError e) {
          cell = Linkage.keep(4, null, e);
        }
      }
      return (MethodHandle) cell.get();
    }

    private static java.lang.invoke.MethodType noArgIntType() {
      var parameters = new Class<?>[0];
      return java.lang.invoke.MethodType.methodType(int.class, parameters);
    }

    /**
     * Worked pairing for cells 5 and 6: intArgCharType is (int)char, findSpecial turns it into
     * (FormattedMessage,int)char, and that equals charAtType. So site() accepts the bootstrap
     * result, and invokeExact(self, index) with the (char) cast matches it exactly.
     */
    private static char charAtSite(FormattedMessage self, int index) {
      var cell = Linkage.cells.get(5);
      if (cell == null) {
        try {
          cell = Linkage.keep(
              5,
              Linkage.site(
                  bootstrapHandle(),
                  java.lang.invoke.MethodHandles.lookup(),
                  "charAt",
                  charAtType(),
                  charAtHandle(),
                  0),
              null);
        } catch (LinkageError e) {
          cell = Linkage.keep(5, null, e);
        }
      }
      try {
        return (char) ((CallSite) cell.get()).getTarget().invokeExact(self, index);
      } catch (Throwable t) {
        throw Linkage.pass(t);
      }
    }

    private static java.lang.invoke.MethodType charAtType() {
      var parameters = new Class<?>[2];
      parameters[0] = FormattedMessage.class;
      parameters[1] = int.class;
      return java.lang.invoke.MethodType.methodType(char.class, parameters);
    }

    private static java.lang.invoke.MethodHandle charAtHandle() {
      var cell = Linkage.cells.get(6);
      if (cell == null) {
        try {
          cell = Linkage.keep(
              6,
              java.lang.invoke.MethodHandles.lookup()
                  .findSpecial(
                      FormattedMessage.class,
                      "$$robo$$android_icu_message2_FormattedMessage$charAt",
                      intArgCharType(),
                      FormattedMessage.class),
              null);
        } catch (ReflectiveOperationException e) {
          cell = Linkage.keep(6, null, Linkage.failure(e));
        } catch (LinkageError e) {
          cell = Linkage.keep(6, null, e);
        }
      }
      return (MethodHandle) cell.get();
    }

    private static java.lang.invoke.MethodType intArgCharType() {
      var parameters = new Class<?>[1];
      parameters[0] = int.class;
      return java.lang.invoke.MethodType.methodType(char.class, parameters);
    }

    /**
     * Cells 7 and 8. The handle type (int,int)CharSequence gains the receiver to match
     * subSequenceType, and the explicit CharSequence cast keeps the invokeExact return type exact.
     */
    private static CharSequence subSequenceSite(
        FormattedMessage self, int start, int end) {
      var cell = Linkage.cells.get(7);
      if (cell == null) {
        try {
          cell = Linkage.keep(
              7,
              Linkage.site(
                  bootstrapHandle(),
                  java.lang.invoke.MethodHandles.lookup(),
                  "subSequence",
                  subSequenceType(),
                  subSequenceHandle(),
                  0),
              null);
        } catch (LinkageError e) {
          cell = Linkage.keep(7, null, e);
        }
      }
      try {
        return (CharSequence)
            ((CallSite) cell.get()).getTarget().invokeExact(self, start, end);
      } catch (Throwable t) {
        throw Linkage.pass(t);
      }
    }

    private static java.lang.invoke.MethodType subSequenceType() {
      var parameters = new Class<?>[3];
      parameters[0] = FormattedMessage.class;
      parameters[1] = int.class;
      parameters[2] = int.class;
      return java.lang.invoke.MethodType.methodType(CharSequence.class, parameters);
    }

    private static java.lang.invoke.MethodHandle subSequenceHandle() {
      var cell = Linkage.cells.get(8);
      if (cell == null) {
        try {
          cell = Linkage.keep(
              8,
              java.lang.invoke.MethodHandles.lookup()
                  .findSpecial(
                      FormattedMessage.class,
                      "$$robo$$android_icu_message2_FormattedMessage$subSequence",
                      twoIntCharSeqType(),
                      FormattedMessage.class),
              null);
        } catch (ReflectiveOperationException e) {
          cell = Linkage.keep(8, null, Linkage.failure(e));
        } catch (LinkageError e) {
          cell = Linkage.keep(8, null, e);
        }
      }
      return (MethodHandle) cell.get();
    }

    private static java.lang.invoke.MethodType twoIntCharSeqType() {
      var parameters = new Class<?>[2];
      parameters[0] = int.class;
      parameters[1] = int.class;
      return java.lang.invoke.MethodType.methodType(CharSequence.class, parameters);
    }

    /**
     * Uses the erased type Appendable for both the parameter and the result, because the generic A
     * in appendTo erases to Appendable. The public method narrows the result back to A. Cells 9
     * and 10 hold the site and the handle.
     */
    private static Appendable appendToSite(FormattedMessage self, Appendable appendable) {
      var cell = Linkage.cells.get(9);
      if (cell == null) {
        try {
          cell = Linkage.keep(
              9,
              Linkage.site(
                  bootstrapHandle(),
                  java.lang.invoke.MethodHandles.lookup(),
                  "appendTo",
                  appendToType(),
                  appendToHandle(),
                  0),
              null);
        } catch (LinkageError e) {
          cell = Linkage.keep(9, null, e);
        }
      }
      try {
        return (Appendable) ((CallSite) cell.get()).getTarget().invokeExact(self, appendable);
      } catch (Throwable t) {
        throw Linkage.pass(t);
      }
    }

    private static java.lang.invoke.MethodType appendToType() {
      var parameters = new Class<?>[2];
      parameters[0] = FormattedMessage.class;
      parameters[1] = Appendable.class;
      return java.lang.invoke.MethodType.methodType(Appendable.class, parameters);
    }

    private static java.lang.invoke.MethodHandle appendToHandle() {
      var cell = Linkage.cells.get(10);
      if (cell == null) {
        try {
          cell = Linkage.keep(
              10,
              java.lang.invoke.MethodHandles.lookup()
                  .findSpecial(
                      FormattedMessage.class,
                      "$$robo$$android_icu_message2_FormattedMessage$appendTo",
                      appendableType(),
                      FormattedMessage.class),
              null);
        } catch (ReflectiveOperationException e) {
          cell = Linkage.keep(10, null, Linkage.failure(e));
        } catch (LinkageError e) {
          cell = Linkage.keep(10, null, e);
        }
      }
      return (MethodHandle) cell.get();
    }

    private static java.lang.invoke.MethodType appendableType() {
      var parameters = new Class<?>[1];
      parameters[0] = Appendable.class;
      return java.lang.invoke.MethodType.methodType(Appendable.class, parameters);
    }

    /**
     * Cells 11 and 12. The (boolean) cast and the ConstrainedFieldPosition argument make the
     * symbolic type (FormattedMessage,ConstrainedFieldPosition)boolean, which equals
     * nextPositionType.
     */
    private static boolean nextPositionSite(
        FormattedMessage self,
        ConstrainedFieldPosition constrainedFieldPosition) {
      var cell = Linkage.cells.get(11);
      if (cell == null) {
        try {
          cell = Linkage.keep(
              11,
              Linkage.site(
                  bootstrapHandle(),
                  java.lang.invoke.MethodHandles.lookup(),
                  "nextPosition",
                  nextPositionType(),
                  nextPositionHandle(),
                  0),
              null);
        } catch (LinkageError e) {
          cell = Linkage.keep(11, null, e);
        }
      }
      try {
        return (boolean)
            ((CallSite) cell.get())
                .getTarget()
                .invokeExact(self, constrainedFieldPosition);
      } catch (Throwable t) {
        throw Linkage.pass(t);
      }
    }

    private static java.lang.invoke.MethodType nextPositionType() {
      var parameters = new Class<?>[2];
      parameters[0] = FormattedMessage.class;
      parameters[1] = ConstrainedFieldPosition.class;
      return java.lang.invoke.MethodType.methodType(boolean.class, parameters);
    }

    private static java.lang.invoke.MethodHandle nextPositionHandle() {
      var cell = Linkage.cells.get(12);
      if (cell == null) {
        try {
          cell = Linkage.keep(
              12,
              java.lang.invoke.MethodHandles.lookup()
                  .findSpecial(
                      FormattedMessage.class,
                      "$$robo$$android_icu_message2_FormattedMessage$nextPosition",
                      cfpPositionType(),
                      FormattedMessage.class),
              null);
        } catch (ReflectiveOperationException e) {
          cell = Linkage.keep(12, null, Linkage.failure(e));
        } catch (LinkageError e) {
          cell = Linkage.keep(12, null, e);
        }
      }
      return (MethodHandle) cell.get();
    }

    private static java.lang.invoke.MethodType cfpPositionType() {
      var parameters = new Class<?>[1];
      parameters[0] = ConstrainedFieldPosition.class;
      return java.lang.invoke.MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Cells 13 and 14. The handle type ()AttributedCharacterIterator, with the receiver added,
     * must equal toCharacterIteratorType for site() to accept the linked target.
     */
    private static AttributedCharacterIterator toCharacterIteratorSite(FormattedMessage self) {
      var cell = Linkage.cells.get(13);
      if (cell == null) {
        try {
          cell = Linkage.keep(
              13,
              Linkage.site(
                  bootstrapHandle(),
                  java.lang.invoke.MethodHandles.lookup(),
                  "toCharacterIterator",
                  toCharacterIteratorType(),
                  toCharacterIteratorHandle(),
                  0),
              null);
        } catch (LinkageError e) {
          cell = Linkage.keep(13, null, e);
        }
      }
      try {
        return (AttributedCharacterIterator) ((CallSite) cell.get()).getTarget().invokeExact(self);
      } catch (Throwable t) {
        throw Linkage.pass(t);
      }
    }

    private static java.lang.invoke.MethodType toCharacterIteratorType() {
      var parameters = new Class<?>[1];
      parameters[0] = FormattedMessage.class;
      return java.lang.invoke.MethodType.methodType(AttributedCharacterIterator.class,
          parameters);
    }

    private static java.lang.invoke.MethodHandle toCharacterIteratorHandle() {
      var cell = Linkage.cells.get(14);
      if (cell == null) {
        try {
          cell = Linkage.keep(
              14,
              java.lang.invoke.MethodHandles.lookup()
                  .findSpecial(
                      FormattedMessage.class,
                      "$$robo$$android_icu_message2_FormattedMessage$toCharacterIterator",
                      noArgIterType(),
                      FormattedMessage.class),
              null);
        } catch (ReflectiveOperationException e) {
          cell = Linkage.keep(14, null, Linkage.failure(e));
        } catch (LinkageError e) {
          cell = Linkage.keep(14, null, e);
        }
      }
      return (MethodHandle) cell.get();
    }

    private static java.lang.invoke.MethodType noArgIterType() {
      var parameters = new Class<?>[0];
      return java.lang.invoke.MethodType.methodType(AttributedCharacterIterator.class, parameters);
    }

    /**
     * Unlike the other helpers, this one links with bootstrapInitHandle and passes only the
     * lookup, name and type, with no private-body handle, so the bootstrap alone supplies the
     * target. site() still requires that target to be (FormattedMessage)Object, and the (Object)
     * cast keeps invokeExact matching it.
     */
    private static Object initializingSite(FormattedMessage self) {
      var cell = Linkage.cells.get(15);
      if (cell == null) {
        try {
          cell = Linkage.keep(
              15,
              Linkage.site(
                  bootstrapInitHandle(),
                  java.lang.invoke.MethodHandles.lookup(),
                  "initializing",
                  objectReturnType()),
              null);
        } catch (LinkageError e) {
          cell = Linkage.keep(15, null, e);
        }
      }
      try {
        return (Object) ((CallSite) cell.get()).getTarget().invokeExact(self);
      } catch (Throwable t) {
        throw Linkage.pass(t);
      }
    }

    /**
     * Cell 16 caches the three-argument bootstrapInit handle. bootstrapInitType must match that
     * method's signature exactly.
     */
    private static java.lang.invoke.MethodHandle bootstrapInitHandle() {
      var cell = Linkage.cells.get(16);
      if (cell == null) {
        try {
          cell = Linkage.keep(
              16,
              java.lang.invoke.MethodHandles.lookup()
                  .findStatic(
                      InvokeDynamicSupport.class,
                      "bootstrapInit",
                      bootstrapInitType()),
              null);
        } catch (ReflectiveOperationException e) {
          cell = Linkage.keep(16, null, Linkage.failure(e));
        } catch (LinkageError e) {
          cell = Linkage.keep(16, null, e);
        }
      }
      return (MethodHandle) cell.get();
    }

    private static java.lang.invoke.MethodType bootstrapInitType() {
      var parameters = new Class<?>[3];
      parameters[0] = java.lang.invoke.MethodHandles.Lookup.class;
      parameters[1] = String.class;
      parameters[2] = java.lang.invoke.MethodType.class;
      return java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class, parameters);
    }

    private static java.lang.invoke.MethodType objectReturnType() {
      var parameters = new Class<?>[1];
      parameters[0] = FormattedMessage.class;
      return java.lang.invoke.MethodType.methodType(Object.class, parameters);
    }

    /**
     * Write-once cache entry holding either a resolved value or the LinkageError raised while
     * resolving it. get() throws the error when one is present and otherwise returns the value.
     */
    private static final class Linkage {

      /**
       * Seventeen slots, indices 0 through 16, each used by exactly one helper in the outer class.
       * A slot goes from null to a Linkage once and is never cleared, so a new helper needs its
       * own index and a larger array.
       */
      static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells =
          new java.util.concurrent.atomic.AtomicReferenceArray<>(17);

      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
        this.value = value;
        this.error = error;
      }

      /** Publish; reuse a racing winner's result so every caller sees one answer. */
      static Linkage keep(int index, Object value, LinkageError error) {
        // compareAndSet succeeds only while the slot is null. If another thread published first,
        // this result is dropped and the re-read returns the winner's, although both threads may
        // have done the resolution work.
        cells.compareAndSet(index, null, new Linkage(value, error));
        return cells.get(index);
      }

      Object get() {
        // Rethrowing the cached error makes a failed link fail the same way on every later call,
        // without running the lookup or bootstrap again.
        if (error != null) throw error;
        return value;
      }

      /** Run the bootstrap and require the resolved callsite to have the expected type. */
      static Object site(java.lang.invoke.MethodHandle bootstrap, Object... args) {
        try {
          // invokeWithArguments spreads the array over the bootstrap's parameters and unboxes the
          // trailing Integer 0 into the int slot.
          var result = bootstrap.invokeWithArguments(args);
          if (!(result instanceof java.lang.invoke.CallSite)) {
            throw new ClassCastException();
          }
          // args[2] is the expected MethodType, since the arguments run lookup, name, type.
          // Checking it here turns a type mismatch into a link-time failure that gets cached,
          // instead of a failure inside every invokeExact.
          if (!((java.lang.invoke.CallSite) result)
              .getTarget()
              .type()
              .equals(args[2])) {
            throw new WrongMethodTypeException();
          }
          return result;
        } catch (Error e) {
          throw e;
        } catch (Throwable t) {
          throw new BootstrapMethodError(t);
        }
      }

      /** Bootstrap a constant handle and adapt it to the callsite's constant type. */
      static Object constant(java.lang.invoke.MethodHandle bootstrap, Object... args) {
        try {
          // Requires at least two parameters with a Lookup first. It then passes the bootstrap's
          // result through identity on the class in args[2], so invoke converts the value to that
          // class, and any conversion failure is wrapped as a BootstrapMethodError.
          if (bootstrap.type().parameterCount() < 2
              || bootstrap.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class) {
            throw new BootstrapMethodError();
          }
          return java.lang.invoke.MethodHandles.identity((Class<?>) args[2])
              .invoke(bootstrap.invokeWithArguments(args));
        } catch (Error e) {
          throw e;
        } catch (Throwable t) {
          throw new BootstrapMethodError(t);
        }
      }

      /** Map a reflective setup failure onto the JVM's error classes. */
      static LinkageError failure(ReflectiveOperationException cause) {
        // A reflective exception that already wraps a LinkageError yields that error as is.
        // Otherwise the error kind follows the exception type and defaults to
        // IncompatibleClassChangeError. For example, a NoSuchMethodException with no cause becomes
        // a NoSuchMethodError with the same message whose cause is that exception.
        if (cause.getCause() instanceof LinkageError) {
          return (LinkageError) cause.getCause();
        }
        LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
        if (cause instanceof IllegalAccessException) {
          error = new IllegalAccessError(cause.getMessage());
        }
        if (cause instanceof NoSuchMethodException) {
          error = new NoSuchMethodError(cause.getMessage());
        }
        if (cause instanceof NoSuchFieldException) {
          error = new NoSuchFieldError(cause.getMessage());
        }
        // The error was just created and has no cause yet, so initCause succeeds. It records the
        // wrapped cause when there is one, and the reflective exception itself otherwise.
        error.initCause(cause.getCause() == null ? cause : cause.getCause());
        return error;
      }

      /**
       * T is erased, so the cast is unchecked and e is thrown as is, checked or not, without
       * wrapping. The RuntimeException return type only lets callers write throw pass(t), so the
       * compiler sees that path end.
       */
      @SuppressWarnings("unchecked")
      static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
        throw (T) e;
      }
    }
}
