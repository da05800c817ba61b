/*
 * Turns query text into an Ast.Query by recursive descent over one string, with the single cursor
 * pos shared by every method. parse reads the dialog head: a quoted title, a type word, an
 * optional [...] body, an optional (...) description and optional {...} properties. It then reads
 * elements until the text ends, and element recurses through elements(true) for Group and Tab
 * bodies closed by }. peek, accept and expect skip any white space, but word skips only spaces and
 * tabs, so a head must stay on one line. Every failure goes through error, which turns pos into a
 * line number.
 */
package parser;

import ast.Ast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Hand-written parser of query text into an Ast.Query. An element's head (id, label and type, or
 * title and type) stands on one line; elsewhere white space may hold new lines.
 */
public class Parser {

    /**
     * A backslash before one of these is dropped, so It\'s reads as It's; before any other
     * character the backslash stays, so \n stays two characters.
     */
    private static final String ESCAPED = "\\'\"()[]{}";

    private final String text;
    /**
     * Index of the next unread character; it only moves forward, and error reads it to find the
     * line.
     */
    private int pos;

    private Parser(String text) {
        this.text = text;
    }

    /**
     * Parses query text. Bad text throws IllegalArgumentException whose message says what was
     * expected and on which line.
     */
    public static Ast.Query parse(String text) {
        Parser parser = new Parser(text);
        String title = parser.text();
        Ast.DialogType type = parser.type(Ast.DialogType.class, "a dialog type");
        // The dialog's [...] body must still close properly, but its content is read and not kept.
        parser.body('[', ']');
        String description = parser.body('(', ')');
        Ast.Dialog dialog = new Ast.Dialog(title, type, description, parser.properties());
        // Top-level elements run to the end of text, so a stray } there fails in element with
        // "Expected a field, Group or Tab".
        return new Ast.Query(dialog, parser.elements(false));
    }

    private List<Ast.Element> elements(boolean nested) {
        List<Ast.Element> elements = new ArrayList<>();
        // A nested list ends at a consumed }; reaching the end of text inside one is reported as a
        // missing }.
        while (nested ? !accept('}') : peek() != 0) {
            if (peek() == 0) {
                throw error("}");
            }
            elements.add(element());
        }
        return elements;
    }

    private Ast.Element element() {
        // A leading quote means a labelled Group or Tab; anything else must be a field starting
        // with its id word.
        if (peek() == '\'') {
            String label = text();
            // word skips no new lines, so Group or Tab must follow its label on the same line.
            String kind = word("Group or Tab");
            if (!kind.equals("Group") && !kind.equals("Tab")) {
                throw error("Group or Tab");
            }
            expect('{');
            List<Ast.Element> elements = elements(true);
            return kind.equals("Group") ? new Ast.Group(label, elements) : new Ast.Tab(label, elements);
        }
        String id = word("a field, Group or Tab");
        String label = text();
        Ast.FieldType type = type(Ast.FieldType.class, "a field type");
        String options = body('[', ']');
        String value = body('(', ')');
        // Options split on | for choices but on , for a slider, so Slider[0,12] gives "0" and
        // "12". Only the whole body is trimmed, so [A | B] gives "A " and " B". split also drops
        // trailing empties, so [A|B|] gives two options.
        List<String> list = options == null ? List.of()
                : List.of(options.split(type == Ast.FieldType.Slider ? "," : "\\|"));
        return new Ast.Field(id, label, type, list, value, properties());
    }

    private Map<String, String> properties() {
        Map<String, String> properties = new LinkedHashMap<>();
        if (accept('{')) {
            while (!accept('}')) {
                String name = word("a property or }");
                // With no =, the value is "true". After =, it is a quoted text or a bare run. A
                // repeated name keeps its last value in the place where it first appeared.
                properties.put(name, !accept('=') ? "true" : peek() == '\'' ? text() : bare());
            }
        }
        return properties;
    }

    /** A [...] or (...) body: a TEXT, or the raw text up to the closing bracket, trimmed. */
    private String body(char open, char close) {
        // null means the bracket is absent, which parse and element keep as no description or no
        // default value.
        if (!accept(open)) {
            return null;
        }
        if (peek() != '\'') {
            return until(close).trim();
        }
        String body = text();
        expect(close);
        return body;
    }

    private String text() {
        expect('\'');
        return until('\'');
    }

    /** Reads up to the unescaped end character and past it, giving escaped characters plain. */
    private String until(char end) {
        StringBuilder out = new StringBuilder();
        while (true) {
            // Running off the end reports the character still awaited, such as Expected ' for an
            // unclosed label.
            if (pos == text.length()) {
                throw error(String.valueOf(end));
            }
            char c = text.charAt(pos++);
            if (c == end) {
                return out.toString();
            }
            if (c == '\\' && pos < text.length() && ESCAPED.indexOf(text.charAt(pos)) >= 0) {
                c = text.charAt(pos++);
            }
            out.append(c);
        }
    }

    private <T extends Enum<T>> T type(Class<T> type, String what) {
        try {
            // Enum.valueOf is case-sensitive, so single fails. Both that and a missing word become
            // the error naming what was expected.
            return Enum.valueOf(type, word(what));
        } catch (IllegalArgumentException e) {
            throw error(what);
        }
    }

    /** A word of letters, digits and _, after spaces and tabs only. */
    private String word(String what) {
        // Stopping at a new line is what keeps a head on one line: an id followed by a line break
        // makes the label's word search find nothing.
        while (pos < text.length() && (text.charAt(pos) == ' ' || text.charAt(pos) == '\t')) {
            pos++;
        }
        int start = pos;
        while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_')) {
            pos++;
        }
        if (start == pos) {
            throw error(what);
        }
        return text.substring(start, pos);
    }

    private String bare() {
        int start = pos;
        // A bare value ends at white space or }, so {max=5} gives "5".
        while (pos < text.length() && !Character.isWhitespace(text.charAt(pos)) && text.charAt(pos) != '}') {
            pos++;
        }
        if (start == pos) {
            throw error("a value");
        }
        return text.substring(start, pos);
    }

    /** Skips white space and gives the next character, or 0 at the end. */
    private char peek() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
        return pos < text.length() ? text.charAt(pos) : 0;
    }

    private boolean accept(char c) {
        if (peek() != c) {
            return false;
        }
        pos++;
        return true;
    }

    private void expect(char c) {
        if (!accept(c)) {
            throw error(String.valueOf(c));
        }
    }

    private IllegalArgumentException error(String what) {
        // Trailing white space is dropped first, so an error found after a line break names the
        // line of the last token read. Example: "a\nb\n" with pos at the end counts 2. The -1
        // limit keeps empty lines in the count.
        int line = text.substring(0, pos).stripTrailing().split("\n", -1).length;
        return new IllegalArgumentException("Expected " + what + " on line " + line);
    }
}
