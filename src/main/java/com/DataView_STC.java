/*
 * Shows a record in RECORD_STC mode as a table, a row of checkboxes that switch each column on or
 * off in the record, and an XY line chart built from the record's own series collection.
 * refreshRecord stores the record, replaces the table model, rebuilds the checkboxes and then the
 * chart; ticking a box writes every box's state back into the record and rebuilds both the chart
 * and the boxes. A click on a table row redraws the chart with a vertical marker at that row.
 * createChartFile writes the latest chart to the PNG path defined in DataView.
 */
package com;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;

public class DataView_STC extends JPanel implements DataView {

    MeasRecord record;
    private JPanel mainDataPanel;
    private JPanel chartPanel;
    private JPanel CheckBoxArea;
    private JPanel DataTabArea;
    private JTable dataTable;
    /**
     * Starts at 0, so the first chart already carries a marker at 0 before any row is clicked.
     */
    private int selectedRow;
    /**
     * Null until refreshChart first runs.
     */
    private JFreeChart chart;

    @Override
    public JPanel getJPanel() {
        return mainDataPanel;
    }

    @Override
    public void refreshRecord(MeasRecord r) {
        record = r;
        refreshDataTable();
    }

    @Override
    public File createChartFile() {
        // The directory is created on demand; if that fails, the method returns null.
        if (!Files.exists(Paths.get(DataView.TMP_CHART_LOC))) {
            try {
                System.out.println("create generated data html directory: " + DataView.TMP_CHART_LOC);
                Files.createDirectories(Paths.get(DataView.TMP_CHART_LOC));
            } catch (IOException e) {
                System.out.println("ERROR: cannot create: " + DataView.TMP_CHART_LOC);
                e.printStackTrace();
                return null;
            }
        }

        File file = new File(DataView.TMP_CHART_FILENAME);
        if (file.exists()) {
            file.delete();
        }
        try {
            // Produces a fixed 600 by 350 pixel image; a save error returns null after the old
            // image was already deleted.
            ChartUtilities.saveChartAsPNG(file, chart, 600, 350);
        } catch (IOException e) {
            e.printStackTrace();
            file = null;
        }
        return file;
    }

    public DataView_STC() {
        super();
        // Builds dataTable and the other panels, so it must come before the listener below.
        $$$setupUI$$$();
        this.setOpaque(true);
        this.setVisible(true);
        System.out.println("konstruktor");

        dataTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                super.mouseClicked(e);
                // getSelectedRow gives -1 when no row is selected, which leaves the marker out in
                // refreshChart.
                selectedRow = dataTable.getSelectedRow();
                refreshChart();
            }
        });
    }

    //********************************************************************************************************
    // Painting CheckBox to Enable appropriate columns
    //********************************************************************************************************
    private void paintEnableBox() {

        // Rebuilt from scratch each time, so the old boxes and their listeners are discarded.
        CheckBoxArea.removeAll();
        final int colCount = record.getColumnCount();
        // Replaces the designer's layout with one row holding one cell per record column.
        CheckBoxArea.setLayout(new GridLayout(1, colCount));

        // One box per column; the listener reads this array, so box i always stands for column i.
        JCheckBox box[] = new JCheckBox[colCount];

        ActionListener actionListener = new ActionListener() {
            @Override
            //research what boxes were clicked and change the record
            public void actionPerformed(ActionEvent e) {
                // Every box is written back, not just the clicked one, so the record matches the
                // screen after any click.
                for (int i = 0; i < colCount; i++) {
                    record.setDataEnableState(i, box[i].isSelected());
                }
                refreshChart();
                // Rebuilding the boxes reads the states back from the record, so the boxes show
                // what the record holds after the update.
                paintEnableBox();
            }
        };

        for (int i = 0; i < colCount; i++) {
            boolean b = record.getDataEnableState(i);
            box[i] = new JCheckBox("", b);
            box[i].addActionListener(actionListener);
            // A column whose state cannot be changed gets a greyed-out box that still shows its
            // current state.
            if (!record.getColumnEnableCanBeChanged(i)) {
                box[i].setEnabled(false);
            }

        }
        CheckBoxArea.setAlignmentX(0.5f);

        // Every column's box is shown.
        for (int i = 0; i < colCount; i++) {
            CheckBoxArea.add(box[i]);
        }
        CheckBoxArea.revalidate();
        CheckBoxArea.repaint();
    }

    private void refreshDataTable() {
        // Keeps the view columns in record order, the same order as the boxes.
        dataTable.getTableHeader().setReorderingAllowed(false);

        // Without a record, the view keeps its previous content; paintEnableBox and refreshChart
        // would both need one.
        if (record == null) {
            return;
        }

        // Other modes keep the old table model, though the boxes and chart are still rebuilt from
        // the record.
        if (record.recordMode == MeasRecord.RecordMode.RECORD_STC) {
            TableModel dataModel = new AbstractTableModel() {
                @Override
                public int getColumnCount() {
                    return record.getColumnCount();
                }

                @Override
                public int getRowCount() {
                    return record.getRowCount();
                }

                @Override
                public Object getValueAt(int row, int col) {
                    // Read live from the record with the column first, then the row, and shown via
                    // Double.toString.
                    return Double.toString(record.getIndexValue(col, row));
                }

                @Override
                public String getColumnName(int column) {
                    return (record.getColumnLabel(column));
                }
            };
            dataTable.setModel(dataModel);
        }
        paintEnableBox();
        refreshChart();

    }

    //********************************************************************************************************
    // Creating Graph
    //********************************************************************************************************

    public void refreshChart() {

        // Each call builds a fresh chart from the record's current series collection; the three
        // flags turn on the legend and tooltips and leave URLs off.
        chart = ChartFactory.createXYLineChart(
                "Short Term Correction", // title
                null, // domain axis label
                "[us]",    // range axis label
                record.getXYSeriesCollection(),
                PlotOrientation.VERTICAL,    // orientation
                true,

                true,
                false);

        // Draws both lines and point shapes; only series 0 gets a fixed blue paint, and the other
        // series keep their default colours.
        XYLineAndShapeRenderer rend = new XYLineAndShapeRenderer(true, true);
        rend.setSeriesShapesVisible(0, true);
        rend.setSeriesPaint(0, Color.blue);

        ValueAxis axisX = chart.getXYPlot().getDomainAxis();
        // With the domain axis hidden, x values carry no labels.
        axisX.setVisible(false);

        XYPlot plot = chart.getXYPlot();

        plot.setRenderer(rend);

        // The marker sits at the x value equal to the selected row index, e.g. row 3 puts a black
        // line at x = 3.
        if (selectedRow != -1) {
            Marker marker = new ValueMarker(selectedRow);
            marker.setPaint(Color.BLACK);
            plot.addDomainMarker(marker);
        }

        ChartPanel chartP = new ChartPanel(chart);

        // Replacing the panel's only component keeps exactly one chart on screen; revalidate and
        // repaint make Swing show it.
        chartPanel.removeAll();
        chartPanel.revalidate();

        chartPanel.add(chartP, BorderLayout.CENTER);

        chartPanel.repaint();
    }

    //********************************************************************************************************
    // Method generated by the GUI Designer
    //********************************************************************************************************
    private void $$$setupUI$$$() {
        mainDataPanel = new JPanel();
        // Three stacked rows: chart, table area, label; the table area itself stacks the
        // checkboxes above the table.
        mainDataPanel.setLayout(new GridLayoutManager(3, 1, new Insets(0, 0, 0, 0), 0, 0, true, false));
        mainDataPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.black), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        chartPanel = new JPanel();
        chartPanel.setLayout(new BorderLayout(0, 0));
        // The chart stretches horizontally up to a maximum width of 2000 pixels.
        mainDataPanel.add(chartPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, new Dimension(2000, -1)));
        DataTabArea = new JPanel();
        DataTabArea.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), 0, -1, true, false));
        mainDataPanel.add(DataTabArea, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JScrollPane scrollPane1 = new JScrollPane();
        DataTabArea.add(scrollPane1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, new Dimension(800, -1), null));
        dataTable = new JTable();
        dataTable.setEnabled(true);
        dataTable.setMinimumSize(new Dimension(1000, 150));
        // Asks the scroll pane for a 1000 by 400 pixel view of the table.
        dataTable.setPreferredScrollableViewportSize(new Dimension(1000, 400));
        scrollPane1.setViewportView(dataTable);
        CheckBoxArea = new JPanel();
        CheckBoxArea.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, true, false));
        DataTabArea.add(CheckBoxArea, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JLabel label1 = new JLabel();
        label1.setText("STC");
        mainDataPanel.add(label1, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainDataPanel;
    }

}
