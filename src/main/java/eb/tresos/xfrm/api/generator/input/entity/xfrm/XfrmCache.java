/*
 * Wraps the Xfrm module configuration node and exposes its implementation mappings as a list of
 * per-container caches, built once.
 */
package eb.tresos.xfrm.api.generator.input.entity.xfrm;

import eb.tresos.xfrm.api.generator.input.adapter.AbstractDataContext;

import java.util.List;
import java.util.stream.Collectors;

/**
 * The cache of the Xfrm module configuration.
 */
public class XfrmCache {

    // ========================================================================

    private final List<XfrmImplementationMappingCache> xfrmImplementationMappings;

    // ========================================================================

    public XfrmCache(AbstractDataContext module) {

        // Builds one cache per XfrmImplementationMapping child, in the order getChildren gives; a
        // module without such children gives an empty list.
        this.xfrmImplementationMappings = module.getChildren("XfrmImplementationMapping").stream()
                .map(XfrmImplementationMappingCache::new)
                .collect(Collectors.toList());
    }

    // ========================================================================

    public List<XfrmImplementationMappingCache> getXfrmImplementationMappings() {

        return this.xfrmImplementationMappings;
    }
}
