package permission;

/**
 * The answer of PermissionManager.checkPermission for one permission type.
 */
public class PermissionStatus {
    public static final int GRANTED = 0;
    public static final int DENIED = 1;
    /** The system does not tell whether the permission is given. */
    public static final int UNKNOWN = 2;

    private final int type;
    private final int status;

    public PermissionStatus(int type, int status) {
        this.type = type;
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }
}
