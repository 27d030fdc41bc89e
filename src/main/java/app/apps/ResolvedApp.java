package app.apps;

/** An installed app and the class names of its activities that accept shared text. */
public class ResolvedApp {
    private final String packageName;
    private final String[] activityNames;

    public ResolvedApp(String packageName, String[] activityNames) {
        this.packageName = packageName;
        this.activityNames = activityNames;
    }

    public String getPackageName() {
        return packageName;
    }

    public String[] getActivityNames() {
        return activityNames;
    }
}
