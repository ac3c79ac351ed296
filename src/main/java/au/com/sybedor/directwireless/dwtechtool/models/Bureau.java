/*
 * Holds a bureau name with its own id and a parent id, both ids 0 until assigned; toString prints
 * all three fields by reflection.
 */
package au.com.sybedor.directwireless.dwtechtool.models;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class Bureau {

    public String bureauName;
    public int bureauId, parentId;

    public Bureau() {

    }


    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

}
