// Stand-in for the host tool's AUTOSAR model API: only the members that the project's code calls.
package dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication;

import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IClientServerOperation;

import java.util.Set;

public interface IServerComSpec extends IPPortComSpec {

    IClientServerOperation getOperation();

    Set<ITransformationComSpecProps> getTransformationComSpecPropss();
}
