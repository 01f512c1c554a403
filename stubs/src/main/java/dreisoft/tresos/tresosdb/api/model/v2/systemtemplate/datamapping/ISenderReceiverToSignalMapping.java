// Stand-in for the host tool's AUTOSAR model API: only the members that the project's code calls.
package dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.datamapping;

import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.ISystemSignal;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.instancerefs.IVariableDataPrototypeInSystemInstanceRef;

public interface ISenderReceiverToSignalMapping extends IDataMapping {

    IVariableDataPrototypeInSystemInstanceRef getDataElement();

    boolean isSystemSignalValid();

    ISystemSignal getSystemSignal();
}
