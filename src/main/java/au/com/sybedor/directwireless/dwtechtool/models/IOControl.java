/*
 * Describes one input/output control by index, name and button label; index is 0 until assigned,
 * and toString prints all three fields.
 */
package au.com.sybedor.directwireless.dwtechtool.models;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class IOControl {

    public int index;
    public String controlName;
    public String buttonText;

    public IOControl() {

    }


    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

}
