/*
 * Shows saved display-style history as a grid, with an edit mode for selecting and deleting
 * entries. HistoryEditViewModel holds the data and is observed both by HistoryEditAdapter, which
 * draws the grid, and by EditActionController, which tracks edit mode. User actions come back as
 * event bus events handled on the main thread. Outside edit mode a tap opens the style select
 * screen; in edit mode, taps and selection events change the model's selection and delete acts on
 * it, and the page closes once no data remains. A nested AsyncTask gathers image URIs for sharing,
 * paired with a delayed loading dialog whose dismissal cancels the task.
 */
package com.miui.aod.settings;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.GridLayoutManager;

import com.miui.aod.ImageShareReceiver;
import com.miui.aod.R;
import com.miui.aod.Utils;
import com.miui.aod.analy.AnalyticManager;
import com.miui.aod.category.ImageSelectorCategoryInfo;
import com.miui.aod.common.BaseActivity;
import com.miui.aod.common.StyleInfo;
import com.miui.aod.history.EditActionController;
import com.miui.aod.history.GridSpaceItemDecoration;
import com.miui.aod.history.HistoryEditAdapter;
import com.miui.aod.history.HistoryEditViewModel;

import java.util.ArrayList;
import java.util.List;

import miuix.appcompat.app.ProgressDialog;
import miuix.recyclerview.widget.MiuiDefaultItemAnimator;
import miuix.recyclerview.widget.MiuiScaleItemAnimator;
import miuix.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HistoryListActivity extends BaseActivity {
    private HistoryEditAdapter mHistoryEditAdapter;
    private HistoryEditViewModel mHistoryEditViewModel;
    private EditActionController mEditActionController;
    private Dialog mDialog;
    private Handler mHandler;
    private ShareTask mShareTask;
    private final Runnable showLoadingDialogRunnable = this::showLoadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Lets content extend into the display cutout on the short edges; this is set before
        // setContentView.
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(attributes);
        setContentView(R.layout.activity_history);
        mHandler = new Handler(getMainLooper());

        RecyclerView recyclerView = findViewById(R.id.history_list);
        // This scale animator is replaced by the default animator set after the adapter; that
        // later setItemAnimator call is the one in effect.
        recyclerView.setItemAnimator(new MiuiScaleItemAnimator());
        mHistoryEditAdapter = new HistoryEditAdapter(this);
        int firstItemSpace = mHistoryEditAdapter.firstItemSpace;
        recyclerView.setPadding(firstItemSpace, firstItemSpace, firstItemSpace, firstItemSpace);
        recyclerView.setHasFixedSize(true);

        // Four columns on large screens and three otherwise; the decoration below gets the same
        // count, so its spacing matches the grid.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, Utils.inLargeScreen(this) ? 4 : 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new GridSpaceItemDecoration(Utils.inLargeScreen(this) ? 4 : 3, mHistoryEditAdapter.itemSpace, false));
        mHistoryEditViewModel = HistoryEditViewModel.newInstance(this);
        // The adapter and the controller observe the same view model, so one data change updates
        // the grid and the edit controls together.
        mHistoryEditViewModel.observe(this, mHistoryEditAdapter);
        mEditActionController = EditActionController.newInstance(this);
        mHistoryEditViewModel.observe(this, mEditActionController);

        recyclerView.setAdapter(mHistoryEditAdapter);
        recyclerView.setItemAnimator(new MiuiDefaultItemAnimator());

        AnalyticManager.getInstance(this).trackAodStyleHistoryPage();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchModeEvent(HistoryEditViewModel.SwitchModeEvent event) {
        switchEditMode(event.mEnterEditMode);
    }

    /**
     * On exit, selections are cleared before the controller and adapter leave edit mode, so no
     * entry stays selected in normal mode. The adapter switches last in both directions.
     */
    private void switchEditMode(boolean enterEditMode) {
        if (enterEditMode) {
            mEditActionController.enterEditMode();
        } else {
            mHistoryEditViewModel.selectAll(false);
            mEditActionController.exitEditMode();
        }
        mHistoryEditAdapter.switchEditMode(enterEditMode);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClickEvent(HistoryEditAdapter.ClickEvent event) {
        // In edit mode a tap toggles selection at that position; otherwise it opens the style
        // select screen with the entry's category info, the source tag HistoryPage and the tapped
        // view.
        if (mEditActionController.isEditMode()) {
            mHistoryEditViewModel.switchSelectState(event.mPosition);
        } else {
            AodStyleSelectActivity.start(this, event.mData.getCategoryInfo(), "HistoryPage", event.mView);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectEvent(HistoryEditViewModel.SelectEvent event) {
        // Selection changes, like the delete below, take effect only in edit mode.
        if (mEditActionController.isEditMode()) {
            mHistoryEditViewModel.selectData(event.mPosition, event.mChecked);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteEvent(HistoryEditViewModel.DeleteEvent event) {
        if (mEditActionController.isEditMode()) {
            mHistoryEditViewModel.delete();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoDataEvent(HistoryEditViewModel.NoDataEvent event) {
        // Closes the page once the model reports no entries, for example after the last ones are
        // deleted.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves edit mode, and closes the page only when not editing.
        if (mEditActionController.isEditMode()) {
            switchEditMode(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onTimeTick() {
        mHistoryEditAdapter.onTimeTick();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes a pending delayed dialog and cancels one that is showing; cancelling dismisses
        // it, and the dismiss listener then cancels the share task.
        cancelDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelShareTask();
    }

    /**
     * Returns early if a dialog is already showing, so repeated runs do not stack dialogs. Any
     * dismissal, including the cancel from onStop, cancels and clears the running share task, and
     * touches outside the dialog do not dismiss it.
     */
    private void showLoadingDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            return;
        }

        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setOnDismissListener(dialogInterface -> {
            if (mShareTask != null) {
                mShareTask.cancel(true);
                mShareTask = null;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setIndeterminate(true);
        mDialog = dialog;
        mDialog.show();
    }

    private void cancelShareTask() {
        if (mShareTask != null) {
            mShareTask.cancel(true);
            mShareTask = null;
        }
    }

    private void cancelDialog() {
        // The runnable has to be removed too, or a dialog posted by onPreExecute could still
        // appear after the activity stops.
        mHandler.removeCallbacks(showLoadingDialogRunnable);

        if (mDialog != null && mDialog.isShowing()) {
            mDialog.cancel();
        }
    }

    @Override
    protected boolean needHandleUpdateTime() {
        return true;
    }

    @Override
    protected boolean useEventBus() {
        return true;
    }

    /**
     * Takes one list of styles and builds share path strings in the background. The result is null
     * when the task is cancelled, the page is finishing or no URIs were found, and only a non-null
     * result is passed on.
     */
    private class ShareTask extends AsyncTask<List<StyleInfo>, Void, ArrayList<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading dialog is posted with a 500 ms delay instead of being shown at once;
            // cancelDialog removes it if it is still pending.
            mHandler.postDelayed(showLoadingDialogRunnable, 500);
        }

        @Override
        protected ArrayList<String> doInBackground(List<StyleInfo>... lists) {
            // isFinishing here belongs to the enclosing activity, so a closing page skips the
            // work.
            if (isCancelled() || isFinishing()) {
                return null;
            }

            // Only the first list is used, and the URIs are copied into an ArrayList, the task's
            // result type.
            List<String> uriList = ImageSelectorCategoryInfo.fillImageUri(lists[0]);
            if (uriList != null && !uriList.isEmpty()) {
                return new ArrayList<>(uriList);
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<String> sharePaths) {
            super.onPostExecute(sharePaths);
            // Checked again after the background work, since the task may have been cancelled or
            // the activity closed in the meantime.
            if (isCancelled() || isFinishing() || sharePaths == null) {
                return;
            }

            // Starts the share with the collected paths, then registers the share receiver, both
            // with the application context.
            Utils.stepToImageShare(getApplicationContext(), sharePaths);
            ImageShareReceiver.registerImageShareReceiver(getApplicationContext());
        }
    }
}
