// Stand-in of the game's client main: builds the client, has the loader construct the mod, then runs 20 ticks a
// second driven by lines typed on stdin. Its screen is text: "print" lists what the open screen draws.
package net.minecraft.client.main;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.minecraft.Util;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.fml.loading.LoaderAgent;

import org.lwjgl.glfw.GLFW;

public final class Main {
    private static final String HELP = "input: press|release <key name, e.g. key.keyboard.r, key.mouse.left>, "
            + "move X Y, click X Y, scroll N, wait MS, focus on|off, options, print, quit\n";
    private static Screen shown;

    private Main() {}

    public static void main(String[] args) throws Exception {
        // The game directory is the first bare argument, where the game's own main reads a
        // --gameDir option.
        boot(Path.of(args.length > 0 ? args[0] : "."));
        System.out.print(HELP);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (Exception ignored) {
            }
            lines.add("quit");
        });
        reader.setDaemon(true);
        reader.start();
        long nextTick = Util.getMillis() + 50;
        while (true) {
            // Typed lines stand in for the window's GLFW callbacks and run before a due tick; a
            // tick comes once no line is waiting at its due time, and the next is due 50 ms after
            // it ends.
            String line = lines.poll(Math.max(0, nextTick - Util.getMillis()), TimeUnit.MILLISECONDS);
            if (line == null) {
                System.out.print(tick());
                nextTick = Util.getMillis() + 50;
            } else if (line.trim().equals("quit")) {
                break;
            } else {
                System.out.print(exec(line));
            }
        }
        System.exit(0);
    }

    /** Builds the client in the game directory and constructs the mod, as the game and its loader do. */
    public static void boot(Path gameDir) throws Exception {
        FMLPaths.setGameDir(gameDir);
        Files.createDirectories(FMLPaths.GAMEDIR.get().resolve("logs"));
        FMLEnvironment.dist = Dist.CLIENT;
        new Minecraft(FMLPaths.GAMEDIR.get());
        LoaderAgent.constructMods();
    }

    /** Runs one input line; returns what it printed and what happened to the mappings. */
    public static String exec(String line) throws InterruptedException {
        Minecraft mc = Minecraft.getInstance();
        String[] a = line.trim().split("\\s+");
        StringBuilder out = new StringBuilder();
        switch (a[0]) {
            case "press", "release" -> {
                InputConstants.Key key = InputConstants.getKey(a[1]);
                int action = a[0].equals("press") ? GLFW.GLFW_PRESS : GLFW.GLFW_RELEASE;
                // Events carry window handle 0 and no modifier bits, where the game passes GLFW's
                // real window and modifiers.
                if (key.getType() == InputConstants.Type.MOUSE) mc.mouseHandler.onPress(0L, key.getValue(), action, 0);
                else if (key.equals(InputConstants.UNKNOWN)) out.append("unknown key ").append(a[1]).append('\n');
                else mc.keyboardHandler.keyPress(0L, key.getValue(), 0, action, 0);
            }
            case "move" -> mc.mouseHandler.onMove(0L, Double.parseDouble(a[1]), Double.parseDouble(a[2]));
            case "click" -> {
                mc.mouseHandler.onMove(0L, Double.parseDouble(a[1]), Double.parseDouble(a[2]));
                render(mc);   // a frame between moving and clicking, as in the game
                mc.mouseHandler.onPress(0L, GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_PRESS, 0);
                mc.mouseHandler.onPress(0L, GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_RELEASE, 0);
            }
            case "scroll" -> mc.mouseHandler.onScroll(0L, 0, Double.parseDouble(a[1]));
            case "wait" -> {
                for (long end = Util.getMillis() + Long.parseLong(a[1]); Util.getMillis() < end; ) {
                    Thread.sleep(Math.min(50, end - Util.getMillis()));
                    out.append(tick());
                }
            }
            case "focus" -> mc.setWindowActive(a[1].equals("on"));
            case "options" -> mc.setScreen(new OptionsScreen(mc.screen, mc.options));
            case "print" -> {
                out.append(mc.screen == null ? "(in game, no screen)" : "[" + mc.screen.getClass().getSimpleName() + "]").append('\n');
                for (String text : render(mc).texts) out.append("  ").append(text).append('\n');
            }
            case "" -> { }
            default -> out.append(HELP);
        }
        return out.append(report(mc)).toString();
    }

    private static String tick() {
        Minecraft mc = Minecraft.getInstance();
        mc.tick();
        return report(mc);
    }

    private static GuiGraphics render(Minecraft mc) {
        GuiGraphics g = new GuiGraphics();
        if (mc.screen != null) mc.screen.render(g, (int) mc.mouseHandler.xpos(), (int) mc.mouseHandler.ypos(), 0f);
        return g;
    }

    /** Draws a frame, then lists the mappings that went down or up, the clicks consumed and a new screen. */
    private static String report(Minecraft mc) {
        // Frames are drawn only here and before a click, not continuously as in the game, so a
        // screen renders only after a tick or an input line.
        render(mc);
        StringBuilder out = new StringBuilder();
        for (String change : KeyMapping.CHANGES) out.append("  ").append(change).append('\n');
        KeyMapping.CHANGES.clear();
        for (KeyMapping m : mc.options.keyMappings) {
            while (m.consumeClick()) out.append("  fired ").append(m.getName()).append('\n');
        }
        if (mc.screen != shown) {
            shown = mc.screen;
            out.append("  screen: ").append(shown == null ? "none" : shown.getClass().getSimpleName()).append('\n');
        }
        return out.toString();
    }
}
