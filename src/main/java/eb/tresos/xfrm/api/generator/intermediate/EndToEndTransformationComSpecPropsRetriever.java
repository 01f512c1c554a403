/*
 * Finds the end-to-end transformation com-spec props that apply to one transformer implementation
 * mapping. The public entry point acts only when the mapping has an inverse transformer BSW module
 * entry reference. It then takes one of two paths. If the mapping names a variable data prototype
 * instance, the static helpers read the receiver com specs of its context R-port. Otherwise, the
 * instance methods go from the mapping's signal choice through signal or signal group mappings to
 * context ports, follow the port-to-port map to the delegated ports and read their com specs. Both
 * paths keep only end-to-end subtypes of the props of the single matching com spec, and the four
 * lookup maps are fetched once from the cache and only read afterwards.
 */
package eb.tresos.xfrm.api.generator.intermediate;

import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.IClientComSpec;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.IPPortComSpec;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.IRPortComSpec;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.IReceiverComSpec;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.IServerComSpec;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.ITransformationComSpecProps;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAbstractProvidedPortPrototype;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAbstractRequiredPortPrototype;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IPortPrototype;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IRPortPrototype;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IClientServerOperation;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.datamapping.IClientServerToSignalMapping;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.datamapping.ISenderReceiverToSignalGroupMapping;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.datamapping.ISenderReceiverToSignalMapping;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.IISignal;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.IISignalGroup;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.ISystemSignal;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.ISystemSignalGroup;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.instancerefs.IOperationInSystemInstanceRef;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.instancerefs.IVariableDataPrototypeInSystemInstanceRef;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.transformer.IEndToEndTransformationComSpecProps;

import eb.tresos.xfrm.api.auxiliary.MultiMap;
import eb.tresos.xfrm.api.generator.input.entity.Cache;
import eb.tresos.xfrm.api.generator.input.entity.DatabaseReference;
import eb.tresos.xfrm.api.generator.input.entity.xfrm.XfrmImplementationMappingCache;
import eb.tresos.xfrm.api.generator.input.entity.xfrm.XfrmSignalChoiceCache;
import eb.tresos.xfrm.api.generator.input.entity.xfrm.XfrmVariableDataPrototypeInstanceRefCache;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class EndToEndTransformationComSpecPropsRetriever {

    /**
     * Looks up, by system signal, the sender-receiver mappings on the signal path; this map and
     * the next two are read only by the SOME/IP-level instance methods, never by the static SW-C
     * helpers.
     */
    private final MultiMap<ISystemSignal, ISenderReceiverToSignalMapping> signalToSenderReceiverMapping;
    /**
     * Looks up sender-receiver mappings by system signal group; only the signal group path reads
     * it.
     */
    private final MultiMap<ISystemSignalGroup, ISenderReceiverToSignalGroupMapping> groupToSenderReceiverMapping;
    /**
     * Looks up client-server mappings by system signal; it is read together with the
     * sender-receiver map for the same signal.
     */
    private final MultiMap<ISystemSignal, IClientServerToSignalMapping> signalToClientServerMapping;
    /**
     * Maps a context port to the ports whose com specs are collected in its place; the R-port and
     * P-port helpers each keep only entries of their own direction.
     */
    private final MultiMap<IPortPrototype, IPortPrototype> outerToInnerPortMapping;

    /**
     * Copies the four map references out of the cache, so the retriever sees whatever those maps
     * hold when a lookup is made.
     */
    public EndToEndTransformationComSpecPropsRetriever(Cache xfrmCache) {
        this.signalToSenderReceiverMapping = xfrmCache.getSystemSignalToSenderReceiverMapping();
        this.groupToSenderReceiverMapping = xfrmCache.getSystemSignalGroupMapping();
        this.signalToClientServerMapping = xfrmCache.getSystemSignalToClientServerMapping();
        this.outerToInnerPortMapping = xfrmCache.getPortToPortMap();
    }

    /**
     * Returns an empty set when the inverse transformer entry reference is absent; otherwise the
     * result holds the props of exactly one path.
     */
    public Collection<IEndToEndTransformationComSpecProps> getIEndToEndTransformationComSpecProps(XfrmImplementationMappingCache mapping) {
        Collection<IEndToEndTransformationComSpecProps> output = new LinkedHashSet<>();

        // Without an inverse transformer entry reference neither case is tried.
        if (mapping.getXfrmInvTransformerBswModuleEntryRef().isPresent()) {

            Optional<XfrmVariableDataPrototypeInstanceRefCache> optional = mapping.getXfrmVariableDataPrototypeInstanceRef();
            if (optional.isPresent()) {
                // case 1: Implementation is on SW-C level, where Receiving SW-C causes end-to-end transformation
                //         otherwise Communication related end-to-end transformation would not have a SW-C implementation

                output.addAll(getEndToEndTransComSpecPropsFromXfrmVariableDataPrototypeInstanceRef(optional.get(), mapping));

            } else {
                // case 2: when there is no VariableDataPrototype we can get
                //         implementation is on SOME-IP level,
                //         and end-to-end transformation causing signal depends on signal - sender receiver mapping

                // the signal and its signal choice are expected to be present here
                output.addAll(getEndToEndTransComSpecPropsFromSenderReceiverMapping(mapping.getXfrmSignal().get().getXfrmSignalChoice().get()));
            }
        }

        // The LinkedHashSet drops props reached more than once; its order follows insertion.
        return output;
    }

    /**
     * Resolves the instance ref in two optional steps, first its target and then that reference's
     * target, and yields an empty set if either is unresolved; the mapping is passed on because
     * the context port is read from it again.
     */
    private static Collection<IEndToEndTransformationComSpecProps> getEndToEndTransComSpecPropsFromXfrmVariableDataPrototypeInstanceRef(
            XfrmVariableDataPrototypeInstanceRefCache xfrmVariableDataPrototypeInstanceRef,
            XfrmImplementationMappingCache mapping) {

        return xfrmVariableDataPrototypeInstanceRef
                .getTarget()
                .flatMap(DatabaseReference::getTarget)
                .map(data -> getEndToEndTransformationComSpecPropsLinkedToXfrmImplMapping(mapping, data))
                .orElse(Collections.emptySet());
    }

    /**
     * Chains the two steps: the context R-port's com specs first, then the props of the one
     * receiver com spec for the given data element.
     */
    private static Collection<IEndToEndTransformationComSpecProps> getEndToEndTransformationComSpecPropsLinkedToXfrmImplMapping(
            XfrmImplementationMappingCache mapping, IVariableDataPrototype data) {

        // given mapping is on SW-C level
        // this mapping has reference to MSI
        // that MSI has reference to context port

        // each port prototype is linked to at least one port interface

        // the port interface of given port prototype
        //  - connected to calling context port
        // is of exactly same port interface as receiving port

        Set<? extends IRPortComSpec> comSpecs = getRPortComSpecs(mapping);

        return getEndToEndTransformationComSpecProps(comSpecs, data);
    }

    /**
     * Yields an empty set unless the mapping's instance ref has a context port that is an
     * IRPortPrototype; provided ports and an absent instance ref both end here.
     */
    private static Set<? extends IRPortComSpec> getRPortComSpecs(XfrmImplementationMappingCache mapping) {
        return mapping.getXfrmVariableDataPrototypeInstanceRef()
                .flatMap(XfrmVariableDataPrototypeInstanceRefCache::getContextPort)
                .filter(x -> x instanceof IRPortPrototype)
                .map(x -> (IRPortPrototype) x)
                .map(IAbstractRequiredPortPrototype::getRequiredComSpecs)
                .orElse(Collections.emptySet());
    }

    /**
     * Data elements are compared with ==, so only the identical model object matches; with several
     * matching receiver com specs, findFirst takes the first in the set's iteration order and
     * ignores the others. No match gives an empty result.
     */
    private static Collection<IEndToEndTransformationComSpecProps> getEndToEndTransformationComSpecProps(
            Set<? extends IRPortComSpec> comSpecs, IVariableDataPrototype variableDataPrototype) {

        // the port interface of given port prototype
        //  - connected to calling context port
        // is of exactly same port interface as receiving port
        // only the receiver com spec of the given data element is used

        Set<? extends ITransformationComSpecProps> transformationComSpecProps =
                comSpecs.stream()
                        .filter(x -> x instanceof IReceiverComSpec)
                        .map(x -> (IReceiverComSpec) x)
                        .filter(x -> x.getDataElement() == variableDataPrototype)
                        .findFirst()
                        .map(IReceiverComSpec::getTransformationComSpecPropss)
                        .orElse(Collections.emptySet());

        return filterEndToEndTransformationComSpecProps(transformationComSpecProps);
    }

    /**
     * Collectors.toSet gives no ordering guarantee, so callers that add the result to a
     * LinkedHashSet keep insertion order between batches but not within one.
     */
    private static Collection<IEndToEndTransformationComSpecProps> filterEndToEndTransformationComSpecProps(
            Collection<? extends ITransformationComSpecProps> transformationComSpecProps) {

        return transformationComSpecProps.stream()
                .filter(x -> x instanceof IEndToEndTransformationComSpecProps)
                .map(x -> (IEndToEndTransformationComSpecProps) x)
                .collect(Collectors.toSet());
    }

    /**
     * Uses the same == and findFirst selection as the receiver case, but on client com specs
     * matched by client-server operation.
     */
    private static Collection<IEndToEndTransformationComSpecProps> getClientEndToEndTransformationComSpecProps(
            Set<? extends IRPortComSpec> rPortComSpecs,
            IClientServerOperation csOperation) {

        Set<? extends ITransformationComSpecProps> transformationComSpecProps =
                rPortComSpecs.stream()
                        .filter(x -> x instanceof IClientComSpec)
                        .map(x -> (IClientComSpec) x)
                        .filter(x -> x.getOperation() == csOperation)
                        .findFirst()
                        .map(IClientComSpec::getTransformationComSpecPropss)
                        .orElse(Collections.emptySet());

        return filterEndToEndTransformationComSpecProps(transformationComSpecProps);
    }

    /**
     * Mirrors the client case for provided ports: the first server com spec whose operation is the
     * identical operation object supplies the props.
     */
    private static Collection<IEndToEndTransformationComSpecProps> getServerEndToEndTransformationComSpecProps(
            Set<? extends IPPortComSpec> pPortComSpecs,
            IClientServerOperation csOperation) {

        Set<? extends ITransformationComSpecProps> transformationComSpecProps =
                pPortComSpecs.stream()
                        .filter(x -> x instanceof IServerComSpec)
                        .map(x -> (IServerComSpec) x)
                        .filter(x -> x.getOperation() == csOperation)
                        .findFirst()
                        .map(IServerComSpec::getTransformationComSpecPropss)
                        .orElse(Collections.emptySet());

        return filterEndToEndTransformationComSpecProps(transformationComSpecProps);
    }

    /* Used when the implementation is on SOME/IP level: collects the end-to-end
     * TransformationComSpecProps of the delegated ports that are mapped to the
     * referenced ISignal or ISignalGroup.
     */
    private Collection<IEndToEndTransformationComSpecProps> getEndToEndTransComSpecPropsFromSenderReceiverMapping(XfrmSignalChoiceCache xfrmSignalChoiceCache) {

        // If both references were present, only the signal reference would be followed; with
        // neither, the result is empty.
        Collection<IEndToEndTransformationComSpecProps> output = new LinkedHashSet<>();

        // the signal choice is given either by the
        //  -"SystemSignal reference" OR by the
        //  -"SystemSignalGroup reference"

        // it does not seem to allow mix of both

        if (xfrmSignalChoiceCache.getXfrmSignalRef().isPresent()) {
            // go through signal level
            Optional<IISignal> iSignal = xfrmSignalChoiceCache.getXfrmSignalRef()
                    .map(DatabaseReference::getTarget)
                    .get();

            // A signal can add props through both its sender-receiver and its client-server
            // mappings.
            Collection<IEndToEndTransformationComSpecProps> props = getEndToEndCSPForSignal(iSignal.get());
            output.addAll(props);
        } else if (xfrmSignalChoiceCache.getXfrmSignalGroupRef().isPresent()) {
            // go through signal group level
            Optional<IISignalGroup> iSignalGroup = xfrmSignalChoiceCache.getXfrmSignalGroupRef()
                    .map(DatabaseReference::getTarget)
                    .get();

            // Only sender-receiver group mappings are consulted for a group.
            Collection<IEndToEndTransformationComSpecProps> props = getEndToEndCSPForSignalGroup(iSignalGroup.get());
            output.addAll(props);
        }

        return output;
    }

    /**
     * Merges both mapping kinds for the signal into one set, sender-receiver results first,
     * duplicates dropped.
     */
    private Collection<IEndToEndTransformationComSpecProps> getEndToEndCSPForSignal(IISignal signal) {

        Collection<IEndToEndTransformationComSpecProps> output = new LinkedHashSet<>();

        // SenderReceiverToSignalMapping for ISignal
        for (ISenderReceiverToSignalMapping srMapping : getSenderReceiverToSignalMappings(signal)) {

            IVariableDataPrototypeInSystemInstanceRef dataElement = srMapping.getDataElement();

            // Each sender-receiver mapping contributes only when its context port is a required
            // port.
            Collection<IEndToEndTransformationComSpecProps> e2eTransComSpecProps = getEndToEndTransformationComSpecPropsFromDelegatedRPort(dataElement);
            output.addAll(e2eTransComSpecProps);
        }

        // ClientServerToSignalMapping for ISignal
        for (IClientServerToSignalMapping csMapping : getClientServerToSignalMappings(signal)) {

            // whether it is requested or provided port should be found during filtering
            IOperationInSystemInstanceRef dataElement = csMapping.getClientServerOperation();

            // A client-server operation may sit on a required or a provided port, and the callee
            // picks client or server com specs accordingly.
            Collection<IEndToEndTransformationComSpecProps> e2eTransComSpecProps = getEndToEndTransformationComSpecPropsFromDelegatedPort(dataElement);
            output.addAll(e2eTransComSpecProps);
        }

        return output;
    }

    /**
     * Looks up by the ISignal's system signal, so every ISignal sharing that system signal gets
     * the same mappings.
     */
    private Collection<ISenderReceiverToSignalMapping> getSenderReceiverToSignalMappings(IISignal signal) {

        ISystemSignal systemSignal = signal.getSystemSignal();

        return signalToSenderReceiverMapping.get(systemSignal);
    }

    private Collection<IClientServerToSignalMapping> getClientServerToSignalMappings(IISignal signal) {

        ISystemSignal systemSignal = signal.getSystemSignal();

        return signalToClientServerMapping.get(systemSignal);
    }

    /**
     * A context port that is not a required port yields an empty set. A required one is replaced
     * by its delegated R-ports, whose receiver com specs are searched for the instance ref's
     * target data prototype.
     */
    private Collection<IEndToEndTransformationComSpecProps> getEndToEndTransformationComSpecPropsFromDelegatedRPort(
            IVariableDataPrototypeInSystemInstanceRef dataElement) {

        Collection<IEndToEndTransformationComSpecProps> output = new LinkedHashSet<>();

        IPortPrototype port = dataElement.getContextPort();
        if (port instanceof IAbstractRequiredPortPrototype) {
            IAbstractRequiredPortPrototype requiredPort = (IAbstractRequiredPortPrototype) port;
            Set<? extends IRPortComSpec> delegatedPortComSpecProps = getDelegatedRPortsComSpecs(requiredPort);
            IVariableDataPrototype variableDataPrototype = dataElement.getTargetDataPrototype();
            // Reassigning output here discards the empty set created above.
            output = getEndToEndTransformationComSpecProps(delegatedPortComSpecProps, variableDataPrototype);
        }
        // else not a requiredPort

        return output;
    }

    /**
     * Chooses client or server com specs from the context port's direction; a port of neither kind
     * gives an empty set.
     */
    private Collection<IEndToEndTransformationComSpecProps> getEndToEndTransformationComSpecPropsFromDelegatedPort(
            IOperationInSystemInstanceRef dataElement) {

        Collection<IEndToEndTransformationComSpecProps> output = new LinkedHashSet<>();

        IPortPrototype port = dataElement.getContextPort();
        if (port instanceof IAbstractRequiredPortPrototype) {
            IAbstractRequiredPortPrototype requiredPort = (IAbstractRequiredPortPrototype) port;
            Set<? extends IRPortComSpec> delegatedPortComSpecProps = getDelegatedRPortsComSpecs(requiredPort);
            IClientServerOperation csOperation = dataElement.getTargetOperation();
            output = getClientEndToEndTransformationComSpecProps(delegatedPortComSpecProps, csOperation);
        } else if (port instanceof IAbstractProvidedPortPrototype) {
            IAbstractProvidedPortPrototype providedPort = (IAbstractProvidedPortPrototype) port;
            Set<? extends IPPortComSpec> delegatedPortComSpecProps = getDelegatedPPortsComSpecs(providedPort);
            IClientServerOperation csOperation = dataElement.getTargetOperation();
            output = getServerEndToEndTransformationComSpecProps(delegatedPortComSpecProps, csOperation);
        }

        // else not a required | provided port

        return output;
    }

    /**
     * Unions the required com specs of every port the map lists for the given port, keeping only
     * required ones; the given port's own com specs are not included.
     */
    private Set<? extends IRPortComSpec> getDelegatedRPortsComSpecs(IAbstractRequiredPortPrototype port) {

        Set<IRPortComSpec> output = new LinkedHashSet<>();

        // The port itself is the lookup key, so only ports stored in the port-to-port map yield
        // com specs.
        for (IPortPrototype delegatedPortPrototype : outerToInnerPortMapping.get(port)) {
            if (delegatedPortPrototype instanceof IAbstractRequiredPortPrototype) {
                IAbstractRequiredPortPrototype delegatedRPort = (IAbstractRequiredPortPrototype) delegatedPortPrototype;
                output.addAll(delegatedRPort.getRequiredComSpecs());
            }
            // skip provided ports
        }

        return output;
    }

    /**
     * Same as the required-port variant, but gathers provided com specs and skips required
     * delegated ports.
     */
    private Set<? extends IPPortComSpec> getDelegatedPPortsComSpecs(IAbstractProvidedPortPrototype providedPort) {

        Set<IPPortComSpec> output = new LinkedHashSet<>();

        for (IPortPrototype delegatedPortPrototype : outerToInnerPortMapping.get(providedPort)) {
            if (delegatedPortPrototype instanceof IAbstractProvidedPortPrototype) {
                IAbstractProvidedPortPrototype delegatedPPort = (IAbstractProvidedPortPrototype) delegatedPortPrototype;
                output.addAll(delegatedPPort.getProvidedComSpecs());
            }
            // skip required ports
        }

        return output;
    }

    /**
     * Unlike the signal case, group mappings contribute only through the required-port and
     * receiver com spec route.
     */
    private Collection<IEndToEndTransformationComSpecProps> getEndToEndCSPForSignalGroup(IISignalGroup signalGroup) {
        Collection<IEndToEndTransformationComSpecProps> output = new LinkedHashSet<>();

        // SenderReceiverToSignalMapping for ISignalGroup
        Collection<ISenderReceiverToSignalGroupMapping> senderReceiverToSignalGroupMappings = getSenderReceiverToSignalGroupMappings(signalGroup);
        for (ISenderReceiverToSignalGroupMapping srMapping : senderReceiverToSignalGroupMappings) {

            IVariableDataPrototypeInSystemInstanceRef dataElement = srMapping.getDataElement();

            Collection<IEndToEndTransformationComSpecProps> e2eTransComSpecProps = getEndToEndTransformationComSpecPropsFromDelegatedRPort(dataElement);
            output.addAll(e2eTransComSpecProps);
        }

        // ClientServerToSignalMapping does not support SystemSignalGroup

        return output;
    }

    /**
     * Resolves the group's system signal group and returns the mappings stored under it.
     */
    private Collection<ISenderReceiverToSignalGroupMapping> getSenderReceiverToSignalGroupMappings(IISignalGroup signalGroup) {
        ISystemSignalGroup systemSignalGroup = signalGroup.getSystemSignalGroup();

        return groupToSenderReceiverMapping.get(systemSignalGroup);
    }
}
