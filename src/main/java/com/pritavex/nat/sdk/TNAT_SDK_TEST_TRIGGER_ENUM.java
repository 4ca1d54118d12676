package com.pritavex.nat.sdk;

import android.util.SparseArray;

/**
 * Represents the different circumstances under which a test could be triggered.
 */
enum TNAT_SDK_TEST_TRIGGER_ENUM
{
    OnStart(0),
    ConnectionChange(1),
    LocationChange(2),
    BackgroundFetch(3),
    OnStop(4),
    OnEnteringForeground(5),
    OnEnteringBackground(6),
    OnManualRequest(7),
    OnExport(8),
    OnServerResponseTimer(9),
    OnThroughputTimer(10),
    ConnectionEnd(11);

    /**
     * Maps each representation number to its constant. Built once when the class loads.
     */
    private static final SparseArray<TNAT_SDK_TEST_TRIGGER_ENUM> triggerByValue;

    static
    {
        TNAT_SDK_TEST_TRIGGER_ENUM[] vals = values();
        triggerByValue = new SparseArray<>(vals.length);
        for (TNAT_SDK_TEST_TRIGGER_ENUM tucs : vals)
        {
            // Two constants with the same number make class initialisation throw, so every number
            // must be unique.
            if (triggerByValue.get(tucs.repNumber) != null)
            {
                throw new RuntimeException("Duplicate representation number " + tucs.repNumber + " for " + tucs.name() + ", already assigned to " + triggerByValue.get(tucs.repNumber).name());

            }

            triggerByValue.put(tucs.repNumber, tucs);
        }
    }

    private final int repNumber;

    // constructor
    TNAT_SDK_TEST_TRIGGER_ENUM(int val)
    {
        repNumber = val;
    }

    /**
     * Returns the trigger corresponding to the passed in number
     * @param repNumberIn The trigger number whose trigger is being sought.
     * @return  TNAT_SDK_TEST_TRIGGER_ENUM
     */
    public static TNAT_SDK_TEST_TRIGGER_ENUM getTriggerFromInt(int repNumberIn)
    {
        // Returns null for a number with no constant, for example 12.
        return triggerByValue.get(repNumberIn);
    }

    /**
     * @return the integer representation of the enum constant.
     */
    public int getValue()
    {
        return repNumber;
    }
}
