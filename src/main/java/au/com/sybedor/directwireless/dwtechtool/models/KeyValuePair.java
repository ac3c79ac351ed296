/*
 * Binds a string key to a boxed Boolean set in the constructor; the value may be null, which
 * toString prints as <null>, for example KeyValuePair[key=a,value=<null>].
 */
package au.com.sybedor.directwireless.dwtechtool.models;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class KeyValuePair {

    public String key;
    public Boolean value;

    public KeyValuePair(String key, Boolean value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

}
