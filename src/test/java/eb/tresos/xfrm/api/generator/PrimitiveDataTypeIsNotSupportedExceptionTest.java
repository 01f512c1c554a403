/*
 * Checks that the unsupported-primitive exception message quotes the rejected type name and lists
 * every supported type in a fixed order, from boolean to float64.
 */
package eb.tresos.xfrm.api.generator;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PrimitiveDataTypeIsNotSupportedExceptionTest {

    @Test
    void messageNamesTheTypeAndEverySupportedType() {

        final String message = new PrimitiveDataTypeIsNotSupportedException("float16").getMessage();

        assertTrue(message.contains("'float16'"), message);
        assertTrue(message.contains("boolean, uint8, uint16, uint32, uint64, sint8, sint16, sint32, sint64, float32, float64"), message);
    }
}
