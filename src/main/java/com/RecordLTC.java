/*
 * Parses delimited text lines into rows holding injection times, RPM and four percent corrections,
 * and serves them as a nine-column table and as chart series. parseLine appends one row per call.
 * getIndexValue maps a column and row to a value, and getXYSeriesCollection reads it for each
 * enabled correction column. The label array holds each column's text and enable state, so
 * setColumnEnableState changes which series the next collection contains.
 */
package com;

import java.util.ArrayList;
import java.util.List;

import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

class RecordLTC implements RecordParser
{

    /**
     * Column indexes of the four correction values. They must match the "Korekta" entries in
     * LABEL_ORDER_LTC.
     */
    public final static int INDEX_LTC_1 = 5;
    public final static int INDEX_LTC_2 = 6;
    public final static int INDEX_LTC_3 = 7;
    public final static int INDEX_LTC_4 = 8;

    /**
     * Rows in the order parseLine added them; table row y is element y, and clearData empties it.
     */
    private List<RecordData> data = new ArrayList<RecordData> ();
    
    /**
     * Columns 0 to 4 start always-disabled, so they can never be toggled or charted. Columns 5 to
     * 8 start enabled and may be switched. Labels run 1, 3, 4, 2 while columns 0 to 3 read
     * injTime[0] to [3] in order.
     */
    private Label[] LABEL_ORDER_LTC = { new Label("Wtrysk 1 [us]", EnableState.STATE_ALWAYS_DISABLE), new Label("Wtrysk 3 [us]", EnableState.STATE_ALWAYS_DISABLE), new Label("Wtrysk 4 [us]", EnableState.STATE_ALWAYS_DISABLE), new Label("Wtrysk 2 [us]", EnableState.STATE_ALWAYS_DISABLE), new Label("Obroty [RPM]", EnableState.STATE_ALWAYS_DISABLE), new Label("Korekta 1 [%]", EnableState.STATE_ENABLE), new Label("Korekta 3 [%]", EnableState.STATE_ENABLE), new Label("Korekta 4 [%]", EnableState.STATE_ENABLE), new Label("Korekta 2 [%]", EnableState.STATE_ENABLE)
    };
	
    @Override
    public double getIndexValue(int x, int y)
    {
        // A row past the end yields 9999999 instead of throwing; a negative y still reaches
        // data.get and throws IndexOutOfBoundsException.
        if(y >= data.size()) return 9999999.0f;

        switch(x)
        {
            case 0: return data.get(y).injTime[0];
            case 1: return data.get(y).injTime[1];
            case 2: return data.get(y).injTime[2];
            case 3: return data.get(y).injTime[3];
            case 4: return data.get(y).rpm;
            case INDEX_LTC_1: return data.get(y).dataArray[0];
            case INDEX_LTC_2: return data.get(y).dataArray[1];
            case INDEX_LTC_3: return data.get(y).dataArray[2];
            case INDEX_LTC_4: return data.get(y).dataArray[3];
        }

        // Column numbers outside 0 to 8 give 0.
        return 0;

    }

    @Override
    public XYSeriesCollection getXYSeriesCollection(int start, int stop)
    {
        XYSeriesCollection collection = new XYSeriesCollection();

        XYSeries[] xySeries = new XYSeries[4];


        int seriesCnt = 0;
        // Only the enabled correction columns become series, so at most four are built. The x
        // value is the row number.
        // Rows run from start up to, not including, stop. A negative start or stop means the first
        // row or the end, so (-1, -1) takes every row.
        for(int i=INDEX_LTC_1;i<=INDEX_LTC_4;i++) 
        {
			if(getColumnEnableState(i)) 
			{
            	xySeries[seriesCnt] = new XYSeries(getLabel(i));
				// A stop above getRows plots the extra rows at 9999999. For example, 10 rows with
				// start 8 and stop 12 gives x 8 to 11, where 10 and 11 are 9999999.
				for(int dataRow = Math.max(start, 0); dataRow < (stop < 0 ? getRows() : stop); dataRow++)
				{
					xySeries[seriesCnt].add(dataRow, getIndexValue(i, dataRow));
				}
				collection.addSeries(xySeries[seriesCnt]);
            	seriesCnt++;
			}
        }

        return collection;
    }

    @Override
	public void clearData()
    {
        data.clear();
    }

	@Override
	public boolean parseLine(String s, int pistonCount, char breakChar)
	{
		// Fields come as pistonCount integer injection times, then average time, synchro time and
		// RPM, each followed by breakChar, then pistonCount decimal corrections. For
		// "100;110;120;130;115;5;900;1.5;2.0;-0.5;0" with 4 and ';', injTime is 100,110,120,130,
		// rpm is 900 and dataArray is 1.5,2.0,-0.5,0.
		RecordData tmpDat = new RecordData();
		String cut = null;
		for(int i=0;i<pistonCount;i++)
		{
			// A missing breakChar gives indexOf -1, and substring then throws
			// StringIndexOutOfBoundsException. A non-numeric field throws NumberFormatException.
			// Either way nothing is added.
			cut = s.substring(0, s.indexOf(breakChar));
			tmpDat.injTime[i] = Integer.parseInt(cut.replaceAll("^\\s+|\\s+$", ""));
			s = s.substring(s.indexOf(breakChar) + 1);
		}
		cut = s.substring(0, s.indexOf(breakChar));
		tmpDat.injAvgTime = Integer.parseInt(cut.replaceAll("^\\s+|\\s+$", ""));
		s = s.substring(s.indexOf(breakChar) + 1);
			
		cut = s.substring(0, s.indexOf(breakChar));
		tmpDat.synchroTime = Integer.parseInt(cut.replaceAll("^\\s+|\\s+$", ""));
		s = s.substring(s.indexOf(breakChar) + 1);
			
		cut = s.substring(0, s.indexOf(breakChar));
		tmpDat.rpm = Integer.parseInt(cut.replaceAll("^\\s+|\\s+$", ""));
		s = s.substring(s.indexOf(breakChar) + 1);
			
		for(int i=0;i<pistonCount;i++)
		{
			int index = s.indexOf(breakChar);
			// Lets the last correction run to the end of the line; the following substring(0)
			// leaves s unchanged.
			if(index == -1) index=s.length();
				
			cut = s.substring(0, index);
			tmpDat.dataArray[i] = Double.parseDouble(cut.replaceAll("^\\s+|\\s+$", ""));
			s = s.substring(s.indexOf(breakChar) + 1);
		}
		data.add(tmpDat);
			
			
			
		// The result is false even after a row is added.
		return false;
	}

    @Override
	public String getLabel(int index)
    {
        return LABEL_ORDER_LTC[index].getLabelText();
    }

    @Override
	public int getRows()
    {
        return data.size();
    }

    @Override
	public int getColumns()
    {
        return LABEL_ORDER_LTC.length;
    }

    @Override
	public boolean getColumnEnableState(int col)
    {
        EnableState state = LABEL_ORDER_LTC[col].getEnState();
        // A null state throws here, so the trailing return is reached for no listed constant and
        // only satisfies the compiler.
        switch(state)
        {
			case STATE_ALWAYS_DISABLE:
			case STATE_DISABLE:
				return false;
            case STATE_ALWAYS_ENABLE:
			case STATE_ENABLE:
				return true;
				
        }
		
		return false;
    }

    @Override
	public boolean getColumnEnableCanBeChanged(int col)
    {
        EnableState state = LABEL_ORDER_LTC[col].getEnState();
        switch(state)
        {
			case STATE_ALWAYS_DISABLE:
            case STATE_ALWAYS_ENABLE:
				return false;
			case STATE_DISABLE:
			case STATE_ENABLE:
				return true;
				
        }
		
		return true;
    }

    @Override
	public void setColumnEnableState(int col, boolean state)
    {
        // Only ENABLE and DISABLE swap. ALWAYS states, and requests matching the current state,
        // leave the label as it is.
        if(state)
        {
            if(LABEL_ORDER_LTC[col].getEnState() == EnableState.STATE_DISABLE) 
            {
                LABEL_ORDER_LTC[col].setEnState(EnableState.STATE_ENABLE);
            }
        }
        else
        {
            if(LABEL_ORDER_LTC[col].getEnState() == EnableState.STATE_ENABLE)
            {
                LABEL_ORDER_LTC[col].setEnState(EnableState.STATE_DISABLE);
            }
        }
    }
}
