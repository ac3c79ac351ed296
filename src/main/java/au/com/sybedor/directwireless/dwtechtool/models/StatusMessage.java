/*
 * Holds a result flag and a message; success is a boxed Boolean, so in a fresh instance it is null
 * rather than false.
 */
package au.com.sybedor.directwireless.dwtechtool.models;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class StatusMessage {

    public Boolean success;
    public String message;

    public StatusMessage() {

    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

}
