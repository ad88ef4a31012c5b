/*
 * Contract for pagers that map page positions to dates and change the shown day.
 */
package nl.almelin.eetmeter.adapters;

import java.util.Date;

public interface IPagerAdapter {
    public Date getDateForPosition(int position);
    public void notifyDataSetChanged();
    public void setDay(Date date,Boolean animation);
}
