/*
 * A dated news message with a title, body, and optional link text and URL.
 */
package nl.almelin.eetmeter.dataobjects;

import java.util.Date;

public class NewsMessage extends DataObject {
    public Date messageDate;
    public String messageTitle;
    public String message;
    public String linkText;
    public String linkUrl;
}
