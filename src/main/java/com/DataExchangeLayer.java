/*
 * Feeds serial input into one BufferCollector and, once that collector's timer fires after a quiet
 * period, prints each finished line decoded as UTF-8. The port's event thread calls
 * readInputStream while the callback runs on the timer's thread; the two meet at the collector's
 * synchronized line list.
 */
package com;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

//**************************************************************************************
public class DataExchangeLayer {
    /**
     * One BufferCollector per layer. Its timeout callback prints the lines collected since the
     * last one and removes them.
     */
    private BufferCollector buffer;

    //****************************************************************************************************************
    public DataExchangeLayer() {
        buffer = new BufferCollector();
        buffer.setRxDoneEventListener(new BufferCollector.rxDoneListener() {
            @Override
            public void onDataRecieved(ArrayList<Byte> dataArray) {
                System.out.println("callback !");
                // Draining with remove(0) prints lines oldest first and re-checks emptiness on
                // each pass, so lines added meanwhile are printed too; the callback's argument is
                // not read.
                while (!buffer.getLineArray().isEmpty()) {
                    byte[] line = buffer.getLineArray().remove(0);
                    String s = null;
                    try {
                        s = new String(line, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    System.out.println("EncodedLine: " + s);

                }
            }
        });
    }

    //****************************************************************************************************************
    public void readInputStream(InputStream inStream) throws IOException {
        buffer.readInputStream(inStream);
    }
}
//**************************************************************************************
