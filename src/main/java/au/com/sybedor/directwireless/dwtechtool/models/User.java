/*
 * Holds a user's profile fields, numeric ids for the user, parent and company, and a list of
 * account allocation ids; the list is null until assigned, and toString prints every field by
 * reflection.
 */
package au.com.sybedor.directwireless.dwtechtool.models;

import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class User {

    public String username;
    public String firstName;
    public String lastName;
    public String userImage;
    public int id;
    public int parentId;
    public int companyId;
    public String telephoneNumber;
    public List<Integer> listAccountAllocations;

    public User() {

    }


    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

}
