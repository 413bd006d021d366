package com.melnetia.smallDvr.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Switches the main tabs. add() only records a tab (it runs before setContentView);
 * changeMainFragments(tag) adds that tab's fragment to its container if needed, shows it, hides
 * the others, and tells each fragment whether it is visible (BaseFrag loads from
 * setUserVisibleHint). Calling it again with the same tag only tells the shown tab again that it
 * is visible.
 */
public class FragmentController {

    private final FragmentActivity activity;
    private final Map<String, Fragment> fragments = new LinkedHashMap<>();
    private final Map<String, Integer> containers = new LinkedHashMap<>();
    private final Set<String> addedTags = new HashSet<>();
    private String defaultTag;

    public FragmentController(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Records a tab; the fragment is added to containerId when it is first shown.
     */
    public void add(boolean isDefault, String tag, int containerId, Fragment fragment) {
        fragments.put(tag, fragment);
        containers.put(tag, containerId);
        if (isDefault || defaultTag == null) {
            defaultTag = tag;
        }
    }

    /**
     * Shows the tab with this tag (the default tab for an unknown tag) and hides the others.
     */
    public void changeMainFragments(String tag) {
        if (!fragments.containsKey(tag)) {
            tag = defaultTag;
        }
        if (tag == null) {
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (Map.Entry<String, Fragment> entry : fragments.entrySet()) {
            String entryTag = entry.getKey();
            // After the activity is recreated the manager holds restored instances under the tags.
            Fragment restored = fm.findFragmentByTag(entryTag);
            if (restored != null && restored != entry.getValue()) {
                entry.setValue(restored);
                addedTags.add(entryTag);
            }
            Fragment fragment = entry.getValue();
            if (entryTag.equals(tag)) {
                if (!addedTags.contains(entryTag)) {
                    ft.add(containers.get(entryTag), fragment, entryTag);
                    addedTags.add(entryTag);
                }
                ft.show(fragment);
            } else if (addedTags.contains(entryTag)) {
                ft.hide(fragment);
            }
        }
        ft.commitAllowingStateLoss();

        for (Map.Entry<String, Fragment> entry : fragments.entrySet()) {
            if (entry.getKey().equals(tag)) {
                entry.getValue().setUserVisibleHint(true);
            } else if (addedTags.contains(entry.getKey()) && entry.getValue().getUserVisibleHint()) {
                entry.getValue().setUserVisibleHint(false);
            }
        }
    }
}
