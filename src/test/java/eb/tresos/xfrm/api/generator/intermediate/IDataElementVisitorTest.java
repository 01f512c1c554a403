/*
 * Checks that each data element kind dispatches through accept to its own visit overload. The
 * visitor returns a distinct label per overload, and the expected list follows the element order,
 * so any kind routed to another overload breaks the comparison.
 */
package eb.tresos.xfrm.api.generator.intermediate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import eb.tresos.xfrm.api.generator.intermediate.entity.Array;
import eb.tresos.xfrm.api.generator.intermediate.entity.DataElement;
import eb.tresos.xfrm.api.generator.intermediate.entity.DataReference;
import eb.tresos.xfrm.api.generator.intermediate.entity.NullDataElement;
import eb.tresos.xfrm.api.generator.intermediate.entity.PrimitiveDataElement;
import eb.tresos.xfrm.api.generator.intermediate.entity.Record;
import eb.tresos.xfrm.api.generator.intermediate.entity.dynamicarray.DynamicArray;
import eb.tresos.xfrm.api.generator.intermediate.entity.tlv.TlvRecord;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class IDataElementVisitorTest {

    @Test
    void eachElementKindReachesItsOwnOverload() {

        // One label per overload; a kind that reaches the wrong overload shows up as a duplicated
        // or misplaced label.
        final IDataElementVisitor<String> visitor = new IDataElementVisitor<>() {

            @Override
            public String visit(Array array) {

                return "array";
            }

            @Override
            public String visit(DataReference dataReference) {

                return "reference";
            }

            @Override
            public String visit(DynamicArray dynamicArray) {

                return "dynamic array";
            }

            @Override
            public String visit(NullDataElement nullDataElement) {

                return "null";
            }

            @Override
            public String visit(PrimitiveDataElement primitiveDataElement) {

                return "primitive";
            }

            @Override
            public String visit(Record record) {

                return "record";
            }

            @Override
            public String visit(TlvRecord tlvRecord) {

                return "tlv record";
            }
        };

        // Every element is built with its no-arg constructor, so dispatch must not depend on
        // element content.
        final List<DataElement> elements = List.of(new Array(), new DataReference(), new DynamicArray(), new NullDataElement(),
                                                   new PrimitiveDataElement(), new Record(), new TlvRecord());

        // Each element goes through its own accept rather than a direct visit call, so the
        // overload choice happens inside the element.
        assertEquals(List.of("array", "reference", "dynamic array", "null", "primitive", "record", "tlv record"),
                     elements.stream().map(element -> element.accept(visitor)).collect(Collectors.toList()));
    }
}
