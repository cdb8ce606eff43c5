/*
 * Shows a radial picker for one held key that several key mappings share, so the player can choose
 * which mapping fires. Mouse moves store a cursor position, and each render turns that position
 * into a hovered slot. It then draws one ring sector per candidate and a center disk for the
 * default mapping. Input callbacks report the outcome to the shared handler: a left click confirms
 * the hovered mapping, releasing the held key or button calls releaseFromWheel, Escape cancels,
 * and any removal of the screen calls onWheelClosed. Because hover is recomputed only in render,
 * getHoveredMapping reflects the last drawn frame.
 */
package com.hg.keyradial.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class RadialKeyScreen extends Screen {
    /**
     * Colors are packed ARGB ints that the drawing helpers split into bytes; for example,
     * 0x8C000000 gives alpha 140 and black RGB.
     */
    private static final int COLOR_SECTOR_A = 0x8C000000;
    private static final int COLOR_SECTOR_B = 0x8C2B2B2B;
    private static final int COLOR_SELECTED = 0xE6FFB300;
    private static final int COLOR_CENTER = 0xCC222222;
    private static final int COLOR_TEXT = 0xFFFFFFFF;
    private static final int COLOR_TEXT_DARK = 0xFF000000;
    private static final int COLOR_HINT = 0xFFAAAAAA;

    /**
     * The held input that opened the wheel; mouseReleased and keyReleased compare incoming
     * releases against it.
     */
    private final InputConstants.Key key;
    private final List<KeyMapping> candidates;
    private final KeyMapping defaultMapping;
    private final KeyConflictHandler handler;

    /**
     * GUI-scaled cursor position fed by mouseMoved; init resets it to the center, so the center
     * slot is hovered until the mouse moves.
     */
    private double mouseX;
    private double mouseY;
    /**
     * Holds -1 for the center/default, -2 for outside the wheel, or an index into candidates.
     */
    private int hovered = -1;

    public RadialKeyScreen(InputConstants.Key key, List<KeyMapping> candidates,
                           KeyMapping defaultMapping, KeyConflictHandler handler) {
        super(Component.translatable("keyradial.wheel.title"));
        this.key = key;
        this.candidates = candidates;
        this.defaultMapping = defaultMapping;
        this.handler = handler;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    protected void init() {
        mouseX = width / 2.0;
        mouseY = height / 2.0;
        hovered = -1;

        // 把系统鼠标光标放回屏幕中心，使轮盘从中心（默认选项）开始选择。
        try {
            long handle = Minecraft.getInstance().getWindow().getWindow();
            double scale = Minecraft.getInstance().getWindow().getGuiScale();
            // GLFW expects window pixels, while width and height are GUI-scaled, so both are
            // multiplied by the GUI scale; with width 480 and scale 2 the cursor goes to x = 480.
            GLFW.glfwSetCursorPos(handle, (width / 2.0) * scale, (height / 2.0) * scale);
        } catch (Exception ignored) {
            // 光标重置失败时忽略
        }
    }

    @Override
    public void removed() {
        // Notify the handler that the wheel was closed, however it was dismissed.
        handler.onWheelClosed(this);
        super.removed();
    }

    @Override
    public void mouseMoved(double mx, double my) {
        this.mouseX = mx;
        this.mouseY = my;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Button 0 is the left button; outside the ring getHoveredMapping yields null, and that
        // null is passed to the handler as is.
        if (button == 0) {
            // Left click confirms the currently hovered option
            handler.confirmFromWheel(getHoveredMapping());
            return true;
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        // Release of the originally held mouse button confirms
        if (key.getType() == InputConstants.Type.MOUSE && key.getValue() == button) {
            // The type check matters because a keyboard key whose code equals the button number
            // must not count as the held button.
            handler.releaseFromWheel();
            return true;
        }
        return super.mouseReleased(mx, my, button);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape is consumed here, so Screen's own Escape handling does not run and cancellation
        // goes only through the handler.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            handler.cancelFromWheel();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        // Release the originally held keyboard key to confirm
        if (InputConstants.getKey(keyCode, scanCode).equals(key)) {
            // The key is rebuilt from keyCode and scanCode and compared by equals; any other key
            // falls through to Screen.
            handler.releaseFromWheel();
            return true;
        }
        return super.keyReleased(keyCode, scanCode, modifiers);
    }

    /** Returns the candidate currently hovered, or the default for the center region. */
    public KeyMapping getHoveredMapping() {
        // The -1 check must come before the range check, because -1 is also negative and would
        // otherwise return null.
        if (hovered == -1) return defaultMapping;
        if (hovered < 0 || hovered >= candidates.size()) return null;
        return candidates.get(hovered);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partialTick) {
        // Dim the background lightly.
        g.fill(0, 0, width, height, 0x66000000);

        int n = candidates.size();
        double cx = width / 2.0;
        double cy = height / 2.0;
        double rOut = outerRadius();
        double rIn = innerRadius();
        // With no candidates the step is infinite but unused, since both loops run zero times.
        double step = 360.0 / n;

        // The stored mouse position is used rather than the mx/my arguments, which are
        // integer-truncated.
        hovered = computeHovered(mouseX, mouseY);

        // Sectors. Angle 0 = right, +90 = down (Minecraft GUI y axis points down).
        // The top (index 0) sector starts at -90 (12 o'clock).
        for (int i = 0; i < n; i++) {
            // With n = 4 the step is 90, so sector 0 spans -90..0 (12 to 3 o'clock), each edge
            // trimmed by the 0.8 degree pad.
            double a0 = -90.0 + i * step;
            boolean selected = (i == hovered);
            int color = selected ? COLOR_SELECTED
                    : ((i & 1) == 0 ? COLOR_SECTOR_A : COLOR_SECTOR_B);
            double pad = 0.8; // separation gap between sectors, in degrees
            fillRingSector(g, cx, cy, rOut, rIn, a0 + pad, a0 + step - pad, color);
        }

        // Labels at sector midpoints
        for (int i = 0; i < n; i++) {
            // Each label sits at the sector's middle angle, halfway between the inner and outer
            // radius.
            double a = Math.toRadians(-90.0 + (i + 0.5) * step);
            double lr = (rOut + rIn) / 2.0;
            int lx = (int) Math.round(cx + Math.cos(a) * lr);
            int ly = (int) Math.round(cy + Math.sin(a) * lr);
            int color = (i == hovered) ? COLOR_TEXT_DARK : COLOR_TEXT;
            g.drawCenteredString(this.font, candidateLabel(candidates.get(i)), lx, ly - 4, color);
        }

        // Center disk for the default mapping
        boolean centerSelected = (hovered == -1);
        fillCircle(g, cx, cy, rIn, centerSelected ? COLOR_SELECTED : COLOR_CENTER);
        int centerColor = centerSelected ? COLOR_TEXT_DARK : COLOR_TEXT;
        g.drawCenteredString(this.font, Component.translatable("keyradial.wheel.center"),
                (int) cx, (int) cy - 16, centerColor);

        // Default option name, truncated to fit inside the inner ring
        String defaultName = Component.translatable(defaultMapping.getName()).getString();
        // The text is clipped to the inner diameter minus 8; for rIn = 42 that leaves 76 pixels.
        defaultName = this.font.plainSubstrByWidth(defaultName, (int) (rIn * 2) - 8);
        g.drawCenteredString(this.font, defaultName, (int) cx, (int) cy - 4, centerColor);

        // Header: key + conflict count
        String header = Component.translatable("keyradial.wheel.key").getString()
                + ": " + key.getDisplayName().getString()
                + "  (" + n + " " + Component.translatable("keyradial.wheel.conflicts").getString() + ")";
        g.drawCenteredString(this.font, header, width / 2, 18, COLOR_HINT);

        // Hint line
        g.drawCenteredString(this.font, Component.translatable("keyradial.wheel.hint"),
                width / 2, height - 22, COLOR_HINT);
    }

    private Component candidateLabel(KeyMapping m) {
        Component name = Component.translatable(m.getName());
        // Mappings bound with a modifier get the translated modifier name and "+" as a prefix, so
        // same-key entries that differ only by modifier can be told apart.
        return switch (m.getKeyModifier()) {
            case SHIFT -> Component.literal(I18n.get("keyradial.mod.shift") + "+").append(name);
            case CONTROL -> Component.literal(I18n.get("keyradial.mod.ctrl") + "+").append(name);
            case ALT -> Component.literal(I18n.get("keyradial.mod.alt") + "+").append(name);
            default -> name;
        };
    }

    private double outerRadius() {
        double base = Math.min(width, height) / 3.0;
        // A third of the shorter side, clamped to 70..210; on a 480x270 GUI the base is 90, which
        // falls inside the range.
        return Math.max(70, Math.min(210, base));
    }

    private double innerRadius() {
        // The inner radius stays proportional to the outer one: 90 gives 37.8.
        return outerRadius() * 0.42;
    }

    /** -1 = center/default, -2 = outside the wheel, otherwise sector index. */
    private int computeHovered(double mx, double my) {
        double dx = mx - width / 2.0;
        double dy = my - height / 2.0;
        double dist = Math.sqrt(dx * dx + dy * dy);
        // A point exactly on the inner radius counts as the center, and one exactly on the outer
        // radius still counts as in the ring.
        if (dist <= innerRadius()) return -1;
        if (dist > outerRadius()) return -2;
        int n = candidates.size();
        // angle measured from "up" (-90), clockwise
        double angle = Math.toDegrees(Math.atan2(dy, dx)) + 90.0;
        // This normalizes into 0..360; up-left gives atan2 = -135, so -45, which becomes 315.
        angle = ((angle % 360) + 360) % 360;
        // The min guards the top edge of the last sector; with no candidates the division yields 0
        // and the min returns -1, the default.
        return Math.min(n - 1, (int) (angle / (360.0 / n)));
    }

    // --- drawing helpers (buffered triangles) ---

    private void fillRingSector(GuiGraphics g, double cx, double cy, double rOut, double rIn,
                                double a0Deg, double a1Deg, int color) {
        int red = (color >> 16) & 0xFF;
        int green = (color >> 8) & 0xFF;
        int blue = color & 0xFF;
        int alpha = (color >> 24) & 0xFF;
        // The arc is split into 24 segments, giving 25 outer/inner vertex pairs.
        int segs = 24;
        double a0 = Math.toRadians(a0Deg);
        double a1 = Math.toRadians(a1Deg);
        g.drawManaged(() -> {
            BufferBuilder bb = Tesselator.getInstance().begin(
                    VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.POSITION_COLOR);
            // The strip alternates outer and inner vertices, so each pair closes two triangles of
            // the ring band.
            for (int i = 0; i <= segs; i++) {
                double t = a0 + (a1 - a0) * i / segs;
                bb.addVertex((float) (cx + Math.cos(t) * rOut), (float) (cy + Math.sin(t) * rOut), 0)
                        .setColor(red, green, blue, alpha);
                bb.addVertex((float) (cx + Math.cos(t) * rIn), (float) (cy + Math.sin(t) * rIn), 0)
                        .setColor(red, green, blue, alpha);
            }
            BufferUploader.drawWithShader(bb.buildOrThrow());
        });
    }

    private void fillCircle(GuiGraphics g, double cx, double cy, double radius, int color) {
        int red = (color >> 16) & 0xFF;
        int green = (color >> 8) & 0xFF;
        int blue = color & 0xFF;
        int alpha = (color >> 24) & 0xFF;
        int segs = 48;
        g.drawManaged(() -> {
            BufferBuilder bb = Tesselator.getInstance().begin(
                    VertexFormat.Mode.TRIANGLE_FAN, DefaultVertexFormat.POSITION_COLOR);
            // The fan needs its center vertex first; the 49 rim vertices that follow repeat angle
            // 0 at the end to close the circle.
            bb.addVertex((float) cx, (float) cy, 0).setColor(red, green, blue, alpha);
            for (int i = 0; i <= segs; i++) {
                double t = 2 * Math.PI * i / segs;
                bb.addVertex((float) (cx + Math.cos(t) * radius), (float) (cy + Math.sin(t) * radius), 0)
                        .setColor(red, green, blue, alpha);
            }
            BufferUploader.drawWithShader(bb.buildOrThrow());
        });
    }
}
