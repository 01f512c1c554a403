package eb.tresos.xfrm.api.generator.input.entity.os;

import eb.tresos.xfrm.api.generator.input.adapter.AbstractDataContext;

/**
 * The cache of the Os module configuration. Nothing in this library reads its content, so it only
 * tells that the configuration is there.
 */
public class OsCache {

    public OsCache(AbstractDataContext module) {

    }
}
