/*
 * Shows a leanback guided step with On and Off choices for score mode, checked from the stored
 * setting. Clicking either choice saves the new value and refreshes the checked states.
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

public class FragmentSettingScore extends GuidedStepFragment implements ISyrevioConstants {

    public static final String TAG = FragmentSettingScore.class.getSimpleName();

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getString(R.string.title_score);
        String description = getString(R.string.info_enable_score_mode);
        Drawable icon = getActivity().getResources().getDrawable(R.drawable.ic_score_big);
        return new GuidanceStylist.Guidance(title, description, "", icon);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateActions(actions, savedInstanceState);
        // On uses check set 71 and Off uses 72; exactly one starts checked, matching the stored
        // flag.
        boolean isScoreMode = SettingManager.getScoreEnable(getActivity());
        addCheckedAction(actions, 71, getActivity(), getString(R.string.title_on), isScoreMode);
        addCheckedAction(actions, 72, getActivity(), getString(R.string.title_off), !isScoreMode);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        super.onGuidedActionClicked(action);
        List<GuidedAction> listActions = getActions();
        // Each action ends up checked only when its check set id equals the clicked one, so the
        // two choices behave as a radio pair.
        long checkID = action.getCheckSetId();
        for (GuidedAction item : listActions) {
            item.setChecked(false);
            if (checkID == item.getCheckSetId()) {
                item.setChecked(true);
            } else {
                item.setChecked(false);
            }
        }
        // Any check set id other than 71 counts as off. For example, clicking Off gives 72, so
        // score mode is saved as false.
        boolean score = checkID == 71;
        SettingManager.setScoreEnable(getActivity(), score);
        // Pushes the updated checked states back to the screen after the setting is saved.
        setActions(getActions());
    }

    /**
     * An icon of -1 means no icon, and an empty description is left out; the final argument is the
     * initial checked state.
     */
    private void addCheckedAction(List<GuidedAction> actions, int checkId,
                                  int icon, Context context, String title, String description, boolean test) {
        GuidedAction.Builder builder = new GuidedAction.Builder()
                .title(title).checkSetId(checkId);
        if (icon != -1) {
            builder.iconResourceId(icon, context);
        }
        if (!StringUtils.isEmptyString(description)) {
            builder.description(description);
        }
        GuidedAction action = builder.build();
        action.setChecked(test);
        actions.add(action);
    }

    private void addCheckedAction(List<GuidedAction> actions, int checkId,
                                  Context context, String title, String description, boolean test) {
        addCheckedAction(actions, checkId, -1, context, title, description, test);
    }

    private void addCheckedAction(List<GuidedAction> actions, int checkId,
                                  Context context, String title, boolean test) {
        addCheckedAction(actions, checkId, -1, context, title, "", test);
    }

    @Override
    public int onProvideTheme() {
        return R.style.Theme_Example_Leanback_GuidedStep_First;
    }
}
