/*
 * Builds host model objects as Mockito mocks and lambdas, then a Cache over them, wired the way
 * the host tool does it. root puts the given data mappings into one system under ECU_ID and the
 * connectors into its root composition. cache adds a Context whose ecuid variable matches that
 * key. The mapping builders stub only the getters their parameters cover. Every validity flag is
 * set to true, except the signal-group flag, which a parameter sets.
 */
package eb.tresos.xfrm.api;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import dreisoft.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.IPPortComSpec;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.IRPortComSpec;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAbstractProvidedPortPrototype;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IPortPrototype;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IRPortPrototype;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ICompositionSwComponentType;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.IDelegationSwConnector;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ISwConnector;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.instancerefs.IPortInCompositionTypeInstanceRef;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IClientServerOperation;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.ISystem;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.ISystemMapping;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.datamapping.IClientServerToSignalMapping;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.datamapping.IDataMapping;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.datamapping.ISenderReceiverToSignalGroupMapping;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.datamapping.ISenderReceiverToSignalMapping;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.ISystemSignal;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.ISystemSignalGroup;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.instancerefs.IOperationInSystemInstanceRef;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.instancerefs.IVariableDataPrototypeInSystemInstanceRef;

import eb.tresos.xfrm.api.generator.Context;
import eb.tresos.xfrm.api.generator.input.adapter.InMemoryDataContext;
import eb.tresos.xfrm.api.generator.input.entity.Cache;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds the host's model objects with Mockito, and the Cache over them as the host tool does.
 */
public final class TestModel {

    /**
     * This is both the model root's key and the ecuid value set by cache, so the two always agree.
     */
    public static final String ECU_ID = "Ecu1";

    private TestModel() {}

    // ========================================================================

    /**
     * The model root of one ECU whose system holds the given data mappings and connectors.
     */
    public static IAUTOSAR root(List<IDataMapping> dataMappings, ISwConnector... connectors) {

        // LinkedHashMap keeps the connectors in argument order.
        final Map<String, ISwConnector> connectorsByName = new LinkedHashMap<>();

        for (final ISwConnector connector : connectors) {

            // Names come from the running size, giving Connector0, Connector1 and so on, so no two
            // collide.
            connectorsByName.put("Connector" + connectorsByName.size(), connector);
        }

        // Both interfaces are answered by lambdas that return the given list and map.
        final ISystemMapping systemMapping = () -> dataMappings;
        final ICompositionSwComponentType composition = () -> connectorsByName;
        // A mock is used, since two of its methods need answers; unstubbed methods return Mockito
        // defaults.
        final ISystem system = mock(ISystem.class);
        when(system.getMappings()).thenReturn(Map.of("Mapping", systemMapping));
        // The root composition prototype is itself a lambda that leads to the composition above.
        when(system.getRootSoftwareComposition()).thenReturn(() -> composition);

        return () -> Map.of(ECU_ID, system);
    }

    /**
     * Builds the root with root and wraps it in a Context whose ecuid is ECU_ID; the Cache reads
     * the module configuration named Xfrm from data.
     */
    public static Cache cache(InMemoryDataContext data, List<IDataMapping> dataMappings, ISwConnector... connectors) {

        return new Cache(new Context(root(dataMappings, connectors), Map.of("ecuid", ECU_ID)), data, "Xfrm");
    }

    // ------------------------------------------------------------------------

    public static IVariableDataPrototypeInSystemInstanceRef dataElement(IPortPrototype contextPort, IVariableDataPrototype target) {

        // The context port is stubbed as valid, so a test of an invalid port needs its own mock.
        final IVariableDataPrototypeInSystemInstanceRef dataElement = mock(IVariableDataPrototypeInSystemInstanceRef.class);
        when(dataElement.isContextPortValid()).thenReturn(true);
        when(dataElement.getContextPort()).thenReturn(contextPort);
        when(dataElement.getTargetDataPrototype()).thenReturn(target);
        return dataElement;
    }

    /**
     * The signal is marked valid, and the data element comes from dataElement with the same port
     * and target.
     */
    public static ISenderReceiverToSignalMapping senderReceiver(ISystemSignal signal, IPortPrototype contextPort, IVariableDataPrototype target) {

        final IVariableDataPrototypeInSystemInstanceRef dataElement = dataElement(contextPort, target);
        final ISenderReceiverToSignalMapping mapping = mock(ISenderReceiverToSignalMapping.class);
        when(mapping.getDataElement()).thenReturn(dataElement);
        when(mapping.isSystemSignalValid()).thenReturn(true);
        when(mapping.getSystemSignal()).thenReturn(signal);
        return mapping;
    }

    public static IClientServerToSignalMapping clientServer(ISystemSignal callSignal, ISystemSignal returnSignal,
                                                            IPortPrototype contextPort, IClientServerOperation operation) {

        // The operation is reached through an instance ref that holds both the context port and
        // the operation.
        final IOperationInSystemInstanceRef operationRef = mock(IOperationInSystemInstanceRef.class);
        when(operationRef.getContextPort()).thenReturn(contextPort);
        when(operationRef.getTargetOperation()).thenReturn(operation);
        final IClientServerToSignalMapping mapping = mock(IClientServerToSignalMapping.class);
        when(mapping.getClientServerOperation()).thenReturn(operationRef);
        // Call and return signals are both marked valid.
        when(mapping.isCallSignalValid()).thenReturn(true);
        when(mapping.isReturnSignalValid()).thenReturn(true);
        when(mapping.getCallSignal()).thenReturn(callSignal);
        when(mapping.getReturnSignal()).thenReturn(returnSignal);
        return mapping;
    }

    /**
     * getDataElement is not stubbed, so Mockito returns null for it; only the signal group and its
     * validity flag are set.
     */
    public static ISenderReceiverToSignalGroupMapping groupMapping(ISystemSignalGroup group, boolean isSignalGroupValid) {

        final ISenderReceiverToSignalGroupMapping mapping = mock(ISenderReceiverToSignalGroupMapping.class);
        when(mapping.isSignalGroupValid()).thenReturn(isSignalGroupValid);
        when(mapping.getSignalGroup()).thenReturn(group);
        return mapping;
    }

    /**
     * outerPort is a port itself, while innerPort is an instance ref, matching the types of the
     * connector's getters.
     */
    public static IDelegationSwConnector delegation(IPortPrototype outerPort, IPortInCompositionTypeInstanceRef innerPort) {

        final IDelegationSwConnector connector = mock(IDelegationSwConnector.class);
        when(connector.getOuterPort()).thenReturn(outerPort);
        when(connector.getInnerPort()).thenReturn(innerPort);
        return connector;
    }

    public static IRPortPrototype rPort(IRPortComSpec... comSpecs) {

        final IRPortPrototype port = mock(IRPortPrototype.class);
        // Set.of throws NullPointerException on a null com spec and IllegalArgumentException on
        // duplicates; with no arguments the port has an empty set.
        when(port.getRequiredComSpecs()).thenReturn(Set.of(comSpecs));
        return port;
    }

    public static IAbstractProvidedPortPrototype pPort(IPPortComSpec... comSpecs) {

        final IAbstractProvidedPortPrototype port = mock(IAbstractProvidedPortPrototype.class);
        // Provided com specs go through Set.of under the same rules, so a port built with no
        // arguments has none.
        when(port.getProvidedComSpecs()).thenReturn(Set.of(comSpecs));
        return port;
    }
}
