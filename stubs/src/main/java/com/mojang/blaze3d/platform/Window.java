// Stand-in of the host (Minecraft 1.21.1): a window with no native handle, 960x540 px at GUI scale 2.
package com.mojang.blaze3d.platform;

public class Window {
    public long getWindow() { return 0L; }
    public double getGuiScale() { return 2.0; }
    public int getGuiScaledWidth() { return 480; }
    public int getGuiScaledHeight() { return 270; }
}
