/*
 * One history record in which every field is a string, including both timestamps, so any date
 * parsing falls to the code that reads it; toString prints all six fields.
 */
package au.com.sybedor.directwireless.dwtechtool.models;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class HistoryLog {

    public String log_Data;
    public String log_DateTime;
    public String accountNumber;
    public String function;
    public String gateway;
     public String utcDateTime;

    public HistoryLog() {

    }


    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

}
