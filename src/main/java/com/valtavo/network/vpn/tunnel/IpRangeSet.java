package com.valtavo.network.vpn.tunnel;

import androidx.annotation.NonNull;

import com.valtavo.network.general.entities.Ipv4Subnet;

import java.math.BigInteger;
import java.net.Inet6Address;
import java.util.Collection;
import java.util.Locale;
import java.util.PriorityQueue;
import java.util.TreeSet;
import java.util.Vector;

final class IpRangeSet {
    /**
     * Returns the stored blocks whose flag matches, in set order, without collapsing overlaps.
     */
    public final Collection<CidrBlock> filterByFlag(boolean flag) {
        Collection<CidrBlock> data = new Vector<>();
        for (CidrBlock cidrBlock : ranges) {
            if (cidrBlock.included == flag) {
                data.add(cidrBlock);
            }
        }
        return data;
    }

    /**
     * compareTo returns 0 for equal lower bound and prefix, so the set keeps only the first of two
     * such blocks, whatever their include flags.
     */
    private TreeSet<CidrBlock> ranges = new TreeSet<>();

    /**
     * Removes all CIDR blocks from this set
     */
    public final void clear() {
        this.ranges.clear();
    }

    /**
     * Adds the given CIDR block to this set
     *
     * @param cidrBlock the CIDR block to add
     * @param include   true to include the CIDR block, false to exclude it
     */
    public final void addEntry(Ipv4Subnet cidrBlock, boolean include) {
        ranges.add(new CidrBlock(cidrBlock, include));
    }

    /**
     * Adds the given CIDR block to this set
     *
     * @param address      the IP address
     * @param prefixLength the prefix length
     * @param include      true to include the CIDR block, false to exclude it
     */
    public final void addAddress(Inet6Address address, int prefixLength, boolean include) {
        ranges.add(new CidrBlock(address, prefixLength, include));
    }

    /**
     * Collapses overlapping IP ranges by splitting them until no two ranges overlap
     *
     * @return a collection of the included CIDR blocks
     */
    public final Collection<CidrBlock> collapse() {
        // The queue yields blocks by lower bound, and at equal lower bound the longer prefix
        // (smaller block) first, so temp1 never starts above temp2.
        PriorityQueue<CidrBlock> queue = new PriorityQueue<>(ranges);
        TreeSet<CidrBlock> log = new TreeSet<>();

        // check if queue is empty
        CidrBlock temp1 = queue.poll();
        if (temp1 == null) {
            return new Vector<>();
        }

        // Invariant: every block in log ends below the lower bound of anything still queued.
        while (temp1 != null) {
            CidrBlock temp2 = queue.poll();
            // skip to next range if ranges does not overlap
            if (temp2 == null || temp1.getUpperBound().compareTo(temp2.getLowerBound()) == -1) {
                log.add(temp1);
                temp1 = temp2;
                continue;
            }
            // both blocks start at the same address and the top CIDR block is not larger than the bottom one
            else if (temp1.getLowerBound().equals(temp2.getLowerBound()) && temp1.prefixLength >= temp2.prefixLength) {
                if (temp1.included != temp2.included) {
                    CidrBlock[] cidrBlocks = temp2.split();
                    if (!queue.contains(cidrBlocks[1]))
                        queue.add(cidrBlocks[1]);
                    if (!cidrBlocks[0].getUpperBound().equals(temp1.getUpperBound()) && !queue.contains(cidrBlocks[0]))
                        queue.add(cidrBlocks[0]);
                } else {
                    // Same flag: the larger block covers temp1, so temp1 is dropped.
                    temp1 = temp2;
                }
            }
            // check if include flags are the same an merge the two CIDR blocks
            else if (temp1.included == temp2.included)
                ;
            else {
                // Different flags: temp1 keeps its lower half and its upper half goes back to the
                // queue. If temp2 is exactly that upper half, temp2 alone stands for it.
                CidrBlock[] splitBlocks = temp1.split();
                if (splitBlocks[1].prefixLength != temp2.prefixLength)
                    queue.add(splitBlocks[1]);
                queue.add(temp2);
                temp1 = splitBlocks[0];
            }
        }

        // filter out excluded CIDR blocks
        Collection<CidrBlock> collapsedRanges = new Vector<>();
        // log is ordered like the queue; only included blocks are returned, and an empty set gives
        // an empty collection.
        for (CidrBlock cidrBlock : log) {
            if (cidrBlock.included)
                collapsedRanges.add(cidrBlock);
        }
        return collapsedRanges;
    }

    /**
     * Equality and ordering use only the range (lower bound and prefix), never the include flag,
     * so queue.contains matches ranges.
     */
    public static final class CidrBlock implements Comparable {
        private BigInteger lowerBoundCache;
        private BigInteger upperBoundCache;
        private BigInteger address;
        private boolean isIpv4;
        public int prefixLength;
        // boolean to tell for including or excluding the CIDR block
        private boolean included;

        private CidrBlock(BigInteger address, int prefixLength, boolean included, boolean isIpv4) {
            this.address = address;
            this.prefixLength = prefixLength;
            this.included = included;
            this.isIpv4 = isIpv4;
        }

        public CidrBlock(Ipv4Subnet entry, boolean included) {
            this.included = included;
            address = BigInteger.valueOf(entry.getAddressValue());
            prefixLength = entry.getPrefixLength();
            isIpv4 = true;
        }

        /**
         * The first byte is the most significant; & 0xff stops bytes of 0x80 and above from
         * sign-extending. isIpv4 stays false, so bounds use 128 bits.
         */
        CidrBlock(Inet6Address inet6Address, int prefixLength, boolean included) {
            this.prefixLength = prefixLength;
            this.included = included;
            address = BigInteger.ZERO;

            // calculate address
            byte[] addressArray = inet6Address.getAddress();
            int shift = 128;

            for (byte temp : addressArray) {
                shift -= 8;
                address = address.add(BigInteger.valueOf(temp & 0xff).shiftLeft(shift));
            }
        }

        /**
         * Calculates and returns the address with all host bits set to the given state.
         * The state of the host bits is defined by hostBitsSet.
         * ( false sets it to 0 , true set it to 1 )
         *
         * @param hostBitsSet true to set the host bits to 1 else false to set them to 0
         * @return the address with all provided host bits equal to hostBitsSet.
         */

        private BigInteger fillBits(boolean hostBitsSet) {
            BigInteger bigInteger = address;
            int shift = isIpv4 ? 32 - prefixLength : 128 - prefixLength;
            for (int i = 0; i < shift; ++i) {
                if (hostBitsSet) {
                    bigInteger = bigInteger.setBit(i);
                } else {
                    bigInteger = bigInteger.clearBit(i);
                }
            }
            return bigInteger;
        }

        /**
         * Calculates and returns the highest address of the range of this CIDR block
         *
         * @return the higest address of the range of this CIDR block
         */
        final BigInteger getUpperBound() {
            // Cached on first use. prefixLength is public, and changing it afterwards leaves both
            // caches stale.
            if (upperBoundCache == null)
                this.upperBoundCache = fillBits(true);
            return upperBoundCache;
        }

        /**
         * True when this block's range contains the given block's range, with shared boundaries
         * counting.
         */
        public final boolean contains(CidrBlock cidrBlock) {
            BigInteger lowerBound = getLowerBound();
            BigInteger upperBound = getUpperBound();
            BigInteger compareLowerBound = cidrBlock.getLowerBound();
            BigInteger compareUpperBound = cidrBlock.getUpperBound();
            return lowerBound.compareTo(compareLowerBound) != 1 && upperBound.compareTo(compareUpperBound) != -1;
        }

        /**
         * Calculates and returns the lowest address of the range of this CIDR block
         *
         * @return the lowest address of the range of this CIDR block
         */
        final BigInteger getLowerBound() {
            if (lowerBoundCache == null) {
                lowerBoundCache = fillBits(false);
            }

            return lowerBoundCache;
        }

        /**
         * Splits this CIDR block into two smaller non overlapping ranges
         *
         * @return an array with the two smaller non overlapping ranges as CIDR blocks
         */
        public final CidrBlock[] split() {
            CidrBlock lowerHalf = new CidrBlock(getLowerBound(), prefixLength + 1, included, isIpv4);
            CidrBlock upperHalf = new CidrBlock(lowerHalf.getUpperBound().add(BigInteger.ONE), prefixLength + 1, included, isIpv4);
            return new CidrBlock[]{lowerHalf, upperHalf};
        }

        /**
         * This method defines how to sort the priority queue by two CIDR blocks.
         * We sort them by their lower bound and then smaller blocks (longer prefixes) come first
         * Example order
         * <p>
         * 0.0.0.0/7
         * 0.0.0.0/6
         * 0.0.0.0/5
         * 0.0.0.0/4
         * 0.0.0.0/3
         * 0.0.0.0/2
         * 0.0.0.0/1
         * 128.0.0.0/2
         * 128.0.0.0/1
         * 192.0.0.0/2
         *
         * @param cidrBlock the object to be compared
         * @return an int smaller than 0 if it is lower than cidrBlock, higher than 0 if it is greater, or 0 if it is equal
         */
        @Override
        public final int compareTo(@NonNull Object cidrBlock) {
            CidrBlock compare = (CidrBlock) cidrBlock;
            // A lower start sorts first; at equal starts the longer prefix sorts first.
            int comparison = getLowerBound().compareTo(compare.getLowerBound());
            if (comparison != 0) {
                return comparison;
            }
            if (prefixLength > compare.prefixLength) {
                return -1;
            }
            return compare.prefixLength == prefixLength ? 0 : 1;
        }

        /**
         * @return the ipv4 representation of this CIDR block in format x.x.x.x
         */
        public final String toIpv4String() {
            // Uses the stored address, host bits included. Example: 0xC0A80101 prints as
            // 192.168.1.1.
            long address = this.address.longValue();
            String result = String.format(Locale.US, "%d.%d.%d.%d", (address >> 24) % 256, (address >> 16) % 256, (address >> 8) % 256, address % 256);

            return result;
        }

        /**
         * @return the ipv6 representation of this CIDR block
         */
        public final String toIpv6String() {
            String noAddress = "::";
            String result = null;

            // 1 while the lowest 16-bit group is being formatted, 0 afterwards
            int lowestGroup = 1;
            BigInteger bigInteger = this.address;
            // Groups are built from the lowest upward. Zero groups below the lowest non-zero one
            // become a trailing "::", and the loop stops once the remaining value is zero.
            // Example: 2001:db8:: prints as "2001:db8::".
            while (bigInteger.compareTo(BigInteger.ZERO) == 1) {
                BigInteger bigInt = BigInteger.valueOf(65536L);
                long group = bigInteger.mod(bigInt).longValue();
                if ((result != null) || (group != 0)) {
                    if ((result == null) && (lowestGroup != 1)) {
                        result = ":";
                    }

                    String formatted;
                    if (lowestGroup == 1) {
                        formatted = String.format(Locale.US, "%x", group, result);
                    } else {
                        formatted = String.format(Locale.US, "%x:%s", group, result);
                    }

                    result = formatted;
                }

                bigInteger = bigInteger.shiftRight(16);
                lowestGroup = 0;
            }

            if (result != null) {
                return result;
            }
            return noAddress;
        }

        @Override
        public final boolean equals(Object cidrBlock) {
            if (cidrBlock instanceof CidrBlock) {
                CidrBlock compare = (CidrBlock) cidrBlock;
                return this.prefixLength == compare.prefixLength && ((CidrBlock) cidrBlock).getLowerBound().equals(this.getLowerBound());
            }
            // For anything other than a CidrBlock, this falls back to identity.
            return super.equals(cidrBlock);
        }

        @Override
        @NonNull
        public final String toString() {
            String text;
            if (this.isIpv4) {
                text = String.format(Locale.US, "%s/%d", this.toIpv4String(), this.prefixLength);
            } else {
                text = String.format(Locale.US, "%s/%d", this.toIpv6String(), this.prefixLength);
            }

            return text;
        }
    }
}
