/*
 * Holds the records that Parser builds and the UI visitors read. A Query holds one Dialog and a
 * list of Elements, and each Element is a Field, or a Group or Tab that nests more elements.
 * Query.accept hands the whole query to a single visit call, so a visitor walks the nested
 * elements itself rather than being called once per node. The lists and maps are whatever the
 * parser passed in.
 */
package ast;

import java.util.List;
import java.util.Map;

/**
 * The tree that parser.Parser builds from query text: the dialog and its elements.
 */
public class Ast {

    /** The dialog types. Multi parses, but IQL.run has no visitor for it. */
    public enum DialogType { Single, Pages, Tabular, Multi }

    /** The field types. */
    public enum FieldType { String, Password, TextArea, Integer, Decimal, Boolean, SingleOpt, MultiOpt, Slider }

    /** Walks a whole query; ui.UiVisitor is one. */
    public interface Visitor {
        /** Called with the query that accepts this visitor. */
        void visit(Query query);
    }

    /** A whole query: the dialog line and the elements of its form, in order. */
    public record Query(Dialog dialog, List<Element> elements) {
        /** Hands this query to the visitor. */
        public void accept(Visitor visitor) {
            // The visitor gets the root only; UiVisitor.visit stores it and builds every nested
            // panel from it.
            visitor.visit(this);
        }
    }

    /** The dialog line: title, type, description (or null) and properties. */
    public record Dialog(String title, DialogType type, String description, Map<String, String> properties) {
        /** The dialog's type. */
        public DialogType getType() {
            // Gives the same value as the record accessor type().
            return type;
        }
    }

    /** An element of the form: a Field, a Group or a Tab. */
    public interface Element {
    }

    /**
     * A field: id, label, type, options (a slider's low and high end), default value (or null)
     * and properties. A bare property such as optional has the value "true".
     */
    public record Field(String id, String label, FieldType type, List<String> options, String value,
                        Map<String, String> properties) implements Element {
    }

    /** A panel with a titled border around its elements. */
    public record Group(String label, List<Element> elements) implements Element {
    }

    /** One tab of a tabbed pane; consecutive Tabs share the pane. */
    public record Tab(String label, List<Element> elements) implements Element {
    }
}
