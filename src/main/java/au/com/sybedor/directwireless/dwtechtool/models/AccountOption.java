/*
 * Carries an account id, two address strings and a map from option name to an Integer value; the
 * map is null until assigned, and toString prints all four fields by reflection.
 */
package au.com.sybedor.directwireless.dwtechtool.models;

import java.util.HashMap;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class AccountOption {

    public int accountId;
    public HashMap<String, Integer> options;
    public String ip1;
    public String ip2;

    public AccountOption() {

    }


    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

}
