/*
 * Unit checks for StaticHelpers. They cover null-aware equality, instance checks over lists,
 * products, byte counts, stack-trace text, joining stream lines, P-port detection on client-server
 * mappings, and how a read failure surfaces.
 */
package eb.tresos.xfrm.api.auxiliary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.datamapping.IClientServerToSignalMapping;

import eb.tresos.xfrm.api.TestModel;
import eb.tresos.xfrm.api.generator.UnexpectedException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.mockito.Mockito;

class StaticHelpersTest {

    @Test
    void helperCalls() {

        assertTrue(StaticHelpers.areObjectsEqual(null, null));
        assertFalse(StaticHelpers.areObjectsEqual(null, "a"));
        assertFalse(StaticHelpers.areObjectsEqual("a", null));
        // new String forces a distinct instance, so this passes only if equality is by value, not
        // identity.
        assertTrue(StaticHelpers.areObjectsEqual("a", new String("a")));

        assertTrue(StaticHelpers.areAllInstanceOf(List.of(1, 2L), Number.class));
        // A null element fails the instance check, so the whole list is rejected even though 1 is
        // an Integer.
        assertFalse(StaticHelpers.areAllInstanceOf(Arrays.asList(1, null), Integer.class));

        assertEquals(24, StaticHelpers.multiplyAll(List.of(2L, 3L, 4L)));
        // An empty list yields 1, the neutral value of multiplication, so callers need no empty
        // check first.
        assertEquals(1, StaticHelpers.multiplyAll(List.of()));

        assertEquals(2, StaticHelpers.getNumberOfBytes(12));
        // 12 and 16 both give 2, so a partial count rounds up to the same result as the exact one.
        assertEquals(2, StaticHelpers.getNumberOfBytes(16));

        assertTrue(StaticHelpers.getStackTrace(new IllegalStateException("broken")).contains("IllegalStateException: broken"));

        final InputStream input = new ByteArrayInputStream("a\nb\r\nc\n".getBytes(StandardCharsets.UTF_8));
        // Both \n and \r\n endings are stripped and the parts are joined with the separator. The
        // trailing newline adds no empty part.
        assertEquals("a;b;c", StaticHelpers.getReadInputStream(input, ";"));

        final IClientServerToSignalMapping server = TestModel.clientServer(null, null, TestModel.pPort(), null);
        final IClientServerToSignalMapping client = TestModel.clientServer(null, null, TestModel.rPort(), null);
        assertTrue(StaticHelpers.hasPPort(server));
        assertFalse(StaticHelpers.hasPPort(client));
        // A bare Mockito mock answers null for its port, and that must give false rather than
        // throw.
        assertFalse(StaticHelpers.hasPPort(Mockito.mock(IClientServerToSignalMapping.class)));
    }

    @Test
    void readFailureEndsInUnexpectedException() {

        final InputStream failing = new InputStream() {

            @Override
            public int read() throws IOException {

                // Every read fails, so the helper cannot finish, and the test expects the
                // IOException to surface as UnexpectedException.
                throw new IOException("device gone");
            }
        };

        assertThrows(UnexpectedException.class, () -> StaticHelpers.getReadInputStream(failing, ";"));
    }
}
