/*
 * Reads one measurement log in CSV or tab-separated text and takes the piston sequence number and
 * measurement mode from the header lines after the start marker. It then passes each data row up
 * to the stop marker to the parser registered for that mode. dataCaptured holds that parser keyed
 * by RecordMode, and every getter, toHtml and the chart accessor look it up with the current
 * recordMode. parseFile must therefore run first, and setRecordMode changes which entry they all
 * read.
 */
package com;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jfree.data.xy.XYSeriesCollection;

public class MeasRecord {

    private static final String START_STRING =  "===========Poczatek pomiaru=====";
    private static final String STOP_STRING =  "===========Koniec pomiaru=======";
    private static final String SEQUENCE_STRING = "Sekwencja ";
    private static final String MEASTYPE_STRING = "Tryb pomiaru:";
    private static final char   BREAK_CHAR_TXT = '\t';
    private static final char   BREAK_CHAR_CSV = ';';

    // ---------------------------------------
    public RecordMode recordMode = RecordMode.RECORD_NONE;
    /**
     * Text form of pistonSequenceInt; both keep their defaults until a sequence line is parsed.
     */
    public String   pistonSequence = "none";
    public String   measMode = "none";
    public int pistonSequenceInt = 0;
    private int pistonCount = 4;

    public int getPistonCount() { return pistonCount; }

    /**
     * Cleared just before a parser is put in, so a parse that reaches the header lines leaves at
     * most one entry, keyed by the detected mode; a later parse that stops earlier leaves the
     * previous entry in place.
     */
    Map<RecordMode, RecordParser> dataCaptured = new HashMap<>();


    public enum RecordMode
    {
        /**
         * RECORD_BC and RECORD_UD are never produced by parseMode, which yields only RECORD_NONE,
         * RECORD_LTC or RECORD_STC.
         */
        RECORD_NONE(0), RECORD_LTC(1), RECORD_STC(2), RECORD_BC(3), RECORD_UD(4);

        public final int mode;

        private RecordMode(int value) {
            mode = value;
        }

        private enum RecordString {
            RECORD_LTC_STR("LTC"), RECORD_STC_STR("STC");
            public final String mode;

            private RecordString(String mode) {
                this.mode = mode;
            }
        }

        /**
         * Linear search over the mode codes; e.g. 2 gives RECORD_STC, while a code outside 0 to 4
         * gives null rather than RECORD_NONE.
         */
        public static RecordMode fromInt(int val) {
            for (RecordMode b : RecordMode.values()) {
                if (b.mode == val) {
                    return b;
                }
            }
            return null;
        }

        /**
         * The result does not depend on the constant it is called on. Leading and trailing
         * whitespace is stripped first, so " LongTermCorrection " maps to RECORD_LTC; any other
         * text, including a different letter case, maps to RECORD_NONE.
         */
        public RecordMode parseMode(String s) {
            s = s.replaceAll("^\\s+|\\s+$", "");
            switch (s) {
                case "LongTermCorrection":
                    return RECORD_LTC;
                case "ShortTermCorrection":
                    return RECORD_STC;
            }
            return RECORD_NONE;
        }
    }


    /**
     * Returns 1 for a name without a .csv or .txt part, and 1 when the data block was reached and
     * no parseLine call returned true, which includes a mode with no parser; other completed runs,
     * among them a missing start marker or an IOException, return 0.
     */
    private int parseLogFile(File file) {

        boolean flag_startupFound = false;
        boolean flag_sequenceFound = false;
        boolean flag_measurmentTypeFound = false;
        boolean flag_dataSector = false;
        char breakChar;
        // Case-insensitive and not anchored to the end, so "log.csv.bak" is read as CSV; a name
        // containing both parts is also treated as CSV because that test comes first.
        if (file.getName().toUpperCase().contains(".CSV")) {
            breakChar = BREAK_CHAR_CSV;
        } else if (file.getName().toUpperCase().contains(".TXT")) {
            breakChar = BREAK_CHAR_TXT;
        } else {
            return 1;
        }
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String line;
            //------------------------ FIND COMMON START OF MEASUREMENT-----
            while ((line = br.readLine()) != null) {

                if (line.contains(START_STRING))    {       // ====Poczatek pomiaru=====
                    flag_startupFound = true;
                    break;
                }
            }
            //------------------------FIND SEQUENCE AND MEASURMENT MODE------
            if (flag_startupFound) {
                while ((line = br.readLine()) != null) {
                    if (line.contains(SEQUENCE_STRING)) {
                        flag_sequenceFound = true;
                        int semicolonPosition = line.indexOf(BREAK_CHAR_CSV);
                        // Takes the digits before the first ';', even in tab-separated files, e.g.
                        // "Sekwencja 12;..." gives 12. A line without ';' gives the digits of the
                        // whole line. A line without digits throws an unchecked exception that is
                        // not caught here.
                        if (semicolonPosition == -1) semicolonPosition = line.length();
                        pistonSequenceInt = Integer.parseInt(line.substring(0, semicolonPosition).replaceAll("[\\D]", ""));
                        pistonSequence = Integer.toString(pistonSequenceInt);
                    }
                    if (line.contains(MEASTYPE_STRING)) {
                        flag_measurmentTypeFound = true;
                        // Skips the label plus one character, e.g. "Tryb pomiaru:
                        // LongTermCorrection" yields "LongTermCorrection"; a line ending right at
                        // the colon makes the index exceed the length and substring throws.
                        int strPosition = line.indexOf(MEASTYPE_STRING) + MEASTYPE_STRING.length() + 1;
                        measMode = line.substring(strPosition);
                        recordMode = recordMode.parseMode(measMode);
                    }
                    // Stops at the first line carrying either label, so the mode and the sequence
                    // are both read only when they share that line; otherwise the switch uses
                    // whatever recordMode already holds, RECORD_NONE on a fresh object.
                    if (flag_sequenceFound || flag_measurmentTypeFound) {
                        dataCaptured.clear();
                        switch (recordMode) {
                            case RECORD_LTC:
                                dataCaptured.put(RecordMode.RECORD_LTC, new RecordLTC());
                                break;
                            case RECORD_STC:
                                dataCaptured.put(RecordMode.RECORD_STC, new RecordSTC());
                                break;
                            case RECORD_NONE:
                            default:
                                break;
                        }
                        flag_dataSector = true;
                        break;
                    }
                }
            }
            //----------------------PARSE DATA-------------------------------
            if (flag_dataSector) {
                //------------WORN - testcode, delete!------------
                if (this.recordMode == RecordMode.RECORD_LTC) {
                }
                boolean parseFaill = false;
                if (dataCaptured.get(recordMode) != null) {
                    //------------ PARSE TABLE TITLE -----------------------------------------------------------------
                    line = br.readLine();
                    // Together with the read before it, discards the two table title lines so the
                    // loop starts at the first data row.
                    line = br.readLine();
                    // Ends at the stop marker or at end of file; the marker line itself is never
                    // passed to the parser.
                    while ((line = br.readLine()) != null && !line.contains(STOP_STRING)) {
                        if (dataCaptured.get(recordMode).parseLine(line,pistonCount, breakChar)){
                                parseFaill = true;
                        }
                    }
                }
                if (!parseFaill) return 1;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }

        return 0;
    }

    public int parseFile(File file) {
        return parseLogFile(file);
    }

    public String toHtml() {

        if (dataCaptured.get(recordMode) == null) return "<b> NO DATA </b>";

        String line = "";
        String sum = "";
        int col = dataCaptured.get(recordMode).getColumns();
        int row = dataCaptured.get(recordMode).getRows();
        sum = "<table>" +
                "\r\n";
        sum += "<tr>";
        line = "";
        // Header cells come from getLabel for 0 to col-1; each body row y then asks
        // getIndexValue(x, y) for x from 0 to col-1, so a parser with 3 columns and 2 rows yields
        // one header row and two rows of three cells.
        for ( int i = 0 ; i < col  ; i++){
            sum += "<th>" +
                    dataCaptured.get(recordMode).getLabel(i) +
                    "</th>";
        }
        sum += "</tr>\r\n";
        for ( int y = 0 ; y < row ; y++) {
            sum += "<tr>";
            for ( int x = 0 ; x < col  ; x++){
                sum+= "<td>" +
                        dataCaptured.get(recordMode).getIndexValue( x , y) +
                        "</td>";
            }
            sum += "</tr>\r\n";
        }
        sum += "</table>";
        return sum;

    }

    public String getType(){
        switch (recordMode){
            case RECORD_LTC: return "LTC";
            case RECORD_STC: return "STC";
            case RECORD_UD: return "UD";
            case RECORD_BC: return "BC";
            default:
                return "";
        }
    }

    // ----------------------------- G E T T E R S -------------------------------------------------------------------

    public RecordMode getRecordMode() {
        return recordMode;
    }

    /**
     * Changes only the lookup key and creates no parser, so choosing a mode that was not parsed
     * makes the guarded getters return their defaults and the unguarded ones throw.
     */
    public void setRecordMode(RecordMode recordMode) {
        this.recordMode = recordMode;
    }

    public int getColumnCount() {
        if (dataCaptured.get(recordMode) != null){
            return dataCaptured.get(recordMode).getColumns();
        }
        return 0;
    }

    public int getRowCount() {
        if (dataCaptured.get(recordMode) != null) {
            return dataCaptured.get(recordMode).getRows();
        }
        return 0;
    }

    public final static String LABEL_ERROR = "LABEL_ERROR";
    public String getColumnLabel(int index) {
        if (dataCaptured.get(recordMode) != null)
            return dataCaptured.get(recordMode).getLabel(index);
        else
            return LABEL_ERROR;
    }

    public double getIndexValue(int x, int y) {
        if (dataCaptured.get(recordMode) != null) {
            return dataCaptured.get(recordMode).getIndexValue(x, y);
        }
        return 9_999_999.0f;
    }

    /**
     * Unlike the getters above, this and the following accessors have no null check: with no
     * parser for the current mode the lookup yields null and the call throws NullPointerException.
     */
    public boolean getDataEnableState (int col) {
        return dataCaptured.get(recordMode).getColumnEnableState(col);
    }

    public boolean getColumnEnableCanBeChanged (int col) {
        return dataCaptured.get(recordMode).getColumnEnableCanBeChanged(col);
    }


    // ----------------------------- S E T T E R S -------------------------------------------------------------------
    public void setDataEnableState(int col, boolean state ){
        dataCaptured.get(recordMode).setColumnEnableState(col, state);
    }

    public XYSeriesCollection getXYSeriesCollection(){
        return dataCaptured.get(recordMode).getXYSeriesCollection(-1,-1);
    }

}
