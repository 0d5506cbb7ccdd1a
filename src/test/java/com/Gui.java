/*
 * Opens a MainWindow on the Swing event thread and lets tests find components by type and
 * predicate, press buttons and answer file choosers. Buttons are clicked through invokeLater, so a
 * modal dialog they open leaves the test thread free. awaitDialog then polls the showing dialogs
 * for the wanted component, and answerChooser fills that component in on the event thread. load
 * chains these steps for the "Load File" button.
 */
package com;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * Test helper: drives the main window's controls and answers its dialogs on the event thread.
 */
class Gui {

    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    static MainWindow open() throws Exception {
        // The one-element array lets the lambda, which runs on the event thread, hand the window
        // back; invokeAndWait makes sure it is set before the return.
        MainWindow[] w = new MainWindow[1];
        onEdt(() -> {
            w[0] = new MainWindow();
            w[0].setVisible(true);
        });
        return w[0];
    }

    /**
     * Depth-first search that returns the first match in component order, or null. A matching
     * container is returned before its children are searched.
     */
    static <T extends Component> T find(Container root, Class<T> type, Predicate<T> p) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && p.test(type.cast(c))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T t = find((Container) c, type, p);
                if (t != null) return t;
            }
        }
        return null;
    }

    static AbstractButton button(Container root, String text) {
        return find(root, AbstractButton.class, b -> text.equals(b.getText()));
    }

    /** Clicks the button later, so that a modal dialog it opens does not block the test. */
    static void press(Container root, String text) {
        AbstractButton b = button(root, text);
        SwingUtilities.invokeLater(b::doClick);
    }

    /** Waits for a showing dialog that holds a component of the given type. */
    static <T extends Component> T awaitDialog(Class<T> type, Predicate<T> p) throws Exception {
        // Polls up to 200 times at 100 ms, about 20 seconds, before failing.
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    T t = find(((JDialog) w).getContentPane(), type, p);
                    if (t != null) return t;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog with " + type.getSimpleName());
    }

    static void answerChooser(File file) throws Exception {
        JFileChooser chooser = awaitDialog(JFileChooser.class, c -> true);
        onEdt(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        // The empty task waits until the events queued by the approval have run.
        onEdt(() -> { });
    }

    static void load(MainWindow w, String resource) throws Exception {
        press(w.getContentPane(), "Load File");
        answerChooser(new File("src/test/resources/" + resource));
    }
}
