package eb.tresos.xfrm.api.generator.input.entity;

import eb.tresos.xfrm.api.generator.input.adapter.AbstractDataContext;

import java.util.Optional;

/**
 * A reference of the configuration into the model, resolved when its target is asked for.
 */
public class DatabaseReference<T> {

    // ========================================================================

    private final AbstractDataContext node;

    private final String path;

    private final Class<T> type;

    // ========================================================================

    private DatabaseReference(AbstractDataContext node, String path, Class<T> type) {

        this.node = node;
        this.path = path;
        this.type = type;
    }

    /**
     * Empty when the named reference of the node is not set.
     */
    public static <T> Optional<DatabaseReference<T>> of(AbstractDataContext node, String referenceName, Class<T> type) {

        return node.getReference(referenceName).map(path -> new DatabaseReference<>(node, path, type));
    }

    // ========================================================================

    /**
     * Empty when the path resolves to nothing or to an object of another type.
     */
    public Optional<T> getTarget() {

        return this.node.getModelObject(this.path).filter(this.type::isInstance).map(this.type::cast);
    }
}
