/*
 * TLV record kind of data element; overriding accept lets visit(this) resolve at compile time to
 * the TlvRecord overload.
 */
package eb.tresos.xfrm.api.generator.intermediate.entity.tlv;

import eb.tresos.xfrm.api.generator.intermediate.IDataElementVisitor;
import eb.tresos.xfrm.api.generator.intermediate.entity.DataElement;

public class TlvRecord extends DataElement {

    @Override
    public <T> T accept(IDataElementVisitor<T> visitor) {

        return visitor.visit(this);
    }
}
