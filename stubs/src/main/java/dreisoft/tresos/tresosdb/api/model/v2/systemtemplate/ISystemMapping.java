// Stand-in for the host tool's AUTOSAR model API: only the members that the project's code calls.
package dreisoft.tresos.tresosdb.api.model.v2.systemtemplate;

import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.datamapping.IDataMapping;

import java.util.List;

public interface ISystemMapping {

    List<IDataMapping> getDataMappings();
}
