/*
 * Public string fields with no validation, all null after the no-argument constructor; toString
 * prints them by reflection, for example AccountFilter[filter=<null>,startdate=<null>,...].
 */
package au.com.sybedor.directwireless.dwtechtool.models;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class AccountFilter {

    public String filter;
    public String startdate;
    public String enddate;
    public String accountcode;
    public String ip1;
    public String ip2;
    public String content;

    public AccountFilter() {

    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

}
