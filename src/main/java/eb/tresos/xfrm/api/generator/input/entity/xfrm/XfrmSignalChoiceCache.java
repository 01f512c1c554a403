/*
 * Exposes the two references of a signal choice. The getters are independent of each other, and
 * nothing here checks that exactly one of the two is set.
 */
package eb.tresos.xfrm.api.generator.input.entity.xfrm;

import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.IISignal;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.IISignalGroup;

import eb.tresos.xfrm.api.generator.input.adapter.AbstractDataContext;
import eb.tresos.xfrm.api.generator.input.entity.DatabaseReference;

import java.util.Optional;

/**
 * The XfrmSignalChoice container: the transformed data is either an ISignal or an ISignalGroup.
 */
public class XfrmSignalChoiceCache {

    // ========================================================================

    private final AbstractDataContext container;

    // ========================================================================

    public XfrmSignalChoiceCache(AbstractDataContext container) {

        this.container = container;
    }

    // ========================================================================

    public Optional<DatabaseReference<IISignal>> getXfrmSignalRef() {

        // getTarget on the result is empty when the path resolves to an object that is not an
        // IISignal.
        return DatabaseReference.of(this.container, "XfrmSignalRef", IISignal.class);
    }

    public Optional<DatabaseReference<IISignalGroup>> getXfrmSignalGroupRef() {

        // Typed as IISignalGroup, so a path that leads to a plain ISignal gives an empty target.
        return DatabaseReference.of(this.container, "XfrmSignalGroupRef", IISignalGroup.class);
    }
}
