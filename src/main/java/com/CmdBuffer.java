/*
 * Allocates a zeroed byte array of the size given to the constructor and keeps it private.
 */
package com;

//**************************************************************************************
public class CmdBuffer {
    private byte[] dataArray;

    public CmdBuffer(int bufSize) {
        //set buffer size
        dataArray = new byte[bufSize];
    }
}
