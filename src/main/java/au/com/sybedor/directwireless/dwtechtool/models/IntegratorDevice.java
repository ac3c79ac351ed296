/*
 * Holds a device's identifying fields, the same six names that DeviceActivation also carries;
 * toString prints all six by reflection.
 */
package au.com.sybedor.directwireless.dwtechtool.models;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class IntegratorDevice {

    public int id;
    public String accountCode;
    public String bureauName;
    public String baseStationName;
    public String deviceType;
    public String deviceSerialNumber;

    public IntegratorDevice() {

    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

}
