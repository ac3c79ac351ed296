/*
 * One feature with an id and a mapping id; isDefaultSelected and isChecked are boxed, so either
 * can be null as well as true or false.
 */
package au.com.sybedor.directwireless.dwtechtool.models;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class SalesKitFeature {

    public int id;
    public String name;
    public Boolean isDefaultSelected;
    public Boolean isChecked;
    public int mappingId;

    public SalesKitFeature() {

    }


    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

}
