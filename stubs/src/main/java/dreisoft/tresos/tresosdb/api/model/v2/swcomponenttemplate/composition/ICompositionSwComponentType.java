// Stand-in for the host tool's AUTOSAR model API: only the members that the project's code calls.
package dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition;

import java.util.Map;

public interface ICompositionSwComponentType {

    /**
     * The connectors of the composition, keyed by their short name.
     */
    Map<String, ISwConnector> getConnectors();
}
