/*
 * Builds an index of the ECU extract selected by the generator's "ecuid" variable. It groups
 * system data mappings by system signal and sender-receiver signal-group mappings by signal group,
 * and collects the root composition's delegation connectors with a map from outer to inner ports.
 * It also loads the required Xfrm module configuration and the optional Os configuration through a
 * Factory. All of this runs in the constructor in a fixed order: the collectors read the
 * ecuExtract field, and the mapping collector sets the three has-flags as a side effect.
 * Afterwards the getters only return stored results.
 */
package eb.tresos.xfrm.api.generator.input.entity;

import dreisoft.tresos.lib2.api.internal.Assert;
import dreisoft.tresos.tresosdb.api.model.util.v2.ecuextract.EcuExtract;
import dreisoft.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAbstractProvidedPortPrototype;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAbstractRequiredPortPrototype;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IPortPrototype;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.IDelegationSwConnector;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ISwConnector;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.instancerefs.IPPortInCompositionInstanceRef;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.instancerefs.IPortInCompositionTypeInstanceRef;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.instancerefs.IRPortInCompositionInstanceRef;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.IRootSwCompositionPrototype;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.ISystemMapping;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.datamapping.IClientServerToSignalMapping;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.datamapping.IDataMapping;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.datamapping.ISenderReceiverToSignalGroupMapping;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.datamapping.ISenderReceiverToSignalMapping;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.datamapping.ITriggerToSignalMapping;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.ISystemSignal;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.ISystemSignalGroup;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.instancerefs.ITriggerInSystemInstanceRef;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.instancerefs.IVariableDataPrototypeInSystemInstanceRef;

import eb.tresos.xfrm.api.auxiliary.MultiMap;
import eb.tresos.xfrm.api.generated.operationstatus.GeneratorOperationStatus;
import eb.tresos.xfrm.api.generator.Context;
import eb.tresos.xfrm.api.generator.input.Factory;
import eb.tresos.xfrm.api.generator.input.adapter.AbstractDataContext;
import eb.tresos.xfrm.api.generator.input.entity.os.OsCache;
import eb.tresos.xfrm.api.generator.input.entity.xfrm.XfrmCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Subclasses can pass their own Factory through the protected constructor and read ecuExtract
 * directly.
 */
public class Cache {

    // ========================================================================

    private final Optional<XfrmCache> xfrm;

    /**
     * Unlike xfrm, its presence is not asserted, so callers must handle an empty Optional.
     */
    private final Optional<OsCache> os;

    // ========================================================================

    protected final EcuExtract ecuExtract;

    // ========================================================================

    private final MultiMap<ISystemSignal, IDataMapping> systemSignalToDataMappingMap;
    /**
     * Subset of systemSignalToDataMappingMap holding only sender-receiver mappings; trigger
     * mappings exist only in the combined map.
     */
    private final MultiMap<ISystemSignal, ISenderReceiverToSignalMapping> systemSignalToSenderReceiverMappingMap;
    /**
     * Each client-server mapping is listed under both its call signal and its return signal.
     */
    private final MultiMap<ISystemSignal, IClientServerToSignalMapping> systemSignalToClientServerMappingMap;
    /**
     * Kept apart from the signal maps because signal-group mappings are keyed by group, not by
     * signal.
     */
    private final MultiMap<ISystemSignalGroup, ISenderReceiverToSignalGroupMapping> systemSignalGroupToSenderReceiverMappingMap;
    private final List<IDelegationSwConnector> portConnectors;
    /**
     * Maps each outer composition port to the inner provided or required ports it delegates to,
     * built from portConnectors.
     */
    private final MultiMap<IPortPrototype, IPortPrototype> portToPortMap;

    /**
     * Each flag becomes true only when at least one mapping of that kind passes validation in
     * collectMappingsForEcuExtract.
     */
    private boolean hasClientServer;
    private boolean hasSenderReceiver;
    private boolean hasExternalTrigger;

    // ========================================================================

    public Cache(Context context, AbstractDataContext input, String modIdentifier) {

        // Uses a fresh Factory over the context; the protected constructor lets a caller supply
        // its own.
        this(new Factory(context), context, input, modIdentifier);
    }

    // ========================================================================

    protected Cache(Factory factory, Context context, AbstractDataContext input, String modIdentifier) {

        // Initialization
        this.xfrm = factory.newModuleXfrm(input, XfrmCache.class, modIdentifier);
        // A missing Xfrm configuration for modIdentifier is reported as fatal.
        context.fatal.assertTrue(this.xfrm.isPresent(), GeneratorOperationStatus.FAILED_TO_GET_MODULE_CONFIG(modIdentifier));

        // The Os module is looked up under the fixed name "Os".
        this.os = factory.newModule(input, OsCache.class, "Os");

        this.hasClientServer = false;
        this.hasSenderReceiver = false;
        this.hasExternalTrigger = false;

        // Must be assigned before the collectors below run, since they read this.ecuExtract;
        // getEcuExtract reports a missing ecuid or system as fatal.
        this.ecuExtract = getEcuExtract(context);

        // Null checks on the system and its mappings, which both mapping collectors iterate.
        assertSystemMappingPreconditions(this.ecuExtract);

        // Also sets hasSenderReceiver, hasExternalTrigger and hasClientServer
        this.systemSignalToDataMappingMap = collectMappingsForEcuExtract(context);

        // Derived from the combined map, so it must be built after collectMappingsForEcuExtract.
        this.systemSignalToSenderReceiverMappingMap = getEntriesWhereValuesAreOfType(this.systemSignalToDataMappingMap, ISenderReceiverToSignalMapping.class);
        this.systemSignalToClientServerMappingMap = getEntriesWhereValuesAreOfType(this.systemSignalToDataMappingMap, IClientServerToSignalMapping.class);

        // collectMappingsForEcuExtract ignores signal-group mappings, so they are gathered here in
        // a second pass over the same system mappings.
        this.systemSignalGroupToSenderReceiverMappingMap = getSystemSignalGroupToSenderReceiverToSignalGroupMappings(context);

        this.portConnectors = getPortConnectors();
        // Depends on the connector list, so these two calls keep this order.
        this.portToPortMap = getPortToPortMappings(this.portConnectors);
    }

    // ========================================================================

    private static <K, V, T> MultiMap<K, T> getEntriesWhereValuesAreOfType(MultiMap<K, V> map, Class<T> type) {

        // Initialization
        MultiMap<K, T> output = new MultiMap<K, T>();

        // Note here that it is assumed that the original map is collection, meaning
        // no null-keys or values.

        for (K key : map.keySet()) {

            // Example: key S with [SR1, CS1] filtered to ISenderReceiverToSignalMapping gives S ->
            // [SR1]; keys with no matching value do not appear in the output.
            for (V value : map.get(key)) {

                if (type.isInstance(value)) {

                    // type.cast cannot fail here because isInstance was checked first.
                    addDataMapping(key, type.cast(value), output);
                }

            }
        }

        return output;
    }

    // ========================================================================

    public final Optional<XfrmCache> getXfrm() {

        return this.xfrm;
    }

    public final Optional<OsCache> getOs() {

        return this.os;
    }

    // ========================================================================

    public boolean hasClientServer() {

        return hasClientServer;
    }

    public boolean hasSenderReceiver() {

        return  hasSenderReceiver;
    }

    public boolean hasExternalTrigger() {

        return  hasExternalTrigger;
    }

    // ========================================================================

    public MultiMap<ISystemSignal, IDataMapping> getSystemSignalToDataMapping() {

        // Returns the cache's own map instance, not a copy, so changes by a caller are visible to
        // every user of this cache.
        return this.systemSignalToDataMappingMap;
    }

    public MultiMap<ISystemSignal, ISenderReceiverToSignalMapping> getSystemSignalToSenderReceiverMapping() {

        // Filtered map built at construction; later changes to the map returned by
        // getSystemSignalToDataMapping do not reach it.
        return this.systemSignalToSenderReceiverMappingMap;
    }

    public MultiMap<ISystemSignal, IClientServerToSignalMapping> getSystemSignalToClientServerMapping() {

        return this.systemSignalToClientServerMappingMap;
    }

    // ------------------------------------------------------------------------

    public MultiMap<ISystemSignalGroup, ISenderReceiverToSignalGroupMapping> getSystemSignalGroupMapping() {

        return this.systemSignalGroupToSenderReceiverMappingMap;
    }

    public List<IDelegationSwConnector> getDelegationSwConnectors() {

        // Returns a new list on each call, so callers can modify it without affecting the cache.
        return new ArrayList<>(this.portConnectors);
    }

    public MultiMap<IPortPrototype, IPortPrototype> getPortToPortMap() {

        return this.portToPortMap;
    }

    // ========================================================================

    private MultiMap<ISystemSignal, IDataMapping> collectMappingsForEcuExtract(Context context) {

        MultiMap<ISystemSignal, IDataMapping> result = new MultiMap<>();

        // One pass over every data mapping of every system mapping; kinds other than the three
        // below, including signal-group mappings, are skipped.
        for (ISystemMapping sm : this.ecuExtract.getSystem().getMappings().values()) {

            for (IDataMapping dm : sm.getDataMappings()) {

                if (dm instanceof ISenderReceiverToSignalMapping) {

                    ISenderReceiverToSignalMapping mapping = (ISenderReceiverToSignalMapping)dm;

                    // A missing data element reference is skipped
                    final IVariableDataPrototypeInSystemInstanceRef dataEl = mapping.getDataElement();
                    // The conditions short-circuit. A null data element skips the mapping without
                    // a message. An invalid context port is reported and skipped before the signal
                    // is checked. Only a mapping that passes every check is recorded.
                    if (dataEl != null &&
                        context.message.assertTrue(mapping.getDataElement().isContextPortValid(),
                                                   GeneratorOperationStatus.INVALID_PORT_REFERENCE_IN_DATA_MAPPING("SenderReceiverToSignalMapping")) &&
                        context.message.assertTrue(mapping.isSystemSignalValid(),
                                                   GeneratorOperationStatus.INVALID_SIGNAL_REFERENCE_IN_DATA_MAPPING("SenderReceiverToSignalMapping"))) {

                        // Set before the add, so the flag is true even if addDataMapping drops the
                        // entry for a null signal key.
                        this.hasSenderReceiver = true;
                        addDataMapping(mapping.getSystemSignal(), dm, result);
                    }

                } else if (dm instanceof ITriggerToSignalMapping) {

                    ITriggerToSignalMapping mapping = (ITriggerToSignalMapping)dm;

                    // A missing trigger reference is skipped
                    final ITriggerInSystemInstanceRef trg = mapping.getTrigger();
                    // Same checks as the sender-receiver branch, applied to the trigger reference.
                    if (trg != null &&
                        context.message.assertTrue(trg.isContextPortValid(),
                                                   GeneratorOperationStatus.INVALID_PORT_REFERENCE_IN_DATA_MAPPING("TriggerToSignalMapping")) &&
                        context.message.assertTrue(mapping.isSystemSignalValid(),
                                                   GeneratorOperationStatus.INVALID_SIGNAL_REFERENCE_IN_DATA_MAPPING("TriggerToSignalMapping"))) {

                        this.hasExternalTrigger = true;
                        addDataMapping(mapping.getSystemSignal(), dm, result);
                    }

                } else if (dm instanceof IClientServerToSignalMapping) {

                    IClientServerToSignalMapping mapping = (IClientServerToSignalMapping)dm;

                    // No null check precedes these: both the call and the return signal must be
                    // valid for the mapping to be recorded.
                    if (context.message.assertTrue(mapping.isCallSignalValid(),
                                                   GeneratorOperationStatus.INVALID_SIGNAL_REFERENCE_IN_DATA_MAPPING("ClientServerToSignalMapping")) &&
                        context.message.assertTrue(mapping.isReturnSignalValid(),
                                                   GeneratorOperationStatus.INVALID_SIGNAL_REFERENCE_IN_DATA_MAPPING("ClientServerToSignalMapping"))) {

                        this.hasClientServer = true;

                        // Recorded under both signals; if the call and return signals are equal,
                        // addDataMapping's duplicate check keeps a single entry.
                        addDataMapping(mapping.getCallSignal(), dm, result);
                        addDataMapping(mapping.getReturnSignal(), dm, result);
                    }
                }
            }
        }

        return result;
    }

    // ------------------------------------------------------------------------

    private MultiMap<ISystemSignalGroup, ISenderReceiverToSignalGroupMapping> getSystemSignalGroupToSenderReceiverToSignalGroupMappings(Context context) {

        MultiMap<ISystemSignalGroup, ISenderReceiverToSignalGroupMapping> result = new MultiMap<>();

        for (ISystemMapping sm : this.ecuExtract.getSystem().getMappings().values()) {

            for (IDataMapping dm : sm.getDataMappings()) {

                if (dm instanceof ISenderReceiverToSignalGroupMapping) {

                    ISenderReceiverToSignalGroupMapping mapping = (ISenderReceiverToSignalGroupMapping)dm;

                    if (context.message.assertTrue(mapping.isSignalGroupValid(),
                                                   GeneratorOperationStatus.INVALID_SIGNAL_REFERENCE_IN_SENDER_RECEIVER_MAPPING("SenderReceiverToSignalGroupMapping"))) {

                        final ISystemSignalGroup group = mapping.getSignalGroup();
                        // Uses put directly rather than addDataMapping, so neither the null-key
                        // skip nor the duplicate check applies here.
                        result.put(group, mapping);
                    }
                }
            }
        }

        return result;
    }

    // ------------------------------------------------------------------------

    private List<IDelegationSwConnector> getPortConnectors() {

        // The root composition must exist before its connectors are read.
        Assert.assertNotNull("extract.getSystem().getRootSoftwareComposition()",
                             this.ecuExtract.getSystem().getRootSoftwareComposition());

        List<IDelegationSwConnector> output = new ArrayList<>();

        IRootSwCompositionPrototype composition = this.ecuExtract.getSystem().getRootSoftwareComposition();

        // Only delegation connectors are kept, in the iteration order of the connector collection;
        // other connector kinds are dropped.
        for (ISwConnector conn : composition.getSoftwareComposition().getConnectors().values()) {

            if (conn instanceof IDelegationSwConnector) {

                IDelegationSwConnector delConn = (IDelegationSwConnector)conn;

                output.add(delConn);
            }
        }

        return output;
    }

    // ------------------------------------------------------------------------

    private static MultiMap<IPortPrototype, IPortPrototype> getPortToPortMappings(List<IDelegationSwConnector> connectors) {

        MultiMap<IPortPrototype, IPortPrototype> output = new MultiMap<>();

        for (IDelegationSwConnector conn : connectors) {

            IPortInCompositionTypeInstanceRef delegatedPortPrototype = conn.getInnerPort();

            // The inner port reference is either a provided or a required port instance reference;
            // any other kind contributes nothing.
            if (delegatedPortPrototype instanceof IPPortInCompositionInstanceRef) {

                // The outer port becomes the key; a null outer port is ignored by addDataMapping,
                // while a null target port fails its assertion.
                IAbstractProvidedPortPrototype delegatedPPort = ((IPPortInCompositionInstanceRef)delegatedPortPrototype).getTargetPPort();

                // Maps the outer (composition level) port to the delegated inner port
                addDataMapping(conn.getOuterPort(), delegatedPPort, output);

            } else if (delegatedPortPrototype instanceof IRPortInCompositionInstanceRef) {

                IAbstractRequiredPortPrototype delegatedRPort = ((IRPortInCompositionInstanceRef)delegatedPortPrototype).getTargetRPort();
                addDataMapping(conn.getOuterPort(), delegatedRPort, output);
            }
        }

        return output;
    }

    // ========================================================================

    private static void assertSystemMappingPreconditions(EcuExtract extract) {

        // Each check covers the next call in the chain that both mapping collectors walk through.
        Assert.assertNotNull("extract", extract);
        Assert.assertNotNull("extract.getSystem()", extract.getSystem());
        Assert.assertNotNull("extract.getSystem().getMappings()", extract.getSystem().getMappings());
        Assert.assertNotNull("extract.getSystem().getMappings().values()", extract.getSystem().getMappings().values());
    }

    /**
     * Adds value under key unless the key is null, which is silently ignored, or the value is
     * already listed under that key. For example, adding M twice under S leaves S -> [M]. A null
     * value or a null map fails an assertion.
     */
    private static <K, V> void addDataMapping(K key, V value, MultiMap<K, V> targetMap) {

        Assert.assertNotNull("dm", value);
        Assert.assertNotNull("trgt", targetMap);

        if (key != null) {

            if (targetMap.containsKey(key)) {

                if(!targetMap.get(key).contains(value)) {

                    targetMap.put(key, value);
                }

            } else {

                targetMap.put(key, value);
            }
        }
    }

    private static EcuExtract getEcuExtract(Context context) {

        // Both the context and its database root must be non-null before the extract can be built.
        Assert.assertNotNull("context", context);
        final IAUTOSAR dbRoot = context.getDatabaseRoot();
        Assert.assertNotNull("autosar", dbRoot);

        // Defaults to null when the ecuid variable is absent, which the next line reports as
        // fatal.
        final String ecuId = context.genenv.getStringVariable("ecuid", null);
        context.fatal.assertNotNull(ecuId, GeneratorOperationStatus.FAILED_TO_FIND_ECU_ID());

        EcuExtract result = new EcuExtract(dbRoot, ecuId);

        // Check that the system was found.
        context.fatal.assertNotNull(result.getSystem(),
                                    GeneratorOperationStatus.FAILED_TO_FIND_ECU_EXTRACT());

        return  result;
    }
}
