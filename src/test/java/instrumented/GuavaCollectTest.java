/*
 * Exercises the Guava collection and base helpers packaged under
 * android.media.internal.guava_common by calling each public factory or view method, passing the
 * returned object with a nested-class name to the StartTest helpers, and then checking its
 * behaviour. That behaviour covers iteration order, view contents, and the exceptions thrown for
 * unsupported changes, exhausted iterators or bad sizes. The private drain and list helpers copy
 * iterators and iterables into ArrayLists so that results compare with assertEquals against
 * Arrays.asList. Tests share no state, and each builds its own source collections.
 */
package instrumented;

import static instrumented.StartTest.assertProjects;
import static instrumented.StartTest.loaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.media.internal.guava_common.base.MoreObjects;
import android.media.internal.guava_common.collect.BoundType;
import android.media.internal.guava_common.collect.ForwardingIterator;
import android.media.internal.guava_common.collect.ForwardingListIterator;
import android.media.internal.guava_common.collect.HashBasedTable;
import android.media.internal.guava_common.collect.ImmutableList;
import android.media.internal.guava_common.collect.Iterables;
import android.media.internal.guava_common.collect.Iterators;
import android.media.internal.guava_common.collect.ListMultimap;
import android.media.internal.guava_common.collect.Maps;
import android.media.internal.guava_common.collect.MinMaxPriorityQueue;
import android.media.internal.guava_common.collect.Multimap;
import android.media.internal.guava_common.collect.MultimapBuilder;
import android.media.internal.guava_common.collect.Multimaps;
import android.media.internal.guava_common.collect.Range;
import android.media.internal.guava_common.collect.Table;
import android.media.internal.guava_common.collect.Tables;
import android.media.internal.guava_common.collect.TreeMultimap;
import android.media.internal.guava_common.collect.TreeMultiset;
import android.media.internal.guava_common.collect.TreeTraverser;
import android.media.internal.guava_common.collect.UnmodifiableIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.NavigableSet;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Guava collect and base: each numbered class reached through the public call that makes it. */
@RunWith(RobolectricTestRunner.class)
public class GuavaCollectTest {

  /**
   * Consumes the iterator completely and leaves it exhausted. An endless iterator would never
   * return, so cycled iterators are wrapped in Iterators.limit before they reach this helper.
   */
  private static <T> List<T> drain(Iterator<T> iterator) {
    List<T> out = new ArrayList<>();
    iterator.forEachRemaining(out::add);
    return out;
  }

  /**
   * Asks the iterable for a fresh iterator on every call, so the same view can be listed more than
   * once.
   */
  private static <T> List<T> list(Iterable<T> iterable) {
    return drain(iterable.iterator());
  }

  @Test
  public void iterablesCycle() {
    // A cycle over a non-empty list never ends. Limiting it to 5 gives a, b, a, b, a, which is the
    // two elements repeated and cut off mid-round.
    Iterable<String> cycled = Iterables.cycle(Arrays.asList("a", "b"));
    assertProjects(cycled, "Iterables$1");
    assertEquals("[a, b] (cycled)", cycled.toString());
    Iterator<String> it = cycled.iterator();
    assertProjects(it, "Iterators$2");
    assertEquals(Arrays.asList("a", "b", "a", "b", "a"), drain(Iterators.limit(it, 5)));
  }

  @Test
  public void cycleRemovesThroughTheIterableAndEndsWhenEmpty() {
    List<String> source = new ArrayList<>(Arrays.asList("a", "b"));
    // The cycling iterator removes through the source list. After "a" and "b" are each removed,
    // the source is empty, so the cycle ends: hasNext is false and next throws.
    Iterator<String> it = Iterators.cycle(source);
    assertEquals("a", it.next());
    it.remove();
    assertEquals("b", it.next());
    it.remove();
    assertTrue(source.isEmpty());
    assertFalse(it.hasNext());
    assertThrows(NoSuchElementException.class, it::next);
  }

  @Test
  public void iterablesPartitionAndPaddedPartition() {
    List<Integer> numbers = Arrays.asList(1, 2, 3, 4, 5);
    // Five elements split into chunks of 2 give [1,2], [3,4] and a short last chunk [5].
    Iterable<List<Integer>> parts = Iterables.partition(numbers, 2);
    assertProjects(parts, "Iterables$2");
    Iterator<List<Integer>> partIterator = parts.iterator();
    assertProjects(partIterator, "Iterators$4");
    assertEquals(
        Arrays.asList(Arrays.asList(1, 2), Arrays.asList(3, 4), Arrays.asList(5)), drain(partIterator));
    // The padded form fills the short last chunk up to the chunk size with null, so [5] becomes
    // [5, null].
    Iterable<List<Integer>> padded = Iterables.paddedPartition(numbers, 2);
    assertProjects(padded, "Iterables$3");
    assertEquals(
        Arrays.asList(Arrays.asList(1, 2), Arrays.asList(3, 4), Arrays.asList(5, null)), list(padded));
  }

  @Test
  public void partitionsAreUnmodifiableAndRefuseANonPositiveSize() {
    // The first chunk [1,2] refuses set. A size of 0 is rejected when the partition is built, and
    // partitioning an empty iterator has no first chunk, so next throws.
    List<Integer> first = Iterators.partition(Arrays.asList(1, 2, 3).iterator(), 2).next();
    assertThrows(UnsupportedOperationException.class, () -> first.set(0, 9));
    assertThrows(IllegalArgumentException.class, () -> Iterables.partition(Arrays.asList(1), 0));
    assertThrows(NoSuchElementException.class, () -> Iterators.partition(Collections.emptyIterator(), 2).next());
  }

  @Test
  public void iterablesFilterAndTransform() {
    // The predicate keeps n % 2 == 0, so 1, 2, 3, 4 filters to 2, 4. The lambda in transform maps
    // 1 to "#1" and 2 to "#2".
    Iterable<Integer> even = Iterables.filter(Arrays.asList(1, 2, 3, 4), n -> n % 2 == 0);
    assertProjects(even, "Iterables$4");
    Iterator<Integer> evenIterator = even.iterator();
    assertProjects(evenIterator, "Iterators$5");
    assertEquals(Arrays.asList(2, 4), drain(evenIterator));
    Iterable<String> text = Iterables.transform(Arrays.asList(1, 2), n -> "#" + n);
    assertProjects(text, "Iterables$5");
    Iterator<String> textIterator = text.iterator();
    assertProjects(textIterator, "Iterators$6");
    assertEquals(Arrays.asList("#1", "#2"), drain(textIterator));
  }

  @Test
  public void iterablesMergeSortedTakesEachIterablesIterator() {
    // Each input list is already ascending under Integer::compare, which the merge relies on. It
    // takes the smallest head each step: 1 from the first, then 2 and 3 from the second, then 4,
    // 7, 9.
    Iterable<Integer> merged =
        Iterables.mergeSorted(
            Arrays.asList(Arrays.asList(1, 4, 7), Arrays.asList(2, 3, 9)), Integer::compare);
    assertEquals(Arrays.asList(1, 2, 3, 4, 7, 9), list(merged));
    assertTrue(StartTest.wasCreated(loaded("android.media.internal.guava_common.collect.Iterables$10")));
  }

  @Test
  public void iteratorsConcatHandsOnEachIteratorOnce() {
    // The empty iterator in the middle contributes nothing, so the concatenation goes straight
    // from 2 to 3.
    Iterator<Integer> joined =
        Iterators.concat(Arrays.asList(1, 2).iterator(), Collections.<Integer>emptyIterator(), Arrays.asList(3).iterator());
    assertEquals(Arrays.asList(1, 2, 3), drain(joined));
    assertTrue(StartTest.wasCreated(loaded("android.media.internal.guava_common.collect.Iterators$3")));
  }

  @Test
  public void iteratorsLimitStopsAndRemovesThroughTheSource() {
    List<Integer> source = new ArrayList<>(Arrays.asList(1, 2, 3));
    // The limit is 2. The first next returns 1, and remove deletes it from the backing list. The
    // second next returns 2, and then hasNext is false even though 3 remains in the source, which
    // ends as [2, 3].
    Iterator<Integer> limited = Iterators.limit(source.iterator(), 2);
    assertProjects(limited, "Iterators$7");
    assertEquals(Integer.valueOf(1), limited.next());
    limited.remove();
    assertEquals(Integer.valueOf(2), limited.next());
    assertFalse(limited.hasNext());
    assertThrows(NoSuchElementException.class, limited::next);
    assertEquals(Arrays.asList(2, 3), source);
    // A negative limit is rejected at construction time.
    assertThrows(IllegalArgumentException.class, () -> Iterators.limit(source.iterator(), -1));
  }

  @Test
  public void iteratorsConsumingIteratorEmptiesItsSource() {
    List<String> source = new ArrayList<>(Arrays.asList("x", "y"));
    // Each element is removed from the source after it is returned, so draining "x" and "y" leaves
    // the list empty.
    Iterator<String> consuming = Iterators.consumingIterator(source.iterator());
    assertProjects(consuming, "Iterators$8");
    assertEquals("Iterators.consumingIterator(...)", consuming.toString());
    assertEquals(Arrays.asList("x", "y"), drain(consuming));
    assertTrue(source.isEmpty());
  }

  @Test
  public void iteratorsSingletonGivesOneElementAndRefusesRemove() {
    // Yields its one value once, then throws on next. Being an UnmodifiableIterator, it refuses
    // remove.
    UnmodifiableIterator<String> one = Iterators.singletonIterator("only");
    assertProjects(one, "Iterators$9");
    assertTrue(one.hasNext());
    assertEquals("only", one.next());
    assertFalse(one.hasNext());
    assertThrows(NoSuchElementException.class, one::next);
    assertThrows(UnsupportedOperationException.class, one::remove);
  }

  @Test
  public void iteratorsAsEnumeration() {
    // Collections.list drains the enumeration in iteration order.
    Enumeration<Integer> e = Iterators.asEnumeration(Arrays.asList(5, 6).iterator());
    assertProjects(e, "Iterators$11");
    assertEquals(Arrays.asList(5, 6), Collections.list(e));
  }

  @Test
  public void mapKeyValueAndTransformedEntryIterators() {
    // A LinkedHashMap keeps insertion order a, b, so the transformed values and the first entry
    // below are deterministic.
    Map<String, Integer> source = new LinkedHashMap<>();
    source.put("a", 1);
    source.put("b", 2);
    // The key view only shows keys whose value passes n > 1, so only "b" is left.
    Iterator<String> keys = Maps.filterValues(source, n -> n > 1).keySet().iterator();
    assertProjects(keys, "Maps$1");
    assertEquals(Arrays.asList("b"), drain(keys));
    Map<String, String> shown = Maps.transformValues(source, n -> "v" + n);
    Iterator<String> values = shown.values().iterator();
    assertProjects(values, "Maps$2");
    assertEquals(Arrays.asList("v1", "v2"), drain(values));
    // The transformed entry is computed from the source entry, giving key "a" and value "v" + 1.
    Map.Entry<String, String> entry = shown.entrySet().iterator().next();
    assertProjects(entry, "Maps$12");
    assertEquals("a", entry.getKey());
    assertEquals("v1", entry.getValue());
    assertTrue(StartTest.wasCreated(loaded("android.media.internal.guava_common.collect.Maps$13")));
  }

  @Test
  public void mapsAsMapViewsAreRemoveOnly() {
    // A HashSet has no fixed order, so the entries are checked by count and membership instead of
    // list equality.
    Map<String, Integer> lengths = Maps.asMap(new java.util.HashSet<>(Arrays.asList("ab", "abc")), String::length);
    Iterator<Map.Entry<String, Integer>> entries = lengths.entrySet().iterator();
    assertProjects(entries, "Maps$3");
    List<Map.Entry<String, Integer>> seen = drain(entries);
    assertEquals(2, seen.size());
    assertTrue(seen.contains(Maps.immutableEntry("abc", 3)));
    // The key view of asMap can remove but not add. Removing "ab" drops the map from 2 entries to
    // 1.
    Set<String> keys = lengths.keySet();
    assertProjects(keys, "Maps$4");
    assertThrows(UnsupportedOperationException.class, () -> keys.add("x"));
    assertThrows(UnsupportedOperationException.class, () -> keys.addAll(Arrays.asList("x")));
    keys.remove("ab");
    assertEquals(1, lengths.size());

    // On the sorted key view, headSet("ccc") excludes its bound and gives a, bb. subSet("b", "c")
    // gives bb, and tailSet("c") gives ccc.
    SortedSet<String> sortedSource = new TreeSet<>(Arrays.asList("a", "bb", "ccc"));
    SortedMap<String, Integer> sorted = Maps.asMap(sortedSource, String::length);
    SortedSet<String> sortedKeys = (SortedSet<String>) sorted.keySet();
    assertProjects(sortedKeys, "Maps$5");
    SortedSet<String> head = sortedKeys.headSet("ccc");
    assertProjects(head, "Maps$5");
    assertEquals(Arrays.asList("a", "bb"), new ArrayList<>(head));
    assertThrows(UnsupportedOperationException.class, () -> head.add("0"));
    assertEquals(Arrays.asList("bb"), new ArrayList<>(sortedKeys.subSet("b", "c")));
    assertEquals(Arrays.asList("ccc"), new ArrayList<>(sortedKeys.tailSet("c")));

    // On the navigable key view, headSet("bb", true) includes the bound and gives a, bb. subSet
    // with both bounds exclusive leaves bb, tailSet("bb", false) gives ccc, and headSet("bb")
    // defaults to exclusive and gives a.
    NavigableSet<String> navigableKeys =
        Maps.asMap(new TreeSet<>(Arrays.asList("a", "bb", "ccc")), String::length).navigableKeySet();
    assertProjects(navigableKeys, "Maps$6");
    NavigableSet<String> descending = navigableKeys.descendingSet();
    assertProjects(descending, "Maps$6");
    assertEquals(Arrays.asList("ccc", "bb", "a"), new ArrayList<>(descending));
    assertEquals(Arrays.asList("a", "bb"), new ArrayList<>(navigableKeys.headSet("bb", true)));
    assertEquals(Arrays.asList("bb"), new ArrayList<>(navigableKeys.subSet("a", false, "ccc", false)));
    assertEquals(Arrays.asList("ccc"), new ArrayList<>(navigableKeys.tailSet("bb", false)));
    assertEquals(Arrays.asList("a"), new ArrayList<>(navigableKeys.headSet("bb")));
    // Sub-views keep the no-add rule of the key view they come from.
    assertThrows(UnsupportedOperationException.class, () -> navigableKeys.tailSet("a", true).add("z"));
  }

  @Test
  public void unmodifiableMultimapEntriesRefuseChanges() {
    // The source holds the single pair k=1, so the entry iterator has exactly one element, and its
    // entry refuses setValue.
    ListMultimap<String, Integer> source = MultimapBuilder.hashKeys().arrayListValues().build();
    source.put("k", 1);
    Iterator<Map.Entry<String, Integer>> entries = Multimaps.unmodifiableMultimap(source).entries().iterator();
    assertProjects(entries, "Maps$8");
    Map.Entry<String, Integer> entry = entries.next();
    assertProjects(entry, "Maps$7");
    assertEquals("k", entry.getKey());
    assertEquals(Integer.valueOf(1), entry.getValue());
    assertThrows(UnsupportedOperationException.class, () -> entry.setValue(2));
    assertFalse(entries.hasNext());
  }

  @Test
  public void multimapEntryTransformsPerKeyAndOverValues() {
    // Linked keys keep insertion order a, b, so the flattened values come out a1, a2, b3.
    ListMultimap<String, Integer> source = MultimapBuilder.linkedHashKeys().arrayListValues().build();
    source.putAll("a", Arrays.asList(1, 2));
    source.put("b", 3);
    // The entry transformer joins key and value, so ("a", 1) becomes "a1". The list view for "a"
    // keeps the value order 1, 2.
    ListMultimap<String, String> shown = Multimaps.transformEntries(source, (k, v) -> k + v);
    assertEquals(Arrays.asList("a1", "a2"), shown.get("a"));
    assertTrue(StartTest.wasCreated(loaded("android.media.internal.guava_common.collect.Maps$10")));
    assertEquals(Arrays.asList("a1", "a2", "b3"), new ArrayList<>(shown.values()));
    assertTrue(StartTest.wasCreated(loaded("android.media.internal.guava_common.collect.Maps$11")));
  }

  @Test
  public void multimapBuildersMakeTheirKeyMaps() {
    // The argument 4 is the expected key count. A negative count is rejected further down.
    Multimap<String, Integer> hash = MultimapBuilder.hashKeys(4).arrayListValues().build();
    hash.put("x", 1);
    assertEquals(Arrays.asList(1), hash.get("x"));
    Multimap<String, Integer> linked = MultimapBuilder.linkedHashKeys(4).arrayListValues().build();
    linked.put("z", 1);
    linked.put("a", 2);
    assertEquals(Arrays.asList("z", "a"), new ArrayList<>(linked.keySet()));
    // Keys in a tree map under reverseOrder come out b before a.
    Multimap<String, Integer> tree = MultimapBuilder.treeKeys(Collections.reverseOrder()).arrayListValues().build();
    tree.put("a", 1);
    tree.put("b", 2);
    assertEquals(Arrays.asList("b", "a"), new ArrayList<>(tree.keySet()));
    // Enum keys come out in declaration order, so NANOSECONDS precedes SECONDS whatever the
    // insertion order.
    Multimap<TimeUnit, Integer> enums = MultimapBuilder.enumKeys(TimeUnit.class).arrayListValues().build();
    enums.put(TimeUnit.SECONDS, 1);
    enums.put(TimeUnit.NANOSECONDS, 2);
    assertEquals(Arrays.asList(TimeUnit.NANOSECONDS, TimeUnit.SECONDS), new ArrayList<>(enums.keySet()));
    assertProjects(MultimapBuilder.hashKeys(), "MultimapBuilder$1");
    assertProjects(MultimapBuilder.linkedHashKeys(), "MultimapBuilder$2");
    assertProjects(MultimapBuilder.treeKeys(), "MultimapBuilder$3");
    assertProjects(MultimapBuilder.enumKeys(TimeUnit.class), "MultimapBuilder$4");
    assertThrows(IllegalArgumentException.class, () -> MultimapBuilder.hashKeys(-1));
  }

  @Test
  public void multisetElementIterator() {
    // The element set lists each distinct element once in sorted order, so b, a, a gives a, b.
    TreeMultiset<String> bag = TreeMultiset.create(Arrays.asList("b", "a", "a"));
    Iterator<String> elements = bag.elementSet().iterator();
    assertProjects(elements, "Multisets$5");
    assertEquals(Arrays.asList("a", "b"), drain(elements));
  }

  @Test
  public void rangeBoundTypesAndItsSerializableBase() {
    // downTo with an OPEN bound equals greaterThan, and with a CLOSED bound it equals atLeast.
    // upTo with a CLOSED bound equals atMost.
    assertEquals(Range.greaterThan(5), Range.downTo(5, BoundType.OPEN));
    assertEquals(Range.atLeast(5), Range.downTo(5, BoundType.CLOSED));
    assertEquals(Range.atMost(9), Range.upTo(9, BoundType.CLOSED));
    // The range [1, 4) contains its closed lower end 1 but not its open upper end 4.
    Range<Integer> range = Range.range(1, BoundType.CLOSED, 4, BoundType.OPEN);
    assertTrue(range.contains(1));
    assertFalse(range.contains(4));
    assertTrue(range instanceof java.io.Serializable);
    assertTrue(StartTest.isProjects(range.getClass().getSuperclass()));
    assertTrue(StartTest.isProjects(loaded("android.media.internal.guava_common.collect.Range$1")));
  }

  @Test
  public void unmodifiableTableRowsAreUnmodifiable() {
    Table<String, String, Integer> table = HashBasedTable.create();
    table.put("r", "c", 1);
    // The row map of the unmodifiable table returns rows that refuse put.
    Map<String, Integer> row = Tables.unmodifiableTable(table).rowMap().get("r");
    assertEquals(Map.of("c", 1), row);
    assertThrows(UnsupportedOperationException.class, () -> row.put("d", 2));
    assertTrue(StartTest.wasCreated(loaded("android.media.internal.guava_common.collect.Tables$1")));
  }

  @Test
  @SuppressWarnings("deprecation")
  public void treeTraverserPreOrder() {
    // getOrDefault gives every node missing from the map an empty child list, which makes it a
    // leaf.
    Map<String, List<String>> children = Map.of("root", Arrays.asList("a", "b"), "a", Arrays.asList("a1"));
    TreeTraverser<String> traverser =
        TreeTraverser.using(node -> children.getOrDefault(node, Collections.emptyList()));
    assertProjects(traverser, "TreeTraverser$1");
    // Pre-order visits a node before its children, depth first: root, then a and its child a1,
    // then b.
    Iterable<String> order = traverser.preOrderTraversal("root");
    assertProjects(order, "TreeTraverser$2");
    assertEquals(Arrays.asList("root", "a", "a1", "b"), list(order));
  }

  @Test
  public void forwardingIteratorsDelegate() {
    List<String> source = new ArrayList<>(Arrays.asList("a", "b"));
    ListIterator<String> target = source.listIterator();
    // Every call goes to the list iterator over the source.
    ForwardingListIterator<String> forwarding =
        new ForwardingListIterator<String>() {
          @Override
          protected ListIterator<String> delegate() {
            return target;
          }
        };
    // Trace: next returns "a" and moves the cursor to 1. set replaces "a" with "A". add inserts
    // "x" at index 1, giving [A, x, b] with the cursor at 2. previous returns "x", and remove
    // deletes it, leaving [A, b].
    assertTrue(forwarding.hasNext());
    assertEquals("a", forwarding.next());
    forwarding.set("A");
    forwarding.add("x");
    assertEquals(2, forwarding.nextIndex());
    assertTrue(forwarding.hasPrevious());
    assertEquals(1, forwarding.previousIndex());
    assertEquals("x", forwarding.previous());
    forwarding.remove();
    assertEquals(Arrays.asList("A", "b"), source);

    Iterator<String> plain = Arrays.asList("p").iterator();
    // Only delegate() is overridden, and draining still yields the delegate's single element.
    ForwardingIterator<String> forwardingIterator =
        new ForwardingIterator<String>() {
          @Override
          protected Iterator<String> delegate() {
            return plain;
          }
        };
    assertEquals(Arrays.asList("p"), drain(forwardingIterator));
  }

  @Test
  public void immutableListIteratorsIndexAndRefuseChanges() {
    // Starting at index 1 puts the cursor between "a" and "b", so nextIndex is 1 and previousIndex
    // is 0.
    ListIterator<String> it = ImmutableList.of("a", "b", "c").listIterator(1);
    assertTrue(StartTest.isProjects(it.getClass().getSuperclass()));
    assertEquals(1, it.nextIndex());
    assertEquals(0, it.previousIndex());
    assertEquals("b", it.next());
    assertEquals("c", it.next());
    assertFalse(it.hasNext());
    // At the end, next throws, but previous still steps back and returns "c".
    assertThrows(NoSuchElementException.class, it::next);
    assertEquals("c", it.previous());
    assertThrows(UnsupportedOperationException.class, () -> it.set("z"));
    assertThrows(UnsupportedOperationException.class, () -> it.add("z"));
    assertThrows(UnsupportedOperationException.class, it::remove);
    ListIterator<String> start = ImmutableList.of("a").listIterator();
    assertFalse(start.hasPrevious());
    assertThrows(NoSuchElementException.class, start::previous);
    // Index 2 is beyond the size of a one-element list, so the iterator cannot be created.
    assertThrows(IndexOutOfBoundsException.class, () -> ImmutableList.of("a").listIterator(2));
  }

  @Test
  public void treeMultimapHasSortedKeyViews() {
    // Keys and each key's values are kept sorted. Putting 1 and then 0 under "a" reads back as [0,
    // 1], the first key is "a" and the last is "b".
    TreeMultimap<String, Integer> multimap = TreeMultimap.create();
    multimap.put("b", 2);
    multimap.put("a", 1);
    multimap.put("a", 0);
    assertTrue(StartTest.isProjects(TreeMultimap.class.getSuperclass()));
    SortedSet<String> keys = multimap.keySet();
    assertEquals("a", keys.first());
    SortedMap<String, java.util.Collection<Integer>> map = multimap.asMap();
    assertEquals("b", map.lastKey());
    assertEquals(Arrays.asList(0, 1), new ArrayList<>(map.get("a")));
  }

  @Test
  public void moreObjectsAndMinMaxPriorityQueue() {
    // By default a null value prints as "y=null". With omitNullValues the null field is dropped
    // entirely.
    assertEquals("Point{x=1, y=null}", MoreObjects.toStringHelper("Point").add("x", 1).add("y", null).toString());
    assertEquals("Point{x=1}", MoreObjects.toStringHelper("Point").omitNullValues().add("x", 1).add("y", null).toString());
    // The queue is ordered both ways: peekFirst gives the least element 1 and peekLast gives the
    // greatest 9.
    MinMaxPriorityQueue<Integer> queue = MinMaxPriorityQueue.create(Arrays.asList(5, 1, 9));
    assertEquals(Integer.valueOf(1), queue.peekFirst());
    assertEquals(Integer.valueOf(9), queue.peekLast());
    // Both are the compiler's empty access-tag classes: the platform never creates them.
    assertTrue(StartTest.isProjects(loaded("android.media.internal.guava_common.base.MoreObjects$1")));
    assertTrue(StartTest.isProjects(loaded("android.media.internal.guava_common.collect.MinMaxPriorityQueue$1")));
  }
}
