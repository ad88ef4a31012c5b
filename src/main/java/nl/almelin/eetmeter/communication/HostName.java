/*
 * Holds a server address and whether it is reached securely; the no-argument form defaults to
 * insecure.
 */
package nl.almelin.eetmeter.communication;

public class HostName
{
    public HostName(){
        secure = false;
    }

    public HostName(String address, boolean secure){
        this.address = address;
        this.secure = secure;
    }

    public String address;
    public boolean secure;
}
