/*
 * Builds one Form and uses its field labels as the table's columns. rows, the list of value maps,
 * is kept in step with the table model: Add checks max and then the form before appending to both,
 * and Remove deletes the same index from both. approve enforces min and finishes with rows.
 */
package ui;

import ast.Ast;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The Tabular dialog: the form above a table; Add appends the form's values as a row, Remove
 * deletes the selected row, approve returns a map a row.
 */
public class TabularVisitor extends UiVisitor {

    private final List<Map<String, String>> rows = new ArrayList<>();
    private final DefaultTableModel model = new DefaultTableModel();
    private final JTable table = new JTable(model);

    @Override
    protected JComponent body() {
        Form form = new Form();
        model.setColumnIdentifiers(form.fields.keySet().stream().map(Ast.Field::label).toArray());
        // Removing the default editor keeps cells from being edited, so the table can't drift from
        // rows.
        table.setDefaultEditor(Object.class, null);
        table.setPreferredScrollableViewportSize(new Dimension(400, 120));
        button("Add", () -> {
            int max = bound("max", Integer.MAX_VALUE);
            // max is tested before the form, so a full table gives the max message even for
            // invalid input.
            if (rows.size() >= max) {
                message.setText("At most " + max + " rows");
            } else if (form.check()) {
                Map<String, String> values = form.values();
                rows.add(values);
                // values() follows field order, which matches the column order set above.
                model.addRow(values.values().toArray());
            }
        });
        button("Remove", () -> {
            int row = table.getSelectedRow();
            if (row >= 0) {
                // With no row sorter set, the table's selected index is also the index into rows.
                rows.remove(row);
                model.removeRow(row);
            }
        });
        JPanel body = new JPanel(new BorderLayout());
        body.add(form.panel, BorderLayout.NORTH);
        body.add(new JScrollPane(table), BorderLayout.CENTER);
        return body;
    }

    @Override
    protected void approve() {
        int min = bound("min", 1);
        if (rows.size() < min) {
            message.setText("At least " + min + " rows are needed");
        } else {
            finish(rows);
        }
    }
}
