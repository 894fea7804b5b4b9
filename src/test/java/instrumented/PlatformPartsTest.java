/*
 * Reaches assorted platform and bundled-library classes under Robolectric: UID observers,
 * foreground-service exceptions, local services, image decoding, GL matrices, EGL handles, virtual
 * machine directories, ICU message formatting, spring animation, CMS signer ids, protobuf
 * collections and activity lifecycle tracking. Most tests go through public calls. Where a path is
 * out of reach, ReflectionHelpers calls a hidden constructor or method, or sets a field, directly.
 * Many tests end with StartTest checks on the classes involved. The tests that register in
 * process-wide registries, LocalServices and ApplicationStatus, undo that in finally so later
 * tests start clean.
 */
package instrumented;

import static instrumented.StartTest.assertProjects;
import static instrumented.StartTest.loaded;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ForegroundServiceTypeException;
import android.app.GameManagerInternal;
import android.app.MissingForegroundServiceTypeException;
import android.app.UidObserver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.icu.message2.FormattedPlaceholder;
import android.icu.message2.MessageFormatter;
import android.icu.message2.PlainStringFormattedValue;
import android.net.connectivity.com.google.protobuf.LazyStringArrayList;
import android.net.connectivity.org.chromium.base.ApplicationStatus;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLImage;
import android.opengl.EGLSurface;
import android.os.Bundle;
import android.os.Looper;
import android.system.virtualmachine.VirtualMachine;
import com.android.internal.dynamicanimation.animation.FloatValueHolder;
import com.android.internal.policy.PhoneWindow;
import com.android.internal.dynamicanimation.animation.SpringAnimation;
import com.android.internal.org.bouncycastle.asn1.cms.AttributeTable;
import com.android.internal.org.bouncycastle.asn1.x500.X500Name;
import com.android.internal.org.bouncycastle.cert.X509CertificateHolder;
import com.android.internal.org.bouncycastle.cms.SignerId;
import com.android.internal.org.bouncycastle.cms.SimpleAttributeTableGenerator;
import com.android.internal.org.bouncycastle.operator.OperatorCreationException;
import com.android.internal.org.bouncycastle.operator.OperatorException;
import com.android.internal.org.bouncycastle.operator.OperatorStreamException;
import com.android.internal.org.bouncycastle.operator.RuntimeOperatorException;
import com.android.server.LocalServices;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The other platform parts, each reached the way the platform reaches it. */
@RunWith(RobolectricTestRunner.class)
public class PlatformPartsTest {

  /** A self-signed certificate: CN=Test Signer, O=Example, serial 4242, with a subject key id. */
  private static final String CERTIFICATE =
      ""
          + "MIIBlTCCATugAwIBAgICEJIwCgYIKoZIzj0EAwIwKDEUMBIGA1UEAwwLVGVzdCBTaWduZXIxEDAOBgNV"
          + "BAoMB0V4YW1wbGUwIBcNMjYxMjE2MTY0MDU3WhgPMjEyNjExMjIxNjQwNTdaMCgxFDASBgNVBAMMC1Rl"
          + "c3QgU2lnbmVyMRAwDgYDVQQKDAdFeGFtcGxlMFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEUewa53B4"
          + "emH9S/qBKw+U/9qAkG1a19YtPMKCZgrYC7HarekyH6htR7VFwJdjwnoAbJT7CRgLHboFMNKe81sNg6NT"
          + "MFEwHQYDVR0OBBYEFC7TbVa3QQUBI3l0iPA/wDImRBsbMB8GA1UdIwQYMBaAFC7TbVa3QQUBI3l0iPA/"
          + "wDImRBsbMA8GA1UdEwEB/wQFMAMBAf8wCgYIKoZIzj0EAwIDSAAwRQIgLcQ/XanUXecs9rR3P3q2lqYI"
          + "ui+zPW57bNNXeTa5lRYCIQCm8xNSIXe8Ax6WWmLWFA5rw4ocvBE7iH4sy1nQ2wQF+A==";

  @Test
  public void uidObserverAcceptsEveryCallback() throws Exception {
    // Each callback is called once with sample values, and nothing after them is checked, so the
    // test only proves that none of them throws.
    UidObserver observer = new UidObserver();
    // The observer is its own binder, so asBinder hands back the same instance.
    assertSame(observer, observer.asBinder());
    observer.onUidStateChanged(10001, 2, 5L, 0);
    observer.onUidGone(10001, false);
    observer.onUidActive(10001);
    observer.onUidIdle(10001, true);
    observer.onUidCachedChanged(10001, true);
    observer.onUidProcAdjChanged(10001, 100);
    assertTrue(StartTest.isProjects(UidObserver.class));
  }

  @Test
  public void foregroundServiceTypeExceptionKeepsItsMessage() {
    // Built as the subclass and held as the base type, so the message passes through the base
    // constructor.
    ForegroundServiceTypeException e = new MissingForegroundServiceTypeException("needs a type");
    assertEquals("needs a type", e.getMessage());
    assertTrue(StartTest.isProjects(ForegroundServiceTypeException.class));
  }

  @Test
  public void gameManagerInternalIsHeldAsALocalService() {
    // The anonymous service returns 0.5 for "com.game" and 1 for any other package, so the lookup
    // below must reach this instance.
    GameManagerInternal games =
        new GameManagerInternal() {
          @Override
          public float getResolutionScalingFactor(String packageName, int userId) {
            return packageName.equals("com.game") ? 0.5f : 1f;
          }
        };
    // LocalServices is a static registry, so the registration outlives the test unless it is
    // removed.
    LocalServices.addService(GameManagerInternal.class, games);
    try {
      assertSame(games, LocalServices.getService(GameManagerInternal.class));
      assertEquals(0.5f, LocalServices.getService(GameManagerInternal.class).getResolutionScalingFactor("com.game", 0), 0f);
    } finally {
      // Removal sits in finally so that a failed assertion still leaves the registry without this
      // service for later tests.
      LocalServices.removeServiceForTest(GameManagerInternal.class);
    }
    assertTrue(StartTest.isProjects(GameManagerInternal.class));
  }

  @Test
  public void imageDecoderDecodesThroughItsTraceGuard() throws Exception {
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    // A 4 by 3 bitmap is compressed to PNG in memory, and its bytes become a ByteBuffer source for
    // the decoder.
    Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
    Bitmap decoded = ImageDecoder.decodeBitmap(ImageDecoder.createSource(ByteBuffer.wrap(png.toByteArray())));
    assertEquals(4, decoded.getWidth());
    assertEquals(3, decoded.getHeight());
    // The platform makes its trace guard only on the asset path, which Robolectric replaces, and
    // Robolectric's tracing is off: the guard is closed here directly, with tracing on and off.
    for (boolean tracing : new boolean[] {true, false}) {
      // The guard's constructor takes the tracing flag, so each pass builds one guard and closes
      // it.
      AutoCloseable guard =
          (AutoCloseable)
              ReflectionHelpers.callConstructor(
                  loaded("android.graphics.ImageDecoder$1"), ClassParameter.from(boolean.class, tracing));
      assertProjects(guard, "ImageDecoder$1");
      guard.close();
    }
  }

  @Test
  public void matrixRotateInPlaceUsesItsTemporaryArray() throws Exception {
    // Traced in column-major order: identity, then translateM puts 1, 2, 3 at indices 12 to 14.
    // rotateM by 90 degrees about z then makes the first column (0, 1, 0, 0) and the second (-1,
    // 0, 0, 0), leaving the translation as it was.
    float[] m = new float[16];
    android.opengl.Matrix.setIdentityM(m, 0);
    android.opengl.Matrix.translateM(m, 0, 1f, 2f, 3f);
    android.opengl.Matrix.rotateM(m, 0, 90f, 0f, 0f, 1f);
    float[] expected = {0, 1, 0, 0, -1, 0, 0, 0, 0, 0, 1, 0, 1, 2, 3, 1};
    assertArrayEquals(expected, m, 1e-6f);
    assertTrue(StartTest.wasCreated(loaded("android.opengl.Matrix$1")));
  }

  @Test
  public void eglHandlesAreEqualWhenTheirHandlesAre() {
    EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
    EGLConfig[] configs = new EGLConfig[1];
    // An attribute list holding only EGL_NONE sets no constraints, and one config is requested
    // into configs[0].
    assertTrue(EGL14.eglChooseConfig(display, new int[] {EGL14.EGL_NONE}, 0, configs, 0, 1, new int[1], 0));
    EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0], new int[] {EGL14.EGL_NONE}, 0);
    assertProjects(surface, "EGLSurface");
    // Two surfaces are built from raw handles, one equal to the original and one off by one, so
    // equals and hashCode follow the handle alone.
    EGLSurface same = ReflectionHelpers.callConstructor(EGLSurface.class, ClassParameter.from(long.class, surface.getNativeHandle()));
    EGLSurface other = ReflectionHelpers.callConstructor(EGLSurface.class, ClassParameter.from(long.class, surface.getNativeHandle() + 1));
    assertEquals(surface, same);
    assertEquals(surface.hashCode(), same.hashCode());
    assertNotEquals(surface, other);
    // A display is never equal to a surface; equality also needs the same class.
    assertFalse(surface.equals(display));
    // Images built from handle 7 twice are equal, while handle 8 differs. An image is not equal to
    // a surface, whatever its handle.
    EGLImage image = ReflectionHelpers.callConstructor(EGLImage.class, ClassParameter.from(long.class, 7L));
    assertEquals(image, ReflectionHelpers.callConstructor(EGLImage.class, ClassParameter.from(long.class, 7L)));
    assertNotEquals(image, ReflectionHelpers.callConstructor(EGLImage.class, ClassParameter.from(long.class, 8L)));
    assertFalse(image.equals(same));
  }

  @Test
  public void virtualMachineDirectoryIsDeletedWithItsTree() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    // The tree holds a file at its top and a nested non-empty directory, so the deletion has to
    // recurse.
    File vm = new File(context.getDataDir(), "vm/guest");
    File nested = new File(vm, "disks/extra");
    assertTrue(nested.mkdirs());
    assertTrue(new File(vm, "config.json").createNewFile());
    assertTrue(new File(nested, "image.img").createNewFile());
    // Passing only the name "guest" must find vm/guest under the app's data dir, since that
    // directory is asserted gone.
    ReflectionHelpers.callStaticMethod(
        VirtualMachine.class, "deleteVmDirectory",
        ClassParameter.from(Context.class, context), ClassParameter.from(String.class, "guest"));
    assertFalse(vm.exists());
    assertTrue(StartTest.wasCreated(loaded("android.system.virtualmachine.VirtualMachine$1")));
  }

  @Test
  public void messageWithTwoPlaceholders() {
    MessageFormatter formatter =
        MessageFormatter.builder().setPattern("{Hello {$name}, you have {$count} messages}").build();
    assertEquals("Hello Ana, you have 3 messages", formatter.formatToString(Map.of("name", "Ana", "count", 3)));
    assertTrue(StartTest.wasCreated(FormattedPlaceholder.class));
    // The platform's FormattedMessage is a preview that is not implemented yet.
    RuntimeException notYet = assertThrows(RuntimeException.class, () -> formatter.format(Map.of("name", "Ana", "count", 3)));
    assertEquals("Not yet implemented.", notYet.getMessage());
    // The placeholder keeps its raw input 3, and both its toString and its formatted value give
    // "three".
    FormattedPlaceholder placeholder = new FormattedPlaceholder(3, new PlainStringFormattedValue("three"));
    assertEquals(3, placeholder.getInput());
    assertEquals("three", placeholder.toString());
    assertEquals("three", placeholder.getFormattedValue().toString());
    assertThrows(IllegalAccessError.class, () -> new FormattedPlaceholder("x", null));
  }

  @Test
  public void springAnimationMovesAFloatValueHolder() {
    // The spring starts at 20 with a final position of 100. The value moves only as main-looper
    // frames run, so it is still 20 right after start.
    FloatValueHolder holder = new FloatValueHolder(20f);
    SpringAnimation spring = new SpringAnimation(holder, 100f);
    spring.start();
    assertTrue(spring.isRunning());
    assertEquals(20f, holder.getValue(), 0f);
    // Running 5 seconds of looper time lets the spring settle within 0.01 of 100 and stop.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    assertEquals(100f, holder.getValue(), 0.01f);
    assertFalse(spring.isRunning());
    assertTrue(StartTest.isProjects(FloatValueHolder.class));
    assertTrue(StartTest.wasCreated(loaded("com.android.internal.dynamicanimation.animation.DynamicAnimation$15")));
  }

  @Test
  public void signerIdMatchesByIssuerAndSerialOrBySubjectKeyId() throws Exception {
    // The certificate is parsed from the Base64 constant above.
    X509CertificateHolder certificate = new X509CertificateHolder(Base64.getDecoder().decode(CERTIFICATE));
    X500Name issuer = certificate.getIssuer();
    // Matching by issuer needs both the issuer and the serial to agree; the later cases change one
    // of them at a time and must fail.
    SignerId byIssuer = new SignerId(issuer, BigInteger.valueOf(4242));
    assertTrue(byIssuer.match(certificate));
    assertEquals(issuer, byIssuer.getIssuer());
    assertEquals(BigInteger.valueOf(4242), byIssuer.getSerialNumber());
    // match is asserted true, so these 20 bytes must stay equal to the certificate's subject key
    // identifier; changing either one breaks the test.
    byte[] keyId = {
      (byte) 0x2E, (byte) 0xD3, 0x6D, 0x56, (byte) 0xB7, 0x41, 0x05, 0x01, 0x23, 0x79,
      0x74, (byte) 0x88, (byte) 0xF0, 0x3F, (byte) 0xC0, 0x32, 0x26, 0x44, 0x1B, 0x1B
    };
    SignerId byKeyId = new SignerId(keyId);
    assertTrue(byKeyId.match(certificate));
    assertArrayEquals(keyId, byKeyId.getSubjectKeyIdentifier());
    assertFalse(new SignerId(issuer, BigInteger.ONE).match(certificate));
    assertFalse(new SignerId(new X500Name("CN=Someone Else"), BigInteger.valueOf(4242)).match(certificate));
    assertFalse(new SignerId(new byte[] {1, 2, 3}).match(certificate));
    // A clone must be equal with the same hash, while ids built by issuer and by key id are never
    // equal.
    SignerId copy = (SignerId) byIssuer.clone();
    assertEquals(byIssuer, copy);
    assertEquals(byIssuer.hashCode(), copy.hashCode());
    assertNotEquals(byIssuer, byKeyId);
  }

  @Test
  public void simpleAttributeTableGeneratorHandsBackItsTable() {
    // An empty table is enough, since the generator returns the same instance whatever parameters
    // it is given.
    AttributeTable table = new AttributeTable(new Hashtable<>());
    assertSame(table, new SimpleAttributeTableGenerator(table).getAttributes(Map.of()));
  }

  @Test
  public void operatorExceptionsKeepMessageAndCause() {
    // One cause is shared, so assertSame proves each exception keeps that exact object; the
    // one-argument constructors leave the cause null.
    Throwable cause = new IllegalStateException("root");
    OperatorException plain = new OperatorException("op", cause);
    assertEquals("op", plain.getMessage());
    assertSame(cause, plain.getCause());
    assertEquals(null, new OperatorException("alone").getCause());
    OperatorCreationException creation = new OperatorCreationException("create", cause);
    assertEquals("create", creation.getMessage());
    assertSame(cause, creation.getCause());
    OperatorStreamException stream = new OperatorStreamException("stream", cause);
    assertEquals("stream", stream.getMessage());
    assertSame(cause, stream.getCause());
    RuntimeOperatorException runtime = new RuntimeOperatorException("runtime", cause);
    assertEquals("runtime", runtime.getMessage());
    assertSame(cause, runtime.getCause());
    assertEquals(null, new RuntimeOperatorException("alone").getCause());
  }

  @Test
  public void protobufListRefusesChangesOnceImmutable() {
    LazyStringArrayList list = new LazyStringArrayList();
    list.add("a");
    list.addAll(Arrays.asList("b", "c"));
    // remove returns true only when the element was present; "zzz" leaves the list unchanged.
    assertTrue(list.remove("b"));
    assertFalse(list.remove("zzz"));
    assertEquals(Arrays.asList("a", "c"), list);
    // The hash must match the List contract, so it equals the hash of Arrays.asList with the same
    // elements.
    assertEquals(Arrays.asList("a", "c").hashCode(), list.hashCode());
    assertTrue(list.isModifiable());
    // After this every mutator throws UnsupportedOperationException, even removing an element that
    // is present, and the contents stay as before.
    list.makeImmutable();
    assertFalse(list.isModifiable());
    assertThrows(UnsupportedOperationException.class, () -> list.add("d"));
    assertThrows(UnsupportedOperationException.class, () -> list.remove("a"));
    assertThrows(UnsupportedOperationException.class, list::clear);
    assertEquals(Arrays.asList("a", "c"), list);
  }

  @Test
  public void smallSortedMapWithoutOverflowHasTheEmptyIterator() throws Exception {
    // A map is made through its test factory with argument 2 and nothing is put in it, so nothing
    // has overflowed.
    Object map =
        ReflectionHelpers.callStaticMethod(
            loaded("android.net.connectivity.com.google.protobuf.SmallSortedMap"),
            "newInstanceForTest", ClassParameter.from(int.class, 2));
    Iterable<?> overflow = ReflectionHelpers.callInstanceMethod(map, "getOverflowEntries");
    Iterator<?> empty = overflow.iterator();
    // The overflow view of such a map iterates through a shared empty iterator, which is empty,
    // refuses next and refuses remove.
    assertProjects(empty, "SmallSortedMap$EmptySet$1");
    assertFalse(empty.hasNext());
    assertThrows(NoSuchElementException.class, empty::next);
    assertThrows(UnsupportedOperationException.class, empty::remove);
  }

  /** What the activity would tell its application at one lifecycle step. */
  private static void dispatch(Application application, String step, Activity activity) {
    // Only the created step takes a second argument, a null saved-state Bundle, so it needs its
    // own call. Other steps build the method name, for example "Started" gives
    // dispatchActivityStarted.
    if (step.equals("Created")) {
      ReflectionHelpers.callInstanceMethod(application, "dispatchActivityCreated",
          ClassParameter.from(Activity.class, activity), ClassParameter.from(Bundle.class, null));
    } else {
      ReflectionHelpers.callInstanceMethod(application, "dispatchActivity" + step,
          ClassParameter.from(Activity.class, activity));
    }
  }

  @Test
  public void activityLifecycleReachesApplicationStatus() {
    // Robolectric's ActivityController can't start at SDK 34 on this android-all (its
    // VirtualDeviceManager shadow names a listener class that the jar lacks), so the test hands
    // the application each lifecycle step as an activity with a window would.
    Application application = RuntimeEnvironment.getApplication();
    Activity activity = new Activity();
    // The activity gets a PhoneWindow through its private mWindow field, with the activity as the
    // window's callback.
    PhoneWindow window = new PhoneWindow(application);
    window.setCallback(activity);
    ReflectionHelpers.setField(activity, "mWindow", window);
    // Initialization must come before the first dispatch; otherwise the lifecycle steps would not
    // reach the tracked state.
    ApplicationStatus.initialize(application);
    try {
      dispatch(application, "Created", activity);
      // Each step moves the tracked state up by one: created 1, started 2, resumed 3, paused 4,
      // stopped 5.
      assertEquals(1, ApplicationStatus.getStateForActivity(activity));
      dispatch(application, "Started", activity);
      assertEquals(2, ApplicationStatus.getStateForActivity(activity));
      dispatch(application, "Resumed", activity);
      assertEquals(3, ApplicationStatus.getStateForActivity(activity));
      // Only after the resumed step is the activity counted as visible.
      assertTrue(ApplicationStatus.hasVisibleActivities());
      dispatch(application, "Paused", activity);
      assertEquals(4, ApplicationStatus.getStateForActivity(activity));
      dispatch(application, "Stopped", activity);
      assertEquals(5, ApplicationStatus.getStateForActivity(activity));
      dispatch(application, "Destroyed", activity);
      // After the destroyed step no live activity remains, so every tracked activity counts as
      // destroyed.
      assertTrue(ApplicationStatus.isEveryActivityDestroyed());
      assertTrue(StartTest.wasCreated(loaded("android.net.connectivity.org.chromium.base.ApplicationStatus$2")));
    } finally {
      // Resets the static tracking in finally so later tests start with no registered application
      // or activities.
      ApplicationStatus.destroyForJUnitTests();
    }
  }
}
