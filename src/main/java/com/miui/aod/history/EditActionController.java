/*
 * Drives the edit action mode of the history screen. enterEditMode starts the mode, and the
 * framework callbacks keep mEditActionMode set only while the mode is alive. Observing the list of
 * history items sets the selected-count title, turns the menu groups on or off and sets the
 * select-all state. Button taps do not change the data themselves; they post cancel, select-all or
 * delete events on the default EventBus.
 */
package com.miui.aod.history;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import androidx.lifecycle.Observer;

import com.miui.keyguard.editor.utils.ClickUtil;
import com.miui.maml.R;

import java.util.List;

import miuix.appcompat.app.AppCompatActivity;
import miuix.view.EditActionMode;

import org.greenrobot.eventbus.EventBus;

public class EditActionController implements ActionMode.Callback, Observer<List<HistoryEditViewModel.HistoryEditData>> {
    /**
     * True means every item is selected, so the toggle button shows the deselect icon.
     * onCreateActionMode resets it to false, and onChanged recomputes it from the data.
     */
    private boolean mSelectAll = true;
    private final AppCompatActivity mActivity;
    /**
     * Non-null exactly between onCreateActionMode and onDestroyActionMode or exitEditMode.
     * isEditMode and the guards in the other methods rely on this.
     */
    private ActionMode mEditActionMode;

    private EditActionController(AppCompatActivity activity) {
        mActivity = activity;
    }

    public static EditActionController newInstance(AppCompatActivity activity) {
        return new EditActionController(activity);
    }

    /**
     * Does nothing when a mode is already active, so a second call cannot stack a second action
     * mode.
     */
    public void enterEditMode() {
        if (mEditActionMode != null) {
            return;
        }
        mActivity.startActionMode(this);
    }


    public void exitEditMode() {
        if (mEditActionMode != null) {
            mEditActionMode.finish();
            mEditActionMode = null;
        }
    }

    public boolean isEditMode() {
        return mEditActionMode != null;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Fast repeat taps are consumed and ignored, so one tap cannot post the same event twice.
        if (ClickUtil.INSTANCE.isFastDoubleClick()) {
            return true;
        }
        if (item.getItemId() == android.R.id.button1) {
            if (mEditActionMode != null) {
                mEditActionMode.finish();
                mEditActionMode = null;
            }
            // Cancel finishes the mode locally and also tells listeners to leave edit mode.
            EventBus.getDefault().post(new HistoryEditViewModel.SwitchModeEvent(false));
        } else if (item.getItemId() == android.R.id.button2) {
            // The flag flips before posting, and position -1 in the event stands for all items.
            // Example: from false, a tap sets true, swaps the icon to deselect and posts
            // SelectEvent(-1, true).
            mSelectAll = !mSelectAll;
            updateButtonState();
            EventBus.getDefault().post(new HistoryEditViewModel.SelectEvent(-1, mSelectAll));
        } else if (103 == item.getItemId()) {
            // delete action
            EventBus.getDefault().post(new HistoryEditViewModel.DeleteEvent());
        }
        return true;
    }

    private void updateButtonState() {
        if (mEditActionMode == null) {
            return;
        }
        ((EditActionMode) mEditActionMode).setButton(android.R.id.button2, null,
                mSelectAll ? R.drawable.miuix_action_icon_deselect_all_dark :
                        R.drawable.miuix_action_icon_select_all_dark);
    }

    @Override
    public void onChanged(List<HistoryEditViewModel.HistoryEditData> histories) {
        // A null list changes nothing except refreshing the button icon from the current flag.
        if (histories != null) {
            int selectCount = 0;
            boolean hasUnall = false;
            int shareCnt = 0;
            boolean canShare = true;
            boolean selectAll = true;
            for (HistoryEditViewModel.HistoryEditData data : histories) {
                if (data.isSelected()) {
                    selectCount += 1;
                    if (!data.canBeDelete()) {
                        hasUnall = true;
                    }
                    if (data.canBeShare()) {
                        shareCnt++;
                    } else {
                        canShare = false;
                    }
                } else {
                    selectAll = false;
                }
            }
            boolean canDel = true;
            // Deleting is blocked only when exactly one item is selected and that item cannot be
            // deleted. With two or more selected, an undeletable item does not block it.
            if (selectCount == 1 && hasUnall) {
                canDel = false;
            }
            String title = mActivity.getResources().getQuantityString(com.miui.aod.R.plurals.pad_mode_n_selected, selectCount, selectCount);
            if (mEditActionMode != null) {
                mEditActionMode.setTitle(title);
                // 103: delete group, 104: share group
                mEditActionMode.getMenu().setGroupEnabled(103, canDel && selectCount > 0);
                // Share needs every selected item to be shareable and between 1 and 9 of them. For
                // example, 3 shareable items turn it on, while 10 items or any non-shareable
                // selection turn it off.
                mEditActionMode.getMenu().setGroupEnabled(104, canShare &&
                        (shareCnt > 0 && shareCnt <= 9));
            }
            // An empty list or nothing selected leaves selectAll true in the loop, but the count
            // check forces false so the select-all icon shows.
            mSelectAll = selectAll && selectCount > 0;
        }
        updateButtonState();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Stored first because updateButtonState and the title update below need a non-null mode.
        mEditActionMode = mode;
        mode.setTitle(mActivity.getString(com.miui.aod.R.string.histories));
        // Group id and item id are both 103, matching the click check and the setGroupEnabled call
        // in onChanged.
        menu.add(103, 103, 0, mActivity.getString(com.miui.aod.R.string.delete))
                .setIcon(R.drawable.miuix_action_icon_delete_dark).setShowAsAction
                (MenuItem.SHOW_AS_ACTION_IF_ROOM);
        EditActionMode editMode = (EditActionMode) mode;
        editMode.setButton(android.R.id.button1, null, R.drawable.miuix_action_icon_cancel_dark);
        String title = mActivity.getResources().getQuantityString(com.miui.aod.R.plurals.pad_mode_n_selected, 0, 0);
        if (mEditActionMode != null) {
            mEditActionMode.setTitle(title);
        }
        // A fresh mode starts with nothing selected, so the toggle shows select-all until
        // onChanged reports otherwise.
        mSelectAll = false;
        updateButtonState();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // The framework may end the mode without exitEditMode, so the field is cleared here as
        // well.
        mEditActionMode = null;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return true;
    }
}
