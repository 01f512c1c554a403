/*
 * Null kind of data element; accept calls the visitor's NullDataElement overload, so visitors
 * handle it explicitly.
 */
package eb.tresos.xfrm.api.generator.intermediate.entity;

import eb.tresos.xfrm.api.generator.intermediate.IDataElementVisitor;

public class NullDataElement extends DataElement {

    @Override
    public <T> T accept(IDataElementVisitor<T> visitor) {

        return visitor.visit(this);
    }
}
