/*
 * Lets the user edit a text (signature) always-on-display style and shows each change in a live
 * preview. Listeners on the inflated controls write content, color, alignment, size, weight and
 * spacing into the shared TextStyleCategoryInfo, then call scheduleUpdateTask to rebuild the
 * preview. Each rebuild caches a new SignatureAodView and text view, which the spacing updates
 * then change directly. inflateStyleSelectPanelView must run before initStyleInfoSelectedInner,
 * which loads a stored style into the controls. Which font-weight control exists depends on the
 * build: a switch on Japan builds, a level picker on international builds, otherwise a seek bar.
 */
package com.miui.aod.components.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.miui.aod.R;
import com.miui.aod.Utils;
import com.miui.aod.category.TextStyleCategoryInfo;
import com.miui.aod.common.StyleInfo;
import com.miui.aod.components.DrawableData;
import com.miui.aod.components.DrawableGravityData;
import com.miui.aod.components.widget.ColorSelectView;
import com.miui.aod.components.widget.TextAlignStyleSelectView;
import com.miui.aod.components.widget.WidgetSwitcher;
import com.miui.aod.icu.ICUManager;
import com.miui.aod.resource.AodDrawables;
import com.miui.aod.resource.ImagePool;
import com.miui.aod.util.MiLengthFilter;
import com.miui.aod.widget.FontWeightAdjustView;
import com.miui.aod.widget.IAodClock;
import com.miui.aod.widget.ISignatureAodClock;
import com.miui.aod.widget.SignatureAodView;
import com.miui.aod.widget.SignatureClock;
import com.miui.aod.widget.SlidingButtonWithMainSubTitle;
import com.miui.aod.widget.SunSelector;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import miui.os.Build;

import miuix.androidbasewidget.widget.SeekBar;

/**
 * Acts as the click listener for the four spacing buttons. Also acts as the size listener of the
 * preview, so size changes made by the preview move the text size seek bar.
 */
public class TextStyleSelectView extends BaseStyleSelectView implements
        View.OnClickListener, SignatureAodView.ITextSizeListener {
    private static final float HORIZONTAL_LETTER_SPACE_DEFAULT = 1.0f;
    private static final float VERTICAL_LETTER_SPACE_DEFAULT = 0;
    private static final float HORIZONTAL_LETTER_SPACE_OFFSET = 0;
    public static final float VERTICAL_LETTER_SPACE_OFFSET = 1.0f;
    int quantity_letter;
    int quantity_line;
    NumberFormat mNF = NumberFormat.getNumberInstance();
    private EditText mInputEt;
    private TextView mExceedLengthAlertTv;
    private SeekBar mTextSizeSeekBar;
    private SeekBar mFontThicknessSeekBar;
    private WidgetSwitcher mFontWidgetSwitcher;
    private FontWeightAdjustView mFontWeightAdjustView;
    private ColorSelectView mColorSelectView;
    private SlidingButtonWithMainSubTitle mChangeColorAlongTimeSb;
    private TextStyleCategoryInfo mTextStyleCategoryInfo;
    private TextAlignStyleSelectView mTextAlignStyleSelectView;
    private ImageView mLineSpaceAddIv;
    private ImageView mLineSpaceDelIv;
    private ImageView mLetterSpaceAddIv;
    private ImageView mLetterSpaceDelIv;
    private TextView mLetterSpaceValueTv;
    private TextView mLineSpaceValueTv;
    /**
     * Spacing values as shown to the user. For vertical text the shown letter spacing is the
     * stored value plus VERTICAL_LETTER_SPACE_OFFSET.
     */
    private float mLineSpaceValue;
    /**
     * The Tmp fields hold the spacing for the other layout (vertical or horizontal), swapped in
     * when alignment switches layout.
     */
    private float mLineSpaceValueTmp;
    private float mLetterSpaceValue;
    private float mLetterSpaceValueTmp;
    private VerticalTextView mSignatureTextView;
    private SignatureAodView mSignatureAodView;
    /**
     * Created lazily on each press of a spacing button and shut down on release, so at most one
     * repeat task runs per press.
     */
    private ScheduledExecutorService scheduledExecutor;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * One shared Runnable instance, so removeCallbacks in scheduleUpdateTask can cancel a pending
     * delayed refresh.
     */
    private final Runnable mUpdateTask = this::updateStyleInfoForPreview;

    public TextStyleSelectView(Context context) {
        super(context);
    }

    @Override
    public void inflateStyleSelectPanelView(ViewGroup parent) {
        // Inflates into parent and attaches, so every findViewById below searches mRootView.
        mLayoutInflater.inflate(R.layout.aod_text_style_selector, parent, true);
        mColorSelectView = mRootView.findViewById(R.id.color_select_item);
        mColorSelectView.setOnItemClickListener(this::onColorSelect);
        mTextAlignStyleSelectView = mRootView.findViewById(R.id.text_align_select_item);
        mTextAlignStyleSelectView.setDrawableData(ImagePool.sAlignTypeDrawableData);
        mTextAlignStyleSelectView.setOnItemClickListener(this::onTextAlignSelect);
        mChangeColorAlongTimeSb = mRootView.findViewById(R.id.change_color_along_time);
        // When the switch changes, this stores the flag, refreshes the sunrise time, and schedules
        // a delayed preview. The color selector is dimmed or restored in a posted task, not
        // inline.
        CompoundButton.OnCheckedChangeListener listener = (buttonView, isChecked) -> {
            mChangeColorAlongTimeSb.initContentdescription();
            mTextStyleCategoryInfo.setChangeColorAlongTime(isChecked);
            SunSelector.updateSunRiseTime(parent.getContext());
            scheduleUpdateTask(true);
            mChangeColorAlongTimeSb.post(new Runnable() {
                @Override
                public void run() {
                    changeColorSelectorState(isChecked);
                }
            });
        };
        mChangeColorAlongTimeSb.setOnCheckChangeListener(listener);
        mChangeColorAlongTimeSb.initContentdescription();
        mInputEt = mRootView.findViewById(R.id.input_edittext);
        mInputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty text disables the apply button. Each edit is stored and the preview is
                // rebuilt immediately, with no 300 ms delay.
                if (TextUtils.isEmpty(s.toString())) {
                    mApplyButton.setEnabled(false);
                } else {
                    mApplyButton.setEnabled(true);
                }
                ((TextStyleCategoryInfo) mStyleInfo).setContent(s.toString());
                updateStyleInfoForPreview();
            }
        });
        // While a finger is down or moving, this stops the parent from intercepting touches so the
        // edit text can scroll its own content. Returning false keeps the normal EditText
        // handling.
        mInputEt.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN
                    || event.getAction() == MotionEvent.ACTION_MOVE) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                v.getParent().requestDisallowInterceptTouchEvent(false);
            }
            return false;
        });
        // When input crosses the limit of 60, the alert is shown and focus and the keyboard are
        // dropped. Falling back under the limit hides the alert again.
        mInputEt.setFilters(new InputFilter[]{new MiLengthFilter(60) {
            // Called when the input crosses the length limit or falls back under it
            @Override
            public void onExccedLimit(boolean exceed) {
                if (exceed) {
                    mExceedLengthAlertTv.setVisibility(View.VISIBLE);
                    mInputEt.clearFocus();
                    Utils.hideSoftInput(mContext, mInputEt);
                } else {
                    mExceedLengthAlertTv.setVisibility(View.GONE);
                }

            }
        }});
        mExceedLengthAlertTv = mRootView.findViewById(R.id.tv_edit_length_alert);
        mTextSizeSeekBar = mRootView.findViewById(R.id.text_size_seek_bar);
        mTextSizeSeekBar.setContentDescription(mContext.getResources().getString(R.string.aod_text_size_zh));
        mTextSizeSeekBar.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress 0..100 linearly onto 15..MAX_TEXTSIZE; progress 50 gives the
                // midpoint (15 + MAX_TEXTSIZE) / 2. fromUser is passed as the delay, so user drags
                // are debounced and setProgress calls from code refresh at once.
                setTextSize(progress / 100.0f * (TextStyleCategoryInfo.MAX_TEXTSIZE - 15.0f) + 15.0f, fromUser);
            }

            @Override
            public void onStartTrackingTouch(android.widget.SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
            }
        });

        // Japan builds hide the size label, remove the style label's bottom margin, and use a bold
        // on/off switch for weight. The stub is inflated only on this branch, so
        // mFontWidgetSwitcher is null on other builds.
        if (ICUManager.INSTANCE.isJapanBuild()) {
            mRootView.findViewById(R.id.tv_text_size).setVisibility(View.GONE);
            View tvTextStyle = mRootView.findViewById(R.id.tv_text_style);
            if (tvTextStyle.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) tvTextStyle.getLayoutParams()).bottomMargin = 0;
                tvTextStyle.requestLayout();
            }
            ViewStub widgetSwitchVs = mRootView.findViewById(R.id.text_style_vs);
            mFontWidgetSwitcher = (WidgetSwitcher) widgetSwitchVs.inflate();
            mFontWidgetSwitcher.setTitle(mContext.getResources().getString(R.string.aod_text_bold), null);
            mFontWidgetSwitcher.setChecked(true);
            // Checked maps to getWeightInJapan and unchecked to getThickInJapan. Both apply
            // without delay.
            mFontWidgetSwitcher.setOnCheckedChangeListener((view, isChecked) -> {
                if (isChecked) {
                    setFontWeight(ICUManager.INSTANCE.getWeightInJapan(), false);
                } else {
                    setFontWeight(ICUManager.INSTANCE.getThickInJapan(), false);
                }
                mFontWidgetSwitcher.initContentDescrition();
            });
        } else if (Build.IS_INTERNATIONAL_BUILD) {
            ViewStub fontWeightAdjustViewStub = mRootView.findViewById(R.id.font_weight_adjust_stub);
            mFontWeightAdjustView = (FontWeightAdjustView) fontWeightAdjustViewStub.inflate();
            mFontWeightAdjustView.setViewText(mContext.getResources().getString(R.string.aod_thickness_zh));
            // International builds pick a discrete level, which Utils converts to a weight. The
            // preview update is delayed.
            mFontWeightAdjustView.setFontWeightChangeListener(level -> setFontWeight(Utils.convertLevel2Weight(level), true));
        } else {
            ViewStub fontThicknessSeekBarVs = mRootView.findViewById(R.id.thickness_seek_bar_vs);
            mFontThicknessSeekBar = (SeekBar) fontThicknessSeekBarVs.inflate();
            mFontThicknessSeekBar.setContentDescription(mContext.getResources()
                    .getString(R.string.aod_thickness_zh));
            mFontThicknessSeekBar.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
                    // Maps progress 0..100 onto weights 150..700; for example, 50 gives 50 / 100 *
                    // 550 + 150 = 425.
                    setFontWeight((int) (progress / 100.0f * 550.0f + 150.0f), fromUser);
                }

                @Override
                public void onStartTrackingTouch(android.widget.SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
                }
            });
        }
        mLineSpaceAddIv = mRootView.findViewById(R.id.line_space_add_iv);
        mLineSpaceDelIv = mRootView.findViewById(R.id.line_space_del_iv);
        mLetterSpaceAddIv = mRootView.findViewById(R.id.letter_space_add_iv);
        mLetterSpaceDelIv = mRootView.findViewById(R.id.letter_space_del_iv);
        // Each button gets a single tap step and a repeat on long press; see initChangeSpaceBtn.
        initChangeSpaceBtn(mLineSpaceAddIv);
        initChangeSpaceBtn(mLineSpaceDelIv);
        initChangeSpaceBtn(mLetterSpaceAddIv);
        initChangeSpaceBtn(mLetterSpaceDelIv);
        mLetterSpaceValueTv = mRootView.findViewById(R.id.letter_space_value_tv);
        mLetterSpaceAddIv.setContentDescription(mContext.getResources().getQuantityString(R.plurals.aod_letter_spacing_increse, quantity_letter, mNF.format(mLetterSpaceValue)));
        mLetterSpaceDelIv.setContentDescription(mContext.getResources().getQuantityString(R.plurals.aod_letter_spacing_decrease, quantity_letter, mNF.format(mLetterSpaceValue)));
        mLineSpaceValueTv = mRootView.findViewById(R.id.line_space_value_tv);
        mLineSpaceAddIv.setContentDescription(mContext.getResources().getQuantityString(R.plurals.aod_line_spacing_increse, quantity_line, mNF.format(mLineSpaceValue)));
        mLineSpaceDelIv.setContentDescription(mContext.getResources().getQuantityString(R.plurals.aod_line_spacing_decrease, quantity_line, mNF.format(mLineSpaceValue)));
        mNF.setMaximumFractionDigits(2);
        mNF.setMinimumFractionDigits(2);

        initAnchorView(R.id.action_container, 1, 0);
        initWindowInsetsListener();

    }

    private void initWindowInsetsListener() {
        // Grows the select container while the keyboard is shown so the edit text stays above it.
        // It returns to its normal height when the keyboard hides. The insets are returned
        // unchanged.
        ViewCompat.setOnApplyWindowInsetsListener(mRootView, (view, insets) -> {
            boolean isImeVisible = insets.isVisible(WindowInsetsCompat.Type.ime());
            int imeHeight = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
            int navigationBarBottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
            if (isImeVisible) {
                // Example: keyboard 900, edit text 150, nav bar 60, gap above edit text 200 gives
                // 900 + 150 - 60 + 200 = 1190.
                int height = imeHeight + mInputEt.getHeight() - navigationBarBottom + calculateAboveEditTextVisibleHeight();
                setSelectContainerViewHeight(height);
            } else {
                resetSelectContainerViewHeight();
            }
            return insets;
        });
    }

    /**
     * Returns the window-space distance from the select container's top down to the edit text. It
     * returns 0 when the edit text sits above the container top or the container top is not
     * positive.
     */
    private int calculateAboveEditTextVisibleHeight() {
        int[] location = new int[2];
        mInputEt.getLocationInWindow(location);
        int yLocation = location[1];
        int selectContainerViewTopLocation = getSelectContainerViewTopLocation();
        if (selectContainerViewTopLocation > 0) {
            return Math.max(yLocation - selectContainerViewTopLocation, 0);
        }
        return 0;
    }

    private void initChangeSpaceBtn(View view) {
        view.setOnClickListener(this);
        // Pressing dims the button to 0.4 and starts the repeat; releasing or cancelling restores
        // it and stops the repeat. Returning false lets the click still fire, so a tap gives one
        // 0.01 step.
        view.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                v.setAlpha(0.4f);
                scheduleTouch(v);
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                v.setAlpha(1.0f);
                stopTouch();
            }
            return false;
        });
    }

    /**
     * After 500 ms the value steps by 0.1 every 100 ms. Each step is posted back to the view's
     * thread because the executor runs on its own thread.
     */
    private void scheduleTouch(View view) {
        if (scheduledExecutor == null) {
            scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
        }
        scheduledExecutor.scheduleWithFixedDelay(() -> view.post(() -> changeViewStep(view, 0.1f)),
                500, 100, TimeUnit.MILLISECONDS);
    }

    /**
     * shutdownNow cancels the pending repeat. Clearing the field makes the next press create a
     * fresh executor.
     */
    private void stopTouch() {
        if (scheduledExecutor != null) {
            scheduledExecutor.shutdownNow();
            scheduledExecutor = null;
        }
    }

    @Override
    protected boolean initPreviewView(ViewGroup parent) {
        return false;
    }

    @Override
    public IAodClock updateStyleInfoForPreview() {
        IAodClock iAodClock = super.updateStyleInfoForPreview();
        mSignatureAodView = ((SignatureClock) iAodClock).getView();
        mSignatureTextView = mSignatureAodView.getSignatureContent();
        mSignatureAodView.setTextSizeChangedListener(this);
        return iAodClock;
    }

    /**
     * delay=true drops any pending refresh and waits 300 ms, so rapid changes cause a single
     * rebuild. delay=false also cancels the pending one but rebuilds synchronously.
     */
    private void scheduleUpdateTask(boolean delay) {
        mHandler.removeCallbacks(mUpdateTask);
        if (delay) {
            mHandler.postDelayed(mUpdateTask, 300);
        } else {
            mUpdateTask.run();
        }
    }

    @Override
    public void applyStyle() {
        // Copies the shown content and text format from the current signature clock into the
        // category info. This copy is posted to the text view's queue, not run inline, and only
        // when the text view exists.
        IAodClock iAodClock = getPresenter().getIAodClock();
        if (iAodClock instanceof SignatureClock) {
            mSignatureTextView = ((SignatureClock) iAodClock).getView().getSignatureContent();
            if (mSignatureTextView != null) {
                mSignatureTextView.post(() -> {
                    mTextStyleCategoryInfo.setShowedContent(((ISignatureAodClock) iAodClock).getShowedContent());
                    mTextStyleCategoryInfo.setTextFormat(((ISignatureAodClock) iAodClock).getTextFormat());
                });
            }
        }
        super.applyStyle();
    }

    /**
     * Ignores entries without a name and re-taps on the current color. Otherwise it stores the
     * name and schedules a delayed refresh.
     */
    private void onColorSelect(int position, DrawableData drawableData) {
        String colorName = mStyleInfo.getColorName();
        if (!TextUtils.isEmpty(drawableData.mName) && !drawableData.mName.equals(colorName)) {
            mStyleInfo.setColorName(drawableData.mName);
            scheduleUpdateTask(true);
        }
    }

    /**
     * Only sizes of at least 14 that differ from the stored size are applied. This skips repeated
     * callbacks carrying the same value.
     */
    private void setTextSize(float size, boolean delay) {
        float lastTextSize = mTextStyleCategoryInfo.getTextSize();
        if (size >= 14.0f && size != lastTextSize) {
            mTextStyleCategoryInfo.setTextSize(size);
            scheduleUpdateTask(delay);
        }
    }

    /**
     * Unchanged weights are ignored, so setting the switch or seek bar from stored data does not
     * trigger a rebuild.
     */
    private void setFontWeight(int fontWeight, boolean delay) {
        if (fontWeight != mTextStyleCategoryInfo.getFontWeight()) {
            mTextStyleCategoryInfo.setFontWeight(fontWeight);
            scheduleUpdateTask(delay);
        }
    }

    private void onTextAlignSelect(int index, DrawableGravityData drawableGravityData) {
        // Only reacts when the gravity actually changes.
        if (mTextStyleCategoryInfo.getGravity() != drawableGravityData.gravity) {
            // 0x200 marks the vertical layout; switching between layouts swaps in the other spacing values
            if ((mTextStyleCategoryInfo.getGravity() & 0x200) != (drawableGravityData.gravity & 0x200)) {
                // Example: horizontal line spacing 1.0 with Tmp 1.2. Switching to vertical shows
                // 1.2 and keeps 1.0 for switching back.
                float tmp = mLineSpaceValue;
                mLineSpaceValue = mLineSpaceValueTmp;
                mLineSpaceValueTmp = tmp;

                tmp = mLetterSpaceValue;
                mLetterSpaceValue = mLetterSpaceValueTmp;
                mLetterSpaceValueTmp = tmp;
            }
            ((TextStyleCategoryInfo) mStyleInfo).setGravity(drawableGravityData.gravity);
            // The preview is rebuilt synchronously first, so the spacing updates below act on the
            // new text view. isVertical then reflects the new gravity.
            scheduleUpdateTask(false);
            updateLineSpaceValue();
            updateLetterSpaceValue();
        }
    }

    /**
     * Stores the line-spacing multiplier, shows it with two decimals, and updates both buttons'
     * accessibility text. It then applies the value straight to the cached preview text view,
     * without a rebuild.
     */
    private void updateLineSpaceValue() {
        mTextStyleCategoryInfo.setLineSpacing(mLineSpaceValue);
        String formattedValue = mNF.format(mLineSpaceValue);
        mLineSpaceValueTv.setText(formattedValue);
        mLineSpaceAddIv.setContentDescription(mContext.getResources().getQuantityString(R.plurals.aod_line_spacing_increse, quantity_line, mNF.format(mLineSpaceValue)));
        mLineSpaceDelIv.setContentDescription(mContext.getResources().getQuantityString(R.plurals.aod_line_spacing_decrease, quantity_line, mNF.format(mLineSpaceValue)));
        mSignatureAodView.addLayoutChangeListener();
        mSignatureTextView.setLineSpacing(0.0f, mLineSpaceValue);
    }

    private void updateLetterSpaceValue() {
        // Snaps tiny float residue to 0 so the formatter shows 0.00 and not -0.00.
        mLetterSpaceValue = solveNegativeZero(mLetterSpaceValue);
        String formattedValue = mNF.format(mLetterSpaceValue);
        mLetterSpaceValueTv.setText(formattedValue);
        mLetterSpaceAddIv.setContentDescription(mContext.getResources().getQuantityString(R.plurals.aod_letter_spacing_increse, quantity_letter, mNF.format(mLetterSpaceValue)));
        mLetterSpaceDelIv.setContentDescription(mContext.getResources().getQuantityString(R.plurals.aod_letter_spacing_decrease, quantity_letter, mNF.format(mLetterSpaceValue)));
        mSignatureAodView.addLayoutChangeListener();
        // Vertical text puts the value into the CJK vertical gap; horizontal text uses normal
        // letter spacing.
        if (mTextStyleCategoryInfo.isVertical()) {
            mSignatureTextView.setCJKVerticalSpace(0.0f, mLetterSpaceValue);
        } else {
            mSignatureTextView.setLetterSpacing(mLetterSpaceValue);
        }
        // The stored value drops the layout offset. For example, a vertical display of 1.00 is
        // stored as 0, and a horizontal 0.50 is stored as 0.50.
        mTextStyleCategoryInfo.setLetterSpacing(mLetterSpaceValue - (mTextStyleCategoryInfo.isVertical() ? VERTICAL_LETTER_SPACE_OFFSET : HORIZONTAL_LETTER_SPACE_OFFSET));
    }

    private String getFormattedValue(float value) {
        DecimalFormat df = new DecimalFormat();
        df.applyPattern("0.0");
        return df.format(value);
    }

    @Override
    protected void initStyleInfoSelectedInner(StyleInfo styleInfo) {
        mTextStyleCategoryInfo = (TextStyleCategoryInfo) styleInfo;
        mTextStyleCategoryInfo.setClockBgName(null);
        if (mColorSelectView != null) {
            // Order of the color list: first the first pure color, then all gradients, then the
            // remaining pure colors.
            List<DrawableData> totalDrawableList = new ArrayList<>();
            totalDrawableList.add(0, AodDrawables.sPureDrawableList.get(0));
            totalDrawableList.addAll(AodDrawables.getGradientDrawables());
            for (int i = 1; i < AodDrawables.sPureDrawableList.size(); i++) {
                totalDrawableList.add(AodDrawables.sPureDrawableList.get(i));
            }
            mColorSelectView.setDrawableData(totalDrawableList);
            int colorSelectIndex = findDrawableById(totalDrawableList, styleInfo.getColorName());
            // An unknown color name gives -1, which falls back to the first entry.
            mColorSelectView.setItemSelected(Math.max(colorSelectIndex, 0));
            mColorSelectView.smoothScrollToPosition(mColorSelectView.getSelection());
        }
        if (mTextAlignStyleSelectView != null) {
            int index = ImagePool.getDrawableIndexByGravity(mTextStyleCategoryInfo.getGravity());
            // A gravity with no matching align entry selects index 1.
            mTextAlignStyleSelectView.setItemSelected(index >= 0 ? index : 1);
            mTextAlignStyleSelectView.scrollToPosition(mTextAlignStyleSelectView.getSelection());
        }
        mInputEt.setText(mTextStyleCategoryInfo.getContent());
        // This is the inverse of the size mapping. For example, a size midway between 15 and
        // MAX_TEXTSIZE gives progress 50; the result is truncated to an int.
        mTextSizeSeekBar.setProgress((int) ((mTextStyleCategoryInfo.getTextSize() - 15.0f) / (TextStyleCategoryInfo.MAX_TEXTSIZE - 15.0f) * 100));
        if (ICUManager.INSTANCE.isJapanBuild()) {
            mFontWidgetSwitcher.setChecked(ICUManager.INSTANCE.isBoldInJapan(mTextStyleCategoryInfo.getFontWeight()));
        } else if (Build.IS_INTERNATIONAL_BUILD) {
            mFontWeightAdjustView.setCurrentPointIndex(Utils.convertWeight2Level(mTextStyleCategoryInfo.getFontWeight()));
        } else {
            // Integer inverse of the weight mapping: 425 gives (425 - 150) * 100 / 550 = 50.
            mFontThicknessSeekBar.setProgress((mTextStyleCategoryInfo.getFontWeight()
                    - 150) * 100
                    / 550);
        }
        mChangeColorAlongTimeSb.setChecked(mTextStyleCategoryInfo.isChangeColorAlongTime());
        // Deferred with post. Once run, it syncs both the selector's dimming and mStyleInfo's flag
        // from the switch's actual checked state.
        mChangeColorAlongTimeSb.post(() -> {
            updateColorSelectorState(mChangeColorAlongTimeSb.getChecked());
            mStyleInfo.setChangeColorAlongTime(mChangeColorAlongTimeSb.getChecked());
        });
        // Float.MAX_VALUE marks an unset line spacing, which falls back to 1.2 for vertical text
        // or 1.0 otherwise.
        mLineSpaceValue = mTextStyleCategoryInfo.getLineSpacing() == Float.MAX_VALUE ? getLineSpaceDefaultValue() : mTextStyleCategoryInfo.getLineSpacing();
        // Seeds the other layout's defaults: 1 or 1.2 for line spacing, and a shown letter spacing
        // of 0 or 1. Both letter values store as 0 once the offset is removed.
        mLineSpaceValueTmp = mTextStyleCategoryInfo.isVertical() ? 1f : 1.2f;
        mLetterSpaceValue = mTextStyleCategoryInfo.getLetterSpacing() + (mTextStyleCategoryInfo.isVertical() ? VERTICAL_LETTER_SPACE_OFFSET : HORIZONTAL_LETTER_SPACE_OFFSET);
        mLetterSpaceValueTmp = mTextStyleCategoryInfo.isVertical() ? 0f : 1f;
        updateLetterSpaceValue();
        updateLineSpaceValue();
        fitFontScale();
    }

    private float getLineSpaceDefaultValue() {
        float value = 1.0f;
        if (mTextStyleCategoryInfo.isVertical()) {
            value = 1.2f;
        }
        return value;
    }

    /**
     * Widens the two value labels for large font scales: up to 1.3 uses the default width; above
     * that, below 1.5 uses _18, below 1.8 uses _27, and anything else uses _36. For example, a
     * scale of 1.6 gives _27.
     */
    public void fitFontScale() {
        float fontSize = Utils.getFontScale(mContext);
        int valueTvWidth = mContext.getResources().getDimensionPixelSize(R.dimen.aod_letter_spaceValueTv_width);
        if (fontSize > 1.3) {
            if (fontSize < 1.5) {
                valueTvWidth = mContext.getResources().getDimensionPixelSize(R.dimen.aod_letter_spaceValueTv_width_18);
            } else if (fontSize < 1.8) {
                valueTvWidth = mContext.getResources().getDimensionPixelSize(R.dimen.aod_letter_spaceValueTv_width_27);
            } else {
                valueTvWidth = mContext.getResources().getDimensionPixelSize(R.dimen.aod_letter_spaceValueTv_width_36);
            }
        }
        LinearLayout.LayoutParams letterLayoutParams = (LinearLayout.LayoutParams) mLetterSpaceValueTv.getLayoutParams();
        letterLayoutParams.width = valueTvWidth;
        mLetterSpaceValueTv.setLayoutParams(letterLayoutParams);
        LinearLayout.LayoutParams lineLayoutParams = (LinearLayout.LayoutParams) mLineSpaceValueTv.getLayoutParams();
        lineLayoutParams.width = valueTvWidth;
        mLineSpaceValueTv.setLayoutParams(lineLayoutParams);
    }

    private void updateColorSelectorState(final boolean isChecked) {
        // When color follows the time, the preview clock first gets a time update using the system
        // 12/24-hour setting.
        if (isChecked) {
            getPresenter().getIAodClock().updateTime(DateFormat.is24HourFormat(mContext));
        }
        changeColorSelectorState(isChecked);
    }

    /**
     * When color follows the time, manual color picking is dimmed to 0.4 and disabled.
     */
    private void changeColorSelectorState(final boolean isChecked) {
        if (isChecked) {
            mColorSelectView.setAlpha(0.4F);
            mColorSelectView.setEnabled(false);
        } else {
            mColorSelectView.setAlpha(1.0F);
            mColorSelectView.setEnabled(true);
        }
    }

    /**
     * Linear search by mName; returns -1 when the list is null or no entry matches.
     */
    private int findDrawableById(List<DrawableData> list, String id) {
        if (list == null) {
            return -1;
        }
        int length = list.size();
        for (int i = 0; i < length; i++) {
            if ((list.get(i)).mName.equals(id)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void showPreviewMode(boolean mode) {
        super.showPreviewMode(mode);
        // Leaving edit for preview mode also hides the keyboard.
        Utils.hideSoftInput(mContext, mInputEt);
    }

    @Override
    public void onStateChanged(@NonNull View bottomSheet, int newState) {
        super.onStateChanged(bottomSheet, newState);
        // 4: bottom sheet collapsed
        if (newState == 4) {
            Utils.hideSoftInput(mContext, mInputEt);
        }
    }

    @Override
    public void onClick(View v) {
        // A single tap moves by 0.01; long-press repeats use 0.1.
        changeViewStep(v, 0.01F);
    }

    /**
     * Line spacing stays within 0..5 and letter spacing within -1..3. A step that would cross a
     * bound is refused, not clamped. For example, 4.95 + 0.1 is dropped.
     */
    private void changeViewStep(View v, float step) {
        if (v.getId() == R.id.line_space_add_iv) {
            if (mLineSpaceValue + step <= 5.0F) {
                mLineSpaceValue += step;
                updateLineSpaceValue();
            }

        } else if (v.getId() == R.id.line_space_del_iv) {
            if (mLineSpaceValue - step >= 0.0) {
                mLineSpaceValue -= step;
                updateLineSpaceValue();
            }
        } else if (v.getId() == R.id.letter_space_add_iv) {
            if (mLetterSpaceValue + step <= 3.0F) {
                mLetterSpaceValue += step;
                updateLetterSpaceValue();
            }

        } else if (v.getId() == R.id.letter_space_del_iv) {
            if (mLetterSpaceValue - step >= -1.0F) {
                mLetterSpaceValue -= step;
                updateLetterSpaceValue();
            }
        }
        // Runs after every step, even a refused one, and rebuilds the preview synchronously.
        scheduleUpdateTask(false);
    }

    @Override
    public void onTextSizeChanged(int textSize) {
        mTextSizeSeekBar.setProgress((int) ((textSize - 15.0f) / (TextStyleCategoryInfo.MAX_TEXTSIZE - 15.0f) * 100));
    }

    /**
     * Values within ±0.01 of zero become exactly 0. For example, -0.004 left by float stepping
     * turns into 0.
     */
    private float solveNegativeZero(float value) {
        if (value > -0.01f && value < 0.01f) {
            value = 0f;
        }
        return value;
    }
}
