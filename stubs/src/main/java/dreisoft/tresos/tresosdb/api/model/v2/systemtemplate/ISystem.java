// Stand-in for the host tool's AUTOSAR model API: only the members that the project's code calls.
package dreisoft.tresos.tresosdb.api.model.v2.systemtemplate;

import java.util.Map;

public interface ISystem {

    /**
     * The system mappings, keyed by their short name.
     */
    Map<String, ISystemMapping> getMappings();

    IRootSwCompositionPrototype getRootSoftwareComposition();
}
