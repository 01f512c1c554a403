// Stand-in for the host tool's AUTOSAR model API: only the members that the project's code calls.
package dreisoft.tresos.lib2.api.internal;

public final class Assert {

    private Assert() {}

    // ------------------------------------------------------------------------

    public static void assertNotNull(String name, Object value) {

        if (value == null) {

            throw new IllegalArgumentException(name + " must not be null");
        }
    }
}
