/*
 * Serializable read-only holder; no constructor or setter assigns its fields, so a fresh instance
 * returns null from both getters.
 */
package au.com.sybedor.directwireless.dwtechtool.models;

import java.io.Serializable;
import java.util.HashMap;

public class Company implements Serializable {

    private String parentId;

    private HashMap<String,String> accountList;
    public String getParentId() {
        return parentId;
    }

    /**
     * Returns the stored map itself, so changes a caller makes show up in this object.
     */
    public HashMap<String, String> getAccountList() {
        return accountList;
    }
}
