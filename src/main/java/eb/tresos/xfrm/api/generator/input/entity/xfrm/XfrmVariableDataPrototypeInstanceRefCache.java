package eb.tresos.xfrm.api.generator.input.entity.xfrm;

import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IPortPrototype;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;

import eb.tresos.xfrm.api.generator.input.adapter.AbstractDataContext;
import eb.tresos.xfrm.api.generator.input.entity.DatabaseReference;

import java.util.Optional;

/**
 * The XfrmVariableDataPrototypeInstanceRef container: a data element in the context of a port.
 */
public class XfrmVariableDataPrototypeInstanceRefCache {

    // ========================================================================

    private final AbstractDataContext container;

    // ========================================================================

    public XfrmVariableDataPrototypeInstanceRefCache(AbstractDataContext container) {

        this.container = container;
    }

    // ========================================================================

    public Optional<DatabaseReference<IVariableDataPrototype>> getTarget() {

        return DatabaseReference.of(this.container, "Target", IVariableDataPrototype.class);
    }

    /**
     * The resolved port itself, so that callers can test its kind; empty when the reference is not
     * set or does not resolve to a port.
     */
    public Optional<IPortPrototype> getContextPort() {

        return DatabaseReference.of(this.container, "ContextPort", IPortPrototype.class).flatMap(DatabaseReference::getTarget);
    }
}
