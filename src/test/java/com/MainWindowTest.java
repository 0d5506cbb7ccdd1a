/*
 * Drives the main window end to end through Gui. It loads test logs from src/test/resources and
 * checks which view appears, the table contents, the chart title and type, and how the chart
 * reacts to row clicks and checkboxes. A fresh window is opened before each test and disposed
 * after it, and pane keeps its content pane for the lookups.
 */
package com;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.statistics.StatisticalCategoryDataset;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainWindowTest {
    MainWindow window;
    Container pane;

    @BeforeEach
    void open() throws Exception {
        window = Gui.open();
        pane = window.getContentPane();
    }

    @AfterEach
    void close() throws Exception {
        Gui.onEdt(window::dispose);
    }

    boolean showsHelp() {
        // Help is recognised by a text area that mentions the Load File button; its absence means
        // a log view has replaced it.
        return Gui.find(pane, JTextArea.class, t -> t.getText().contains("Load File")) != null;
    }

    boolean showsView(String name) {
        // A view is recognised by a label whose text equals its name, for example "LTC" or "STC".
        return Gui.find(pane, JLabel.class, l -> name.equals(l.getText())) != null;
    }

    ChartPanel chart() {
        // Returns the first chart panel found. Reloads and row clicks can swap in a new panel, so
        // callers look it up again each time.
        return Gui.find(pane, ChartPanel.class, c -> true);
    }

    JCheckBox box(int i) {
        // Indexes the siblings of the first checkbox found, so i counts every component in that
        // parent, not just checkboxes.
        return (JCheckBox) Gui.find(pane, JCheckBox.class, b -> true).getParent().getComponent(i);
    }

    void clickRow(JTable table, int row) throws Exception {
        Gui.onEdt(() -> {
            Rectangle r = table.getCellRect(row, 0, true);
            for (int id : new int[]{MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
                // Press, release and click are dispatched straight to the table at a point 2
                // pixels inside the cell, so the table reacts as it would to a real left click.
                table.dispatchEvent(new MouseEvent(table, id, 0, MouseEvent.BUTTON1_DOWN_MASK, r.x + 2, r.y + 2, 1, false, MouseEvent.BUTTON1));
            }
        });
    }

    @Test
    void startShowsHelpAndVersion() {
        assertTrue(window.getTitle().contains("v0.2"));
        assertTrue(showsHelp());
    }

    @Test
    void ltcLogShowsTableAndBarChartRebuiltOnRowClick(@TempDir Path dir) throws Exception {
        Gui.load(window, "ltc.txt");
        assertTrue(showsView("LTC"));
        assertFalse(showsHelp());
        JTable table = Gui.find(pane, JTable.class, t -> true);
        assertEquals(3, table.getRowCount());
        assertEquals("Korekta 1 [%]", table.getColumnName(5));
        assertEquals("1.5", table.getValueAt(0, 5));
        assertEquals("2455.0", table.getValueAt(2, 4));
        ChartPanel before = chart();
        assertEquals("Long Term Correction", before.getChart().getTitle().getText());
        StatisticalCategoryDataset bars = (StatisticalCategoryDataset) before.getChart().getCategoryPlot().getDataset();
        assertEquals(1.5, bars.getMeanValue(0, 0).doubleValue(), 1e-9);
        assertEquals(0.3, bars.getStdDevValue(0, 0).doubleValue(), 1e-9);
        clickRow(table, 1);
        // A row click builds a new chart panel instead of updating the old one.
        assertNotSame(before, chart());

        // sequence line without ';', and values far above zero: the axis stays symmetric and holds them
        String log = Files.readString(Path.of("src/test/resources/ltc.txt"));
        // The edited copy is written to the JUnit temp directory, so the shared resource stays
        // unchanged.
        File f = Files.writeString(dir.resolve("asym.txt"), log.replace("1342;", "1342\t").replace("2.1", "6.1")).toFile();
        Gui.press(pane, "Load File");
        Gui.answerChooser(f);
        assertEquals("6.1", Gui.find(pane, JTable.class, t -> true).getValueAt(0, 7));
        org.jfree.data.Range range = chart().getChart().getCategoryPlot().getRangeAxis().getRange();
        // A symmetric axis has a lower bound equal to minus the upper bound, for example -7 to 7,
        // which also holds 6.1.
        assertEquals(-range.getLowerBound(), range.getUpperBound(), 1e-9);
        assertTrue(range.contains(6.1));
    }

    @Test
    void stcLogShowsItsViewAndOtherFilesKeepHelp(@TempDir Path dir) throws Exception {
        Gui.load(window, "stc.csv");
        assertTrue(showsView("STC"));
        JTable table = Gui.find(pane, JTable.class, t -> true);
        assertEquals(3, table.getRowCount());
        assertEquals("-9.0", table.getValueAt(2, 6));
        assertEquals("Short Term Correction", chart().getChart().getTitle().getText());

        String log = Files.readString(Path.of("src/test/resources/stc.csv"));
        // Each pair is a file name and its contents: the valid log with one thing broken.
        String[][] others = {
                {"stc.log", log},                                                  // wrong extension
                {"nostart.csv", log.replace("Poczatek pomiaru", "Poczatek")},      // no start marker
                {"nomode.csv", log.replace("Tryb pomiaru: ShortTermCorrection", "x")}, // no mode line
                {"unknown.csv", log.replace("ShortTermCorrection", "Other")}};     // unknown mode
        for (String[] other : others) {
            File f = Files.writeString(dir.resolve(other[0]), other[1]).toFile();
            Gui.press(pane, "Load File");
            Gui.answerChooser(f);
            assertTrue(showsHelp(), other[0]);
            // Reloading the valid log between variants makes each help check start from the STC
            // view, so help can only come from the bad file.
            Gui.load(window, "stc.csv");
        }
    }

    @Test
    void stcBoxesToggleSeriesAndRowClickMovesMarker() throws Exception {
        Gui.load(window, "stc.csv");
        XYPlot plot = chart().getChart().getXYPlot();
        // Four series are drawn at first; box 0 is disabled, while box 5 toggles a series.
        assertEquals(4, plot.getDataset().getSeriesCount());
        assertFalse(box(0).isEnabled());
        assertTrue(box(5).isEnabled());

        Gui.onEdt(() -> box(5).doClick());
        plot = chart().getChart().getXYPlot();
        assertEquals(3, plot.getDataset().getSeriesCount());
        // indexOf returns -1 once the series keyed "Korekta 1 [us]" has been removed.
        assertEquals(-1, plot.getDataset().indexOf("Korekta 1 [us]"));
        assertFalse(box(5).isSelected());

        Gui.onEdt(() -> box(5).doClick());
        assertEquals(4, chart().getChart().getXYPlot().getDataset().getSeriesCount());

        clickRow(Gui.find(pane, JTable.class, t -> true), 2);
        // The row click puts a foreground domain marker at the clicked row, so row 2 gives the
        // value 2.0.
        ValueMarker marker = (ValueMarker) chart().getChart().getXYPlot().getDomainMarkers(org.jfree.ui.Layer.FOREGROUND).iterator().next();
        assertEquals(2.0, marker.getValue());
    }
}
