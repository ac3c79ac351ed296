/*
 * One named feature with an id and a boxed isChecked flag, which stays null, not false, until
 * assigned; toString prints all three fields.
 */
package au.com.sybedor.directwireless.dwtechtool.models;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class ModeFeature {

    public String name;
    public Boolean isChecked;
    public int id;

    public ModeFeature() {

    }


    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

}
