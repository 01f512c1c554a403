/*
 * Stateless static helpers for the generator: null-tolerant equality, stack-trace text, products
 * and bit-to-byte sizes, type checks on collections and client-server mappings, and reading a
 * whole stream into one string. The methods share no state and can be called in any order.
 */
package eb.tresos.xfrm.api.auxiliary;

import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAbstractProvidedPortPrototype;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.datamapping.IClientServerToSignalMapping;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.instancerefs.IOperationInSystemInstanceRef;

import eb.tresos.xfrm.api.generator.UnexpectedException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.stream.Collectors;

public final class StaticHelpers {

    // Private constructor to prevent external usage
    private StaticHelpers() {}

    // ------------------------------------------------------------------------

    public static <T> boolean areObjectsEqual(T a, T b) {

        boolean equal = false;

        // Identity is checked first, so two nulls give true; a null a with a non-null b stays
        // false without calling equals.
        if (a == b) {

            equal = true;

        } else if (a != null) {

            equal = a.equals(b);
        }

        return equal;
    }

    public static String getStackTrace(Exception e) {

        // Initialization
        StringWriter output = new StringWriter();
        PrintWriter writer = new PrintWriter(output);

        // The trace, with any causes, is written into the in-memory StringWriter and returned as
        // text.
        e.printStackTrace(writer);

        return output.toString();
    }

    public static long multiplyAll(Collection<Long> input) {

        // Starts at 1, so an empty collection yields 1; [2, 3, 4] gives 24. Overflow wraps as in
        // Java long arithmetic.
        return input.stream().reduce(1L, (a, b) -> a * b);
    }

    public static long getNumberOfBytes(long bitCount) {

        final double numRequiredBytes = bitCount / 8.0;
        // Rounds up: 12 bits give 1.5, hence 2 bytes.
        return (long)Math.ceil(numRequiredBytes);
    }

    public static boolean hasPPort(IClientServerToSignalMapping mapping) {

        // Initialization
        boolean isServer = false;

        final IOperationInSystemInstanceRef csOperationInstRef = mapping.getClientServerOperation();

        // A missing operation reference or a null context port leaves the result false.
        if (csOperationInstRef != null) {

            // Store, if port is a server
            isServer = IAbstractProvidedPortPrototype.class.isInstance(csOperationInstRef.getContextPort());
        }

        return isServer;
    }

    public static <T, C> boolean areAllInstanceOf(Collection<T> input, Class<C> type) {

        return input.stream().allMatch(element -> type.isInstance(element));
    }

    public static String getReadInputStream(InputStream inputStream, String newLineDelimiterInResult) {

        // Initialization
        String output = "";

        // The stream is always decoded as UTF-8.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {

            // Line terminators are dropped and the delimiter goes only between lines: "a\nb\n"
            // joined with ";" yields "a;b". Closing the reader also closes the given stream.
            output = reader.lines().collect(Collectors.joining(newLineDelimiterInResult));

        } catch (IOException | UncheckedIOException ex) {

            // Read failures go to UnexpectedException.rethrow instead of being declared by this
            // method. lines() reports them unchecked, closing the reader checked.
            UnexpectedException.rethrow(ex);
        }

        return output;
    }
}
