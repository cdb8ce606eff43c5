// Stand-in of the host's loader (NeoForge's FML), as a java agent: it reads the mod's META-INF/neoforge.mods.toml,
// boots the real Mixin library with the mod's mixin config and passes the game's classes through it as they load;
// the game stand-in then has it construct the mod's @Mod class.
package net.neoforged.fml.loading;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.ProtectionDomain;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class LoaderAgent {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static String modId;
    private static Path modRoot;

    private LoaderAgent() {}

    public static String modId() { return modId; }

    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        URL url = ClassLoader.getSystemResource(MODS_TOML);
        if (url == null) throw new IllegalStateException("no mod on the class path: " + MODS_TOML + " not found");
        URI uri = url.toURI();
        Path toml = "jar".equals(uri.getScheme())
                ? FileSystems.newFileSystem(uri, Map.of()).getPath("/" + MODS_TOML) : Path.of(uri);
        modRoot = toml.getParent().getParent();
        String text = Files.readString(toml);
        modId = tomlValue(text, "modId");

        System.setProperty("mixin.service", HostMixinService.class.getName());
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Mixins.addConfiguration(tomlValue(text, "config"));
        HostMixinService.phaseSetter.accept(MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = HostMixinService.transformerFactory.createTransformer();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                // Only game classes pass through Mixin, so a mixin aimed at a class outside
                // net/minecraft/ is never applied here, unlike under the real loader.
                if (name == null || !name.startsWith("net/minecraft/")) return null;
                try {
                    String dotted = name.replace('/', '.');
                    byte[] out = transformer.transformClassBytes(dotted, dotted, bytes);
                    return out == bytes ? null : out;
                } catch (Throwable t) {
                    // The JVM would drop this in silence and load the class as it was.
                    System.err.println("mixins failed on " + name + ":");
                    t.printStackTrace();
                    return null;
                }
            }
        });
    }

    /**
     * A regex takes the first quoted value of the key, so only one mod and one mixin config are
     * read; the loader's TOML parsing accepts several mods and mixin configs.
     */
    private static String tomlValue(String toml, String key) {
        Matcher m = Pattern.compile("(?m)^\\s*" + key + "\\s*=\\s*\"([^\"]+)\"").matcher(toml);
        if (!m.find()) throw new IllegalStateException(MODS_TOML + " names no " + key);
        return m.group(1);
    }

    /** Constructs each class of the mod annotated with @Mod, read from the class files without loading them. */
    public static void constructMods() throws Exception {
        try (Stream<Path> files = Files.walk(modRoot)) {
            for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                ClassNode node = new ClassNode();
                new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE);
                List<AnnotationNode> annotations = node.visibleAnnotations == null ? List.of() : node.visibleAnnotations;
                for (AnnotationNode a : annotations) {
                    if (a.desc.equals("Lnet/neoforged/fml/common/Mod;")) {
                        // Only a public no-argument constructor is used, where NeoForge can also
                        // pass the mod's event bus, container and Dist.
                        Class.forName(node.name.replace('/', '.')).getConstructor().newInstance();
                    }
                }
            }
        }
    }
}
