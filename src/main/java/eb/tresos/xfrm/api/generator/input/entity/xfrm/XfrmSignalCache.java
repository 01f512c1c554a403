/*
 * Wraps the XfrmSignal container and leads on to its choice; each lookup runs again on every call.
 */
package eb.tresos.xfrm.api.generator.input.entity.xfrm;

import eb.tresos.xfrm.api.generator.input.adapter.AbstractDataContext;

import java.util.Optional;

/**
 * The XfrmSignal container of an XfrmImplementationMapping.
 */
public class XfrmSignalCache {

    // ========================================================================

    private final AbstractDataContext container;

    // ========================================================================

    public XfrmSignalCache(AbstractDataContext container) {

        this.container = container;
    }

    // ========================================================================

    public Optional<XfrmSignalChoiceCache> getXfrmSignalChoice() {

        // Takes the first XfrmSignalChoice child only, and gives empty when there is none.
        return this.container.getChildren("XfrmSignalChoice").stream().findFirst().map(XfrmSignalChoiceCache::new);
    }
}
