/*
 * Holds a CMS name and id, null and 0 until assigned; for a fresh instance toString gives
 * CMS[cmsName=<null>,cmsId=0].
 */
package au.com.sybedor.directwireless.dwtechtool.models;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class CMS {

    public String cmsName;
    public int cmsId;

    public CMS() {

    }



    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

}
