/*
 * Tests how Cache indexes the data mappings and delegation connectors of one ECU, reports invalid
 * references, and aborts when its inputs are missing. Each cache is built through TestModel from
 * mocked mappings and connectors over an in-memory configuration. Reports are captured by a
 * handler attached to the Context logger. Valid input must log nothing, and each invalid mapping
 * must log one status in input order and be left out of every index. A missing module
 * configuration, ECU id or ECU extract must end construction with an IllegalStateException
 * carrying the status text.
 */
package eb.tresos.xfrm.api.generator.input.entity;

import static eb.tresos.xfrm.api.TestModel.clientServer;
import static eb.tresos.xfrm.api.TestModel.delegation;
import static eb.tresos.xfrm.api.TestModel.groupMapping;
import static eb.tresos.xfrm.api.TestModel.pPort;
import static eb.tresos.xfrm.api.TestModel.rPort;
import static eb.tresos.xfrm.api.TestModel.senderReceiver;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import dreisoft.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAbstractProvidedPortPrototype;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IRPortPrototype;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.IDelegationSwConnector;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ISwConnector;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.instancerefs.IPPortInCompositionInstanceRef;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.instancerefs.IRPortInCompositionInstanceRef;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.datamapping.IClientServerToSignalMapping;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.datamapping.ISenderReceiverToSignalGroupMapping;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.datamapping.ISenderReceiverToSignalMapping;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.datamapping.ITriggerToSignalMapping;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.ISystemSignal;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.ISystemSignalGroup;

import eb.tresos.xfrm.api.TestModel;
import eb.tresos.xfrm.api.generated.operationstatus.GeneratorOperationStatus;
import eb.tresos.xfrm.api.generator.Context;
import eb.tresos.xfrm.api.generator.input.adapter.InMemoryDataContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class CacheTest {

    // ========================================================================

    private final List<String> reports = new ArrayList<>();

    /**
     * Collects the message of every record logged to the Context logger, so tests can compare the
     * reported statuses as strings, in order.
     */
    private final Handler reportCollector = new Handler() {

        @Override
        public void publish(LogRecord record) {

            reports.add(record.getMessage());
        }

        @Override
        public void flush() {}

        @Override
        public void close() {}
    };

    /**
     * The backing map is empty; setUp adds the Xfrm child that Cache looks up as its module
     * configuration.
     */
    private final InMemoryDataContext data = new InMemoryDataContext(Map.of());

    // ========================================================================

    @BeforeEach
    void setUp() {

        // Without this child, construction fails with FAILED_TO_GET_MODULE_CONFIG, as the last
        // test shows with a fresh context.
        this.data.addChild("Xfrm");
        // Loggers are shared per name across the JVM, so the handler is attached per test and
        // removed in tearDown; otherwise handlers from earlier tests would pile up on the shared
        // logger.
        Logger.getLogger(Context.class.getName()).addHandler(this.reportCollector);
    }

    @AfterEach
    void tearDown() {

        Logger.getLogger(Context.class.getName()).removeHandler(this.reportCollector);
    }

    // ========================================================================

    @Test
    void indexesTheDataMappingsOfOneEcu() {

        final ISystemSignal srSignal = mock(ISystemSignal.class);
        final ISystemSignal callSignal = mock(ISystemSignal.class);
        final ISystemSignal returnSignal = mock(ISystemSignal.class);
        final ISystemSignal triggerSignal = mock(ISystemSignal.class);
        final ISystemSignalGroup group = mock(ISystemSignalGroup.class);
        final ISenderReceiverToSignalMapping senderReceiver = senderReceiver(srSignal, rPort(), null);
        final IClientServerToSignalMapping clientServer = clientServer(callSignal, returnSignal, rPort(), null);
        final ITriggerToSignalMapping trigger = trigger(triggerSignal, true);
        final ISenderReceiverToSignalGroupMapping groupMapping = groupMapping(group, true);

        final IRPortPrototype outerRPort = rPort();
        final IRPortPrototype innerRPort = rPort();
        final IAbstractProvidedPortPrototype outerPPort = pPort();
        final IAbstractProvidedPortPrototype innerPPort = pPort();
        final IDelegationSwConnector rDelegation = delegation(outerRPort, (IRPortInCompositionInstanceRef) () -> innerRPort);
        final IDelegationSwConnector pDelegation = delegation(outerPPort, (IPPortInCompositionInstanceRef) () -> innerPPort);

        final Cache cache = TestModel.cache(this.data, List.of(senderReceiver, clientServer, trigger, groupMapping),
                                            rDelegation, mock(ISwConnector.class), pDelegation);

        // This is compared as a list, so key order counts. Signals appear in mapping order, the
        // client-server mapping adds its call signal and then its return signal, and the group
        // mapping adds none here.
        assertEquals(List.of(srSignal, callSignal, returnSignal, triggerSignal), new ArrayList<>(cache.getSystemSignalToDataMapping().keySet()));
        assertEquals(Set.of(srSignal), cache.getSystemSignalToSenderReceiverMapping().keySet());
        assertEquals(List.of(senderReceiver), cache.getSystemSignalToSenderReceiverMapping().get(srSignal));
        // The client-server mapping is indexed under both of its signals, and each entry points to
        // the same mapping.
        assertEquals(Set.of(callSignal, returnSignal), cache.getSystemSignalToClientServerMapping().keySet());
        assertEquals(List.of(clientServer), cache.getSystemSignalToClientServerMapping().get(callSignal));
        assertEquals(List.of(clientServer), cache.getSystemSignalToClientServerMapping().get(returnSignal));
        assertEquals(List.of(groupMapping), cache.getSystemSignalGroupMapping().get(group));

        // The plain ISwConnector mock between the two delegations is dropped, and the delegations
        // keep their input order.
        assertEquals(List.of(rDelegation, pDelegation), cache.getDelegationSwConnectors());
        // Each delegation maps its outer port to the inner port its instance reference points to,
        // for required and provided ports alike.
        assertEquals(List.of(innerRPort), cache.getPortToPortMap().get(outerRPort));
        assertEquals(List.of(innerPPort), cache.getPortToPortMap().get(outerPPort));

        assertTrue(cache.hasSenderReceiver());
        assertTrue(cache.hasClientServer());
        assertTrue(cache.hasExternalTrigger());
        // Valid mappings produce no reports at all.
        assertEquals(List.of(), this.reports);
    }

    @Test
    void invalidReferencesAreReportedAndSkipped() {

        final ISenderReceiverToSignalMapping invalidPort = senderReceiver(mock(ISystemSignal.class), rPort(), null);
        // Port validity is read from the mapping's data element, while signal validity is read
        // from the mapping itself.
        when(invalidPort.getDataElement().isContextPortValid()).thenReturn(false);
        final ISenderReceiverToSignalMapping invalidSignal = senderReceiver(mock(ISystemSignal.class), rPort(), null);
        when(invalidSignal.isSystemSignalValid()).thenReturn(false);
        final IClientServerToSignalMapping invalidReturn = clientServer(mock(ISystemSignal.class), mock(ISystemSignal.class), rPort(), null);
        when(invalidReturn.isReturnSignalValid()).thenReturn(false);
        final ISystemSignal validSignal = mock(ISystemSignal.class);

        final Cache cache = TestModel.cache(this.data, List.of(invalidPort, invalidSignal, trigger(mock(ISystemSignal.class), false),
                                                               invalidReturn, groupMapping(mock(ISystemSignalGroup.class), false),
                                                               senderReceiver(validSignal, rPort(), null)));

        // There is one report per invalid mapping, in input order, each naming the mapping kind. A
        // bad return signal counts as an invalid signal reference, and the group mapping has a
        // status of its own.
        assertEquals(List.of(GeneratorOperationStatus.INVALID_PORT_REFERENCE_IN_DATA_MAPPING("SenderReceiverToSignalMapping").toString(),
                             GeneratorOperationStatus.INVALID_SIGNAL_REFERENCE_IN_DATA_MAPPING("SenderReceiverToSignalMapping").toString(),
                             GeneratorOperationStatus.INVALID_PORT_REFERENCE_IN_DATA_MAPPING("TriggerToSignalMapping").toString(),
                             GeneratorOperationStatus.INVALID_SIGNAL_REFERENCE_IN_DATA_MAPPING("ClientServerToSignalMapping").toString(),
                             GeneratorOperationStatus.INVALID_SIGNAL_REFERENCE_IN_SENDER_RECEIVER_MAPPING("SenderReceiverToSignalGroupMapping").toString()),
                     this.reports);
        // Only the valid sender-receiver mapping is indexed; every reported mapping is skipped.
        assertEquals(Set.of(validSignal), cache.getSystemSignalToDataMapping().keySet());
        assertEquals(Set.of(), cache.getSystemSignalGroupMapping().keySet());
        // The flags follow the kept mappings only: the sole client-server and trigger mappings
        // were invalid, so both flags are false.
        assertTrue(cache.hasSenderReceiver());
        assertFalse(cache.hasClientServer());
        assertFalse(cache.hasExternalTrigger());
    }

    @Test
    void missingModuleConfigurationEcuIdOrSystemEndsTheRun() {

        // All three cases use an empty root model, so each failure is decided by the data context
        // and the ecuid parameter.
        final IAUTOSAR root = TestModel.root(List.of());

        // A fresh data context lacks the Xfrm child, so the module configuration lookup fails even
        // though an ECU id is given.
        assertFatal(GeneratorOperationStatus.FAILED_TO_GET_MODULE_CONFIG("Xfrm"),
                    () -> new Cache(new Context(root, Map.of("ecuid", TestModel.ECU_ID)), new InMemoryDataContext(Map.of()), "Xfrm"));
        // With no ecuid parameter at all, the result is FAILED_TO_FIND_ECU_ID.
        assertFatal(GeneratorOperationStatus.FAILED_TO_FIND_ECU_ID(),
                    () -> new Cache(new Context(root, Map.of()), this.data, "Xfrm"));
        // An ecuid that matches no ECU extract gives FAILED_TO_FIND_ECU_EXTRACT.
        assertFatal(GeneratorOperationStatus.FAILED_TO_FIND_ECU_EXTRACT(),
                    () -> new Cache(new Context(root, Map.of("ecuid", "OtherEcu")), this.data, "Xfrm"));
    }

    // ========================================================================

    private static void assertFatal(GeneratorOperationStatus status, Executable run) {

        // Fatal statuses surface as an IllegalStateException whose message is exactly the status
        // text.
        assertEquals(status.toString(), assertThrows(IllegalStateException.class, run).getMessage());
    }

    /**
     * Builds a trigger mapping whose signal reference is valid and whose context-port validity is
     * the given flag.
     */
    private static ITriggerToSignalMapping trigger(ISystemSignal signal, boolean isContextPortValid) {

        final ITriggerToSignalMapping mapping = mock(ITriggerToSignalMapping.class);
        // The lambda serves as the trigger and answers the flag from its only abstract method.
        // With false, the cache reports an invalid port reference for the trigger mapping.
        when(mapping.getTrigger()).thenReturn(() -> isContextPortValid);
        when(mapping.isSystemSignalValid()).thenReturn(true);
        when(mapping.getSystemSignal()).thenReturn(signal);
        return mapping;
    }
}
