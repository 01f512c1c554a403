// Stand-in for the host tool's AUTOSAR model API: only the members that the project's code calls.
package dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication;

public interface IISignalGroup {

    ISystemSignalGroup getSystemSignalGroup();
}
