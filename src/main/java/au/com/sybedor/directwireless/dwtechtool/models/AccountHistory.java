/*
 * Wraps a list of HistoryLog entries in its content field; the list is null until assigned, and
 * toString prints it through each entry's own toString.
 */
package au.com.sybedor.directwireless.dwtechtool.models;

import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class AccountHistory {

    public List<HistoryLog> content;

    public AccountHistory() {

    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

}
