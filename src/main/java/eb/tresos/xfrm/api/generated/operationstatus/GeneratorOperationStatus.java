/*
 * Status values come only from the static factories, because the constructor is private. Each
 * factory fixes an upper-case name and builds a message around its arguments. toString joins the
 * two as NAME: message, which is the text the Context checkers log and put into their exception.
 */
package eb.tresos.xfrm.api.generated.operationstatus;

/**
 * The outcome of a generator check, with a readable message that holds its arguments.
 */
public final class GeneratorOperationStatus {

    // ========================================================================

    private final String name;

    /**
     * The message is built at creation with the arguments already inserted, so it never changes
     * afterwards.
     */
    private final String message;

    // ========================================================================

    private GeneratorOperationStatus(String name, String message) {

        this.name = name;
        this.message = message;
    }

    // ========================================================================

    public static GeneratorOperationStatus PRIMITIVE_DATA_TYPE_NOT_SUPPORTED(String typeName, String supportedTypes) {

        // Both arguments are inserted as given by string concatenation, so a null shows up as the
        // word null.
        return new GeneratorOperationStatus("PRIMITIVE_DATA_TYPE_NOT_SUPPORTED",
                                            "The primitive data type '" + typeName + "' is not supported. Supported types are: " + supportedTypes);
    }

    /**
     * The module name appears in single quotes; for example, Os gives Failed to get the
     * configuration of module 'Os'.
     */
    public static GeneratorOperationStatus FAILED_TO_GET_MODULE_CONFIG(String module) {

        return new GeneratorOperationStatus("FAILED_TO_GET_MODULE_CONFIG",
                                            "Failed to get the configuration of module '" + module + "'.");
    }

    /**
     * mappingKind is the only part that varies, and the message always ends by saying the mapping
     * is skipped.
     */
    public static GeneratorOperationStatus INVALID_PORT_REFERENCE_IN_DATA_MAPPING(String mappingKind) {

        return new GeneratorOperationStatus("INVALID_PORT_REFERENCE_IN_DATA_MAPPING",
                                            "A " + mappingKind + " has an invalid port reference and is skipped.");
    }

    public static GeneratorOperationStatus INVALID_SIGNAL_REFERENCE_IN_DATA_MAPPING(String mappingKind) {

        return new GeneratorOperationStatus("INVALID_SIGNAL_REFERENCE_IN_DATA_MAPPING",
                                            "A " + mappingKind + " has an invalid signal reference and is skipped.");
    }

    public static GeneratorOperationStatus INVALID_SIGNAL_REFERENCE_IN_SENDER_RECEIVER_MAPPING(String mappingKind) {

        return new GeneratorOperationStatus("INVALID_SIGNAL_REFERENCE_IN_SENDER_RECEIVER_MAPPING",
                                            "A " + mappingKind + " has an invalid signal group reference and is skipped.");
    }

    /**
     * Takes no arguments, because the message names the ecuid variable itself.
     */
    public static GeneratorOperationStatus FAILED_TO_FIND_ECU_ID() {

        return new GeneratorOperationStatus("FAILED_TO_FIND_ECU_ID",
                                            "Failed to find the ECU id: the generator variable 'ecuid' is not set.");
    }

    public static GeneratorOperationStatus FAILED_TO_FIND_ECU_EXTRACT() {

        return new GeneratorOperationStatus("FAILED_TO_FIND_ECU_EXTRACT",
                                            "Failed to find the ECU extract: the model holds no system for the ECU id.");
    }

    // ========================================================================

    @Override
    public String toString() {

        // For example, FAILED_TO_FIND_ECU_ID() prints as FAILED_TO_FIND_ECU_ID: Failed to find the
        // ECU id: the generator variable 'ecuid' is not set.
        return this.name + ": " + this.message;
    }
}
