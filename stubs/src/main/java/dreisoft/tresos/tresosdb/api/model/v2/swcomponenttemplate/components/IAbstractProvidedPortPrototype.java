// Stand-in for the host tool's AUTOSAR model API: only the members that the project's code calls.
package dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.components;

import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.IPPortComSpec;

import java.util.Set;

public interface IAbstractProvidedPortPrototype extends IPortPrototype {

    Set<IPPortComSpec> getProvidedComSpecs();
}
