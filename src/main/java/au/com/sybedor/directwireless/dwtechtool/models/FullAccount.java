/*
 * Holds the full detail of one account: panel, network, version and relay fields, armed states for
 * areas 2 and 3, and name-keyed maps of option and input/output states. toString prints every
 * field by reflection.
 */
package au.com.sybedor.directwireless.dwtechtool.models;

import java.util.HashMap;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class FullAccount {

    public String siteName;
    public String accountCodeString;
    public int accountId;
    public String panelTypeName;
    public String cmsName;
    public String ip1;
    public String ip2;
    public String csq;
    public String carrier;
    public String version;
    public String versionForRelay;
    public int armDisarmWaitingTime;
    public boolean area2Armed, area3Armed;
    /**
     * Null until assigned, and get returns null for a missing key.
     */
    public HashMap<String, Boolean> options;
    public HashMap<String, Boolean> inputOutputStates;
    public int area2CustomNumber, area3CustomNumber;
    public int panelTypeId;
    public boolean isF8F9, isDTU3;
    public boolean isShowSwitches;
    /**
     * A boxed Boolean, unlike the primitive flags above, so it can be null and needs a null check
     * before unboxing.
     */
    public Boolean hideToggleButton;
    public Boolean isLive;
    public String supervisionTime;

    public FullAccount() {

    }


    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

}
