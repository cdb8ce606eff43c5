// Stand-in of the host's loader (NeoForge's FML): the service through which the real Mixin library reads classes.
// Class bytes are read as resources of the system class loader; nothing is defined here.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterConsole;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.IPropertyKey;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;
import org.spongepowered.asm.util.IConsumer;

/**
 * Serves the Mixin library's class lookups from the system class loader: getClassNode parses
 * resource bytes with ASM, findClass goes through Class.forName, and the phase consumer and
 * transformer factory that Mixin passes to wire and offer are kept in package-visible static
 * fields.
 */
public class HostMixinService extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider {
    static IConsumer<Phase> phaseSetter;
    static IMixinTransformerFactory transformerFactory;

    @Override public String getName() { return "HostStandIn"; }
    @Override public boolean isValid() { return true; }
    @Override public IClassProvider getClassProvider() { return this; }
    @Override public IClassBytecodeProvider getBytecodeProvider() { return this; }
    @Override public ITransformerProvider getTransformerProvider() { return null; }
    @Override public IClassTracker getClassTracker() { return null; }
    @Override public IMixinAuditTrail getAuditTrail() { return null; }
    @Override public Collection<String> getPlatformAgents() { return List.of(); }
    @Override public IContainerHandle getPrimaryContainer() { return new ContainerHandleVirtual(getName()); }
    @Override public InputStream getResourceAsStream(String name) { return ClassLoader.getSystemResourceAsStream(name); }

    @Override
    public void wire(Phase phase, IConsumer<Phase> phaseConsumer) {
        super.wire(phase, phaseConsumer);
        phaseSetter = phaseConsumer;
    }

    @Override
    public void offer(IMixinInternal internal) {
        if (internal instanceof IMixinTransformerFactory factory) transformerFactory = factory;
        super.offer(internal);
    }

    // Only warnings and errors, on System.err: System.out is the game's screen and may be a test runner's channel.
    @Override
    protected ILogger createLogger(String name) {
        return new LoggerAdapterConsole(name) {
            @Override
            public void log(Level level, String message, Object... params) {
                if (level.compareTo(Level.WARN) <= 0) super.log(level, message, params);
            }
        };
    }

    @Override public URL[] getClassPath() { return new URL[0]; }
    @Override public Class<?> findClass(String name) throws ClassNotFoundException { return Class.forName(name); }

    @Override
    public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, ClassLoader.getSystemClassLoader());
    }

    @Override
    public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
        return findClass(name, initialize);
    }

    @Override
    public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException { return getClassNode(name, true, 0); }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
        return getClassNode(name, runTransformers, 0);
    }

    /**
     * Both runTransformers and the shorter overloads lead here, and the flag is ignored: every
     * node comes from the untransformed class bytes on the classpath, whereas a loader's own
     * service would run its transformers when asked.
     */
    @Override
    public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags) throws ClassNotFoundException, IOException {
        try (InputStream in = getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) throw new ClassNotFoundException(name);
            ClassNode node = new ClassNode();
            new ClassReader(in).accept(node, readerFlags);
            return node;
        }
    }

    /** Mixin's global properties, in a map. */
    public static class Properties implements IGlobalPropertyService {
        private final Map<String, Object> values = new HashMap<>();

        record Key(String name) implements IPropertyKey {}

        @Override public IPropertyKey resolveKey(String name) { return new Key(name); }

        @SuppressWarnings("unchecked")
        @Override public <T> T getProperty(IPropertyKey key) { return (T) values.get(((Key) key).name()); }

        @Override public void setProperty(IPropertyKey key, Object value) { values.put(((Key) key).name(), value); }

        @SuppressWarnings("unchecked")
        @Override public <T> T getProperty(IPropertyKey key, T fallback) {
            return (T) values.getOrDefault(((Key) key).name(), fallback);
        }

        @Override public String getPropertyString(IPropertyKey key, String fallback) {
            return String.valueOf(values.getOrDefault(((Key) key).name(), fallback));
        }
    }
}
