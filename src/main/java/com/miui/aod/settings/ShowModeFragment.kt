/*
 * Settings screen where the user picks one of four always-on-display show styles and, for the
 * scheduled style, a start and end time. Choices go straight into Settings.Secure keys and are
 * mirrored in four SingleChoicePreference rows, which onPreferenceChecked keeps to a single
 * checked row. onCreatePreferences must run first: it sets mContext, builds the one
 * TimePickerDialog shared by both time rows and loads the stored minutes, then updateShowStyle
 * decides row visibility and which row is checked. A click on a time row sets mTimeFlag, which
 * tells the dialog callback which time to store.
 */
package com.miui.aod.settings

import android.content.Context
import android.os.Bundle
import android.provider.Settings
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import androidx.recyclerview.widget.RecyclerView
import com.miui.aod.R
import com.miui.aod.Utils
import com.miui.aod.attention.AttentionManager
import com.miui.aod.icu.ICUManager
import com.miui.aod.widget.AODSettings
import miuix.appcompat.app.TimePickerDialog
import miuix.core.util.MiuixUIUtils
import miuix.preference.PreferenceFragment
import miuix.preference.SingleChoicePreference
import miuix.preference.TextPreference

class ShowModeFragment: PreferenceFragment(), Preference.OnPreferenceClickListener,
    Preference.OnPreferenceChangeListener {
    /**
     * Style rows, one per value of aod_show_style; after setup at most one of them is checked.
     */
    private var mAodScheduledStylePref: SingleChoicePreference? = null
    private var mAodAlwaysStylePref: SingleChoicePreference? = null
    private var mAodTemporaryStylePref: SingleChoicePreference? = null
    private var mAodSmartStylePref: SingleChoicePreference? = null
    /**
     * Start and end time rows, made visible when the scheduled style is chosen and hidden for
     * every other style.
     */
    private var mAodStartPref: TextPreference? = null
    private var mAodEndPref: TextPreference? = null
    private lateinit var mContext: Context
    private lateinit var mTimePickerDialog: TimePickerDialog
    /**
     * Times are in minutes since midnight, so the default 420 is shown as 7:00 (420 / 60 = 7, 420
     * % 60 = 0).
     */
    private var mStartTime = 0
    private var mEndTime = 0
    // false while the start time is being picked, true for the end time
    private var mTimeFlag = false
    private var mDisableAodInPowerSaveModePref: CheckBoxPreference? = null
    /**
     * Animator taken off the list in onCreateRecyclerView and put back in onViewCreated.
     */
    private var mItemAnimator: RecyclerView.ItemAnimator? = null

    override fun onResume() {
        super.onResume()
        updateExtraInfoState()
    }

    override fun onCreateRecyclerView(
        inflater: LayoutInflater,
        parent: ViewGroup,
        state: Bundle?
    ): RecyclerView {
        // The list starts with no item animator, so row changes made while the screen is first
        // built are not animated; mContext is read here and must already be set by
        // onCreatePreferences.
        val recyclerView = super.onCreateRecyclerView(inflater, parent, state)
        mItemAnimator = recyclerView.itemAnimator
        recyclerView.itemAnimator = null
        // Adds 4 dp of padding above and below the list.
        val padding = MiuixUIUtils.dp2px(mContext, 4.0f)
        recyclerView.setPadding(0, padding, 0, MiuixUIUtils.dp2px(mContext, 4.0f))
        return recyclerView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val listView = listView
        // post delays restoring the saved animator until the queued work ahead of it has run, so
        // later row changes animate again.
        listView.post { listView.itemAnimator = mItemAnimator }
    }

    /**
     * Runs on every resume. With AOD enabled it writes the style from Utils.getShowStyle back into
     * aod_show_style; with AOD disabled and need_reset_aod_time set to 1, it sets aod_mode_time to
     * 1 and clears the flag, so the reset happens once per flag.
     */
    private fun updateExtraInfoState() {
        if (Utils.isAodEnable(mContext)) {
            Settings.Secure.putInt(requireActivity().contentResolver, "aod_show_style", Utils.getShowStyle(mContext))
        } else {
            if (Settings.Secure.getInt(requireActivity().contentResolver, "need_reset_aod_time", 0) == 1) {
                Settings.Secure.putInt(requireActivity().contentResolver, "aod_mode_time", 1)
                Settings.Secure.putInt(requireActivity().contentResolver, "need_reset_aod_time", 0)
            }
        }
    }

    override fun onCreatePreferences(bundle: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.aod_settings_showmode, rootKey)
        mAodScheduledStylePref = findPreference("aod_scheduled_style")
        mAodScheduledStylePref?.onPreferenceClickListener = this
        mAodAlwaysStylePref = findPreference("aod_always_style")
        mAodAlwaysStylePref?.onPreferenceClickListener = this
        mAodTemporaryStylePref = findPreference("aod_temporary_style")
        mAodTemporaryStylePref?.onPreferenceClickListener = this
        mAodSmartStylePref = findPreference("aod_smart_style")
        mAodSmartStylePref?.onPreferenceClickListener = this
        // All rows start unchecked; updateShowStyle at the end of this method checks the one that
        // matches the stored style.
        mAodScheduledStylePref?.isChecked = false
        mAodAlwaysStylePref?.isChecked = false
        mAodTemporaryStylePref?.isChecked = false
        mAodSmartStylePref?.isChecked = false
        // The temporary row gets a different title only when the temporary duration is exactly
        // 5000 ms.
        if (Utils.getTemporaryStyleDuration() == 5000L) {
            mAodTemporaryStylePref?.title = requireContext().getString(R.string.aod_style_temporary_title_click)
        }
        // If neither the inner-only nor the outer-only case applies, the smart row keeps the
        // summary from the XML.
        if (ICUManager.smartOnlySupportInnerDevice()) {
            mAodSmartStylePref?.summary = requireContext().getString(R.string.aod_style_smart_summary_inner)
        } else if (ICUManager.smartOnlySupportOuterDevice()) {
            mAodSmartStylePref?.summary = requireContext().getString(R.string.aod_style_smart_summary_outer)
        }

        mAodStartPref = findPreference("aod_mode_start_time")
        mAodStartPref?.onPreferenceClickListener = this
        mAodEndPref = findPreference("aod_mode_end_time")
        mAodEndPref?.onPreferenceClickListener = this

        mContext = requireActivity()
        // These values only seed the dialog; each click on a time row calls updateTime before
        // show, so what the user sees comes from mStartTime or mEndTime at click time.
        val rawOffset = mStartTime / 60
        val minute: Int = mStartTime % 60
        val isTwentyFourHourClock = DateFormat.is24HourFormat(mContext)
        mTimePickerDialog = TimePickerDialog(mContext, mOnTimeSetListener, rawOffset, minute, isTwentyFourHourClock)
        // Stored times are used when present; otherwise 420 and 1380 minutes, shown as 7:00 and
        // 23:00.
        mStartTime = Settings.Secure.getInt(mContext.contentResolver, "aod_start", 420)
        mEndTime = Settings.Secure.getInt(mContext.contentResolver, "aod_end", 1380)
        mAodStartPref?.text = Utils.formatTimeFromMinutes(mStartTime, mContext)
        mAodEndPref?.text = Utils.formatTimeFromMinutes(mEndTime, mContext)

        mDisableAodInPowerSaveModePref = findPreference("disable_aod_in_power_save_mode")
        mDisableAodInPowerSaveModePref?.onPreferenceChangeListener = this
        mDisableAodInPowerSaveModePref?.isChecked = Utils.disableAodInPowerSaveModePermitted(mContext)

        updateShowStyle()
    }

    /**
     * Only on O2S devices: hides the always and scheduled rows when Utils.isFsAodSameToLock is
     * true and shows them when it is false.
     */
    private fun updateShowStyleForO2S() {
        if (AODSettings.isO2SDevice()) {
            val isFsAodSameToLock = Utils.isFsAodSameToLock(mContext)
            mAodAlwaysStylePref?.isVisible = !isFsAodSameToLock
            mAodScheduledStylePref?.isVisible = !isFsAodSameToLock
        }
    }

    /**
     * Order matters: the O2S rule may make rows visible again, and the keycode and attention
     * checks after it can only hide rows. Stored style 0 checks the temporary row, 1 the scheduled
     * row plus the time rows, 2 always, 3 smart; any other value leaves every row unchecked.
     */
    private fun updateShowStyle() {
        Utils.updateTouchMode(mContext, false, true)
        updateShowStyleForO2S()
        if (AODSettings.isKeycodeGotoEnable()) {
            if (AODSettings.onlySupportKeycodeGoto()) {
                mAodAlwaysStylePref?.isVisible = false
                mAodScheduledStylePref?.isVisible = false
                // When keycode goto is the only supported mode, the temporary row drops its
                // summary and the always and scheduled rows are hidden.
                mAodTemporaryStylePref?.summary = null
            }
        } else {
            mAodTemporaryStylePref?.isVisible = false
        }
        // Comparing with true also covers a missing smart row, where isVisible is null.
        if (mAodSmartStylePref?.isVisible == true && !AttentionManager.supportAttention(mContext)) {
            mAodSmartStylePref?.isVisible = false
        }
        when (Utils.getShowStyle(mContext)) {
            0 -> mAodTemporaryStylePref?.isChecked = true
            1 -> {
                mAodScheduledStylePref?.isChecked = true
                mAodStartPref?.isVisible = true
                mAodEndPref?.isVisible = true
            }
            2 -> mAodAlwaysStylePref?.isChecked = true
            3 -> mAodSmartStylePref?.isChecked = true
        }
    }

    /**
     * Style keys write their number to aod_show_style, set time-row visibility and refresh touch
     * mode; time keys load the shared dialog and show it. Unknown keys return false.
     */
    override fun onPreferenceClick(preference: Preference): Boolean {
        val handled = when (preference.key) {
            "aod_scheduled_style" -> {
                // Choosing the scheduled style also clears need_reset_aod_time, so
                // updateExtraInfoState will not later reset aod_mode_time.
                Settings.Secure.putInt(requireActivity().contentResolver, "need_reset_aod_time", 0)
                Settings.Secure.putInt(requireActivity().contentResolver, "aod_show_style", 1)
                mAodStartPref?.isVisible = true
                mAodEndPref?.isVisible = true

                Utils.updateTouchMode(mContext, false, true)
                true
            }
            "aod_always_style" -> {
                Settings.Secure.putInt(requireActivity().contentResolver, "aod_show_style", 2)
                mAodStartPref?.isVisible = false
                mAodEndPref?.isVisible = false
                Utils.updateTouchMode(mContext, false, true)
                true
            }
            "aod_temporary_style" -> {
                Settings.Secure.putInt(requireActivity().contentResolver, "aod_show_style", 0)
                mAodStartPref?.isVisible = false
                mAodEndPref?.isVisible = false
                Utils.updateTouchMode(mContext, false, true)
                true
            }
            "aod_smart_style" -> {
                Settings.Secure.putInt(requireActivity().contentResolver, "aod_show_style", 3)
                mAodStartPref?.isVisible = false
                mAodEndPref?.isVisible = false
                Utils.updateTouchMode(mContext, false, true)
                true
            }
            "aod_mode_start_time" -> {
                mTimeFlag = false
                // For example, 450 minutes opens the dialog at 7:30; a value of 0 or less opens it
                // at 0:00.
                if (mStartTime > 0) {
                    mTimePickerDialog.updateTime(mStartTime / 60, mStartTime % 60)
                } else {
                    mTimePickerDialog.updateTime(0, 0)
                }
                mTimePickerDialog.show()
                true
            }
            "aod_mode_end_time" -> {
                mTimeFlag = true
                if (mEndTime > 0) {
                    mTimePickerDialog.updateTime(mEndTime / 60, mEndTime % 60)
                } else {
                    mTimePickerDialog.updateTime(0, 0)
                }
                mTimePickerDialog.show()
                true
            }
            else -> false
        }
        // Runs for every clicked key; keys that are not style keys match no branch in
        // onPreferenceChecked and change nothing.
        onPreferenceChecked(preference.key)
        return handled
    }

    /**
     * Checks the row for prefKey and unchecks the other three, so the four rows act as one radio
     * group.
     */
    private fun onPreferenceChecked(prefKey: String) {
        when (prefKey) {
            "aod_scheduled_style" -> {
                mAodScheduledStylePref?.isChecked = true
                mAodAlwaysStylePref?.isChecked = false
                mAodTemporaryStylePref?.isChecked = false
                mAodSmartStylePref?.isChecked = false
            }
            "aod_always_style" -> {
                mAodScheduledStylePref?.isChecked = false
                mAodAlwaysStylePref?.isChecked = true
                mAodTemporaryStylePref?.isChecked = false
                mAodSmartStylePref?.isChecked = false
            }
            "aod_temporary_style" -> {
                mAodScheduledStylePref?.isChecked = false
                mAodAlwaysStylePref?.isChecked = false
                mAodTemporaryStylePref?.isChecked = true
                mAodSmartStylePref?.isChecked = false
            }
            "aod_smart_style" -> {
                mAodScheduledStylePref?.isChecked = false
                mAodAlwaysStylePref?.isChecked = false
                mAodTemporaryStylePref?.isChecked = false
                mAodSmartStylePref?.isChecked = true
            }
        }
    }

    /**
     * Only the power-save checkbox is handled: its new Boolean is stored as 1 or 0, and returning
     * true lets the checkbox take the new state. Any other preference returns false, which rejects
     * the change.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        if (preference == mDisableAodInPowerSaveModePref) {
            Settings.Secure.putInt(requireActivity().contentResolver, "permit_disable_aod_in_power_save_mode", if (newValue as Boolean) 1 else 0)
            return true
        }
        return false
    }

    /**
     * mTimeFlag picks the target: false stores the start time, true the end time. The picked time
     * becomes minutes since midnight (22:15 gives 22 * 60 + 15 = 1335), and the row text and
     * Secure key are both updated at once.
     */
    private val mOnTimeSetListener =
        TimePickerDialog.OnTimeSetListener { view, hourOfDay, minute ->
            if (!mTimeFlag) {
                mStartTime = hourOfDay * 60 + minute
                mAodStartPref?.text = Utils.formatTimeFromMinutes(mStartTime, mContext)
                Settings.Secure.putInt(mContext.contentResolver, "aod_start", mStartTime)
            } else {
                mEndTime = hourOfDay * 60 + minute
                mAodEndPref?.text = Utils.formatTimeFromMinutes(mEndTime, mContext)
                Settings.Secure.putInt(mContext.contentResolver, "aod_end", mEndTime)
            }
        }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar home button acts like the back key; other items go to the superclass.
            android.R.id.home -> {
                requireActivity().onBackPressed()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): ShowModeFragment {
            return ShowModeFragment()
        }
    }
}
