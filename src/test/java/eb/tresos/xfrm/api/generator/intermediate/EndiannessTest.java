/*
 * Checks the mapping from AUTOSAR byte order to Endianness and the bit-layout arithmetic for
 * little-endian, big-endian and opaque signals.
 */
package eb.tresos.xfrm.api.generator.intermediate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import dreisoft.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.primitivetypes.ByteOrderEnum;

import org.junit.jupiter.api.Test;

class EndiannessTest {

    @Test
    void byteOrderAndLittleEndianLayout() {

        assertEquals(Endianness.BE, Endianness.from(ByteOrderEnum.MOSTSIGNIFICANTBYTEFIRST));
        assertEquals(Endianness.LE, Endianness.from(ByteOrderEnum.MOSTSIGNIFICANTBYTELAST));
        assertEquals(Endianness.OP, Endianness.from(ByteOrderEnum.OPAQUE));

        // Position 3, size 10: bits 3 to 12
        assertEquals(3, Endianness.LE.getLeastSignificantBitPosition(3, 10));
        // Those bits span bytes 0 and 1, and the max position 13 is one past the last bit (3 +
        // 10).
        assertEquals(2, Endianness.LE.getBytesOccupiedBySignal(3, 10));
        // 13 is moved down to 8, the first bit of its byte.
        assertEquals(8, Endianness.LE.getSignalMinBitPositionLowerByteBorder(13));
        assertEquals(13, Endianness.LE.getSignalMaxBitPosition(3, 10));
    }

    @Test
    void bigEndianReversesTheBitOrderWithinAByteWhereOpaqueDoesNot() {

        // The same start and size give different results: big-endian ends at bit 15 within two
        // bytes, while opaque runs from bit 7 to bit 22 across three bytes, with max position 7 +
        // 16 = 23.
        assertEquals(8, Endianness.BE.getLeastSignificantBitPosition(7, 16));
        assertEquals(2, Endianness.BE.getBytesOccupiedBySignal(7, 16));
        assertEquals(15, Endianness.BE.getSignalMaxBitPosition(7, 16));

        assertEquals(7, Endianness.OP.getLeastSignificantBitPosition(7, 16));
        assertEquals(3, Endianness.OP.getBytesOccupiedBySignal(7, 16));
        assertEquals(23, Endianness.OP.getSignalMaxBitPosition(7, 16));
    }

    @Test
    void unsupportedByteOrderThrows() {

        // Null matches no byte order and is rejected with the nested exception.
        assertThrows(Endianness.UnsupportedByteOrderException.class, () -> Endianness.from(null));
    }
}
