package eb.tresos.xfrm.api.generator.input;

import eb.tresos.xfrm.api.generator.Context;
import eb.tresos.xfrm.api.generator.UnexpectedException;
import eb.tresos.xfrm.api.generator.input.adapter.AbstractDataContext;

import java.util.Optional;

/**
 * Creates the module caches over the module configurations of the configuration data.
 */
public class Factory {

    // ========================================================================

    public Factory(Context context) {

        // The caches built here report nothing, so the context is not kept.
    }

    // ========================================================================

    /**
     * The Xfrm module configuration is looked up under the identifier that the caller names.
     */
    public <T> Optional<T> newModuleXfrm(AbstractDataContext input, Class<T> type, String modIdentifier) {

        return newModule(input, type, modIdentifier);
    }

    /**
     * Empty when input holds no module configuration of that name. The type must have a public
     * constructor that takes the module configuration.
     */
    public <T> Optional<T> newModule(AbstractDataContext input, Class<T> type, String moduleName) {

        return input.getChildren(moduleName).stream().findFirst().map(module -> newCache(type, module));
    }

    // ------------------------------------------------------------------------

    private static <T> T newCache(Class<T> type, AbstractDataContext module) {

        try {

            return type.getConstructor(AbstractDataContext.class).newInstance(module);

        } catch (ReflectiveOperationException ex) {

            throw new UnexpectedException(ex);
        }
    }
}
