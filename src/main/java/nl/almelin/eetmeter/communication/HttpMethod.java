/*
 * The HTTP verbs a Request can carry.
 */
package nl.almelin.eetmeter.communication;

public enum HttpMethod {
    Get, Put, Post, Delete
}
