/*
 * Runs the Xfrm cache from start to finish without the host tool. main builds a tiny model out of
 * proxy objects and lambdas, fills an in-memory configuration with two implementation mappings,
 * then builds a Context and a Cache and prints what they report. The model, the configuration data
 * and the Context must agree on names: the ECU key, the module name Xfrm, and the AUTOSAR paths
 * that the configuration references must be keys of the data context. model gives each interface
 * object only the getters that main names; every other getter answers null.
 */
package eb.tresos.xfrm.example;

import dreisoft.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.IReceiverComSpec;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IRPortPrototype;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ICompositionSwComponentType;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.IDelegationSwConnector;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.instancerefs.IRPortInCompositionInstanceRef;
import dreisoft.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.IRootSwCompositionPrototype;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.ISystem;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.ISystemMapping;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.datamapping.IClientServerToSignalMapping;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.datamapping.ISenderReceiverToSignalGroupMapping;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.datamapping.ISenderReceiverToSignalMapping;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.datamapping.ITriggerToSignalMapping;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.IISignal;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.ISystemSignal;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.ISystemSignalGroup;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.instancerefs.ITriggerInSystemInstanceRef;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.instancerefs.IVariableDataPrototypeInSystemInstanceRef;
import dreisoft.tresos.tresosdb.api.model.v2.systemtemplate.transformer.IEndToEndTransformationComSpecProps;

import eb.tresos.xfrm.api.generator.Context;
import eb.tresos.xfrm.api.generator.input.adapter.InMemoryDataContext;
import eb.tresos.xfrm.api.generator.input.entity.Cache;
import eb.tresos.xfrm.api.generator.input.entity.xfrm.XfrmImplementationMappingCache;
import eb.tresos.xfrm.api.generator.intermediate.EndToEndTransformationComSpecPropsRetriever;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Does the host tool's part: builds a small model of one ECU and the Xfrm configuration, then
 * indexes the ECU's data mappings and collects the end-to-end props of each implementation mapping.
 */
public final class Example {

    private Example() {}

    // ========================================================================

    public static void main(String[] args) {

        // The model: an outer R-port delegates to an inner R-port whose receiver com spec carries
        // the end-to-end props of the data element.
        final IVariableDataPrototype speed = model(IVariableDataPrototype.class, "Speed");
        // Only its name matters: any printed result that holds this object shows it through
        // toString as E2E_Profile4_Speed.
        final IEndToEndTransformationComSpecProps props = model(IEndToEndTransformationComSpecProps.class, "E2E_Profile4_Speed");
        // Keys must match the interface's method names exactly, because the proxy looks them up by
        // name; a key that matches no method is simply never asked for.
        final IReceiverComSpec comSpec = model(IReceiverComSpec.class, "ReceiverComSpec",
                                               "getDataElement", speed, "getTransformationComSpecPropss", Set.of(props));
        // The only com spec in the whole model sits on this inner port.
        final IRPortPrototype innerPort = model(IRPortPrototype.class, "InnerRPort", "getRequiredComSpecs", Set.of(comSpec));
        // The outer port gets an empty set, so nothing can be read from its own com specs.
        final IRPortPrototype outerPort = model(IRPortPrototype.class, "OuterRPort", "getRequiredComSpecs", Set.of());
        // A lambda is enough for an interface with a single abstract method; this one answers with
        // the inner port.
        final IRPortInCompositionInstanceRef innerRef = () -> innerPort;
        // The connector ties the outer port, which the system's data element is seen through, to
        // the inner port, which the SW-C-level configuration names.
        final IDelegationSwConnector connector = model(IDelegationSwConnector.class, "Delegation",
                                                       "getInnerPort", innerRef, "getOuterPort", outerPort);
        final ICompositionSwComponentType composition = () -> Map.of("Delegation", connector);
        final IRootSwCompositionPrototype rootComposition = () -> composition;

        final ISystemSignal speedSignal = model(ISystemSignal.class, "SpeedSignal");
        // The ISignal leads to the same system signal that the sender-receiver mapping uses, so
        // the SOME/IP-level configuration reaches Speed through it.
        final IISignal iSignal = () -> speedSignal;
        // The data element is seen through the outer port, whereas the SW-C-level configuration
        // below names the inner one.
        final IVariableDataPrototypeInSystemInstanceRef speedRef = model(IVariableDataPrototypeInSystemInstanceRef.class, "SpeedRef",
                "isContextPortValid", true, "getContextPort", outerPort, "getTargetDataPrototype", speed);
        final ITriggerInSystemInstanceRef triggerRef = () -> true;

        // One mapping of each kind: sender-receiver, client-server, trigger and signal group; the
        // group mapping reuses the Speed data element.
        final ISystemMapping systemMapping = () -> List.of(
                model(ISenderReceiverToSignalMapping.class, "SpeedMapping",
                      "getDataElement", speedRef, "isSystemSignalValid", true, "getSystemSignal", speedSignal),
                model(IClientServerToSignalMapping.class, "OperationMapping", "isCallSignalValid", true, "isReturnSignalValid", true,
                      "getCallSignal", model(ISystemSignal.class, "CallSignal"), "getReturnSignal", model(ISystemSignal.class, "ReturnSignal")),
                model(ITriggerToSignalMapping.class, "TriggerMapping",
                      "getTrigger", triggerRef, "isSystemSignalValid", true, "getSystemSignal", model(ISystemSignal.class, "TriggerSignal")),
                model(ISenderReceiverToSignalGroupMapping.class, "GroupMapping", "isSignalGroupValid", true,
                      "getSignalGroup", model(ISystemSignalGroup.class, "SignalGroup"), "getDataElement", speedRef));
        // getMappings gives a map of named system mappings; a single one named Mapping is enough
        // here.
        final ISystem system = model(ISystem.class, "EcuExtract",
                                     "getMappings", Map.of("Mapping", systemMapping), "getRootSoftwareComposition", rootComposition);
        // The key Ecu1 must match the ecuid variable passed to the Context below, since both name
        // the same ECU.
        final IAUTOSAR root = () -> Map.of("Ecu1", system);

        // The configuration: one implementation mapping at SW-C level, one at SOME/IP level.
        final InMemoryDataContext data = new InMemoryDataContext(Map.of("/Swc/InnerRPort", innerPort, "/Swc/Speed", speed,
                                                                        "/Com/SpeedISignal", iSignal));
        // The child name Xfrm is the module identifier that is later passed to Cache.
        final InMemoryDataContext xfrm = data.addChild("Xfrm");
        // This is the SW-C-level mapping. Its ContextPort and Target paths are keys of the data
        // map above, so both resolve, while no model object is registered under the /Bsw path.
        xfrm.addChild("XfrmImplementationMapping")
            .setReference("XfrmInvTransformerBswModuleEntryRef", "/Bsw/E2EXf_Inv_Swc")
            .addChild("XfrmVariableDataPrototypeInstanceRef")
            .setReference("ContextPort", "/Swc/InnerRPort")
            .setReference("Target", "/Swc/Speed");
        // This is the SOME/IP-level mapping. Only the signal reference is set inside the choice,
        // and it resolves to iSignal through the data map.
        xfrm.addChild("XfrmImplementationMapping")
            .setReference("XfrmInvTransformerBswModuleEntryRef", "/Bsw/E2EXf_Inv_SomeIp")
            .addChild("XfrmSignal")
            .addChild("XfrmSignalChoice")
            .setReference("XfrmSignalRef", "/Com/SpeedISignal");

        // The host's call
        final Context context = new Context(root, Map.of("ecuid", "Ecu1"));
        // The third argument names the module configuration to read, and it matches the child
        // added to data.
        final Cache cache = new Cache(context, data, "Xfrm");

        System.out.println("hasSenderReceiver: " + cache.hasSenderReceiver());
        System.out.println("hasClientServer: " + cache.hasClientServer());
        System.out.println("hasExternalTrigger: " + cache.hasExternalTrigger());

        // The retriever works from the same Cache, so it sees the same model and configuration.
        final EndToEndTransformationComSpecPropsRetriever retriever = new EndToEndTransformationComSpecPropsRetriever(cache);
        // Mappings come in the order they were added, because XfrmCache keeps the getChildren
        // order: the SW-C-level one first, then the SOME/IP-level one.
        final List<XfrmImplementationMappingCache> mappings = cache.getXfrm().get().getXfrmImplementationMappings();

        for (int i = 0; i < mappings.size(); i++) {

            // i + 1 numbers the output from 1; for example, the second mapping prints as
            // XfrmImplementationMapping 2.
            System.out.println("XfrmImplementationMapping " + (i + 1) + ": "
                               + retriever.getIEndToEndTransformationComSpecProps(mappings.get(i)));
        }
    }

    // ------------------------------------------------------------------------

    /**
     * A model object of the given type, named by its toString, whose getters answer the given
     * values: pairs of a method name and its result.
     */
    private static <T> T model(Class<T> type, String name, Object... getterResults) {

        // Getter results are keyed by method name; a later duplicate name overwrites an earlier
        // one.
        final Map<String, Object> results = new HashMap<>();

        // The loop steps by two over name/value pairs. An odd count throws
        // ArrayIndexOutOfBoundsException on the last name, and a name that is not a String throws
        // ClassCastException.
        for (int i = 0; i < getterResults.length; i += 2) {

            results.put((String) getterResults[i], getterResults[i + 1]);
        }

        // The proxy implements only the given interface, defined by that interface's class loader,
        // and type.cast hands it back typed.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, methodArgs) -> {

            switch (method.getName()) {
            case "toString":
                return name;
            // Identity hash and identity equality keep proxies usable in Set.of, Map.of and
            // HashMap. Without these cases the default branch would return null, which fails when
            // unboxed to int or boolean.
            case "hashCode":
                return System.identityHashCode(proxy);
            case "equals":
                return proxy == methodArgs[0];
            default:
                // Any other method answers its registered result, or null when none was given; for
                // a method with a primitive return type that null throws NullPointerException.
                return results.get(method.getName());
            }
        }));
    }
}
