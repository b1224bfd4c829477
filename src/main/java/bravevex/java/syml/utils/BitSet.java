package bravevex.java.syml.utils;

import java.util.Iterator;

/**
 * Set of non-negative ints kept as bits in longs. Value v lives in bucket v >> 6 at bit v & 63;
 * for example, 130 is bucket 2, bit 2.
 */
public class BitSet implements Iterable<Integer> {

	private long[] buckets;

	private int size;

	private static final int MASK_LENGTH = 6;
	private static final int MASK = (1 << MASK_LENGTH) - 1;

	/**
	 * Creates a BitSet with default capacity.
	 */
	public BitSet() {
		this(256);
	}

	/**
	 * Creates a BitSet and ensures the given capacity.
	 *
	 * @param capacity Capacity required.
	 */
	public BitSet(int capacity) {
		// A capacity of 256 gives 256 >> 6 = 4, plus 1, which is 5 buckets and covers values 0 to
		// 319.
		buckets = new long[(capacity >> MASK_LENGTH) + 1];
	}

	/**
	 * Creates a BitSet as a duplicate of another one.
	 *
	 * @param bset The other BitSet as original.
	 */
	public BitSet(BitSet bset) {
		if (bset == null) {
			throw new NullPointerException("bset can't be null.");
		}

		buckets = new long[bset.buckets.length];
		System.arraycopy(bset.buckets, 0, buckets, 0, buckets.length);
		size = bset.size;
	}

	/**
	 * Gets the bucket index for a given value.
	 *
	 * @param value Value to check.
	 * @return Index of bucket array for the given value.
	 */
	private int getBucketIndex(int value) {
		return value >> MASK_LENGTH;
	}

	/**
	 * Ensures capacity by extending the long array.
	 *
	 * @param capacity New capacity required.
	 */
	private void ensureCapacity(int capacity) {
		// Grows at least fourfold so repeated adds don't reallocate each time. A value far past
		// that gets exactly enough buckets.
		long[] newBuckets = new long[Math.max(buckets.length*4,
				(capacity >> MASK_LENGTH) + 1)];
		System.arraycopy(buckets, 0, newBuckets, 0, buckets.length);
		buckets = newBuckets;
	}

	/**
	 * Add a new value.
	 *
	 * @param value New value to add.
	 */
	public void add(int value) {
		if (value < 0) throw new IllegalArgumentException();
		int bucketIndex = getBucketIndex(value);
		// ensureCapacity(value + 1) needs (value + 1) >> 6 + 1 buckets, which always exceeds
		// bucketIndex.
		if (bucketIndex >= buckets.length) {
			ensureCapacity(value+1);
		}
		buckets[bucketIndex] |= 1L << (value & MASK);
	}

	/**
	 * Add a set of new values.
	 *
	 * @param set A BitSet including all new values.
	 */
	public void addAll(BitSet set) {
		if (set == null) return;
		long[] sBuckets = set.buckets, tBuckets;
		int sLength = sBuckets.length;
		// Widens to the other set's length before OR-ing so its high buckets are kept. The
		// argument is not modified.
		if (buckets.length < sLength) {
			tBuckets = new long[sLength];
			System.arraycopy(buckets, 0, tBuckets, 0, buckets.length);
		} else {
			tBuckets = buckets;
		}
		for (int i = 0; i < sLength; i++) {
			tBuckets[i] |= sBuckets[i];
		}
		buckets = tBuckets;
	}

	/**
	 * Remove a value.
	 *
	 * @param value Value to remove.
	 */
	public void remove(int value) {
		int bucketIndex = getBucketIndex(value);
		// A negative value shifts to a negative bucket index, so remove and contains ignore it
		// instead of throwing.
		if (bucketIndex < buckets.length && bucketIndex >= 0) {
			buckets[bucketIndex] &= ~(1L << (value & MASK));
		}
		// ignore if index is out of bound
	}

	/**
	 * Remove a set of values
	 *
	 * @param bset A BitSet including all values to remove.
	 */
	public void removeAll(BitSet bset) {
		// Only buckets present in both arrays are cleared. Values of this set beyond bset's length
		// stay.
		for (int i = 0, m = Math.min(buckets.length, bset.buckets.length); i < m; i++) {
			buckets[i] = buckets[i] & ~bset.buckets[i];
		}
		// ignore if index is out of bound
	}

	/**
	 * Return true if the given value exist.
	 *
	 * @param value Value to lookup.
	 * @return true if the value exist, otherwise false.
	 */
	public boolean contains(int value) {
		int bucketIndex = getBucketIndex(value);
		return (bucketIndex < buckets.length && bucketIndex >= 0) &&
				(buckets[bucketIndex] & (1L << (value & MASK))) != 0;
	}

	/**
	 * Return true if all values in given set exist.
	 *
	 * @param set A BitSet including all values to lookup.
	 * @return true if only if all values exist, otherwise false.
	 */
	public boolean containsAll(BitSet set) {
		int min = Math.min(buckets.length, set.buckets.length);
		for (int i = 0; i < min; i++) {
			// Every bit of set must also be set here. Bits of set past this array's length must
			// all be zero.
			if ((buckets[i] & set.buckets[i]) != set.buckets[i]) return false;
		}
		for (int i = min; i < set.buckets.length; i++) {
			if (set.buckets[i] != 0) return false;
		}
		return true;
	}

	/**
	 * Return the Nth value, where N >= 0.
	 *
	 * @param index Ordinal position of the value to retrieve.
	 * @return The value or -1 if index is out of bound.
	 */
	private int getRow(int index) {
		// Scans bits in ascending order, so index 0 is the smallest value. Returns -1 when the set
		// holds index or fewer values.
		if (index < 0) throw new IllegalArgumentException();
		int c = index;
		for (int i = 0; i < buckets.length; i++) {
			long bucket = buckets[i];
			if (bucket != 0) {
				for (int j = 0; j <= 63; j++) {
					if ((1L << j & bucket) != 0) {
						if (c == 0) {
							return i * 64 + j;
						}
						c--;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Return and remove the Nth value, where N >= 0.
	 *
	 * @param index Ordinal position of the value to retrieve.
	 * @return The value.
	 * @throws IndexOutOfBoundsException if index is out of bound.
	 */
	public int getAndRemove(int index) {
		int value = get(index);
		remove(value);
		return value;
	}

	/**
	 * Return the Nth value, where N >= 0.
	 *
	 * @param index Ordinal position of the value to retrieve.
	 * @return The value.
	 * @throws IndexOutOfBoundsException if index is out of bound.
	 */
	public int get(int index) {
		int row = getRow(index);
		if (row == -1) throw new IndexOutOfBoundsException();
		return row;
	}

	/**
	 * Clear off all values.
	 */
	public void clear() {
		for (int i = 0; i < buckets.length; i++) buckets[i] = 0;
	}

	/**
	 * Returns true if there is no value in this BitSet.
	 *
	 * @return true if it's empty, otherwise false.
	 */
	public boolean isEmpty() {
		for (int i = 0; i < buckets.length; i++)
			if (buckets[i] != 0) return false;
		return true;
	}

	/**
	 * Return all values in set but not in this BitSet.
	 *
	 * @param set Given BitSet
	 * @return Returns a new BitSet including all values in set but not in this BitSet
	 */
	public BitSet complement(BitSet set) {
		// Returns set minus this. Neither input is changed.
		BitSet comp = new BitSet(set);
		comp.removeAll(this);
		return comp;
	}

	public String toString() {
		StringBuffer result = new StringBuffer("{");
		if (!isEmpty()) {
			for (Integer i : this) {
				result.append(i + ",");
			}
			// Drops the trailing comma.
			result.deleteCharAt(result.length() - 1);
		}
		result.append("}");
		return result.toString();
	}

	public boolean equals(Object object) {
		// Compares contents only. Trailing empty buckets are ignored, so sets with different array
		// lengths can be equal.
		if (!(object instanceof BitSet)) return false;
		BitSet set = (BitSet) object;
		int min = Math.min(this.buckets.length, set.buckets.length);
		int max = Math.max(buckets.length, set.buckets.length);
		for (int i = 0; i < min; i++) {
			if (this.buckets[i] != set.buckets[i]) return false;
		}
		// the remaining buckets of the longer array must all be empty
		long[] b = buckets.length == max ? this.buckets : set.buckets;
		for (int i = min; i < max; i++) {
			if (b[i] != 0)
				return false;
		}
		return true;
	}

	public int hashCode() {
		long h = 1234;
		long[] _bits = this.buckets;
		int i;
		// skip trailing empty buckets
		for (i = buckets.length - 1; i >= 0 && _bits[i] == 0; i--) ;
		for (; i >= 0; i--)
			h ^= _bits[i] * (i - 1);
		return (int) ((h >> 32) ^ h);
	}

	/**
	 * Get the amount of values in the set.
	 *
	 * @return Amount of values in the set.
	 */
	public int size() {
		// Counts bits on every call, so the cost grows with the array length, not the number of
		// values.
		int c = 0;
		for (int i = 0; i < buckets.length; i++) {
			long bucket = buckets[i];
			if (bucket != 0) {
				for (int j = 0; j <= 63; j++) {
					if ((1L << j & bucket) != 0) {
						c++;
					}
				}
			}
		}
		return c;
	}

	private class BitSetIterator implements Iterator<Integer> {

		private int index;
		private int lastIndex;

		private int offset;
		private int lastOffset;

		private long mask;

		public BitSetIterator() {
			reset();
		}

		/**
		 * Positions on the lowest set bit. index == buckets.length marks the end.
		 */
		public void reset() {
			lastIndex = -1;
			index = 0;
			offset = 0;
			mask = 1;

			while (index < buckets.length && buckets[index] == 0) index++;

			if (index < buckets.length) {
				while (offset <= 63 && (buckets[index] & mask) == 0) {
					mask <<= 1;
					offset++;
				}
			}
		}

		public boolean hasNext() {
			return index < buckets.length;
		}

		@SuppressWarnings("fallthrough")
		private void advance() {
			int localIndex = index, localOffset = offset, bLen = buckets.length;
			long bi;
			long localMask = mask;
			bi = buckets[localIndex];

			do {
				localOffset++;
				localMask <<= 1;
			} while (localOffset <= 63 && (bi & localMask) == 0);

			// An offset past 63 means this bucket has no more bits. The loop at 580 ends because
			// only a non-zero bucket is reached.
			if (localOffset > 63) {
				while (++localIndex < bLen && buckets[localIndex] == 0) ;
				if (localIndex < bLen) {
					localOffset = 0;
					localMask = 1;
					bi = buckets[localIndex];

					while ((bi & localMask) == 0) {
						localMask <<= 1;
						localOffset++;
					}
				} else {
					index = bLen;
					return;
				}
			}

			index = localIndex;
			mask = localMask;
			offset = localOffset;
		}

		public Integer next() {
			// For example, index 2 and offset 3 give 2 * 64 + 3 = 131.
			int value = (index << MASK_LENGTH) + offset;
			lastIndex = index;
			lastOffset = offset;
			advance();
			return value;
		}

		public void remove() {
			// Only one remove is allowed per next().
			if (lastIndex == -1) throw new IllegalStateException();
			BitSet.this.remove((lastIndex << MASK_LENGTH) + lastOffset);
			lastIndex = -1;
		}
	}

	public Iterator<Integer> iterator() {
		return new BitSetIterator();
	}
}
