/*
 * Opens the Key Conflicts screen through the test game's typed commands, clicks it as a player
 * would, and checks the printed texts, the saved file and KeyRadialConfig.load. Each test starts
 * from Game.reset, with R switched on and no default. open goes through the options screen,
 * applies the clicks and returns one printout, which column cuts down to the texts drawn at one x.
 */
package com.hg.keyradial;

import static com.hg.keyradial.Game.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hg.keyradial.client.KeyConflictHandler;
import com.hg.keyradial.client.KeyRadialConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Start, the options button and the config screen, clicked as a player does (rows at y 70 + 24 i). */
class ConfigScreenTest {
    /**
     * Written after a toggle, a default or a reset; tests read it to see what was saved.
     */
    private static final Path CONFIG = Game.DIR.resolve("config/keyradial.json");

    @BeforeEach
    void setUp() throws Exception {
        Game.reset();
    }

    private static String open(String... clicks) throws Exception {
        // 295,121 is the Key Conflicts button, drawn at 256,117 beside Controls.
        run("options", "click 295 121");
        run(clicks);
        return run("print");
    }

    /** The texts printed at one x: 28 the keys, 258 the actions of the selected key. */
    private static List<String> column(String printed, int x) {
        List<String> texts = new ArrayList<>();
        // (?m) makes ^ and $ work per line, and the spaces must run right up to the x, so 28 never
        // matches 128.
        Matcher m = Pattern.compile("(?m)^ +" + x + ",\\d+ +#\\w+ (.+)$").matcher(printed);
        while (m.find()) texts.add(m.group(1));
        return texts;
    }

    @Test
    void startCreatesTheHandlerAndListensOnTheBus() throws Exception {
        assertNotNull(KeyConflictHandler.INSTANCE);
        assertTrue(run("options", "print").contains("Key Conflicts"));
    }

    @Test
    void optionsButtonSitsBesideControlsAndOpensTheScreenThatDoneLeaves() throws Exception {
        String out = run("options", "print", "click 295 121");
        assertTrue(out.contains("256,117  #FFFFFFFF Key Conflicts"));
        assertTrue(out.contains("screen: ConflictConfigScreen"));
        assertTrue(run("click 380 250").contains("screen: OptionsScreen"));
    }

    @Test
    void listsOnlyKeysInConflictAndTheActionsOfTheSelectedOne() throws Exception {
        String out = open("click 50 94");
        // G holds one plain and one Shift action: no conflict. Space is the seventh row, below the view.
        assertEquals(List.of("K (2)", "R (4)", "V (2)", "X (2)", "Z (7)", "Middle Button (2)"), column(out, 28));
        // The count includes Space, which sits below the six visible rows.
        assertTrue(out.contains("Shared Keys (7)"));
        assertTrue(out.contains("Drop Selected I"));
        // Names are cut to 13 characters, and a Shift binding gets a Shift+ prefix.
        assertEquals(List.of("Drop Selected", "Swap Item Wit", "Shift+Open Ch", "Toggle Perspe"), column(out, 258));
        // The default marker sits 5 above its row: 65 for the first row at 70, 89 for the second.
        assertTrue(out.contains("360,65   #FFFFB300 Default"));
    }

    @Test
    void toggleSwitchesAKeyAndSavesIt() throws Exception {
        // 190,70 is the switch of the first row, K; opening again toggles it back off.
        String out = open("click 190 70");
        assertTrue(out.contains("179,64   #FF55FF55 Use:On"));
        assertTrue(Files.readString(CONFIG).contains("key.keyboard.k"));
        assertTrue(open("click 190 70").contains("176,64   #FFFF5555 Use:Off"));
    }

    @Test
    void clickedActionBecomesTheDefaultSavedAndTapped() throws Exception {
        String out = open("click 50 94", "click 300 94");
        assertTrue(out.contains("360,89   #FFFFB300 Default"));
        assertTrue(Files.readString(CONFIG).contains("\"key.keyboard.r\": \"key.swapOffhand\""));
        // After Escape, a tap on R fires the saved default, not the first action.
        out = run("press key.keyboard.escape", "release key.keyboard.escape", "press key.keyboard.r", "release key.keyboard.r");
        assertTrue(out.endsWith("fired key.swapOffhand\n"));
    }

    @Test
    void sortCyclesOrdersAndKeepsTheSelectedKey() throws Exception {
        // y 190 is row 5, Middle Button; 100,250 cycles the sort, and that key's actions stay
        // shown though its row is now out of view.
        String out = open("click 50 190", "click 100 250");
        assertTrue(out.contains("Sort: Conflicts"));
        assertEquals(List.of("Z (7)", "R (4)", "Space (2)", "K (2)", "V (2)", "X (2)"), column(out, 28));
        assertEquals(List.of("Pick Block", "Advancements"), column(out, 258));
        out = run("click 100 250", "print");
        // The second order puts Space first; a third click returns to the first, with K on top.
        assertEquals(List.of("Space (2)", "K (2)", "R (4)", "V (2)", "X (2)", "Z (7)"), column(out, 28));
        assertEquals("K (2)", column(run("click 100 250", "print"), 28).get(0));
    }

    @Test
    void filterShowsOnlyEnabledKeysAndDropsOneSwitchedOff() throws Exception {
        String out = open("click 100 226");
        // Only R is switched on, so one row stays and the header reads 1 of 7.
        assertEquals(List.of("R (4)"), column(out, 28));
        assertTrue(out.contains("Shared Keys (1/7)"));
        // R is now the first row, so 190,70 switches it off, the list empties and the selection
        // goes with it.
        out = run("click 190 70", "print");
        assertTrue(out.contains("No key is shared"));
        assertTrue(out.contains("Select a key on the left"));
        assertTrue(run("click 100 226", "print").contains("Show: All"));
    }

    @Test
    void resetClearsAllDefaults() throws Exception {
        // R's default is chosen at 300,94, then 240,250 resets all defaults.
        open("click 50 94", "click 300 94", "click 240 250");
        assertNull(KeyRadialConfig.get().getDefaultKey("key.keyboard.r"));
        assertFalse(Files.readString(CONFIG).contains("swapOffhand"));
    }

    @Test
    void mouseWheelScrollsEitherList() throws Exception {
        String out = open("move 100 150", "scroll -1");
        assertEquals("R (4)", column(out, 28).get(0));
        // With one row scrolled, y 142 is row 3, Z; its seven hotbar actions scroll the same way
        // at x 300.
        out = run("click 50 142", "move 300 150", "scroll -1", "print");
        assertEquals("Hotbar Slot 2", column(out, 258).get(0));
        assertEquals("K (2)", column(run("move 100 150", "scroll 1", "print"), 28).get(0));
    }

    @Test
    void configIsReadFromItsFileAndAMissingEmptyOrBrokenOneGivesEmptyDefaults() throws Exception {
        Files.writeString(CONFIG, "{\"defaults\":{\"key.keyboard.r\":\"key.chat\"},\"enabled\":[\"key.keyboard.v\"]}");
        KeyRadialConfig read = KeyRadialConfig.load();
        assertEquals("key.chat", read.getDefaultKey("key.keyboard.r"));
        assertTrue(read.isEnabled("key.keyboard.v"));
        // null stands for a deleted file, followed by an empty file and truncated JSON.
        for (String bad : new String[] {null, "", "{\"defaults\": [1"}) {
            if (bad == null) Files.delete(CONFIG); else Files.writeString(CONFIG, bad);
            read = KeyRadialConfig.load();
            assertNull(read.getDefaultKey("key.keyboard.r"));
            assertFalse(read.isEnabled("key.keyboard.v"));
        }
    }
}
