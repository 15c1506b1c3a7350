/*
 * Wraps a long for use as a sortable, hashable table value. Ordering is numeric, and equality
 * needs the same class and value.
 */
package com.xk72.charles.gui.session.tables;

public class SequenceNumber implements Comparable {
  private final long value;

  public SequenceNumber(long value) { this.value = value; }

  public final long getValue() { return value; }
  private int compare(SequenceNumber sequenceNumber) {
    if (value < sequenceNumber.value) return -1;
    if (value > sequenceNumber.value) return 1;
    return 0;
  }
  public boolean equals(Object o) {
    return (o.getClass() == getClass() && ((SequenceNumber) o).value == value);
  }
  public int hashCode() {
    // Folds the high 32 bits into the low ones; for (1L << 32) | 5, the halves XOR to 1 ^ 5 = 4.
    int hash = (int) (value ^ (value >>> 32));
    return hash;
  }
  public String toString() { return String.valueOf(value); }

  public int compareTo(Object o) {
    SequenceNumber sequenceNumber = (SequenceNumber) o;
    return ((SequenceNumber) this).compare(sequenceNumber);
  }
}
