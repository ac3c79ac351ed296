/*
 * Plain data holder for one user's profile, read from and sent to the server as a whole object;
 * every field is public and accessed directly, and toString lists them all for logging.
 */
package au.com.sybedor.directwireless.dwtechtool.models;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class UserProfile {
    /**
     * guid starts as an empty string rather than null; every other String field starts null.
     */
    public String guid = "";

    public String officeTelephoneNumber;

    public String listCompanies;

    public int directoryLocation;

    public int parent;

    public String statusKey;
    public String roleKey;

    public int userCompanyId;

    public String roleName;

    public String statusName;

    public String firstName;

    public String lastName;

    public String mobileTelephoneNumber;

    public String logo;

    public String listRoles;

    public String companyName;

    public int companyId;

    public int loggedUserCompanyId;

    public String loggedInUserRole;

    public int roleId;

    public int status;

    public String confirmPIN;

    public String confirmPassword;

    public String pin;

    @Override
    public String toString() {
        // Reflection picks up every instance field, including those declared below this method.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

    public int id;

    public String username ;

    public String password ;
}
