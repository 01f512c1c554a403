/*
 * Unchecked exception for an unsupported primitive data type. Its message comes from a generator
 * operation status built from the rejected type name and the list of supported type names.
 */
package eb.tresos.xfrm.api.generator;

import eb.tresos.xfrm.api.auxiliary.PrimitiveDataType;
import eb.tresos.xfrm.api.generated.operationstatus.GeneratorOperationStatus;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class PrimitiveDataTypeIsNotSupportedException extends RuntimeException {


    // ========================================================================

    private static final long serialVersionUID = 3062138480273386226L;

    // Only created once, to avoid recalculation (since this is static aspect of the program)
    private static final String SUPPORTED_TYPES = getConcatenatedSupportedPrimitiveDataTypes();

    // ========================================================================

    public PrimitiveDataTypeIsNotSupportedException(String wrongTypeName) {
        // Every instance reuses the precomputed SUPPORTED_TYPES string.
        super(GeneratorOperationStatus.PRIMITIVE_DATA_TYPE_NOT_SUPPORTED(wrongTypeName, SUPPORTED_TYPES).toString());
    }

    /**
     * Joins each PrimitiveDataType typename in values() order with ", "; the static field calls it
     * once, when the class is initialized.
     */
    private static final String getConcatenatedSupportedPrimitiveDataTypes() {

        final PrimitiveDataType[] values = PrimitiveDataType.values();
        final List<String> typeNamesOfPrimitiveDataTypes =
            Arrays.asList(values).stream().map(value -> value.getTypename()).collect(Collectors.toList());

        return String.join(", ", typeNamesOfPrimitiveDataTypes);
    }
}
