/*
 * Intercepts a key that two or more bound mappings share, and turns one physical hold into a
 * single chosen mapping. A press starts a hold. Releasing before TAP_MS taps the default mapping,
 * and holding for TAP_MS opens a RadialKeyScreen whose confirm, release or cancel callbacks decide
 * what fires. The hold lives in heldKey, candidates, defaultMapping, heldMapping, wheelScreen,
 * pressTime and canceled; beginPress sets these fields and clearState resets them. handleRelease,
 * suppressRawKeyEvent, onExternalKeyRelease and tick can each end the same hold, and the first one
 * to run nulls heldKey, so the others then find no match. enforceExclusive keeps every mapping on
 * the held key except heldMapping lifted.
 */
package com.hg.keyradial.client;

import com.hg.keyradial.mixin.KeyMappingAccessor;
import com.mojang.blaze3d.platform.InputConstants;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.Util;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.settings.KeyModifier;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.glfw.GLFW;

/**
 * 核心：拦截多功能按键的原版派发 → 点按缺省/长按弹环 → 释放后仅触发指定映射。
 * 全程用 setDown 编排；每 tick 以排他守卫兜底这些状态。
 */
public class KeyConflictHandler {
    /**
     * Created by KeyRadialClient.init; callers null-check it before use.
     */
    public static KeyConflictHandler INSTANCE;

    // 调试日志开关
    public static boolean DEBUG = false;
    /**
     * Resolved on the first logged message, then reused.
     */
    private static Path debugFile;

    /**
     * Appends one timestamped line to logs/keyradial-debug.log in the game directory, only when
     * DEBUG is true; a failed write is swallowed so it does not propagate into input handling.
     */
    public static void dbg(String s) {
        if (!DEBUG) return;
        try {
            if (debugFile == null) debugFile = FMLPaths.GAMEDIR.get().resolve("logs").resolve("keyradial-debug.log");
            Files.writeString(debugFile, System.currentTimeMillis() + " " + s + System.lineSeparator(),
                StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (Exception ignored) {}
    }

    /** 点按/长按分界：120ms 内松开=点按缺省，未松开满 120ms=长按弹环 */
    private static final long TAP_MS = 120L;

    private final Minecraft mc;
    private final KeyRadialConfig config;

    private InputConstants.Key heldKey;            // 当前处理中的多功能键
    /**
     * Mappings active on heldKey, in keyMappings order; empty when no hold is running.
     */
    private List<KeyMapping> candidates = List.of();
    /**
     * The mapping a tap fires, chosen by pickDefault when the hold begins.
     */
    private KeyMapping defaultMapping;
    private KeyMapping heldMapping;                // 当前已按下的映射（轮盘确认）
    private RadialKeyScreen wheelScreen;
    /**
     * Clock reading at beginPress; tick measures the hold length against it.
     */
    private long pressTime;
    private boolean canceled;                      // 本次按住已被取消
    /** 已吞掉 PRESS 的按键，其后续 RELEASE 也要吞一次 */
    private final Set<InputConstants.Key> rawSuppressed = new HashSet<>();

    public KeyConflictHandler(KeyRadialConfig config) {
        this.mc = Minecraft.getInstance();
        this.config = config;
    }

    /** 按键状态变化时调用。返回 true=取消原版。down 为本次事件 press/release。 */
    public boolean onKeySet(InputConstants.Key key, boolean down) {
        boolean r = down ? handlePress(key) : handleRelease(key);
        dbg("onKeySet " + key.getName() + " down=" + down + " -> " + (r ? "SUPPRESS" : "pass"));
        return r;
    }

    /** 按键点击时调用。返回 true=取消原版点击。 */
    public boolean onKeyClick(InputConstants.Key key) {
        boolean r = onKeyClick0(key);
        dbg("onKeyClick " + key.getName() + " -> " + (r ? "SUPPRESS" : "pass"));
        return r;
    }

    private boolean onKeyClick0(InputConstants.Key key) {
        // Any click while the wheel is open is swallowed, whatever the key; otherwise a click on
        // an intercepted key with two or more candidates starts a hold exactly as handlePress
        // does.
        if (key.equals(heldKey)) return true;
        if (wheelScreen != null) return true;
        if (heldKey == null && isInterceptedKey(key)) {
            List<KeyMapping> cand = computeCandidates(key);
            if (cand.size() >= 2) { beginPress(key, cand); return true; }
        }
        return false;
    }

    private boolean handlePress(InputConstants.Key key) {
        // While a hold is active, a different intercepted key falls through to the final return
        // false and reaches vanilla untouched.
        if (key.equals(heldKey)) return true;   // 持续按住时吞掉原版的重复 press
        if (heldKey == null && wheelScreen == null) {
            if (!isInterceptedKey(key)) return false;
            List<KeyMapping> cand = computeCandidates(key);
            dbg("handlePress " + key.getName() + " cand=" + cand.size() + " " + names(cand));
            // isInterceptedKey counts bindings per modifier, but computeCandidates keeps only
            // those that are active and matching now, so the count can drop below two; vanilla
            // then handles the key.
            if (cand.size() < 2) return false;
            beginPress(key, cand);
            return true;
        }
        return false;
    }

    private static String names(List<KeyMapping> l) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < l.size(); i++) { if (i > 0) sb.append(','); sb.append(l.get(i).getName()); }
        return sb.append(']').toString();
    }

    private boolean handleRelease(InputConstants.Key key) {
        dbg("handleRelease " + key.getName() + " heldKey=" + kname(heldKey) + " heldMapping=" + name(heldMapping) + " wheel=" + (wheelScreen != null));
        // Order matters: a canceled hold swallows the release and fires nothing, and an open wheel
        // resolves through releaseFromWheel. Otherwise an unconfirmed hold is a tap, and a hold
        // confirmed from the wheel lifts heldMapping.
        if (!key.equals(heldKey)) return false;
        if (canceled) { clearState(); return true; }
        if (wheelScreen != null) { releaseFromWheel(); return true; }

        if (heldMapping == null) {
            // 未到 120ms 即松开 → 点按触发 defaultMapping
            if (defaultMapping != null) { triggerPress(defaultMapping); triggerRelease(defaultMapping); }
        } else {
            triggerRelease(heldMapping);
        }
        clearState();
        return true;
    }

    private static String name(KeyMapping m) { return m == null ? "null" : m.getName(); }
    private static String kname(InputConstants.Key k) { return k == null ? "null" : k.getName(); }

    // ===== 公共 API（供轮盘回调 / 外部查询）=====

    private void beginPress(InputConstants.Key key, List<KeyMapping> cand) {
        this.heldKey = key;
        this.candidates = cand;
        // Must follow the heldKey assignment, because pickDefault reads heldKey to look up the
        // configured default.
        this.defaultMapping = pickDefault(cand);
        this.pressTime = Util.getMillis();
        this.heldMapping = null;
        this.wheelScreen = null;
        this.canceled = false;
        dbg("beginPress " + key.getName() + " default=" + name(defaultMapping));
    }

    /** 每 tick：长按满 TAP_MS 则弹出轮盘；并做底层排他同步 */
    public void tick() {
        // While the wheel is open, the timer and focus checks are skipped; only other mappings are
        // kept lifted.
        if (wheelScreen != null) {
            // 轮盘期间共享该键的映射可能被其它通路设了 true，清掉
            enforceExclusive(heldKey);
            return;
        }
        // heldMapping == null keeps a hold confirmed from the wheel from reopening it, and
        // canceled does the same for a canceled hold.
        if (heldKey != null && heldMapping == null && !canceled) {
            // Example: pressTime 1000 and a tick at 1080 gives 80 < 120, so nothing happens; a
            // tick at 1130 gives 130 >= 120 and opens the wheel, returning before this tick's
            // focus check.
            if (Util.getMillis() - pressTime >= TAP_MS) { openWheel(); return; }
        }
        // 底层排他守卫（每 tick 一次）
        enforceExclusive(heldKey);

        // 窗口失焦：抬起已按下的映射并清理本次按住
        if (heldKey != null && !mc.isWindowActive()) {
            // A hold ended by focus loss fires no default; only a confirmed mapping is lifted.
            dbg("tick release (窗口失焦) heldKey=" + kname(heldKey));
            if (heldMapping != null) { triggerRelease(heldMapping); }
            clearState();
        }
    }

    private void openWheel() {
        dbg("openWheel key=" + kname(heldKey) + " cand=" + candidates.size());
        // Repeats the begin conditions, because candidates are emptied by cancel and clearState.
        if (heldKey == null || candidates.size() < 2) return;
        wheelScreen = new RadialKeyScreen(heldKey, candidates, defaultMapping, this);
        mc.setScreen(wheelScreen);
    }

    public void confirmFromWheel(KeyMapping chosen) {
        dbg("confirmFromWheel chosen=" + name(chosen));
        if (heldKey == null) return;
        // The chosen mapping stays down as heldMapping until the key's release lifts it; with null
        // the hold stays unconfirmed.
        if (chosen != null) { triggerPress(chosen); heldMapping = chosen; }
        closeWheel();
    }

    /**
     * 轮盘打开期间松开多功能键：触发一次悬停项（无轮盘时为缺省项），
     * 然后关闭轮盘并复原状态。
     */
    public void releaseFromWheel() {
        dbg("releaseFromWheel hovered=" + (wheelScreen != null ? name(wheelScreen.getHoveredMapping()) : "?"));
        if (heldKey == null) return;
        // With no wheel reference the default is used, and press plus release in one call make a
        // single tap.
        KeyMapping chosen = wheelScreen != null ? wheelScreen.getHoveredMapping() : defaultMapping;
        if (chosen != null) {
            triggerPress(chosen);
            triggerRelease(chosen);
        }
        // closeWheel runs before clearState so its enforceExclusive still sees heldKey.
        closeWheel();
        clearState();
    }

    /** 取消：不触发任何映射，标记本次按住为已取消。 */
    public void cancelFromWheel() {
        dbg("cancelFromWheel");
        // heldKey is kept so the coming release still matches and is swallowed without firing;
        // canceled also stops tick from reopening the wheel.
        if (heldMapping != null) { triggerRelease(heldMapping); heldMapping = null; } // 安全网：可能残留 isDown，补抬起
        closeWheel();
        canceled = true;
        candidates = List.of();
        defaultMapping = null;
        pressTime = 0L;
    }

    // ===== 事件接线 =====

    /**
     * 处理原始键盘事件。返回 true=取消原版派发。
     * PRESS / REPEAT：当前多功能键被吞并记录；
     * RELEASE：若为当前多功能键且轮盘未打开则终结本次按住并吞掉，否则仅吞掉已记录过的键。
     */
    public boolean suppressRawKeyEvent(InputConstants.Key key, int action) {
        boolean r = suppressRawKeyEvent0(key, action);
        dbg("rawKeyEvent " + (key == null ? "null" : key.getName()) + " action=" + action + " -> " + (r ? "SUPPRESS" : "pass"));
        return r;
    }

    private boolean suppressRawKeyEvent0(InputConstants.Key key, int action) {
        // PRESS and REPEAT of the held key are swallowed and recorded; every other key passes.
        if (key == null) return false;

        if (action != GLFW.GLFW_RELEASE) {   // PRESS / REPEAT
            if (key.equals(heldKey)) {
                // 多功能键按下：吞掉，并记录以便后续吞掉对应的 RELEASE
                rawSuppressed.add(key);
                return true;
            }
            return false;
        }

        // ACTION_RELEASE：先清掉待吞标记；当前多功能键且轮盘未打开时终结本次按住
        boolean wasSuppressed = rawSuppressed.remove(key);
        // When the wheel is open the release is left to the wheel's handling.
        if (key.equals(heldKey) && wheelScreen == null) {
            dbg("raw release finalize " + key.getName());
            // As in onExternalKeyRelease: an unconfirmed, uncanceled hold is a tap of the default mapping.
            if (heldMapping != null) triggerRelease(heldMapping);
            else if (!canceled && defaultMapping != null) { triggerPress(defaultMapping); triggerRelease(defaultMapping); }
            clearState();
            return true;
        }
        // Keeps press and release balanced: a release whose press reached vanilla also reaches
        // vanilla.
        return wasSuppressed;
    }

    /**
     * 收到外部松开事件时终结本次按住：未确认且未取消则点按缺省映射，
     * 否则抬起已按下的映射。
     */
    public void onExternalKeyRelease(InputConstants.Key key) {
        if (wheelScreen != null) return;   // 轮盘期间由轮盘处理
        if (key != null && key.equals(heldKey)) {
            dbg("onExternalKeyRelease finalize " + key.getName());
            // Same outcomes as the raw release path: a canceled hold fires nothing, a confirmed
            // mapping is lifted, and otherwise the default is tapped.
            if (canceled || heldMapping != null) {
                if (heldMapping != null) triggerRelease(heldMapping);
            } else if (defaultMapping != null) {
                triggerPress(defaultMapping); triggerRelease(defaultMapping);   // 点按补发替身键
            }
            clearState();
        }
    }

    /** 轮盘屏关闭时回调 */
    public void onWheelClosed(RadialKeyScreen screen) {
        // Identity check, so a late close of an older wheel does not clear a newer one's
        // reference.
        if (wheelScreen == screen) wheelScreen = null;
    }

    public RadialKeyScreen getWheelScreen() { return wheelScreen; }

    private void closeWheel() {
        // The field is nulled first, so an onWheelClosed call during setScreen(null) finds no
        // match; if another screen has replaced the wheel, that screen is left open.
        RadialKeyScreen s = wheelScreen;
        wheelScreen = null;
        if (s != null && mc.screen == s) {
            mc.setScreen(null);
            enforceExclusive(heldKey);
        }
    }

    /**
     * 排他守卫：共享 heldKey 的映射中只有 heldMapping 保持按下，其它强制 setDown(false)。
     */
    private void enforceExclusive(InputConstants.Key key) {
        if (key == null) return;
        for (KeyMapping m : mc.options.keyMappings) {
            if (m == null || m.isUnbound()) continue;
            if (!m.getKey().equals(key)) continue;
            // 目标：tap/轮盘期间仅 heldMapping 为 true；其它在该键上的映射一律 false
            boolean want = (heldMapping != null && m == heldMapping);
            if (m.isDown() != want) {
                m.setDown(want);
                dbg("enforceExclusive " + m.getName() + " isDown=" + want);
            }
        }
    }

    /**
     * 物理键状态同步后调用：有按住中的多功能键时重新执行排他守卫。
     */
    public void onPhysicalSync() {
        if (heldKey == null) return;
        dbg("onPhysicalSync heldKey=" + kname(heldKey) + " heldMapping=" + name(heldMapping));
        enforceExclusive(heldKey);
    }

    // ===== 内部状态机辅助 =====

    private void clearState() {
        dbg("clearState (heldKey was " + kname(heldKey) + ")");
        // 确保所有共享该键的映射都被释放
        if (heldKey != null) {
            // heldMapping is nulled before the guard so that every mapping on the key, including
            // one confirmed from the wheel, is lifted.
            heldMapping = null;
            enforceExclusive(heldKey);
        }
        heldKey = null;
        heldMapping = null;
        candidates = List.of();
        defaultMapping = null;
        pressTime = 0L;
        canceled = false;
    }

    /** “模拟按下”=递增替身键 click 计数，并置 isDown=true。 */
    private void triggerPress(KeyMapping mapping) {
        if (mapping == null) return;
        KeyMappingAccessor acc = (KeyMappingAccessor) mapping;
        // consumeClick reads this count, so the mapping registers one click; setDown covers code
        // that polls isDown.
        acc.keyradial$setClickCount(acc.keyradial$getClickCount() + 1);
        mapping.setDown(true);
        dbg("triggerPress " + mapping.getName() + " (isDown=true, click++)");
        // The press that KeyRadialClient.onKeyInput receives from this post is ignored there,
        // because only releases are forwarded.
        postSyntheticKeyEvent();
    }

    /**
     * MIN_VALUE marks "not computed yet"; after the first call the result is reused.
     */
    private int neutralKeyCode = Integer.MIN_VALUE;

    /**
     * 取一个未被 KEYSYM 映射占用的键码，仅用于合成事件。
     * 从 348 向下扫描空闲键码；全部占用时取 349。结果会缓存。
     */
    private int neutralKeyCode() {
        if (neutralKeyCode != Integer.MIN_VALUE) return neutralKeyCode;
        Set<Integer> used = new HashSet<>();
        for (KeyMapping m : mc.options.keyMappings) {
            // Only keyboard KEYSYM bindings mark codes as used; mouse and scancode bindings are
            // ignored.
            if (m.getKey().getType() == InputConstants.Type.KEYSYM) used.add(m.getKey().getValue());
        }
        // Fallback one past GLFW_KEY_LAST, used only when every code from 1 to GLFW_KEY_LAST is
        // bound.
        int candidate = GLFW.GLFW_KEY_LAST + 1;
        for (int c = GLFW.GLFW_KEY_LAST; c >= 1; c--) {
            if (!used.contains(c)) { candidate = c; break; }
        }
        neutralKeyCode = candidate;
        return candidate;
    }

    /**
     * 在事件总线上发布一个使用中性键码的合成 InputEvent.Key(PRESS)。
     * 发布失败时只记调试日志。
     */
    private void postSyntheticKeyEvent() {
        try {
            // 用中性 keycode（≠ 被观察键）
            NeoForge.EVENT_BUS
                .post(new InputEvent.Key(neutralKeyCode(), 0, GLFW.GLFW_PRESS, 0));
            dbg("postSyntheticKeyEvent key=" + neutralKeyCode());
        } catch (Exception e) { dbg("postSyntheticKeyEvent failed: " + e); }
    }

    private void triggerRelease(KeyMapping mapping) {
        if (mapping != null) { mapping.setDown(false); dbg("triggerRelease " + mapping.getName() + " (isDown=false)"); }
    }

    private KeyMapping pickDefault(List<KeyMapping> cand) {
        // If the configured binding is not among the candidates, the first candidate in
        // keyMappings order wins; callers always pass at least two.
        String configured = config.getDefaultKey(heldKey.getName());
        if (configured != null) {
            for (KeyMapping m : cand) {
                if (m.getName().equals(configured)) return m;
            }
        }
        return cand.get(0);
    }

    private List<KeyMapping> computeCandidates(InputConstants.Key key) {
        List<KeyMapping> out = new ArrayList<>();
        for (KeyMapping m : mc.options.keyMappings) {
            if (m.isUnbound()) continue;
            // isActiveAndMatches 已含 keyModifier 匹配
            if (m.isActiveAndMatches(key)) out.add(m);
        }
        return out;
    }

    public boolean isInterceptedKey(InputConstants.Key key) {
        if (key == null || key.equals(InputConstants.UNKNOWN)) return false;
        // Counts bindings on this exact key per modifier. Example: two plain G bindings count 2
        // and are intercepted if G is enabled, while G and Ctrl+G count 1 each and are never
        // intercepted.
        Map<KeyModifier, Integer> counts = new EnumMap<>(KeyModifier.class);
        for (KeyMapping m : mc.options.keyMappings) {
            if (m.isUnbound()) continue;
            if (m.getKey().equals(key)) counts.merge(m.getKeyModifier(), 1, Integer::sum);
        }
        for (int c : counts.values()) if (c >= 2) return config.isEnabled(key.getName());
        return false;
    }
}
