/*
 * Declares a visitor over seven data element types of the intermediate model, one visit overload
 * per type, each returning a result of the implementer's type T.
 */
package eb.tresos.xfrm.api.generator.intermediate;

import eb.tresos.xfrm.api.generator.intermediate.entity.Array;
import eb.tresos.xfrm.api.generator.intermediate.entity.DataReference;
import eb.tresos.xfrm.api.generator.intermediate.entity.NullDataElement;
import eb.tresos.xfrm.api.generator.intermediate.entity.PrimitiveDataElement;
import eb.tresos.xfrm.api.generator.intermediate.entity.Record;
import eb.tresos.xfrm.api.generator.intermediate.entity.dynamicarray.DynamicArray;
import eb.tresos.xfrm.api.generator.intermediate.entity.tlv.TlvRecord;

/**
 * Overloads are chosen at compile time from the argument's static type, so each element must be
 * passed as its own concrete type to reach its overload.
 */
public interface IDataElementVisitor<T> {
    T visit(Array array);

    T visit(DataReference dataReference);

    T visit(DynamicArray dynamicArray);

    T visit(NullDataElement nullDataElement);

    T visit(PrimitiveDataElement primitiveDataElement);

    T visit(Record record);

    T visit(TlvRecord tlvRecord);
}
