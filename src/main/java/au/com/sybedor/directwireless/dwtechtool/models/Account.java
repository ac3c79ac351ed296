/*
 * Plain holder of one account's public fields, with no logic of its own; toString lists every
 * field by reflection in short-prefix style, such as Account[codeString=...,isLive=false,...], and
 * prints null fields as <null>.
 */
package au.com.sybedor.directwireless.dwtechtool.models;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class Account {

    public String codeString;
    public String bureauName;
    public boolean isLive;
    public int id;
    public String cmsName;
    public String parentCMSName;
    public boolean isArmed;
    public String lastKnownStatusDate;
    public String comment;
    public boolean isF8F9;
    /**
     * These primitive flags read as false until assigned.
     */
    public boolean area2Armed, area3Armed, isSwitch2On, isSwitch3On, isSelected, showSwitches;
    public int parentCMSId;

    public Account() {

    }



    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

}
