// Stand-in for the configuration data that the host tool hands in: one node, held in memory.
package eb.tresos.xfrm.api.generator.input.adapter;

import eb.tresos.xfrm.api.auxiliary.MultiMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Builds a configuration node in memory: addChild and setReference fill it and return a node for
 * chaining, and each child shares its parent's map of model objects by path.
 */
public class InMemoryDataContext extends AbstractDataContext {

    // ========================================================================

    // Shared by all nodes of one configuration: the model objects by their AUTOSAR path.
    private final Map<String, Object> model;

    private final MultiMap<String, AbstractDataContext> children = new MultiMap<>();

    private final Map<String, String> references = new HashMap<>();

    // ========================================================================

    public InMemoryDataContext(Map<String, Object> model) {

        this.model = model;
    }

    // ========================================================================

    public InMemoryDataContext addChild(String name) {

        final InMemoryDataContext child = new InMemoryDataContext(this.model);
        this.children.put(name, child);
        return child;
    }

    public InMemoryDataContext setReference(String name, String path) {

        this.references.put(name, path);
        return this;
    }

    // ========================================================================

    @Override
    public List<AbstractDataContext> getChildren(String name) {

        return this.children.get(name);
    }

    @Override
    public Optional<String> getReference(String name) {

        return Optional.ofNullable(this.references.get(name));
    }

    @Override
    public Optional<Object> getModelObject(String path) {

        return Optional.ofNullable(this.model.get(path));
    }
}
