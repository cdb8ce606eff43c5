/*
 * Drives held keys through the test game and checks which mappings go down, fire and lift, what
 * reaches the event bus and what the wheel screen shows. A quick press and release of an enabled
 * conflicting key fires one action. A hold of 200 ms opens the wheel, and the pointer's angle and
 * distance from the centre at release or click pick the action. Each test begins at Game.reset, so
 * R is switched on, no default is set and no key is held.
 */
package com.hg.keyradial;

import static com.hg.keyradial.Game.isDown;
import static com.hg.keyradial.Game.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hg.keyradial.client.KeyConflictHandler;
import com.hg.keyradial.client.KeyRadialConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Taps, holds and the wheel on R (drop, swapOffhand, togglePerspective; Shift+chat). The wheel is centred at 240,135
 * with radii 37.8 and 90: drop from 12 to 4 o'clock, swapOffhand from 4 to 8, togglePerspective from 8 to 12.
 */
class KeyInterceptTest {
    /**
     * Only presses R; each test adds the wait and release it needs.
     */
    private static final String HOLD_R = "press key.keyboard.r";

    @BeforeEach
    void setUp() throws Exception {
        Game.reset();
    }

    @Test
    void tapFiresOnlyTheDefaultAndSwallowsTheRawKey() throws Exception {
        // The three R mappings never go down together: only the default, drop, goes down, up and
        // fires.
        assertEquals("  down key.drop\n  up key.drop\n  fired key.drop\n", run(HOLD_R, "release key.keyboard.r"));
        // 82 is R's key code, so the absence of any event with it means the raw key never reached
        // the bus.
        assertFalse(Game.KEY_EVENTS.stream().anyMatch(e -> e.startsWith("82:")));
    }

    @Test
    void releaseBeforeTapTimeIsStillATap() throws Exception {
        // 60 ms is too short for the wheel to open.
        String out = run(HOLD_R, "wait 60", "release key.keyboard.r");
        assertFalse(out.contains("RadialKeyScreen"));
        assertTrue(out.endsWith("fired key.drop\n"));
        // with a screen opened meanwhile, the raw release ends the hold, still as a tap
        assertTrue(run(HOLD_R, "options", "release key.keyboard.r").endsWith("fired key.drop\n"));
    }

    @Test
    void holdOpensTheWheel() throws Exception {
        String out = run(HOLD_R, "wait 200", "print");
        assertTrue(out.contains("screen: RadialKeyScreen"));
        for (String text : List.of("241,99   #FFFFFFFF Drop Selected Item", "174,195  #FFFFFFFF Swap Item With Offhand",
                "131,99   #FFFFFFFF Toggle Perspective", "219,119  #FF000000 Default", "207,131  #FF000000 Drop Select",
                "Key: R  (3 actions)", "Point and release to use")) {
            assertTrue(out.contains(text), text);
        }
    }

    @Test
    void releaseOverASectorFiresItOnce() throws Exception {
        // 240,200 is 65 below the centre, inside the ring at 6 o'clock, in the swapOffhand sector.
        String out = run(HOLD_R, "wait 200", "move 240 200", "release key.keyboard.r");
        assertTrue(out.endsWith("  down key.swapOffhand\n  up key.swapOffhand\n  fired key.swapOffhand\n  screen: none\n"), out);
    }

    @Test
    void wheelHitAreas() throws Exception {
        // Just left of 12 o'clock is the last sector; the inner edge is the centre; past the ring is nothing.
        assertTrue(run(HOLD_R, "wait 200", "move 239 60", "release key.keyboard.r").contains("fired key.togglePerspective"));
        // 240,172 is 37 below the centre, under the inner radius 37.8, so the default, drop,
        // fires.
        assertTrue(run(HOLD_R, "wait 200", "move 240 172", "release key.keyboard.r").contains("fired key.drop"));
        // 240,226 is 91 below, past the outer radius 90.
        String out = run(HOLD_R, "wait 200", "move 240 226", "release key.keyboard.r");
        assertFalse(out.contains("fired"));
        assertTrue(out.endsWith("screen: none\n"));
    }

    @Test
    void clickConfirmsAndHoldsTheActionUntilTheKeyIsReleased() throws Exception {
        String out = run(HOLD_R, "wait 200", "click 240 200", "wait 100");
        // Splitting on the word counts its uses: exactly one fire, from the click, with none added
        // during the wait.
        assertEquals(1, out.split("fired").length - 1);
        assertTrue(out.contains("fired key.swapOffhand"));
        // the wheel closing resynced R's mappings with the held key; only the chosen one stays down
        assertTrue(isDown("key.swapOffhand"));
        assertFalse(isDown("key.drop") || isDown("key.togglePerspective"));
        // Opening options and escaping back runs setAll again, which would put every R mapping
        // down while R is held.
        run("options", "press key.keyboard.escape", "release key.keyboard.escape");   // another resync
        assertFalse(isDown("key.drop") || isDown("key.togglePerspective"));
        // Releasing R lifts the held action without firing anything.
        assertEquals("  up key.swapOffhand\n", run("release key.keyboard.r"));
    }

    @Test
    void escCancelsAndTheLaterReleaseIsSwallowed() throws Exception {
        String out = run(HOLD_R, "wait 200", "move 240 200", "press key.keyboard.escape", "release key.keyboard.escape",
                "wait 200", "release key.keyboard.r");
        assertFalse(out.contains("fired"));
        assertFalse(isDown("key.drop") || isDown("key.swapOffhand") || isDown("key.togglePerspective"));
        // 82:0 would be R's release reaching the bus.
        assertFalse(Game.KEY_EVENTS.contains("82:0"));
    }

    @Test
    void mouseButtonWorksAsTheHeldKey() throws Exception {
        KeyRadialConfig.get().setEnabled("key.mouse.middle", true);
        // 150,135 is 90 left of the centre, on the outer radius, and still hits the second of the
        // middle button's two actions.
        String out = run("press key.mouse.middle", "wait 200", "move 150 135", "release key.mouse.middle");
        // Switched off before the asserts, so a failure does not leave it on for later tests;
        // reset does not touch the middle button.
        KeyRadialConfig.get().setEnabled("key.mouse.middle", false);
        assertTrue(out.contains("screen: RadialKeyScreen"));
        assertTrue(out.endsWith("fired key.advancements\n  screen: none\n"));
    }

    @Test
    void focusLossReleasesTheHeldActionAndClearsTheHold() throws Exception {
        run(HOLD_R, "wait 200", "click 240 200");
        // Focus loss lifts the action that the click held.
        assertTrue(run("focus off", "wait 100", "focus on").contains("up key.swapOffhand"));
        // The hold is gone, so the later release fires nothing.
        assertFalse(run("release key.keyboard.r").contains("fired"));
    }

    @Test
    void keysNotEnabledOrNotInConflictBehaveAsWithoutTheMod() throws Exception {
        KeyRadialConfig.get().setEnabled("key.keyboard.r", false);
        KeyRadialConfig.get().setEnabled("key.keyboard.g", true);
        String out = run(HOLD_R, "wait 200", "release key.keyboard.r");
        // Without the mod's hold, plain KeyMapping dispatch puts all three R mappings down, clicks
        // each and lifts them.
        assertEquals("  down key.drop\n  down key.swapOffhand\n  down key.togglePerspective\n"
                + "  fired key.drop\n  fired key.swapOffhand\n  fired key.togglePerspective\n"
                + "  up key.drop\n  up key.swapOffhand\n  up key.togglePerspective\n", out);
        // G and Shift+G: one action under each modifier, no conflict, though Shift+G reaches both
        out = run("press key.keyboard.left.shift", "press key.keyboard.g", "release key.keyboard.g");
        assertEquals("  down key.playerlist\n  down key.screenshot\n  fired key.playerlist\n  fired key.screenshot\n"
                + "  up key.playerlist\n  up key.screenshot\n", out);
        // Action 1 is a press and 0 a release: R at 82, left Shift at 340 and G at 71 all reach
        // the bus raw; Shift stays held until the next reset.
        assertEquals(List.of("82:1", "82:0", "340:1", "71:1", "71:0"), Game.KEY_EVENTS);
    }

    @Test
    void eachFiredActionPostsASyntheticKeyEventOnAFreeKeyCode() throws Exception {
        run(HOLD_R, "release key.keyboard.r");
        // One press on code 348 reaches the bus, and nothing for R.
        assertEquals(List.of("348:1"), Game.KEY_EVENTS);
    }

    @Test
    void debugLogRecordsTheStepsAndScreens() throws Exception {
        Path log = Game.DIR.resolve("logs/keyradial-debug.log");
        Files.deleteIfExists(log);
        KeyConflictHandler.DEBUG = true;
        try {
            run(HOLD_R, "wait 200", "release key.keyboard.r");
        } finally {
            // Reset in finally, since DEBUG is static and would keep logging in later tests.
            KeyConflictHandler.DEBUG = false;
        }
        String text = Files.readString(log);
        assertTrue(text.contains("beginPress key.keyboard.r default=key.drop"));
        assertTrue(text.contains("screen -> com.hg.keyradial.client.RadialKeyScreen"));
        assertTrue(text.contains("releaseFromWheel"));
    }

    @Test
    void aConfiguredDefaultNoLongerOnTheKeyFallsBackToTheFirstAction() throws Exception {
        // key.jump is bound to Space, not R.
        KeyRadialConfig.get().setDefaultKey("key.keyboard.r", "key.jump");
        assertTrue(run(HOLD_R, "release key.keyboard.r").endsWith("fired key.drop\n"));
    }

    @Test
    void aLateCloseOfAnOlderWheelLeavesTheCurrentOne() throws Exception {
        run(HOLD_R, "wait 200");
        Screen older = Minecraft.getInstance().screen;
        run("press key.keyboard.escape", "release key.keyboard.escape", "release key.keyboard.r", HOLD_R, "wait 200");
        // The old wheel learns of its removal only now, after the new hold has opened its own
        // wheel.
        older.removed();
        // The current wheel still works and closes on release.
        assertTrue(run("move 240 200", "release key.keyboard.r").contains("fired key.swapOffhand"));
        assertNull(Minecraft.getInstance().screen);
    }
}
