package data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** ParamMap.node / ChatCursor.at: the JSON paths the engines read their answers by. */
public class ParamMapNodeTest {

    @Test
    public void pathsMixKeysAndIndexesAndReadMissingAsEmpty() {
        ChatCursor inner = new ChatCursor();
        inner.add("a");
        inner.add(7);
        inner.add(null);
        ChatCursor rows = new ChatCursor();
        rows.addRow("trans", "hola", "list", inner);
        ParamMap json = new ParamMap("sentences", rows, "src", "en");

        assertEquals("hola", json.node("sentences", 0, "trans").asString());
        assertEquals("en", json.node("src").asString());
        assertEquals("7", json.node("sentences", 0, "list", 1).asString());
        assertEquals(Arrays.asList("a", 7, null), json.node("sentences", 0, "list").asList());
        assertEquals(3, rows.at(0).step("list").length());
        assertEquals("a", new ParamMap("x", rows).node("x", 0, "list", 0).asString());

        // missing: absent key, index past either end, null, a key on a list, an index on a map, a path through a value
        for (ParamMap.Node n : new ParamMap.Node[] {json.node("spell", "spell_html_res"), json.node("sentences", 1, "trans"),
                json.node("sentences", -1), json.node("sentences", 0, "list", 2), json.node("sentences", "trans"),
                json.node("sentences", 0, 0), json.node("src", 0), rows.at(0, 0)}) {
            assertEquals("", n.asString());
            assertTrue(n.asList().isEmpty());
            assertEquals(0, n.length());
        }
        // a map or a list is no text; a value or a map is no list
        assertEquals("", json.node("sentences").asString() + json.node("sentences", 0).asString());
        assertTrue(json.node("src").asList().isEmpty() && json.node("sentences", 0).asCursor().isEmpty());
    }
}
