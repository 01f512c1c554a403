package eb.tresos.xfrm.api.generator.input.adapter;

import java.util.List;
import java.util.Optional;

/**
 * The project's view of one node of the configuration data that the host tool hands in: the root
 * of all module configurations, a module configuration or a container.
 */
public abstract class AbstractDataContext {

    /**
     * The child containers of the given name, in their order; at the root, the module
     * configurations of that name.
     */
    public abstract List<AbstractDataContext> getChildren(String name);

    /**
     * The value of the named reference, an AUTOSAR path; empty when the reference is not set.
     */
    public abstract Optional<String> getReference(String name);

    /**
     * The model object at the given AUTOSAR path; empty when nothing is there.
     */
    public abstract Optional<Object> getModelObject(String path);
}
