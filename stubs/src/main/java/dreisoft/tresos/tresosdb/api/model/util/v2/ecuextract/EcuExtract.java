// Stand-in for the host tool's AUTOSAR model API: only the members that the project's code calls.
package dreisoft.tresos.tresosdb.api.model.util.v2.ecuextract;

import dreisoft.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.ISystem;

/**
 * The ECU extract of one ECU in the model.
 */
public class EcuExtract {

    private final ISystem system;

    public EcuExtract(IAUTOSAR root, String ecuId) {

        this.system = root.getSystems().get(ecuId);
    }

    /**
     * Null when the model holds no system for the ECU id.
     */
    public ISystem getSystem() {

        return this.system;
    }
}
