/*
 * Drives one dialog. visit stores the query and schedules open on the Swing event thread. open
 * builds the frame around the description, the subclass's body() and the shared button bar. The
 * future data completes once, with finish's list or with an empty list when the window is
 * disposed. Each Form builds a fresh widget tree from the query's elements and records a reader
 * per field, so a subclass can hold several separate copies. check applies rule to each field and
 * writes the first failure into the shared message label, which every button clears before its
 * action.
 */
package ui;

import ast.Ast;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayer;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.plaf.LayerUI;
import javax.swing.text.JTextComponent;

/**
 * Shows a query's dialog in a window and completes getData() with what the user entered. The form,
 * its checks and the window are built here for every dialog type; a subclass adds its body, its
 * own buttons and what approve does.
 */
public abstract class UiVisitor implements Ast.Visitor {

    /** The text fields, whose min and max bound a length (String to TextArea) or a value. */
    private static final EnumSet<Ast.FieldType> BOUNDED = EnumSet.range(Ast.FieldType.String, Ast.FieldType.Decimal);

    /**
     * The first of finish or windowClosed completes it; later complete calls have no effect.
     */
    private final CompletableFuture<List<Map<String, String>>> data = new CompletableFuture<>();
    private final JPanel buttons = new JPanel();
    /**
     * Set only in open; finish and the cancel button dispose it.
     */
    private JFrame frame;
    /** The query being shown. */
    protected Ast.Query query;
    /** Shows, in the window, the check that failed or why approve was refused. */
    protected final JLabel message = new JLabel(" ");

    /** The result: a map a record, field id -> value; an empty list when cancelled or closed. */
    public CompletableFuture<List<Map<String, String>>> getData() {
        return data;
    }

    /** Opens the query's dialog on the event thread; the result comes through getData(). */
    @Override
    public void visit(Ast.Query query) {
        this.query = query;
        // Returns at once; callers wait on getData() instead.
        SwingUtilities.invokeLater(this::open);
    }

    private void open() {
        Ast.Dialog dialog = query.dialog();
        frame = new JFrame(dialog.title());
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                // Fires after any dispose, whether from cancel, the close box or finish; after
                // finish the future is already done, so this empty list is dropped.
                data.complete(List.of());
            }
        });
        // A missing description shows as empty text rather than "null".
        JTextArea description = new JTextArea(Objects.toString(dialog.description(), ""), 0, 40);
        description.setLineWrap(true);
        description.setWrapStyleWord(true);
        description.setEditable(false);
        description.setOpaque(false);
        description.setFocusable(false);
        description.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        frame.add(description, BorderLayout.NORTH);
        // body() runs before approve and cancel are added, so a subclass's own buttons come first
        // in the bar.
        frame.add(body(), BorderLayout.CENTER);
        // The approve and cancel properties rename the two buttons; the test's approve='Go' gives
        // a Go button.
        button(dialog.properties().getOrDefault("approve", "OK"), this::approve);
        button(dialog.properties().getOrDefault("cancel", "Cancel"), frame::dispose);
        message.setForeground(Color.RED);
        JPanel south = new JPanel(new GridLayout(0, 1));
        south.add(message);
        south.add(buttons);
        frame.add(south, BorderLayout.SOUTH);
        frame.pack();
        // The description wraps only once it has a width; packing again fits its height.
        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }

    /** Builds what stands between the description and the buttons; may add buttons. */
    protected abstract JComponent body();

    /** Runs when the approve button is pressed. */
    protected abstract void approve();

    /** Adds a button; pressing it clears the message, then runs the action. */
    protected void button(String label, Runnable action) {
        JButton button = new JButton(label);
        button.addActionListener(e -> {
            message.setText(" ");
            action.run();
        });
        buttons.add(button);
    }

    /** Completes the result and closes the window. */
    protected void finish(List<Map<String, String>> result) {
        // Completing before dispose makes sure the windowClosed listener can't complete with an
        // empty list first.
        data.complete(result);
        frame.dispose();
    }

    /** The dialog's whole-number property, or the fallback when it is absent. */
    protected int bound(String name, int fallback) {
        // A present value that is not a whole number makes parseInt throw inside the button's
        // action.
        return Integer.parseInt(query.dialog().properties().getOrDefault(name, String.valueOf(fallback)));
    }

    /** The rule that the value breaks, or null when it passes every check of its field. */
    private static String rule(Ast.Field field, String value) {
        Map<String, String> properties = field.properties();
        // Emptiness is tested first, so an empty optional field skips the number, length and regex
        // checks.
        if (value.isEmpty()) {
            return properties.containsKey("optional") ? null : "may not be empty";
        }
        boolean whole = field.type() == Ast.FieldType.Integer;
        boolean number = whole || field.type() == Ast.FieldType.Decimal;
        // size starts as the length and is replaced by the parsed value for numbers, so min and
        // max bound characters for text and the value for numbers. Example: "A" with min=2
        // compares 1 < 2 and fails; age 121 with max=120 compares 121 > 120 and fails.
        BigDecimal size = BigDecimal.valueOf(value.length());
        try {
            // Parsing through BigInteger rejects 3.5 for an Integer field, while new BigDecimal
            // accepts it for Decimal; neither has a size limit.
            size = whole ? new BigDecimal(new BigInteger(value)) : number ? new BigDecimal(value) : size;
        } catch (NumberFormatException e) {
            return whole ? "must be a whole number" : "must be a number";
        }
        String unit = number ? "" : " characters";
        String min = properties.get("min");
        String max = properties.get("max");
        // Only BOUNDED types are measured, so min and max on option, Boolean or Slider fields are
        // not enforced here; a min that is not a number makes new BigDecimal throw.
        if (BOUNDED.contains(field.type()) && min != null && size.compareTo(new BigDecimal(min)) < 0) {
            return "must be at least " + min + unit;
        }
        if (BOUNDED.contains(field.type()) && max != null && size.compareTo(new BigDecimal(max)) > 0) {
            return "must be at most " + max + unit;
        }
        String regex = properties.get("regex");
        // matches needs the whole value to match, so "ab" and "Ab" both fail [A-Z]+.
        return regex == null || value.matches(regex) ? null : "must match " + regex;
    }

    /** Draws the placeholder in grey over the text while it is empty. */
    private static JComponent hint(JTextComponent text, String placeholder) {
        return placeholder == null ? text : new JLayer<>(text, new LayerUI<>() {
            @Override
            public void paint(Graphics g, JComponent c) {
                super.paint(g, c);
                // The hint is drawn after the component so it lies on top. Its baseline is the top
                // inset plus the font ascent.
                if (text.getDocument().getLength() == 0) {
                    Insets insets = text.getInsets();
                    g.setColor(Color.GRAY);
                    g.setFont(text.getFont());
                    g.drawString(placeholder, insets.left, insets.top + g.getFontMetrics().getAscent());
                }
            }
        });
    }

    /** One copy of the query's form: its panel, and the value and checks of each field. */
    protected class Form {
        /** The panel that shows the form. */
        protected final JPanel panel;
        /** Each field, in form order, with the reader of its value. */
        protected final Map<Ast.Field, Supplier<String>> fields = new LinkedHashMap<>();

        /** Builds a new copy of the form, with the defaults filled in. */
        protected Form() {
            // Reads the outer query, so a Form can be built only after visit has set it; body()
            // runs after that.
            panel = panel(query.elements());
        }

        /** The values, field id -> value, in form order. */
        protected Map<String, String> values() {
            Map<String, String> values = new LinkedHashMap<>();
            // Readers run now, so the map is a snapshot of the widgets; a duplicate id keeps the
            // later field's value.
            fields.forEach((field, reader) -> values.put(field.id(), reader.get()));
            return values;
        }

        /** Runs the checks: shows the first that fails, with its field's label, and returns false. */
        protected boolean check() {
            // Fields are checked in form order across groups and tabs, including tabs not shown,
            // and only the first failure is reported.
            for (Map.Entry<Ast.Field, Supplier<String>> entry : fields.entrySet()) {
                String rule = rule(entry.getKey(), entry.getValue().get());
                if (rule != null) {
                    message.setText(entry.getKey().label() + " " + rule);
                    return false;
                }
            }
            return true;
        }

        private JPanel panel(List<Ast.Element> elements) {
            JPanel panel = new JPanel();
            panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
            // row holds inline fields side by side, and tabs gathers consecutive Tab elements into
            // one pane. Any other kind of element resets both, so a Group between two Tabs starts
            // a second pane.
            JPanel row = null;
            JTabbedPane tabs = null;
            for (Ast.Element element : elements) {
                if (element instanceof Ast.Tab tab) {
                    if (tabs == null) {
                        panel.add(tabs = new JTabbedPane());
                    }
                    tabs.addTab(tab.label(), panel(tab.elements()));
                    row = null;
                    continue;
                }
                tabs = null;
                if (element instanceof Ast.Group group) {
                    JPanel box = panel(group.elements());
                    box.setBorder(BorderFactory.createTitledBorder(group.label()));
                    panel.add(box);
                    row = null;
                    continue;
                }
                Ast.Field field = (Ast.Field) element;
                boolean inline = field.properties().containsKey("inline");
                // An inline field joins an open row; any other field starts a new row and closes
                // it. So inline a, inline b, plain c puts a and b together and c alone.
                if (row == null || !inline) {
                    panel.add(row = new JPanel(new FlowLayout(FlowLayout.LEFT)));
                }
                row.add(new JLabel(field.label()));
                row.add(widget(field));
                row = inline ? row : null;
            }
            return panel;
        }

        private JComponent widget(Ast.Field field) {
            Map<String, String> properties = field.properties();
            // A null default becomes empty, which splits into one empty choice that matches no
            // option.
            String value = Objects.toString(field.value(), "");
            boolean inline = properties.containsKey("inlineList");
            // Any of inlineList, blockList or blockCheckbox shows buttons; only inlineList lays
            // them out in a row.
            boolean list = inline || properties.containsKey("blockList") || properties.containsKey("blockCheckbox");
            boolean multi = field.type() == Ast.FieldType.MultiOpt;
            // Boolean's fixed true and false options are used only when it is shown as buttons.
            List<String> options = field.type() == Ast.FieldType.Boolean ? List.of("true", "false") : field.options();
            // A default of E|C selects both, and the readers give them back in option order, as
            // C|E.
            List<String> chosen = Arrays.asList(value.split("\\|"));
            JComponent widget;
            Supplier<String> reader;
            if (field.type() == Ast.FieldType.Boolean && !list) {
                JCheckBox box = new JCheckBox("", value.equals("true"));
                widget = box;
                reader = () -> String.valueOf(box.isSelected());
            } else if (list) {
                widget = new JPanel(inline ? new FlowLayout(FlowLayout.LEFT) : new GridLayout(0, 1));
                ButtonGroup group = new ButtonGroup();
                List<AbstractButton> choices = new ArrayList<>();
                for (String option : options) {
                    AbstractButton choice = multi ? new JCheckBox(option) : new JRadioButton(option);
                    choice.setSelected(chosen.contains(option));
                    if (!multi) {
                        // Only single choice shares a ButtonGroup, which makes its radio buttons
                        // exclusive.
                        group.add(choice);
                    }
                    choices.add(choice);
                    widget.add(choice);
                }
                reader = () -> choices.stream().filter(AbstractButton::isSelected).map(AbstractButton::getText)
                        .collect(Collectors.joining("|"));
            } else if (multi) {
                JList<String> box = new JList<>(options.toArray(new String[0]));
                // Defaults not among the options map to -1 and are dropped.
                box.setSelectedIndices(chosen.stream().mapToInt(options::indexOf).filter(i -> i >= 0).toArray());
                box.setVisibleRowCount(options.size());
                box.setBorder(BorderFactory.createLineBorder(Color.GRAY));
                widget = box;
                reader = () -> String.join("|", box.getSelectedValuesList());
            } else if (field.type() == Ast.FieldType.SingleOpt) {
                JComboBox<String> box = new JComboBox<>(options.toArray(new String[0]));
                // A default not among the options gives -1, which selects nothing, and the reader
                // then returns an empty string.
                box.setSelectedIndex(options.indexOf(value));
                widget = box;
                reader = () -> Objects.toString(box.getSelectedItem(), "");
            } else if (field.type() == Ast.FieldType.Slider) {
                // A slider needs two whole-number options. Slider[0,12](4) starts at 4, with major
                // ticks every 12 by default, so only the ends get labels; minorTicks falls back to
                // 0, which means none.
                int low = Integer.parseInt(options.get(0));
                int high = Integer.parseInt(options.get(1));
                JSlider slider = new JSlider(low, high, value.isEmpty() ? low : Integer.parseInt(value));
                slider.setMajorTickSpacing(Integer.parseInt(properties.getOrDefault("majorTicks", String.valueOf(high - low))));
                slider.setMinorTickSpacing(Integer.parseInt(properties.getOrDefault("minorTicks", "0")));
                slider.setPaintTicks(true);
                slider.setPaintLabels(true);
                widget = slider;
                reader = () -> String.valueOf(slider.getValue());
            } else {
                widget = field.type() == Ast.FieldType.TextArea ? new JTextArea(value, 4, 20)
                        : field.type() == Ast.FieldType.Password ? new JPasswordField(value, 20) : new JTextField(value, 20);
                reader = ((JTextComponent) widget)::getText;
            }
            // The field id becomes the component name, which is how the test finds a field's
            // widget.
            widget.setName(field.id());
            // Registering while the panel is built gives fields the form's order.
            fields.put(field, reader);
            if (!(widget instanceof JTextComponent text)) {
                return widget;
            }
            JComponent hinted = hint(text, properties.get("placeholder"));
            // Only a text area is wrapped for scrolling, with the hint layer inside the scroll
            // pane.
            return text instanceof JTextArea ? new JScrollPane(hinted) : hinted;
        }
    }
}
