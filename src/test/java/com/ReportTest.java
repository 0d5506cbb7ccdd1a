/*
 * Checks the PDF output of the Save PDF and Print buttons. A saved report is read back with iText
 * and searched for table values and header lines. With nothing loaded, Save PDF must write nothing
 * and open no dialog. Printing must put a new PDF into the PDF folder in the user's home.
 */
package com;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReportTest {
    MainWindow window;

    @BeforeEach
    void open() throws Exception {
        window = Gui.open();
    }

    @AfterEach
    void close() throws Exception {
        Gui.onEdt(window::dispose);
    }

    static List<File> files(String dir) {
        File[] f = new File(dir).listFiles();
        // listFiles gives null for a missing directory; returning an empty list lets the before
        // and after comparisons work either way.
        return f == null ? List.of() : Arrays.asList(f);
    }

    @Test
    void savePdfWritesReportWhereTheDialogSays(@TempDir Path dir) throws Exception {
        Gui.load(window, "ltc.txt");
        Gui.press(window.getContentPane(), "Save PDF");
        // The chooser gets a .txt name, yet the test expects report.pdf, so the saved report's
        // name ends in .pdf.
        Gui.answerChooser(dir.resolve("report.txt").toFile());

        File saved = dir.resolve("report.pdf").toFile();
        assertTrue(saved.isFile());
        PdfReader reader = new PdfReader(saved.getPath());
        String text = PdfTextExtractor.getTextFromPage(reader, 1);
        reader.close();
        assertTrue(text.contains("Korekta 1"), text);
        assertTrue(text.contains("2455.0"), text);
        assertTrue(text.contains("Tryb pomiaru: LTC"), text);
        assertTrue(text.contains("Sekwencja: 1342"), text);
        assertTrue(text.contains("Nazwa firmy"), text);
    }

    @Test
    void savePdfWithNothingLoadedWritesNothing() throws Exception {
        List<File> before = files("Data/PDFgen");
        Gui.press(window.getContentPane(), "Save PDF");
        // Lets the queued click run before the directory and the windows are checked.
        Gui.onEdt(() -> { });
        assertEquals(before, files("Data/PDFgen"));
        for (java.awt.Window w : java.awt.Window.getWindows()) {
            assertFalse(w instanceof JDialog && w.isShowing());
        }
    }

    @Test
    void printSendsReportToPrinter() throws Exception {
        String out = System.getProperty("user.home") + "/PDF";
        List<File> before = files(out);
        Gui.load(window, "stc.csv");
        Gui.press(window.getContentPane(), "Print");
        JButton print = Gui.awaitDialog(JButton.class, b -> "Print".equals(b.getText()));
        Gui.onEdt(print::doClick);
        Gui.onEdt(() -> { });
        // Waits up to 30 seconds for the file count to rise above the starting count.
        for (int i = 0; i < 300 && files(out).size() <= before.size(); i++) {
            Thread.sleep(100);
        }
        File printed = files(out).stream().filter(f -> !before.contains(f)).findFirst().orElseThrow();
        // Gives the writer a second before the file's header is read.
        Thread.sleep(1000);
        assertTrue(Files.readString(printed.toPath(), java.nio.charset.StandardCharsets.ISO_8859_1).startsWith("%PDF"));
    }
}
