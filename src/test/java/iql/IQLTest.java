/*
 * Runs IQL.run on a pool thread through supplyAsync and waits for its window to show. It then
 * touches the live components only through invokeAndWait on the event thread. Widgets are found by
 * name (the field id), buttons by text, and messages by label text. Each test asserts the list of
 * maps the future yields, or the message a refused action leaves. frame is shared by the helpers
 * and disposed after each test, so a failed test leaves no showing window for the next search.
 */
package iql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Drives the real dialogs of IQL.run, run on another thread, as a user would. */
class IQLTest {

    private CompletableFuture<List<Map<String, String>>> result;
    /**
     * The first showing frame that open finds; find searches only inside it.
     */
    private Frame frame;

    @Test
    void singleReturnsOneMapOfEveryField() throws Exception {
        open("'T' Single('d'){approve='Go'}\nname 'Name' String{min=2}\npw 'Pw' Password\nage 'Age' Integer\n"
                + "'G' Group{ kg 'Kg' Decimal(67.4) married 'Married' Boolean job 'Job' SingleOpt[A|B](B) }\n"
                + "'Tab' Tab{ seen 'Seen' MultiOpt[C|D|E](E|C) kids 'Kids' Slider[0,12](4) note 'Note' TextArea{optional} }");
        type("name", "Ann");
        type("pw", "x");
        type("age", "34");
        // A Boolean without a list property is a JCheckBox named by its id.
        edt(() -> find(JCheckBox.class, box -> "married".equals(box.getName())).setSelected(true));
        click("Go");
        // kg, job, seen and kids keep their defaults. seen comes back C|E in option order although
        // the default lists E|C, and the empty optional note passes.
        assertEquals(List.of(Map.of("name", "Ann", "pw", "x", "age", "34", "kg", "67.4", "married", "true", "job", "B",
                "seen", "C|E", "kids", "4", "note", "")), result.get(5, TimeUnit.SECONDS));
    }

    @Test
    void failedCheckKeepsTheWindowOpenWithTheRule() throws Exception {
        open("'T' Single\nname 'Name' String{min=2}\nage 'Age' Integer{max=120}\nkg 'Kg' Decimal{optional}\n"
                + "code 'Code' String{regex='[A-Z]+' optional}\n");
        assertRefused("name", "", "Name may not be empty");
        assertRefused("name", "A", "Name must be at least 2 characters");
        // Values stay as typed, so fixing name first lets age's rule be the first failure.
        type("name", "Ann");
        assertRefused("age", "3.5", "Age must be a whole number");
        assertRefused("age", "121", "Age must be at most 120");
        type("age", "12");
        assertRefused("code", "ab", "Code must match [A-Z]+");
        assertFalse(result.isDone());
        click("Cancel");
        // Cancel disposes the window, so the future completes with an empty list.
        assertEquals(List.of(), result.get(5, TimeUnit.SECONDS));
    }

    @Test
    void multiIsRefused() {
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> IQL.run("'T' Multi\nn 'N' String"));
        assertEquals("Unexpected value: Multi", e.getMessage());
    }

    @Test
    void pagesReturnAMapAPage() throws Exception {
        open("'T' Pages{min=2 max=2}\nname 'Name' String\n");
        type("name", "Ann");
        // Next on a valid page adds page 2 and shows it; Remove drops it, and show clamps back to
        // page 1.
        click("Next");
        click("Remove");
        assertTrue(shows("Page 1 of 1"));
        click("OK");
        assertTrue(shows("At least 2 pages are needed"));
        // Next adds an empty page 2, so approve now stops at its empty name.
        click("Next");
        assertTrue(shows("Page 2 of 2"));
        click("OK");
        assertTrue(shows("Name may not be empty"));
        type("name", "Bob");
        click("Next");
        // At two pages max=2 refuses a third, though Bob's page passed its check.
        assertTrue(shows("At most 2 pages"));
        click("OK");
        assertEquals(List.of(Map.of("name", "Ann"), Map.of("name", "Bob")), result.get(5, TimeUnit.SECONDS));
    }

    @Test
    void tabularReturnsAMapARow() throws Exception {
        open("'T' Tabular{min=2}\nname 'Name' String\nage 'Age' Integer{optional}\n");
        // An empty name is refused before any row is added.
        click("Add");
        assertTrue(shows("Name may not be empty"));
        type("name", "Ann");
        click("Add");
        // One row is below min=2.
        click("OK");
        assertTrue(shows("At least 2 rows are needed"));
        type("name", "Bob");
        type("age", "7");
        // The form is not cleared after Add, so Cid's row also carries age 7.
        click("Add");
        type("name", "Cid");
        click("Add");
        // Selects Bob's row, index 1, for Remove.
        edt(() -> find(JTable.class, table -> true).setRowSelectionInterval(1, 1));
        click("Remove");
        click("OK");
        assertEquals(List.of(Map.of("name", "Ann", "age", ""), Map.of("name", "Cid", "age", "7")),
                result.get(5, TimeUnit.SECONDS));
    }

    @AfterEach
    void close() {
        if (frame != null) {
            frame.dispose();
        }
    }

    private void open(String query) throws InterruptedException {
        result = CompletableFuture.supplyAsync(() -> IQL.run(query));
        // Polls every 25 ms for up to 200 tries, about five seconds, since the window opens later
        // on the event thread.
        for (int i = 0; frame == null && i < 200; i++) {
            Thread.sleep(25);
            frame = Arrays.stream(Frame.getFrames()).filter(Frame::isShowing).findFirst().orElse(null);
        }
        assertNotNull(frame);
    }

    private void type(String name, String text) throws Exception {
        edt(() -> find(JTextComponent.class, field -> name.equals(field.getName())).setText(text));
    }

    private void click(String label) throws Exception {
        edt(() -> find(AbstractButton.class, button -> label.equals(button.getText())).doClick());
    }

    private void assertRefused(String name, String text, String rule) throws Exception {
        type(name, text);
        click("OK");
        assertTrue(shows(rule));
    }

    private boolean shows(String text) {
        return find(JLabel.class, label -> text.equals(label.getText())) != null;
    }

    private static void edt(Runnable action) throws Exception {
        // invokeAndWait runs the action on the event thread and waits, so the next assertion sees
        // its effects.
        SwingUtilities.invokeAndWait(action);
    }

    private <T> T find(Class<T> type, Predicate<T> test) {
        return find(frame, type, test);
    }

    private static <T> T find(Container parent, Class<T> type, Predicate<T> test) {
        for (Component child : parent.getComponents()) {
            // Depth-first: a component is tested before its children, the first match wins, and
            // null means none.
            if (type.isInstance(child) && test.test(type.cast(child))) {
                return type.cast(child);
            }
            T found = child instanceof Container inner ? find(inner, type, test) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
