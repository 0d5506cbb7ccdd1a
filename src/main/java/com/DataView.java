/*
 * Contract for Swing panels that show one measurement record and save its chart as a PNG at a
 * fixed path.
 */
package com;

import java.io.File;

import javax.swing.JPanel;

public interface DataView {

    static String TMP_CHART_FILENAME = "Data/template/GenData/chart.png";
    static String TMP_CHART_LOC = "Data/template/GenData";

    public JPanel getJPanel();

    public void refreshRecord(MeasRecord rec);

    int getHeight();

    int getWidth();



    File createChartFile();
}
