package au.com.sybedor.directwireless.dwtechtool.models;

/**
 * An id with its display name, as the portal sends panel types, customers and polling plans.
 * ArrayAdapter-backed spinners show toString(), so it returns the name.
 */
public class NameID {

    public int id;
    public String name;

    public NameID(int id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

}
