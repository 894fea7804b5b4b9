package instrumented;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.biometrics.common.AuthenticateReason;
import android.media.internal.guava_common.util.concurrent.AtomicDouble;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sandbox runs the project's classes from the SDK jar that the build writes. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

  /** True when the sandbox's class is the project's: only the project's classes nest
   * the class that links their call sites. */
  static boolean isProjects(Class<?> type) {
    for (Class<?> nested : type.getDeclaredClasses()) {
      String name = nested.getSimpleName();
      if (name.contains("Linkage") || name.equals("InvokeDynamic")) {
        return true;
      }
    }
    return false;
  }

  /**
   * True when an object of the project's class was set up: the first one links the call site
   * that fills its data slot, so the class's linkage cells are no longer all empty.
   */
  static boolean wasCreated(Class<?> type) {
    for (Class<?> nested : type.getDeclaredClasses()) {
      for (java.lang.reflect.Field field : nested.getDeclaredFields()) {
        if (field.getType() == java.util.concurrent.atomic.AtomicReferenceArray.class) {
          java.util.concurrent.atomic.AtomicReferenceArray<?> cells =
              org.robolectric.util.ReflectionHelpers.getStaticField(field);
          for (int i = 0; i < cells.length(); i++) {
            if (cells.get(i) != null) {
              return true;
            }
          }
        }
      }
    }
    return false;
  }

  /** The sandbox's class of that name. */
  static Class<?> loaded(String name) {
    try {
      return Class.forName(name, false, StartTest.class.getClassLoader());
    } catch (ClassNotFoundException e) {
      throw new AssertionError(e);
    }
  }

  /** The object is of the named class of its package, and that class is the project's. */
  static void assertProjects(Object value, String simpleName) {
    String name = value.getClass().getName();
    assertEquals(simpleName, name.substring(name.lastIndexOf('.') + 1));
    assertTrue(name, isProjects(value.getClass()));
  }

  @Test
  public void sandboxRunsTheProjectsAtomicDouble() {
    assertTrue(isProjects(AtomicDouble.class));
    AtomicDouble value = new AtomicDouble(1.5);
    assertEquals(3.5, value.addAndGet(2.0), 0.0);
    assertFalse(value.compareAndSet(1.5, 9.0));
    assertTrue(value.compareAndSet(3.5, 4.25));
    assertEquals(4.25, value.getAndSet(-1.0), 0.0);
    assertEquals("-1.0", value.toString());
  }

  @Test
  public void authenticateReasonCreatorIsTheProjectsRenamedClass() {
    assertEquals(
        "android.hardware.biometrics.common.AuthenticateReason$1",
        AuthenticateReason.CREATOR.getClass().getName());
    AuthenticateReason back =
        Parcels.roundTrip(AuthenticateReason.faceAuthenticateReason(4), AuthenticateReason.CREATOR);
    assertEquals(AuthenticateReason.faceAuthenticateReason, back.getTag());
    assertEquals(4, back.getFaceAuthenticateReason());
  }
}
