package nl.almelin.eetmeter.dataobjects;

/**
 * TOTP request data
 */
public class TotpRequest {
    /**
     * Both fields may be null until filled.
     */
    public TotpState state;
    public String secretKey;
}
