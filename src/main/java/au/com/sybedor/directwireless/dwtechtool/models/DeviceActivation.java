/*
 * Collects the data for one device activation: ids, account and device identifiers, customer and
 * polling-plan lists, SalesKitFeature entries and a nested AdemcoSettings. toString prints nested
 * objects through their own toString, so the Ademco and feature details appear inline.
 */
package au.com.sybedor.directwireless.dwtechtool.models;

import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class DeviceActivation {

    public int id;
    public int userID;
    public int endUser;
    public String accountCode;
    public String bureauName;
    public String baseStationName;
    public String deviceType;
    public String deviceSerialNumber;
    public String roleKey;
    public List<NameID> listCustomers;
    public List<NameID> listPollingPlans;
    public List<SalesKitFeature> listFeatures;
    public AdemcoSettings ademcoSettings;
    /**
     * Kept as an int apart from the listPollingPlans entries, and 0 until assigned.
     */
    public int pollingPlan;

    public DeviceActivation() {

    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

}
