/*
 * Carries a token string as a DataObject.
 */
package nl.almelin.eetmeter.communication;

import nl.almelin.eetmeter.dataobjects.DataObject;

public class HandShakeToken extends DataObject {
    public String token;
}
