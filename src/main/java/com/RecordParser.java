/*
 * Defines what a record parser offers: clearing and appending parsed lines, a table of labelled
 * columns read by column x and row y, per-column enable flags, and chart series over a row range.
 */
package com;

import org.jfree.data.xy.XYSeriesCollection;

interface RecordParser
{
    /**
     * ALWAYS states are fixed; ENABLE and DISABLE are the ones a caller may switch.
     */
    public enum EnableState { STATE_ALWAYS_DISABLE, STATE_ALWAYS_ENABLE, STATE_ENABLE, STATE_DISABLE };

    /**
     * Pairs a column's header text with its enable state; both can be changed after construction.
     */
    public class Label
    {
        private String labelText;
        private EnableState enState;

        public String getLabelText()
		{
            return labelText;
        }

        public void setLabelText(String labelText)
		{
            this.labelText = labelText;
        }

        public EnableState getEnState()
		{
            return enState;
        }

        public void setEnState(EnableState enState)
		{
            this.enState = enState;
        }

        public Label(String name, EnableState enState)
		{
            this.labelText = name;
            this.enState = enState;
        }
        
        
    }

    public void clearData();

    public boolean parseLine(String s, int pistonCount, char breakChar);

    public String getLabel(int index);
    public int getRows();
    public int getColumns();
    public boolean getColumnEnableState(int col);
    public boolean getColumnEnableCanBeChanged(int col);
    public void setColumnEnableState(int col, boolean state);

    public double getIndexValue(int x, int y);
    public XYSeriesCollection getXYSeriesCollection(int start, int stop);
}
