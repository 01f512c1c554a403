package eb.tresos.xfrm.api.generator.intermediate.entity;

import eb.tresos.xfrm.api.generator.intermediate.IDataElementVisitor;

/**
 * An element of the intermediate data model. Each kind hands itself to its own visit overload.
 */
public abstract class DataElement {

    public abstract <T> T accept(IDataElementVisitor<T> visitor);
}
