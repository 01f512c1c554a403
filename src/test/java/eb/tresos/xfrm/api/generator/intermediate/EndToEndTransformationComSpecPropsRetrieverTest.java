/*
 * Tests how EndToEndTransformationComSpecPropsRetriever finds the end-to-end transformation props
 * for each Xfrm implementation mapping. Each test puts path-keyed model objects into a map and
 * builds implementation mappings whose references name those paths. It then builds a Cache from
 * mocked data mappings and connectors. A mapping is resolved either through a data prototype
 * instance reference or through a signal or signal group, and then through a delegation from an
 * outer port to the inner port whose com spec holds the props. The result is one collection per
 * implementation mapping, in configuration order.
 */
package eb.tresos.xfrm.api.generator.intermediate;

import static eb.tresos.xfrm.api.TestModel.clientServer;
import static eb.tresos.xfrm.api.TestModel.dataElement;
import static eb.tresos.xfrm.api.TestModel.delegation;
import static eb.tresos.xfrm.api.TestModel.groupMapping;
import static eb.tresos.xfrm.api.TestModel.pPort;
import static eb.tresos.xfrm.api.TestModel.rPort;
import static eb.tresos.xfrm.api.TestModel.senderReceiver;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.IClientComSpec;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.IReceiverComSpec;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.IServerComSpec;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.ITransformationComSpecProps;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAbstractProvidedPortPrototype;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IRPortPrototype;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ISwConnector;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.instancerefs.IPPortInCompositionInstanceRef;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.instancerefs.IRPortInCompositionInstanceRef;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IClientServerOperation;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.datamapping.IDataMapping;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.datamapping.ISenderReceiverToSignalGroupMapping;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.IISignal;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.IISignalGroup;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.ISystemSignal;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.ISystemSignalGroup;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.instancerefs.IVariableDataPrototypeInSystemInstanceRef;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.transformer.IEndToEndTransformationComSpecProps;

import eb.tresos.xfrm.api.TestModel;
import eb.tresos.xfrm.api.generator.input.adapter.InMemoryDataContext;
import eb.tresos.xfrm.api.generator.input.entity.Cache;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class EndToEndTransformationComSpecPropsRetrieverTest {

    // ========================================================================

    private final Map<String, Object> model = new HashMap<>();

    /**
     * Backed by model. Tests add objects to that map after construction and expect the references
     * they set to resolve to them.
     */
    private final InMemoryDataContext data = new InMemoryDataContext(this.model);

    /**
     * Module configuration root; every implementation mapping is added beneath it.
     */
    private final InMemoryDataContext xfrm = this.data.addChild("Xfrm");

    // An outer R-port delegates to an inner R-port whose receiver com spec carries the props
    private final IVariableDataPrototype speed = mock(IVariableDataPrototype.class);

    /**
     * The only props that a resolution through innerPort is expected to return.
     */
    private final IEndToEndTransformationComSpecProps endToEnd = mock(IEndToEndTransformationComSpecProps.class);

    /**
     * The receiver com spec also holds a plain ITransformationComSpecProps, which must not come
     * back because it is not end-to-end.
     */
    private final IRPortPrototype innerPort = rPort(receiver(this.speed, this.endToEnd, mock(ITransformationComSpecProps.class)));

    private final IRPortPrototype outerPort = rPort();

    /**
     * The data mappings name outerPort, so the props are reached only through this connector.
     */
    private final ISwConnector delegation = delegation(this.outerPort, (IRPortInCompositionInstanceRef) () -> this.innerPort);

    // ========================================================================

    @Test
    void collectsTheEndToEndPropsAtSwcAndSomeIpLevel() {

        final ISystemSignal signal = mock(ISystemSignal.class);
        this.model.put("/Swc/InnerRPort", this.innerPort);
        this.model.put("/Swc/Speed", this.speed);
        this.model.put("/Com/Speed", (IISignal) () -> signal);
        // First mapping, resolved at SWC level by its context port and target data element, both
        // stored at the paths it references.
        implementationMapping().addChild("XfrmVariableDataPrototypeInstanceRef")
            .setReference("ContextPort", "/Swc/InnerRPort")
            .setReference("Target", "/Swc/Speed");
        // Second mapping, resolved by signal. The IISignal lambda yields the system signal that
        // the sender-receiver data mapping ties to outerPort, which then delegates to innerPort.
        signalChoice().setReference("XfrmSignalRef", "/Com/Speed");

        assertEquals(List.of(Set.of(this.endToEnd), Set.of(this.endToEnd)),
                     retrieve(List.of(senderReceiver(signal, this.outerPort, this.speed)), this.delegation));
    }

    @Test
    void noInverseTransformerOrAProvidedContextPortGivesNothing() {

        this.model.put("/Swc/InnerRPort", this.innerPort);
        this.model.put("/Swc/PPort", pPort());
        this.model.put("/Swc/Speed", this.speed);
        // Added without implementationMapping, so this mapping has no inverse transformer
        // reference and is expected to yield an empty set.
        this.xfrm.addChild("XfrmImplementationMapping").addChild("XfrmVariableDataPrototypeInstanceRef")
            .setReference("ContextPort", "/Swc/InnerRPort")
            .setReference("Target", "/Swc/Speed");
        // This mapping has the inverse transformer, but its context port is a provided port, which
        // is also expected to yield an empty set.
        implementationMapping().addChild("XfrmVariableDataPrototypeInstanceRef")
            .setReference("ContextPort", "/Swc/PPort")
            .setReference("Target", "/Swc/Speed");

        assertEquals(List.of(Set.of(), Set.of()), retrieve(List.of(), this.delegation));
    }

    @Test
    void signalGroupGoesThroughItsSenderReceiverMappings() {

        final ISystemSignalGroup group = mock(ISystemSignalGroup.class);
        final IVariableDataPrototypeInSystemInstanceRef dataElement = dataElement(this.outerPort, this.speed);
        final ISenderReceiverToSignalGroupMapping groupMapping = groupMapping(group, true);
        when(groupMapping.getDataElement()).thenReturn(dataElement);
        // The signal group is matched to the group mapping, whose data element names outerPort and
        // speed; the delegation then leads to the inner receiver com spec.
        this.model.put("/Com/Group", (IISignalGroup) () -> group);
        signalChoice().setReference("XfrmSignalGroupRef", "/Com/Group");

        assertEquals(List.of(Set.of(this.endToEnd)), retrieve(List.of(groupMapping), this.delegation));
    }

    @Test
    void clientOperationsReadRequiredAndServerOperationsProvidedPorts() {

        final IClientServerOperation operation = mock(IClientServerOperation.class);
        final IEndToEndTransformationComSpecProps clientProps = mock(IEndToEndTransformationComSpecProps.class);
        final IEndToEndTransformationComSpecProps serverProps = mock(IEndToEndTransformationComSpecProps.class);
        final IClientComSpec client = mock(IClientComSpec.class);
        // The client and server com specs share one operation, so only the port direction decides
        // which props a mapping receives.
        when(client.getOperation()).thenReturn(operation);
        when(client.getTransformationComSpecPropss()).thenReturn(Set.of(clientProps));
        final IServerComSpec server = mock(IServerComSpec.class);
        when(server.getOperation()).thenReturn(operation);
        when(server.getTransformationComSpecPropss()).thenReturn(Set.of(serverProps));

        final IRPortPrototype innerClientPort = rPort(client);
        final IAbstractProvidedPortPrototype innerServerPort = pPort(server);
        final IAbstractProvidedPortPrototype outerServerPort = pPort();
        final ISystemSignal clientSignal = mock(ISystemSignal.class);
        final ISystemSignal serverSignal = mock(ISystemSignal.class);
        this.model.put("/Com/Client", (IISignal) () -> clientSignal);
        this.model.put("/Com/Server", (IISignal) () -> serverSignal);
        // Each call adds a separate implementation mapping, so the expected list has two entries,
        // client first.
        signalChoice().setReference("XfrmSignalRef", "/Com/Client");
        signalChoice().setReference("XfrmSignalRef", "/Com/Server");

        // Each client-server data mapping uses its signal as both call and return signal. The
        // client mapping names the required outerPort and the server mapping names the provided
        // outerServerPort, and each reaches its inner port through its own delegation.
        assertEquals(List.of(Set.of(clientProps), Set.of(serverProps)),
                     retrieve(List.of(clientServer(clientSignal, clientSignal, this.outerPort, operation),
                                      clientServer(serverSignal, serverSignal, outerServerPort, operation)),
                              delegation(this.outerPort, (IRPortInCompositionInstanceRef) () -> innerClientPort),
                              delegation(outerServerPort, (IPPortInCompositionInstanceRef) () -> innerServerPort)));
    }

    // ========================================================================

    private InMemoryDataContext implementationMapping() {

        // Each call appends a new implementation mapping with the inverse transformer reference
        // set, so repeated calls create separate mappings rather than reusing one.
        return this.xfrm.addChild("XfrmImplementationMapping").setReference("XfrmInvTransformerBswModuleEntryRef", "/Bsw/E2EXf_Inv");
    }

    private InMemoryDataContext signalChoice() {

        // Nests a signal choice under a new implementation mapping, where tests set either a
        // signal or a signal group reference.
        return implementationMapping().addChild("XfrmSignal").addChild("XfrmSignalChoice");
    }

    /**
     * The props of each implementation mapping, through the Cache built as the host tool does.
     */
    private List<Collection<IEndToEndTransformationComSpecProps>> retrieve(List<IDataMapping> dataMappings, ISwConnector... connectors) {

        // getXfrm is expected to be present because the field initializer created the Xfrm child.
        // The list order follows the configuration's mapping order.
        final Cache cache = TestModel.cache(this.data, dataMappings, connectors);
        final EndToEndTransformationComSpecPropsRetriever retriever = new EndToEndTransformationComSpecPropsRetriever(cache);

        return cache.getXfrm().get().getXfrmImplementationMappings().stream()
                .map(retriever::getIEndToEndTransformationComSpecProps)
                .collect(Collectors.toList());
    }

    private static IReceiverComSpec receiver(IVariableDataPrototype dataElement, ITransformationComSpecProps... props) {

        // Set.of rejects duplicates and nulls, so the given props must be distinct and non-null.
        final IReceiverComSpec comSpec = mock(IReceiverComSpec.class);
        when(comSpec.getDataElement()).thenReturn(dataElement);
        when(comSpec.getTransformationComSpecPropss()).thenReturn(Set.of(props));
        return comSpec;
    }
}
