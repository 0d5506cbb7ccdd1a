package com;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

//**************************************************************************************
public class BufferCollector {
    /**
     * Bytes received but not yet split into lines. parseLine takes them from the front, and
     * whatever follows the last '\n' stays here for the next chunk.
     */
    private List<Byte> dataArray = new ArrayList<>();     //data obtained from Serial port
    // Synchronized, because the port's event thread adds lines while the timer thread takes them.
    private List<byte[]> lineArray = Collections.synchronizedList(new ArrayList<>());   //separated data (one instance per line delimited by \n)

    public List<byte[]> getLineArray() {
        return lineArray;
    }

    private boolean isTimerRunning = false;
    /**
     * Each new chunk cancels and restarts this timer, so the listener fires once, 200 ms after a
     * burst of data ends.
     */
    private final static int RX_RECEPTION_DELAY = 200;    //delay after last reception in ms
    Timer timer;
    TimerTask timerTask;
    private rxDoneListener mRxDoneListener;

    public void setRxDoneEventListener(rxDoneListener eventListener) {
        mRxDoneListener = eventListener;
    }

    public interface rxDoneListener {
        void onDataRecieved(ArrayList<Byte> dataArray);
    }

    //******************************************************************************************************************
    private void timeoutStart() {
        if (!isTimerRunning) {     //no timer is running at the moment
            isTimerRunning = true;
            final Timer ownTimer = new Timer();
            timer = ownTimer;
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    isTimerRunning = false;
                    ownTimer.cancel();     // ends this Timer's thread once the task has run
                    System.out.println("=== Rx done ===");
                    // The argument is always null. Receivers read the collected lines through
                    // getLineArray instead.
                    mRxDoneListener.onDataRecieved(null);
                }
            };
            // One-shot run on the Timer's own thread, not on the caller's thread. timeoutStop
            // cancels it if more data comes first.
            timer.schedule(timerTask, RX_RECEPTION_DELAY);
        }
    }
    //******************************************************************************************************************

    private void timeoutStop() {
        if (isTimerRunning) {
            isTimerRunning = false;
            timer.cancel();
            timerTask.cancel();
        }
    }

    //****************************************************************************************************************
    // interface towards communication port; copy data from buffer into dataArray
    public void readInputStream(InputStream inStream) throws IOException {
        timeoutStop();      //stop previous timer

        // Reads only what available() reports right now. If that is 0, nothing is read but the
        // timer is still restarted.
        byte[] buf = new byte[inStream.available()];
        for (int i = 0; i < buf.length; i++) {
            buf[i] = (byte) inStream.read();
            dataArray.add(buf[i]);
        }
        String str = new String(buf, "UTF-8");
        System.out.println("RX:" + str);
        parseLine();
        timeoutStart();
    }

    //**************************************************************************************
    //parse incoming received data in a loop till there is \n delimiter in datArray if so, separate it into lines
    //by copying them into lineArray; every row contains one separated line (=byte[])
    private void parseLine() {
        // The number of '\n' bytes decides how many lines are taken out. A line with no terminator
        // yet stays in dataArray.
        int eolFound = 0;
        //determine number of delimiters inside dataArray
        for (int i = 0; i < dataArray.size(); i++) {
            if (dataArray.get(i) == '\n') eolFound++;
        }

        while (eolFound > 0) {
            int arraySize = dataArray.size();
            // The line holds only the bytes before '\n', without '\r'. For example, "ab\r\ncd"
            // gives the line {a,b} and leaves "cd".
            byte[] lineTmp = new byte[arraySize];
            int lineLength = 0;

            for (int i = 0; i < arraySize; i++) {
                byte tmpChar = dataArray.get(0);
                dataArray.remove(0);    //every character is immediately removed after it is read
                if (tmpChar == '\r') { // do nothing
                } else if (tmpChar == '\n') {
                    lineArray.add(Arrays.copyOf(lineTmp, lineLength));
                    break;
                } else {
                    lineTmp[lineLength++] = tmpChar;
                }
            }
            eolFound--;
        }
    }

    //**************************************************************************************
}
