package contact;

/**
 * Where users reach the app's makers.
 */
public final class ContactInfo {

    private static final String EMAIL = "support@mail.example";

    private ContactInfo() {
    }

    /** The address feedback mails are sent to. */
    public static String getEmail() {
        return EMAIL;
    }
}
