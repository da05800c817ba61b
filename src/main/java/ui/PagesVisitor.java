/*
 * Keeps a list of separate Form copies and shows one at a time in the page panel, with current as
 * its index. Next moves forward, or on the last page checks it and appends a fresh form while
 * below the max property. Remove drops the shown page but never the only one. approve checks every
 * page in order and jumps to the first that fails, then enforces min before finishing with each
 * page's values.
 */
package ui;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The Pages dialog: one form a page, with Previous, Next and Remove; approve returns a map a page.
 */
public class PagesVisitor extends UiVisitor {

    private final List<Form> pages = new ArrayList<>();
    private final JPanel page = new JPanel(new BorderLayout());
    private final JLabel count = new JLabel();
    /**
     * Index of the shown page; show clamps it to 0 .. pages.size() - 1, so Previous on page 0
     * stays there.
     */
    private int current;

    @Override
    protected JComponent body() {
        // One page must exist before show(0), which reads pages.get(current).
        pages.add(new Form());
        button("Previous", () -> show(current - 1));
        button("Next", this::next);
        button("Remove", () -> {
            if (pages.size() > 1) {
                pages.remove(current);
                // show clamps, so removing page index 2 of three shows index 1.
                show(current);
            }
        });
        show(0);
        JPanel body = new JPanel(new BorderLayout());
        body.add(count, BorderLayout.NORTH);
        body.add(page, BorderLayout.CENTER);
        return body;
    }

    private void next() {
        if (current < pages.size() - 1) {
            show(current + 1);
        } else if (pages.get(current).check()) {
            // With max=2 and two pages, the check passes but no page is added, and the message
            // gives the count.
            if (pages.size() < bound("max", Integer.MAX_VALUE)) {
                pages.add(new Form());
                show(current + 1);
            } else {
                message.setText("At most " + pages.size() + " pages");
            }
        }
    }

    private void show(int index) {
        current = Math.max(0, Math.min(index, pages.size() - 1));
        page.removeAll();
        page.add(pages.get(current).panel);
        page.revalidate();
        page.repaint();
        count.setText("Page " + (current + 1) + " of " + pages.size());
    }

    @Override
    protected void approve() {
        for (int i = 0; i < pages.size(); i++) {
            if (!pages.get(i).check()) {
                show(i);
                return;
            }
        }
        // min falls back to 1, which Remove's guard always keeps met.
        int min = bound("min", 1);
        if (pages.size() < min) {
            message.setText("At least " + min + " pages are needed");
        } else {
            finish(pages.stream().map(Form::values).toList());
        }
    }
}
