/*
 * Exercises the serial path end to end. socat links two pseudo-terminals; the window connects to
 * one end and the test acts as the device on the other. Bytes written at the device end must
 * appear as printed lines on standard output, which is teed into a buffer. Text entered in the
 * field must reach the device followed by a newline. A disconnect, a send and a reconnect check
 * that nothing typed while disconnected is sent.
 */
package com;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.apache.commons.io.output.TeeOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs against a socat pseudo-terminal pair: /dev/ttyS_COMtest for the program, the other end
 * for the test as the device.
 */
class SerialTest {

    static void await(Supplier<Boolean> done, String what) throws InterruptedException {
        // Polls up to 50 times at 100 ms, then asserts once more, so a late success still passes.
        for (int i = 0; i < 50 && !done.get(); i++) {
            Thread.sleep(100);
        }
        assertTrue(done.get(), what);
    }

    @Test
    void windowListsConnectsReceivesSendsAndReconnects(@TempDir Path dir) throws Exception {
        Path device = dir.resolve("device");
        Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=/dev/ttyS_COMtest",
                "pty,raw,echo=0,link=" + device).start();
        PrintStream stdout = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        // Output goes to both the real console and the buffer, with autoflush so that printed
        // lines can be matched right away.
        System.setOut(new PrintStream(new TeeOutputStream(stdout, console), true));
        MainWindow window = null;
        try {
            await(() -> Files.exists(device) && Files.exists(Path.of("/dev/ttyS_COMtest")), "socat links");
            FileOutputStream toProgram = new FileOutputStream(device.toFile());
            // StringBuffer is synchronized, because the reader thread appends while the test
            // thread reads.
            StringBuffer fromProgram = new StringBuffer();
            Thread reader = new Thread(() -> {
                try (FileInputStream in = new FileInputStream(device.toFile())) {
                    int c;
                    while ((c = in.read()) != -1) fromProgram.append((char) c);
                } catch (Exception e) {
                    // the pty goes away with socat
                }
            });
            // A daemon thread, so a read still blocked at the end does not keep the JVM alive.
            reader.setDaemon(true);
            reader.start();

            window = Gui.open();
            JComboBox<?> ports = Gui.find(window.getContentPane(), JComboBox.class, c -> true);
            JTextField text = Gui.find(window.getContentPane(), JTextField.class, t -> true);
            AbstractButton connect = Gui.button(window.getContentPane(), "Connect");
            Gui.onEdt(() -> ports.setSelectedItem("ttyS_COMtest"));
            assertEquals("ttyS_COMtest", ports.getSelectedItem());

            Gui.onEdt(connect::doClick);
            assertEquals("Disconnect", connect.getText());
            toProgram.write("hello\n".getBytes(StandardCharsets.UTF_8));
            await(() -> console.toString().contains("EncodedLine: hello"), "received line");
            toProgram.write("world\n".getBytes(StandardCharsets.UTF_8));
            await(() -> console.toString().contains("EncodedLine: world"), "second burst");
            // Splitting on the marker gives one more piece than there are occurrences, so 1 means
            // hello was printed once despite the second burst.
            assertEquals(1, console.toString().split("EncodedLine: hello").length - 1, "printed once");

            // postActionEvent fires the field's action as if Enter had been pressed.
            Gui.onEdt(() -> { text.setText("ping"); text.postActionEvent(); });
            await(() -> fromProgram.toString().contains("ping\n"), "sent line");

            Gui.onEdt(connect::doClick);
            assertEquals("Connect", connect.getText());
            Gui.onEdt(() -> { text.setText("lost"); text.postActionEvent(); });
            Gui.onEdt(connect::doClick);
            assertEquals("Disconnect", connect.getText());
            Gui.onEdt(() -> { text.setText("again"); text.postActionEvent(); });
            await(() -> fromProgram.toString().contains("again\n"), "sent after reconnect");
            assertFalse(fromProgram.toString().contains("lost"));
            Gui.onEdt(connect::doClick);

            // A fresh ConnectionMgr must return false, not throw, for ttyS0.
            assertFalse(new ConnectionMgr().connect("ttyS0"));
        } finally {
            System.setOut(stdout);
            if (window != null) Gui.onEdt(window::dispose);
            socat.destroy();
            socat.waitFor();
            // The link is deleted in case it is left behind after socat exits.
            Files.deleteIfExists(Path.of("/dev/ttyS_COMtest"));
        }
    }
}
