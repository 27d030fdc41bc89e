package modules;

import android.app.Activity;
import android.os.Bundle;

/**
 * Hands the main screen's creation to the app's optional feature modules. This build bundles no
 * such module, so there is nothing to hand it to.
 */
public class ModuleLoader {

    private static final ModuleLoader INSTANCE = new ModuleLoader();

    public static ModuleLoader getInstance() {
        return INSTANCE;
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
    }
}
