/*
 * Defines three states with stored integer codes 0 to 2. fromId scans all the values and maps any
 * unknown code to NotSet, so fromId(5) gives NotSet.
 */
package nl.almelin.eetmeter.dataobjects;

public enum TotpState {
    NotSet(0),
    Unverified(1),
    Set(2);

    private int _value;

    TotpState(int value)
    {
        _value = value;
    }

    public int getValue() {
        return _value;
    }

    public static TotpState fromId(int id)
    {
        for(TotpState state : TotpState.values()){
            if (state.getValue() == id) {
                return state;
            }
        }
        return NotSet;
    }
}
