/*
 * A single selectable icon in the suggested-apps sheet. onFinishInflate finds the BubbleTextView
 * and the check overlay in the inflated layout, and applyFromCellItem then binds a ShortcutInfo to
 * them. Toggling the check changes the look (overlay shown, icon dimmed) and also adds or removes
 * the shortcut in the given FolderInfo, so the checked flag and the folder contents move together.
 * The cell's size comes from the device profile and is forced on every setLayoutParams call.
 */
package com.android.launcher3.suggestapps;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.FastBitmapDrawable;
import com.android.launcher3.FolderInfo;
import com.android.launcher3.Launcher;
import com.android.launcher3.ShortcutInfo;
import com.android.launcher3.util.Themes;
import com.mot.launcher3.R;

/**
 * A view that represents a suggested app item.
 * Represents the individual item view seen in
 * a suggested apps bottom sheet.
 */
public class SuggestAppCell extends LinearLayout {
    private final boolean mIsDarkTheme;
    private BubbleTextView mBubbleTextView;

    private View mCheckCell;
    private int mCellWidth;
    private int mCellHeight;

    /**
     * Alpha to restore on uncheck. It is captured from the icon in applyFromCellItem and stays
     * 0xFF until then.
     */
    private int mOriginalAlpha = 0xFF;
    private FastBitmapDrawable mBubbleTextIcon;

    private int mIconSize;

    /**
     * Read through isCellItemChecked; only setCellItemCheck changes it.
     */
    boolean isCellChecked = false;

    public SuggestAppCell(Context context) {
        this(context, null);
    }

    public SuggestAppCell(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuggestAppCell(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mIsDarkTheme = Themes.getAttrBoolean(Launcher.getLauncher(context), R.attr.isMainColorDark);
        // Runs in the constructor, before any layout params are set, so mCellWidth and mCellHeight
        // are ready when setLayoutParams overrides them.
        setContainerWidth();
        setBackground(null); // suggestapp cell没有设置背景
    }

    private void setContainerWidth() {
        DeviceProfile profile = Launcher.getLauncher(getContext()).getDeviceProfile();
        mCellWidth = profile.getSuggestAppCellSize().x;
        mCellHeight = profile.getSuggestAppCellSize().y;
    }

    /**
     * Needs onFinishInflate to have run first, because it uses mBubbleTextView and mCheckCell.
     */
    public void applyFromCellItem(ShortcutInfo info) {
        mBubbleTextView.applyFromShortcutInfo(info);
        mBubbleTextView.verifyHighRes();
        // 获取bubbletextview中的iconbitmap，并初始化alpha,设置icon区域大小
        if (mBubbleTextView.getIcon() instanceof FastBitmapDrawable) {
            // Dimming in setCellItemCheck works only for a FastBitmapDrawable icon. For any other
            // icon type mBubbleTextIcon stays null and the icon is left as is.
            mBubbleTextIcon = (FastBitmapDrawable) mBubbleTextView.getIcon();
            mOriginalAlpha = mBubbleTextIcon.getAlpha();
        }
        DeviceProfile profile = Launcher.getLauncher(getContext()).getDeviceProfile();
        mIconSize = mBubbleTextView.getIconSize();
        // The check overlay gets the icon's size on both sides, so it covers exactly the icon
        // area.
        ViewGroup.LayoutParams lp = mCheckCell.getLayoutParams();
        lp.height = mIconSize;
        lp.width = mIconSize;
        mCheckCell.setLayoutParams(lp);
        if (mIsDarkTheme) {
            mCheckCell.setBackgroundResource(R.drawable.ic_suggestapps_added);
        }
        // In landscape the label is cleared, leaving only the icon.
        if (profile.isLandscape) {
            mBubbleTextView.setText("");
        }
    }

    public ShortcutInfo getShortcutInfo() {
        return (ShortcutInfo) mBubbleTextView.getTag();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mBubbleTextView = (BubbleTextView) findViewById(R.id.suggestapp_icon);
        mCheckCell = findViewById(R.id.suggestapp_check);
    }

    /**
     * Callers pass the opposite of isCellItemChecked, or check only unchecked cells, so each
     * shortcut is added to the folder once and removed once.
     */
    public void setCellItemCheck(boolean check, FolderInfo folderInfo) {
        isCellChecked = check;
        if (check) {
            mCheckCell.setVisibility(View.VISIBLE);
            if (mBubbleTextIcon != null) {
                // 0xFF / 4 is 63, about a quarter of full opacity, which marks the icon as chosen.
                mBubbleTextIcon.setAlpha(0xFF / 4);
                mBubbleTextView.invalidate();
            }

            // The shortcut comes from the BubbleTextView tag and goes straight into the folder
            // info, so a checked cell is already in the folder without any confirm step.
            folderInfo.add(getShortcutInfo(), false);
        } else {
            mCheckCell.setVisibility(View.INVISIBLE);
            if (mBubbleTextIcon != null) {
                mBubbleTextIcon.setAlpha(mOriginalAlpha);
                mBubbleTextView.invalidate();
            }
            folderInfo.remove(getShortcutInfo(), false);
        }
    }

    public boolean isCellItemChecked() {
        return isCellChecked;
    }

    /**
     * Whatever size is passed in is replaced by the device profile's cell size, so every cell in
     * the list gets the same width and height.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        params.width = mCellWidth;
        params.height = mCellHeight;
        super.setLayoutParams(params);
    }
}
