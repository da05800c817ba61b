/*
 * Builds one Form as the whole body. On approve it finishes with that form's values only when
 * every check passes; otherwise the window stays open showing the failed rule.
 */
package ui;

import java.util.List;

import javax.swing.JComponent;

/**
 * The Single dialog: one form; approve returns a list of one map.
 */
public class SingleVisitor extends UiVisitor {

    private Form form;

    @Override
    protected JComponent body() {
        form = new Form();
        return form.panel;
    }

    @Override
    protected void approve() {
        if (form.check()) {
            finish(List.of(form.values()));
        }
    }
}
