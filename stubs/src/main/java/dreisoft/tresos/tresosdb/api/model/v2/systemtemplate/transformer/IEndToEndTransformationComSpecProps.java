// Stand-in for the host tool's AUTOSAR model API: only the members that the project's code calls.
package dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.transformer;

import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.ITransformationComSpecProps;

public interface IEndToEndTransformationComSpecProps extends ITransformationComSpecProps {
}
