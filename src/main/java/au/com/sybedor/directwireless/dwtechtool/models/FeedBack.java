/*
 * Holds a feedback message with contact details, all as strings; even isenduserapp is a string
 * rather than a boolean, so its value passes through as text.
 */
package au.com.sybedor.directwireless.dwtechtool.models;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class FeedBack {

    public String message;
    public String name;
    public String email;
    public String phone;
    public String isenduserapp;
    public String username;
    public String companyname;

    public FeedBack() {

    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

}
