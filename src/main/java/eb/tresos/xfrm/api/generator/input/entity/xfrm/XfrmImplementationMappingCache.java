/*
 * Reads one mapping container on demand. Nothing is copied at construction, so each getter queries
 * the configuration node again and returns a new Optional or child cache.
 */
package eb.tresos.xfrm.api.generator.input.entity.xfrm;

import eb.tresos.xfrm.api.generator.input.adapter.AbstractDataContext;
import eb.tresos.xfrm.api.generator.input.entity.DatabaseReference;

import java.util.Optional;

/**
 * One XfrmImplementationMapping container: at SW-C level it holds an
 * XfrmVariableDataPrototypeInstanceRef, at SOME/IP level an XfrmSignal.
 */
public class XfrmImplementationMappingCache {

    // ========================================================================

    private final AbstractDataContext container;

    // ========================================================================

    public XfrmImplementationMappingCache(AbstractDataContext container) {

        this.container = container;
    }

    // ========================================================================

    public Optional<DatabaseReference<Object>> getXfrmInvTransformerBswModuleEntryRef() {

        // Typed as Object, so getTarget accepts whatever model object the path resolves to; the
        // result is empty when the reference is not set.
        return DatabaseReference.of(this.container, "XfrmInvTransformerBswModuleEntryRef", Object.class);
    }

    public Optional<XfrmVariableDataPrototypeInstanceRefCache> getXfrmVariableDataPrototypeInstanceRef() {

        // Only the first child of that name is used; a mapping without one, such as a
        // SOME/IP-level mapping, gives empty.
        return this.container.getChildren("XfrmVariableDataPrototypeInstanceRef").stream().findFirst()
                .map(XfrmVariableDataPrototypeInstanceRefCache::new);
    }

    public Optional<XfrmSignalCache> getXfrmSignal() {

        // This is likewise the first XfrmSignal child only; a SW-C-level mapping gives empty here.
        return this.container.getChildren("XfrmSignal").stream().findFirst().map(XfrmSignalCache::new);
    }
}
