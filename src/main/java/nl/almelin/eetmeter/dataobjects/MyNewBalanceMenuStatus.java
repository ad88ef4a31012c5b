package nl.almelin.eetmeter.dataobjects;

/**
 * Info needed for properly showing the menu
 */
public class MyNewBalanceMenuStatus {

    /**
     * Null if the server did not send the value.
     */
    public Boolean showItem;

    public Boolean attentionRequired;
}
