package com.torrotra.util;

/**
 * Splits a long into groups of bits. Useful for encoding multiple values as
 * unique sequential bit stores within a single long.
 * <p>
 * Note: This class does not prevent overlapping values within the long, only
 * handle splitting and combining distinct values.
 */
public class LongUtil {
    
    private final Segment[] segments;
    
    /**
     * Takes a long and splits it into bit groups. Useful for combining multiple
     * numeric types into a single long.
     * <p>
     * throws IllegalArgumentException if fewer than two sizes are given or if
     * total size is larger than the bit-count of a long
     * 
     * @param sizes
     *            A list of sizes in bits
     */
    public LongUtil(int... sizes) {
        if (sizes.length < 2) {
            throw new IllegalArgumentException("At least two sizes must be defined");
        }
        segments = new Segment[sizes.length];
        // Segment i starts at the sum of the sizes before it, so the first size holds the least
        // significant bits. E.g. sizes (36, 27) use bits 0-35 and 36-62.
        short totalSize = 0;
        short shift = 0;
        for (int i = 0; i < sizes.length; i++) {
            short size = (short) sizes[i];
            Segment segment = new Segment(size, shift);
            shift += size;
            segments[i] = segment;
            totalSize += size;
        }
        if (totalSize > Long.SIZE) {
            throw new IllegalArgumentException("total size is larger than the bit-count of a long");
        }
    }
    
    /**
     * Retrieves a single value at the given index from a combined long.
     * 
     * @param value
     * @param index
     * @return
     */
    public long extract(long value, int index) {
        Segment s = segments[index];
        // The mask drops higher segments and any sign bits copied in by the arithmetic shift.
        return (value >> s.shift) & s.mask;
    }
    
    /**
     * Retrieves each of the stored values from the long. Values are returned in
     * the order they are read from the long, from least significant bits to
     * most significant bits.
     * 
     * @param value
     * @return
     */
    public long[] extractValues(long value) {
        long[] values = new long[segments.length];
        for (int i = 0; i < segments.length; i++) {
            Segment s = segments[i];
            // Shifting by each size in turn gives the same result as extract() per index.
            values[i] = value & s.mask;
            value = value >> s.size;
        }
        return values;
    }
    
    /**
     * Convenience method to combine values of the defined sizes into a single long
     * value.
     * 
     * throws IllegalArgumentException if args do not match defined segments
     * 
     * @param val1
     * @param val2
     * @return
     */
    public long combine(long val1, long val2) {
        if (segments.length != 2) {
            throw new IllegalArgumentException("args do not match defined segments: " + segments.length);
        }
        checkValue(val1, 0);
        checkValue(val2, 1);
        // Built from the highest segment down, shifting by the size of the next lower segment
        // before OR-ing it in. With sizes (36, 27), combine(5, 3) is 3 << 36 | 5.
        long l = val2;
        l = l << segments[0].size;
        l = l | val1;
        return l;
    }
    
    private void checkValue(long value, int index) {
        Segment s = segments[index];
        // The mask is 2^size - 1; e.g. size 27 allows values up to 134217727.
        if (value > s.mask) {
            throw new IllegalArgumentException("Value is larger than max allocated for the index: "
                    + "attemptedValue=" + value + ", " + "allowed=[index=" + index + ", size=" + s.size + ", maxValue="
                    + s.mask + "]");
        }
    }
    
    /**
     * Convenience method to combine values of the defined sizes into a single long
     * value.
     * 
     * throws IllegalArgumentException if args do not match defined segments
     * 
     * @param val1
     * @param val2
     * @param val3
     * @return
     */
    public long combine(long val1, long val2, long val3) {
        if (segments.length != 3) {
            throw new IllegalArgumentException("args do not match defined segments: " + segments.length);
        }
        checkValue(val1, 0);
        checkValue(val2, 1);
        checkValue(val3, 2);
        long l = val3;
        l = l << segments[1].size;
        l = l | val2;
        l = l << segments[0].size;
        l = l | val1;
        return l;
    }
    
    /**
     * Convenience method to combine values of the defined sizes into a single long
     * value.
     * 
     * throws IllegalArgumentException if args do not match defined segments
     * 
     * @param val1
     * @param val2
     * @param val3
     * @param val4
     * @return
     */
    public long combine(long val1, long val2, long val3, long val4) {
        if (segments.length != 4) {
            throw new IllegalArgumentException("args do not match defined segments: " + segments.length);
        }
        checkValue(val1, 0);
        checkValue(val2, 1);
        checkValue(val3, 2);
        checkValue(val4, 3);
        long l = val4;
        l = l << segments[2].size;
        l = l | val3;
        l = l << segments[1].size;
        l = l | val2;
        l = l << segments[0].size;
        l = l | val1;
        return l;
    }
    
    /**
     * Takes multiple long values and combines them into a single long using the
     * group sizes defined in this LongUtil instance.
     * 
     * throws IllegalArgumentException if args do not match defined segments
     * 
     * @param values
     * @return
     */
    public long combine(long... values) {
        if (segments.length != values.length) {
            throw new IllegalArgumentException("args do not match defined segments: " + segments.length);
        }
        long l = 0l;
        // Same layout as the fixed-arity overloads, for any number of segments.
        for (int i = values.length - 1; i >= 0; i--) {
            long value = values[i];
            checkValue(value, i);
            l = l | value;
            if (i > 0) {
                Segment seg = segments[i - 1];
                l = l << seg.size;
            }
        }
        return l;
    }
    
    private static class Segment {
        
        final long mask;
        
        final short size;
        
        final short shift;
        
        /**
         * Sets the low `size` bits; e.g. size 3 gives 0b111. Size 0 gives mask 0.
         */
        Segment(short size, short shift) {
            long l = 0l;
            for (int i = 0; i < size; i++) {
                l = l << 1;
                l = l | 1l;
            }
            this.mask = l;
            this.size = size;
            this.shift = shift;
        }
    }
    
}
