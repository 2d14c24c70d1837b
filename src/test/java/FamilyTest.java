import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * J15 and J16 in the full game, begun behind the licence check (Emulator.toMainMenuLicensed): "My
 * Family" opens name entry (42), whose select goes on to the looks editor (44), whose select goes
 * back to the main menu; each keeps what the player made in the saved game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FamilyTest {
    @BeforeClass
    public static void startFullGame() throws Exception {
        Emulator.startServers();
        Emulator.start(Emulator.JAD);
        assertEquals("main menu", 22, Emulator.toMainMenuLicensed());
    }

    @Test
    public void a_nameEntryTakesTheLettersTypedAndKeepsTheName() throws Exception {
        Emulator.choose("My Family");
        assertEquals("name entry", 42, Emulator.waitForState(42, 3000));
        // The expected name is kept by char arithmetic: up adds one to letter 0, and after right,
        // down takes one from letter 1.
        char[] name = letters();
        Emulator.press(-1); // up: the next letter
        name[0]++;
        assertEquals(new String(name), new String(letters()));
        Emulator.press(-4);
        assertEquals("right moves the cursor", 1, GamePlay.num("letterIndex"));
        Emulator.press(-2); // down: the letter before
        name[1]--;
        assertEquals(new String(name), new String(letters()));
        // From letter 1, the first left goes to letter 0 and the second wraps to the last letter.
        Emulator.press(-3);
        Emulator.press(-3);
        assertEquals("left from the first letter wraps", name.length - 1, GamePlay.num("letterIndex"));
        Emulator.press(-5);
        assertEquals("looks editor", 44, Emulator.waitForState(44, 3000));
        // trim drops the row's leading and trailing blanks, so the comparison uses the name
        // without padding.
        String typed = new String(name).trim();
        assertEquals("the family's name", typed, Emulator.field("ownFamilyName"));
        // After the name is emptied in memory, only loadSaveGame can bring it back, which shows
        // the name was stored.
        Emulator.set("ownFamilyName", "");
        Emulator.call("loadSaveGame");
        assertEquals("the saved name", typed, Emulator.field("ownFamilyName"));
    }

    @Test
    public void b_looksEditorChangesTheFocusedCardAndSavesTheCards() throws Exception {
        assertEquals("looks editor", 44, Emulator.state());
        assertEquals(0, GamePlay.num("selection"));
        // Up moves toward the front of the listed order: 0 goes to 1, and two downs go 1, 0, 2.
        Emulator.press(-1); // up the focus order -4, -3, -2, -1, 1, 0, 2
        assertEquals(1, GamePlay.num("selection"));
        Emulator.press(-2);
        Emulator.press(-2);
        assertEquals(2, GamePlay.num("selection"));
        int column = GamePlay.num("cards.2.column");
        Emulator.press(-4);
        assertNotEquals("right changes the focused card", column, GamePlay.num("cards.2.column"));
        Emulator.press(-3);
        assertEquals("left changes it back", column, GamePlay.num("cards.2.column"));
        Emulator.press(-4);
        // Column and row alternate: i = 0 is cards.0.column, i = 1 is cards.0.row and i = 4 is
        // cards.2.column; looks[i / 2][i % 2] uses the same layout.
        int[] picked = new int[6];
        for (int i = 0; i < picked.length; i++) {
            picked[i] = GamePlay.num("cards." + i / 2 + (i % 2 == 0 ? ".column" : ".row"));
        }
        Emulator.press(-5);
        assertEquals("main menu", 22, Emulator.waitForState(22, 3000));
        // grid[0] holds the player's cards; zeroing them before loadSaveGame means any value that
        // matches came from the save.
        byte[][] looks = ((byte[][][]) Emulator.field("grid"))[0];
        for (byte[] card : looks) {
            java.util.Arrays.fill(card, (byte) 0);
        }
        Emulator.call("loadSaveGame");
        for (int i = 0; i < picked.length; i++) {
            assertEquals("saved card " + i / 2, picked[i], looks[i / 2][i % 2]);
        }
    }

    @Test
    public void c_looksEditorStartsFromDefaultsAndKeepsTheLastFace() throws Exception {
        Emulator.choose("My Family");
        assertEquals("name entry", 42, Emulator.waitForState(42, 3000));
        // Zeroing the cards before select makes every saved column equal, the case in which the
        // editor should start from firstFrames.
        for (byte[] card : ((byte[][][]) Emulator.field("grid"))[0]) {
            java.util.Arrays.fill(card, (byte) 0);
        }
        Emulator.press(-5);
        assertEquals("looks editor", 44, Emulator.waitForState(44, 3000));
        assertEquals("equal saved columns give the default picks",
                ((byte[]) Emulator.field("firstFrames"))[0], GamePlay.num("cards.0.column"));
        // Four steps up the focus order from 0 go 1, -1, -2, -3.
        for (int i = 0; i < 4; i++) {
            Emulator.press(-1); // up to the face widget
        }
        Emulator.press(-3); // left from face 0 wraps to the last face
        assertEquals(3, GamePlay.num("faceIndex"));
        Emulator.press(-5);
        assertEquals("main menu", 22, Emulator.waitForState(22, 3000));
        // Reopening the editor through name entry shows that face 3 was saved, not just left on
        // screen.
        toLooksEditor();
        assertEquals("the saved face", 3, GamePlay.num("faceIndex"));
    }

    static void toLooksEditor() throws Exception {
        Emulator.choose("My Family");
        assertEquals("name entry", 42, Emulator.waitForState(42, 3000));
        Emulator.press(-5);
        assertEquals("looks editor", 44, Emulator.waitForState(44, 3000));
    }

    /** The letters of the name row, as name entry shows them. */
    static char[] letters() throws Exception {
        // One cell per letter; each symbol comes back as a boxed Character and is unboxed into the
        // array.
        char[] name = new char[GamePlay.num("letterCount")];
        for (int i = 0; i < name.length; i++) {
            name[i] = (Character) GamePlay.get("columnCells." + i + ".symbol");
        }
        return name;
    }
}
