/*
 * Decode states, each carrying its numeric string code, with a lookup from code to state.
 */
package com.priberio.decode.code.model;

public enum DecodeState
{
    SUCCESS_0("0"),
    FAIL("1"),
    TOOBIG("2"),
    SUCCESS_6("6"),
    CODECOPY("9"),
    MODELERROR_01("10"),
    MODELERROR_02("11");
    
    private String value;

    private DecodeState(String value)
    {
        this.value = value;
    }

    public String getValue () {
        return value;
    }

    /**
     * Does a linear scan over values() and returns null when no code matches. A null argument
     * throws NullPointerException at the first equals call.
     */
    public static DecodeState getDecodeState (String value) {
        DecodeState matchingState = null;

        DecodeState[] decodeStates = DecodeState.values();
        for (DecodeState decodeState: decodeStates) {
            if (value.equals(decodeState.getValue())) {
                matchingState = decodeState;
            }
        }

        return matchingState;
    }
}
