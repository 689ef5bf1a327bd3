/*
 * Shows a leanback guided step that switches the hotspot setting on or off and, while it is on,
 * offers a change-password action. onCreateActions reads the stored flag to check On or Off and to
 * decide whether the password action is listed. onGuidedActionClicked keeps On and Off mutually
 * exclusive, saves the choice, adds or removes the password action to match, and asks the host
 * SettingOnOffHotspotActivity to apply it. Any other click goes to the host's goToData.
 */
package com.syvitro.playxone.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.syvitro.playxone.R;
import com.syvitro.playxone.SettingOnOffHotspotActivity;
import com.syvitro.playxone.constants.ISyrevioConstants;
import com.syvitro.playxone.settings.SettingManager;
import com.syvitro.theme.utils.StringUtils;

import java.util.List;

public class FragmentSettingOnOffHotspot extends GuidedStepFragment implements ISyrevioConstants {

    public static final String TAG = FragmentSettingOnOffHotspot.class.getSimpleName();

    /**
     * Built once in onCreateActions and kept so that the same action object can be added or
     * removed as the setting changes.
     */
    private GuidedAction mChangePassAction;

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getString(R.string.title_hotspot);
        String description = getString(R.string.info_enable_hotspot_mode);
        Drawable icon = getActivity().getResources().getDrawable(R.drawable.ic_hotspot_big);
        return new GuidanceStylist.Guidance(title, description, "", icon);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateActions(actions, savedInstanceState);
        boolean isEnableHotSpot = SettingManager.getEnableHotSpot(getActivity());

        addCheckedAction(actions, 100, getActivity(), getString(R.string.title_on), isEnableHotSpot);
        addCheckedAction(actions, 101, getActivity(), getString(R.string.title_off), !isEnableHotSpot);
        // addAction only builds the action; it is put in the list only when the hotspot is on.
        mChangePassAction = addAction(102, getString(R.string.info_change_pass_hotspot), null);
        if (isEnableHotSpot) {
            actions.add(mChangePassAction);
        }
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        super.onGuidedActionClicked(action);
        List<GuidedAction> listActions = getActions();
        // The password action has no check set, so its check set id is neither 100 nor 101, and a
        // click on it takes the else branch below.
        long id = action.getCheckSetId();
        for (GuidedAction item : listActions) {
            // On and Off use separate check set ids, so this loop supplies the radio behaviour: an
            // action is checked only if its check set id equals the clicked one.
            if (id == 100 || id == 101) {
                if (id == item.getCheckSetId()) {
                    item.setChecked(true);
                } else {
                    item.setChecked(false);
                }
            }
        }
        // The host must be a SettingOnOffHotspotActivity; the cast throws otherwise.
        SettingOnOffHotspotActivity activity = (SettingOnOffHotspotActivity) getActivity();
        if (id == 100 || id == 101) {
            boolean enable = false;
            if (id == 100) {
                enable = true;
            }
            SettingManager.setEnableHotSpot(activity, enable);
            // Example: with the hotspot on, the list is [On, Off, change password]. Clicking Off
            // gives id 101 and enable false; the action with id 102 is found and removed, leaving
            // [On, Off].
            boolean isContainChangePassAction = false;
            for (GuidedAction iChildAction : listActions) {
                if (iChildAction.getId() == 102) {
                    isContainChangePassAction = true;
                    break;
                }
            }
            if (!isContainChangePassAction) {
                if (enable) {
                    listActions.add(mChangePassAction);
                }
            } else {
                if (!enable) {
                    listActions.remove(mChangePassAction);
                }
            }
            // Re-sets the edited list so the added or removed password action shows on screen,
            // before the host is told to apply the new state.
            setActions(getActions());
            activity.startOnOffHotspot();
        } else {
            activity.goToData();
        }
    }

    /**
     * An icon of -1 means no icon, and an empty description is left out; the last argument sets
     * the initial checked state.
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

    /**
     * Builds a plain action with an id and no check set; it does not add the action to any list.
     */
    private GuidedAction addAction(int id, String title, String description) {
        GuidedAction.Builder builder = new GuidedAction.Builder()
                .id(id).title(title);
        if (!StringUtils.isEmptyString(description)) {
            builder.description(description);
        }
        return builder.build();
    }

    @Override
    public int onProvideTheme() {
        return R.style.Theme_Example_Leanback_GuidedStep_First;
    }
}
