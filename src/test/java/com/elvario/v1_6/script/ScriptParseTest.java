/*
 * Parses script text into a TypedStruct and reads each value type back through the typed getters,
 * including nested structs and &references. A second test checks defaults for missing keys and
 * that a bad value does not stop the lines after it.
 */
package com.elvario.v1_6.script;

import static org.junit.Assert.*;

import com.elvario.v1_6.event.DataEvent;
import org.junit.Test;

public class ScriptParseTest
  {
    /**
     * Array items may be separated by commas, spaces or both: "10, 20 30" reads as {10, 20, 30}. A
     * quoted string keeps its spaces and commas. &count is 0x1F, so it reads as 31. &panel.rect.y
     * follows the path through the nested structs to 7.
     */
    private static final String TEXT =
        "Int count = 0x1F;\n"
      + "Num speed = 1.5;\n"
      + "String title = \"Word Game, level 1\";\n"
      + "Boolean doFade = TRUE;\n"
      + "Int[] xyLocs = 10, 20 30;\n"
      + "Num[] weights = 0.5 1 2.5;\n"
      + "String[] images = \"a b.gif\", c.gif;\n"
      + "Event onDone = 5;\n"
      + "Struct panel = {\n"
      + "  Struct rect = { Int x = 5; Int y = 7; };\n"
      + "  Int border = &count;\n"
      + "  Int[] mixed = 1, &panel.rect.y;\n"
      + "};\n";

    /** A script as ZipResourceLoader builds it from an .ini entry, read back through each type. */
    @Test
    public void readsEveryValueType()
    {
      TypedStruct s = new TypedStruct("t.ini", TEXT, "test.jar");
      assertEquals(31, s.requireInt("count"));
      assertEquals(1.5, s.requireDouble("speed"), 0);
      assertEquals("Word Game, level 1", s.requireString("title"));
      assertTrue(s.requireBoolean("doFade"));
      assertArrayEquals(new int[] {10, 20, 30}, (int[]) s.requireValue("xyLocs"));
      assertArrayEquals(new double[] {0.5, 1, 2.5}, (double[]) s.requireValue("weights"), 0);
      assertArrayEquals(new String[] {"a b.gif", "c.gif"}, (String[]) s.requireValue("images"));
      // An Event value reads back as a DataEvent whose action is the number given.
      assertEquals(5, ((DataEvent) s.requireValue("onDone")).getAction());
      StructValue panel = s.requireStruct("panel");
      assertEquals(7, panel.requireStruct("rect").requireInt("y"));
      assertEquals(31, panel.requireInt("border"));
      assertArrayEquals(new int[] {1, 7}, (int[]) panel.requireValue("mixed"));
    }

    /** Missing keys give the caller's default; a bad value is dropped without losing what follows. */
    @Test
    public void missingKeyAndBadValue()
    {
      // "08" is not taken as an Int, so bad reads back as 0, while good on the next line still
      // reads 3.
      TypedStruct s = new TypedStruct("t.ini", "Int bad = 08;\nInt good = 3;\n", "test.jar");
      // Missing keys return the default passed in, 9 or null, and containsKey reports them absent.
      assertEquals(9, s.getInt("absent", 9));
      assertNull(s.getStruct("absent", null));
      assertFalse(s.containsKey("absent"));
      assertEquals(0, s.requireInt("bad"));
      assertEquals(3, s.requireInt("good"));
    }
  }
