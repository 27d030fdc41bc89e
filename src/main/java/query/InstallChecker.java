package query;

import android.content.Context;

import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.List;

import util.AppContextHolder;
import util.PackageUtils;

/**
 * Brings each gift's installed flag in line with the packages on the device.
 */
public class InstallChecker {

    /**
     * Returns the gifts whose flag changed; empty when none did or no application is known yet.
     */
    public List<GiftEntity> check(List<GiftEntity> gifts) {
        List<GiftEntity> changed = new ArrayList<>();
        Context context = AppContextHolder.getInstance().getApplication();
        if (context == null) {
            return changed;
        }
        for (GiftEntity gift : gifts) {
            boolean installed = PackageUtils.isInstalled(context, gift.getPackageName());
            if (gift.isInstalled() != installed) {
                gift.setInstalled(installed);
                changed.add(gift);
            }
        }
        return changed;
    }
}
