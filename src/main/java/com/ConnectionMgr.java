/*
 * Lists the machine's ports, opens one at 9600 baud with 8 data bits, one stop bit, no parity and
 * no flow control, and hands each DATA_AVAILABLE event to a single DataExchangeLayer that splits
 * the stream into lines. The connectionEstablished flag is the shared state: connect acts only
 * while it is false, and disconnect and sendData act only while it is true, so a port must be
 * disconnected before another is opened. Incoming data arrives on the port library's event thread,
 * while sendData runs on the caller's thread.
 */
package com;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.TooManyListenersException;

import purejavacomm.CommPortIdentifier;
import purejavacomm.NoSuchPortException;
import purejavacomm.PortInUseException;
import purejavacomm.SerialPort;
import purejavacomm.SerialPortEvent;
import purejavacomm.SerialPortEventListener;
import purejavacomm.UnsupportedCommOperationException;

//**************************************************************************************
public class ConnectionMgr {
    private SerialPort currentPort;
    private String currentCom = null;                          //name of currently selected COM
    private boolean connectionEstablished = false;             //flag indicating about an open connection
    /**
     * Created once and kept across disconnect and connect, so bytes received without a trailing
     * '\n' stay buffered and are joined to the next session's data.
     */
    private DataExchangeLayer dataExchangeLayer = new DataExchangeLayer();

    public void ConnectionMgr() {
    }

    //**************************************************************************************
    public List<String> getComList() {
        List<String> comList = new ArrayList<>();
        CommPortIdentifier cpi = null;
        // Port identifiers come back as a raw Enumeration, hence the cast below; each identifier's
        // name is added whatever its port type.
        Enumeration ports = CommPortIdentifier.getPortIdentifiers();
        while (ports.hasMoreElements()) {
            try {
                cpi = (CommPortIdentifier) ports.nextElement();
                comList.add(cpi.getName());
            } catch (NoSuchElementException e) {
                // do nothing
            }
        }
        return comList;
    }

    //**************************************************************************************
    public boolean connect(String com) {
        boolean success = false;

        if (!connectionEstablished && com != null) {
            // Names without "COM", such as "/dev/ttyS0", are not opened, and the method returns
            // false.
            if (com.contains("COM")) {
                try {
                    CommPortIdentifier currentCPI = CommPortIdentifier.getPortIdentifier(com);
                    // Waits up to 1000 ms for the port to become free and registers the given
                    // owner name; the cast requires the identifier to name a serial port.
                    currentPort = (SerialPort) currentCPI.open("CRAcon", 1000);

                    //configure COM port
                    currentPort.setSerialPortParams(9600,
                            SerialPort.DATABITS_8,
                            SerialPort.STOPBITS_1,
                            SerialPort.PARITY_NONE);

                    currentPort.enableReceiveTimeout(100);                        //set read timeout,1sec=1000
                    currentPort.enableReceiveThreshold(0);
                    currentPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);  //no flow control

                    success = true;
                    connectionEstablished = true;
                    // Without this call the port raises no DATA_AVAILABLE events, and the listener
                    // below never runs.
                    currentPort.notifyOnDataAvailable(true);
                    currentPort.addEventListener(new SerialPortEventListener() {
                        public void serialEvent(SerialPortEvent serialPortEvent) {
                            if (serialPortEvent.getEventType() == SerialPortEvent.DATA_AVAILABLE) {
                                SerialPort port = (SerialPort) serialPortEvent.getSource();
                                try {
                                    // Reads whatever the stream holds at this moment; the layer's
                                    // collector restarts its quiet-period timer on each call.
                                    dataExchangeLayer.readInputStream(port.getInputStream());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

                } catch (NoSuchPortException | PortInUseException | TooManyListenersException | UnsupportedCommOperationException e) {
                    e.printStackTrace();
                }
            }
        }
        return success;
    }

    //****************************************************************************************************************
    public boolean isConnectionEstablished() {
        return connectionEstablished;
    }

    //****************************************************************************************************************
    public boolean disconnect() {
        boolean success = false;

        if (connectionEstablished) {
            // The listener is removed before closing, so no event handler reads from a port that
            // is being closed.
            currentPort.removeEventListener();
            currentPort.close();
            connectionEstablished = false;
            success = true;
        }
        return success;
    }

    //****************************************************************************************************************
    // this function is public interface on the level of the application
    // in case of being connected send new data
    public void sendData(byte[] dataToSend) {
        // While disconnected, the bytes are dropped without notice.
        if (isConnectionEstablished()) {
            OutputStream outStream;
            try {
                outStream = currentPort.getOutputStream();
                // Writes the whole array; a write error is only printed, so the caller cannot tell
                // whether the data left.
                outStream.write(dataToSend, 0, dataToSend.length);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
