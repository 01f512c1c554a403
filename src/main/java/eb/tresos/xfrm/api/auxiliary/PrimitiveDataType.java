/*
 * Each of the eleven constants carries its AUTOSAR type name in lower case, as getTypename returns
 * it; for example, UINT16 gives uint16.
 */
package eb.tresos.xfrm.api.auxiliary;

/**
 * The AUTOSAR platform types that the generator supports.
 */
public enum PrimitiveDataType {
    BOOLEAN("boolean"),
    UINT8("uint8"),
    UINT16("uint16"),
    UINT32("uint32"),
    UINT64("uint64"),
    SINT8("sint8"),
    SINT16("sint16"),
    SINT32("sint32"),
    SINT64("sint64"),
    FLOAT32("float32"),
    FLOAT64("float64"),
    ;

    private final String typename;

    PrimitiveDataType(String typename) {

        this.typename = typename;
    }

    public String getTypename() {

        return this.typename;
    }
}
