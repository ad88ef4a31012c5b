/*
 * A server reply carrying a nullable request flag.
 */
package nl.almelin.eetmeter.dataobjects;

/**
 * RequestRatingReply
 */
public class RequestRatingReply extends DataObject {
    public Boolean request;
}
