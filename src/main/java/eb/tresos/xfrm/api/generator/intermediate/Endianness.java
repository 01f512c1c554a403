/*
 * Maps the database byte-order enumeration onto three constants and computes positions for a
 * signal given by start bit and bit size: its least significant bit, the byte-aligned lower bound,
 * an upper bit position and the number of bytes it spans. For BE the bit order within each byte is
 * mirrored before and after adding the size, while LE and OP use the start as the least
 * significant bit.
 */
package eb.tresos.xfrm.api.generator.intermediate;

import dreisoft.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.primitivetypes.ByteOrderEnum;

public enum Endianness {
    LE,
    BE,
    OP,
    ;

    /**
     * Any other value, null included, fails every comparison and throws
     * UnsupportedByteOrderException, so null is never returned.
     */
    public static Endianness from(ByteOrderEnum input) {
        Endianness output = null;
        if (input == ByteOrderEnum.MOSTSIGNIFICANTBYTEFIRST) {
            output = BE;
        } else if (input == ByteOrderEnum.MOSTSIGNIFICANTBYTELAST) {
            output = LE;
        } else if (input == ByteOrderEnum.OPAQUE) {
            output = OP;
        } else {
            throw new UnsupportedByteOrderException(input);
        }
        return output;
    }

    public long getBytesOccupiedBySignal(long signalBitPosition, long signalBitSize) {
        long lsb = getLeastSignificantBitPosition(signalBitPosition, signalBitSize);
        // Rounds the LSB's offset within its byte plus the size up to whole bytes: LE start 3,
        // size 12 gives (12 + 3 + 7) / 8 = 2.
        return (signalBitSize + (lsb % Byte.SIZE) + Byte.SIZE - 1) / Byte.SIZE;
    }

    public long getLeastSignificantBitPosition(long signalBitPosition, long signalBitSize) {
        long output = signalBitPosition;
        // BE start 3, size 12: mirror(3) = 4, 4 + 11 = 15, mirror(15) = 8, so the LSB is bit 8.
        if (BE == this) {
            // we reverse the bit order within a byte
            output = transformBitOffset(transformBitOffset(signalBitPosition) + signalBitSize - 1);
        }
        return output;
    }

    private static long transformBitOffset(long offset) {
        // Mirrors a bit within its byte and keeps the byte: 0 becomes 7, 7 becomes 0, 10 becomes
        // 13.
        return offset + (Byte.SIZE - 1) - (2 * (offset % Byte.SIZE));
    }

    public long getSignalMinBitPositionLowerByteBorder(long signalBitPosition) {
        // Rounds down to the containing byte's first bit, e.g. 13 gives 8, whatever the constant.
        return signalBitPosition - (signalBitPosition % Byte.SIZE);
    }

    public long getSignalMaxBitPosition(long signalBitPosition, long signalBitSize) {
        switch (this) {
        case LE:
        case OP:
            // LE or OP start 3, size 12 gives 15, one past bit 14.
            return signalBitPosition + signalBitSize;
        case BE: {
            long lsbPos = getLeastSignificantBitPosition(signalBitPosition, signalBitSize);
            // Last bit of the byte holding the LSB: BE start 3, size 12 has LSB 8, giving 15.
            return (lsbPos - (lsbPos % Byte.SIZE)) + Byte.SIZE - 1;
        }
        default:
            throw new UnsupportedEndiannessException(this);
        }
    }

    public static class UnsupportedByteOrderException extends RuntimeException {

        public UnsupportedByteOrderException(ByteOrderEnum unsupportedValue) {
            super("Encountered unsupported value of ByteOrder, that is: " + unsupportedValue);
        }
    }

    private static class UnsupportedEndiannessException extends RuntimeException {

        public UnsupportedEndiannessException(Endianness unsupportedValue) {
            super("Encountered unsupported value of Endianness, that is: " + unsupportedValue);
        }

    }
}
