/*
 * Checks that Parser.parse turns query text into an Ast.Query, whose dialog header and nested
 * elements are compared against fully built records. It also checks that malformed text throws
 * IllegalArgumentException whose message names the expected token and its 1-based line.
 */
package parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ast.Ast;
import ast.Ast.Field;
import ast.Ast.FieldType;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ParserTest {

    @Test
    void parsesEveryConstruct() {
        // One text covers quoting, escapes, Pages, Group, Tab, option lists, defaults and
        // attributes; a bare attribute such as optional or inlineList maps to "true".
        Ast.Query query = Parser.parse("\t'T \\' \\q' Pages('two\nlines'){min=2 approve= 'Go'\n}\n"
                + "name 'Name:' String(Jack){min=2 optional\n placeholder='a b'}\n"
                + "'G' Group {\n  job 'Job' SingleOpt[Full Time|Part Time]( Part Time ){inlineList}\n"
                + "  'T1' Tab{ kids 'Kids' Slider['0,12']('4') {majorTicks=3} }\n}\n"
                + "'T2' Tab{ seen 'Seen' MultiOpt['Chile|Peru'](Chile|Peru) }\n"
                + "money 'Money' Decimal{regex='\\[0-9\\]*\\.\\[0-9\\]\\{2\\}'}\n");
        // Inside quotes the escape \' becomes a quote, while \q keeps its backslash, giving T '
        // \q; a quoted subtitle may span a newline.
        assertEquals(new Ast.Dialog("T ' \\q", Ast.DialogType.Pages, "two\nlines", Map.of("min", "2", "approve", "Go")),
                query.dialog());
        assertEquals(List.of(
                new Field("name", "Name:", FieldType.String, List.of(), "Jack",
                        Map.of("min", "2", "optional", "true", "placeholder", "a b")),
                new Ast.Group("G", List.of(
                        new Field("job", "Job", FieldType.SingleOpt, List.of("Full Time", "Part Time"), "Part Time",
                                Map.of("inlineList", "true")),
                        new Ast.Tab("T1", List.of(new Field("kids", "Kids", FieldType.Slider, List.of("0", "12"), "4",
                                Map.of("majorTicks", "3")))))),
                new Ast.Tab("T2", List.of(new Field("seen", "Seen", FieldType.MultiOpt, List.of("Chile", "Peru"),
                        "Chile|Peru", Map.of()))),
                new Field("money", "Money", FieldType.Decimal, List.of(), null, Map.of("regex", "[0-9]*\\.[0-9]{2}"))),
                query.elements());
    }

    @Test
    void badTextNamesWhatWasExpectedAndTheLine() {
        // IQL.main's dialog sample filled with its attackerInput: the email field has no type.
        assertError("Expected a field type on line 5", String.format("'U' Single('d')\nname %s String\n",
                "'Full Name' String{placeholder='Enter name here'}\nid 'Id' Integer\nbank 'Bank' Integer\nemail 'Email'\n"));
        assertError("Expected a dialog type on line 1", "'T' Dialog");
        assertError("Expected a field type on line 2", "'T' Single\nage 'Age' Number");
        assertError("Expected } on line 3", "'T' Single\n'G' Group{\n age 'Age' Integer\n");
        assertError("Expected ' on line 2", "'T' Single('open\nquote)");
    }

    /**
     * Compares the whole message text, so wording and line numbers must match exactly.
     */
    private static void assertError(String message, String query) {
        assertEquals(message, assertThrows(IllegalArgumentException.class, () -> Parser.parse(query)).getMessage());
    }
}
