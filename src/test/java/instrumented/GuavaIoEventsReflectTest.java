/*
 * Drives the relocated Guava event bus, base encoding, byte streams, file helpers, immutable
 * primitive arrays and TypeToken through their public calls under Robolectric. After each call it
 * checks the result, and often asserts a StartTest condition on inner classes looked up with
 * loaded. The tests share no mutable state. The JUnit rule gives each test a fresh temporary
 * folder, and the static arrays field exists only so its generic type can be read through
 * reflection.
 */
package instrumented;

import static instrumented.GuavaConcurrentTest.loaded;
import static instrumented.StartTest.assertProjects;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.media.internal.guava_common.eventbus.AsyncEventBus;
import android.media.internal.guava_common.eventbus.DeadEvent;
import android.media.internal.guava_common.eventbus.EventBus;
import android.media.internal.guava_common.eventbus.Subscribe;
import android.media.internal.guava_common.eventbus.SubscriberExceptionContext;
import android.media.internal.guava_common.io.BaseEncoding;
import android.media.internal.guava_common.io.ByteStreams;
import android.media.internal.guava_common.io.Files;
import android.media.internal.guava_common.primitives.ImmutableIntArray;
import android.media.internal.guava_common.primitives.ImmutableLongArray;
import android.media.internal.guava_common.primitives.Ints;
import android.media.internal.guava_common.reflect.TypeToken;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.AbstractCollection;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Guava eventbus, io, primitives and reflect, reached through the platform's public calls. */
@RunWith(RobolectricTestRunner.class)
public class GuavaIoEventsReflectTest {
  /**
   * JUnit makes a new folder before each test and deletes it afterwards, so the tree walk starts
   * empty every time.
   */
  @Rule public TemporaryFolder folder = new TemporaryFolder();

  /** Takes strings; anything else posted to the bus is dead. */
  public static final class Listener {
    /**
     * Events are kept in the order they are delivered, and the tests read entries by position and
     * cast them, for example get(0) to DeadEvent.
     */
    final List<Object> seen = new ArrayList<>();

    @Subscribe
    public void onText(String text) {
      // The throw comes before the add, so a refused string never reaches seen; the bus passes the
      // exception to its handler instead.
      if (text.equals("bad")) {
        throw new IllegalArgumentException("refused " + text);
      }
      seen.add(text);
    }

    @Subscribe
    public void onDead(DeadEvent dead) {
      seen.add(dead);
    }
  }

  @Test
  public void asyncEventBusDeliversThroughItsExecutor() {
    List<Runnable> pending = new ArrayList<>();
    // pending::add only queues each delivery, so post returns before any subscriber has run.
    Executor queued = pending::add;
    AsyncEventBus bus = new AsyncEventBus("bus", queued);
    Listener listener = new Listener();
    bus.register(listener);
    bus.post("hello");
    assertTrue("nothing is delivered before the executor runs", listener.seen.isEmpty());
    // Running the queued tasks is what delivers the event; without this line seen would stay
    // empty.
    pending.forEach(Runnable::run);
    assertEquals(Arrays.asList("hello"), listener.seen);
    assertEquals("bus", bus.identifier());
  }

  @Test
  public void anEventNobodyTakesComesBackAsDeadEvent() {
    // Runnable::run executes each delivery inline, so every assertion after post already sees its
    // effects.
    EventBus bus = new AsyncEventBus(Runnable::run);
    Listener listener = new Listener();
    bus.register(listener);
    // 42 is boxed to Integer, which no subscriber takes, so it comes back as a DeadEvent whose
    // source is the bus.
    bus.post(42);
    DeadEvent dead = (DeadEvent) listener.seen.get(0);
    assertSame(bus, dead.getSource());
    assertEquals(42, dead.getEvent());
    assertTrue(dead.toString(), dead.toString().contains("event=42"));
  }

  @Test
  public void subscriberExceptionReachesTheHandlerWithItsContext() throws Exception {
    List<Object[]> handled = new ArrayList<>();
    // The handler records each exception together with its context; with the inline executor it
    // has run by the time post returns, so a size of 1 can be checked at once.
    AsyncEventBus bus =
        new AsyncEventBus(Runnable::run, (exception, context) -> handled.add(new Object[] {exception, context}));
    Listener listener = new Listener();
    bus.register(listener);
    bus.post("bad");
    assertEquals(1, handled.size());
    assertEquals("refused bad", ((Throwable) handled.get(0)[0]).getMessage());
    SubscriberExceptionContext context = (SubscriberExceptionContext) handled.get(0)[1];
    assertSame(bus, context.getEventBus());
    assertEquals("bad", context.getEvent());
    assertSame(listener, context.getSubscriber());
    // getMethod finds only public methods, so onText must stay public for the context's Method to
    // compare equal.
    assertEquals(Listener.class.getMethod("onText", String.class), context.getSubscriberMethod());
  }

  @Test
  public void separatedBase64WritesAndReadsThroughItsSeparator() throws Exception {
    // "hello world" is 11 bytes, which gives three full 3-byte groups plus 2 bytes, or 16
    // characters ending in one '='. A newline goes after every 4th character but not at the end,
    // giving "aGVs\nbG8g\nd29y\nbGQ=".
    BaseEncoding encoding = BaseEncoding.base64().withSeparator("\n", 4);
    StringWriter text = new StringWriter();
    // Closing the encoding stream writes out the last partial group with its padding, so the text
    // is only read after this block ends.
    try (OutputStream out = encoding.encodingStream(text)) {
      out.write("hello world".getBytes(StandardCharsets.US_ASCII));
    }
    assertEquals("aGVs\nbG8g\nd29y\nbGQ=", text.toString());
    // The decoding stream is given the separated text and must skip the newlines to give back the
    // 11 original bytes.
    try (InputStream in = encoding.decodingStream(new StringReader(text.toString()))) {
      assertEquals("hello world", new String(ByteStreams.toByteArray(in), StandardCharsets.US_ASCII));
    }
    assertTrue(StartTest.wasCreated(loaded("io.BaseEncoding$3")));
    assertTrue(StartTest.wasCreated(loaded("io.BaseEncoding$5")));
  }

  @Test
  public void nullOutputStreamTakesBytesAndChecksBounds() throws Exception {
    OutputStream sink = ByteStreams.nullOutputStream();
    assertProjects(sink, "ByteStreams$1");
    sink.write(1);
    sink.write(new byte[] {1, 2, 3});
    // Offset 1 and length 2 end exactly at the array's length of 3, so this write is within
    // bounds.
    sink.write(new byte[] {1, 2, 3}, 1, 2);
    assertEquals("ByteStreams.nullOutputStream()", sink.toString());
    // Offset 1 plus length 2 is 3, past the 2-byte array, so the bounds check fails even though
    // the bytes would be discarded.
    assertThrows(IndexOutOfBoundsException.class, () -> sink.write(new byte[2], 1, 2));
    // A null literal resolves to the write(byte[]) overload, and a null array fails with
    // NullPointerException.
    assertThrows(NullPointerException.class, () -> sink.write(null));
  }

  @Test
  public void filesReadLinesAndWalkATree() throws Exception {
    File dir = folder.newFolder("tree");
    File notes = new File(dir, "notes.txt");
    // The text ends with a newline, but readLines gives only the two lines, with no trailing empty
    // entry.
    Files.asCharSink(notes, StandardCharsets.UTF_8).write("one\ntwo\n");
    File sub = new File(dir, "sub");
    assertTrue(sub.mkdir());
    File inner = new File(sub, "inner.txt");
    Files.touch(inner);
    assertEquals(Arrays.asList("one", "two"), Files.readLines(notes, StandardCharsets.UTF_8));
    List<File> walked = new ArrayList<>();
    // Breadth-first order puts dir first, then notes and sub, then inner, for four files. The
    // order within a level follows the directory listing, so only the first entry is checked by
    // position.
    Files.fileTraverser().breadthFirst(dir).forEach(walked::add);
    assertEquals(4, walked.size());
    assertEquals(dir, walked.get(0));
    assertTrue(walked.containsAll(Arrays.asList(notes, sub, inner)));
    List<File> leaf = new ArrayList<>();
    // A plain file has no children, so the traversal yields only the file itself.
    Files.fileTraverser().breadthFirst(notes).forEach(leaf::add);
    assertEquals(Arrays.asList(notes), leaf);
    assertTrue(StartTest.wasCreated(loaded("io.Files$1")));
    assertTrue(StartTest.wasCreated(loaded("io.Files$2")));
  }

  @Test
  public void immutablePrimitiveArraysAndInts() {
    // The builder keeps insertion order: 3 first, then 1 and 2, so the result is [3, 1, 2].
    ImmutableIntArray ints = ImmutableIntArray.builder().add(3).addAll(new int[] {1, 2}).build();
    assertArrayEquals(new int[] {3, 1, 2}, ints.toArray());
    assertEquals(Arrays.asList(3, 1, 2), ints.asList());
    ImmutableLongArray longs = ImmutableLongArray.of(5L, 6L);
    assertEquals(Arrays.asList(5L, 6L), longs.asList());
    assertEquals(3, Ints.max(3, 1, 2));
    // Ints.max with no arguments is an empty varargs array, and that throws
    // IllegalArgumentException.
    assertThrows(IllegalArgumentException.class, () -> Ints.max());
    assertTrue(StartTest.isProjects(Ints.class.getSuperclass()));
    assertTrue(StartTest.isProjects(loaded("primitives.ImmutableIntArray$1")));
    assertTrue(StartTest.isProjects(loaded("primitives.ImmutableLongArray$1")));
  }

  /** Its type argument is a wildcard bounded by an array type. */
  static List<? extends Integer[]> arrays;

  @Test
  @SuppressWarnings("serial")
  public void typeTokensSortSupertypesAndFindComponentTypes() throws Exception {
    // classes() leaves out interfaces, and rawTypes lists the chain from ArrayList up to Object,
    // most specific first.
    assertEquals(
        Arrays.asList(ArrayList.class, AbstractList.class, AbstractCollection.class, Object.class),
        new ArrayList<>(TypeToken.of(ArrayList.class).getTypes().classes().rawTypes()));
    assertEquals(TypeToken.of(String.class), TypeToken.of(String[].class).getComponentType());
    // Anonymous subclasses capture the full generic type, so the component of List<String>[]
    // compares equal to a token for List<String>.
    assertEquals(new TypeToken<List<String>>() {}, new TypeToken<List<String>[]>() {}.getComponentType());
    // Reads the generic type of the arrays field and takes its only type argument, the wildcard
    // bounded by Integer[].
    java.lang.reflect.Type wildcard =
        ((java.lang.reflect.ParameterizedType)
                GuavaIoEventsReflectTest.class.getDeclaredField("arrays").getGenericType())
            .getActualTypeArguments()[0];
    // For a wildcard bounded by an array type, the component type is a wildcard bounded by the
    // array's component, here ? extends Integer.
    assertEquals("? extends java.lang.Integer", TypeToken.of(wildcard).getComponentType().toString());
    // A non-array type has no component type, so the result is null.
    assertEquals(null, TypeToken.of(String.class).getComponentType());
    assertTrue(StartTest.wasCreated(loaded("reflect.TypeToken$TypeCollector$4")));
    assertTrue(StartTest.wasCreated(loaded("reflect.Types$1")));
    assertTrue(StartTest.wasCreated(loaded("reflect.Types$JavaVersion$5")));
    assertTrue(StartTest.isProjects(loaded("reflect.Types$JavaVersion$6")));
  }
}
