package com;

/**
 * Both arrays are fixed at 8 entries, so only indexes 0 to 7 are valid.
 */
class RecordData {
    public int[] injTime =  new int[8];         //Injector time valiable on each piston (x4 = sequence), (1/1000 counts)
    public int injAvgTime;                      //Average time count if sequence is above one (MTC sequenceCount)
                                                //AVG = (content of injTime[0-8])/seqquenceCount)
    public int synchroTime;                     // Time from earlist ignition event to lates ignition event , during the sequence (x4|10 pistons= sequence), (1/1000[ms] counts)
    public int rpm;
    public double[] dataArray = new double[8];  // % of correction after DSP calculation based on injTime[0-8]
}
