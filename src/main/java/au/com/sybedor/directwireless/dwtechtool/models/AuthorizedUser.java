/*
 * Holds login result fields under snake_case names; expires_in is kept as a string, not a number,
 * and toString prints every field by reflection.
 */
package au.com.sybedor.directwireless.dwtechtool.models;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class AuthorizedUser {

    public String access_token;
    public String expires_in;
    public String user_fullname;

    public String user_id;
    public String token_type;
    public String role_key;
    /**
     * A primitive, so an absent value reads as false rather than null.
     */
    public boolean allow_simactivation;


    public AuthorizedUser() {

    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

}
