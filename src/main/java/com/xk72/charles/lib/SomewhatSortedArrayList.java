package com.xk72.charles.lib;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

/**
 * A list that add keeps in comparator order. Elements can change after they are added, so the
 * order is only "somewhat" kept: checkSorted tells whether one element still sits in place, and
 * the owner moves it if not.
 */
public class SomewhatSortedArrayList<E> extends ArrayList<E> {
   private static final long serialVersionUID = 1L;

   private final Comparator<? super E> comparator;

   public SomewhatSortedArrayList(final Comparator<? super E> comparator) {
      this.comparator = comparator;
   }

   public Comparator<? super E> getComparator() {
      return comparator;
   }

   /**
    * Inserts after every element that does not sort after it, so equal elements keep the order
    * they were added in.
    */
   @Override
   public boolean add(final E e) {
      int low = 0;
      int high = size();
      while (low < high) {
         // The unsigned shift keeps the midpoint correct even when low + high passes
         // Integer.MAX_VALUE.
         final int mid = (low + high) >>> 1;
         // "<= 0" moves past equal elements, so adding 2 to [1, 2, 3] inserts at index 2, after
         // the existing 2.
         if (comparator.compare(get(mid), e) <= 0)
            low = mid + 1;
         else
            high = mid;
      }
      super.add(low, e);
      return true;
   }

   @Override
   public boolean addAll(final Collection<? extends E> c) {
      // Each element goes through add so that it lands in order. ArrayList's own addAll would only
      // append.
      for (final E e : c)
         add(e);
      // The result is true whenever c has elements, since every add changes the list.
      return !c.isEmpty();
   }

   /**
    * True when the element at index is in order with its neighbours (or index is out of range).
    */
   public boolean checkSorted(final int index) {
      if (index < 0 || index >= size())
         return true;
      // Compares only with the two neighbours. The rest of the list is taken to be in order.
      return (index == 0 || comparator.compare(get(index - 1), get(index)) <= 0)
            && (index == size() - 1 || comparator.compare(get(index), get(index + 1)) <= 0);
   }
}
