// Stand-in for the host tool's AUTOSAR model API: only the members that the project's code calls.
package dreisoft.tresos.tresosdb.api.model.v2.autosartoplevelstructure;

import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.ISystem;

import java.util.Map;

/**
 * The root of the model.
 */
public interface IAUTOSAR {

    /**
     * The ECU extracts of the model, keyed by the id of their ECU.
     */
    Map<String, ISystem> getSystems();
}
