/*
 * Shows a record in RECORD_LTC mode as a table and a statistical bar chart with one bar per
 * piston. refreshRecord stores the record and rebuilds the table model, then calls refreshChart;
 * refreshChart first calls prepareDataset, which scans every row to fill per-piston min, max and
 * average, and then uses those extremes to size a y axis symmetric about zero. Each refresh builds
 * a new chart object and swaps it into the chart panel, and createChartFile writes the most recent
 * chart to the PNG path defined in DataView. A record must be set before refreshChart runs, since
 * both the dataset and the range read it.
 */
package com;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.StandardChartTheme;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.category.StatisticalBarRenderer;
import org.jfree.data.Range;
import org.jfree.data.statistics.DefaultStatisticalCategoryDataset;
import org.jfree.data.statistics.StatisticalCategoryDataset;

public class DataView_LTC extends JPanel implements DataView {
    private JPanel mainDataPanel;
    private JPanel chartPanel;
    private JPanel DataTabArea;
    private JTable dataTable;


    private int selectedRow;
    /**
     * Null until the first refreshChart; createChartFile saves whatever chart this field holds.
     */
    private JFreeChart chart = null;
    MeasRecord record;

    /**
     * Filled by prepareDataset and read by computeMinMaxRange. Sized 8, so getPistonCount must not
     * exceed 8.
     */
    private double min[] = new double[8];
    private double max[] = new double[8];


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
        // The directory is created on demand; if that fails, the method returns null instead of a
        // file.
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
        // The previous image is deleted first, so a failed save yields null rather than the old
        // file.
        if (file.exists()) {
            file.delete();
        }
        try {
            // Renders at a fixed 350 by 400 pixels, independent of the panel's on-screen size.
            ChartUtilities.saveChartAsPNG(file, chart, 350, 400);
        } catch (IOException e) {
            e.printStackTrace();
            file = null;
        }

        return file;
    }

    //********************************************************************************************************
    public DataView_LTC() {
        super();

        // Must run before the listener is added, because it creates dataTable.
        $$$setupUI$$$();
        dataTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                super.mouseClicked(e);
                // getSelectedRow gives -1 when no row is selected; the bar chart is rebuilt on
                // each click either way.
                selectedRow = dataTable.getSelectedRow();
                refreshChart();

            }
        });
    }

    //********************************************************************************************************
    private void refreshDataTable() {
        // Column dragging is turned off so that view column i always matches record column i.
        dataTable.getTableHeader().setReorderingAllowed(false);

        // Without a record, nothing is shown and no chart is built.
        if (record == null) {
            return;
        }

        // A record in another mode keeps the previous table model, yet the chart below is still
        // rebuilt from it.
        if (record.recordMode == MeasRecord.RecordMode.RECORD_LTC) {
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
                    // Cells are read live from the record each time the table paints and shown via
                    // Double.toString, e.g. 2.5 becomes "2.5"; the record takes the column first,
                    // then the row.
                    return Double.toString(record.getIndexValue(col, row));
                }

                @Override
                public String getColumnName(int column) {
                    return (record.getColumnLabel(column));
                }
            };

            dataTable.setModel(dataModel);
        }
        refreshChart();
    }


    //********************************************************************************************************
    // Creating statistical bar chart
    //********************************************************************************************************
    public void refreshChart() {
        // Must run first, because it fills the min and max arrays that computeMinMaxRange reads.
        StatisticalCategoryDataset dataset = prepareDataset();

        // The category axis is hidden, so pistons are told apart only by the legend.
        CategoryAxis xAxis = new CategoryAxis(null);
        xAxis.setVisible(false);

        ValueAxis yAxis = new NumberAxis("[%]");

        CategoryItemRenderer renderer = new StatisticalBarRenderer();

        CategoryPlot plot = new CategoryPlot(dataset, xAxis, yAxis, renderer);
        // The cast holds because StatisticalBarRenderer is a BarRenderer.
        BarRenderer br = (BarRenderer) plot.getRenderer();
        br.setItemMargin(-2);
        // Caps each bar at 80% of the space available to it.
        br.setMaximumBarWidth(0.8);

        // r is the range the axis holds after the plot was built around it, and it is the starting
        // extent that computeMinMaxRange widens.
        Range r = yAxis.getRange();
        // The range is widened to cover every piston's extremes, then made symmetric about 0 by
        // the larger one, e.g. -3..7 becomes -7..7.
        yAxis.setRange(computeMinMaxRange(r));
        // Worked through: a widened range of -4..8 gives half = max(8, 4) = 8 and a final range of
        // -8..8.
        double half = Math.max(yAxis.getUpperBound(), -yAxis.getLowerBound());
        yAxis.setRange(-half, half);

        chart = new
                JFreeChart("Long Term Correction", new Font("Helvetica", Font.BOLD, 14), plot, true);

        StandardChartTheme stdTheme = new StandardChartTheme("Darkness");
        stdTheme.apply(chart);


        ChartPanel chartP = new ChartPanel(chart);

        // The old chart component is removed first so the panel holds only the new chart;
        // revalidate and repaint make Swing lay out and draw the change.
        chartPanel.removeAll();
        chartPanel.revalidate();

        chartPanel.add(chartP, BorderLayout.CENTER);

        chartPanel.repaint();
    }

    // this function computes the Y axis range
    // r - current range of Y axis
    // the range is extended to cover min and max value of every piston, with a margin of 1
    Range computeMinMaxRange(Range r) {
        // Both start at 0, so the result always spans 0, even when every piston value is positive.
        double maxi = 0;
        double mini = 0;
        // Only the first getPistonCount entries are read; the remaining entries keep
        // prepareDataset's start values and are ignored.
        for (int i = 0; i < record.getPistonCount(); i++) {
            double max1 = Math.max(r.getUpperBound(), max[i]);
            maxi = Math.max(max1, maxi);
            double min1 = Math.min(r.getLowerBound(), min[i]);
            mini = Math.min(min1, mini);
        }
        // Example: an axis range of -2..5 with piston maxima up to 7 and minima down to -3 gives
        // maxi 7 and mini -3, so the result is -4..8; with no pistons it is -1..1.
        return new Range(mini - 1, maxi + 1);
    }

    //**************************************************************************
    // Creating statistical dataset (average and deviation per piston)
    //**************************************************************************
    private StatisticalCategoryDataset prepareDataset() {

        // Eight slots, one per possible piston, each summed over all rows and then divided by the
        // row count.
        double average[] = new double[]{0, 0, 0, 0, 0, 0, 0, 0};

        for (int i = 0; i < 8; i++) {
            // Start values that the first row overwrites when readings lie between -10000 and
            // 10000.
            min[i] = 10000;
            max[i] = -10000;
        }
        int pistonCount = record.getPistonCount();


        for (int i = 0; i < record.getRowCount(); i++) {
            for (int piston = 0; piston < pistonCount; piston++) {
                // Piston columns are consecutive, starting at RecordLTC.INDEX_LTC_1.
                double value = record.getIndexValue(RecordLTC.INDEX_LTC_1 + piston, i);
                if (value < min[piston]) min[piston] = value;
                if (value > max[piston]) max[piston] = value;
                average[piston] += value;
            }
        }

        for (int piston = 0; piston < pistonCount; piston++) {
            // With zero rows this is 0/0, so every average becomes NaN.
            average[piston] /= record.getRowCount();
        }

        DefaultStatisticalCategoryDataset result = new DefaultStatisticalCategoryDataset();

        for (int piston = 0; piston < pistonCount; piston++) {
            double deviation = 0;
            // The error bar uses the larger one-sided spread: an average of 2 with min -1 and max
            // 4 gives max(2, 3) = 3.
            if (max[piston] - average[piston] > average[piston] - min[piston]) {
                deviation = max[piston] - average[piston];
            } else {
                deviation = average[piston] - min[piston];
            }

            // The column label serves as both row and column key, so each piston forms its own
            // series and category.
            result.add(average[piston], deviation,
                    record.getColumnLabel(RecordLTC.INDEX_LTC_1 + piston), record.getColumnLabel(RecordLTC.INDEX_LTC_1 + piston));
        }
        return result;
    }

    //********************************************************************************************************
    // Method generated by the GUI Designer
    //********************************************************************************************************
    private void $$$setupUI$$$() {
        mainDataPanel = new JPanel();
        // Three stacked rows: chart at row 0, table at row 1, label at row 2.
        mainDataPanel.setLayout(new GridLayoutManager(3, 1, new Insets(0, 0, 0, 0), 0, 0, false, false));
        chartPanel = new JPanel();
        chartPanel.setLayout(new BorderLayout(0, 0));
        // Preferred width 400 and maximum 500 pixels; -1 leaves the height unset.
        mainDataPanel.add(chartPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, new Dimension(400, -1), new Dimension(500, -1)));
        DataTabArea = new JPanel();
        DataTabArea.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), 0, 0, false, false));
        mainDataPanel.add(DataTabArea, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, new Dimension(800, -1), null));
        final JScrollPane scrollPane1 = new JScrollPane();
        DataTabArea.add(scrollPane1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        dataTable = new JTable();
        dataTable.setEnabled(true);
        dataTable.setMinimumSize(new Dimension(300, 150));
        scrollPane1.setViewportView(dataTable);
        final JLabel label1 = new JLabel();
        label1.setText("LTC");
        mainDataPanel.add(label1, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainDataPanel;
    }
}
