/*
 * Leanback guided-step screen for the auto-next-song setting, offering two mutually exclusive
 * choices. Both actions are created with their checked state taken from
 * SettingManager.getAutoNextSong. A click checks only the clicked action, saves true exactly when
 * the on action was clicked, and re-sets the action list.
 */
package com.syvitro.playxone.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.syvitro.playxone.R;
import com.syvitro.playxone.constants.ISyrevioConstants;
import com.syvitro.playxone.settings.SettingManager;
import com.syvitro.theme.utils.StringUtils;

import java.util.List;

public class FragmentSettingAutoNext extends GuidedStepFragment implements ISyrevioConstants {
    public static final String TAG = FragmentSettingAutoNext.class.getSimpleName();

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getString(R.string.title_auto_next);
        String breadcrumb = "";
        String description = getString(R.string.info_enable_auto_next);
        Drawable icon = getActivity().getResources().getDrawable(R.drawable.ic_auto_next);
        return new GuidanceStylist.Guidance(title, description, breadcrumb, icon);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateActions(actions, savedInstanceState);
        boolean isAutoNext = SettingManager.getAutoNextSong(getActivity());
        // 129 = on, 130 = off
        addCheckedAction(actions, 129, getActivity(), getString(R.string.title_on), isAutoNext);
        addCheckedAction(actions, 130, getActivity(), getString(R.string.title_off), !isAutoNext);
    }

    /**
     * Each action uses its own id as its check set id, so every action sits in a separate check
     * set, and onGuidedActionClicked unchecks the others by hand. An iconId of -1 adds no icon,
     * and an empty description is left off.
     */
    private void addCheckedAction(List<GuidedAction> actions, int id, int iconId, Context context, String title, String description, boolean isChecked) {
        final GuidedAction.Builder builder = new GuidedAction.Builder().title(title).checkSetId(id);
        if (iconId != -1) {
            builder.iconResourceId(iconId, context);
        }
        if (!StringUtils.isEmptyString(description)) {
            builder.description(description);
        }

        final GuidedAction action = builder.build();
        action.setChecked(isChecked);
        actions.add(action);
    }

    private void addCheckedAction(List<GuidedAction> actions, int id, Context context, String title, String description, boolean isChecked) {
        addCheckedAction(actions, id, -1, context, title, description, isChecked);
    }

    /**
     * Shorthand for the full builder, passing -1 for no icon and an empty description.
     */
    private void addCheckedAction(List<GuidedAction> actions, int id, Context context, String title, boolean isChecked) {
        addCheckedAction(actions, id, -1, context, title, "", isChecked);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        super.onGuidedActionClicked(action);
        List<GuidedAction> actions = getActions();
        // The check set id is the id given at creation, so it is 129 or 130 here.
        long actionId = action.getCheckSetId();
        for (GuidedAction act : actions) {
            act.setChecked(false);
            if (actionId == act.getCheckSetId()) {
                act.setChecked(true);
            } else {
                act.setChecked(false);
            }
        }
        SettingManager.setAutoNextSong(getActivity(), (actionId == 129));
        // Passing the list back to setActions makes the screen show the new check marks.
        setActions(getActions());
    }

    @Override
    public int onProvideTheme() {
        return R.style.Theme_Example_Leanback_GuidedStep_First;
    }
}
