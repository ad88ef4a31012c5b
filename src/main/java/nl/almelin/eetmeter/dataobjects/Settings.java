/*
 * Holds two boolean flags, mnbEnabled and introduceMnb, both false by default.
 */
package nl.almelin.eetmeter.dataobjects;

public class Settings {

    public boolean mnbEnabled;

    public boolean introduceMnb;

}
