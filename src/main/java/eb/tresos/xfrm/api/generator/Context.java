package eb.tresos.xfrm.api.generator;

import dreisoft.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;

import eb.tresos.xfrm.api.generated.operationstatus.GeneratorOperationStatus;

import java.util.Map;
import java.util.logging.Logger;

/**
 * What the host tool hands to one generator run: the model root, the generator variables and the
 * two checkers that report failed checks.
 */
public class Context {

    // ========================================================================

    private static final Logger LOGGER = Logger.getLogger(Context.class.getName());

    // ========================================================================

    public final GeneratorEnvironment genenv;

    // Reports a failed check and ends the run.
    public final Checker fatal = new Checker(true);

    // Reports a failed check; generation goes on.
    public final Checker message = new Checker(false);

    private final IAUTOSAR databaseRoot;

    // ========================================================================

    public Context(IAUTOSAR databaseRoot, Map<String, String> variables) {

        this.databaseRoot = databaseRoot;
        this.genenv = new GeneratorEnvironment(variables);
    }

    // ========================================================================

    public IAUTOSAR getDatabaseRoot() {

        return this.databaseRoot;
    }

    // ========================================================================

    /**
     * The host tool's generator variables, such as "ecuid".
     */
    public static class GeneratorEnvironment {

        private final Map<String, String> variables;

        private GeneratorEnvironment(Map<String, String> variables) {

            this.variables = variables;
        }

        public String getStringVariable(String name, String defaultValue) {

            return this.variables.getOrDefault(name, defaultValue);
        }
    }

    // ------------------------------------------------------------------------

    /**
     * Each check returns whether it held. A failed one is reported as an error, and a fatal
     * checker then throws.
     */
    public static class Checker {

        private final boolean isFatal;

        private Checker(boolean isFatal) {

            this.isFatal = isFatal;
        }

        public boolean assertTrue(boolean condition, GeneratorOperationStatus status) {

            if (!condition) {

                LOGGER.severe(status.toString());

                if (this.isFatal) {

                    throw new IllegalStateException(status.toString());
                }
            }

            return condition;
        }

        public boolean assertNotNull(Object value, GeneratorOperationStatus status) {

            return assertTrue(value != null, status);
        }
    }
}
