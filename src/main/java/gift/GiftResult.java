/*
 * Holds one result set: a list of gift entities plus a GiftConfig per slot key, with eight slots
 * seeded by the constructor. Queries walk the entity list to hash it, count available entries,
 * preload images or set one entity's installed flag. reset empties both collections, configs
 * included, so getConfig returns null for every slot until copyFrom or getConfigs refills them.
 */
package gift;

import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.GiftRules;
import util.IdMatcher;
import v4.Preloader;

public class GiftResult {
    private final List<GiftEntity> mGiftEntities;
    private final Map<String, GiftConfig> mGiftConfigs;

    public GiftResult() {
        mGiftEntities = new ArrayList<>();
        mGiftConfigs = new HashMap<>();
        mGiftConfigs.put("wall", GiftConfig.create("wall"));
        mGiftConfigs.put("rate", GiftConfig.create("rate"));
        mGiftConfigs.put("list", GiftConfig.create("list"));
        mGiftConfigs.put("interstitial", GiftConfig.create("interstitial"));
        mGiftConfigs.put("popdialog", GiftConfig.create("popdialog"));
        mGiftConfigs.put("carousel", GiftConfig.create("carousel"));
        mGiftConfigs.put("sidebar", GiftConfig.create("sidebar"));
        mGiftConfigs.put("banner", GiftConfig.create("banner"));
    }

    public void reset() {
        mGiftConfigs.clear();
        mGiftEntities.clear();
    }

    public GiftConfig getConfig(String slot) {
        return mGiftConfigs.get(slot);
    }

    public Map<String, GiftConfig> getConfigs() {
        return mGiftConfigs;
    }

    public List<GiftEntity> getEntities() {
        return mGiftEntities;
    }

    public int entitiesHash() {
        int hash = 1;
        for (GiftEntity entity : mGiftEntities) {
            // Order-sensitive, list-style hash over each name joined with its id; an empty list
            // gives 1, and a single entity named "a" with id "b" gives 31 + "ab".hashCode().
            hash = (hash * 31) + (entity.getName() + entity.getId()).hashCode();
        }
        return hash;
    }

    public int countAvailable() {
        // An empty list reports 6 rather than 0, so this count cannot signal emptiness; isEmpty
        // does that.
        if (mGiftEntities.isEmpty()) return 6;
        int count = 0;
        for (GiftEntity entity : mGiftEntities) {
            if (GiftRules.isAvailable(entity)) count++;
        }
        return count;
    }

    public boolean isEmpty() {
        return mGiftEntities.isEmpty();
    }

    public void preloadImages() {
        int preloaded = 0;
        for (GiftEntity entity : mGiftEntities) {
            if (!entity.isImageLoaded()) Preloader.preload(entity.getImageUrl());
            // only the first eligible secondary image is preloaded
            if (preloaded < 1 && entity.getSecondImageUrl() != null && !entity.isSecondImageLoaded() && !entity.isExcluded()) {
                Preloader.preload(entity.getSecondImageUrl());
                preloaded++;
            }
        }
    }

    public void copyFrom(GiftResult other) {
        mGiftConfigs.clear();
        mGiftEntities.clear();
        // putAll and addAll copy references, so both results then share the same GiftConfig and
        // GiftEntity objects; passing this object itself leaves it empty, because it is cleared
        // first.
        mGiftConfigs.putAll(other.mGiftConfigs);
        mGiftEntities.addAll(other.mGiftEntities);
    }

    public boolean setEntityFlag(String key, boolean flag) {
        for (GiftEntity entity : mGiftEntities) {
            // Only the first entity that IdMatcher accepts is updated; false means none matched
            // and nothing changed.
            if (IdMatcher.matches(key, entity.getId())) {
                entity.setInstalled(flag);
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "GiftResult{" +
                "mGiftConfigs=" + mGiftConfigs +
                ", mGiftEntities=" + mGiftEntities +
                '}';
    }
}
