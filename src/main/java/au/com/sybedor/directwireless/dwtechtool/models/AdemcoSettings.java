/*
 * Groups receiver settings as strings, so port and number values keep their text exactly as
 * stored, including leading zeros, and adds a list of ModeFeature entries; toString prints them by
 * reflection.
 */
package au.com.sybedor.directwireless.dwtechtool.models;

import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class AdemcoSettings {

    public String internetAddress1;
    public String internetAddress2;
    public String accountCode;
    public String receiverPortNumber;
    public String receiverLNumber;
    public String receiverRNumber;
    public String receiverAccountMode;
    public String siM1;
    public String siM2;

    /**
     * Null until assigned, because nothing here creates an empty list.
     */
    public List<ModeFeature> listAccountModeFeatures;

    public AdemcoSettings() {

    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

}
