package eb.tresos.xfrm.api.generator;

/**
 * Unchecked wrapper for a failure that the generator does not expect and cannot handle, so that
 * callers need not declare the checked cause.
 */
public class UnexpectedException extends RuntimeException {

    // ========================================================================

    private static final long serialVersionUID = 1L;

    // ========================================================================

    public UnexpectedException(Throwable cause) {

        super(cause);
    }

    // ========================================================================

    public static void rethrow(Exception cause) {

        throw new UnexpectedException(cause);
    }
}
